/*
 * Forwards each mouse-move event it receives to GKImage_mouseMoved on the PropertyEditorFrame
 * given at construction, passing the event unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.MouseEvent;

class PropertyEditorFrame_GKImage_mouseMotionAdapter extends java.awt.event.MouseMotionAdapter {
  PropertyEditorFrame adaptee;

  PropertyEditorFrame_GKImage_mouseMotionAdapter(PropertyEditorFrame adaptee) {
    this.adaptee = adaptee;
  }
  public void mouseMoved(MouseEvent e) {
    adaptee.GKImage_mouseMoved(e);
  }
}
