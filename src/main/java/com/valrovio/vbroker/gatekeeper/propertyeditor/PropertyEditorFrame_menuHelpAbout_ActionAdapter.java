/*
 * Routes each Help About action to helpAbout_actionPerformed on the stored frame, so all of the
 * handling stays in PropertyEditorFrame.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_menuHelpAbout_ActionAdapter
    implements ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_menuHelpAbout_ActionAdapter(PropertyEditorFrame adaptee)
    {
	this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae){
	adaptee.helpAbout_actionPerformed(ae);
    }
}
