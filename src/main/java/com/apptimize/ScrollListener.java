/*
 * Each scroll change reported by the view tree triggers one refresh of the view manager's data
 * session.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    final ViewManager viewManager;

    ScrollListener(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    @Override
    public void onScrollChanged() {
        viewManager.dataSession.refresh();
    }

}
