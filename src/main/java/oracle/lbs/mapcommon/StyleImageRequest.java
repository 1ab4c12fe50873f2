package oracle.lbs.mapcommon;

import java.awt.Color;
import java.io.Serializable;

/**
 * A request for the image of a single style (a legend swatch): the style,
 * its data source, the format (png, png_url, gif or gif_url), the size in
 * pixels, the background color and antialiasing.
 */
public class StyleImageRequest implements Serializable
{
  static final long serialVersionUID = 1L;

  private String dataSource;
  private String styleName;
  private String format = "png";
  private float w = 20, h = 20;
  private Color bg = new Color(255, 255, 255, 0);
  private boolean aa;

  public String getDataSource() { return dataSource; }
  public void setDataSource(String ds) { dataSource = ds; }

  public String getStyleName() { return styleName; }
  public void setStyleName(String name) { styleName = name; }

  public String getFormat() { return format; }
  public void setFormat(String f) { format = f; }

  public float getW() { return w; }
  public void setW(float w) { this.w = w; }

  public float getH() { return h; }
  public void setH(float h) { this.h = h; }

  public Color getBg() { return bg; }
  public void setBg(Color c) { bg = c; }

  public boolean isAa() { return aa; }
  public void setAa(boolean aa) { this.aa = aa; }
}
