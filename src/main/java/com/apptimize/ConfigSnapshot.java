/*
 * Holds a fixed pair of a Date and a payload string, kept as given; getDate returns the same
 * mutable Date object that was passed in.
 */
package com.apptimize;

import java.util.Date;

/**
 * A stored configuration file: its date and its payload.
 */
class ConfigSnapshot {
    private final Date date;
    private final String payload;

    ConfigSnapshot(Date date, String payload) {
        this.date = date;
        this.payload = payload;
    }

    Date getDate() {
        return date;
    }

    String getPayload() {
        return payload;
    }
}
