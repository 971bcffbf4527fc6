/*
 * A ViewTracker for a view without children: it passes its arguments up to ViewTracker and reports
 * a new, empty list of children, so a walk of the tree stops here.
 */
package com.apptimize;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Tracker of a leaf view: it has no child views to walk. */
class PlainViewWrapper extends ViewTracker {
    PlainViewWrapper(View view, Trackable parent, Integer index, ViewTrackerFactory factory) {
        super(view, parent, index, factory);
    }

    @Override
    protected List<CallVerifier> collectChildren() {
        return new ArrayList<>();
    }
}
