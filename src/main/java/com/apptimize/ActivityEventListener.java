/*
 * Callback contract with one method taking an Activity and one taking nothing.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityEventListener {
    public void onActivityEvent(Activity activity);

    public void onEvent();
}
