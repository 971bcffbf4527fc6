/*
 * One static flag marks the section as busy: tryAcquire takes it atomically and returns false at
 * once if it is already taken, and release frees it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guards the reflective sections: one at a time, each taken without blocking and released after.
 */
class ReflectionState {
    private static final AtomicBoolean busy = new AtomicBoolean();

    static boolean tryAcquire() {
        return busy.compareAndSet(false, true);
    }

    static void release() {
        busy.set(false);
    }

    static boolean isAvailable() {
        return !busy.get();
    }
}
