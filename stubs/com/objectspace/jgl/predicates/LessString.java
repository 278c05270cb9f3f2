// Stand-in written from its callers in the configuration editor (propertyeditor package).
package com.objectspace.jgl.predicates;

import java.util.Comparator;

/**
 * Orders objects by their toString() values.
 */
public class LessString implements Comparator<Object>
{
    public int compare(Object a, Object b)
    {
        return a.toString().compareTo(b.toString());
    }
}
