/*
 * Forwards the window-closing event to the dialog's this_windowClosing, which disposes it without
 * changing either result; all other window events keep WindowAdapter's empty defaults.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.WindowEvent;

class PropertyDialog_this_windowAdapter extends java.awt.event.WindowAdapter {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_this_windowAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
