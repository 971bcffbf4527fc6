/*
 * Reads cover single setting values, all pending entries, their count and the first entry; commit
 * comes before finish.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A transaction on the SQLite store: read values and pending entries, then commit and finish. */
interface StorageTransaction {
    void commit();

    void finish();

    String getValue(String key);

    List<JSONObject> getAll();

    int count();

    JSONObject getFirst();
}
