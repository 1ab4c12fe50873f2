/*
 * Fetches the features of a predefined geometry theme as SimpleFeature objects. getFeatureFromPT
 * resolves the theme through getPredefinedTheme, builds a VisContext carrying the data source
 * name, SRID and query window, and hands the same window to a GeometryFeaturePump. The data source
 * must already be registered with DSManager, as main does before its single query.
 */
package oracle.sdovis.stream;

import java.awt.geom.Rectangle2D;

import oracle.sdovis.PredefinedGeometryTheme;
import oracle.sdovis.RSBundle;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;

public class GeometryGateway
{
  public static SimpleFeature[] getFeatureFromPT(String thmname, String dsname, int srid) throws Exception
  {
    // With no bounds, the window is unbounded: the origin is the lowest finite double, so
    // the width is +inf and the maximum X and Y are +inf.
    return getFeatureFromPT(thmname, dsname, srid,
                            -Double.MAX_VALUE, -Double.MAX_VALUE,
                            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
  }

  public static SimpleFeature[] getFeatureFromPT(String thmname, String dsname, int srid,
                                                 double minx, double miny, double maxx, double maxy) throws Exception
  {
    Theme thm = getPredefinedTheme(thmname, dsname);
    GeometryFeaturePump pump = new GeometryFeaturePump(thm);
    VisContext vctx = new VisContext();
    vctx.setMasterDataSourceName(dsname);
    // A zero or negative srid falls back to 8307, so a call with srid 0 gets the same SRID as
    // main's call.
    if (srid<=0)
    {
      srid = 8307;
    }
    vctx.setMasterSRID(srid);
    // Bounds become an origin plus a size: main's window from -122,33 to -115,39 gives x -122, y
    // 33, width 7 and height 6.
    Rectangle2D.Double filterWindow = new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny);
    vctx.setQueryWindow(filterWindow);

    return pump.getFeatures(vctx, filterWindow);
  }

  static Theme getPredefinedTheme(String thmName, String dsName) throws Exception
  {
    PredefinedGeometryTheme pthm = null;
    ThemeDefinition themeDefinition = null;
    // The registered source must be an AbstractDBDataSource, because the cast fails for any other
    // kind; its theme cache supplies the definition.
    AbstractDBDataSource dds = (AbstractDBDataSource) DSManager.get(dsName);
    themeDefinition = dds.getThemeCache().getOrLoadThemeDefinition(thmName);
    if (themeDefinition == null)
    {
      throw new Exception(RSBundle.getMsg("MAPVIEWER-01002") + " [" + thmName + "]");
    }
    // Only definitions typed GEOM_PREDEFINED are accepted; any other type ends in an exception
    // rather than a null theme.
    if ("GEOM_PREDEFINED".equals(themeDefinition.getThemeType()))
    {
      pthm = new PredefinedGeometryTheme(thmName, (PredGeomThemeDefinition) themeDefinition, null);
    }
    else
    {
      throw new Exception("Theme is not a predefined geometry theme.");
    }
    return pthm;
  }

  public static void main(String[] args) throws Exception
  {
    String dsName = "sdovis_ds";
    try
    {
      DSManager.registerOracleJdbcDS(dsName, "db.example", "21214", "mv", "mvdemo", "<password>", "thin", 2);
    }
    catch (Exception ex)
    {
    }

    SimpleFeature[] features = getFeatureFromPT("THEME_DEMO_CITIES", dsName, 8307, -122.0, 33.0, -115.0, 39.0);
    // getFeatures returns null when the theme data could not be prepared.
    if (features != null)
    {
      System.out.println("features got: " + features.length);
    }
  }

}
