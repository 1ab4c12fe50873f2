package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.CacheMgr2;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.style.StylingRule;

/**
 * A theme defined in the theme table on a base table's geometry column. Its geometries are
 * cached per SRID in groups of the geometry cache; with caching mode 2 ("all") the whole theme
 * is pinned in memory and searched through the boxes of its features. Caching modes: 1 normal,
 * 2 all, 3 none.
 */
public class PredGeomThemeDefinition extends VectorThemeDefinition
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  int cachingMode = 1;
  String cacheSubRegionName;
  private String tableAlias;
  private transient PredGeomThemeQueryHelper queryHelper;
  private Hashtable sridCache = new Hashtable();
  /** the pinned features and their boxes (minx, miny, maxx, maxy) */
  private transient StyledFeature[] pinned;
  private transient double[][] pinnedBoxes;

  public PredGeomThemeDefinition(String name, String ds, String baseTable, String geomColumn,
                                 String keyColumn, StylingRule[] rules, int srid)
  {
    super(name, ds, baseTable, geomColumn, keyColumn, rules, srid);
  }

  public String getThemeType() { return "GEOM_PREDEFINED"; }

  public int getCachingMode() { return cachingMode; }
  public void setCachingMode(int mode) { cachingMode = mode; }
  public String getTableAlias() { return tableAlias; }
  public void setTableAlias(String alias) { tableAlias = alias; }
  public String getCacheSubRegionName() { return cacheSubRegionName; }
  public void setCacheSubRegionName(String s) { cacheSubRegionName = s; }
  public PredGeomThemeQueryHelper getQueryHelper() { return queryHelper; }
  public void setQueryHelper(PredGeomThemeQueryHelper h) { queryHelper = h; }

  /** The names of the cache groups made for other SRIDs, by SRID. */
  public Map getSRidCache() { return sridCache; }

  /** The cache group of the geometries in the theme's own SRID. */
  public String getCacheGroupName()
  {
    return baseTable + "_" + geomColumn + "_PDT_GEOM#" + dataSourceName;
  }

  /** The cache group of the geometries in another SRID, null when it has not been made. */
  public String getCacheGroupName(int srid)
  {
    return (String) sridCache.get(new Integer(srid));
  }

  /** Makes the cache group for the SRID (once); false when the cache refuses it. */
  public synchronized boolean createCacheGroup(int srid)
  {
    Integer key = new Integer(srid);
    if (sridCache.get(key) != null)
      return true;
    String group = baseTable + "_" + geomColumn + "_" + srid + "_PDT_GEOM#" + dataSourceName;
    try
    {
      CacheMgr2.createGeomGroup(cacheSubRegionName, group, 0, cachingMode == 2);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "error creating geom cache group.", e);
      return false;
    }
    sridCache.put(key, group);
    return true;
  }

  /** Keeps the features (StyledFeature) of the whole theme for searchStyledFeatures. */
  public synchronized void buildRTree(Vector features)
  {
    StyledFeature[] f = new StyledFeature[features.size()];
    double[][] b = new double[f.length][];
    for (int i = 0; i < f.length; i++)
    {
      f[i] = (StyledFeature) features.get(i);
      double[] m = (f[i].getGeometry() == null) ? null : f[i].getGeometry().getMBR();
      if (m != null)
      {
        int d = m.length / 2;
        b[i] = new double[] { m[0], m[1], m[d], m[d + 1] };
      }
    }
    pinned = f;
    pinnedBoxes = b;
  }

  /** The pinned features whose boxes meet the window; null when nothing is pinned. */
  public synchronized Vector searchStyledFeatures(Rectangle2D window)
  {
    if (pinned == null)
      return null;
    Vector v = new Vector();
    for (int i = 0; i < pinned.length; i++)
    {
      double[] b = pinnedBoxes[i];
      if (b != null && (window == null ||
          (b[0] <= window.getMaxX() && b[2] >= window.getMinX() &&
           b[1] <= window.getMaxY() && b[3] >= window.getMinY())))
        v.add(pinned[i]);
    }
    return v;
  }

  /**
   * The columns of the theme's attributes: its identifiable columns, then the attribute columns
   * of its rules not named yet.
   */
  public Field[] getDistinctAttrColumns()
  {
    ArrayList l = new ArrayList();
    Hashtable seen = new Hashtable();
    for (int i = 0; identifiableColumns != null && i < identifiableColumns.length; i++)
      if (seen.put(identifiableColumns[i].getName().toUpperCase(), "") == null)
        l.add(identifiableColumns[i]);
    for (int i = 0; stylingRules != null && i < stylingRules.length; i++)
    {
      String[] cols = stylingRules[i].getAttributeColumnsAsArray();
      for (int j = 0; cols != null && j < cols.length; j++)
        if (seen.put(cols[j].toUpperCase(), "") == null)
        {
          Field f = new Field(cols[j], (String) null);
          f.setDisplayName(cols[j]);
          l.add(f);
        }
    }
    return (Field[]) l.toArray(new Field[l.size()]);
  }
}
