package oracle.mapviewer.share.stylex;

import java.util.Vector;

import oracle.mapviewer.share.style.AbstractStyleModel;
import oracle.sdovis.style.Style;

/**
 * Model of a collection style: named member styles, each with an optional shape ("point", "line"
 * or "polygon") that limits the geometries it is applied to. The member style objects are set
 * once the names are resolved.
 */
public class CollectionStyleModel extends AbstractStyleModel
{
  static final long serialVersionUID = -7203402367417797740L;

  public static final String POINT_SHAPE = "point";
  public static final String LINE_SHAPE = "line";
  public static final String POLYGON_SHAPE = "polygon";

  Vector names = new Vector();
  Vector styles = new Vector();
  Vector shapes = new Vector();

  public CollectionStyleModel()
  {
    type = 9;
  }

  public Object clone()
  {
    CollectionStyleModel m = (CollectionStyleModel)super.clone();
    m.names = (Vector)names.clone();
    m.styles = (Vector)styles.clone();
    m.shapes = (Vector)shapes.clone();
    return m;
  }

  public String toXMLString()
  {
    StringBuffer sb = new StringBuffer("<CollectionStyle>\n");
    for (int i = 0; i < names.size(); i++)
      sb.append("<style").append(attr("name", names.get(i))).append(attr("shape", shapes.get(i))).append("/>\n");
    return advancedXML(sb.append("</CollectionStyle>\n").toString());
  }

  public void addStyle(String name, Style style, String shape)
  {
    names.add(name);
    styles.add(style);
    shapes.add(shape);
  }

  public int getNumberOfStyles() { return names.size(); }

  public Style getStyle(int i) { return (Style)styles.get(i); }

  public String getStyleName(int i) { return (String)names.get(i); }

  public String getStyleShape(int i) { return (String)shapes.get(i); }

  /** Sets the style object of every member of that name (any case). */
  public void setStyle(String name, Style style)
  {
    for (int i = 0; i < names.size(); i++)
      if (name != null && name.equalsIgnoreCase((String)names.get(i)))
        styles.set(i, style);
  }
}
