/*
 * Declares an abstract Runnable base with two process-wide static switches that default to false.
 */
package com.apptimize;

/**
 * The base of the SDK's tasks: a unit of work that TaskScheduler, executors, handlers and listeners run.
 */
abstract class DebugFlags implements Runnable {
    static boolean enabled;
    static boolean debug;

    @Override
    public abstract void run();
}
