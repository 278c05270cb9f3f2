// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal message box. The buttons are a bit set: 1 OK, 2 Yes, 4 No (6 gives Yes and No).
 * getResult() is the bit of the button pressed; closing the window counts as No.
 */
public class MessageDialog extends Dialog
{
    private int result = 4;

    public MessageDialog(Frame owner, String title, String message)
    {
        this(owner, title, message, 1);
    }

    public MessageDialog(Frame owner, String title, String message, int buttons)
    {
        super(owner, title, true);
        add(new Label(message, Label.CENTER), BorderLayout.CENTER);
        Panel buttonPanel = new Panel(new FlowLayout());
        String[] labels = {"OK", "Yes", "No"};
        for (int i = 0; i < labels.length; i++)
        {
            final int bit = 1 << i;
            if ((buttons & bit) != 0)
            {
                Button button = new Button(labels[i]);
                button.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        result = bit;
                        dispose();
                    }
                });
                buttonPanel.add(button);
            }
        }
        add(buttonPanel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                dispose();
            }
        });
        pack();
    }

    public int getResult()
    {
        return result;
    }
}
