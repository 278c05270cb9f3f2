// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.model;

/**
 * The selected rows of a list.
 */
public interface WritableVectorSelection
{
    /**
     * The selected indices in ascending order; empty when nothing is selected.
     */
    int[] getAll();

    /**
     * Clears the selection.
     */
    void removeAll();
}
