/*
 * Thin wrapper over an untyped Hashtable that adds a values() snapshot as an array.
 */
package com.taltavik.platform;

import java.util.Enumeration;
import java.util.Hashtable;

public class ObjectMap
{
    /**
     * Hashtable rejects null keys and values with NullPointerException and locks each call.
     */
    Hashtable map;

    public ObjectMap()
    {
        map = new Hashtable();
    }

    public Object get(Object key)
    {
        return map.get(key);
    }

    public void put(Object key, Object value)
    {
        map.put(key, value);
    }

    public boolean containsKey(Object key)
    {
        return map.containsKey(key);
    }

    /**
     * Copies the values into a new array sized to the map; the order is Hashtable's enumeration
     * order, which is unspecified.
     */
    public Object[] values()
    {
        Enumeration e = map.elements();
        Object[] out = new Object[map.size()];
        int i = 0;

        while (e.hasMoreElements())
        {
            out[i] = e.nextElement();
            i++;
        }
        return out;
    }

    public void clear()
    {
        map.clear();
    }

}
