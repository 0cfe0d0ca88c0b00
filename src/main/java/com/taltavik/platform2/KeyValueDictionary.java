/*
 * Thread-safe map with insertion order. Every method locks the instance. Putting a key that
 * already exists keeps its first position, because the map is a LinkedHashMap.
 */
package com.taltavik.platform2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map shared between threads; every call is synchronized. keys() returns a copy in insertion order.
 */
public class KeyValueDictionary {
    private final Map<Object, Object> map = new LinkedHashMap<Object, Object>();

    public synchronized void put(Object key, Object value) {
        map.put(key, value);
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized void remove(Object key) {
        map.remove(key);
    }

    public synchronized Object[] keys() {
        // A copy, so a caller can walk it while other threads change the map. A get for a key
        // removed in the meantime returns null.
        return map.keySet().toArray();
    }
}
