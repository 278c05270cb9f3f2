// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import borland.jbcl.layout.PaneConstraints;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Panel;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A panel split into panes by PaneConstraints: the "Root" pane fills the panel, and a pane added
 * on the "Top" of another takes that proportion of the other's height, which keeps the rest
 * below it. Panes are laid out in the order they were added.
 */
public class SplitPanel extends Panel
{
    public SplitPanel()
    {
        setLayout(new PaneLayout());
    }

    private static class PaneLayout implements LayoutManager2
    {
        private Map<Component, PaneConstraints> panes = new LinkedHashMap<Component, PaneConstraints>();

        public void addLayoutComponent(Component comp, Object constraints)
        {
            panes.put(comp, (PaneConstraints) constraints);
        }

        public void addLayoutComponent(String name, Component comp)
        {
        }

        public void removeLayoutComponent(Component comp)
        {
            panes.remove(comp);
        }

        public void layoutContainer(Container parent)
        {
            Insets in = parent.getInsets();
            Map<String, Rectangle> areas = new HashMap<String, Rectangle>();
            for (Map.Entry<Component, PaneConstraints> pane : panes.entrySet())
            {
                PaneConstraints c = pane.getValue();
                Rectangle area;
                if (c.position.equals("Root"))
                {
                    area = new Rectangle(in.left, in.top, parent.getWidth() - in.left - in.right, parent.getHeight() - in.top - in.bottom);
                }
                else
                {
                    // "Top" is the only other side the editor uses.
                    Rectangle split = areas.get(c.splitComponentName);
                    // Any position other than "Root" is split as "Top" here, while JBCL's
                    // PaneLayout also splits a pane on its left, right or bottom.
                    int h = Math.round(split.height * c.proportion);
                    area = new Rectangle(split.x, split.y, split.width, h);
                    split.y += h;
                    split.height -= h;
                }
                areas.put(c.name, area);
            }
            for (Map.Entry<Component, PaneConstraints> pane : panes.entrySet())
            {
                pane.getKey().setBounds(areas.get(pane.getValue().name));
            }
        }

        /**
         * The panes stacked, each at its preferred size.
         */
        public Dimension preferredLayoutSize(Container parent)
        {
            Insets in = parent.getInsets();
            Dimension d = new Dimension(0, 0);
            for (Component comp : panes.keySet())
            {
                Dimension p = comp.getPreferredSize();
                d.width = Math.max(d.width, p.width);
                d.height += p.height;
            }
            d.width += in.left + in.right;
            d.height += in.top + in.bottom;
            return d;
        }

        public Dimension minimumLayoutSize(Container parent)
        {
            return preferredLayoutSize(parent);
        }

        public Dimension maximumLayoutSize(Container parent)
        {
            return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        public float getLayoutAlignmentX(Container parent)
        {
            return 0.5f;
        }

        public float getLayoutAlignmentY(Container parent)
        {
            return 0.5f;
        }

        public void invalidateLayout(Container parent)
        {
        }
    }
}
