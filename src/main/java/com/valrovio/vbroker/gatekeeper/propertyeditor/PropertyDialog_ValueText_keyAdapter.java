package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.KeyEvent;

/**
 * Routes keys typed in the value field to the dialog's character filter.
 */
class PropertyDialog_ValueText_keyAdapter extends java.awt.event.KeyAdapter {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_ValueText_keyAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void keyTyped(KeyEvent e) {
    adaptee.ValueText_keyPressed(e);
  }
}
