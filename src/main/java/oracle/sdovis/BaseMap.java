package oracle.sdovis;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.mapviewer.share.util.LogFactory;

/**
 * A base map: an ordered list of predefined themes, each with its display options, plus custom
 * tags and an initial view center.
 */
public class BaseMap implements Serializable
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  /** a theme of the base map and its options */
  public static class PredefinedThemeDesc implements Serializable
  {
    public String name;
    public ThemeDecorator mods;
  }

  protected String name;
  protected String description;
  protected PredefinedThemeDesc[] themes;
  protected Hashtable customTags = new Hashtable();
  protected double initX, initY;

  public BaseMap()
  {
  }

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public PredefinedThemeDesc[] getThemes() { return themes; }
  public void setThemes(PredefinedThemeDesc[] themes) { this.themes = themes; }
  public Hashtable getCustomTags() { return customTags; }
  public void setCustomTags(Hashtable tags) { customTags = tags; }
  public double getInitX() { return initX; }
  public void setInitX(double x) { initX = x; }
  public double getInitY() { return initY; }
  public void setInitY(double y) { initY = y; }

  /** Adds the themes of the map, in order, to the map maker (from its master data source). */
  public void addMapToMapMaker(DBMapMaker mapper)
  {
    addThemes(mapper, themes);
  }

  /** A theme that can not be added is logged and left out. */
  protected static void addThemes(DBMapMaker mapper, PredefinedThemeDesc[] list)
  {
    for (int i = 0; list != null && i < list.length; i++)
    {
      try
      {
        if (mapper.addPredefinedTheme(list[i].name, mapper.getMasterDataSource(),
                                      mapper.getNumThemes(), list[i].mods, null, null) == null)
          log.warning("cannot add theme " + list[i].name + " of base map.");
      }
      catch (Exception e)
      {
        log.log(Level.WARNING, "cannot add theme " + list[i].name + " of base map.", e);
      }
    }
  }
}
