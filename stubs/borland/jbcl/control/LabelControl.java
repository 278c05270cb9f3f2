// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import java.awt.Label;

public class LabelControl extends Label
{
}
