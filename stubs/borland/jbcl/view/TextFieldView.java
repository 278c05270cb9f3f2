// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.view;

import borland.jbcl.model.SingletonModelEvent;
import borland.jbcl.model.SingletonModelListener;
import borland.jbcl.model.WritableSingletonModel;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

/**
 * A text field bound to a single-value model. It shows the model's value whenever the model
 * reports a change, and writes its text back as a String when the program sets the text, and
 * after the application's own listeners have seen Enter or the loss of focus.
 */
public class TextFieldView extends TextField implements SingletonModelListener
{
    private WritableSingletonModel model;

    public TextFieldView()
    {
        enableEvents(AWTEvent.ACTION_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK);
    }

    public void setModel(WritableSingletonModel model)
    {
        if (this.model != null)
        {
            this.model.removeModelListener(this);
        }
        this.model = model;
        model.addModelListener(this);
        display(model.get());
    }

    public WritableSingletonModel getModel()
    {
        return model;
    }

    /**
     * Text set by the program goes to the model at once.
     */
    public void setText(String text)
    {
        super.setText(text);
        commit();
    }

    public void modelContentChanged(SingletonModelEvent event)
    {
        display(model.get());
    }

    protected void processActionEvent(ActionEvent e)
    {
        super.processActionEvent(e);
        commit();
    }

    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        if (e.getID() == FocusEvent.FOCUS_LOST)
        {
            commit();
        }
    }

    /**
     * Shows a value without writing it back.
     */
    private void display(Object value)
    {
        String text = (value == null) ? "" : value.toString();
        if (!text.equals(getText()))
        {
            super.setText(text);
        }
    }

    private void commit()
    {
        if (model != null && !getText().equals(model.get()))
        {
            model.set(getText());
        }
    }
}
