/*
 * Wraps one SQLite transaction on a TaskQueue's writable database. The constructor begins it,
 * commit marks it successful and finish ends it, while reads pass the same handle to TaskQueue
 * helpers.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements StorageTransaction {
    final TaskQueue store;
    protected SQLiteDatabase database;

    public DatabaseTransaction(TaskQueue store) {
        this.store = store;
        this.database = store.getWritableDatabase();
        this.database.beginTransaction();
    }

    @Override
    public void commit() {
        // Only marks success; the changes are kept when finish calls endTransaction, otherwise
        // they roll back.
        this.database.setTransactionSuccessful();
    }

    @Override
    public void finish() {
        try {
            this.database.endTransaction();
        } finally {
            // Nulling the handle makes any later call on this object throw instead of using an
            // ended transaction.
            this.database = null;
        }
    }

    @Override
    public String getValue(String key) {
        return TaskQueue.readValue(this.store, this.database, key);
    }

    @Override
    public List<JSONObject> getAll() {
        return TaskQueue.takeAll(this.store, this.database);
    }

    @Override
    public int count() {
        return this.store.count(this.database);
    }

    @Override
    public JSONObject getFirst() {
        return this.store.getFirst(this.database);
    }
}
