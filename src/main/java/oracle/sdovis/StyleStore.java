package oracle.sdovis;

import oracle.mapviewer.share.style.TruetypeFont;
import oracle.sdovis.style.Style;

/**
 * A store of named styles and TrueType fonts, such as the ALL_SDO_STYLES view.
 */
public interface StyleStore
{
  public Style getStyleObject(String name) throws DataException;

  public TruetypeFont getTTFont(String name) throws DataException;
}
