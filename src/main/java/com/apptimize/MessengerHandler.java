/*
 * Declares what a process-message handler provides: its Messenger, handling of sync and data
 * messages, and broadcasting a change of an experiment's selected variant.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

/**
 * Handles messages exchanged between processes.
 */
abstract class MessengerHandler {
    abstract void notifyChanged(String experimentName, long selectedVariantID);
    abstract Messenger getMessenger();

    abstract void handleSync(Message message);
    abstract void handleData(Message message);
}
