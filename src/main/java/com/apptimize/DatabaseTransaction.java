package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

public class DatabaseTransaction implements StorageTransaction {
    final /* synthetic */ TaskQueue outer;
    protected SQLiteDatabase database;

    public DatabaseTransaction(TaskQueue _this) {
        this.outer = _this;
        this.database = _this.getWritableDatabase();
        this.database.beginTransaction();
    }

    @Override
    public void commit() {
        this.database.setTransactionSuccessful();
    }

    @Override
    public void finish() {
        try {
            this.database.endTransaction();
        } finally {
            this.database = null;
        }
    }

    @Override
    public String getValue(String str) {
        return TaskQueue.access$200(this.outer, this.database, str);
    }

    @Override
    public List<JSONObject> getAll() {
        return TaskQueue.access$300(this.outer, this.database);
    }

    @Override
    public int count() {
        return this.outer.count(this.database);
    }

    @Override
    public JSONObject getFirst() {
        return this.outer.getFirst(this.database);
    }
}
