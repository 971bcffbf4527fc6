/*
 * Sets the result to whether the running SDK's variable, named by the owner, holds Boolean true.
 * When there is no SDK instance, the result is left unchanged.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Looks up a boolean flag of the running SDK on the task thread; false when it is unset.
 */
class FlagLookupTask extends DebugFlags {
    final FlagLookup owner;
    final AtomicBoolean result;

    FlagLookupTask(FlagLookup owner, AtomicBoolean result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        if (Apptimize.instance != null) {
            SettingValue value = Apptimize.instance.getStore().getVariable(owner.name);
            result.set(value != null && Boolean.TRUE.equals(value.getValue()));
        }
    }
}
