// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * Shows one image; its preferred size is the image's size.
 */
public class ImageControl extends JComponent
{
    private Image image;

    public void setImage(Image image)
    {
        this.image = image;
        repaint();
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(image.getWidth(this), image.getHeight(this));
    }

    protected void paintComponent(Graphics g)
    {
        g.drawImage(image, 0, 0, this);
    }
}
