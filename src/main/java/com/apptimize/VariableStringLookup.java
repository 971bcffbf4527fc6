/*
 * Looks up a string variable by name through a VariableStringLookupTask run via
 * TaskScheduler.runNow.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class VariableStringLookup extends Provider<String> {
    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    VariableStringLookup(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String getValue() {
        // Seeded with the default, so the default comes back whenever the task leaves the
        // reference unchanged.
        final AtomicReference<String> result = new AtomicReference<>(defaultValue);
        TaskScheduler.runNow(new VariableStringLookupTask(this, result));
        return result.get();
    }
}
