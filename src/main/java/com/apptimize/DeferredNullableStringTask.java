/*
 * Copies the SDK instance's user id into the shared reference when an instance exists; with none,
 * the reference keeps its previous value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the running SDK's user id, which may be null, on the task thread.
 */
class DeferredNullableStringTask extends DebugFlags {
    final AtomicReference<String> result;

    DeferredNullableStringTask(DeferredNullableString owner, AtomicReference<String> result) {
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.instance != null) {
            result.set(Apptimize.instance.getUserId());
        }
    }
}
