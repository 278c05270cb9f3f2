// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.Label;

/**
 * One line of text along the bottom of the frame.
 */
public class StatusBar extends Label
{
}
