/*
 * Shows one property as the text "true" or "false": get reads it as a boolean with false as the
 * default, while set, touched and the listeners come unchanged from
 * WritableGateKeeperPropertiesModel.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

public class WritableBooleanPropertiesModel extends WritableGateKeeperPropertiesModel
{

  public WritableBooleanPropertiesModel(String name)
  {
    super(name);
  }

  public Object get()
  {
    boolean value = PropertiesHelper.getBooleanProperty(PropertyEditor.props, propertyName, false);
    return new Boolean(value).toString();
  }
}
