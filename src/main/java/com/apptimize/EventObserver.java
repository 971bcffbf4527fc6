/*
 * Passes each view-binding event to every registered listener, in the order they were added. At
 * construction it hooks Dialog.dismiss so that a DialogTracker, with this observer as its
 * listener, hears of dismissed dialogs.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the value-binding events (a value bound to a view, a bound object or dismissed dialog let go) on to its listeners.
 */
class EventObserver implements ViewEventListener {
    /**
     * A copy-on-write list lets listeners be added while an event is being passed on. Each loop
     * walks a snapshot and sees no change made during it.
     */
    private final List<ViewEventListener> listeners = new CopyOnWriteArrayList<>();

    EventObserver(MainThreadExecutor executor, SessionController config) {
        DialogTracker dialogs = new DialogTracker();
        dialogs.listeners.add(this);
        try {
            MethodHooks.hook(Dialog.class.getMethod("dismiss"), new DialogHandler(dialogs));
        } catch (NoSuchMethodException e) {
            Logger.warn(DialogTracker.TAG, e.getMessage(), e);
        }
    }

    void addListener(ViewEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onViewBound(ValueWrapper value, View view) {
        for (ViewEventListener listener : listeners) {
            listener.onViewBound(value, view);
        }
    }

    @Override
    public void onViewUnbound(ValueWrapper value) {
        for (ViewEventListener listener : listeners) {
            listener.onViewUnbound(value);
        }
    }
}
