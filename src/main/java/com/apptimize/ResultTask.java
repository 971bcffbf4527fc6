/*
 * A map describing a mismatch: the level id, the name, the arguments rendered with Arrays.toString
 * (for example, 1 and "a" give "[1, a]"), and the remote and local values as longs.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The properties tracked when the service reports a value that differs from the one this process selected.
 */
class ResultTask extends HashMap<String, Object> {
    ResultTask(ServiceClient client, String levelId, String name, Object[] args, long remote, long local) {
        put("level", levelId);
        put("name", name);
        put("args", Arrays.toString(args));
        put("remote", remote);
        put("local", local);
    }
}
