/*
 * Handles each message on the given looper by running a HandlerMessageTask for it synchronously.
 * defaultHandleMessage reaches Handler's own handleMessage, which does nothing, through the
 * private handleDefault.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The client side's handler of the replies that the service sends.
 */
class ReplyHandler extends Handler {
    final ServiceClient owner;

    ReplyHandler(ServiceClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new HandlerMessageTask(this, msg).run();
    }

    static void defaultHandleMessage(ReplyHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
