/*
 * When run, calls SessionManager.shutdown(false), a static call that needs no state from this
 * object.
 */
package com.apptimize;

/**
 * Runs once a downloaded response has been saved: ends the start-up download phase of the session.
 */
class ResponseCallback extends DebugFlags {
    ResponseCallback(ResponseTask task) {
    }

    @Override
    public void run() {
        SessionManager.shutdown(false);
    }
}
