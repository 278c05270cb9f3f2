// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.view;

import borland.jbcl.model.VectorModelEvent;
import borland.jbcl.model.VectorModelListener;
import borland.jbcl.model.WritableVectorModel;
import borland.jbcl.model.WritableVectorSelection;

/**
 * A list bound to a vector model: it shows get(i) for every i below getCount(), and reads them all
 * again on event 17. Rows change only through the model, never in place.
 */
public class ListView extends java.awt.List implements VectorModelListener
{
    private WritableVectorModel model;

    private WritableVectorSelection selection = new WritableVectorSelection()
    {
        public int[] getAll()
        {
            return getSelectedIndexes();
        }

        public void removeAll()
        {
            int[] rows = getSelectedIndexes();
            for (int i = 0; i < rows.length; i++)
            {
                deselect(rows[i]);
            }
        }
    };

    public void setModel(WritableVectorModel model)
    {
        if (this.model != null)
        {
            this.model.removeModelListener(this);
        }
        this.model = model;
        model.addModelListener(this);
        reload();
    }

    public WritableVectorModel getModel()
    {
        return model;
    }

    public WritableVectorSelection getSelection()
    {
        return selection;
    }

    /**
     * Rows are never edited in place here, so read-only is all there is.
     */
    public void setReadOnly(boolean readOnly)
    {
    }

    /**
     * A drawing hint; AWT draws the list itself.
     */
    public void setDoubleBuffer(boolean doubleBuffer)
    {
    }

    /**
     * A drawing hint; AWT draws the list itself.
     */
    public void setDirectDraw(boolean directDraw)
    {
    }

    public void modelContentChanged(VectorModelEvent event)
    {
        if (event.getChange() == 17)
        {
            reload();
        }
    }

    private void reload()
    {
        removeAll();
        for (int i = 0; i < model.getCount(); i++)
        {
            add(String.valueOf(model.get(i)));
        }
    }
}
