package oracle.mapviewer.share.stylex;

import java.awt.Color;
import java.io.Serializable;

/**
 * Name and color of one slice of a pie chart style.
 */
public class PieSliceInfo implements Serializable
{
  static final long serialVersionUID = -1583093374650337210L;

  String name = null;
  Color color = null;

  public PieSliceInfo()
  {
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public Color getColor() { return color; }
  public void setColor(Color color) { this.color = color; }
}
