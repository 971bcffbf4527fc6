/*
 * Reads time from the SessionState given through setState, and builds schedulers and triggers on
 * the shared scheduled executor.
 */
package com.apptimize;

/**
 * The session's time source and the factory of its schedulers.
 */
public class SessionStore {
    private SessionState state;

    /**
     * Must be called before currentTime, which dereferences the state, and before createScheduler,
     * which passes it on.
     */
    void setState(SessionState state) {
        this.state = state;
    }

    long currentTime() {
        return state.now();
    }

    IntervalScheduler createScheduler(DebugFlags task, Long lastSync) {
        return new IntervalScheduler(ThreadPools.scheduledExecutor, task, lastSync, state);
    }

    ScheduledTrigger createTrigger(DebugFlags task) {
        return new ScheduledTrigger(ThreadPools.scheduledExecutor, task);
    }
}
