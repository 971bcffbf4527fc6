/*
 * Runs the PeriodicJob's ten steps from prepare to finish, each one after the previous has
 * returned.
 */
package com.apptimize;

class PeriodicTask extends DebugFlags {
    final PeriodicJob job;

    PeriodicTask(PeriodicJob job) {
        this.job = job;
    }

    @Override
    public void run() {
        int counter = PeriodicJob.counter;
        this.job.prepare();
        this.job.load();
        this.job.register();
        this.job.configure();
        this.job.restore();
        this.job.schedule();
        this.job.refresh();
        this.job.validate();
        this.job.publish();
        this.job.finish();
        // The shared counter goes up only in debug mode. Because it was read before the steps, any
        // change made to it during them is overwritten.
        if (DebugFlags.debug) {
            counter++;
            PeriodicJob.counter = counter;
        }
    }
}
