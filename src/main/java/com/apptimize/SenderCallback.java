/*
 * Forwards each server command to its EventSender, together with the sender's config as read at
 * the time of the call.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Hands the commands that the server answers with to the EventSender.
 */
class SenderCallback {
    private final EventSender sender;

    SenderCallback(EventSender sender, AccessMarker marker) {
        this.sender = sender;
    }

    void onCommand(JSONObject command) {
        sender.handleCommand(command, sender.config);
    }
}
