package oracle.lbs.mapcommon;

import java.io.Serializable;
import java.util.Vector;

/**
 * What a map shows: the data source, an optional base map, a title and
 * the themes added by the request, in order.
 */
public class MapDefinition implements Serializable
{
  static final long serialVersionUID = 1L;

  private String mapDataSource;
  private String baseMap;
  private String title;
  private Vector themes = new Vector();

  public String getMapDataSource() { return mapDataSource; }
  public void setMapDataSource(String ds) { mapDataSource = ds; }

  public String getBaseMap() { return baseMap; }
  public void setBaseMap(String name) { baseMap = name; }

  public String getTitle() { return title; }
  public void setTitle(String t) { title = t; }

  public void addTheme(ThemeDescriptor theme) { themes.add(theme); }

  /** the themes in order; an empty array when there are none */
  public ThemeDescriptor[] getThemes()
  {
    return (ThemeDescriptor[]) themes.toArray(new ThemeDescriptor[themes.size()]);
  }
}
