package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriter extends DatabaseTransaction implements EventWriter {
    final /* synthetic */ TaskQueue outer;

    public DatabaseWriter(TaskQueue _this) {
        super(_this);
        this.outer = _this;
    }

    @Override
    public void putValue(String str, String str2) {
        TaskQueue.access$600(this.outer, this.database, str, str2);
    }

    @Override
    public void removeValue(String str) {
        TaskQueue.access$700(this.outer, this.database, str);
    }

    @Override
    public void write(List<RuntimeFlags> list) {
        TaskQueue.access$900(this.outer, this.database, list);
    }

    @Override
    public void saveAll(List<JSONObject> list) {
        TaskQueue.access$1000(this.outer, this.database, list);
    }
}
