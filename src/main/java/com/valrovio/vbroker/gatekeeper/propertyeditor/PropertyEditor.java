/*
 * Starts the editor application. main takes the settings file from the first argument or falls
 * back to a default name, and a constructor loads it into public static fields. jbInit then sets
 * the system look and feel and builds, centers and shows the main frame.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import javax.swing.UIManager;
import com.valrovio.vbroker.gatekeeper.GateKeeperProperties;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.Vector;

public class PropertyEditor
{
	boolean packFrame = false;

	public static GateKeeperProperties props=null;
	public static String propFile = null;
	public static Vector models = new Vector();

	PropertyEditorFrame frame;

  //Construct the application
  public PropertyEditor(String PropFile)
  {
		File f = new File( PropFile );
		// The properties object is built from the path even when the file can't be read; only
		// propFile records this, and it is null in that case.
		props = new GateKeeperProperties( f.toString() );

		if( f.canRead() )
			propFile  = f.toString();
		else
			propFile = null;

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
  }
	public PropertyEditor() {
    File f = new File( "gatekeeper.properties" );
    if( f.canRead() )
      propFile = f.toString();
    else
      propFile = null;

    props = new GateKeeperProperties( f.toString() );

		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//Main method
	public static void main(String[] args) {
		if ( args.length != 0 )
			new PropertyEditor ( args[0] );
		else
			new PropertyEditor();
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		frame = new PropertyEditorFrame();
		//Pack frames that have useful preferred size info, e.g. from their layout
		if (packFrame) {
			frame.pack();
		}
		else {
			frame.validate();
		}


		//Center the window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}
		// Example: a 400 by 300 frame on a 1024 by 768 screen lands at (312, 234). The clamps
		// above keep an oversized frame at offset 0 instead of a negative one.
		frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		frame.setVisible(true);
	}
}
