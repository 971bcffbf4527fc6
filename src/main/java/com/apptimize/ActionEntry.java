/*
 * Read-only holder: the type names the trigger and the events list what to send; both getters
 * return the fields as stored.
 */
package com.apptimize;

import java.util.List;

/** An action of a change set: the events to send when its view fires the trigger its type names. */
class ActionEntry {
    private String type;
    private List<String> events;

    String getType() {
        return type;
    }

    List<String> getEvents() {
        return events;
    }
}
