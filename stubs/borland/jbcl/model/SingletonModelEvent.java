// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

import java.util.EventObject;

public class SingletonModelEvent extends EventObject
{
    public SingletonModelEvent(WritableSingletonModel source)
    {
        super(source);
    }
}
