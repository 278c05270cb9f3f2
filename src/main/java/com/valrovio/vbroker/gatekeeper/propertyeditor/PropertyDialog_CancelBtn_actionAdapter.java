/*
 * Forwards Cancel button actions to CancelBtn_actionPerformed on the dialog given at construction,
 * which sets both results to null and disposes the dialog.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyDialog_CancelBtn_actionAdapter implements java.awt.event.ActionListener {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_CancelBtn_actionAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.CancelBtn_actionPerformed(e);
  }
}
