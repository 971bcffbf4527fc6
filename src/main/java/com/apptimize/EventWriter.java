/*
 * A write transaction that puts and removes string values by key, writes buffered events and saves
 * upload entries as JSON objects.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A write transaction on the SQLite store: values, buffered events and upload entries. */
interface EventWriter extends StorageTransaction {
    void putValue(String key, String value);

    void removeValue(String key);

    void write(List<RuntimeFlags> events);

    void saveAll(List<JSONObject> entries);
}
