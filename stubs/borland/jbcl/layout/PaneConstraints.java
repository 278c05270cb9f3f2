// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.layout;

/**
 * Where borland.jbcl.control.SplitPanel puts a pane: its name, the pane it splits, the side
 * ("Root" for the first pane) and the share of the split pane it takes.
 */
public class PaneConstraints
{
    public String name;
    public String splitComponentName;
    public String position;
    public float proportion;

    public PaneConstraints(String name, String splitComponentName, String position, float proportion)
    {
        this.name = name;
        this.splitComponentName = splitComponentName;
        this.position = position;
        this.proportion = proportion;
    }
}
