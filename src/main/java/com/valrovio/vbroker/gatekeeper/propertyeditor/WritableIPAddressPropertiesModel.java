/*
 * Edits a dotted IPv4 address property. get and set map an absent entry to "" and back, so
 * clearing the field deletes the key instead of storing a blank, and isDataValid checks the text
 * before it is set.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.util.StringTokenizer;

public class WritableIPAddressPropertiesModel extends WritableGateKeeperPropertiesModel
{
  public WritableIPAddressPropertiesModel(String name){
    super(name);
  }

  public Object get(){
    if ( PropertyEditor.props.getProperty( propertyName ) == null){
      return "";
    }
    return  PropertiesHelper.getStringProperty(PropertyEditor.props, propertyName, "" );
  }
  public void set(Object object){
    if ( ((String) object).length() == 0 ){
      PropertyEditor.props.remove( propertyName );
    }
    else
      PropertiesHelper.setStringProperty(PropertyEditor.props, propertyName, (String)object);
    touched();
  }

  public boolean isDataValid(String text, StringBuffer errorString){
    StringTokenizer st = null;
    st = new StringTokenizer(text, ".");
    int tokenCnt = 0;
    int tokenVal;
    boolean outofRange = false;
    if( text.trim().length() == 0) return true;// empty field OK
    try{
      while( st.hasMoreTokens() ) {
        tokenVal = Integer.parseInt( st.nextToken() );
        if( tokenVal < 0 || tokenVal > 255 ) outofRange = true;
        tokenCnt++ ;
      }
    }
    catch( Exception ex){
      return true; // ignore this error
    }
    if( tokenCnt != 4){
      errorString.append( "Address numeric format is: nnn.nnn.nnn.nnn" );
      return false;
    }
    if( outofRange ){
      errorString.append( "Each numeric part of the IP address must be 0..255" );
      return false;
    }
    return true;
  }
}
