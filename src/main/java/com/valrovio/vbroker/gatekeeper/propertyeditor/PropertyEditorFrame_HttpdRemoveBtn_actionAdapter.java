/*
 * Forwards HttpdRemoveBtn action events to HttpdRemoveBtn_actionPerformed on the
 * PropertyEditorFrame given at construction, passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyEditorFrame_HttpdRemoveBtn_actionAdapter implements java.awt.event.ActionListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_HttpdRemoveBtn_actionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.HttpdRemoveBtn_actionPerformed(e);
  }
}
