/*
 * Delegates entirely to the TaskScheduler, draining its sync queue when run.
 */
package com.apptimize;

class ManagerFlushTask extends DebugFlags {
    final TaskScheduler scheduler;

    ManagerFlushTask(TaskScheduler taskScheduler) {
        this.scheduler = taskScheduler;
    }

    @Override
    public void run() {
        this.scheduler.drainSyncQueue();
    }
}
