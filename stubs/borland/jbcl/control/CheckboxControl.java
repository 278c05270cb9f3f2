// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import borland.jbcl.model.SingletonModelEvent;
import borland.jbcl.model.SingletonModelListener;
import borland.jbcl.model.WritableSingletonModel;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.event.ItemEvent;

/**
 * A check box bound to a single-value model: checked while the model holds "true". A click, and
 * setChecked, write "true" or "false" to the model.
 */
public class CheckboxControl extends Checkbox implements SingletonModelListener
{
    private WritableSingletonModel model;

    public CheckboxControl()
    {
        enableEvents(AWTEvent.ITEM_EVENT_MASK);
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

    /**
     * Works with or without a model; no item event is sent.
     */
    public void setChecked(boolean checked)
    {
        setState(checked);
        if (model != null)
        {
            model.set(String.valueOf(checked));
        }
    }

    public boolean isChecked()
    {
        return getState();
    }

    public void modelContentChanged(SingletonModelEvent event)
    {
        display();
    }

    /**
     * The model is written before the application's item listeners run.
     */
    protected void processItemEvent(ItemEvent e)
    {
        if (model != null)
        {
            model.set(String.valueOf(getState()));
        }
        super.processItemEvent(e);
    }

    private void display()
    {
        setState("true".equals(model.get()));
    }
}
