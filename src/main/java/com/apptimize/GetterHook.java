/*
 * When a hooked accessor runs, asks the tracker for the verifier of the receiving view and has it
 * check the binding against the called method. Views without a verifier are skipped.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Hook on a property accessor: lets the view's tracker re-check the binding when app code calls it. */
class GetterHook extends MethodHook {
    private final ViewTrackerFactory tracker;
    private final ValueBinding<?, ?, ?> binding;

    GetterHook(ViewTrackerFactory tracker, ValueBinding<?, ?, ?> binding, Method method) {
        this.tracker = tracker;
        this.binding = binding;
    }

    @Override
    public void onInvoke(Method method, Object receiver, Object[] args) {
        // The receiver is cast to View, so the hook only suits methods called on views.
        CallVerifier wrapper = tracker.findWrapper((View) receiver);
        if (wrapper != null) {
            wrapper.verify(binding, method);
        }
    }
}
