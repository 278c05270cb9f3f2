/*
 * AWT panel whose getInsets returns the value passed to setInsets, falling back to the panel's
 * default insets while that value is null.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.Insets;
import java.awt.Panel;

class PropertyEditorFrame_InsetsPanel extends Panel {
  protected Insets insets;

  public PropertyEditorFrame_InsetsPanel() {
  }

  public Insets getInsets() {
    if (insets == null) return super.getInsets();
    return insets;
  }

  public void setInsets(Insets insets) {
    this.insets = insets;
  }
}
