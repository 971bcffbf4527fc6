/*
 * flushInBackground queues a release task wrapping a new Flusher on the shared single-thread
 * executor. flush runs a ScheduleFlushTask on the calling thread.
 */
package com.apptimize;

/**
 * The process-wide flush of the running SDK's pending data; it is given the session clock at start-up.
 */
class Flusher {
    static void setState(SessionState sessionState) {
    }

    static void flushInBackground() {
        ThreadPools.singleExecutor.execute(new ReleaseTask(new Flusher()));
    }

    void flush() {
        new ScheduleFlushTask().run();
    }
}
