package com.valrovio.vbroker.gatekeeper;

import java.util.Properties;

/**
 * This class provides a set of static methods that are handy for setting and
 * retrieving properties to/from Properties objects.
 */

public class PropertiesHelper {
	/**
	 *	Returns <I>value</I> of the property <I>name</I>.
	 *  If the property is not defined in <I>properties</I> then
	 *	<I>defaultValue</I> is returned.
	 */
	public static String getStringProperty(Properties properties
                                         , String         name
                                         , String         defaultValue)    {
		// Any stored value is returned as is, an empty string included; only a missing name falls
		// back to defaultValue.
		String propValue = properties.getProperty(name);
		return ( propValue != null ? propValue : defaultValue );
	}
	/**
	 *	Returns the <I>int</I> value of the property <I>name</I>.
	 *  If the property is not defined in <I>properties</I> then 
	 *	<I>defaultValue</I> is returned.
	 */
	public static int getIntProperty(Properties properties
                                   , String        name
                                   , int           defaultValue)    {
		String  prop_str = properties.getProperty(name);
		int     value    = defaultValue;
		if ( prop_str != null )    {
			try    {
				// A value that is not a decimal int, such as "12a" or one beyond the int range, is
				// treated as absent: defaultValue wins rather than an exception reaching the
				// caller.
				value = Integer.parseInt(prop_str);
			} catch (NumberFormatException e)    {
				value = defaultValue;
			}
		}
		return value;
	}
	/**
	 *  Returns the <I>boolean</I> value of the property <I>name</I>.
     *	If the property is not defined in <I>properties</I> then
	 *  <I>defaultValue</I> is returned.
	 */
	public static boolean getBooleanProperty(Properties properties
                                           , String         name
                                           , boolean        defaultValue)    {
		String  prop_str = properties.getProperty(name);
		boolean value    = defaultValue;
		if ( prop_str != null )    {
			// Any defined value other than "true" in any letter case, for example "yes" or "1",
			// yields false, not defaultValue.
			value = prop_str.equalsIgnoreCase("true");
		}
		return value;
	}

	public static void setStringProperty(Properties properties
									   , String name
									   , String value) {
		properties.put(name, value);
	}
	
	public static void setIntProperty(Properties properties
									, String name
									, int value) {
		// Ints are stored as their decimal string so getIntProperty can parse them back.
		properties.put(name, new Integer(value).toString());
	}
	
	public static void setBooleanProperty(Properties properties
										, String name
										, boolean value) {
		// Stored as "true" or "false", the exact forms getBooleanProperty recognises.
		properties.put(name, new Boolean(value).toString());
	}
}
