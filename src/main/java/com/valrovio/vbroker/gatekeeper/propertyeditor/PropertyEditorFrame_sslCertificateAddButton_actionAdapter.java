/*
 * Sends each action event from this listener to the frame's
 * sslCertificateAddButton_actionPerformed, keeping no state beyond the frame reference it was
 * built with.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_sslCertificateAddButton_actionAdapter implements
        ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_sslCertificateAddButton_actionAdapter(
            PropertyEditorFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae)
    {
        adaptee.sslCertificateAddButton_actionPerformed(ae);
    }
}
