// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with a raised bevel border.
 */
public class BevelPanel extends JPanel
{
    public BevelPanel()
    {
        setBorder(BorderFactory.createRaisedBevelBorder());
    }
}
