package oracle.mapviewer.share.style;

import java.awt.Font;
import java.io.Serializable;

/**
 * A TrueType font stored in a style table (type TTF): its name, description, the font file bytes
 * and the AWT font created from them. Glyph markers refer to it by name.
 */
public class TruetypeFont implements Serializable
{
  static final long serialVersionUID = 4400529134719652375L;

  String name = null;
  String description = null;
  byte[] fontData = null;
  Font font = null;

  public TruetypeFont()
  {
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }

  public void setFontData(byte[] fontData) { this.fontData = fontData; }

  public Font getFont() { return font; }
  public void setFont(Font font) { this.font = font; }
}
