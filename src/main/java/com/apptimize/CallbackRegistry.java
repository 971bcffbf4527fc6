/*
 * Single-method interface through which a listener is added to a source of callbacks.
 */
package com.apptimize;

/**
 * A source of activity callbacks that an EventSender attaches to.
 */
interface CallbackRegistry {
    void addSender(ListenerAdapter listener);
}
