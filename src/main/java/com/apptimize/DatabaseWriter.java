/*
 * Adds write operations to the transaction wrapper, each passing the store and the inherited
 * database handle to TaskQueue helpers, so writes join the transaction begun in the constructor.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriter extends DatabaseTransaction implements EventWriter {
    /**
     * Shadows the inherited field, holding the same reference.
     */
    final TaskQueue store;

    public DatabaseWriter(TaskQueue store) {
        super(store);
        this.store = store;
    }

    @Override
    public void putValue(String key, String value) {
        TaskQueue.writeValue(this.store, this.database, key, value);
    }

    @Override
    public void removeValue(String key) {
        TaskQueue.deleteValue(this.store, this.database, key);
    }

    @Override
    public void write(List<RuntimeFlags> events) {
        TaskQueue.insertEvents(this.store, this.database, events);
    }

    @Override
    public void saveAll(List<JSONObject> entries) {
        TaskQueue.insertEntries(this.store, this.database, entries);
    }
}
