/*
 * JPanel whose getInsets returns the value passed to setInsets, or the default while that value is
 * null; the about box pads its sections this way.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import javax.swing.JPanel;

import java.awt.Insets;

class PropertyEditorFrame_JInsetsPanel extends JPanel {
  protected Insets insets;

  public PropertyEditorFrame_JInsetsPanel() {
  }

  public Insets getInsets() {
    if (insets == null) return super.getInsets();
    return insets;
  }

  public void setInsets(Insets insets) {
    this.insets = insets;
  }
}
