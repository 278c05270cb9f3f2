// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

import java.util.EventObject;

public class VectorModelEvent extends EventObject
{
    /**
     * The editor's models always send 17: the whole list, its length included, is to be read
     * again.
     */
    private int change;

    public VectorModelEvent(WritableVectorModel source, int change)
    {
        super(source);
        this.change = change;
    }

    public int getChange()
    {
        return change;
    }
}
