// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * The editor's main window. When the user closes it, the window listeners run first (the
 * editor's own windowClosing offers to save), then the window is disposed.
 */
public class DecoratedFrame extends Frame
{
    protected void processWindowEvent(WindowEvent e)
    {
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            dispose();
        }
    }
}
