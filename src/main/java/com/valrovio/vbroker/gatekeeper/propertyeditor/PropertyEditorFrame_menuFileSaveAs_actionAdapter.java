/*
 * Forwards each Save As menu action to menuFileSaveAs_actionPerformed on the frame given at
 * construction, passing the event through unchanged.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_menuFileSaveAs_actionAdapter
    implements ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_menuFileSaveAs_actionAdapter(PropertyEditorFrame adaptee){
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae){
	adaptee.menuFileSaveAs_actionPerformed(ae);
    }
}
