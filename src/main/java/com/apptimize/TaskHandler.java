/*
 * Lets callers register activity event listeners and ask whether the app is in the background.
 */
package com.apptimize;

public interface TaskHandler {
    void addActivityListener(ActivityEventListener task);
    boolean isInBackground();
};
