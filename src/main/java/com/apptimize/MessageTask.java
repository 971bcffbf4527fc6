/*
 * Wraps one Message so that the ServiceClient's sendWithRetry is called with it on whatever thread
 * later executes this task.
 */
package com.apptimize;

import android.os.Message;

class MessageTask extends DebugFlags {
    final Message msg;
    final ServiceClient client;

    MessageTask(ServiceClient serviceClient, Message msg) {
        this.client = serviceClient;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.client.sendWithRetry(this.msg);
    }

}
