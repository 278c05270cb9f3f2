/*
 * Presents one comma-separated property as an editable list. readIn splits the stored value into
 * elements, each mutator edits elements, writeOut joins them back into the property, and touched
 * rereads the property and tells every listener to refresh, so the list mirrors what was stored.
 * With noDups set, set and both addItem forms ignore a value already present. The static
 * dataChanged rereads every model of exactly this class after props has been changed elsewhere.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.model.VectorModelEvent;
import borland.jbcl.model.VectorModelListener;
import borland.jbcl.model.WritableVectorModel;

import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.util.StringTokenizer;
import java.util.Vector;

// Vector contents are always separated by comma
class WritableVectorPropertiesModel implements WritableVectorModel
{
  String propertyName;
  static boolean modified = false;
  boolean noDups = false;

  Vector listeners = new Vector();
  Vector elements = new Vector();

    public  WritableVectorPropertiesModel( String name ){
      propertyName = name;
      readIn();
    }

    public void setNoDups(boolean yes){
      noDups = yes;
    }

    public  boolean isNoDups(){
      return noDups;
    }

   public  boolean canSet(int index, boolean isReplace){
       return true;
   }

    /**
     * The duplicate check covers the whole list, including the slot being replaced, so rewriting
     * an element with its own value does nothing and fires no event.
     */
    public  void  set(int index, Object object){
      if ( (elements.indexOf(object) >= 0) &&  (noDups == true)){
        return;
      }
      elements.setElementAt(object, index);
      writeOut();
      touched(index);
    }

      /**
       * Rereading after writeOut normalises the list: adding "x,y" to [a] writes "a,x,y", which
       * reads back as three elements. The position argument is not used.
       */
      public void touched(int position) {
        readIn();
        for( int i=0; i<listeners.size(); i++){
          // event type 17 makes listeners refresh the whole model
          ((VectorModelListener)listeners.elementAt(i)).modelContentChanged(new VectorModelEvent(this, 17));
        }
      }

    public  boolean  isVariableSize(){
        return true;
    }

   public  void  addItem(Object object){

     if ( (elements.indexOf(object) >= 0) &&  (noDups == true)){
      return;
     }
     elements.addElement(object);
     writeOut();
    touched(0);
   }

    public  void  addItem(int index, Object object){
      if ( (elements.indexOf(object) >= 0) &&  (noDups == true)){
        return;
      }
      elements.insertElementAt(object, index);
      writeOut();
      touched(0);
    }

    public  void  remove(int index){

    elements.removeElementAt(index);
    writeOut();
    touched(index);
  }

    public  void  removeAll(){

      elements.removeAllElements();
      writeOut();
      touched(0);
    }

   public void enableModelEvents(boolean enable){}

    public  Object  get(int index){
  return elements.elementAt(index);
    }

    public  int  getCount(){
      return  elements.size();
    }

    public  int  find(Object object){
  return  elements.indexOf(object);
    }

    public void addModelListener(VectorModelListener v){
    listeners.addElement(v);
    }
    public void removeModelListener(VectorModelListener v){
    listeners.removeElement(v);
    }

    /**
     * StringTokenizer drops empty tokens, so "a,,b" or a trailing comma reads back as [a, b]; a
     * missing or empty property gives an empty list.
     */
    private void  readIn(){
      elements.removeAllElements();
      String valueInPropertyFile =  PropertiesHelper.getStringProperty(PropertyEditor.props, propertyName, "");
      if ( valueInPropertyFile.length() == 0 ){
        return;
      }
      else{
        StringTokenizer st = null;
        st = new StringTokenizer(valueInPropertyFile, ",", false);
        while( st.hasMoreTokens() ){
          elements.addElement(st.nextToken());
        }
      }
    }

    /**
     * An empty list is stored as an empty string, which keeps the key present rather than removing
     * it.
     */
    private void writeOut(){
      String value = "";
      if( elements.size() == 0){
        PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, value);
        return;
      }

      value = value + (String)elements.elementAt(0);
      for( int i=1; i<elements.size(); i++){
        if( elements.elementAt(i) != null) //bad entry: null elements
          value = value + "," + (String)elements.elementAt(i);
      }

      PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, value);
    }

     /**
      * Matches the exact class name, so a subclass of this model would not be reread.
      */
     public static void dataChanged(){
      for(int i=0; i < PropertyEditor.models.size(); i++){
        if ( (((PropertyEditor.models.elementAt(i)).getClass().getName()).equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableVectorPropertiesModel"))  ){
          ((WritableVectorPropertiesModel)PropertyEditor.models.elementAt(i)).touched(0); // simply re-read-in
        }
      }
    }
}
