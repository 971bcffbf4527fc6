/*
 * When run, passes a new FlushTask that holds this task to TaskScheduler.runNow.
 */
package com.apptimize;

final class ScheduleFlushTask extends DebugFlags {
    @Override
    public void run() {
        TaskScheduler.runNow(new FlushTask(this));
    }
}
