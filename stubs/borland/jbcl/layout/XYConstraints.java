// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.layout;

/**
 * Position and size in pixels for XYLayout; a width or height of -1 keeps the preferred one.
 */
public class XYConstraints
{
    public int x;
    public int y;
    public int width;
    public int height;

    public XYConstraints(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
