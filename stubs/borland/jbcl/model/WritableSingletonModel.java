// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

/**
 * A single value that the controls of borland.jbcl.control show and edit. The editor's models
 * hand out and take Strings.
 */
public interface WritableSingletonModel
{
    Object get();

    void set(Object value);

    void addModelListener(SingletonModelListener listener);

    void removeModelListener(SingletonModelListener listener);
}
