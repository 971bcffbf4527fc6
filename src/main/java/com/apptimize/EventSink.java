/*
 * Tracks each rule or action event name through the ViewManager's data session, with one track
 * call per array entry.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;

/**
 * Sends the events of the rules and actions that fire on tracked views through the ViewManager's data session.
 */
class EventSink {
    final ViewManager viewManager;

    EventSink(ViewManager viewManager) {
        this.viewManager = viewManager;
    }

    void send(JSONArray events) {
        // A null array sends nothing, and an entry that is not a string is sent as its text form.
        for (int i = 0; events != null && i < events.length(); i++) {
            viewManager.dataSession.track(events.optString(i));
        }
    }

    void send(List<String> events) {
        send(new JSONArray(events));
    }
}
