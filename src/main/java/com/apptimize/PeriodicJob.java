/*
 * Declares ten abstract steps that every subclass must implement, plus a static counter shared by
 * all jobs; nothing here enforces an order among the steps.
 */
package com.apptimize;

/**
 * A job whose start-up/refresh steps PeriodicTask runs in order; subclasses supply the steps.
 */
abstract class PeriodicJob {
    static int counter;

    abstract void prepare();
    abstract void load();
    abstract void register();
    abstract void configure();
    abstract void restore();
    abstract void schedule();
    abstract void refresh();
    abstract void validate();
    abstract void publish();
    abstract void finish();
}
