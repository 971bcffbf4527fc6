/*
 * Routes one Message to the ReplyHandler's owner by its what code. Code 1 schedules a check, 2
 * delivers a result and 4 releases. Code 3 starts or stops the owner's listener depending on arg1.
 * Code 5 marks the owner closed and disables Apptimize. Any other code gets the handler's default
 * handling.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageTask extends DebugFlags {
    final ReplyHandler handler;
    final Message msg;

    HandlerMessageTask(ReplyHandler replyHandler, Message msg) {
        this.handler = replyHandler;
        this.msg = msg;
    }

    @Override
    public void run() {
        int mode = ConfigProvider.mode;
        // While mode is non-zero each case falls through into the next one
        switch (this.msg.what) {
            case 1:
                this.handler.owner.scheduleCheck(this.msg);
                if (mode == 0) {
                    return;
                }
            case 2:
                ServiceClient.deliverResult(this.handler.owner, this.msg);
                if (mode == 0) {
                    return;
                }
            case 4:
                this.handler.owner.release();
                if (mode == 0) {
                    return;
                }
            case 3:
                // A null listener ends the task even if earlier cases fell through into here, so
                // case 5 and the default handling are then skipped.
                if (this.handler.owner.listener == null) {
                    return;
                }
                // With mode zero, arg1 = 1 starts the listener and arg1 = 0 stops it. With a
                // non-zero mode, a start is followed by a stop.
                if (this.msg.arg1 != 0) {
                    this.handler.owner.listener.start();
                    if (mode == 0) {
                        return;
                    }
                }
                this.handler.owner.listener.stop();
                if (mode == 0) {
                    return;
                }
            case 5:
                this.handler.owner.closed = true;
                Apptimize.disable();
                if (mode == 0) {
                    return;
                }
                // Reached only with a non-zero mode, after case 5's work, so the message still
                // gets default handling.
                ReplyHandler.defaultHandleMessage(this.handler, this.msg);
                return;
            default:
                ReplyHandler.defaultHandleMessage(this.handler, this.msg);
                return;
        }
    }
}
