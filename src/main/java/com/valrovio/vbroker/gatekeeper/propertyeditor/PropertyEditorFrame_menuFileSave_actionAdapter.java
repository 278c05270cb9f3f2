/*
 * Relays each Save menu action to the frame held in adaptee by calling its
 * menuFileSave_actionPerformed with the same event.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_menuFileSave_actionAdapter
    implements ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_menuFileSave_actionAdapter(PropertyEditorFrame adaptee)
    {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae){
	adaptee.menuFileSave_actionPerformed(ae);
    }
}
