/*
 * Adds themes to a map renderer bound to one master data source and manages that source's caches.
 * Predefined themes are looked up in the data source's theme cache and turned into Theme
 * subclasses by createTheme. Request themes (JDBC, annotation, topology, custom geometry) are
 * built from definitions assembled here. Each theme then goes to addTheme at the given index.
 * Where an add or invalidate method takes a data source name, null means the master data source.
 * Style edits go through the master source's StyleCache, and geometry invalidations go through
 * CacheMgr2.
 */
package oracle.sdovis;

import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.ds.DataSourceI;
import oracle.sdovis.style.Style;
import oracle.sdovis.theme.AnnotationTextThemeDefinition;
import oracle.sdovis.theme.CustomGeomThemeDefinition;
import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.GeoRasterThemeDefinition;
import oracle.sdovis.theme.ImageThemeDefinition;
import oracle.sdovis.theme.NetworkThemeDefinition;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.ShadedReliefThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.sdovis.theme.TopologyThemeDefinition;
import oracle.sdovis.theme.WFSThemeDefinition;
import oracle.sdovis.theme.WMSMapThemeDefinition;

/**
 * The map renderer bound to a data source (its master data source), as the
 * server pools it: it adds the themes defined in the data source's metadata
 * or given by a request (JDBC queries, topology, annotation, custom
 * geometry), and manages the caches of the data source.
 */
public class DBMapMaker extends MapMaker
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  public DBMapMaker(String dataSource)
  {
    // This name is the one every cache method uses, and the default for the add methods.
    setMasterDataSource(dataSource);
  }

  /** a new connection of the master data source (the caller closes it) */
  public Connection getJDBCConnection() throws SQLException
  {
    return DSUtil.getDBConnection(masterDataSource, ctx);
  }

  public void destroy()
  {
    // Leaves the renderer with no themes, live features or image; the master data source stays
    // set.
    removeAllThemes();
    liveFeatures.clear();
    image = null;
  }

  // ================================================================ predefined themes

  /** the definition of a theme in the metadata of a data source */
  public static ThemeDefinition getThemeDefinition(String name, String ds)
  {
    // Only database data sources keep a theme cache, so any other kind of source, an unknown or
    // null source name, or a null theme name gives null.
    DataSourceI d = ds == null ? null : DSManager.get(ds);
    if (!(d instanceof AbstractDBDataSource) || name == null)
      return null;
    return ((AbstractDBDataSource) d).getThemeCache().getOrLoadThemeDefinition(name);
  }

  /** a theme of the kind its definition tells */
  public static Theme createTheme(String name, ThemeDefinition def, Object[] binds)
  {
    Theme t;
    // Only the predefined, dynamic geometry and GeoRaster themes receive the bind values; the
    // other kinds are built without them.
    if (def instanceof PredGeomThemeDefinition)
      t = new PredefinedGeometryTheme(name, (PredGeomThemeDefinition) def, binds);
    else if (def instanceof DynGeomThemeDefinition)
      t = new DynamicGeometryTheme((DynGeomThemeDefinition) def, binds);
    else if (def instanceof ImageThemeDefinition)
      t = new ImageTheme((ImageThemeDefinition) def);
    else if (def instanceof GeoRasterThemeDefinition)
      t = new GeoRasterTheme((GeoRasterThemeDefinition) def, binds);
    else if (def instanceof NetworkThemeDefinition)
      t = new NetworkTheme((NetworkThemeDefinition) def);
    else if (def instanceof ShadedReliefThemeDefinition)
      t = new ShadedReliefTheme((ShadedReliefThemeDefinition) def);
    else if (def instanceof TopologyThemeDefinition)
      t = new TopologyTheme((TopologyThemeDefinition) def);
    else if (def instanceof WFSThemeDefinition)
      t = new WFSTheme((WFSThemeDefinition) def);
    else if (def instanceof CustomGeomThemeDefinition)
      t = new CustomGeomTheme((CustomGeomThemeDefinition) def);
    else if (def instanceof AnnotationTextThemeDefinition)
      t = new AnnotationTextTheme((AnnotationTextThemeDefinition) def);
    else if (def instanceof WMSMapThemeDefinition)
      t = new WMSMapTheme((WMSMapThemeDefinition) def);
    else
      return null;
    // The caller's name replaces the one the constructor set; a null name leaves the constructor's
    // name in place.
    if (name != null)
      t.name = name;
    return t;
  }

  /**
   * Adds a theme of the data source's metadata (defined by the template
   * theme, if given), with the given display options. Options of a base map
   * are copied, so a request can change them. Returns null if there is no
   * such theme.
   */
  public Theme addPredefinedTheme(String name, String ds, int index, ThemeDecorator deco,
                                  Object[] binds, String template)
  {
    if (ds == null)
      ds = masterDataSource;
    // With a template, the definition comes from the template theme, while the new theme still
    // takes the requested name.
    ThemeDefinition def = getThemeDefinition(template != null ? template : name, ds);
    Theme t = def == null ? null : createTheme(name, def, binds);
    if (t == null)
    {
      log.warning("cannot find theme " + name + " in data source " + ds);
      return null;
    }
    // Only an exact ThemeDecorator, not a subclass, is copied and marked as part of a base map; a
    // subclass or null is set as given.
    if (deco != null && deco.getClass() == ThemeDecorator.class)
    {
      deco = copy(deco);
      deco.partOfBaseMap = true;
    }
    t.setDecorator(deco);
    addTheme(t, index);
    return t;
  }

  public Theme addPredefinedTheme(String name, int index, double minScale, double maxScale)
  {
    return addPredefinedTheme(name, masterDataSource, index, minScale, maxScale, false, 0,
                              false, false, true, null);
  }

  public Theme addPredefinedTheme(String name, String ds, int index, double minScale,
                                  double maxScale, boolean labelAlwaysOn, int minimumPixels,
                                  boolean fixedSVGLabel, boolean selectableInSVG,
                                  boolean fastUnpickle, Object[] binds)
  {
    // Fresh options are built from the arguments: negative minimum pixels become 0, and fast
    // unpickling is on if it is asked for or if the renderer's own setting is on.
    ThemeDecorator d = new ThemeDecorator();
    d.setMinScale(minScale);
    d.setMaxScale(maxScale);
    d.setLabelAlwaysOn(labelAlwaysOn);
    d.setMinimumFeatureSizePx(Math.max(0, minimumPixels));
    d.setFixedSVGLabel(fixedSVGLabel);
    d.setSelectableInSVG(selectableInSVG);
    d.setFastUnpickle(fastUnpickle || getFastUnpickle());
    // The theme is added with null options first, and the options built here replace them
    // afterwards, so this decorator is neither copied nor marked as a base map.
    Theme t = addPredefinedTheme(name, ds, index, null, binds, null);
    if (t != null)
      t.setDecorator(d);
    return t;
  }

  /* a copy of the options (all their state is in public fields) */
  private static ThemeDecorator copy(ThemeDecorator d)
  {
    ThemeDecorator c = new ThemeDecorator();
    // getFields returns the public fields, inherited ones included, and the static and final ones
    // are skipped. Each remaining value is assigned as is, so object-valued fields in the copy
    // refer to the same objects as the source.
    for (java.lang.reflect.Field f : ThemeDecorator.class.getFields())
      if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
        try
        {
          f.set(c, f.get(d));
        }
        catch (IllegalAccessException e)
        {
          // A field that cannot be set is logged at FINER and keeps its default value in the copy.
          log.finer(e.getMessage());
        }
    return c;
  }

  // ================================================================ request themes

  private static int srid(String s)
  {
    try
    {
      // Null, blank or non-numeric SRID text gives 0, and surrounding spaces are ignored: " 12 "
      // gives 12, while "x" gives 0.
      return s == null || s.trim().length() == 0 ? 0 : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  /** fields named by hidden (info) columns and their display names */
  static Field[] infoColumns(String[] cols, String[] names)
  {
    // A null or empty column list gives null rather than an empty array.
    if (cols == null || cols.length == 0)
      return null;
    Field[] f = new Field[cols.length];
    for (int i = 0; i < cols.length; i++)
    {
      f[i] = new Field(cols[i], (String) null);
      // The display name is the matching entry of names when that entry exists and is non-null;
      // otherwise it is the column name. This means names may be shorter than cols.
      f[i].setDisplayName(names != null && i < names.length && names[i] != null ? names[i] : cols[i]);
    }
    return f;
  }

  /**
   * Turns request parameters into a dynamic geometry definition, which the JDBC and topology add
   * methods share. The SRID text goes through srid, so bad text gives 0, and asis becomes the
   * passthrough flag.
   */
  static DynGeomThemeDefinition jdbcDefinition(String name, String ds, String query, String geomCol,
                                               String sridStr, String style, String labelCol,
                                               String labelStyle, boolean asis, String[] hiddenCols,
                                               String[] hiddenNames)
  {
    DynGeomThemeDefinition def = new DynGeomThemeDefinition(name, ds, query, geomCol, srid(sridStr));
    def.setPassthrough(asis);
    def.setFeatureStyleName(style);
    def.setLabelColumn(labelCol);
    def.setLabelStyleName(labelStyle);
    def.setIdentifiableColumns(infoColumns(hiddenCols, hiddenNames));
    return def;
  }

  /** adds a theme of features from a SQL query (a JDBC theme) */
  public Theme addJDBCTheme(String name, String ds, String query, String geomCol, String sridStr,
                            String style, String labelCol, String labelStyle, boolean asis,
                            int index, String[] hiddenCols, String[] hiddenNames, double minDist,
                            boolean labelAlwaysOn, boolean fixedSVGLabel)
  {
    // Unlike predefined themes, these options are set on the decorator the theme already has
    // rather than on a new one.
    Theme t = new DynamicGeometryTheme(jdbcDefinition(name, ds == null ? masterDataSource : ds,
        query, geomCol, sridStr, style, labelCol, labelStyle, asis, hiddenCols, hiddenNames));
    t.getDecorator().setMinDistBetweenPoints(minDist);
    t.getDecorator().setLabelAlwaysOn(labelAlwaysOn);
    t.getDecorator().setFixedSVGLabel(fixedSVGLabel);
    addTheme(t, index);
    return t;
  }

  public Theme addJDBCTheme(String name, String ds, String query, String geomCol, String sridStr,
                            String style, String labelCol, String labelStyle, String[] hiddenCols,
                            String[] hiddenNames, double minDist, boolean labelAlwaysOn)
  {
    // Appends the theme at the end (index getNumThemes()), with asis and fixed SVG labels both
    // off.
    return addJDBCTheme(name, ds, query, geomCol, sridStr, style, labelCol, labelStyle, false,
                        getNumThemes(), hiddenCols, hiddenNames, minDist, labelAlwaysOn, false);
  }

  /** adds a theme of annotation texts: the query's texts placed at their geometries */
  public Theme addJDBCAnnotationTheme(String name, String ds, String query, String annTable,
                                      String annColumn, String textColumn, int srid, boolean asis,
                                      int index)
  {
    if (ds == null)
      ds = masterDataSource;
    // The query, text column and asis go to the AnnotationTextTheme constructor, not to the
    // definition.
    AnnotationTextThemeDefinition def =
      new AnnotationTextThemeDefinition(name, ds, annTable, annColumn, null, null, srid);
    Theme t = new AnnotationTextTheme(def, query, textColumn, asis);
    addTheme(t, index);
    return t;
  }

  /** adds a theme of topology features from a SQL query */
  public Theme addJDBCTopologyTheme(String name, String ds, String query, String topology,
                                    String featureTable, String sridStr, String geomCol,
                                    String style, String labelCol, String labelStyle, boolean asis,
                                    int index, String[] hiddenCols, String[] hiddenNames,
                                    double minDist, boolean labelAlwaysOn)
  {
    if (ds == null)
      ds = masterDataSource;
    // The topology definition names the topology and the feature table. The query definition,
    // built from the same parameters, supplies the features, and TopologyTheme receives both.
    TopologyThemeDefinition def = new TopologyThemeDefinition(name, ds, topology, featureTable,
                                                              geomCol, null, null, srid(sridStr), 3);
    DynGeomThemeDefinition q = jdbcDefinition(name, ds, query, geomCol, sridStr, style, labelCol,
                                              labelStyle, asis, hiddenCols, hiddenNames);
    Theme t = new TopologyTheme(def, q);
    t.getDecorator().setMinDistBetweenPoints(minDist);
    t.getDecorator().setLabelAlwaysOn(labelAlwaysOn);
    addTheme(t, index);
    return t;
  }

  /** adds a theme that shows the edges, nodes and faces of a topology */
  public Theme addJDBCTopologyDebugTheme(String name, String ds, String topology,
                                         String featureTable, String sridStr, String edgeStyle,
                                         String directionStyle, int directionSize,
                                         String edgeLabelStyle, String nodeStyle,
                                         String nodeLabelStyle, String faceStyle,
                                         String faceLabelStyle, boolean asis, int index)
  {
    if (ds == null)
      ds = masterDataSource;
    TopologyThemeDefinition def = new TopologyThemeDefinition(name, ds, topology, featureTable,
                                                              null, null, null, srid(sridStr), 3);
    // The seven style names must stay in this order: edge, direction, edge label, node, node
    // label, face, face label.
    Theme t = new TopologyTheme(def, new String[] { edgeStyle, directionStyle, edgeLabelStyle,
                                                    nodeStyle, nodeLabelStyle, faceStyle,
                                                    faceLabelStyle }, directionSize);
    addTheme(t, index);
    return t;
  }

  /** adds a theme of the features of a spatial data provider */
  public Theme addCustomGeomTheme(String name, String providerId, Properties props,
                                  String geomCol, String sridStr, String style, String labelCol,
                                  String labelStyle, String[] hiddenCols, String[] hiddenNames,
                                  String[] attributes, int index)
  {
    // Unlike the other request themes, this one is always tied to the master data source. The
    // explicit column, style and attribute arguments override anything taken from the definition's
    // styling rules.
    CustomGeomThemeDefinition def =
      new CustomGeomThemeDefinition(name, providerId, props, srid(sridStr), null, null);
    def.setDataSourceName(masterDataSource);
    def.setIdentifiableColumns(infoColumns(hiddenCols, hiddenNames));
    Theme t = new CustomGeomTheme(def, geomCol, style, labelCol, labelStyle, attributes);
    addTheme(t, index);
    return t;
  }

  // ================================================================ caches

  public Style getStyleWithName(String name)
  {
    return getStyleWithName(name, masterDataSource, ctx);
  }

  public void addStyleToCache(Style s, String name)
  {
    // Edited styles live in the master data source's StyleCache; if that source has no cache,
    // nothing happens.
    StyleCache c = DSManager.getStyleCache(masterDataSource);
    if (c != null)
      c.addStyleToEditedList(name, s);
  }

  public void deleteStyleFromCache(String name)
  {
    StyleCache c = DSManager.getStyleCache(masterDataSource);
    if (c != null)
    {
      // The style is removed from both the edited list and the cache itself.
      c.removeStyleFromEditedList(name);
      c.remove(name);
    }
  }

  public void removeAllCachedStyles()
  {
    // Only the edited list is cleared here; unlike deleteStyleFromCache, remove is not called.
    StyleCache c = DSManager.getStyleCache(masterDataSource);
    if (c != null)
      c.clearStyleEditedList();
  }

  public void clearOwnerTableSridCache()
  {
    DataSourceI d = DSManager.get(masterDataSource);
    // Only a database data source that has this cache is cleared; any other case is skipped.
    if (d instanceof AbstractDBDataSource && ((AbstractDBDataSource) d).getOwnerTableSridCache() != null)
      ((AbstractDBDataSource) d).getOwnerTableSridCache().clear();
  }

  /** drops the cached geometries of a theme */
  public void invalidateThemeDataCache(String theme, String ds)
  {
    ThemeDefinition def = getThemeDefinition(theme, ds == null ? masterDataSource : ds);
    if (def instanceof PredGeomThemeDefinition)
    {
      PredGeomThemeDefinition p = (PredGeomThemeDefinition) def;
      // Removes the theme's main cache group, then one group for each value in its SRID cache,
      // with each value taken as a group name.
      CacheMgr2.removeGroup(p.getCacheSubRegionName(), p.getCacheGroupName());
      for (Object g : p.getSRidCache().values())
        CacheMgr2.removeGroup(p.getCacheSubRegionName(), (String) g);
    }
  }

  /** drops the cached geometries of all themes of a data source */
  public void inavlidateAllThemeDataCaches(String ds)
  {
    // The key passed to CacheMgr2.removeGroups is '#' followed by the data source name.
    CacheMgr2.removeGroups("#" + (ds == null ? masterDataSource : ds));
  }
}
