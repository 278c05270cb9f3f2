// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

import java.util.EventListener;

public interface VectorModelListener extends EventListener
{
    void modelContentChanged(VectorModelEvent event);
}
