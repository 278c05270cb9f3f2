/*
 * Forwards item state changes from HTTPServiceDisableCheckbox to
 * HTTPServiceDisableCheckbox_itemStateChanged on the PropertyEditorFrame given at construction,
 * passing each event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ItemEvent;

class PropertyEditorFrame_HTTPServiceDisableCheckbox_itemAdapter implements java.awt.event.ItemListener {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_HTTPServiceDisableCheckbox_itemAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void itemStateChanged(ItemEvent e) {
    adaptee.HTTPServiceDisableCheckbox_itemStateChanged(e);
  }
}
