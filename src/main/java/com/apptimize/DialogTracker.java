/*
 * Keeps a plain ArrayList of dialog listeners and a log tag named after the class.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The listeners told of each dialog shown, through DialogHandler. */
class DialogTracker {
    static final String TAG = DialogTracker.class.getSimpleName();
    final List<ViewEventListener> listeners = new ArrayList<>();
}
