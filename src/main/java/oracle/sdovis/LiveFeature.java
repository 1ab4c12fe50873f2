package oracle.sdovis;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import oracle.mapviewer.share.Field;

/**
 * A feature of a clickable theme as drawn on a map image: where it is on the
 * image, with its key, label and attributes, so a client can identify it.
 */
public class LiveFeature implements Serializable
{
  static final long serialVersionUID = 1L;

  private String themeName, id, label;
  private Rectangle2D bounds;
  private String[] attrNames, attrValues;

  public LiveFeature(String themeName, StyledFeature f, Rectangle2D bounds)
  {
    this.themeName = themeName;
    this.id = f.getID();
    this.label = f.getLabel();
    this.bounds = bounds;
    Field[] a = f.getAttributes();
    if (a != null)
    {
      attrNames = new String[a.length];
      attrValues = new String[a.length];
      for (int i = 0; i < a.length; i++)
        if (a[i] != null)
        {
          attrNames[i] = a[i].getDisplayName() != null ? a[i].getDisplayName() : a[i].getName();
          attrValues[i] = a[i].toString();
        }
    }
  }

  public String getThemeName() { return themeName; }
  public String getID() { return id; }
  public String getLabel() { return label; }
  /** the feature's extent on the image, in pixels */
  public Rectangle2D getBounds() { return bounds; }
  public String[] getAttributeNames() { return attrNames; }
  public String[] getAttributeValues() { return attrValues; }
}
