/*
 * Opens a per-type SQLite database with two tables: a settings table of unique keys, and an
 * entries table used as a first-in, first-out queue of JSON text. It offers read and write
 * transactions over that database. The static helpers take the database handle from those
 * transactions and each run single statements. Reads order rows by their autoincrement id, so the
 * oldest entry comes first. refresh hands a QueueTask to the pool instead of working on the
 * caller's thread.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/** The SQLite store: a key/value table and a queue of pending upload entries (JSON text), read and written in transactions. */
class TaskQueue extends SQLiteOpenHelper implements SessionProvider {
    static final String TAG = TaskQueue.class.getSimpleName();

    private final ThreadPoolExecutor executor;

    TaskQueue(Context context, DatabaseType type, ThreadPoolExecutor executor) {
        // Each DatabaseType gets its own file, named by its lowercase name plus .db. Version 1
        // means onCreate runs once, when the file is first made.
        super(context, type.name().toLowerCase(Locale.ROOT) + ".db", null, 1);
        this.executor = executor;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key is the primary key, so there is at most one row per key; writeValue relies on this
        // when it replaces rows.
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT)");
        // AUTOINCREMENT ids only grow, so ordering by id gives insertion order.
        db.execSQL("CREATE TABLE entries (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void initialize() {
        // Opening the writable database creates the file and tables now rather than at the first
        // transaction.
        getWritableDatabase();
    }

    @Override
    public void refresh() {
        executor.execute(new QueueTask(this));
    }

    @Override
    public StorageTransaction beginRead() {
        return new DatabaseTransaction(this);
    }

    @Override
    public EventWriter beginWrite() {
        return new DatabaseWriter(this);
    }

    static String readValue(TaskQueue queue, SQLiteDatabase db, String key) {
        try (Cursor c = db.query("settings", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null)) {
            // Returns null when the key has no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Takes all pending entries out of the queue, oldest first; a failed upload saves them again. */
    static List<JSONObject> takeAll(TaskQueue queue, SQLiteDatabase db) {
        // read leaves out rows whose text fails to parse, while the delete below removes every
        // row, those included.
        List<JSONObject> entries = queue.read(db, null);
        db.delete("entries", null, null);
        return entries;
    }

    int count(SQLiteDatabase db) {
        // queryNumEntries returns a long, and the cast assumes the count fits in an int.
        return (int) DatabaseUtils.queryNumEntries(db, "entries");
    }

    JSONObject getFirst(SQLiteDatabase db) {
        // A limit of 1 with ascending id order gives the oldest entry, or null when the queue is
        // empty.
        List<JSONObject> entries = read(db, "1");
        return entries.isEmpty() ? null : entries.get(0);
    }

    private List<JSONObject> read(SQLiteDatabase db, String limit) {
        List<JSONObject> entries = new ArrayList<>();
        // A null limit adds no LIMIT clause, so every row is read, oldest first.
        try (Cursor c = db.query("entries", new String[]{"json"}, null, null, null, null, "id", limit)) {
            while (c.moveToNext()) {
                try {
                    entries.add(new JSONObject(c.getString(0)));
                } catch (JSONException e) {
                    // A malformed row is logged and skipped instead of failing the whole read.
                    Logger.warn(TAG, "", e);
                }
            }
        }
        return entries;
    }

    static void writeValue(TaskQueue queue, SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // replace inserts a new row or overwrites the row with the same key, so repeated writes
        // leave one value per key.
        db.replace("settings", null, values);
    }

    static void deleteValue(TaskQueue queue, SQLiteDatabase db, String key) {
        // Deleting a key that has no row affects nothing and raises no error.
        db.delete("settings", "key = ?", new String[]{key});
    }

    static void insertEvents(TaskQueue queue, SQLiteDatabase db, List<RuntimeFlags> events) {
        for (RuntimeFlags event : events) {
            // Each event is stored as its String.valueOf text, which read later parses as a
            // JSONObject.
            queue.insert(db, String.valueOf(event));
        }
    }

    static void insertEntries(TaskQueue queue, SQLiteDatabase db, List<JSONObject> entries) {
        for (JSONObject entry : entries) {
            queue.insert(db, entry.toString());
        }
    }

    private void insert(SQLiteDatabase db, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // Each call appends one row with a new, larger id at the end of the queue.
        db.insert("entries", null, values);
    }
}
