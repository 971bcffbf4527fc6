/*
 * Writes a tracker's stored override for one binding back into the view, with tracker.applying
 * reading true during the write.
 */
package com.apptimize;

import android.view.View;

/** Re-applies a tracker's overridden value of a binding to its view. */
class ApplyValueTask extends DebugFlags {
    private final ViewTracker tracker;
    private final ValueBinding<?, ?, ?> binding;
    private final View view;

    ApplyValueTask(ViewTracker tracker, ValueBinding<?, ?, ?> binding, View view) {
        this.tracker = tracker;
        this.binding = binding;
        this.view = view;
    }

    @Override
    public void run() {
        boolean applying = tracker.applying;
        tracker.applying = true;
        try {
            binding.setValue(view, tracker.valueOverrides.get(binding));
        } finally {
            // The earlier value is restored rather than cleared, so a nested call leaves an outer
            // true in place; the finally block also resets the flag when setValue throws.
            tracker.applying = applying;
        }
    }
}
