package oracle.lbs.mapcommon;

import java.io.Serializable;

/**
 * The identify element of a map request: the theme whose features are
 * identified, the style that highlights them, the columns to select and
 * the device point clicked by the user.
 */
public class ThemeIdentify implements Serializable
{
  static final long serialVersionUID = 1L;

  public String themeName;
  public String highlightFeatureStyleName;
  public String[] selectList;
  public int[] userClick;
}
