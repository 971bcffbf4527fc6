/*
 * Looks up a named boolean flag by running a FlagLookupTask through TaskScheduler.runNow; the
 * result starts false, so false comes back unless the task sets it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class FlagLookup extends Provider<Boolean> {
    final String name;
    final ApptimizeOptions options;

    FlagLookup(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean getValue() {
        final AtomicBoolean result = new AtomicBoolean(false);
        TaskScheduler.runNow(new FlagLookupTask(this, result));
        return result.get();

    }
}
