// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.FileDialog;
import java.awt.Frame;

public class Filer extends FileDialog
{
    public Filer(Frame owner, String title, int mode)
    {
        super(owner, title, mode);
    }
}
