/*
 * Runs as a thread that fetches the clipboard service from the context and stores its primary clip
 * in the shared reference; the caller reads the reference once the thread has run.
 */
package com.apptimize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A thread that reads the primary clip into a reference; it leaves null when the clipboard can't be read.
 */
class ClipboardReader extends Thread {
    final Context context;
    final AtomicReference<ClipData> clip;

    ClipboardReader(Context context, AtomicReference<ClipData> clip) {
        this.context = context;
        this.clip = clip;
    }

    @Override
    public void run() {
        // Security and null-pointer failures are swallowed, so the thread ends quietly and the
        // reference keeps whatever it held before.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(AppInfoHelper.stringTable[32]);
            // A missing service also leaves the reference untouched.
            if (clipboard != null) {
                clip.set(clipboard.getPrimaryClip());
            }
        } catch (SecurityException | NullPointerException e) {
        }
    }
}
