/*
 * A JSON upload entry built by chaining setters. Each setter stores one field and returns the
 * builder, and records are converted with EventRecord.toJson before they are stored.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/** Upload entry: the results of a sync, the experiments in it and their participation records. */
final class ResultsEntry extends EntryBuilder<ResultsEntry, JSONObject> {
    static ResultsEntry builder() { return new ResultsEntry(); }

    ResultsEntry setSync(int sync) { return put("sync", sync); }

    ResultsEntry setExperiments(Set<Long> experiments) { return put("experiments", experiments); }

    ResultsEntry setRecords(List<EventRecord> records) { return put("records", EventRecord.toJson(records)); }
}
