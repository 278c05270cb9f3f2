/*
 * Dialog that edits one name/value pair. Callers fill the fields with setPropertyName and
 * setPropertyValue, may set a character filter, and then show the dialog. OK copies the field
 * texts into the result fields, Cancel sets both results to null, and the close box only disposes
 * the dialog. Keys typed in either field pass through performFilter, and button and window events
 * arrive through adapter classes.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

public class PropertyDialog extends JDialog {

  JPanel TopPanel = new JPanel();
  JPanel ButtonPanel = new JPanel();
  Button OKBtn = new Button();
  Button CancelBtn = new Button();
  JLabel NameLabel = new JLabel();
  JTextField NameText = new JTextField();
  JLabel ValueLabel = new JLabel();
  JTextField ValueText = new JTextField();
  /**
   * Results read back by the getters. They start as empty strings, change only when OK or Cancel
   * is pressed, and are null after Cancel.
   */
  String PropertyName;
  String PropertyValue;
  String NameLabelText;
  String ValueLabelText;
  final Font defFont = new Font("SansSerif", Font.PLAIN, 12);
  final FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(defFont);

  private Rectangle parentLoc;
  /**
   * Read on every keystroke, so a change through setCharFilter takes effect at once; null turns
   * filtering off.
   */
  private String filterChars;

  public PropertyDialog(Frame frame, String title, boolean modal, String NLT, String VLT) {
    super(frame, title, modal);
    parentLoc = frame.getBounds();
    NameLabelText = NLT;
    ValueLabelText = VLT;
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Sizes the dialog to the components jbInit added. An exception from jbInit is only printed,
    // so a partly built dialog still gets packed.
    pack();
  }
  public PropertyDialog(Frame frame, String title, boolean modal) {
    this(frame, title, modal, "Name", "Value");
    parentLoc = frame.getBounds();
  }
  public PropertyDialog(Frame frame, String title) {
    this(frame, title, false, "Name", "Value");
    parentLoc = frame.getBounds();
  }
  public PropertyDialog(Frame frame) {
    this(frame, "", false, "Name", "Value");
    parentLoc = frame.getBounds();
  }
  private void jbInit() throws Exception {
    PropertyName = "";
    PropertyValue = "";
    TopPanel.setFont(defFont);
    TopPanel.setSize(new Dimension(447, 141));
    // Centers a 320 by 131 box over the owner: for an owner at x 100 with width 800, x becomes 100
    // + (800 - 320) / 2 = 340.
    this.setLocation(parentLoc.x + (parentLoc.width - 320) / 2, parentLoc.y + (parentLoc.height - 131) / 2);
    OKBtn.setLabel("OK");
    OKBtn.addActionListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_OKBtn_actionAdapter(this));
    CancelBtn.setLabel("Cancel");
    NameLabel.setText(NameLabelText);
    NameText.addKeyListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_NameText_keyAdapter(this));
    NameText.addActionListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_NameText_actionAdapter(this));
    ValueLabel.setText(ValueLabelText);
    ValueText.addKeyListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_ValueText_keyAdapter(this));
    CancelBtn.addActionListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_CancelBtn_actionAdapter(this));
    this.addWindowListener(new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertyDialog_this_windowAdapter(this));
    ButtonPanel.add(OKBtn);
    ButtonPanel.add(CancelBtn);
    NameText.setColumns(30);
    ValueText.setColumns(30);
    TopPanel.setLayout(new com.valrovio.vbroker.gatekeeper.propertyeditor.BamTableLayout());
    TopPanel.add("0L", NameLabel);
    TopPanel.add("1L", NameText);
    TopPanel.add("0L", ValueLabel);
    TopPanel.add("1L", ValueText);
    TopPanel.add("01", ButtonPanel);
    this.getContentPane().add(TopPanel);
  }

  /**
   * Writes only the text field, not PropertyName, so getPropertyName returns this text only after
   * OK copies it.
   */
  void setPropertyName(String PropName) {
    NameText.setText(PropName);
  }
  void setPropertyValue(String PropVal) {
    ValueText.setText(PropVal);
  }
  String getPropertyName() {
    return(PropertyName);
  }
  String getPropertyValue() {
    return(PropertyValue);
  }
  void setCharFilter(String FilterChars) {
    filterChars = FilterChars;
  }

  void OKBtn_actionPerformed(ActionEvent e) {
    PropertyName = NameText.getText();
    PropertyValue = ValueText.getText();
    this.dispose();
  }

  void CancelBtn_actionPerformed(ActionEvent e) {
    // Null rather than an empty string marks a cancel, so callers can tell it apart from an OK
    // with blank fields.
    PropertyName = null;
    PropertyValue = null;
    this.dispose();
  }

  void this_windowClosing(WindowEvent e) {
    // Leaves both results untouched, so closing the window before any OK yields the empty strings
    // set in jbInit, not null.
    this.dispose();
  }

  void NameText_keyPressed(KeyEvent e) {
    performFilter(e);
  }

  void ValueText_keyPressed(KeyEvent e) {
    performFilter(e);
  }

  void NameText_actionPerformed(ActionEvent e) {

  }

  /**
   * If the typed character appears in filterChars, beeps and consumes the key-typed event. With
   * no filter set, every key passes.
   */
  private void performFilter(KeyEvent e) {
    // Example: with filterChars "=:" a typed ':' gives index 1 and is blocked, while 'a' gives -1
    // and reaches the field.
    if (filterChars!=null &&  filterChars.indexOf(e.getKeyChar())>=0) {
      this.getToolkit().beep();
      e.consume();
    }
  }
}
