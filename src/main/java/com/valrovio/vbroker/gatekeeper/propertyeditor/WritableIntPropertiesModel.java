/*
 * Edits an integer property that can be limited to a range supplied by the three-argument
 * constructor. get shows an absent key as blank and clamps the stored number to the range. set
 * parses the text, clamps it, stores it and then always notifies listeners, while isDataValid
 * reports why a text would be refused.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

public class WritableIntPropertiesModel extends WritableGateKeeperPropertiesModel
{
  private int min, max;
  private boolean isminmax = false;
  public WritableIntPropertiesModel(String name){
    super(name);
  }

  public WritableIntPropertiesModel(String name, int min, int max){
    super(name);
    this.min = min; this.max = max; isminmax = true;
  }

  /**
   * With the range 1..10, a stored 50 is shown as "10" and a stored -3 as "1".
   */
  public Object get(){
    if ( PropertyEditor.props.getProperty( propertyName ) == null){
      return "";// treat null as blank
    }
    int val =  PropertiesHelper.getIntProperty(PropertyEditor.props, propertyName, 0) ;
    if(isminmax){
      if(val < min) val = min;
      else if( val > max) val = max;
    }

    return  (new Integer(val)).toString();
  }

  /**
   * Empty text removes the key, and parsing "" then throws and is caught, so nothing is stored;
   * non-numeric text leaves the property unchanged.
   */
  public void set(Object value){
    if ( ( (String)value).length() == 0 ){// do not set into formal property file
      PropertyEditor.props.remove( propertyName );
    }
    try{
      int val =0;
      val = Integer.parseInt( (String)value );
      if(isminmax){
        if(val < min) val = min;
        else if( val > max) val = max;
      }

      PropertiesHelper.setIntProperty(PropertyEditor.props, propertyName, val);
    }
    catch (NumberFormatException e){

    }

    touched();
  }

  /**
   * The buffer is cleared first so that it holds only this check's message, for example "Value out
   * of range. Valid Range:1..10" when the text is "11".
   */
  public boolean isDataValid(String text, StringBuffer errorMessage){
    errorMessage.setLength(0);
    if( text.trim().length() == 0) return true;// empty field OK
    try{
      Integer iText = new Integer(text);
      if(isminmax && (iText.intValue() < min || iText.intValue() > max) ){
        errorMessage.append( "Value out of range. Valid Range:" + min + ".." + max ) ;
        return false;
      }
    }
    catch (NumberFormatException e){
      errorMessage.append("Value must be Integer." ) ;
      return false;
    }
    return true;
  }
}
