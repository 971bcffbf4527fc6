package com.apptimize;

/**
 * Represents an output from the trace subsystem.
 */
abstract class TraceSink {
    /**
     * Send an event to this output.
     */
    abstract void logEvent(String sessionName, String metricName, long timeOffset, Object[] args);

    /**
     * Notify the output that a trace session terminated with an error.
     */
    abstract void recordError(String sessionName, String errorDisplayText, long timeOffset, Object[] args);

    /**
     * Flushes any events logged to the output.
     */
    abstract void flush();

    /**
     * Retrieves the log level supported by this sink.
     */
    abstract int getLevel();

    abstract void start();
    abstract void stop();
    abstract void setCallback(SlotListener callback);
    abstract void resume();
}
