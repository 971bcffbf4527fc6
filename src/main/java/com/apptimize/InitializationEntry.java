/*
 * Builds the upload entry reporting that the SDK has started. It adds no fields of its own.
 */
package com.apptimize;

import org.json.JSONObject;

/** Upload entry: the SDK has started. */
final class InitializationEntry extends EntryBuilder<InitializationEntry, JSONObject> {
    static InitializationEntry builder() { return new InitializationEntry(); }
}
