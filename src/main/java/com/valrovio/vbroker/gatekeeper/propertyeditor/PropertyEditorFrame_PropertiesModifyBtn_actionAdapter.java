/*
 * Forwards PropertiesModifyBtn action events to PropertiesModifyBtn_actionPerformed on the
 * PropertyEditorFrame given at construction, passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyEditorFrame_PropertiesModifyBtn_actionAdapter implements java.awt.event.ActionListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_PropertiesModifyBtn_actionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.PropertiesModifyBtn_actionPerformed(e);
  }
}
