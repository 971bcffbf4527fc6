/*
 * Lets components register activity observers and view listeners for lifecycle events.
 */
package com.apptimize;

/**
 * Takes the activity observers and the object listeners that want lifecycle events.
 */
interface EventReceiver {
    void addObserver(ActivityObserver observer);

    void addListener(ViewListener listener);
}
