package com.apptimize;

/**
 * Callback that permits returning no value
 */
public interface VoidCallback {
    public void call();
}
