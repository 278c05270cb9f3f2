/*
 * Builds and runs the main window of a desktop editor for gatekeeper properties: six tabs of
 * controls, a picture panel and a status bar. Each control is bound by initModels to a model keyed
 * by a property name, and every model is collected in PropertyEditor.models. initData replaces
 * PropertyEditor.props from a file, fills defaults and calls each model class's static
 * dataChanged; Save and Save As call saveas on PropertyEditor.props. Text field edits pass the
 * Enter and focus-loss validators before reaching a model, and list edits go through dialog loops
 * that refuse duplicates. The hasDataChanged flag, set by listeners and cleared after loads and
 * saves, decides whether New, Open and exit ask to save first.
 */
package com.valrovio.vbroker.gatekeeper.propertyeditor;

import borland.jbcl.control.ButtonControl;
import borland.jbcl.control.CheckboxControl;
import borland.jbcl.control.ChoiceControl;
import borland.jbcl.control.DecoratedFrame;
import borland.jbcl.control.Filer;
import borland.jbcl.control.LabelControl;
import borland.jbcl.control.ListControl;
import borland.jbcl.control.MessageDialog;
import borland.jbcl.control.SplitPanel;
import borland.jbcl.control.StatusBar;
import borland.jbcl.control.TabsetPanel;
import borland.jbcl.control.TextFieldControl;
import borland.jbcl.layout.GridBagConstraints2;
import borland.jbcl.layout.PaneConstraints;
import borland.jbcl.layout.XYConstraints;
import borland.jbcl.layout.XYLayout;
import borland.jbcl.model.SingletonModelEvent;
import borland.jbcl.model.SingletonModelListener;
import borland.jbcl.model.VectorModelEvent;
import borland.jbcl.model.VectorModelListener;
import borland.jbcl.model.WritableVectorModel;
import borland.jbcl.model.WritableVectorSelection;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Hashtable;

/**
 * The frame is its own WindowListener so that closing the window goes through saveBeforeExit.
 * Every other window callback is empty. Layout, listeners and models are set up in the constructor
 * in a fixed order: controls first, then models, then data.
 */
public class PropertyEditorFrame extends DecoratedFrame  implements WindowListener
{
  /**
   * Dirty flag. Both inner listeners, Text_textValueChanged and accepted digit keys in
   * integerTextField_KeyPressed set it. The end of initModels, initData (directly and again on the
   * event queue), New, Open, Save, Save As and the exit prompt clear it. Only New, Open and
   * saveBeforeExit read it, to decide whether to ask before discarding edits.
   */
  boolean hasDataChanged  = false;
  /**
   * One shared instance serves every single-value model made in initModels, so a change in any
   * checkbox, choice or text model marks the frame dirty. A second shared instance does the same
   * for the three list models.
   */
  SingletonModelListener LocalSingletonModelListener = new localSingletonModelListener ();
  VectorModelListener LocalVectorModelListener = new localVectorModelListener ();
  /**
   * Maps each property key that has its own control to a short text naming its tab and label.
   * initModels rebuilds it on every run and hands it to the WritableGenericPropertiesModel. The
   * Properties tab then shows that model's isDataValid message after "This property can be
   * accessed from" when a user types one of these keys.
   */
  Hashtable propertyNameHash = new Hashtable ();
  /**
   * Model behind the Properties tab list. It is recreated on every initModels run, so any
   * reference kept from before a New or Open points at a model no control uses any more.
   */
  WritableGenericPropertiesModel genericModel;

  /**
   * Both callbacks ignore the event and only mark the frame dirty. It makes no difference whether
   * one element changed or the whole list was restructured.
   */
  class localVectorModelListener implements VectorModelListener
  {
    public void modelContentChanged (VectorModelEvent event)
    {
      hasDataChanged = true;
    }

    public void modelStructureChanged (VectorModelEvent event)
    {
      hasDataChanged = true;
    }
  }

  /**
   * Single-value counterpart of the vector listener. Any content change in a checkbox, choice or
   * text model sets the dirty flag.
   */
  class localSingletonModelListener implements SingletonModelListener
  {
    public void modelContentChanged (SingletonModelEvent event)
    {
      hasDataChanged = true;
    }
  }

  BorderLayout borderLayout1                         = new BorderLayout ();
  XYLayout xYLayout2                                 = new XYLayout ();
  SplitPanel topPanel                                = new SplitPanel ();
  MenuBar menuBar1                                   = new MenuBar ();
  Menu menuFile                                      = new Menu ();
  MenuItem menuFileExit                              = new MenuItem ();
  Menu menuHelp                                      = new Menu ();
  MenuItem menuHelpAbout                             = new MenuItem ();
  StatusBar statusBar                                = new StatusBar ();
  TabsetPanel tabsetPanel1                           = new TabsetPanel ();
  Panel generalPanel                                 = new Panel ();
  Panel interiorPanel                                = new Panel ();
  Panel exteriorPanel                                = new Panel ();
  Panel sslPanel                                     = new Panel ();
  Panel httpdPanel                                   = new Panel ();
  Panel propertiesPanel                              = new Panel ();
  Panel imagePanel                                   = new Panel ();
  /**
   * Picture panel built in jbInit from PropertyEditor.props as it stands at that moment. Most
   * handlers ask it to repaint after an edit, and its doToolTip text feeds the status bar when the
   * mouse moves over it.
   */
  GatekeeperImage GKImage;
  CheckboxControl enableCallbacksCheckbox            = new CheckboxControl ();
  CheckboxControl disableLocationServiceCheckbox     = new CheckboxControl ();
  LabelControl labelControl1                         = new LabelControl ();
  TextFieldControl iorText                           = new TextFieldControl ();
  ButtonControl iorBrowseButton                      = new ButtonControl ();
  LabelControl labelControl3                         = new LabelControl ();
  ChoiceControl logLevelChoice                       = new ChoiceControl ();
  CheckboxControl cloneConnectionCheckbox            = new CheckboxControl ();
  LabelControl labelControl7                         = new LabelControl ();
  TextFieldControl interiorAddressText               = new TextFieldControl ();
  LabelControl labelControl8                         = new LabelControl ();
  TextFieldControl interiorPortText                  = new TextFieldControl ();
  LabelControl labelControl9                         = new LabelControl ();
  TextFieldControl interiorProxyAddressText          = new TextFieldControl ();
  LabelControl labelControl10                        = new LabelControl ();
  TextFieldControl interiorProxyPortText             = new TextFieldControl ();
  LabelControl labelControl11                        = new LabelControl ();
  TextFieldControl interiorMaxForwardingPortText     = new TextFieldControl ();
  LabelControl labelControl12                        = new LabelControl ();
  TextFieldControl interiorMinForwardingPortText     = new TextFieldControl ();
  LabelControl labelControl13                        = new LabelControl ();
  TextFieldControl exteriorAddressText               = new TextFieldControl ();
  LabelControl labelControl14                        = new LabelControl ();
  TextFieldControl exteriorPortText                  = new TextFieldControl ();
  LabelControl labelControl15                        = new LabelControl ();
  TextFieldControl exteriorProxyAddressText          = new TextFieldControl ();
  LabelControl labelControl16                        = new LabelControl ();
  TextFieldControl exteriorProxyPortText             = new TextFieldControl ();
  LabelControl labelControl17                        = new LabelControl ();
  TextFieldControl exteriorCallbackPortText          = new TextFieldControl ();
  LabelControl labelControl18                        = new LabelControl ();
  TextFieldControl exteriorCallbackProxyPortText     = new TextFieldControl ();
  CheckboxControl enableSSLOnInteriorCheckbox        = new CheckboxControl ();
  LabelControl labelControl19                        = new LabelControl ();
  CheckboxControl enableSSLOnExteriorCheckbox        = new CheckboxControl ();
  CheckboxControl sslRequestClientCert               = new CheckboxControl ();
  LabelControl labelControl20                        = new LabelControl ();
  LabelControl labelControl21                        = new LabelControl ();
  LabelControl labelControl22                        = new LabelControl ();
  LabelControl labelControl23                        = new LabelControl ();
  TextFieldControl sslKeyPasswordText                = new TextFieldControl ();
  TextFieldControl sslPrivateKeyText                 = new TextFieldControl ();
  ButtonControl sslPrivateKeyBrowseButton            = new ButtonControl ();
  MenuItem menuFileSaveAs                            = new MenuItem ();
  MenuItem menuFileSave                              = new MenuItem ();
  MenuItem menuFileOpen                              = new MenuItem ();
  MenuItem menuFileNew                               = new MenuItem ();
  CheckboxControl HTTPServiceDisableCheckbox         = new CheckboxControl ();
  ListControl sslCertificateText                     = new ListControl ();
  JScrollPane sslCertificateTextScroll;
  ButtonControl sslCertificateAddButton              = new ButtonControl ();
  ButtonControl sslCertificateRemoveButton           = new ButtonControl ();
  XYLayout xYLayout3                                 = new XYLayout ();
  XYLayout xYLayout4                                 = new XYLayout ();
  LabelControl HTTPDContentTypeLabel                 = new LabelControl ();
  ListControl HTTPDContentTypeListbox                    = new ListControl ();
  JScrollPane HTTPDContentTypeListboxScroll;
  ButtonControl HttpdNewButton                       = new ButtonControl ();
  ButtonControl HttpdModifyBtn                       = new ButtonControl ();
  ButtonControl HttpdRemoveBtn                       = new ButtonControl ();
  XYLayout xYLayout1                                 = new XYLayout ();
  XYLayout xYLayout5                                 = new XYLayout ();
  ListControl PropertiesListbox                      = new ListControl ();
  JScrollPane PropertiesListboxScroll;
  ButtonControl PropertiesNewBtn                     = new ButtonControl ();
  ButtonControl PropertiesModifyBtn                  = new ButtonControl ();
  ButtonControl PropertiesRemoveBtn                  = new ButtonControl ();
  GridBagLayout gridBagLayout1                       = new GridBagLayout ();
  GridBagLayout gridBagLayout2                       = new GridBagLayout ();
  LabelControl labelControl2                         = new LabelControl ();
  TextFieldControl LogFileTextFldCtl                 = new TextFieldControl ();
  ButtonControl LogFileBrowseBtn                     = new ButtonControl ();
  /**
   * Non-null only while errorMessage is blocked in its modal dialog's show. The validators return
   * early when it is set, so a second Enter or focus-lost event that arrives while the dialog is
   * open does not stack another dialog.
   */
  MessageDialog errorDlg;
  /**
   * Set once a validation message has been shown for a bad entry. While it stays set, later
   * failures only reselect the field and pull focus back, with no new dialog. Without it, the
   * focus-lost that requestFocus provokes would repeat the message. A valid value or any key press
   * in a port or address field resets it.
   */
  boolean isErrorBeingProcessed = false;

  /**
   * Runs jbInit before initModels because jbInit creates GKImage and registers the item listeners
   * that call GKImage.repaint. initModels toggles checkboxes those listeners watch. An exception
   * from either step is only printed, and construction carries on with whatever was built.
   */
  public PropertyEditorFrame ()
  {
    try
    {
      jbInit ();
      initModels ();
    }
    catch (Exception e)
    {
      e.printStackTrace ();
    }
    // Registered outside the try, so closing the window still reaches saveBeforeExit even when
    // building the controls threw.
    addWindowListener(this);

    // Loads whatever path PropertyEditor.propFile holds when the frame is built. A null or empty
    // path keeps the freshly bound default models and only clears the dirty flag.
    initData (PropertyEditor.propFile);

  }

  /**
   * Binds every property that has its own control. For each key, a model is created, set on the
   * control, appended to PropertyEditor.models and given a dirty-flag listener. An entry in
   * propertyNameHash records where in the window that property is edited. Runs from the
   * constructor, Open and New, and each run replaces PropertyEditor.models with a fresh set of
   * models.
   */
  private void initModels ()
  {
    propertyNameHash = new Hashtable (25);
    // The models of an earlier call are dropped, so the list holds only the ones built below.
    PropertyEditor.models.removeAllElements ();

    // Content types are stored as single strings joining extension and value with a colon.
    // HttpdNewButton and HttpdModifyBtn build them that way and split them back with getPair.
    WriteableOrderedSetPropertiesModel contentTypeModel = new WriteableOrderedSetPropertiesModel ("http_content_type");

    HTTPDContentTypeListbox.setModel (contentTypeModel);
    PropertyEditor.models.addElement (contentTypeModel);
    contentTypeModel.addModelListener (LocalVectorModelListener);
    propertyNameHash.put ("http_content_type", "Tab HTTP, Label HTTP Content Type");

    WritableGateKeeperPropertiesModel callbacksModel = new WritableBooleanPropertiesModel ("enable_callbacks");

    enableCallbacksCheckbox.setModel (callbacksModel);
    PropertyEditor.models.addElement (callbacksModel);
    callbacksModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("enable_callbacks", "Tab General, Label Enable Callbacks");
    // Going through false before true means the final call is always a change from false to true,
    // whatever state the box was left in by an earlier document. Callbacks therefore start enabled
    // and the interior port and proxy address fields are left enabled.
    enableCallbacksCheckbox.setChecked (false);
    enableCallbacksCheckbox.setChecked (true);

    WritableGateKeeperPropertiesModel locationServiceModel = new WritableBooleanPropertiesModel ("disable_location_service");

    disableLocationServiceCheckbox.setModel (locationServiceModel);
    PropertyEditor.models.addElement (locationServiceModel);
    locationServiceModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("disable_location_service", "Tab General, Label Disable Location Service");

    WritableGateKeeperPropertiesModel cloneConnectionModel = new WritableBooleanPropertiesModel ("enable_clone_connection");

    cloneConnectionCheckbox.setModel (cloneConnectionModel);
    PropertyEditor.models.addElement (cloneConnectionModel);
    cloneConnectionModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("enable_clone_connection", "Tab, Label GeneralClone Connection");

    WritableGateKeeperPropertiesModel httpServiceModel = new WritableBooleanPropertiesModel ("disable_http_service");

    HTTPServiceDisableCheckbox.setModel (httpServiceModel);
    PropertyEditor.models.addElement (httpServiceModel);
    httpServiceModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("disable_http_service", "Tab HTTP, Label Disable HTTP Service");

    WritableGateKeeperPropertiesModel exteriorAddressModel = new WritableIPAddressPropertiesModel ("exterior_address");

    exteriorAddressText.setModel (exteriorAddressModel);
    PropertyEditor.models.addElement (exteriorAddressModel);
    exteriorAddressModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_address", "Tab Exterior, Label Exterior Address");

    // Every port model is created with the bounds 0 and 65535, the full range of a TCP or UDP port
    // number. integerTextField_actionPerformed and integerTextField_focusLost ask these models,
    // through isDataValid, whether typed text is acceptable.
    WritableGateKeeperPropertiesModel exteriorPortModel = new WritableIntPropertiesModel ("exterior_port", 0, 65535);

    exteriorPortText.setModel (exteriorPortModel);
    PropertyEditor.models.addElement (exteriorPortModel);
    exteriorPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_port", "Tab Exterior, Label Exterior Port");
    // Default port shown for a new document. initData separately puts 15000 into the properties
    // when a loaded file has no exterior_port, so both paths agree on the same default.
    exteriorPortText.setText ("15000");

    WritableGateKeeperPropertiesModel exteriorProxyAddressModel = new WritableIPAddressPropertiesModel ("exterior_proxy_address");

    exteriorProxyAddressText.setModel (exteriorProxyAddressModel);
    PropertyEditor.models.addElement (exteriorProxyAddressModel);
    exteriorProxyAddressModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_proxy_address", "Tab Exterior, Label Exterior Proxy Address");

    WritableGateKeeperPropertiesModel exteriorProxyPortModel = new WritableIntPropertiesModel ("exterior_proxy_port", 0, 65535);

    exteriorProxyPortText.setModel (exteriorProxyPortModel);
    PropertyEditor.models.addElement (exteriorProxyPortModel);
    exteriorProxyPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_proxy_port", "Tab Exterior, Label Exterior Proxy Port");

    WritableGateKeeperPropertiesModel exteriorCallbackPortModel = new WritableIntPropertiesModel ("exterior_callback_port", 0, 65535);

    exteriorCallbackPortText.setModel (exteriorCallbackPortModel);
    PropertyEditor.models.addElement (exteriorCallbackPortModel);
    exteriorCallbackPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_callback_port", "Tab Exterior, Label Exterior Callback Port");

    WritableGateKeeperPropertiesModel exteriorCallbackProxyPortModel = new WritableIntPropertiesModel ("exterior_callback_proxy_port", 0, 65535);

    exteriorCallbackProxyPortText.setModel (exteriorCallbackProxyPortModel);
    PropertyEditor.models.addElement (exteriorCallbackProxyPortModel);
    exteriorCallbackProxyPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("exterior_callback_proxy_port", "Tab Exterior, Label Exterior Callback Proxy Port");

    WritableGateKeeperPropertiesModel sslOnExteriorModel = new WritableGateKeeperPropertiesModel ("enable_ssl_on_exterior");

    enableSSLOnExteriorCheckbox.setModel (sslOnExteriorModel);
    PropertyEditor.models.addElement (sslOnExteriorModel);
    sslOnExteriorModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("enable_ssl_on_exterior", "Tab SSL, Label Enable SSL Exterior");

    WritableGateKeeperPropertiesModel sslOnInteriorModel = new WritableGateKeeperPropertiesModel ("enable_ssl_on_interior");

    enableSSLOnInteriorCheckbox.setModel (sslOnInteriorModel);
    PropertyEditor.models.addElement (sslOnInteriorModel);
    sslOnInteriorModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("enable_ssl_on_interior", "Tab SSL, Label Enable SSL On Interior");

    WritableGateKeeperPropertiesModel clientCertificateModel = new WritableGateKeeperPropertiesModel ("ssl_request_client_certificate");

    sslRequestClientCert.setModel (clientCertificateModel);
    PropertyEditor.models.addElement (clientCertificateModel);
    clientCertificateModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("ssl_request_client_certificate", "Tab SSL, Label SSL Request Client Certificate");

    WritableVectorPropertiesModel certificateModel = new WritableVectorPropertiesModel ("ssl_certificate");

    sslCertificateText.setModel (certificateModel);
    PropertyEditor.models.addElement (certificateModel);
    certificateModel.addModelListener (LocalVectorModelListener);
    propertyNameHash.put ("ssl_certificate", "Tab SSL, Label SSL Certificates");

    WritableGateKeeperPropertiesModel privateKeyModel = new WritableGateKeeperPropertiesModel ("ssl_private_key");

    sslPrivateKeyText.setModel (privateKeyModel);
    PropertyEditor.models.addElement (privateKeyModel);
    privateKeyModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("ssl_private_key", "Tab SSL, Label SSL Private Key");

    WritableGateKeeperPropertiesModel keyPasswordModel = new WritableGateKeeperPropertiesModel ("ssl_key_password");

    sslKeyPasswordText.setModel (keyPasswordModel);
    PropertyEditor.models.addElement (keyPasswordModel);
    keyPasswordModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("ssl_key_password", "Tab SSL, Label SSL Key Password");

    WritableGateKeeperPropertiesModel iorFileModel = new WritableGateKeeperPropertiesModel ("ior_file_name");

    iorText.setModel (iorFileModel);
    PropertyEditor.models.addElement (iorFileModel);
    iorFileModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("ior_file_name", "Tab General, Label IOR File");
    // Default IOR path is gatekeeper.ior in the directory the program was started from. For
    // example, a start in /opt/gk gives /opt/gk/gatekeeper.ior, the same value initData stores
    // when a file lacks ior_file_name.
    iorText.setText (System.getProperty ("user.dir") + File.separator + "gatekeeper.ior");

    WritableGateKeeperPropertiesModel logLevelModel = new WritableGateKeeperPropertiesModel ("log_level");

    // The model is given normal before the choice is bound to it. normal is the first of the four
    // items jbInit put in the choice, and it is also the default initData fills in for a file
    // without log_level.
    logLevelModel.set ("normal");
    logLevelChoice.setModel (logLevelModel);
    PropertyEditor.models.addElement (logLevelModel);
    logLevelModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("log_level", "Tab General, Label Log Level");

    WritableGateKeeperPropertiesModel logFileModel = new WritableGateKeeperPropertiesModel ("log_file");

    LogFileTextFldCtl.setModel (logFileModel);
    PropertyEditor.models.addElement (logFileModel);
    LogFileTextFldCtl.setColumns (40);
    logFileModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("log_file", "Tab General, Label Log File");

    WritableGateKeeperPropertiesModel interiorAddressModel = new WritableIPAddressPropertiesModel ("interior_address");

    interiorAddressText.setModel (interiorAddressModel);
    PropertyEditor.models.addElement (interiorAddressModel);
    interiorAddressModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_address", "Tab Interior, Label Internal Address");

    WritableGateKeeperPropertiesModel interiorPortModel = new WritableIntPropertiesModel ("interior_port", 0, 65535);

    interiorPortText.setModel (interiorPortModel);
    PropertyEditor.models.addElement (interiorPortModel);
    interiorPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_port", "Tab Interior, Label Internal Port");

    WritableGateKeeperPropertiesModel interiorProxyAddressModel = new WritableIPAddressPropertiesModel ("interior_proxy_address");

    interiorProxyAddressText.setModel (interiorProxyAddressModel);
    PropertyEditor.models.addElement (interiorProxyAddressModel);
    interiorProxyAddressModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_proxy_address", "Tab Interior, Label Internal Proxy Address");

    WritableGateKeeperPropertiesModel interiorProxyPortModel = new WritableIntPropertiesModel ("interior_proxy_port", 0, 65535);

    interiorProxyPortText.setModel (interiorProxyPortModel);
    PropertyEditor.models.addElement (interiorProxyPortModel);
    interiorProxyPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_proxy_port", "Tab Interior, Label Interior Proxy Port");

    WritableGateKeeperPropertiesModel maxForwardingPortModel = new WritableIntPropertiesModel ("interior_max_forwarding_port", 0, 65535);

    interiorMaxForwardingPortText.setModel (maxForwardingPortModel);
    PropertyEditor.models.addElement (maxForwardingPortModel);
    maxForwardingPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_max_forwarding_port", "Interior Max Forwarding Port");

    WritableGateKeeperPropertiesModel minForwardingPortModel = new WritableIntPropertiesModel ("interior_min_forwarding_port", 0, 65535);

    interiorMinForwardingPortText.setModel (minForwardingPortModel);
    PropertyEditor.models.addElement (minForwardingPortModel);
    minForwardingPortModel.addModelListener (LocalSingletonModelListener);
    propertyNameHash.put ("interior_min_forwarding_port", "Interior Min Forwarding Port");

    // Built last so the hash it receives already holds every key bound above. Keys added to
    // propertyNameHash after this line would not be known to the generic model.
    genericModel = new WritableGenericPropertiesModel (propertyNameHash);
    PropertiesListbox.setModel (genericModel);
    PropertyEditor.models.addElement (genericModel);
    genericModel.addModelListener (LocalVectorModelListener);

    // Reset after all bindings because the setChecked, setText and set calls above run after their
    // listeners are attached and mark the frame dirty. A freshly built set of models must start
    // clean.
    hasDataChanged = false;
  }

  /**
   * Builds the window: labels, listeners and placement for the six tabs, the menu bar, the status
   * bar, and a split between the picture panel and the tabs. General, SSL, HTTP and Properties use
   * absolute XYConstraints. Interior and Exterior use grid-bag rows with the label in column 0
   * spanning four cells and the field in column 5. It ends by unchecking both SSL boxes and
   * calling the shared handler, so the SSL controls start disabled.
   */
  private void jbInit() throws Exception
  {
    setLayout (borderLayout1);
    setSize (new Dimension (700, 600));
    setTitle ("GateKeeper Configuration Manager");
    enableCallbacksCheckbox.setLabel ("Enable Callbacks");
    enableCallbacksCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          enableCallbacksCheckbox_itemStateChanged(e);
        }
      });
    labelControl1.setText ("IOR File");
    iorBrowseButton.setLabel ("Browse");
    iorBrowseButton.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          iorBrowseButton_actionPerformed(e);
        }
      });
    labelControl3.setText ("Log Level");
    // These four strings are the only values the log level choice offers. They are stored into the
    // log_level property through the model bound in initModels.
    logLevelChoice.setItems (new String [] { "normal", "quiet", "warning", "debug"
    });
    cloneConnectionCheckbox.setLabel ("Clone Connection");
    cloneConnectionCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          cloneConnectionCheckbox_itemStateChanged(e);
        }
      });
    iorText.setBackground (Color.white);
    iorText.setColumns (40);
    iorText.setText ("");
    LogFileTextFldCtl.setBackground (Color.white);
    LogFileTextFldCtl.setColumns (40);
    LogFileTextFldCtl.setText ("");
    // Enter in the IOR field only repaints the picture. Its value reaches its model through the
    // binding, and its text listener below marks the frame dirty.
    iorText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          iorText_actionPerformed(e);
        }
      });
    disableLocationServiceCheckbox.setLabel ("Disable Location Service");
    disableLocationServiceCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          disableLocationServiceCheckbox_itemStateChanged(e);
        }
      });
    generalPanel.setLayout (xYLayout3);
    // XYConstraints take x, y, width and height in pixels. A -1 lets the control use its preferred
    // size in that dimension.
    generalPanel.add (enableCallbacksCheckbox, new XYConstraints (11, 7 , - 1, - 1));
    generalPanel.add (disableLocationServiceCheckbox, new XYConstraints (156, 7 , - 1, - 1));
    generalPanel.add (cloneConnectionCheckbox, new XYConstraints (11, 32 , - 1, - 1));
    generalPanel.add (labelControl1, new XYConstraints (11, 67 , 50, - 1));
    generalPanel.add (labelControl3, new XYConstraints (11, 107 , 59, - 1));
    generalPanel.add (logLevelChoice, new XYConstraints (70, 107 , - 1, - 1));
    generalPanel.add (iorBrowseButton, new XYConstraints (419, 67 , - 1, 24));
    generalPanel.add (iorText, new XYConstraints (70, 67 , - 1, - 1));
    generalPanel.add (labelControl2, new XYConstraints (9, 137, 59, -1));
    generalPanel.add (LogFileTextFldCtl, new XYConstraints (70, 140 , - 1, - 1));
    generalPanel.add (LogFileBrowseBtn, new XYConstraints (420, 140 , 47, 24));
    labelControl7.setText ("Interior Address");
    labelControl8.setText ("Interior Port");
    labelControl9.setText ("Interior Proxy Address");
    labelControl10.setText ("Interior Proxy Port");
    labelControl11.setText ("Interior Max Forwarding Port");
    labelControl12.setText ("Interior Min Forwarding Port");
    interiorAddressText.setColumns (20);
    // Each address and port field is checked twice: on Enter through actionPerformed and on losing
    // focus through focusLost. A value typed and then left by tabbing or clicking elsewhere is
    // validated just as one confirmed with Enter.
    interiorAddressText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorAddressText_actionPerformed(e);
        }
      });
    interiorAddressText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorAddressText_focusLost(e);
        }
      });
    // Each address field gets its own IP key adapter and each port field its own port key adapter,
    // every one constructed with this frame.
    interiorAddressText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_IPKeyListener_keyAdapter (this) );
    interiorPortText.setColumns (20);
    interiorPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorPortText_focusLost(e);
        }
      });
    interiorPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorPortText_actionPerformed(e);
        }
      });
    interiorPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    interiorProxyAddressText.setColumns (20);
    interiorProxyAddressText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorProxyAddressText_focusLost(e);
        }
      });
    interiorProxyAddressText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorProxyAddressText_actionPerformed(e);
        }
      });
    interiorProxyAddressText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_IPKeyListener_keyAdapter (this) );
    interiorProxyPortText.setColumns (20);
    interiorProxyPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorProxyPortText_focusLost(e);
        }
      });
    interiorProxyPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorProxyPortText_actionPerformed(e);
        }
      });
    interiorProxyPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    interiorMaxForwardingPortText.setColumns (20);
    interiorMaxForwardingPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorMaxForwardingPortText_focusLost(e);
        }
      });
    interiorMaxForwardingPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorMaxForwardingPortText_actionPerformed(e);
        }
      });
    interiorMaxForwardingPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    interiorMinForwardingPortText.setColumns (20);
    interiorMinForwardingPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          interiorMinForwardingPortText_focusLost(e);
        }
      });
    interiorMinForwardingPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          interiorMinForwardingPortText_actionPerformed(e);
        }
      });
    interiorMinForwardingPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    interiorPanel.setLayout (gridBagLayout1);
    // Rows 0 to 5 pair a label with its field. Fields have weightx 1.0, so they take all extra
    // width, with 16 pixels of internal padding and a 90-pixel right inset. Min forwarding port
    // sits in row 4 above Max in row 5, and the last row's 30-pixel bottom inset keeps space below
    // the form.
    interiorPanel.add (labelControl7, new GridBagConstraints2 (0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    interiorPanel.add (interiorAddressText, new GridBagConstraints2 (5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    interiorPanel.add (labelControl8, new GridBagConstraints2 (0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    interiorPanel.add (interiorPortText, new GridBagConstraints2 (5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    interiorPanel.add (labelControl9, new GridBagConstraints2 (0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    interiorPanel.add (interiorProxyAddressText, new GridBagConstraints2 (5, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    interiorPanel.add (labelControl10, new GridBagConstraints2 (0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    interiorPanel.add (interiorProxyPortText, new GridBagConstraints2 (5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    interiorPanel.add (labelControl12, new GridBagConstraints2 (0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    interiorPanel.add (interiorMinForwardingPortText, new GridBagConstraints2 (5, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    interiorPanel.add (labelControl11, new GridBagConstraints2 (0, 5, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets (8, 8, 30, 0), 0, 0));
    interiorPanel.add (interiorMaxForwardingPortText, new GridBagConstraints2 (5, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (8, 4, 30, 90), 16, 0));
    labelControl15.setText ("Exterior Proxy Address");
    labelControl16.setText ("Exterior Proxy Port");
    labelControl17.setText ("Exterior Callback Port");
    labelControl18.setText ("Exterior Callback Proxy Port");
    labelControl13.setText ("Exterior Address");
    labelControl14.setText ("Exterior Port");
    exteriorAddressText.setColumns (20);
    exteriorAddressText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorAddressText_focusLost(e);
        }
      });
    exteriorAddressText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorAddressText_actionPerformed(e);
        }
      });
    exteriorAddressText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_IPKeyListener_keyAdapter (this) );
    exteriorProxyAddressText.setColumns (20);
    exteriorProxyAddressText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorProxyAddressText_focusLost(e);
        }
      });
    exteriorProxyAddressText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorProxyAddressText_actionPerformed(e);
        }
      });
    exteriorProxyAddressText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_IPKeyListener_keyAdapter (this) );
    exteriorProxyPortText.setColumns (20);
    exteriorProxyPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    exteriorCallbackProxyPortText.setColumns (20);
    exteriorCallbackProxyPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    exteriorCallbackPortText.setColumns (20);
    exteriorCallbackPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    exteriorPortText.setColumns (20);
    exteriorPortText.addKeyListener (new com.valrovio.vbroker.gatekeeper.propertyeditor.PropertEditorFrame_PortKeyListener_keyAdapter (this) );
    exteriorPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorPortText_actionPerformed(e);
        }
      });
    exteriorCallbackPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorCallbackPortText_actionPerformed(e);
        }
      });
    exteriorProxyPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorProxyPortText_focusLost(e);
        }
      });
    exteriorProxyPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorProxyPortText_actionPerformed(e);
        }
      });
    exteriorCallbackPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorCallbackPortText_focusLost(e);
        }
      });
    exteriorCallbackProxyPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorCallbackProxyPortText_focusLost(e);
        }
      });
    exteriorCallbackProxyPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorCallbackProxyPortText_actionPerformed(e);
        }
      });
    exteriorPortText.addFocusListener (new java.awt.event.FocusAdapter() {
        public void focusLost(FocusEvent e) {
          exteriorPortText_focusLost(e);
        }
      });
    exteriorPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorPortText_actionPerformed(e);
        }
      });
    exteriorCallbackPortText.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exteriorCallbackPortText_actionPerformed(e);
        }
      });
    exteriorPanel.setLayout (gridBagLayout2);
    // Same grid as the Interior tab, with rows for address, port, proxy address, proxy port,
    // callback port and callback proxy port. The last row again carries the 30-pixel bottom inset.
    exteriorPanel.add (labelControl13, new GridBagConstraints2 (0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    exteriorPanel.add (exteriorAddressText, new GridBagConstraints2 (5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    exteriorPanel.add (labelControl14, new GridBagConstraints2 (0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    exteriorPanel.add (exteriorPortText, new GridBagConstraints2 (5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    exteriorPanel.add (labelControl15, new GridBagConstraints2 (0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    exteriorPanel.add (exteriorProxyAddressText, new GridBagConstraints2 (5, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    exteriorPanel.add (labelControl16, new GridBagConstraints2 (0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    exteriorPanel.add (exteriorProxyPortText, new GridBagConstraints2 (5, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    exteriorPanel.add (labelControl17, new GridBagConstraints2 (0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets (8, 8, 0, 0), 0, 0));
    exteriorPanel.add (exteriorCallbackPortText, new GridBagConstraints2 (5, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets (8, 4, 0, 90), 16, 0));
    exteriorPanel.add (labelControl18, new GridBagConstraints2 (0, 5, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets (8, 8, 30, 3), 0, 0));
    exteriorPanel.add (exteriorCallbackProxyPortText, new GridBagConstraints2 (5, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets (8, 4, 30, 90), 16, 0));
    enableSSLOnInteriorCheckbox.setLabel ("Enable SSL On Interior");
    enableSSLOnInteriorCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          enableSSLOnInteriorCheckbox_itemStateChanged(e);
        }
      });
    enableSSLOnExteriorCheckbox.setLabel ("Enable SSL On Exterior");
    enableSSLOnExteriorCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          enableSSLOnExteriorCheckbox_itemStateChanged(e);
        }
      });
    sslPrivateKeyText.setColumns (40);
    sslPrivateKeyBrowseButton.setLabel ("Browse");
    sslPrivateKeyBrowseButton.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sslPrivateKeyBrowseButton_actionPerformed(e);
        }
      });
    // The certificate list is read-only, so entries change only through the Add and Remove
    // buttons. Those handlers enforce no duplicates and single-selection removal.
    sslCertificateText.setDoubleBuffer (false);
    sslCertificateText.setDirectDraw (false);
    sslCertificateText.setReadOnly (true);
    sslCertificateAddButton.setLabel ("Add");
    sslCertificateAddButton.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sslCertificateAddButton_actionPerformed(e);
        }
      });
    sslCertificateRemoveButton.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sslCertificateRemoveButton_actionPerformed(e);
        }
      });
    sslCertificateRemoveButton.setLabel ("Remove");
    sslKeyPasswordText.setColumns (20);
    // Masks the key password with asterisks while it is typed. The model still holds the clear
    // text.
    sslKeyPasswordText.setEchoChar ('*');
    labelControl21.setText ("SSL Certificate");
    labelControl22.setText ("SSL Private Key");
    labelControl23.setText ("SSL Key Password");
    sslPanel.setLayout (xYLayout1);
    sslPanel.add (enableSSLOnInteriorCheckbox, new XYConstraints (14, 11 , 174, 18));
    sslPanel.add (labelControl19, new XYConstraints (9, 10 , - 1, 19));
    sslPanel.add (enableSSLOnExteriorCheckbox, new XYConstraints (14, 29 , 174, - 1));
    sslPanel.add (labelControl20, new XYConstraints (55, 29 , - 1, - 1));
    sslPanel.add (labelControl21, new XYConstraints (14, 107 , 120, 18));
    sslPanel.add (labelControl22, new XYConstraints (14, 158 , 120, - 1));
    sslPanel.add (labelControl23, new XYConstraints (14, 189 , 120, - 1));
    sslPanel.add (sslKeyPasswordText, new XYConstraints (144, 190 , 322, - 1));
    sslPanel.add (sslCertificateText, new XYConstraints (144, 69 , 260, 78));
    sslPanel.add (sslCertificateAddButton, new XYConstraints (410, 70 , 52, - 1));
    sslPanel.add (sslCertificateRemoveButton, new XYConstraints (410, 98 , - 1, - 1));
    sslPanel.add (sslPrivateKeyBrowseButton, new XYConstraints (478, 159, 52, -1));
    sslPanel.add (sslPrivateKeyText, new XYConstraints (144, 158, 323, -1));
    sslPanel.add (sslRequestClientCert, new XYConstraints (220, 11, 201, -1));
    HTTPServiceDisableCheckbox.setLabel ("Disable HTTP Service");
    HTTPServiceDisableCheckbox.addItemListener (new java.awt.event.ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          HTTPServiceDisableCheckbox_itemStateChanged(e);
        }
      });
    HTTPDContentTypeLabel.setText ("HTTP Content Type");
    // Like the certificate list, the content type and properties lists are read-only. Every change
    // goes through the New, Modify and Remove dialogs that check for duplicates.
    HTTPDContentTypeListbox.setReadOnly (true);
    HttpdNewButton.setLabel ("New");
    HttpdNewButton.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          HttpdNewButton_actionPerformed(e);
        }
      });
    HttpdModifyBtn.setLabel ("Modify");
    HttpdModifyBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          HttpdModifyBtn_actionPerformed(e);
        }
      });
    HttpdRemoveBtn.setLabel ("Remove");
    PropertiesListbox.setReadOnly (true);
    HttpdRemoveBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          HttpdRemoveBtn_actionPerformed(e);
        }
      });
    httpdPanel.setLayout (xYLayout4);
    httpdPanel.add (HTTPServiceDisableCheckbox, new XYConstraints (23, 20 , - 1, - 1));
    httpdPanel.add (HTTPDContentTypeLabel, new XYConstraints (15, 89 , 134, - 1));
    httpdPanel.add (HTTPDContentTypeListbox, new XYConstraints (160, 64 , 217, 71));
    httpdPanel.add (HttpdNewButton, new XYConstraints (392, 64 , 71, 22));
    httpdPanel.add (HttpdModifyBtn, new XYConstraints (392, 91 , 71, 22));
    httpdPanel.add (HttpdRemoveBtn, new XYConstraints (392, 117 , 71, - 1));
    PropertiesNewBtn.setLabel ("New");
    PropertiesNewBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PropertiesNewBtn_actionPerformed(e);
        }
      });
    PropertiesModifyBtn.setLabel ("Modify");
    PropertiesModifyBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PropertiesModifyBtn_actionPerformed(e);
        }
      });
    PropertiesRemoveBtn.setLabel ("Remove");
    labelControl2.setText ("Log File");
    LogFileBrowseBtn.setLabel ("Browse");
    LogFileBrowseBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          LogFileBrowseBtn_actionPerformed(e);
        }
      });
    PropertiesRemoveBtn.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PropertiesRemoveBtn_actionPerformed(e);
        }
      });
    propertiesPanel.setLayout (xYLayout5);
    propertiesPanel.add (PropertiesListbox, new XYConstraints (16, 13 , 301, 75));
    propertiesPanel.add (PropertiesNewBtn, new XYConstraints (330, 13 , 52, - 1));
    propertiesPanel.add (PropertiesModifyBtn, new XYConstraints (330, 39 , 52, - 1));
    propertiesPanel.add (PropertiesRemoveBtn, new XYConstraints (330, 64 , - 1, - 1));
    menuFile.setLabel ("File");
    menuFileExit.setLabel ("Exit");
    menuFileExit.addActionListener (new PropertyEditorFrame_menuFileExit_ActionAdapter(this));
    menuHelp.setLabel ("Help");
    menuHelpAbout.setLabel ("About");
    menuFileOpen.setLabel ("Open");
    // MenuShortcut with O and S binds the platform's menu shortcut key together with that letter
    // to Open and Save.
    menuFileOpen.setShortcut (new MenuShortcut(KeyEvent.VK_O));
    menuFileOpen.setActionCommand ("Open");
    menuFileOpen.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuFileOpen_actionPerformed(e);
        }
      });
    menuFileNew.setLabel ("New");
    menuFileNew.setActionCommand ("New");
    menuFileNew.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuFileNew_actionPerformed(e);
        }
      });
    menuFileSave.setLabel ("Save");
    menuFileSave.setShortcut (new MenuShortcut(KeyEvent.VK_S));
    menuFileSave.setActionCommand ("Save");
    menuFileSave.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuFileSave_actionPerformed(e);
        }
      });
    menuFileSaveAs.setLabel ("Save As");
    menuFileSaveAs.setActionCommand ("SaveAs");
    menuFileSaveAs.addActionListener (new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          menuFileSaveAs_actionPerformed(e);
        }
      });
    menuHelpAbout.addActionListener (new PropertyEditorFrame_menuHelpAbout_ActionAdapter(this));
    // Menu order is New, Open, Save, Save As, Exit under File and About under Help. The listeners
    // above decide what each item does, not this order.
    menuFile.add (menuFileNew);

    menuFile.add (menuFileOpen);
    menuFile.add (menuFileSave);
    menuFile.add (menuFileSaveAs);
    menuFile.add (menuFileExit);
    menuHelp.add (menuHelpAbout);
    menuBar1.add (menuFile);
    menuBar1.add (menuHelp);
    setFont (new Font ("SansSerif", Font.PLAIN, 12));
    setMenuBar (menuBar1);
    add (statusBar, BorderLayout.SOUTH);
    add (topPanel, BorderLayout.CENTER);

    // GKImage is made here from the PropertyEditor.props of the moment, before the constructor's
    // initData replaces that object with the loaded file's properties.
    GKImage = new GatekeeperImage (PropertyEditor.props);

    // Typing in any of these eight text fields marks the frame dirty through
    // Text_textValueChanged. The port fields are not among them.
    sslKeyPasswordText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    sslPrivateKeyText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    interiorProxyAddressText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    interiorAddressText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    exteriorProxyAddressText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    exteriorAddressText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    LogFileTextFldCtl.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    iorText.addTextListener (new TextListener() {
        public void textValueChanged(TextEvent e) {
          Text_textValueChanged(e);
        }
      });
    sslRequestClientCert.setLabel ("SSL Request Client Certificate");
    imagePanel.add (GKImage);
    tabsetPanel1.add (generalPanel, "General");
    tabsetPanel1.add (exteriorPanel, "Exterior");
    tabsetPanel1.add (interiorPanel, "Interior");
    tabsetPanel1.add (sslPanel, "SSL");
    tabsetPanel1.add (httpdPanel, "HTTP");
    tabsetPanel1.add (propertiesPanel, "Properties");
    // The picture panel is the root pane. The tab set is placed on top of it with a split
    // proportion of 0.54075545, so the tabs take a little over half the height.
    topPanel.add (imagePanel, new PaneConstraints ("imagePanel", "imagePanel", "Root", 0.5f));
    topPanel.add (tabsetPanel1, new PaneConstraints ("tabsetPanel1", "imagePanel", "Top", 0.54075545f));
    tabsetPanel1.setLabels (new String [] { "General", "Exterior", "Interior", "SSL", "HTTP", "Properties"
    });
    tabsetPanel1.setSelectedIndex (0);

    // Both boxes are unchecked and the shared handler is called by hand with a null event; it
    // reads only the two checkboxes. With both off, the certificate list and buttons, private key,
    // key password and client-certificate box start disabled.
    enableSSLOnInteriorCheckbox.setChecked (false);
    enableSSLOnInteriorCheckbox_itemStateChanged (null);
    enableSSLOnExteriorCheckbox.setChecked (false);
    enableSSLOnExteriorCheckbox_itemStateChanged (null);

    HTTPDContentTypeListbox.setBackground (Color.white);
    sslCertificateText.setBackground (Color.white);
    // Lists get a white background here; initData, New and the list handlers set it again after
    // each change.
    PropertiesListbox.setBackground (Color.white);

    GKImage.addMouseMotionListener (new PropertyEditorFrame_GKImage_mouseMotionAdapter(this));
    topPanel.validate ();
  }

  /**
   * Loads propName into a new GateKeeperProperties held in PropertyEditor.props and records its
   * path in PropertyEditor.propFile. It then fills four defaults for missing keys, calls each
   * model class's static dataChanged, resets list backgrounds, puts the path in the title and
   * re-applies the SSL enable state. A null or empty name skips all of that. Either way the dirty
   * flag ends false.
   */
  private void initData (String propName)
  {
    if (propName == null || propName.length () == 0)
    {
      // no file to load
    }
    else
    {
      File f = new File (propName);
      // File.toString returns the path as given, so a relative name stays relative in propFile and
      // in the title. For example, conf/gk.properties stays conf/gk.properties.
      PropertyEditor.props = new com.valrovio.vbroker.gatekeeper.GateKeeperProperties (f.toString ());
      PropertyEditor.propFile = f.toString ();

      // defaults for properties missing from the file
      if (PropertyEditor.props.get ("enable_callbacks") == null)
        PropertiesHelper.setBooleanProperty (PropertyEditor.props, "enable_callbacks", true);
      if (PropertyEditor.props.get ("exterior_port") == null)
        PropertiesHelper.setIntProperty (PropertyEditor.props, "exterior_port", 15000);
      if (PropertyEditor.props.get ("log_level") == null)
        PropertiesHelper.setStringProperty (PropertyEditor.props, "log_level", "normal");
      if ( PropertyEditor.props.get ("ior_file_name") == null )
        PropertiesHelper.setStringProperty (PropertyEditor.props, "ior_file_name", System.getProperty ("user.dir") + File.separator + "gatekeeper.ior");


      // Called after PropertyEditor.props has been replaced and the defaults added, so the model
      // classes are told of the change only once the new properties are complete.
      WritableGateKeeperPropertiesModel.dataChanged ();
      WritableVectorPropertiesModel.dataChanged ();
      WriteableOrderedSetPropertiesModel.dataChanged ();
      WritableGenericPropertiesModel.dataChanged ();


      // bg color for change
      this.sslCertificateText.setBackground (Color.white);
      setTitle ("Gatekeeper Configuration Manager (" + propName + ")");

      this.HTTPDContentTypeListbox.setBackground (Color.white);
      this.HTTPDContentTypeListbox.revalidate ();
      this.PropertiesListbox.setBackground (Color.white);
      this.PropertiesListbox.revalidate ();
      this.sslCertificateText.setBackground (Color.white);
      this.sslCertificateText.revalidate ();

      // Setting each box to its own current state and then calling the shared SSL handler brings
      // the enabled state of the dependent SSL controls in line with the loaded checkbox values.
      this.enableSSLOnInteriorCheckbox.setChecked (this.enableSSLOnInteriorCheckbox.isChecked ());
      this.enableSSLOnExteriorCheckbox.setChecked (this.enableSSLOnExteriorCheckbox.isChecked ());
      enableSSLOnInteriorCheckbox_itemStateChanged (null);

      enableSSLOnExteriorCheckbox_itemStateChanged (null);

      GKImage.repaint ();

    }
    // The reset is also deferred until events already queued have run. Reloading the controls
    // fires text and model events, and those would set the flag again after the direct reset
    // below.
    SwingUtilities.invokeLater (new Runnable ()
    {
      public void run ()
      {
        hasDataChanged = false;
      }
    });

    // Cleared directly as well, so code that runs before the queued runnable, such as a prompt
    // later in the same handler, sees a clean frame.
    hasDataChanged = false;

  }

  /**
   * Shared by the text listeners of eight fields. The event is unused, and any text change counts
   * as an edit.
   */
  public void Text_textValueChanged (TextEvent dummy)
  {
    hasDataChanged = true;
  }



  /**
   * Shows a modal dialog centred on the frame, 131 pixels high and at least 320 wide, widened to
   * the title's pixel width. errorDlg refers to the dialog only while show blocks. A null title
   * gives the default title. For example, a 400-pixel title in a 700-wide frame at x 100 gives
   * width 400 and x = 100 + (700 - 400) / 2 = 250.
   */
  private void errorMessage (String title, String errMsg)
  {
    int         w = 320;
    FontMetrics fm = null;
    String title2 = null;


    title2 = (title == null) ? "Gatekeeper Configuration Manager Error" : title;

    this.errorDlg = new MessageDialog (this, title2, errMsg, 1);
    fm = getToolkit ().getFontMetrics (new Font ("San Serif", Font.PLAIN, 12));
    // Only the title is measured; a long message does not widen the dialog.
    w = fm.stringWidth (title2);
    w = (w < 320) ? 320 : w;
    errorDlg.setModal (true);
    errorDlg.setSize (new Dimension (w, 131));

    int x = this.getBounds ().x + ((this.getBounds ().width - w) / 2);
    // A frame 600 high at y 50 gives y = 50 + (600 - 131) / 2 = 50 + 234 = 284, with integer
    // division dropping the half pixel.
    int y = this.getBounds ().y + ((this.getBounds ().height - 131) / 2);
    this.errorDlg.setLocation (x, y);

    this.errorDlg.show ();
    // Cleared after the modal show returns, which is what lets the validators tell that no error
    // dialog is open any more.
    this.errorDlg = null;
  }

  /**
   * Validates a port field when Enter is pressed. Text the model accepts is set into it and
   * touched, and the status bar and error flag are cleared. Rejected text shows the model's
   * message once, then the text is selected and focus is pulled back so the user can retype. While
   * the flag stays set, repeated failures only reselect.
   */
  public void integerTextField_actionPerformed (TextFieldControl theField)
  {
    WritableGateKeeperPropertiesModel theModel = (WritableGateKeeperPropertiesModel) theField.getModel ();
    StringBuffer                   errMsg = new StringBuffer ();

    if (theModel.isDataValid (theField.getText (), errMsg))
    {
      theModel.set (theField.getText ());
      theModel.touched ();
      statusBar.setText ("");
      isErrorBeingProcessed = false;
    }
    else
    {
      if (isErrorBeingProcessed == false)
      {
        // An error dialog from another event is still open. Returning here also skips the reselect
        // and the repaint at the end.
        if (errorDlg != null) return;

        isErrorBeingProcessed = true;
        errorMessage (null, errMsg.toString ());
      }
      theField.selectAll ();
      theField.requestFocus ();
    }
    GKImage.repaint ();
  }

  /**
   * Same checks as the Enter handler, run when a port field loses focus. On failure, focus is
   * requested back to the field with its text selected, so the bad value stays in front of the
   * user while the message is shown only once.
   */
  public void integerTextField_focusLost (TextFieldControl theField)
  {
    WritableGateKeeperPropertiesModel theModel = (WritableGateKeeperPropertiesModel) theField.getModel ();
    StringBuffer                   errMsg = new StringBuffer ();

    if (theModel.isDataValid (theField.getText (), errMsg))
    {
      theModel.set (theField.getText ());
      theModel.touched ();
      statusBar.setText ("");
      isErrorBeingProcessed = false;
    }
    else
    {
      if (isErrorBeingProcessed == false)
      {
        if (errorDlg != null) return;

        isErrorBeingProcessed = true;
        errorMessage (null, errMsg.toString ());
      }
      theField.selectAll ();
      theField.requestFocus ();
    }
    GKImage.repaint ();
  }


  /**
   * Unlike the port validator, text that is blank after trimming skips the model check and is
   * stored as is, so Enter can clear an address. Any other text must pass the model's isDataValid.
   * For example, "   " goes straight to the set branch, while any non-blank text is checked by the
   * model first.
   */
  public void IPAddressTextField_actionPerformed (TextFieldControl theField)
  {
    WritableIPAddressPropertiesModel          theModel = (WritableIPAddressPropertiesModel) theField.getModel ();
    StringBuffer                              errMsg = new StringBuffer ();
    String                                    str = theField.getText ();


    if ((str.trim ().length () != 0) && (theModel.isDataValid (str, errMsg) == false))
    {
      if (isErrorBeingProcessed == false)
      {
        if (errorDlg != null) return;


        isErrorBeingProcessed = true;
        errorMessage (null, errMsg.toString ());
      }
      theField.selectAll ();
      theField.requestFocus ();
    }
    else
    {
      theModel.set (theField.getText ());
      theModel.touched ();
      statusBar.setText ("");
      isErrorBeingProcessed = false;
    }
    GKImage.repaint ();
  }


  /**
   * Unlike the Enter handler, this one checks blank text against the model too. On failure it only
   * requests focus back, without selecting the text.
   */
  public void IPAddressTextField_focusLost (TextFieldControl theField)
  {
    WritableIPAddressPropertiesModel          theModel = (WritableIPAddressPropertiesModel) theField.getModel ();
    StringBuffer                              errMsg = new StringBuffer ();

    if (theModel.isDataValid (theField.getText (), errMsg))
    {
      theModel.set (theField.getText ());
      theModel.touched ();
      statusBar.setText ("");
      isErrorBeingProcessed = false;
    }
    else
    {
      if (isErrorBeingProcessed == false)
      {
        if (errorDlg != null) return;

        isErrorBeingProcessed = true;
        errorMessage (null, errMsg.toString ());
      }
      theField.requestFocus ();
    }

    GKImage.repaint ();
  }

  /**
   * Any key in an address field resets the error flag, so the next failed check shows its message
   * again.
   */
  public void IPAddressTextField_KeyPressed (KeyEvent ke)
  {
    isErrorBeingProcessed = false;
  }


  /**
   * Key filter for port fields. Digits, control characters and whitespace pass and mark the frame
   * dirty; any other key is consumed. For example, 7 or Backspace passes, while a, minus or a
   * period is consumed. Every key, passed or not, resets the error flag.
   */
  public void integerTextField_KeyPressed (KeyEvent ke)
  {
    isErrorBeingProcessed = false;

    if ( (Character.isDigit (ke.getKeyChar ()) || Character.isISOControl (ke.getKeyChar ()) || Character.isWhitespace (ke.getKeyChar ())) == false )
    {
      ke.consume (); // eat it
    }
    else
      hasDataChanged = true;
  }

  /**
   * Offers a save first, then queues the exit. Runnables queued earlier by the save, including its
   * file write, run before System.exit because the event queue runs them in order.
   */
  public void fileExit_actionPerformed(ActionEvent e)
  {
    saveBeforeExit ();
    SwingUtilities.invokeLater (new Runnable () { public void run () { System.exit (0); } });
  }


  /**
   * Centres the about box on the frame after widening its preferred size by 30 pixels. For
   * example, a 300-pixel box in a 700-wide frame at x 100 becomes 330 wide at x = (700 - 330) / 2
   * + 100 = 285.
   */
  public void helpAbout_actionPerformed(ActionEvent e)
  {
    PropertyEditorFrame_JAboutBox dlg = new PropertyEditorFrame_JAboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = getSize();
    Point loc = getLocation();
    dlgSize.width += 30;
    dlg.setSize (dlgSize);
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.show();
  }

  /**
   * Only the interior port and interior proxy address fields follow this box: checked enables
   * them, unchecked disables them. Their values stay in their models either way.
   */
  void enableCallbacksCheckbox_itemStateChanged (ItemEvent e)
  {
    if (enableCallbacksCheckbox.isChecked ())
    {
      interiorPortText.setEnabled (true);
      interiorProxyAddressText.setEnabled (true);
    }
    else
    {
      interiorPortText.setEnabled (false);
      interiorProxyAddressText.setEnabled (false);
    }
    GKImage.repaint ();
  }


  /**
   * Asks to save when the frame is dirty, shows a load dialog preset to the current file, and on a
   * chosen file builds an interim props, rebinds every control with initModels and loads the file
   * through initData. Cancelling the dialog leaves the current document and the dirty flag as they
   * were.
   */
  void menuFileOpen_actionPerformed (ActionEvent e)
  {


    MessageDialog sbox = null;
    String smessage;
    if (hasDataChanged)
    {
      smessage = "Data has changed, would you like to first perform a save?";
      Toolkit toolkit = Toolkit.getDefaultToolkit ();
      FontMetrics fM = toolkit.getFontMetrics (new Font ("San Serif", Font.PLAIN, 12));
      // Width is the message's pixel width plus 30, but never under 320. For example, a 250-pixel
      // message gives 320 and a 350-pixel one gives 380.
      int w = fM.stringWidth (smessage) + 30;
      w = (w < 320) ? 320 : w;
      sbox = new MessageDialog (this, "Gatekeeper Configuration Manager", smessage, 6);
      sbox.setSize (new Dimension (w, 131));
      sbox.setLocation (this.getBounds ().x + ((this.getBounds ().width - w) / 2), this.getBounds ().y + ((this.getBounds ().height - 131) / 2));
      sbox.show ();
      // A result of 2 runs Save first; any other result goes straight on to the file dialog
      // without saving.
      if( sbox.getResult () == 2 )
      {
        menuFileSave_actionPerformed (null);
        // A cancelled Save As leaves propFile null and nothing saved, so the flag stays set.
        if (PropertyEditor.propFile != null)
          hasDataChanged = false;
      }
    }
    Filer filr = new Filer (this, "Open", FileDialog.LOAD);
    // The dialog starts in the current file's directory with its name filled in, when a file is
    // known.
    if (PropertyEditor.propFile != null)
    {
      File f = new File (PropertyEditor.propFile);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }

    filr.show ();

    // A cancelled dialog leaves getFile null, and nothing is reloaded; the dirty flag stays.
    if( filr == null || filr.getFile () == null) return;

    // Queued whatever the prompt's answer, once a file is chosen.
    SwingUtilities.invokeLater (new Runnable ()
    {
      public void run ()
      {
        hasDataChanged = false;
      }
    });

    String          fileName = filr.getDirectory () + File.separator + filr.getFile ();

    // Takes the same statusBar lock that the queued save runnables hold around their writes.
    synchronized (statusBar)
    {
      statusBar.setText ("");
      // Interim object built from the name gatekeeper.properties so initModels and dataChanged
      // work against a fresh props. initData then replaces it with one built from the chosen file.
      PropertyEditor.props = new com.valrovio.vbroker.gatekeeper.GateKeeperProperties ("gatekeeper.properties");
      // Each call replaces the models in PropertyEditor.models with a fresh set and rebinds every
      // control.
      initModels ();

      WritableGateKeeperPropertiesModel.dataChanged ();
      WritableVectorPropertiesModel.dataChanged ();
      WriteableOrderedSetPropertiesModel.dataChanged ();
      WritableGenericPropertiesModel.dataChanged ();

      try
      {
        // Blocks the calling thread, and with it the window when that is the event thread, for 800
        // ms before initData runs. An interrupt only cuts the wait short.
        Thread.sleep (800);
      }
      catch (Exception ie) {}

      initData (fileName);
    }
  }

  /**
   * Same save prompt as Open, at a fixed width of 320, and the flag is cleared after a chosen
   * save. It then drops the file path, starts from an empty GateKeeperProperties, rebinds every
   * control, resets list backgrounds and the title, and queues the flag reset both before and
   * after the rebuild.
   */
  void menuFileNew_actionPerformed (ActionEvent e)
  {
    MessageDialog sbox = null;
    String        smessage;

    if (hasDataChanged)
    {
      smessage = "Data has changed, would you like to first perform a save?";
      sbox = new MessageDialog (this, "Gatekeeper Configuration Manager", smessage, 6);
      sbox.setSize (new Dimension (320, 131));
      sbox.setLocation (this.getBounds ().x + ((this.getBounds ().width - 320) / 2), this.getBounds ().y + ((this.getBounds ().height - 131) / 2));
      sbox.show ();
      if (sbox.getResult () == 2)
      {
        menuFileSave_actionPerformed (null);
        hasDataChanged = false;
      }
    }
    SwingUtilities.invokeLater (new Runnable ()
    {
      public void run ()
      {
        hasDataChanged = false;
      }
    });

    // Locks the frame itself, whereas Open and the save runnables lock statusBar.
    synchronized (this)
    {
      statusBar.setText ("");
      // With no path, the next Save goes through Save As and asks for a file.
      PropertyEditor.propFile = null;

      // make a brand new Properties
      PropertyEditor.props = new com.valrovio.vbroker.gatekeeper.GateKeeperProperties ();
      initModels ();

      WritableGateKeeperPropertiesModel.dataChanged ();
      WritableVectorPropertiesModel.dataChanged ();
      WriteableOrderedSetPropertiesModel.dataChanged ();
      WritableGenericPropertiesModel.dataChanged ();




      // bg color for change
      this.sslCertificateText.setBackground (Color.white);
      setTitle ("Gatekeeper Configuration Manager");
      this.HTTPDContentTypeListbox.setBackground (Color.white);
      this.HTTPDContentTypeListbox.revalidate ();
      this.PropertiesListbox.setBackground (Color.white);
      this.PropertiesListbox.revalidate ();
      this.sslCertificateText.setBackground (Color.white);
      this.sslCertificateText.revalidate ();
    }
    GKImage.repaint ();
    SwingUtilities.invokeLater (new Runnable ()
    {
      public void run ()
      {
        hasDataChanged = false;
      }
    });
  }



  /**
   * Blocks for 300 ms, then runs the forwarding-port range check. With a known file it asks for
   * confirmation and queues the write to the event thread under the statusBar lock. With no file
   * it hands over to Save As. The flag is cleared only by a runnable queued after the write, so it
   * reflects a finished save.
   */
  void menuFileSave_actionPerformed (ActionEvent e)
  {
    MessageDialog sbox =null;

    try
    {
      Thread.sleep (300);
    }
    catch (Exception ie) {}

    // A failed range check has already shown its message. Nothing is written and the dirty flag
    // stays set.
    if (finalValidation () == false) return;


    // known file: confirm, then save in place
    if (PropertyEditor.propFile != null)
    {
      statusBar.setText ("Save in Progress " + PropertyEditor.propFile);
      statusBar.requestFocus ();
      sbox = new MessageDialog (this,"Gatekeeper Configuration Manager", "Save changes?", 6);
      sbox.setSize (new Dimension (320, 131));
      sbox.setLocation (this.getBounds ().x + ((this.getBounds ().width - 320) / 2), this.getBounds ().y + ((this.getBounds ().height - 131) / 2));
      sbox.show ();
      // A result of 4 returns without queuing anything; any other result goes on to the write.
      if( sbox.getResult () == 4) return;
      SwingUtilities.invokeLater (new Runnable ()
                   {
                     public void run ()
                     {
                       synchronized (statusBar)
                       {
                         statusBar.setText ("");
                         // Reads propFile when the runnable runs, not when it was queued. A path
                         // changed in between, for example by a Save As, is the one written.
                         PropertyEditor.props.saveas (PropertyEditor.propFile);
                       }
                     }
                   }
                  );
    }
    else
      menuFileSaveAs_actionPerformed (e);

    // Queued after the write runnable above, so the flag is cleared only once that write has run.
    // On the Save As path it is queued only when a file was chosen there, which sets propFile.
    if (PropertyEditor.propFile != null)
    SwingUtilities.invokeLater (new Runnable ()
                   {
                     public void run ()
                     {
                       synchronized (statusBar)
                       {
                         statusBar.setText ("");
                         hasDataChanged = false;
                       }
                     }
                   }
                  );
    // Cleared right away; the queued runnables clear it again once they run.
    statusBar.setText ("");
  }


  /**
   * Runs the range check, then shows a save dialog preset to the current file. On a chosen name it
   * writes props there at once, records the path in propFile and shows it in the title. Cancel
   * leaves propFile, the title and the dirty flag unchanged.
   */
  void menuFileSaveAs_actionPerformed (ActionEvent e)
  {
    if (finalValidation () == false) return;


    FileDialog filr = new FileDialog (this, "SaveAs", FileDialog.SAVE);
    if ( PropertyEditor.propFile != null )
    {
      File f = new File (PropertyEditor.propFile);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }

    filr.show();

    String file = filr.getFile ();
    if (file != null)
    {
      synchronized (statusBar)
      {
        statusBar.setText ("");

        // File(directory, name) joins the two parts with one separator. For example, /etc and
        // gk.properties give /etc/gk.properties.
        File f = new File (filr.getDirectory (), file);
        PropertyEditor.props.saveas (f.toString ());
        PropertyEditor.propFile = f.toString ();

        setTitle ("Gatekeeper Configuration Manager (" + PropertyEditor.propFile + ")");
      }
    }
    // The dirty flag is cleared later, and only when a file was chosen and written.
    if (file != null)
    SwingUtilities.invokeLater (new Runnable ()
                   {
                     public void run ()
                     {
                       hasDataChanged = false;
                     }
                   }
                  );


  }


  /**
   * Checks the interior forwarding port pair before any save. If either text fails its model's
   * isDataValid, the pair is not compared and true is returned. Two blank fields pass. A number on
   * one side with the other blank fails when the number is positive. Otherwise max below min
   * fails. Each failure shows a message and focuses Min.
   */
  private boolean finalValidation ()
  {
    StringBuffer                   errMsg = new StringBuffer ("");
    WritableIntPropertiesModel theModel1 = (WritableIntPropertiesModel) interiorMinForwardingPortText.getModel ();
    WritableIntPropertiesModel theModel2 = (WritableIntPropertiesModel) interiorMaxForwardingPortText.getModel ();
    String max = interiorMaxForwardingPortText.getText ();
    String min = interiorMinForwardingPortText.getText ();
    int minNo = -1;
    int maxNo = -1;

    if (theModel2.isDataValid (max, errMsg) && theModel1.isDataValid (min, errMsg))
    {
      // Blank means null or whitespace only. For example, "" and "  " both count as blank here.
      if ((max == null || max.trim ().length () == 0) && (min == null || min.trim ().length () == 0)) return true;

      try
      {
        maxNo = Integer.parseInt (interiorMaxForwardingPortText.getText ());
      }
      catch (Exception ire)
      {
        // Max did not parse. If Min is also blank, nothing is set and the pair passes.
        if (min == null || min.trim ().length () == 0) return true;
      }

      try
      {
        minNo = Integer.parseInt (interiorMinForwardingPortText.getText ());
      }
      catch (Exception ire)
      {
        if (max == null || max.trim ().length () == 0) return true;
      }

      // && binds tighter than ||, so this reads as (min unset and max positive) or (max unset and
      // min positive). For example, max 5000 with min blank gives minNo -1 and maxNo 5000 and
      // fails.
      if (minNo == -1 && maxNo > 0 || maxNo == -1 && minNo > 0)
      {
        errorMessage (null, "Max and Min must be either a valid range or both 0 or empty");
        interiorMinForwardingPortText.requestFocus ();
        return false;
      }

      // Equal values pass. For example, min 6000 with max 6000 is accepted, while min 6000 with
      // max 5000 fails here.
      if (maxNo < minNo)
      {
        errorMessage (null, "Max Forwarding Port must be greater than Min Forwarding Port");
        interiorMinForwardingPortText.requestFocus ();
        return false;
      }
    }
    return true;
  }



  /**
   * Shows a load dialog preset to the current IOR path, writes the chosen full path into the field
   * and touches its model. Cancel leaves the field as it was but still repaints the picture.
   */
  void iorBrowseButton_actionPerformed (ActionEvent e)
  {

    FileDialog      filr = new FileDialog (this, "Find IOR", FileDialog.LOAD);
    String          oldName = iorText.getText ();

    // With empty text, the dialog opens without a preset file or directory.
    if (oldName.length () > 0)
    {
      File f = new File (oldName);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }


    filr.show ();

    String file = filr.getFile ();
    if (file != null)
    {

      File f = new File (filr.getDirectory (), file);
      iorText.setText (f.toString ());
      WritableGateKeeperPropertiesModel theModel = (WritableGateKeeperPropertiesModel) iorText.getModel ();
      theModel.touched ();
    }
    GKImage.repaint ();
  }


  /**
   * Same browse pattern as the IOR button, using a Filer, for the SSL private key path. Cancel
   * leaves the field unchanged.
   */
  void sslPrivateKeyBrowseButton_actionPerformed (ActionEvent e)
  {
    Filer filr = new Filer (this, "Find SSL Private Key", FileDialog.LOAD);
    String oldName = sslPrivateKeyText.getText ();
    if (oldName.length () > 0)
    {
      File f = new File (oldName);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }
    filr.show ();
    String file = filr.getFile ();
    if (file != null)
    {
      File f = new File (filr.getDirectory (), file);
      sslPrivateKeyText.setText (f.toString ());
      WritableGateKeeperPropertiesModel theModel = (WritableGateKeeperPropertiesModel) sslPrivateKeyText.getModel ();
      theModel.touched ();
    }
    GKImage.repaint ();
  }




  /**
   * Each wrapper passes its own field to the shared validator, which finds the model and its
   * bounds from the field. This one also repaints, which covers the validator's early return when
   * a dialog is already open.
   */
  void interiorMaxForwardingPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (interiorMaxForwardingPortText);
    GKImage.repaint ();
  }

  void interiorMaxForwardingPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (interiorMaxForwardingPortText);
  }

  void interiorMinForwardingPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (interiorMinForwardingPortText);
  }

  void interiorMinForwardingPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (interiorMinForwardingPortText);
  }

  /**
   * The remaining port wrappers only forward their field to the Enter or focus-lost validator.
   * Adding a port field means registering both listeners and a wrapper pair like these.
   */
  void interiorPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (interiorPortText);
  }

  void interiorPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (interiorPortText);
  }

  void interiorProxyPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (interiorProxyPortText);
  }

  void interiorProxyPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (interiorProxyPortText);
  }

  void exteriorPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (exteriorPortText);
  }

  void exteriorPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (exteriorPortText);
  }

  void exteriorProxyPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (exteriorProxyPortText);
  }

  void exteriorProxyPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (exteriorProxyPortText);
  }

  void exteriorCallbackPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (exteriorCallbackPortText);
  }

  void exteriorCallbackPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (exteriorCallbackPortText);
  }

  void exteriorCallbackProxyPortText_actionPerformed (ActionEvent e)
  {
    integerTextField_actionPerformed (exteriorCallbackProxyPortText);
  }

  void exteriorCallbackProxyPortText_focusLost (FocusEvent e)
  {
    integerTextField_focusLost (exteriorCallbackProxyPortText);
  }


  /**
   * Either SSL box checked enables the certificate list and its buttons, the private key field and
   * browse button, the key password and the client-certificate box; both unchecked disables them
   * all. The handler reads only the two boxes, so it can be called with a null event, as jbInit
   * and initData do.
   */
  void enableSSLOnInteriorCheckbox_itemStateChanged (ItemEvent e)
  {
    if( enableSSLOnInteriorCheckbox.isChecked () || enableSSLOnExteriorCheckbox.isChecked ())
    {
      sslCertificateText.setEnabled (true);
      sslPrivateKeyText.setEnabled (true);
      sslPrivateKeyBrowseButton.setEnabled (true);
      sslPrivateKeyText.setEnabled (true);
      sslCertificateAddButton.setEnabled (true);
      sslCertificateRemoveButton.setEnabled (true);
      sslKeyPasswordText.setEnabled (true);
      sslRequestClientCert.setEnabled (true);
    }
    else
    {
      sslCertificateText.setEnabled (false);
      sslPrivateKeyText.setEnabled (false);
      sslPrivateKeyBrowseButton.setEnabled (false);
      sslPrivateKeyText.setEnabled (false);
      sslCertificateAddButton.setEnabled (false);
      sslCertificateRemoveButton.setEnabled (false);
      sslKeyPasswordText.setEnabled (false);
      sslRequestClientCert.setEnabled (false);
    }
    GKImage.repaint ();
  }

  /**
   * Same body as the interior handler, so a change to either box gives the same result for the
   * dependent SSL controls.
   */
  void enableSSLOnExteriorCheckbox_itemStateChanged (ItemEvent e)
  {
    if( enableSSLOnInteriorCheckbox.isChecked () || enableSSLOnExteriorCheckbox.isChecked ())
    {
      sslCertificateText.setEnabled (true);
      sslPrivateKeyText.setEnabled (true);
      sslPrivateKeyBrowseButton.setEnabled (true);
      sslPrivateKeyText.setEnabled (true);
      sslCertificateAddButton.setEnabled (true);
      sslCertificateRemoveButton.setEnabled (true);
      sslKeyPasswordText.setEnabled (true);
      sslRequestClientCert.setEnabled (true);
    }
    else
    {
      sslCertificateText.setEnabled (false);
      sslPrivateKeyText.setEnabled (false);
      sslPrivateKeyBrowseButton.setEnabled (false);
      sslPrivateKeyText.setEnabled (false);
      sslCertificateAddButton.setEnabled (false);
      sslCertificateRemoveButton.setEnabled (false);
      sslKeyPasswordText.setEnabled (false);
      sslRequestClientCert.setEnabled (false);
    }
    GKImage.repaint ();
  }


  /**
   * Shows a load dialog, preset to the first selected certificate when there is a selection, and
   * appends the chosen full path. A path already in the list shows an error and reopens the
   * dialog. Cancel ends without change. The new entry is added with addItem, and when there was a
   * selection the first selected index is also touched.
   */
  void sslCertificateAddButton_actionPerformed (ActionEvent e)
  {
    WritableVectorModel     theModel = sslCertificateText.getModel ();
    WritableVectorSelection theSelection = sslCertificateText.getSelection ();
    int [] indeces = null;
    boolean hasIndeces = true;
    String prev = "";


    // An empty list, no model or no selection object all mean no preset and no index to touch.
    if (theSelection == null || theModel == null || theModel.getCount () <= 0)
      hasIndeces = false;
    else
      indeces = theSelection.getAll ();


    if (indeces == null || indeces.length == 0)
      hasIndeces = false;
    else
      prev = (String) theModel.get (indeces[0]);

    Filer filr = new Filer (this, "Find SSL Private Key", FileDialog.LOAD);
    if (prev.length () > 0)
    {
      File f = new File (prev);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }
    while (true)
    {
      filr.show ();
      String file = filr.getFile ();
      if (file == null) break;
      File f = new File (filr.getDirectory (), file);
      // A non-negative result means the exact path string is already listed, and the loop goes
      // round again.
      int which = theModel.find (f.toString ());
      if (which >= 0)
      {
        errorMessage (null, "No Duplicates allowed. " + f.toString () + " is already in the list");
        continue;
      }
      if (hasIndeces)
      {
        theModel.addItem (f.toString ());
        theModel.touched (indeces[0]);
      }
      else
        theModel.addItem (f.toString ());
      break;
    }

    this.sslCertificateText.setBackground (Color.white);
    this.sslCertificateText.revalidate ();

    GKImage.repaint ();
  }

  /**
   * Replaces the first selected certificate, in place, with a chosen file and touches that index.
   * It needs a non-empty list with a selection, otherwise it returns at once. Unlike Add, it makes
   * no duplicate check.
   */
  void sslCertificateBrowseButton_actionPerformed (ActionEvent e)
  {
    WritableVectorModel     theModel = sslCertificateText.getModel ();
    WritableVectorSelection theSelection = sslCertificateText.getSelection ();
    int [] indeces = null;
    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    String prev = (String) theModel.get (indeces[0]);
    Filer filr = new Filer (this, "Find SSL Private Key", FileDialog.LOAD);
    if (prev.length () > 0)
    {
      File f = new File (prev);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }
    filr.show();
    String file = filr.getFile ();
    if (file != null)
    {
      File f = new File (filr.getDirectory (), file);
      theModel.set (indeces[0], f.toString ());
      theModel.touched (indeces[0]);
    }

    this.sslCertificateText.setBackground (Color.white);
    this.sslCertificateText.revalidate ();
    GKImage.repaint ();
  }

  /**
   * Removes only the first selected certificate, then clears the selection so no index from before
   * the removal remains selected in the shortened list. With no selection or an empty list, it
   * does nothing.
   */
  void sslCertificateRemoveButton_actionPerformed (ActionEvent e)
  {
    WritableVectorModel     theModel = sslCertificateText.getModel ();
    WritableVectorSelection theSelection = sslCertificateText.getSelection ();
    int [] indeces = null;
    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    theModel.remove (indeces[0]);
    this.sslCertificateText.setBackground (Color.white);
    theSelection.removeAll ();

    this.sslCertificateText.revalidate ();
    GKImage.repaint ();
  }




  void HTTPServiceDisableCheckbox_itemStateChanged (ItemEvent e)
  {
    GKImage.repaint ();
  }

  void iorText_actionPerformed (ActionEvent e)
  {
    GKImage.repaint ();
  }

  /**
   * Loops on a modal PropertyDialog whose character filter is given ':' and ','. A blank name or
   * value ends without change. The duplicate lookup passes the name with the placeholder value
   * ':fake'; a match shows a message and reopens the dialog.
   */
  void HttpdNewButton_actionPerformed (ActionEvent e)
  {
    String name  = "";
    String value = "";
    WriteableOrderedSetPropertiesModel theModel = (WriteableOrderedSetPropertiesModel) HTTPDContentTypeListbox.getModel ();
    PropertyDialog  pdlg = new PropertyDialog (this, "New HTTP Content Type", true, "Extension Type", "Value");
    pdlg.setCharFilter (":,");

    while (true)
    {
      pdlg.show ();
      name = pdlg.getPropertyName ();
      value = pdlg.getPropertyValue ();

      if (pdlg.getPropertyName () == null || pdlg.getPropertyName ().trim ().length () <= 0) return;

      if (pdlg.getPropertyValue () == null || pdlg.getPropertyValue ().trim ().length () <= 0) return;

      if (pdlg.getPropertyName ().equals ("")) return;

      if (pdlg.getPropertyValue ().equals ("")) return;

      int i = theModel.find (name + ":fake");
      if (i >= 0)
      {
        MessageDialog sbox = new MessageDialog (this, "HTTP Content Type", "HTTP Type " + name + " already in list");
        sbox.setModal (true);
        sbox.show ();
      }
      else break;
    }
    // Stored as extension and value joined by a colon. For example, html and text/html become
    // html:text/html.
    theModel.addItem (name+":"+value);

    this.HTTPDContentTypeListbox.setBackground (Color.white);
    this.HTTPDContentTypeListbox.revalidate ();

    GKImage.repaint ();
  }

  /**
   * Edits the selected content type. The original is removed first so its own name does not count
   * as a duplicate. It is re-added after the loop if the edit ends with a blank name or value.
   */
  void HttpdModifyBtn_actionPerformed (ActionEvent e)
  {
    WriteableOrderedSetPropertiesModel theModel = (WriteableOrderedSetPropertiesModel) HTTPDContentTypeListbox.getModel ();
    WritableVectorSelection theSelection = HTTPDContentTypeListbox.getSelection ();
    int [] indeces = null;
    String originalName  = "";
    String originalValue = "";
    String name = "";
    String value = "";

    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    originalName = (String) theModel.get (indeces[0]);
    // getPair splits the stored string back into name and value so the dialog can be filled with
    // them.
    String pair[] = theModel.getPair (originalName);
    originalName = pair[0];
    originalValue = pair[1];
    theModel.remove (indeces[0]);
    theSelection.removeAll ();
    this.HTTPDContentTypeListbox.setBackground (Color.white);
    this.HTTPDContentTypeListbox.revalidate ();

    name = originalName;
    value = originalValue;

    PropertyDialog  pdlg = new PropertyDialog (this, "Modify HTTP Content Type", true, "Extension Type", "Value");
    pdlg.setCharFilter (":,");

    pdlg.setPropertyName (name);
    pdlg.setPropertyValue (value);
    while (true)
    {
      // Refilled on every round, so after a rejected duplicate the dialog shows what the user last
      // typed rather than the original.
      pdlg.setPropertyName (name);
      pdlg.setPropertyValue (value);
      pdlg.show ();
      name = pdlg.getPropertyName ();
      value = pdlg.getPropertyValue ();

      if (pdlg.getPropertyName () == null || pdlg.getPropertyName ().trim ().length () <= 0) break;

      if (pdlg.getPropertyValue () == null || pdlg.getPropertyValue ().trim ().length () <= 0) break;

      if (pdlg.getPropertyName ().equals ("")) break;

      if (pdlg.getPropertyValue ().equals ("")) break;

      int i = theModel.find (name + ":fake");
      if (i >= 0)
      {
        MessageDialog sbox = new MessageDialog (this, "HTTP Content Type", "HTTP Type " + name + " already in list");
        sbox.setModal (true);
        sbox.show ();
      }
      else
      {
        theModel.addItem (name+":"+value);

        this.HTTPDContentTypeListbox.setBackground (Color.white);
        this.HTTPDContentTypeListbox.revalidate ();

        GKImage.repaint ();
        return;
      }
    }
    // Reached only when the edit ended on a blank name or value. The original is re-added through
    // addItem rather than put back at its old index.
    theModel.addItem (originalName+":"+originalValue);
    this.HTTPDContentTypeListbox.setBackground (Color.white);
    this.HTTPDContentTypeListbox.revalidate ();
  }

  /**
   * Same first-selected removal as certificate Remove, applied to the content type list, followed
   * by a selection clear and a repaint.
   */
  void HttpdRemoveBtn_actionPerformed (ActionEvent e)
  {
    WritableVectorModel     theModel = HTTPDContentTypeListbox.getModel ();
    WritableVectorSelection theSelection = HTTPDContentTypeListbox.getSelection ();
    int [] indeces = null;
    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    theModel.remove (indeces[0]);
    this.HTTPDContentTypeListbox.setBackground (Color.white);

    theSelection.removeAll ();
    this.HTTPDContentTypeListbox.revalidate ();

    GKImage.repaint ();
  }


  /**
   * Like HTTP New, but the dialog's character filter is given '=' and entries are joined with '='.
   * After the duplicate check, the generic model's isDataValid refuses names that already have
   * their own control; its message is shown and the dialog reopens.
   */
  void PropertiesNewBtn_actionPerformed (ActionEvent e)
  {
    String name  = "";
    String value = "";
    WritableGenericPropertiesModel theModel = (WritableGenericPropertiesModel) PropertiesListbox.getModel ();
    StringBuffer errMsg = new StringBuffer ();
    PropertyDialog pdlg = new PropertyDialog (this, "New Properties", true);
    pdlg.setCharFilter ("=");
    while (true)
    {
      pdlg.show ();
      name = pdlg.getPropertyName ();
      value = pdlg.getPropertyValue ();

      if( pdlg.getPropertyName () == null || pdlg.getPropertyName ().trim ().length () <= 0 ) return;
      if( pdlg.getPropertyValue () == null || pdlg.getPropertyValue ().trim ().length () <= 0 ) return;
      if( pdlg.getPropertyName ().equals ("") ) return;
      if( pdlg.getPropertyValue ().equals ("") ) return;
      int i = theModel.find (name + "=fake");
      if (i >= 0)
      {
        MessageDialog sbox = new MessageDialog (this, "Properties", "Properties " + name + " already in in list");
        sbox.setModal (true);
        sbox.show ();
      }
      else
      {
        // Emptied before each check, so the message shows only this round's reason.
        errMsg.setLength (0);
        if( theModel.isDataValid (name, errMsg) == false )
        {
          errorMessage (null, "This property can be accessed from " + errMsg);
          continue;
        }
        else
          break;
      }
    }
    // For example, name timeout and value 30 are stored as timeout=30.
    theModel.addItem (name+"="+value);
    this.PropertiesListbox.setBackground (Color.white);
    this.PropertiesListbox.revalidate ();
    this.PropertiesListbox.revalidate ();

    GKImage.repaint ();
  }


  /**
   * Same remove, edit and restore sequence as HttpdModifyBtn_actionPerformed, with '=' joining
   * name and value. If the edit ends with a blank name or value, the original is re-added after
   * the loop. As in New, a key that has its own control is refused and the dialog reopens.
   */
  void PropertiesModifyBtn_actionPerformed (ActionEvent e)
  {
    WritableGenericPropertiesModel theModel = (WritableGenericPropertiesModel) PropertiesListbox.getModel ();
    StringBuffer errMsg = new StringBuffer ();
    WritableVectorSelection theSelection = PropertiesListbox.getSelection ();
    int [] indeces = null;
    String originalName  = "";
    String originalValue = "";
    String name = "";
    String value = "";
    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    originalName = (String) theModel.get (indeces[0]);
    String pair[] = theModel.getPair (originalName);
    originalName = pair[0];
    originalValue = pair[1];
    theModel.remove (indeces[0]);
    theSelection.removeAll ();
    this.PropertiesListbox.setBackground (Color.white);
    this.PropertiesListbox.revalidate ();

    name = originalName;
    value = originalValue;

    PropertyDialog pdlg = new PropertyDialog (this, "Modify Properties", true);
    pdlg.setPropertyName (name);
    pdlg.setPropertyValue (value);
    pdlg.setCharFilter ("=");
    while (true)
    {
      pdlg.setPropertyName (name);
      pdlg.setPropertyValue (value);
      pdlg.show ();
      name = pdlg.getPropertyName ();
      value = pdlg.getPropertyValue ();

      if( pdlg.getPropertyName () == null || pdlg.getPropertyName ().trim ().length () <= 0 ) break;
      if( pdlg.getPropertyValue () == null || pdlg.getPropertyValue ().trim ().length () <= 0 ) break;
      if( pdlg.getPropertyName ().equals ("") ) break;
      if( pdlg.getPropertyValue ().equals ("") ) break;
      int i = theModel.find (name + "=fake");
      // Emptied on every round, so a message from an earlier refused name does not carry over.
      errMsg.setLength (0);
      if (i >= 0)
      {
        MessageDialog sbox = new MessageDialog (this, "Properties", "Properties " + name + " already in list");
        sbox.setModal (true);
        sbox.show ();
      }
      else if (theModel.isDataValid (name, errMsg) == false)
        errorMessage (null, "This property can be accessed from " + errMsg);
      else
      {
        theModel.addItem (name+"="+value);

        this.PropertiesListbox.setBackground (Color.white);
        this.PropertiesListbox.revalidate ();

        GKImage.repaint ();
        return;
      }
    }
    theModel.addItem (originalName+"="+originalValue);
    this.PropertiesListbox.setBackground (Color.white);
    this.PropertiesListbox.revalidate ();

  }

  /**
   * Same first-selected removal as the other list Remove handlers. This one also lays out the list
   * before revalidating it.
   */
  void PropertiesRemoveBtn_actionPerformed (ActionEvent e)
  {
    WritableVectorModel     theModel = PropertiesListbox.getModel ();
    WritableVectorSelection theSelection = PropertiesListbox.getSelection ();
    int [] indeces = null;
    if( theSelection == null || theModel == null || theModel.getCount () <= 0 ) return;
    indeces = theSelection.getAll ();
    if( indeces == null || indeces.length == 0 ) return;
    theModel.remove (indeces[0]);
    this.PropertiesListbox.setBackground (Color.white);
    theSelection.removeAll ();

    this.PropertiesListbox.doLayout ();
    this.PropertiesListbox.revalidate ();
    GKImage.repaint ();
  }

  /**
   * These two checkboxes only repaint the picture. Their values are held by the models bound to
   * them in initModels.
   */
  void disableLocationServiceCheckbox_itemStateChanged (ItemEvent e)
  {
    GKImage.repaint ();
  }

  void cloneConnectionCheckbox_itemStateChanged (ItemEvent e)
  {
    GKImage.repaint ();
  }

  /**
   * Address wrappers pass their field to the shared IP validators and then repaint, which also
   * covers the validators' early return while a dialog is open.
   */
  void interiorAddressText_focusLost (FocusEvent e)
  {
    this.IPAddressTextField_focusLost (interiorAddressText);
    GKImage.repaint ();
  }

  void interiorAddressText_actionPerformed (ActionEvent e)
  {
    this.IPAddressTextField_actionPerformed (interiorAddressText);
    GKImage.repaint ();
  }

  void interiorProxyAddressText_actionPerformed (ActionEvent e)
  {
    this.IPAddressTextField_actionPerformed (interiorProxyAddressText);
    GKImage.repaint ();
  }

  void interiorProxyAddressText_focusLost (FocusEvent e)
  {
    this.IPAddressTextField_focusLost (interiorProxyAddressText);
    GKImage.repaint ();
  }

  void exteriorAddressText_actionPerformed (ActionEvent e)
  {
    this.IPAddressTextField_actionPerformed (exteriorAddressText);
    GKImage.repaint ();
  }

  void exteriorAddressText_focusLost (FocusEvent e)
  {
    this.IPAddressTextField_focusLost (exteriorAddressText);
    GKImage.repaint ();
  }

  void exteriorProxyAddressText_actionPerformed (ActionEvent e)
  {
    this.IPAddressTextField_actionPerformed (exteriorProxyAddressText);
    GKImage.repaint ();
  }

  void exteriorProxyAddressText_focusLost (FocusEvent e)
  {
    this.IPAddressTextField_focusLost (exteriorProxyAddressText);
    GKImage.repaint ();
  }


  /**
   * The coordinates are relative to GKImage, since the motion listener is attached to it. The
   * status bar shows whatever text doToolTip returns for that point.
   */
  void GKImage_mouseMoved (MouseEvent e)
  {
    this.statusBar.setText (GKImage.doToolTip (e.getX (), e.getY ()));
  }


  public void windowOpened (WindowEvent e)
  {
  }
  /**
   * Only offers a save. The frame is not disposed and the process is not ended here.
   */
  public void windowClosing (WindowEvent e)
  {
    saveBeforeExit ();
  }
  public void windowClosed (WindowEvent e)
  {
  }
  public void windowIconified (WindowEvent e)
  {}
  public void windowDeiconified (WindowEvent e)
  {}
  public void windowActivated (WindowEvent e)
  {}
  public void windowDeactivated (WindowEvent e)
  {}


  /**
   * Shared by Exit and window closing. When the frame is dirty it asks whether to save; a result
   * of 2 runs the normal Save, which may ask again or open Save As. The flag is cleared whatever
   * the answer, so a second call in a row asks nothing.
   */
  private void saveBeforeExit ()
  {
    MessageDialog sbox;
    String        smessage;

    if( hasDataChanged )
    {
      smessage = "Data has changed, would you like to first perform a save?";
      sbox = new MessageDialog (this, "Gatekeeper Configuration Manager", smessage, 6);
      sbox.setSize (new Dimension (320, 131));
      sbox.setLocation (this.getBounds ().x + ((this.getBounds ().width - 320) / 2), this.getBounds ().y + ((this.getBounds ().height - 131) / 2));
      sbox.show ();
      if( sbox.getResult () == 2)
        menuFileSave_actionPerformed (null);
      hasDataChanged = false;
    }
  }

  /**
   * Same browse pattern as the IOR button for the log file path. It touches the field's model
   * after a choice but does not repaint the picture.
   */
  void LogFileBrowseBtn_actionPerformed (ActionEvent e)
  {
    FileDialog filr = new FileDialog (this, "Find LogFile", FileDialog.LOAD);
    String oldName = LogFileTextFldCtl.getText ();
    if (oldName.length () > 0)
    {
      File f = new File (oldName);
      filr.setFile (f.getName ());
      filr.setDirectory (f.getParent ());
    }
    filr.show ();
    String file = filr.getFile ();
    if (file != null)
    {
      File f = new File (filr.getDirectory (), file);
      LogFileTextFldCtl.setText (f.toString ());
      WritableGateKeeperPropertiesModel theModel = (WritableGateKeeperPropertiesModel) LogFileTextFldCtl.getModel ();
      theModel.touched ();
    }
  }

  void iorText_textValueChanged (TextEvent e)
  {

  }

  void LogFileTextFldCtl_textValueChanged (TextEvent e)
  {

  }

  void exteriorAddressText_textValueChanged (TextEvent e)
  {

  }

  void exteriorProxyAddressText_textValueChanged (TextEvent e)
  {

  }

  void interiorAddressText_textValueChanged (TextEvent e)
  {

  }

  void interiorProxyAddressText_textValueChanged (TextEvent e)
  {

  }

  void sslPrivateKeyText_textValueChanged (TextEvent e)
  {

  }

  void sslKeyPasswordText_textValueChanged (TextEvent e)
  {

  }
}
