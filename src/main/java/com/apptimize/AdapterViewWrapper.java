/*
 * Builds child trackers for an AdapterView, holding the view only weakly so that the wrapper does
 * not keep it alive.
 */
package com.apptimize;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Tracker of an AdapterView: its child views are indexed by their adapter position. */
class AdapterViewWrapper extends ViewTracker {
    private final WeakReference<AdapterView<?>> adapterViewRef;
    private final ViewTrackerFactory factory;

    AdapterViewWrapper(AdapterView<?> view, Trackable parent, Integer index, ViewTrackerFactory factory) {
        super(view, parent, index, factory);
        adapterViewRef = new WeakReference<AdapterView<?>>(view);
        this.factory = factory;
    }

    @Override
    protected List<CallVerifier> collectChildren() {
        List<CallVerifier> children = new ArrayList<>();
        AdapterView<?> view = adapterViewRef.get();
        // Once the view has been collected, the loop ends at once and the list comes back empty.
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (factory.isNotViewType(child)) {
                // Positions are shifted by the first visible position: with item 20 at the top,
                // the child at index 3 gets 23. Only children for which factory.isNotViewType
                // returns true are kept.
                children.add(factory.getOrCreateCompoundWrapper(child, this, view.getFirstVisiblePosition() + i));
            }
        }
        return children;
    }
}
