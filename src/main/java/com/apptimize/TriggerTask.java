/*
 * Sets the trigger's executed flag while holding the trigger's own lock, then runs the task after
 * releasing it, so the task never runs while that lock is held.
 */
package com.apptimize;

/**
 * The firing of a ScheduledTrigger: marks it executed, then runs its task.
 */
class TriggerTask extends DebugFlags {
    final ScheduledTrigger trigger;

    TriggerTask(ScheduledTrigger trigger) {
        this.trigger = trigger;
    }

    @Override
    public void run() {
        synchronized (this.trigger.lock) {
            this.trigger.executed = true;
        }
        this.trigger.task.run();
    }
}
