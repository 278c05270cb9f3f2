/*
 * Passes each action event straight to sslCertificateRemoveButton_actionPerformed on the frame
 * given to the constructor, so this listener holds nothing except that reference.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropertyEditorFrame_sslCertificateRemoveButton_actionAdapter implements
        ActionListener
{
    PropertyEditorFrame adaptee;

    PropertyEditorFrame_sslCertificateRemoveButton_actionAdapter(
            PropertyEditorFrame adaptee)
    {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent ae)
    {
        adaptee.sslCertificateRemoveButton_actionPerformed(ae);
    }
}
