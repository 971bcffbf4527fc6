/*
 * Readies the EntryManager, then waits up to one second on the latch. Afterwards the manager's
 * uploading reference is cleared, but only if it still holds this same latch.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class LatchWaitTask extends DebugFlags {
    final CountDownLatch latch;
    final EntryManager manager;

    LatchWaitTask(EntryManager entryManager, CountDownLatch latch) {
        this.manager = entryManager;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            EntryManager.ensureReady(this.manager);
            this.latch.await(1, TimeUnit.SECONDS);
            EntryManager.getUploading(this.manager).compareAndSet(this.latch, null);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and on this path the uploading reference is left set.
            Thread.currentThread().interrupt();
        }
    }
}
