/*
 * Forwards OK button actions to OKBtn_actionPerformed on the dialog given at construction, which
 * stores both field texts as results and disposes the dialog.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyDialog_OKBtn_actionAdapter implements java.awt.event.ActionListener {
  com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee;

  PropertyDialog_OKBtn_actionAdapter(com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.OKBtn_actionPerformed(e);
  }
}
