package com.apptimize;

class PeriodicTask extends DebugFlags {
    final TaskScheduler2 scheduler;

    PeriodicTask(TaskScheduler2 taskScheduler2) {
        this.scheduler = taskScheduler2;
    }

    @Override
    public void run() {
        int counter = TaskScheduler2.counter;
        this.scheduler.prepare();
        this.scheduler.load();
        this.scheduler.register();
        this.scheduler.configure();
        this.scheduler.restore();
        this.scheduler.schedule();
        this.scheduler.refresh();
        this.scheduler.validate();
        this.scheduler.publish();
        this.scheduler.finish();
        if (DebugFlags.debug) {
            counter++;
            TaskScheduler2.counter = counter;
        }
    }
}
