/*
 * Binds one named entry of the shared PropertyEditor.props table to a single-value editor model.
 * get and set read and write the entry as a string through PropertiesHelper, and set then calls
 * touched, which sends a SingletonModelEvent to every registered listener. Subclasses override
 * get, and some also override set and isDataValid, to add type rules. The static dataChanged walks
 * PropertyEditor.models and touches each model of a listed class, so that editors redisplay after
 * props has been changed from outside.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.model.SingletonModelEvent;
import borland.jbcl.model.SingletonModelListener;
import borland.jbcl.model.WritableSingletonModel;

import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.util.Vector;

public class WritableGateKeeperPropertiesModel	implements WritableSingletonModel
{
  String propertyName;
  static boolean modified = false;

  Vector listeners = new Vector();
  public boolean canSet(boolean arg1)
  {
    return true;
  } //true if the underlying singleton is "settable"
  /**
   * The value must be a String; any other object fails the cast before props is changed.
   */
  public void set(Object value)
  {
      PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, (String)value);
    touched();
  }

  public void touched(){
    for( int i=0; i<listeners.size(); i++){
      ((SingletonModelListener)listeners.elementAt(i)).modelContentChanged(new SingletonModelEvent(this));
    }
  }

  //disables/enables propagation of get/set model events when value is set/retrieved

  public void enableModelEvents(boolean enabled)
  {
  }

  public Object get()
  {
      return PropertiesHelper.getStringProperty(PropertyEditor.props, propertyName, "");
  }

  public void addModelListener(SingletonModelListener listener)
  {
    listeners.addElement(listener);
  }
  public void removeModelListener(SingletonModelListener listener)
  {
    listeners.removeElement(listener);
  }

  public WritableGateKeeperPropertiesModel(String name){
    propertyName = name;
  }

  public boolean isDataValid(String text, StringBuffer errorMessage){
    return true;
  }

  /**
   * Compares exact runtime class names rather than using instanceof, so a subclass is refreshed
   * only if its name appears in this list.
   */
  public static void dataChanged(){
    for(int i=0; i < PropertyEditor.models.size(); i++){
      String className = PropertyEditor.models.elementAt(i).getClass().getName() ;
      if( className.equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableGateKeeperPropertiesModel") ||
        className.equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableIntPropertiesModel") ||
        className.equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableIPAddressPropertiesModel") ||
        className.equals("com.valrovio.vbroker.gatekeeper.propertyeditor.WritableBooleanPropertiesModel")){
        ((WritableGateKeeperPropertiesModel)PropertyEditor.models.elementAt(i)).touched();
      }
    }
  }
}
