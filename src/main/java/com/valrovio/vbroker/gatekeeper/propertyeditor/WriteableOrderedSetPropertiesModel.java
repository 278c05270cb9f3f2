/*
 * Shows one property of PropertyEditor.props, stored as comma-separated key:value entries, as a
 * vector of "key:value" rows sorted by key. The entries live in an OrderedMap. Each change edits
 * the map, then writeOut stores the whole map back into the property. Then touched reloads the map
 * with readIn and notifies every registered listener. The static dataChanged refreshes every model
 * of exactly this class in PropertyEditor.models.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.model.VectorModelEvent;
import borland.jbcl.model.VectorModelListener;
import borland.jbcl.model.WritableVectorModel;

import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessString;
import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class WriteableOrderedSetPropertiesModel implements WritableVectorModel {

    String propertyName = "";

    static boolean modified = false;

    Vector listeners = new Vector();

    /**
     * Keys are compared with LessString, so row numbers follow that key order, and the false
     * argument keeps a single entry per key.
     */
    OrderedMap elements = new OrderedMap(new LessString(), false);

    /**
     * Gives the part before the colon, or null unless elem splits into exactly two colon-separated
     * tokens; StringTokenizer skips empty tokens, so "a:" yields one token and null.
     */
    private String getKey(String elem) {
	if (elem == null) {
	    return null;
	}
	StringTokenizer tokenizer = new StringTokenizer(elem, ":");
	if (tokenizer.countTokens() != 2) {
	    return null;
	}
	return tokenizer.nextToken();
    }
    /**
     * Uses the same split rule as getKey but returns both parts, e.g. "host:8080" gives {"host",
     * "8080"}; set and both addItem methods index the result directly, so their input must have
     * this form.
     */
    public String[] getPair(String elem) {
	String[] pair = new String[2];

	if (elem == null) {
	    return null;
	}
	StringTokenizer tokenizer = new StringTokenizer(elem, ":");
	if (tokenizer.countTokens() != 2) {
	    return null;
	}
	pair[0] = tokenizer.nextToken();
	pair[1] = tokenizer.nextToken();
	return pair;
    }
    public boolean canSet(int row, boolean column) {
        return true;
    }

    /**
     * The row does not decide placement: entries always sit in key order. The entry at row is
     * removed first, since add keeps a key's old value and a renamed key would stay behind.
     */
    public void set(int row, Object elem) {
	String[] pair = getPair((String)elem);
	// remove already writes the property and notifies listeners, so a set notifies them twice.
	remove(row);
	elements.add(pair[0], pair[1]);
	writeOut();
	touched(row);
    }
    /**
     * The row is not used; the map is reloaded from the property so it matches what writeOut
     * stored, then each listener gets its own new event with the code passed here.
     */
    public void touched(int row) {
        readIn();
        for (int i = 0; i < listeners.size(); i++)  {
	    VectorModelListener lnr = (VectorModelListener)listeners.elementAt(i);
            VectorModelEvent event = new VectorModelEvent(this, 17);
            lnr.modelContentChanged(event);
        }
    }
    public boolean isVariableSize() {
        return true;
    }

    public void addItem(Object item) {
	String[] pair = getPair((String)item);
	elements.add(pair[0], pair[1]);
	writeOut();
	touched(0);
    }

    /**
     * The row has no effect on where the entry lands, since the map keeps key order; it is only
     * handed to touched.
     */
    public void addItem(int row, Object item) {
	String[] pair = getPair((String)item);
	elements.add(pair[0], pair[1]);
	writeOut();
	touched(row);
    }

    /**
     * Removes by key, taken from the row's "key:value" text, so the row must be below getCount.
     */
    public void remove(int row) {
        Object elem = get(row);
	elements.remove(getKey((String)elem));
	writeOut();
	touched(row);
    }
    public void removeAll() {
        elements.clear();
	writeOut();
	touched(0);
    }
    public void enableModelEvents(boolean enabled) {
    }

    /**
     * Takes the entry row positions after the first in key order and rebuilds its text, e.g. key a
     * with value 1 gives "a:1".
     */
    public Object get(int row) {
        Pair pair = (Pair)(elements.begin().get(row));

        return pair.first + ":" + pair.second;
    }
    public int getCount() {
        return elements.size();
    }

    /**
     * Matches on the key only: with rows "a:1" and "b:2", find("b:9") returns 1, and an absent key
     * returns -1.
     */
    public int find(Object item) {
        String[] pair = getPair((String)item);

        Enumeration enumer = elements.keys();
        int i = 0;
        String key = null;

        if (!enumer.hasMoreElements()) {
            return -1;
        } 

        do {
            key = (String)(enumer.nextElement());
            if (key.equals(pair[0])) {
                return i;
            }
            i++;
        } while (enumer.hasMoreElements());

        // Value not found.
        return -1;
    }

    public void addModelListener(VectorModelListener listen) {
        listeners.addElement(listen);
    }

    public void removeModelListener(VectorModelListener listener) {
        listeners.removeElement(listener);
    }

    private void readIn() {

	elements.clear();

	String str = PropertiesHelper.getStringProperty(PropertyEditor.props, propertyName, "");

	// An empty value leaves the map empty, since it was cleared above.
	if (str.length() == 0) {
	    return;
	}

	StringTokenizer t = new StringTokenizer(str, ",");

	String elem = null;
	String[] pair = null;

	// An entry getPair refuses, such as "a", "a:" or "a:b:c", is left out; the next writeOut drops it.
	while (t.hasMoreTokens()) {
	    elem = t.nextToken();
	    pair = getPair(elem);
	    if (pair != null)
		elements.add(pair[0], pair[1]);
	}
    }

    /**
     * Writes the map in key order as key:value entries joined by commas, e.g. a→1 and b→2 become
     * "a:1,b:2"; an empty map stores the empty string.
     */
    private void writeOut() {

	String str = "";
	String key = null;

	if (elements.size() == 0) {
	    PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, str);
	    return;
	}

	Enumeration enumer = elements.keys();

	while (enumer.hasMoreElements()) {

	    key = (String)(enumer.nextElement());

	    str = str + key + ":";
	    str = str + elements.get(key);

	    if (enumer.hasMoreElements()) {
		str = str + ",";
	    }
	}
	PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, str);
    }

    /**
     * Compares the exact class name, so subclass instances are skipped; each match re-reads its
     * property and notifies its listeners.
     */
    public static void dataChanged() {
        for (int i = 0; i < PropertyEditor.models.size(); i++) {
            if (PropertyEditor.models.
                elementAt(i).getClass().getName().
                equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WriteableOrderedSetPropertiesModel")) {
                ((WriteableOrderedSetPropertiesModel)PropertyEditor.
                    models.
                    elementAt(i)).
                    touched(0);
            }
        } 
    }

    /**
     * Loads the current property value so the model starts in step with it.
     */
    public WriteableOrderedSetPropertiesModel(String pName) {
        propertyName = pName;
	readIn();
    }
}
