/*
 * Reads the named variable from the running instance's store and writes it into the shared
 * reference only when its value is a String. With no instance, no variable or a non-string value,
 * the reference is left untouched and keeps what the caller stored.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Looks up a string variable of the running SDK on the task thread; the default stays when it is unset.
 */
class VariableStringLookupTask extends DebugFlags {
    final VariableStringLookup owner;
    final AtomicReference<String> result;

    VariableStringLookupTask(VariableStringLookup owner, AtomicReference<String> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.instance != null) {
            SettingValue value = Apptimize.instance.getStore().getVariable(owner.varName);
            if (value != null && value.getValue() instanceof String) {
                result.set((String) value.getValue());
            }
        }
    }
}
