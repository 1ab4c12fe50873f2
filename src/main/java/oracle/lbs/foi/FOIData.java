package oracle.lbs.foi;

/**
 * Class that keeps the data for a FOI
 *
 */
public class FOIData {
  /**
   * Zero marks a point. The setter's doc gives 2003 for a polygon and 2002 for a linestring. Any
   * int is stored as given, with no check.
   */
  private int foiGtype = 0; //SDO Gtype to indicate point, polygon or line, 0 for point
  /**
   * The coordinates are kept as formatted text. They stay null until a setter runs, unlike most
   * string fields here, which start empty.
   */
  private String foiX = null; //X coord
  private String foiY = null; //Y coord
  private String foiId = ""; //FOI ID
  private String imgURL = ""; //icon path
  private String foiName = ""; //FOI name
  private String foiURL = ""; //FOI information page url
  private String foiDesc = ""; //description string for Dynamic tips
  private String foiAttrs = ""; //string version of all attrs
  private String foiAttrNames = ""; //string of all attribute names
  private String foiHtmlMapStr = ""; //client side image map area string
  /**
   * The geometry string, contexts and subcomponent ID start as null rather than empty, so readers
   * must test for null before use.
   */
  private String foiGeomStr = null; //string version of GEOJSON
  /**
   * Defaults to fully opaque, 255. The setter keeps any int, so values outside 0 to 255 are not
   * clamped.
   */
  private int foiOpacity = 255; //foi opacity value
  /**
   * Icon size is 0 by 0 until setWidth and setHeight are called.
   */
  private int width = 0;       //icon width
  private int height = 0;       //icon height
  private String foiContexts = null;       //list of contexts this foi applies to
  private String subComponentId = null;
  private String nsdpMetadata = "";

  /**
   * Set foi type
   *
   * <br>    0 - this foi is a point location on map  <br>
   *   2003 - this foi is a polygon <br>
   *   2002 - this foi is a linestring <br>
   *
   * @param type gtype value
   *
   */
  public void setFoiGtype(int type) {
    foiGtype = type;
  }
  /**
   * Get foi type
   *
   * @return foi gtype value
   *
   */
  public int getFoiGtype() {
    return foiGtype;
  }
  /**
   * Set point X coord
   *
   * @param X point X location on map
   *
   */
  public void setFoiX(double X) {
    // The double is formatted once here, so getFoiX returns the text form and never the raw
    // number.
    foiX = foiUtil.formatNumber(X);
  }

  /**
   * Get point X coord
   *
   * @return foi X value
   *
   */
  public String getFoiX() {
    return foiX;
  }
  /**
   * Set point Y coord
   *
   * @param Y point Y location on map
   *
   */
  public void setFoiY(double Y) {
    foiY = foiUtil.formatNumber(Y);
  }
  /**
   * Get point Y coord
   *
   * @return foi Y value
   *
   */
  public String getFoiY() {
    return foiY;
  }
  /**
   * Set FOI ID
   *
   * @param id FOI ID
   *
   */
  public void setFoiId(String id) {
    foiId = id;
  }

  /**
   * Get FOI ID
   *
   * @return foi ID
   *
   */
  public String getFoiId() {
    return foiId;
  }
  /**
   * Set subcomponent ID
   *
   * @param id FOI subcomponent ID
   *
   */
  public void setSubComponentId(String id) {
    subComponentId = id;
  }
  /**
   * Get subcomponent ID
   *
   * @return foi subcomponent ID
   *
   */
  public String getSubComponentId() {
    return subComponentId;
  }
  /**
   * Set url of the picture for this FOI
   *
   * @param url FOI image url
   *
   */
  public void setImgURL(String url) {
   imgURL = url;
  }

  /**
   * Get url of the picture for this FOI
   *
   * @return foi image url
   *
   */
  public String getImgUrl() {
    return imgURL;
  }
  /**
   * Set the name of this FOI
   *
   * @param name FOI name
   *
   */
  public void setFoiName(String name) {
   foiName = name;
  }

  /**
   * Get the name of this FOI
   *
   * @return foi name
   *
   */
  public String getFoiName() {
    return foiName;
  }
  /**
   * Set URL of the information web page of this FOI
   *
   * @param url FOI information url
   *
   */
  public void setFoiURL(String url) {
   foiURL = url;
  }

  /**
   * Get URL of the information web page of this FOI
   *
   * @return foi information url
   *
   */
  public String getFoiURL() {
    return foiURL;
  }
  /**
   * Set dynamic tip for this FOI
   *
   * @param desc FOI dynamic tip string
   *
   */
  public void setFoiDesc(String desc) {
   foiDesc = desc;
  }

  /**
   * Get dynamic tip string for this FOI
   *
   * @return foi dynamic tip string
   *
   */
  public String getFoiDesc() {
    return foiDesc;
  }
  /**
   * Set FOI attributes
   *
   * @param attrs FOI information attributes
   *
   */
  public void setFoiAttrs(String attrs) {
   foiAttrs = attrs;
  }

  /**
   * Get FOI attributes
   *
   * @return foi information attributes
   *
   */
  public String getFoiAttrs() {
    return foiAttrs;
  }
  /**
   * Set FOI attribute names
   *
   * @param names FOI attribute names
   *
   */
  public void setFoiAttrNames(String names) {
   foiAttrNames = names;
  }

  /**
   * Get FOI attribute names
   *
   * @return FOI attribute names
   *
   */
  public String getFoiAttrNames() {
    return foiAttrNames;
  }

  /**
   * Set client image map area definition string for this FOI
   *
   * @param mapstr FOI client image map area html description
   *
   */
  public void setFoiHtmlMap(String mapstr) {
   foiHtmlMapStr = mapstr;
  }

  /**
   *  client image map area definition string for this FOI
   *
   * @return FOI client image map area html description
   *
   */
  public String getFoiHtmlMap() {

    return foiHtmlMapStr;
  }
  /**
   * Set FOI opacity value, from 0 to 255.
   *
   * @param opacity opacity value
   *
   */
  public void setFoiOpacity(int opacity) {
   // No range check: a value such as 300 or -1 is stored and returned unchanged by getFoiOpacity.
   foiOpacity = opacity;
  }

  /**
   * get FOI opacity value, from 0 to 255.
   *
   * @return FOI opacity value, from 0 to 255.
   *
   */
  public int getFoiOpacity() {
    return foiOpacity;
  }
  /**
   * Set icon width
   *
   * @param w width
   *
   */
  public void setWidth(int w) {
   width = w;
  }
  /**
   * Set icon height
   *
   * @param h height
   *
   */
  public void setHeight(int h) {
   height = h;
  }
  /**
   * Get icon width
   *
   * @return icon width
   *
   */
  public int getWidth() {

    return width;
  }
  /**
   * Get icon height
   *
   * @return icon height
   *
   */
  public int getHeight() {

    return height;
  }
  /**
   * Get geometry information of the FOI (typically a string version of GEOJSON)
   * @return geometry string.
   */
  public String getGeometryString() {
    return foiGeomStr;
  } 
  /**
   * Set geometry information of the FOI (typically a string version of GEOJSON)
   * @param geomStr geometry string (typically in a string version of GEOJSON)
   */
  public void setGeometryString(String geomStr) {
    // Stored as given. Passing null restores the unset state that getGeometryString reports by
    // default.
    foiGeomStr = geomStr;
  }

  /**
   * store NSDataProvider Metadata for the FOI
   * @param metaStr NSDataProvider Metadata
   */
  public void setNsdpMetadata(String metaStr) {
    nsdpMetadata = metaStr;
  } 

  /**
   * get NSDataProvider Metadata for the FOI
   */
  public String getNsdpMetadata() {
    return nsdpMetadata;
  } 


  /**
  * Get the list of contexts supported by this foi 
  * @return the list of context names 
  */
  public String getFoiContexts() {
    return foiContexts ;
  }

  /**
  * Set the list of contexts for which the foi is applicable
  * @param contexts the list of context names
  */
  public void setFoiContexts(String contexts) {
    foiContexts = contexts ;
  }

}
