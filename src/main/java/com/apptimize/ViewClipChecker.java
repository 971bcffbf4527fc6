/*
 * Reads a ViewGroup's clip-children flag, with lint's NewApi check silenced for the call.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

class ViewClipChecker
{
    @SuppressLint("NewApi")
    public static boolean isClipChildren(final ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }
}
