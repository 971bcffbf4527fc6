/*
 * Runs as a deferred check: logs a warning under the service client's tag with the task's name,
 * then its message counter and its own counter joined by " != ".
 */
package com.apptimize;

/**
 * Reports a change counter that still differs from the service's one after the grace period.
 */
class ChecksumRunnable implements Runnable {
    private final ChecksumTask task;

    ChecksumRunnable(ChecksumTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Logger.warn(ServiceClient.TAG, task.name + ": " + task.msgChecksum + " != " + task.myChecksum);
    }
}
