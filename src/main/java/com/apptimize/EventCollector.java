package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects added items and forwards events to a listener.
 */
public class EventCollector implements EventReceiver {
    @Override
    public void onItemAdded(ActivityObserver event) {
        pending.add(event);
    }

    @Override
    public void onEvent(ViewListener listener) {
        if (this.listener != null) {
            this.listener.forward(listener);
        }
    }

    private static final String TAG = EventCollector.class.getSimpleName();

    private ListenerForwarder listener;

    private List<ActivityObserver> pending = new ArrayList<>();
}
