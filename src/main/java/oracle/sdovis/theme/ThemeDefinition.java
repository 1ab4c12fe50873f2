package oracle.sdovis.theme;

import java.io.Serializable;
import java.util.Hashtable;

import oracle.mapviewer.share.Field;
import oracle.sdovis.ThemeStyleInfo;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;

/**
 * What a theme shows and where its data comes from: name, data source, SRID, fetch size, custom
 * tags and the columns shown when a feature is identified. The kinds of theme extend it.
 */
public abstract class ThemeDefinition implements Serializable
{
  protected String name;
  protected String dataSourceName;
  protected String description;
  protected int srid;
  protected int fetchSize = 100;
  protected Hashtable customTags = new Hashtable();
  protected Field[] identifiableColumns;

  protected ThemeDefinition()
  {
  }

  protected ThemeDefinition(String name, String dataSourceName, int srid)
  {
    this.name = name;
    this.dataSourceName = dataSourceName;
    this.srid = srid;
  }

  /** GEOM_PREDEFINED, GEOM_DYNAMIC, IMAGE, GEORASTER, NETWORK, WMS, ... */
  public abstract String getThemeType();

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public String getDataSourceName() { return dataSourceName; }
  public void setDataSourceName(String ds) { dataSourceName = ds; }
  public String getDescription() { return description; }
  public void setDescription(String d) { description = d; }
  public int getSrid() { return srid; }
  public void setSrid(int srid) { this.srid = srid; }
  public int getFetchSize() { return fetchSize; }
  public void setFetchSize(int n) { fetchSize = n; }
  public Field[] getIdentifiableColumns() { return identifiableColumns; }
  public void setIdentifiableColumns(Field[] f) { identifiableColumns = f; }

  public Hashtable getCustomTags() { return customTags; }
  public void addCustomTag(String tag, String value) { customTags.put(tag, value); }
  public void clearCustomTags() { customTags.clear(); }

  /** Whether the theme's database is release 9i. */
  public boolean is9i()
  {
    Object ds = DSManager.get(dataSourceName);
    return (ds instanceof AbstractDBDataSource) && ((AbstractDBDataSource) ds).is9i();
  }

  /** The styles the theme uses; null when it names none. */
  public ThemeStyleInfo[] getStyleList()
  {
    return null;
  }

  public BasicThemeInfo getBasicThemeInfo()
  {
    return new BasicThemeInfo(getThemeType(), null, null, null, srid);
  }
}
