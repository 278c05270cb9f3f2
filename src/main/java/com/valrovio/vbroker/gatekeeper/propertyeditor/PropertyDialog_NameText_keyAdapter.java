package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.KeyEvent;

/**
 * Routes key presses in the name field to the dialog's character filter.
 */
class PropertyDialog_NameText_keyAdapter extends java.awt.event.KeyAdapter {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_NameText_keyAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void keyPressed(KeyEvent e) {
    adaptee.NameText_keyPressed(e);
  }
}
