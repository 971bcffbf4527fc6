/*
 * Treats a view as a container only when it is a ViewGroup that ViewGroupSupport accepts; the
 * constructor keeps nothing.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/** Detects container views whose children are indexed by their position in the container. */
class ContainerDetector {
    ContainerDetector(SessionController config) {
    }

    static boolean isContainer(View view) {
        return view instanceof ViewGroup && ViewGroupSupport.isSupported((ViewGroup) view);
    }
}
