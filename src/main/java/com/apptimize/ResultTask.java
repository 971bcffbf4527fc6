package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The properties tracked when the service reports a value that differs from the one this process selected.
 */
class ResultTask extends HashMap<String, Object> {
    ResultTask(ServiceClient client, String levelId, String device, Object[] logId, long time, long version) {
        put("level", levelId);
        put("name", device);
        put("args", Arrays.toString(logId));
        put("remote", time);
        put("local", version);
    }
}
