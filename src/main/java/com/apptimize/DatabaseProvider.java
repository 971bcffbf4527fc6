/*
 * Hands out a single lazily created TaskQueue built from the stored context, database type and
 * executor.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

final class DatabaseProvider implements StorageFactory {
    private TaskQueue database;

    final Context context;
    final DatabaseType dbType;
    final ThreadPoolExecutor threadPoolExecutor;

    DatabaseProvider(Context context, DatabaseType dbType, ThreadPoolExecutor threadPoolExecutor) {
        this.context = context;
        this.dbType = dbType;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public synchronized TaskQueue open() {
        if (database == null) {
            this.database = new TaskQueue(context, dbType, threadPoolExecutor);
        }
        return database;
    }
}
