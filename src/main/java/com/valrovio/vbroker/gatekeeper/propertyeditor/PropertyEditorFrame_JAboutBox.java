package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.control.BevelPanel;
import borland.jbcl.control.ImageControl;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import com.valrovio.vbroker.gatekeeper.GateKeeper;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class PropertyEditorFrame_JAboutBox extends JDialog implements ActionListener, WindowListener {

  JPanel panel1 = new JPanel();
  BevelPanel bevelPanel1 = new BevelPanel();
  PropertyEditorFrame_JInsetsPanel insetsPanel1 = new PropertyEditorFrame_JInsetsPanel();
  PropertyEditorFrame_JInsetsPanel insetsPanel2 = new PropertyEditorFrame_JInsetsPanel();
  PropertyEditorFrame_JInsetsPanel insetsPanel3 = new PropertyEditorFrame_JInsetsPanel();
  JButton button1 = new JButton();
  ImageControl imageControl1 = new ImageControl();
  JLabel label1 = new JLabel();
  JLabel label2 = new JLabel();
  JLabel label3 = new JLabel();
  JLabel label4 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  FlowLayout flowLayout1 = new FlowLayout();
  GridLayout gridLayout1 = new GridLayout();
  String product = "Gatekeeper Configuration Manager";
  String version = GateKeeper.getVersion();
  String copyright = "Copyright (c) 1993-1998, Inprise Corporation";
  String comments = "Your description";
	/**
	 * Loaded from the class path. getImage only starts loading, so jbInit waits for the image
	 * before reading its size.
	 */
	Image logoImage = getToolkit().getImage(getClass().getResource("/com/valrovio/vbroker/gatekeeper/propertyeditor/images/VisiLogo.jpg"));

  public PropertyEditorFrame_JAboutBox(Frame parent) {
    super(parent, false);
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    pack();
  }

  private void jbInit() throws Exception {
	        // Get the image.
		MediaTracker mt = new MediaTracker( this );
		mt.addImage( logoImage, 0 );
		try {
			// Blocks until the image has loaded so the image control can be sized below; an
			// interruption or any other exception is ignored.
			mt.waitForID( 0 );
			prepareImage( logoImage,  this );
		}
		catch( Exception e ) { }
    this.setTitle("About Gatekeeper Configuration Manager");
    this.setResizable(false);
    panel1.setLayout(borderLayout1);
    bevelPanel1.setLayout(borderLayout2);
    insetsPanel2.setLayout(flowLayout1);
    insetsPanel2.setInsets(new Insets(10, 10, 10, 10));
    // Four rows in one column: the three text labels plus label4, which stays blank.
    gridLayout1.setRows(4);
    gridLayout1.setColumns(1);
    label1.setText(String.valueOf(product));
    label2.setText(String.valueOf(version));
    label3.setText(String.valueOf(copyright));
    label4.setText("");
    insetsPanel3.setLayout(gridLayout1);
    insetsPanel3.setInsets(new Insets(10, 20, 10, 10));
    button1.setText("OK");
    button1.addActionListener(this);
    imageControl1.setImage(logoImage);
    // Sizes the control to the image; without the wait above, its width and height could still be
    // -1.
    imageControl1.setSize(logoImage.getWidth(this), logoImage.getHeight(this));
    this.getContentPane().add(panel1);
    insetsPanel3.add(label1);
    insetsPanel3.add(label2);
    insetsPanel3.add(label3);
    insetsPanel3.add(label4);
    bevelPanel1.add(insetsPanel3, BorderLayout.CENTER);
    insetsPanel1.add(button1);
    panel1.add(insetsPanel1, BorderLayout.SOUTH);
    // The bevel panel holds the labels in its center and the logo on its west side; it sits at the
    // top with the OK button below it.
    panel1.add(bevelPanel1, BorderLayout.NORTH);
    insetsPanel2.add(imageControl1);
    bevelPanel1.add(insetsPanel2, BorderLayout.WEST);
    addWindowListener(this);
    this.setResizable(true);
    pack();
  }
  /**
   * If either dimension exceeds 700 by 200, both are replaced, so a packed 750 by 150 becomes 700
   * by 200, and setSize resizes the dialog too.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    if (d.width > 700 || d.height > 200){
      d = new Dimension(700, 200);
      this.setSize(d);
    }
    return d;
  }
  public void actionPerformed(ActionEvent e) {
    // Only the OK button closes the dialog; setVisible(false) hides it before dispose releases it.
    if (e.getSource() == button1) {
      setVisible(false);
      this.dispose();
    }
  }
  public void windowOpened(WindowEvent e) {
  }

  /**
   * The close box disposes the dialog; the other WindowListener methods are required by the
   * interface and do nothing.
   */
  public void windowClosing(WindowEvent e) {
    this.dispose();
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }
}
