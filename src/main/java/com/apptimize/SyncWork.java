/*
 * Pairs a task with a done flag that is false when constructed.
 */
package com.apptimize;

/**
 * A task for the main-looper sync queue; the posting thread waits on it until it is done.
 */
class SyncWork {
    final DebugFlags task;
    boolean done;

    SyncWork(DebugFlags task) {
        this.task = task;
    }
}
