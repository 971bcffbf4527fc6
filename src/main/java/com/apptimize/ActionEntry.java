package com.apptimize;

import java.util.List;

/** An action of a change set: the events to send when its view fires the trigger its type names. */
class ActionEntry {
    private final String type;
    private final List<String> events;

    ActionEntry(String type, List<String> events) {
        this.type = type;
        this.events = events;
    }

    String getType() {
        return type;
    }

    List<String> getEvents() {
        return events;
    }
}
