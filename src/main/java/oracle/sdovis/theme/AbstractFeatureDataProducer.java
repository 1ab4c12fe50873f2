/*
 * Base for feature producers that load their own features: a subclass's prepareData hands its list
 * to setFeatures, which wraps it in a new in-memory LocalThemeDataProducer. Every read method then
 * delegates to that holder, and each answers 0 or null before the first load. toMap is the shared
 * step that brings a loaded geometry into the map's SRID, shifts it to the query window and
 * projects it.
 */
package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.util.ArrayList;

import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.SRS;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * The common part of the producers that build their features themselves
 * (WFS, spatial data providers): the loaded features are held in a local
 * producer.
 */
public abstract class AbstractFeatureDataProducer implements ThemeDataProducer
{
  protected Theme owner;
  protected LocalThemeDataProducer features;
  /**
   * Volatile so that a flag set by abort from another thread is seen by a subclass's loading loop.
   */
  protected volatile boolean aborted;

  protected AbstractFeatureDataProducer(Theme owner)
  {
    this.owner = owner;
  }

  public Theme getTheme() { return owner; }

  protected int setFeatures(ArrayList list)
  {
    features = new LocalThemeDataProducer(owner);
    // An aborted load stores no features, so the count returned is 0.
    features.setStyledFeatures(aborted ? new ArrayList() : list);
    return features.size();
  }

  /**
   * The geometry in the map's SRID (transformed through the connection or the
   * master data source), moved to the window and projected; null if it can
   * not be shown.
   */
  protected static JSDOGeometry toMap(JGeometry g, int srid, VisContext ctx, Connection conn)
      throws Exception
  {
    if (g == null)
      return null;
    // A geometry without an SRID takes the given one, so the transformation below can apply; for
    // example, an SRID of 0 with srid 8307 becomes 8307.
    if (g.getSRID() <= 0 && srid > 0)
      g.setSRID(srid);
    int master = ctx.getMasterSRID();
    // Transforms only when both SRIDs are known and differ: through the connection if one is
    // given, otherwise through the master data source by name.
    if (master > 0 && g.getSRID() > 0 && g.getSRID() != master)
      g = conn != null ? Util.transform(conn, g, g.getSRID(), master)
                       : Util.processSRIDConversion(ctx.getMasterDataSourceName(), g, master);
    JSDOGeometry jg = ctx.getSrs().shift(JSDOGeometry.recast(g), ctx.getQueryWindow());
    // Skipped when the shift gave null, and that null is returned.
    if (ctx.getProjection() != null && jg != null)
      jg = SRS.proj(jg, ctx.getProjection(), 0);
    return jg;
  }

  public void postPreparation(VisContext ctx) { }
  public int size() { return features == null ? 0 : features.size(); }
  public StyledFeature getStyledFeature(int i) { return features == null ? null : features.getStyledFeature(i); }
  public StyledFeature[] getStyledFeatures() { return features == null ? null : features.getStyledFeatures(); }

  public void setStyledFeatures(StyledFeature[] f)
  {
    features = new LocalThemeDataProducer(owner);
    features.setStyledFeatures(f);
  }

  public double[] getDataMBR() { return features == null ? null : features.getDataMBR(); }

  public StyledFeature[] getSelectedFeatures(Rectangle2D w)
  {
    return features == null ? null : features.getSelectedFeatures(w);
  }

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D w, String name)
  {
    return features == null ? null : features.getSelectedFeaturesAsTheme(w, name);
  }

  public StyledFeature getNewStyledFeatureInstance() { return new StyledFeature(); }
  public void abort() { aborted = true; }

  public void destroy()
  {
    if (features != null)
      features.destroy();
    features = null;
  }
}
