/*
 * Produces a string by running a DeferredNullableStringTask through TaskScheduler.runNow and
 * returning what it left in the shared reference, which stays null if the task set nothing.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class DeferredNullableString extends Provider<String> {
    DeferredNullableString() {}

    @Override
    public String getValue() {
        final AtomicReference<String> atomicReference = new AtomicReference<>(null);
        TaskScheduler.runNow(new DeferredNullableStringTask(this, atomicReference));
        return atomicReference.get();

    }
}
