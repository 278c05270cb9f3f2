/*
 * Forwards each action event to the frame's sslPrivateKeyBrowseButton_actionPerformed; the only
 * state is the frame reference supplied at construction.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_sslPrivateKeyBrowseButton_actionAdapter implements
        ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_sslPrivateKeyBrowseButton_actionAdapter(
            PropertyEditorFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae)
    {
        adaptee.sslPrivateKeyBrowseButton_actionPerformed(ae);
    }
}
