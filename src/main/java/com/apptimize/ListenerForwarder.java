/*
 * Implementations pass a ViewListener on to whatever emits object events.
 */
package com.apptimize;

/**
 * Hands an object listener on to the source of object events.
 */
interface ListenerForwarder {
    void forward(ViewListener listener);
}
