/*
 * Fluent builder with two fields: the experiment id and its participation record, which is stored
 * in JSON form.
 */
package com.apptimize;

import org.json.JSONObject;

/** Upload entry: one experiment's participation record. */
final class UserDataEntry extends EntryBuilder<UserDataEntry, JSONObject> {
    static UserDataEntry builder() { return new UserDataEntry(); }

    UserDataEntry setId(Long id) { return put("id", id); }

    UserDataEntry setRecord(EventRecord record) { return put("record", record.toJson()); }
}
