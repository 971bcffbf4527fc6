/*
 * Holds an immutable run count for one experiment. create starts at zero, merge carries a previous
 * count over to a refreshed experiment, and ran returns a new record, so callers replace the
 * stored record instead of changing it.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** An experiment's participation record: its id and how many times its tests and variables ran; a refresh carries it over. */
class EventRecord {
    private final Long id;
    private final int count;

    private EventRecord(Long id, int count) {
        this.id = id;
        this.count = count;
    }

    static EventRecord create(Experiment experiment) {
        return new EventRecord(experiment.getId(), 0);
    }

    static EventRecord merge(Experiment experiment, EventRecord prev) {
        return new EventRecord(experiment.getId(), prev.count);
    }

    /**
     * For example, a record with count 0 gives one with count 1, and hasRun is true from that
     * record on.
     */
    EventRecord ran() {
        return new EventRecord(id, count + 1);
    }

    boolean hasRun() {
        return count > 0;
    }

    Long getId() {
        return id;
    }

    JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("count", count);
        return new JSONObject(json);
    }

    static JSONArray toJson(List<EventRecord> records) {
        JSONArray array = new JSONArray();
        for (EventRecord record : records) {
            array.put(record.toJson());
        }
        return array;
    }
}
