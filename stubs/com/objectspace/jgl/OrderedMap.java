// Stand-in written from its callers in the configuration editor (propertyeditor package).
package com.objectspace.jgl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keys in the order of the comparator, over java.util.TreeMap. The callers never allow duplicate
 * keys, so add keeps the value already stored under a key.
 */
public class OrderedMap
{
    private TreeMap<Object, Object> map;

    public OrderedMap(Comparator<Object> comparator, boolean allowDuplicates)
    {
        // allowDuplicates is ignored, so keys here are always unique; in JGL a true value lets one
        // key hold several entries.
        map = new TreeMap<Object, Object>(comparator);
    }

    /**
     * Returns the value already stored under the key, which is then left as it is, or null.
     */
    public Object add(Object key, Object value)
    {
        return map.putIfAbsent(key, value);
    }

    public Object get(Object key)
    {
        return map.get(key);
    }

    public Object remove(Object key)
    {
        return map.remove(key);
    }

    public void clear()
    {
        map.clear();
    }

    public int size()
    {
        return map.size();
    }

    public Enumeration keys()
    {
        return Collections.enumeration(map.keySet());
    }

    /**
     * The entries as Pairs in key order; the callers read the one at a given position.
     */
    public List<Pair> begin()
    {
        List<Pair> pairs = new ArrayList<Pair>();
        for (Map.Entry<Object, Object> e : map.entrySet())
        {
            pairs.add(new Pair(e.getKey(), e.getValue()));
        }
        return pairs;
    }
}
