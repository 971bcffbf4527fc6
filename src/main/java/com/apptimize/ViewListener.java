/*
 * Five callbacks: a bare event for an object, the object tied to a view or to an activity, and the
 * object changed or removed.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/**
 * Callbacks for tracked objects (list items) being shown in a view, tied to an activity, shown or removed.
 */
interface ViewListener {
    void onEvent(Object obj);

    void onViewEvent(Object obj, View view);

    void onActivityEvent(Object obj, Activity activity);

    void onObjectChanged(Object obj);

    void onObjectRemoved(Object obj);
}
