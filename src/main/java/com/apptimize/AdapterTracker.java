/*
 * Maps tracked AdapterViews to their wrappers in a WeakHashMap, so a view that is no longer
 * reachable elsewhere drops out of the map on its own.
 */
package com.apptimize;

import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/** Keeps the tracked AdapterViews and finds the adapter position of an item shown in one of them. */
class AdapterTracker {
    private final Map<AdapterView<?>, AdapterViewWrapper> adapterViews = new WeakHashMap<>();

    AdapterTracker(ViewTrackerFactory tracker, SessionController config) {
    }

    void track(AdapterView<?> view, AdapterViewWrapper wrapper) {
        adapterViews.put(view, wrapper);
    }

    Integer lookup(Object item) {
        for (AdapterView<?> view : adapterViews.keySet()) {
            Adapter adapter = view.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Items are compared by identity, not by equals. The first view in the map's
                // unspecified order that holds the item gives the position, and null means no view
                // holds it.
                if (adapter.getItem(i) == item) {
                    return i;
                }
            }
        }
        return null;
    }
}
