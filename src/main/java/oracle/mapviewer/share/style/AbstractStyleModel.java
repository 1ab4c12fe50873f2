package oracle.mapviewer.share.style;

import java.awt.Color;

import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.XMLUtil;

/**
 * Base of all style models: type code, name, description, a shallow clone, and the pieces that
 * the models' toXMLString methods share.
 */
public abstract class AbstractStyleModel implements StyleModel
{
  static final long serialVersionUID = -5230986411474529318L;

  protected int type = 0;
  protected String name = null;
  protected String description = null;

  protected static final String XML_HEADER = "<?xml version=\"1.0\" standalone=\"yes\"?>\n";

  public int getType() { return type; }

  /** The type name of the type code, e.g. "AREA" for 4. */
  public String getTypeName()
  {
    return StyleUtils.getTypeNameFromCode(type);
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public Object clone()
  {
    try
    {
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError(e.toString());
    }
  }

  /**
   * Start of an SVG style definition up to the opening g element, e.g. class "color" with the
   * style text "fill:#FF0000".
   */
  protected static String svgHeader(String gClass, String gAttributes, String style)
  {
    return XML_HEADER + "<svg width=\"1in\" height=\"1in\">\n<desc></desc>\n<g class=\"" + gClass +
      "\"" + (gAttributes == null ? "" : gAttributes) + " style=\"" + style + "\">\n";
  }

  /** An advanced style definition: the AdvancedStyle element around the given element text. */
  protected static String advancedXML(String element)
  {
    return XML_HEADER + "<AdvancedStyle>\n" + element + "</AdvancedStyle>\n";
  }

  /** Adds "name:value" to a CSS-like style text, with ';' between entries. */
  protected static void addEntry(StringBuffer css, String name, String value)
  {
    if (value == null)
      return;
    if (css.length() > 0)
      css.append(';');
    css.append(name).append(':').append(XMLUtil.replaceXMLEntities(value));
  }

  /** Adds a color entry, and "name-opacity" as the raw 0-255 alpha when it is below 255. */
  protected static void addColor(StringBuffer css, String name, Color c)
  {
    if (c == null)
      return;
    addEntry(css, name, StyleUtils.getHexidecimalString(c));
    if (c.getAlpha() < 255)
      addEntry(css, name + "-opacity", String.valueOf(c.getAlpha()));
  }

  /** A size as written in definitions: the value without trailing zeros, then the unit unless it is px. */
  protected static String sizeString(double value, String unit)
  {
    String s = StyleUtils.cleanDecimalZeros(StyleUtils.getUSLocaleFormat(value), 1);
    if (unit != null && !unit.equalsIgnoreCase("px"))
      s += unit;
    return s;
  }

  protected static String sizeString(SizeDefinition sd)
  {
    return sizeString(sd.getValue(), sd.getUnit());
  }

  /** An XML attribute with a leading blank, or nothing for a null value. */
  protected static String attr(String name, Object value)
  {
    if (value == null)
      return "";
    return " " + name + "=\"" + XMLUtil.replaceXMLEntities(value.toString()) + "\"";
  }
}
