/*
 * AWT dialog whose shorter constructors default the title to empty and the modality to false. The
 * main constructor runs the empty jbInit and packs, printing any exception instead of throwing it.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import java.awt.Dialog;
import java.awt.Frame;

public class PropertiesDialog extends Dialog
{

  public PropertiesDialog(Frame owner ,String title , boolean modal)
  {
    super(owner,title,modal);
    try {
      jbInit();
      pack();
    }
    catch(Exception exception) {
      exception.printStackTrace();
    }
  }

   public PropertiesDialog(Frame Owner)
  {
  this(Owner,"",false);
  }

   public PropertiesDialog(Frame Owner,boolean modal)
  {
  this(Owner,"",modal);
  }

   public PropertiesDialog(Frame Owner,String Text)
  {
  this(Owner,Text,false);
  }

  private void jbInit() throws Exception{
  }
}
