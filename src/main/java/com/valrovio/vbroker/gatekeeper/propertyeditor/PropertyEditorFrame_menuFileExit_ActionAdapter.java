/*
 * Forwards each action event from the File Exit menu item to fileExit_actionPerformed on the
 * PropertyEditorFrame it was built with.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Routes File > Exit menu clicks to the frame's fileExit_actionPerformed handler.
 */
class PropertyEditorFrame_menuFileExit_ActionAdapter
    implements ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_menuFileExit_ActionAdapter(PropertyEditorFrame adaptee)
    {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae){
	adaptee.fileExit_actionPerformed(ae);
    }
}
