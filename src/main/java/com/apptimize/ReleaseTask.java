/*
 * Does nothing but call flush on the held Flusher when run.
 */
package com.apptimize;

class ReleaseTask extends DebugFlags {
    final Flusher flusher;

    ReleaseTask(Flusher flusher) {
        this.flusher = flusher;
    }

    @Override
    public void run() {
        this.flusher.flush();
    }
}
