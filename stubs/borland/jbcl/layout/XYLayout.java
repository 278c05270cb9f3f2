// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each component at the position and size of its XYConstraints, inside the container's
 * insets.
 */
public class XYLayout implements LayoutManager2
{
    private Map<Component, XYConstraints> constraints = new HashMap<Component, XYConstraints>();

    public void addLayoutComponent(Component comp, Object constraint)
    {
        constraints.put(comp, (XYConstraints) constraint);
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
        constraints.remove(comp);
    }

    private Rectangle bounds(Component comp)
    {
        XYConstraints c = constraints.get(comp);
        Dimension p = comp.getPreferredSize();
        return new Rectangle(c.x, c.y, c.width < 0 ? p.width : c.width, c.height < 0 ? p.height : c.height);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        for (Component comp : constraints.keySet())
        {
            Rectangle r = bounds(comp);
            comp.setBounds(in.left + r.x, in.top + r.y, r.width, r.height);
        }
    }

    /**
     * Just large enough for every component.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        // The size is always worked out from the components in this stub, whereas JBCL's XYLayout
        // can also be given a fixed width and height, which it reports when they are set.
        Insets in = parent.getInsets();
        Dimension d = new Dimension(0, 0);
        for (Component comp : constraints.keySet())
        {
            Rectangle r = bounds(comp);
            d.width = Math.max(d.width, r.x + r.width);
            d.height = Math.max(d.height, r.y + r.height);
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
