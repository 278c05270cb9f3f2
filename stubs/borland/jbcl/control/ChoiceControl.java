// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import borland.jbcl.model.SingletonModelEvent;
import borland.jbcl.model.SingletonModelListener;
import borland.jbcl.model.WritableSingletonModel;

import java.awt.AWTEvent;
import java.awt.Choice;
import java.awt.event.ItemEvent;

/**
 * A drop-down list bound to a single-value model: it selects the item equal to the model's value
 * (an unknown value leaves the selection as it is) and writes the chosen item to the model.
 */
public class ChoiceControl extends Choice implements SingletonModelListener
{
    private WritableSingletonModel model;

    public ChoiceControl()
    {
        enableEvents(AWTEvent.ITEM_EVENT_MASK);
    }

    public void setItems(String[] items)
    {
        removeAll();
        for (int i = 0; i < items.length; i++)
        {
            add(items[i]);
        }
    }

    public void setModel(WritableSingletonModel model)
    {
        if (this.model != null)
        {
            this.model.removeModelListener(this);
        }
        this.model = model;
        model.addModelListener(this);
        display();
    }

    public void modelContentChanged(SingletonModelEvent event)
    {
        display();
    }

    protected void processItemEvent(ItemEvent e)
    {
        if (model != null)
        {
            model.set(getSelectedItem());
        }
        super.processItemEvent(e);
    }

    private void display()
    {
        select(String.valueOf(model.get()));
    }
}
