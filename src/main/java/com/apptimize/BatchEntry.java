/*
 * Builds a batch upload entry that records how many versions are pending, not the versions
 * themselves; an empty list records 0.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** Upload entry: a batch of pending requests (by count). */
final class BatchEntry extends EntryBuilder<BatchEntry, JSONObject> {
    static BatchEntry builder() { return new BatchEntry(); }

    BatchEntry setVersions(List<Version> versions) { return put("versions", versions.size()); }
}
