/*
 * When run, passes a QueueRunnable built from this task to ThreadRunner.execute under TaskQueue's
 * tag.
 */
package com.apptimize;

class QueueTask extends DebugFlags {
    final TaskQueue queue;

    QueueTask(TaskQueue taskQueue) {
        this.queue = taskQueue;
    }

    @Override
    public void run() {
        ThreadRunner.execute(TaskQueue.TAG, new QueueRunnable(this));
    }
}
