/*
 * Forwards HttpdNewButton action events to HttpdNewButton_actionPerformed on the
 * PropertyEditorFrame given at construction, passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyEditorFrame_HttpdNewButton_actionAdapter implements java.awt.event.ActionListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_HttpdNewButton_actionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.HttpdNewButton_actionPerformed(e);
  }
}
