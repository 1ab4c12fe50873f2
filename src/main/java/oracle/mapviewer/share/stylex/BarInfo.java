package oracle.mapviewer.share.stylex;

import java.awt.Color;
import java.io.Serializable;

/**
 * Name and color of one bar of a bar chart style.
 */
public class BarInfo implements Serializable
{
  static final long serialVersionUID = -6449566390458373035L;

  String name = null;
  Color color = null;

  public BarInfo()
  {
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public Color getColor() { return color; }
  public void setColor(Color color) { this.color = color; }
}
