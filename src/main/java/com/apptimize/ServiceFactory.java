package com.apptimize;

/**
 * Factory for {@code VoidCallback} instances
 */
public class ServiceFactory {
    /**
     * Creates a new {@code VoidCallback} instance
     * @return a constructed {@code VoidCallback} instance
     */
    public static VoidCallback create() {
        return new LogReporter();
    }
}
