package com.apptimize;

/**
 * Takes the activity observers and the object listeners that want lifecycle events.
 */
interface EventReceiver {
    void onItemAdded(ActivityObserver observer);

    void onEvent(ViewListener listener);
}
