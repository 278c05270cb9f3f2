// Stand-in written from its callers in the configuration editor (propertyeditor package).
package com.objectspace.jgl;

public class Pair
{
    public Object first;
    public Object second;

    public Pair(Object first, Object second)
    {
        this.first = first;
        this.second = second;
    }
}
