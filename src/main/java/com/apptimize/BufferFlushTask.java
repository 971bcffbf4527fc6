/*
 * Flushes the buffer only while the provider reports storage as enabled; otherwise the run does
 * nothing and the events stay buffered.
 */
package com.apptimize;

/** Writes the EventBuffer's pending events to the store, while storage is enabled; scheduled every 2 s. */
class BufferFlushTask extends DebugFlags {
    final SessionController sdk;
    final EventBuffer buffer;

    BufferFlushTask(SessionController sdk, EventBuffer buffer) {
        this.sdk = sdk;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        if (sdk.getProvider().isEnabled()) {
            buffer.flush();
        }
    }
}
