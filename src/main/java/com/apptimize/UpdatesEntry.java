/*
 * Fluent builder whose setters each store one field through put and return the builder, so calls
 * chain. Records are converted with EventRecord.toJson before they are stored.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/** Upload entry: experiment updates, their participation records and a snapshot of the state. */
final class UpdatesEntry extends EntryBuilder<UpdatesEntry, JSONObject> {
    static UpdatesEntry builder() { return new UpdatesEntry(); }

    UpdatesEntry setExperiments(Set<Long> experiments) { return put("experiments", experiments); }

    UpdatesEntry setRecords(List<EventRecord> records) { return put("records", EventRecord.toJson(records)); }

    UpdatesEntry setStateSnapshot(Map<String, Object> snapshot) { return put("state", snapshot); }
}
