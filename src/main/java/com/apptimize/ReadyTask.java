/*
 * When run, calls setup on the session manager it was built with, on whichever thread runs it.
 */
package com.apptimize;

/**
 * Updates the session's readiness after a metadata request has reported back.
 */
class ReadyTask extends DebugFlags {
    final SessionManager session;

    ReadyTask(SessionManager session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.setup();
    }
}
