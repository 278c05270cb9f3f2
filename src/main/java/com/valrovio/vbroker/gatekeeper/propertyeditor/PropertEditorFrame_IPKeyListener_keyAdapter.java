/*
 * Forwards only key-pressed events to the owning PropertyEditorFrame's
 * IPAddressTextField_KeyPressed method; key-typed and key-released events do nothing.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

class PropertEditorFrame_IPKeyListener_keyAdapter implements KeyListener {
  PropertyEditorFrame adaptee;
  PropertEditorFrame_IPKeyListener_keyAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }

  public void keyTyped(KeyEvent event) {
  }

  public void keyPressed(KeyEvent event) {
    adaptee.IPAddressTextField_KeyPressed(event);
  }

  public void keyReleased(KeyEvent event) {
  }
}
