// Stand-in written from its callers in the configuration editor (propertyeditor package).
package borland.jbcl.control;

import borland.jbcl.view.TextFieldView;

public class TextFieldControl extends TextFieldView
{
}
