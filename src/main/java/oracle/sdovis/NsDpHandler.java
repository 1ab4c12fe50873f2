package oracle.sdovis;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.NsDpInfo;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;

/**
 * Joins the data of a non-spatial data provider to the features of one theme
 * of a map, as a request asks for it.
 */
public class NsDpHandler
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private final NsDpInfo info;

  public NsDpHandler(NsDpInfo info)
  {
    this.info = info;
  }

  public NsDpInfo getInfo() { return info; }

  public boolean handles(Theme t)
  {
    return t != null && t.getName() != null && t.getName().equalsIgnoreCase(info.getTheme());
  }

  /**
   * Replaces the features of the theme with the joined ones: each feature gets
   * the provider's row of its key as renderable attributes and the custom
   * rendering style; a feature without data is dropped unless unmatched
   * features are shown.
   */
  public void join(Theme t) throws DataException
  {
    NSDataProvider p = NSDataProviderMgr.getProvider(info.getDpId());
    if (p == null)
    {
      log.warning("non-spatial data provider not found: " + info.getDpId());
      return;
    }
    StyledFeature[] fs = t.getStyledFeatures();
    if (fs == null || fs.length == 0)
      return;
    String[] keys = new String[fs.length];
    for (int i = 0; i < fs.length; i++)
      keys[i] = getKey(fs[i]);
    Properties params = new Properties();
    if (info.getDpParams() != null)
      params.putAll(info.getDpParams());
    if (info.getContextObjects() != null)
      for (Enumeration e = info.getContextObjects().keys(); e.hasMoreElements(); )
      {
        Object k = e.nextElement();
        params.put(k, info.getContextObjects().get(k));
      }
    Field[][] rows;
    try
    {
      rows = p.getData(params, keys);
    }
    catch (Exception e)
    {
      throw new DataException("non-spatial data provider " + info.getDpId() + " failed.", e);
    }
    ArrayList kept = new ArrayList();
    for (int i = 0; i < fs.length; i++)
    {
      Field[] row = rows == null || i >= rows.length ? null : rows[i];
      if (row == null)
      {
        if (info.isShowUnmatched())
          kept.add(fs[i]);
        continue;
      }
      fs[i].setRenderableAttributes(row);
      StringBuffer meta = new StringBuffer();
      for (int j = 0; j < row.length; j++)
        meta.append(j > 0 ? "," : "").append(row[j] == null ? "" : row[j].getName());
      fs[i].setNsdpMetaInfo(meta.toString());
      if (info.getCustomRenderStyle() != null)
      {
        fs[i].setFeatureStyle(null);
        fs[i].setFeatureStyleName(info.getCustomRenderStyle());
        fs[i].setRenderingRules(null);
      }
      kept.add(fs[i]);
    }
    t.getProducer().setStyledFeatures((StyledFeature[]) kept.toArray(new StyledFeature[kept.size()]));
  }

  /* the feature's value of the join column, or its key */
  private String getKey(StyledFeature f)
  {
    String col = info.getJoinColumnSpatial();
    if (col != null)
      for (Field[] a : new Field[][] { f.getIdentifiableAttributes(), f.getRenderableAttributes() })
        for (int i = 0; a != null && i < a.length; i++)
          if (a[i] != null && col.equalsIgnoreCase(a[i].getName()))
            return a[i].isNull() ? null : a[i].toString();
    return f.getID();
  }
}
