// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import javax.swing.JTabbedPane;

/**
 * Tabs; add(component, name) adds a page under that name.
 */
public class TabsetPanel extends JTabbedPane
{
    public void setLabels(String[] labels)
    {
        for (int i = 0; i < labels.length; i++)
        {
            setTitleAt(i, labels[i]);
        }
    }
}
