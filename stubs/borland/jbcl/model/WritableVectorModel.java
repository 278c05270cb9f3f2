// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

/**
 * A list of values shown by borland.jbcl.view.ListView.
 */
public interface WritableVectorModel
{
    Object get(int index);

    int getCount();

    int find(Object value);

    void set(int index, Object value);

    void addItem(Object value);

    void remove(int index);

    void touched(int index);

    void addModelListener(VectorModelListener listener);

    void removeModelListener(VectorModelListener listener);
}
