/*
 * Runs as the body of the scheduler's runner thread. It records that thread and its id on the
 * scheduler, releases the latch, and then enters runLoop.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

class ThreadStartTask extends DebugFlags {
    final TaskScheduler scheduler;
    final CountDownLatch threadConditionLatch;

    ThreadStartTask(TaskScheduler taskScheduler, CountDownLatch countDownLatch) {
        this.scheduler = taskScheduler;
        this.threadConditionLatch = countDownLatch;
    }

    @Override
    public void run() {
        this.scheduler.runnerThread = Thread.currentThread();
        this.scheduler.runnerThreadId = this.scheduler.runnerThread.getId();
        // Counting down after both fields are set lets a thread waiting on the latch read them
        // once await returns.
        this.threadConditionLatch.countDown();
        this.scheduler.runLoop();
    }
}
