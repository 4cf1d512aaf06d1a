/* Stands in for the host platform: statistics counters, one per key. */
package com.brinofen.stat.util;

import java.util.HashMap;
import java.util.Map;

public class HiStats {
    private static final Map<String, HiStats> STATES = new HashMap<String, HiStats>();
    private long count;
    private long total;

    public static synchronized HiStats getState(String server, String node, String type, String name) {
        String key = server + "|" + node + "|" + type + "|" + name;
        HiStats state = STATES.get(key);
        if (state == null)
            STATES.put(key, state = new HiStats());
        return state;
    }

    /** Counts one call and adds the value. */
    public synchronized void once(long value) {
        count++;
        total += value;
    }
}
