package oracle.lbs.mapcommon;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A non-spatial data provider request: the provider, the theme whose
 * features it joins (by a key column), an optional rendering style, the
 * provider parameters and the context objects of the calling request
 * ("mv-oms-request", "mv-http-session").
 */
public class NsDpInfo implements Serializable
{
  static final long serialVersionUID = 1L;

  private String dpId;
  private String theme;
  private String customRenderStyle;
  private String joinColumnSpatial;
  private boolean showUnmatched;
  private Properties dpParams;
  private transient Hashtable contextObjects;

  public String getDpId() { return dpId; }
  public void setDpId(String id) { dpId = id; }

  public String getTheme() { return theme; }
  public void setTheme(String t) { theme = t; }

  public String getCustomRenderStyle() { return customRenderStyle; }
  public void setCustomRenderStyle(String s) { customRenderStyle = s; }

  public String getJoinColumnSpatial() { return joinColumnSpatial; }
  public void setJoinColumnSpatial(String c) { joinColumnSpatial = c; }

  /** whether features without a match in the provider's data are drawn */
  public boolean isShowUnmatched() { return showUnmatched; }
  public void setShowUnmatched(boolean b) { showUnmatched = b; }

  public Properties getDpParams() { return dpParams; }
  public void setDpParams(Properties p) { dpParams = p; }

  public Hashtable getContextObjects() { return contextObjects; }
  public void setContextObjects(Hashtable h) { contextObjects = h; }
}
