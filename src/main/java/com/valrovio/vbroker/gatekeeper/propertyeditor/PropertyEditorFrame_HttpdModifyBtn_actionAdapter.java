/*
 * Forwards HttpdModifyBtn action events to HttpdModifyBtn_actionPerformed on the
 * PropertyEditorFrame given at construction, passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyEditorFrame_HttpdModifyBtn_actionAdapter implements java.awt.event.ActionListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_HttpdModifyBtn_actionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.HttpdModifyBtn_actionPerformed(e);
  }
}
