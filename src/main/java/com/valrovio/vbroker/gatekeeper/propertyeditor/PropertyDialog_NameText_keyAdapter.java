package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.KeyEvent;

/**
 * Routes keys typed in the name field to the dialog's character filter.
 */
class PropertyDialog_NameText_keyAdapter extends java.awt.event.KeyAdapter {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_NameText_keyAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void keyTyped(KeyEvent e) {
    adaptee.NameText_keyPressed(e);
  }
}
