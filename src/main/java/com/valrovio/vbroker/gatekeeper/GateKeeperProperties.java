/*
 * Holds the gatekeeper's settings as a Properties table, filled from another table or from a file
 * and written back with saveas. put drops null values instead of storing them. init trims every
 * value in place. getDebugLevel turns a log_level name into the 0 to 3 number the code compares
 * against.
 */
package com.valrovio.vbroker.gatekeeper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The gatekeeper's settings: a Properties table that loads itself from a file, ignores null
 * values and maps log_level names to the numeric levels the code tests.
 */
public class GateKeeperProperties extends Properties
{
    public GateKeeperProperties()
    {
    }

    public GateKeeperProperties(Properties props)
    {
        putAll(props);
    }

    /**
     * Loads the file when it can be read; a missing or unreadable file leaves the table empty.
     */
    public GateKeeperProperties(String filename)
    {
        try(InputStream in = new FileInputStream(filename))
        {
            load(in);
        }
        catch(Exception e)
        {
            // Do nothing: the caller works with an empty table
        }
    }

    /**
     * A null value is dropped and null is returned, so no key is ever mapped to null and any
     * earlier value for the key stays.
     */
    public synchronized Object put(Object key, Object value)
    {
        if(value == null)
        {
            return null;
        }
        return super.put(key, value);
    }

    /**
     * Trims every value.
     */
    public void init()
    {
        Enumeration names = propertyNames();
        while(names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            // Each value is rewritten through put, so " debug " becomes "debug" and later exact
            // comparisons see the bare word.
            put(name, getProperty(name).trim());
        }
    }

    public void saveas(String filename)
    {
        try(OutputStream out = new FileOutputStream(filename))
        {
            store(out, "IIOP GateKeeper properties");
        }
        catch(Exception e)
        {
            // Any I/O failure comes out as an unchecked exception naming the file, whereas the
            // loading constructor ignores its failures.
            throw new RuntimeException("Can not save " + filename + ": " + e);
        }
    }

    /**
     * quiet=0, warning=1, normal=2, debug=3; null or an unknown name gives normal.
     */
    public static int getDebugLevel(String logLevel)
    {
        String[] levels = {"quiet", "warning", "normal", "debug"};
        for(int i = 0; i < levels.length; i++)
        {
            if(levels[i].equalsIgnoreCase(logLevel))
            {
                return i;
            }
        }
        return 2;
    }
}
