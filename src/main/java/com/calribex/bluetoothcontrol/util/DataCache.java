/*
 * Process-wide key-value store, synchronized on the class, that the door screens use to share the
 * loaded door list across activities. Entries stay until they are overwritten or the process ends.
 */
package com.calribex.bluetoothcontrol.util;

import java.util.HashMap;

public class DataCache {
    private static final HashMap<String, Object> cache = new HashMap<String, Object>();

    public static synchronized Object get(String key) {
        return cache.get(key);
    }

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }
}
