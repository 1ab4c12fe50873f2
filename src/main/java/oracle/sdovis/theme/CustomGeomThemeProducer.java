/*
 * Loads a custom geometry theme's features from the spatial data provider its definition names.
 * prepareData merges the parameters, asks the provider for the column names and for the rows in
 * the window, and turns each row with a placeable geometry into a StyledFeature through toMap.
 * Columns are matched to the geometry, label and key columns by name, ignoring case, and fields
 * builds the attribute lists. The list goes to setFeatures; failures other than DataException are
 * wrapped in one.
 */
package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Properties;

import oracle.mapviewer.share.Field;
import oracle.sdovis.CustomGeomTheme;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.SDataProvider;
import oracle.sdovis.SDataProviderMgr;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.spatial.geometry.JGeometry;

/**
 * Loads the features of a custom geometry theme from its spatial data
 * provider: the provider's rows in the window, with the spatial, key and
 * label columns the theme names.
 */
public class CustomGeomThemeProducer extends AbstractFeatureDataProducer
{
  private final CustomGeomTheme theme;
  private final CustomGeomThemeDefinition def;
  private Properties runtimeProperties;

  public CustomGeomThemeProducer(Theme owner)
  {
    super(owner);
    theme = (CustomGeomTheme) owner;
    def = (CustomGeomThemeDefinition) owner.getDefinition();
  }

  /** the parameters of the request, passed to the provider with the theme's */
  public void setRuntimeProperties(Properties p)
  {
    runtimeProperties = p;
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    aborted = false;
    if (!owner.checkScale(ctx))
      return setFeatures(new java.util.ArrayList());
    SDataProvider p = SDataProviderMgr.getProvider(def.getProviderId());
    if (p == null)
      throw new DataException("spatial data provider not registered: " + def.getProviderId());
    // Each later putAll overrides earlier keys, so the request's properties win over the
    // definition's.
    Properties params = new Properties();
    if (def.getProviderParameters() != null)
      params.putAll(def.getProviderParameters());
    if (def.getRuntimeProperties() != null)
      params.putAll(def.getRuntimeProperties());
    if (runtimeProperties != null)
      params.putAll(runtimeProperties);
    try
    {
      String[] cols = p.getColumnNames(params);
      Object[][] rows = p.getRows(params, window, def.getSrid());
      int gc = find(cols, theme.getGeomColumn()), lc = find(cols, theme.getLabelColumn()),
          kc = find(cols, def.getKeyColumn());
      String[] attrs = theme.getAttributes();
      Field[] info = def.getIdentifiableColumns();
      ArrayList list = new ArrayList();
      for (int r = 0; rows != null && r < rows.length && !aborted; r++)
      {
        Object[] row = rows[r];
        // When no column is named as the geometry column, the first JGeometry value in the row is
        // used, searched again for each row.
        int g = gc;
        for (int i = 0; g < 0 && i < row.length; i++)
          if (row[i] instanceof JGeometry)
            g = i;
        // Rows without a geometry, or whose geometry toMap cannot place, are skipped.
        JSDOGeometry jg = g < 0 ? null : toMap((JGeometry) row[g], def.getSrid(), ctx, null);
        if (jg == null)
          continue;
        StyledFeature sf = new StyledFeature();
        sf.setGeometry(jg);
        // Without a key column, or with a null key, the row's index becomes the id; for example,
        // the fourth row gets 3.
        sf.setID(kc >= 0 && row[kc] != null ? row[kc].toString() : String.valueOf(r));
        if (lc >= 0 && row[lc] != null)
          sf.setLabel(row[lc].toString());
        sf.setDataSource(def.getDataSourceName());
        sf.setFeatureStyleName(theme.getFeatureStyleName());
        sf.setLabelStyleName(theme.getLabelStyleName());
        sf.setRenderingRules(def.getRenderingRules());
        // When the theme names no attributes, all the non-spatial columns are used.
        sf.setRenderableAttributes(fields(cols, row, attrs, g));
        if (info != null)
        {
          String[] names = new String[info.length];
          for (int i = 0; i < info.length; i++)
            names[i] = info[i].getName();
          Field[] f = fields(cols, row, names, g);
          for (int i = 0; i < f.length; i++)
            if (f[i] != null)
              f[i].setDisplayName(info[find(names, f[i].getName())].getDisplayName());
          sf.setIdentifiableAttributes(f);
        }
        sf.setAllowNakedPoints(owner.getDecorator().allowNakedPoints);
        list.add(sf);
      }
      return setFeatures(list);
    }
    catch (DataException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new DataException("spatial data provider " + def.getProviderId() + " failed.", e);
    }
  }

  private static int find(String[] cols, String name)
  {
    // Returns -1 when cols or name is null or when no column matches.
    for (int i = 0; cols != null && name != null && i < cols.length; i++)
      if (name.equalsIgnoreCase(cols[i]))
        return i;
    return -1;
  }

  /* the fields of the named columns (all but the spatial one when none are named) */
  private static Field[] fields(String[] cols, Object[] row, String[] names, int geomCol)
  {
    ArrayList l = new ArrayList();
    for (int i = 0; cols != null && i < cols.length && i < row.length; i++)
    {
      // The geometry column is left out; when names are given, only the matching columns are kept,
      // in the provider's column order.
      if (i == geomCol || (names != null && find(names, cols[i]) < 0))
        continue;
      // Numbers become double fields, other values become strings, and null becomes a field with a
      // null string.
      Field f = row[i] == null ? new Field(cols[i], (String) null) :
                row[i] instanceof Number ? new Field(cols[i], ((Number) row[i]).doubleValue()) :
                new Field(cols[i], row[i].toString());
      l.add(f);
    }
    return (Field[]) l.toArray(new Field[l.size()]);
  }
}
