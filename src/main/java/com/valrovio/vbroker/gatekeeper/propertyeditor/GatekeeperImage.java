package com.valrovio.vbroker.gatekeeper.propertyeditor;

import com.valrovio.vbroker.gatekeeper.GateKeeperProperties;
import com.valrovio.vbroker.gatekeeper.PropertiesHelper;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Canvas drawing the gatekeeper diagram. Text, lights, plates, mufflers and grey overlays are read
 * from PropertyEditor.props on every paint.
 */
class GatekeeperImage extends Canvas {
  /**Contains the background image*/
  public Image background;
  /**Contains the Callback Client image*/
  public Image CallbackClient;
  /**Contains the Proxy Object image*/
  public Image ProxyObject;
  /**Contains the Server image*/
  public Image Server;
  /**Contains the Plate image; Shows that the Proxy Object is used*/
  public Image Plate;
  /**Contains the muffler image*/
  public Image muffler;
  /**Contains the long egg shaped muffler image*/
  public Image mufflerLong;
  /**Contains the RED stop light image*/
  public Image redLight;
  /**Contains the GREEN stop light image*/
  public Image greenLight;
  /**An inner class which helps in attaching tooltips to the canvas on which the images are drawn*/
  private class toolTipProp {
    /** The toolTipProp's bounding rectangle*/
    public Rectangle rect;
    /** The toolTip message*/
    public String message;
    /**
     * The toolTipProp's Constructor.
     */
    public toolTipProp(Rectangle toolRect,String toolText) {
      rect = toolRect;
      message = toolText;
    }

  }

  /**
   * The local reference to the <code> classFont </code> used while drawString()
   */
  Font classFont = new Font("Sans Serif",Font.BOLD,10);
  /**
   * The local reference to the font's <code>FontMetrics</code>.
   */
  FontMetrics fm = getFontMetrics(classFont);
  /**
   * Check variable for the Proxy Plate's presence on the Exterior side
   */
  boolean doExteriorPlate = false;
  /**
   * Check variable for the Proxy Plate's presence on the Interior side
   */
  boolean doInteriorPlate = false;
  /**
   * A variable which temporarily holds the fetched properties
   */
  String text;
  /**
   * The bounding rectangle for the exterior_address display.
   */
  toolTipProp EX_IPrect =
      new toolTipProp(new Rectangle(205, 20, 95, 35), "Exterior Address");
  /**
   * The bounding rectangle for the exterior_port display.
   */
  toolTipProp EX_PORTrect =
      new toolTipProp(new Rectangle(206, 134, 49, 22), "Exterior Port");
  /**
   * The bounding rectangle for the exterior_proxy_address display.
   */
  toolTipProp EX_PROXY_IPrect =
      new toolTipProp(new Rectangle(98, 20, 98, 36), "Exterior Proxy Address");
  /**
   * The bounding rectangle for the exterior_proxy_port display.
   */
  toolTipProp EX_PROXY_PORTrect =
      new toolTipProp(new Rectangle(84, 132, 65, 35), "Exterior Proxy Port");
  /**
   * The bounding rectangle for the exterior_callback_port display.
   */
  toolTipProp EX_CALLBACK_PORTrect =
      new toolTipProp(new Rectangle(200, 60, 53, 21), "Exterior Callback Port");
  /**
   * The bounding rectangle for the exterior_callback_proxy_port display.
   */
  toolTipProp EX_CALLBACK_PROXY_PORTrect =
      new toolTipProp(new Rectangle(98, 59, 57, 27),
                      "Exterior Callback Proxy Port");
  /**
   * The bounding rectangle for the interior_address display.
   */
  toolTipProp IN_IPrect = new toolTipProp(new Rectangle(326, 25, 101, 30),
      "Interior Address");
  /**
   * The bounding rectangle for the interior_port display.
   */
  toolTipProp IN_PORTrect = new toolTipProp(new Rectangle(349, 60, 58, 23),
      "Interior Port");
  /**
   * The bounding rectangle for the interior_proxy_address display.
   */
  toolTipProp IN_PROXY_IPrect =
      new toolTipProp(new Rectangle(445, 17, 110, 30), "Interior Proxy Address");
  /**
   * The bounding rectangle for the interior_proxy_port display.
   */
  toolTipProp IN_PROXY_PORTrect =
      new toolTipProp(new Rectangle(472, 55, 60, 36), "Interior Proxy Port");
  /**
   * The bounding rectangle for the interior_min_forwarding_port and
   * interior_max_forwarding_port display.
   */
  toolTipProp IN_MIN_MAX_PORTrect =
      new toolTipProp(new Rectangle(356, 106, 53, 50),
                      "Interior Min/Max Port Range");

  /**
   * Rebuilt on every paint. Only the first rectPos entries are valid.
   */
  toolTipProp[] toolTipAr = new toolTipProp[11];
  int rectPos;
  /**
   * The property value regarded as <i>true</i>.
   */
  private static final String TRUE_STR = "true";

  public GatekeeperImage(GateKeeperProperties props) {
    Toolkit toolKit = getToolkit();
    // IDs 0 to 8 let each image be waited for in turn.
    MediaTracker preLoader = new MediaTracker(this);
    /*Loading the images from resources provided*/
    background = toolKit.getImage(getClass().
                                  getResource("/com/valrovio/vbroker/gatekeeper/propertyeditor/images/Base.gif"));
    preLoader.addImage(background, 0);
    CallbackClient = toolKit.getImage(getClass().
                                      getResource(
        "/com/valrovio/vbroker/gatekeeper/propertyeditor/images/GreyL.gif"));
    preLoader.addImage(CallbackClient, 1);

    ProxyObject = toolKit.getImage(getClass().
                                   getResource(
        "/com/valrovio/vbroker/gatekeeper/propertyeditor/images/GreyM.gif"));
    preLoader.addImage(ProxyObject, 2);

    Server = toolKit.getImage(getClass().
                              getResource("/com/valrovio/vbroker/gatekeeper/propertyeditor/images/GreyR.gif"));
    preLoader.addImage(Server, 3);

    Plate = toolKit.getImage(getClass().
                             getResource("/com/valrovio/vbroker/gatekeeper/propertyeditor/images/Plates.gif"));
    preLoader.addImage(Plate, 4);

    muffler = toolKit.getImage(getClass().
                               getResource("/com/valrovio/vbroker/gatekeeper/propertyeditor/images/Muffler.gif"));
    preLoader.addImage(muffler, 5);

    mufflerLong = toolKit.getImage(getClass().
                                   getResource(
        "/com/valrovio/vbroker/gatekeeper/propertyeditor/images/MufflerLong.gif"));
    preLoader.addImage(mufflerLong, 6);

    redLight = toolKit.getImage(getClass().
                                getResource(
        "/com/valrovio/vbroker/gatekeeper/propertyeditor/images/LiteRed.gif"));
    preLoader.addImage(redLight, 7);

    greenLight = toolKit.getImage(getClass().
                                  getResource(
        "/com/valrovio/vbroker/gatekeeper/propertyeditor/images/LiteGrn.gif"));
    preLoader.addImage(greenLight, 8);

    // waitForID blocks until that image has loaded, and prepareImage then starts building its
    // screen form. Any exception is dropped and images finish loading through this observer during
    // paint.
    try {
      /** The images are loaded synchronously, one after the other */

      preLoader.waitForID(0);
      prepareImage(background, this);

      preLoader.waitForID(1);
      prepareImage(CallbackClient, this);

      preLoader.waitForID(2);
      prepareImage(ProxyObject, this);

      preLoader.waitForID(3);
      prepareImage(Server, this);

      preLoader.waitForID(4);
      prepareImage(Plate, this);

      preLoader.waitForID(5);
      prepareImage(muffler, this);

      preLoader.waitForID(6);
      prepareImage(mufflerLong, this);

      preLoader.waitForID(7);
      prepareImage(redLight, this);

      preLoader.waitForID(8);
      prepareImage(greenLight, this);

      preLoader.waitForID(0);
      prepareImage(background, this);

      preLoader.waitForID(0);
      prepareImage(background, this);

    }
    catch (java.lang.Exception e) {} //else do it later at paint()
  }

  /**
   * Returns the message of the first registered rectangle containing the point, in drawing order.
   * Returns "" if there is none or before the first paint.
   */
  public String doToolTip(int x,int y) {
    for (int count = 0; (rectPos > 0) && (count < rectPos); count++) {
      if (toolTipAr[count].rect.contains(x, y)) {
        return toolTipAr[count].message;
      }
    }
    return "";
  }

    /**
     * Paints the gatekeeper image on the canvas with state variations of the
     * most of the icons,depending upon the chosen set of <code>Gatekeeper
     * </code> properties.
     *
     * @param g The Graphics object to paint the canvas
     */
  public void paint(Graphics g) {
    super.paint(g);

    g.setFont(classFont);
    /**
     * Drawing the base image. Note here that the <code>g</code> & <code>props
     * </code> must be NOT NULL
     */
    g.drawImage(background, 1, 1, this);
    // Reset on each paint so only properties with a current non-empty value get a tooltip.
    rectPos = 0;
    toolTipAr = new toolTipProp[12];
    // Saved so the text colour does not leak into the image drawing below.
    Color savedColor = g.getColor();
    /**
     * Setting the brush color to BLACK
     */
    g.setColor(Color.black);

    /**
     * Text Rendering <br><br>
     * Note here that the <code>g</code> object must be NOT NULL for the
     * paint in order to achieve its desired output
     */

    /**exterior_address property*/
    drawText(g, "exterior_address", 217, 37, false, EX_IPrect);
    /**exterior_port property*/
    drawText(g, "exterior_port", 252, 147, true, EX_PORTrect);
    /**exterior_callback_port property*/
    drawText(g, "exterior_callback_port", 252, 72, true, EX_CALLBACK_PORTrect);
    /**exterior_proxy_address property*/
    drawText(g, "exterior_proxy_address", 186, 37, true, EX_PROXY_IPrect);
    /**exterior_callback_proxy_port property*/
    drawText(g, "exterior_callback_proxy_port", 115, 72, false,
             EX_CALLBACK_PROXY_PORTrect);
    /**exterior_proxy_port property*/
    drawText(g, "exterior_proxy_port", 115, 147, false, EX_PROXY_PORTrect);

    /**interior_address property*/
    drawText(g, "interior_address", 427, 37, true, IN_IPrect);
    /**interior_proxy_address property*/
    drawText(g, "interior_proxy_address", 470, 37, false, IN_PROXY_IPrect);
    /**interior_proxy_port property*/
    drawText(g, "interior_proxy_port", 495, 72, false, IN_PROXY_PORTrect);
    /**interior_port property*/
    drawText(g, "interior_port", 405, 72, true, IN_PORTrect);
    /**interior_max_forwarding_port property*/
    drawText(g, "interior_max_forwarding_port", 405, 120, true,
             IN_MIN_MAX_PORTrect);
    /**interior_min_forwarding_port property*/
    drawText(g, "interior_min_forwarding_port", 405, 147, true,
             IN_MIN_MAX_PORTrect);

    /**Setting the brush to the saved color*/
    g.setColor(savedColor);

    /**
     * Light Rendering<br><br>
     * Note here that the <code>g</code> object must be NOT NULL for the
     * paint in order to achieve its desired output
     */
    drawStopLight(g, "disable_http_service", redLight, 217, 169, greenLight,
                  217, 179);
    // img1 is drawn when the property is "true". The arguments are swapped for this one, so red at
    // y 169 always means the feature is off.
    drawStopLight(g, "enable_clone_connection", greenLight, 295, 179, redLight,
                  295, 169);
    drawStopLight(g, "disable_location_service", redLight, 366, 169, greenLight,
                  366, 179);

    /**
     * Plate Rendering<br><br>
     * Note here that the <code>g</code> object must be NOT NULL for the
     * paint in order to achieve its desired output
     */
    /**Proxy Object at the "exterior_proxy_address" and "interior_proxy_address" properties*/
    drawPlate(g, "exterior_proxy_address", 160, 42);
    // Plates must be drawn before mufflers, because drawPlate sets doExteriorPlate and
    // doInteriorPlate, which drawMuffler reads.
    drawPlate(g, "interior_proxy_address", 458, 42);

    /**
     * Muffler Rendering<br><br>
     * Note here that the <code>g</code> object must be NOT NULL for the
     * paint in order to achieve its desired output
     */
    drawMuffler(g, "enable_ssl_on_exterior", 104, 104, 77);
    // Each side gets two mufflers, at y 77 and y 122.
    drawMuffler(g, "enable_ssl_on_exterior", 104, 104, 122);
    drawMuffler(g, "enable_ssl_on_interior", 498, 458, 77);
    drawMuffler(g, "enable_ssl_on_interior", 498, 458, 122);

    /**
     * Image Overlays for State Variations of "enable_callbacks"property<br><br>
     * Note here that the <code>g</code> object must be NOT NULL and the
     * <code>PropertyEditor.props</code> must be set for the paint in order to
     * achieve its desired output
     */
    text = PropertiesHelper.getStringProperty(PropertyEditor.props, "enable_callbacks", "");
    // Only the exact lower-case "true" counts. "TRUE" or a missing property both grey out the
    // three figures.
    if (!(text.equals(TRUE_STR))) {
      /** Displaying the "Callback Client","Proxy Object" & "Server" in GREY as
       *  a sign for the "enable_callbacks" being set to <code>false</code>
       */
      drawOverlay(g, CallbackClient, 24, 67);
      drawOverlay(g, Server, 557, 67);
      drawOverlay(g, ProxyObject, 266, 67);
    }
  }

  /**
   * With align true the text ends at x, measured with fm. With align false it starts at x.
   */
  private void drawText(Graphics g, String pName, int x, int y, boolean align,
                        toolTipProp rt) {
    text = PropertiesHelper.getStringProperty(PropertyEditor.props, pName, "");
    if (align) {
      g.drawString(text, x - fm.stringWidth(text), y);
    }
    else {
      g.drawString(text, x, y);
    }
    // An empty value draws nothing visible and registers no tooltip.
    if (text.length() != 0) {
      toolTipAr[rectPos] = rt;
      rectPos++;
    }
  }

  private void drawStopLight(Graphics g, String pName, Image img1, int x1, int y1,
                             Image img2, int x2, int y2) {
    text = PropertiesHelper.getStringProperty(PropertyEditor.props, pName, "");
    // Case-sensitive, so any value other than "true" selects img2.
    if (text.equals(TRUE_STR)) {
      g.drawImage(img1, x1, y1, this);
    }
    else {
      g.drawImage(img2, x2, y2, this);
    }
  }

  /**
   * x is used for the short muffler when a plate is present, and longx for the long one otherwise.
   * Nothing is drawn unless the property is "true". Any name other than the exterior one is
   * treated as interior.
   */
  private void drawMuffler(Graphics g, String pName, int x, int longx, int y) {
    text = PropertiesHelper.getStringProperty(PropertyEditor.props, pName, "");
    if (pName.equals("enable_ssl_on_exterior")) {
      if (text.equals(TRUE_STR)) {
        if (doExteriorPlate) {
          g.drawImage(muffler, x, y, this);
        }
        else {
          g.drawImage(mufflerLong, longx, y, this);
        }
      }
    }
    else { //for enable_ssl_on_interior
      if (text.equals(TRUE_STR)) {
        if (doInteriorPlate) {
          g.drawImage(muffler, x, y, this);
        }
        else {
          g.drawImage(mufflerLong, longx, y, this);
        }
      }
    }
  }

  private void drawPlate(Graphics g, String pName, int x, int y) {
    text = PropertiesHelper.getStringProperty(PropertyEditor.props, pName, "");
    // Trimmed, so an address of only blanks counts as no proxy and draws no plate.
    if (text.trim().length() != 0) {
      if (pName.equals("exterior_proxy_address")) {
        doExteriorPlate = true;
      }
      else {
        doInteriorPlate = true;
      }
      g.drawImage(Plate, x, y, this);
    }
    else {
      if (pName.equals("exterior_proxy_address")) {
        doExteriorPlate = false;
      }
      else {
        doInteriorPlate = false;
      }
    }

  }

  private void drawOverlay(Graphics g, Image img, int x, int y) {
    g.drawImage(img, x, y, this);
  }

    /**
     * returns the preferred size of the canvas
     *
     * @return <code>Dimension</code> The preferred size of the canvas.
     */
  public Dimension getPreferredSize() {
    // The preferred size is the background's size. Image.getWidth and getHeight return -1 while it
    // is not yet loaded.
    return new Dimension(background.getWidth(this),
                         background.getHeight(this));
  }
  /**
   * Skips the default clear before painting; the background image covers the area.
   */
  public void update(Graphics g) {
    paint(g);
  }

}
