package oracle.mapviewer.share.style;

import java.io.Serializable;

/**
 * Data model of a style: the values a style definition holds, without the Java2D objects a
 * renderer derives from them. toXMLString writes the definition that the style's parser reads.
 */
public interface StyleModel extends Serializable, Cloneable
{
  /** Type code: 1 COLOR, 2 MARKER, 3 LINE, 4 AREA, 5 TEXT, 9 ADVANCED. */
  public int getType();

  /** Type name as stored in the TYPE column of a style table. */
  public String getTypeName();

  public String getName();

  public void setName(String name);

  public String getDescription();

  public void setDescription(String description);

  public String toXMLString();

  public Object clone();
}
