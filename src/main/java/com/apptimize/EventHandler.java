/*
 * Runs each message that arrives on the given looper through a MessageDispatchTask.
 * defaultHandleMessage lets code outside the class reach Handler's own handleMessage, which a
 * subclass can otherwise call only through super.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The service side's handler of the messages that client processes send.
 */
class EventHandler extends Handler {
    final MessengerBroadcaster owner;

    EventHandler(MessengerBroadcaster owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchTask(this, msg).run();
    }

    static void defaultHandleMessage(EventHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
