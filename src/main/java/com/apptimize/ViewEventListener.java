/*
 * Callbacks that pair a ValueWrapper with a View on binding and release it on unbinding.
 */
package com.apptimize;

import android.view.View;

public interface ViewEventListener {
    void onViewBound(ValueWrapper value, View view);
    void onViewUnbound(ValueWrapper value);
}
