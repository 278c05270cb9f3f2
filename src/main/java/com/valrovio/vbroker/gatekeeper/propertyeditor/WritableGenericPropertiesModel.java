package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.model.VectorModelEvent;
import borland.jbcl.model.VectorModelListener;
import borland.jbcl.model.WritableVectorModel;

import com.objectspace.jgl.OrderedMap;
import com.objectspace.jgl.Pair;
import com.objectspace.jgl.predicates.LessString;
import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shows every property not named in exclusionList as a key=value row, sorted by key; edits go
 * straight into PropertyEditor.props.
 */
public class WritableGenericPropertiesModel implements WritableVectorModel
{
  Vector listeners = new Vector();
  OrderedMap  elements = new OrderedMap(new LessString(), false);
  Hashtable exclusionList = null;

  public WritableGenericPropertiesModel(Hashtable exclusionList)
  {
    super();
    // exclusionList must be set before readIn, which looks up every key in it.
    this.exclusionList = exclusionList;
    readIn();
  }

  private String getKey(String kvpair){ // return the Key for a kv pair, such as Key1=value1
    if (null == kvpair)  return null;

    StringTokenizer st = null;
    st = new StringTokenizer(kvpair, "=");
    // The key is the text before the first '=': "a" for "a=b=c" or "a="; "=b" or "b" give null.
    if( kvpair.indexOf('=') < 1 ) return null;

    return st.nextToken();
 }

  public String[] getPair(String kvpair){ // return the <Key, value> pair for a kv pair, such as Key1=value1
    String[] pair = new String[2];

    if (null == kvpair)  return null;

    StringTokenizer st = null;
    st = new StringTokenizer(kvpair, "=");

    // Split at the first '=', so "a=b=c" gives {a, b=c} and "a=" gives {a, ""}.
    if( kvpair.indexOf('=') < 1 ) return null;

    pair[0] = st.nextToken();
    pair[1] = kvpair.substring(pair[0].length() + 1);
    return pair;
 }

 public  boolean canSet(int index, boolean isReplace){
     return true;
 }

  /**
   * index does not control placement; the pair always lands at its sorted key position. The row at
   * index is removed first, since add keeps a key's old value and a renamed key would stay behind.
   */
  public  void set(int index, Object element){
    String [] pair = getPair((String) element);
      remove(index);
      elements.add(pair[0], pair[1]) ;
      writeOut();
      touched(index);
  }

  public  boolean isVariableSize(){
    return true;
  }

   public  void  addItem(Object element){
    String [] pair = getPair((String) element);
    elements.add(pair[0], pair[1]) ;
    writeOut();
    touched(0);
  }

  public  void  addItem(int index, Object element){
    String [] pair = getPair((String) element);
    elements.add(pair[0], pair[1]) ;
    writeOut();
    touched(index);
  }

  public  void  remove(int index){
    // find from elements the key str, and remove it
    Object keystr = get(index);
    elements.remove(getKey((String) keystr));
    // writeOut only adds or overwrites keys, so the key must also be taken out of props here.
    PropertyEditor.props.remove(getKey((String)keystr));
    writeOut();
    touched(index);
  }
  public void removeAll()
  {
    // writeOut only adds or overwrites keys, so every key must also be taken out of props here.
    Enumeration keys= elements.keys();
    while(keys.hasMoreElements()) PropertyEditor.props.remove(keys.nextElement());
    elements.clear();
    writeOut();
    touched(0);
  }


  //disables/enables propagation of get/set model events when value is set/retrieved
  public void enableModelEvents( boolean enable){
  }


  public  Object  get(int index){
    // index counts from the first key in sorted order.
    Pair pair = (Pair)((elements.begin()).get(index));
    return pair.first + "=" + pair.second;
  }

  public int getCount()
  {
    return elements.size();
  }

  public int find(Object value)
  {
    String [] pair =  getPair((String) value);

    Enumeration keys = elements.keys();

    Object key = null;
    if (false == keys.hasMoreElements())
      return -1;

    int i = 0;
    do {
      key = keys.nextElement();
      // Only the key is compared; the value part of the argument is ignored.
      if  (key.equals(pair[0])) return i;
        i++;
    } while(keys.hasMoreElements());
    return -1;
  }

  public void addModelListener(VectorModelListener v)
  {
    listeners.addElement(v);
  }
  public void removeModelListener(VectorModelListener v)
  {
    listeners.removeElement(v);
  }

  public boolean isDataValid(String key, StringBuffer errorString){
    // The value stored for an excluded key is the error message shown for it.
    if( null != exclusionList.get(key)){
      errorString.append(exclusionList.get(key));
      return false;
    }
    else{
      return true;
    }
  }

  private void readIn(){
    elements.clear();
    String key, value;
    Enumeration keys=  PropertyEditor.props.keys();
    while(keys.hasMoreElements()){
      key = (String)keys.nextElement();
      if( null == exclusionList.get(key)){
        value =  PropertiesHelper.getStringProperty(PropertyEditor.props, key, "");
        elements.add(key, value);
      }
    }
  }

  private void writeOut(){ // save elements into the properties
    if ( elements.size() == 0 ) return;
    String key, value;
    Enumeration keys= elements.keys();
    while(keys.hasMoreElements()){
      key = (String)keys.nextElement();
      value = (String)  elements.get(key);
      PropertiesHelper.setStringProperty(PropertyEditor.props, key, value);
    }
  }

  public void touched(int position) {
    // Rebuilding from props keeps the rows in step with the properties; position is not used.
    readIn();
    for( int i=0; i<listeners.size(); i++){
      // event type 17 makes listeners refresh the whole model
      ((VectorModelListener)listeners.elementAt(i)).modelContentChanged(new VectorModelEvent(this, 17));
    }
  }

  public static void dataChanged(){
    for(int i=0; i < PropertyEditor.models.size(); i++){
      if ( (PropertyEditor.models.elementAt(i).getClass().getName()).equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableGenericPropertiesModel")  ) {
        ((WritableGenericPropertiesModel)PropertyEditor.models.elementAt(i)).touched(0);
      }
    }
  }
}
