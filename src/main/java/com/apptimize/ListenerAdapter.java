/*
 * Forwards pause and resume changes straight to the EventSender given at construction and keeps no
 * state of its own.
 */
package com.apptimize;

/**
 * Passes the registry's activity changes on to the EventSender.
 */
class ListenerAdapter {
    private final EventSender sender;

    ListenerAdapter(EventSender sender, AccessMarker marker) {
        this.sender = sender;
    }

    void onPaused(boolean paused) {
        sender.setPaused(paused);
    }
}
