/*
 * Registered as a global layout listener, it asks the view manager's data session to refresh on
 * every layout pass of the observed tree.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/**
 * On each global layout of a tracked view, has the data session send the views again.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ViewManager viewManager;

    LayoutChangeListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onGlobalLayout() {
        viewManager.dataSession.refresh();
    }

}
