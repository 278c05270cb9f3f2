/*
 * Forwards LogFileBrowseBtn action events to LogFileBrowseBtn_actionPerformed on the
 * PropertyEditorFrame given at construction, passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;

class PropertyEditorFrame_LogFileBrowseBtn_actionAdapter implements java.awt.event.ActionListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_LogFileBrowseBtn_actionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.LogFileBrowseBtn_actionPerformed(e);
  }
}
