/*
 * Routes one Message to the EventHandler's owner by its what code. Code 1 handles a sync, 2
 * registers a client, 3 handles data, 4 acquires, 5 releases and 6 suspends, and any other code
 * gets default handling. With a non-zero ConfigProvider.mode, a matched case also runs every later
 * case and ends in default handling.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends DebugFlags {
    final EventHandler handler;
    final Message msg;

    MessageDispatchTask(EventHandler eventHandler, Message msg) {
        this.handler = eventHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int mode = ConfigProvider.mode;
        // While mode is non-zero each case falls through into the next one
        switch (this.msg.what) {
            case 1:
                this.handler.owner.handleSync(this.msg);
                if (mode == 0) {
                    return;
                }
            case 2:
                this.handler.owner.registerClient(this.msg);
                if (mode == 0) {
                    return;
                }
            case 3:
                this.handler.owner.handleData(this.msg);
                if (mode == 0) {
                    return;
                }
            case 4:
                this.handler.owner.handleAcquire(this.msg);
                if (mode == 0) {
                    return;
                }
            case 5:
                this.handler.owner.handleRelease(this.msg);
                if (mode == 0) {
                    return;
                }
            case 6:
                this.handler.owner.suspend();
                if (mode == 0) {
                    return;
                }
                // Reached only when mode is non-zero, after suspend, so the message also gets
                // default handling.
                EventHandler.defaultHandleMessage(this.handler, this.msg);
                return;
            default:
                EventHandler.defaultHandleMessage(this.handler, this.msg);
                return;
        }
    }
}
