/*
 * Relays Android activity lifecycle callbacks to registered ActivityObservers and toggles
 * registered ListenerAdapters between resting and sending, while view listeners passed to it are
 * handed straight to a ListenerForwarder. A resume clears the paused flag on every sender and a
 * pause sets it, so senders follow whichever activity is in front. Registration only appends to
 * lists, so adding the same object twice delivers each event to it twice.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects added items and forwards events to a listener; tells the added activity observers of each activity's lifecycle,
 * and the attached senders whether they rest (no activity in front) or may send.
 */
public class EventCollector implements EventReceiver, CallbackRegistry, Application.ActivityLifecycleCallbacks {
    /**
     * Senders receive only pause and resume transitions, never the other lifecycle events.
     */
    private final List<ListenerAdapter> senders = new ArrayList<>();

    EventCollector(ListenerForwarder listener) {
        this.listener = listener;
    }

    @Override
    public void addSender(ListenerAdapter listener) {
        senders.add(listener);
    }

    @Override
    public void addObserver(ActivityObserver observer) {
        observers.add(observer);
    }

    @Override
    public void addListener(ViewListener listener) {
        // With a null forwarder, added listeners are dropped without notice.
        if (this.listener != null) {
            this.listener.forward(listener);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityObserver observer : observers) {
            observer.onCreate(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityObserver observer : observers) {
            observer.onStart(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityObserver observer : observers) {
            observer.onResume(activity);
        }
        for (ListenerAdapter sender : senders) {
            // Observers hear of the resume before senders are told they may send again.
            sender.onPaused(false);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityObserver observer : observers) {
            observer.onPause(activity);
        }
        for (ListenerAdapter sender : senders) {
            // Observers see the pause before senders are set to rest.
            sender.onPaused(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityObserver observer : observers) {
            observer.onStop(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityObserver observer : observers) {
            observer.onDestroy(activity);
        }
    }

    private static final String TAG = EventCollector.class.getSimpleName();

    private ListenerForwarder listener;

    /**
     * Observers receive every other lifecycle callback in registration order.
     */
    private List<ActivityObserver> observers = new ArrayList<>();
}
