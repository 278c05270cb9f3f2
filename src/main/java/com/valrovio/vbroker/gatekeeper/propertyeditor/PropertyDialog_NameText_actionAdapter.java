/*
 * Forwards action events from the name text field, fired when Enter is pressed in it, to
 * NameText_actionPerformed on the dialog given at construction.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyDialog_NameText_actionAdapter implements java.awt.event.ActionListener {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_NameText_actionAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.NameText_actionPerformed(e);
  }
}
