/*
 * A runnable that, when run, calls onFinish on the CallVerifier it was built with.
 */
package com.apptimize;

/** Tells a clicked view's tracker of the click: it sends the events of its click actions. */
class ViewClickTask extends DebugFlags {
    private final CallVerifier wrapper;

    ViewClickTask(ViewClickHandler handler, CallVerifier wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.onFinish();
    }
}
