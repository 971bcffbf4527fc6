/*
 * A JSON upload entry with no fields of its own, created through builder().
 */
package com.apptimize;

import org.json.JSONObject;

/** Upload entry: a keep-alive ping. */
final class PingEntry extends EntryBuilder<PingEntry, JSONObject> {
    static PingEntry builder() { return new PingEntry(); }
}
