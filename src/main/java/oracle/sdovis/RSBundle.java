package oracle.sdovis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of the rendering engine, read from the StringResources bundles of the default
 * locale. A key found in no bundle is returned as it is.
 */
public class RSBundle
{
  private static final String BUNDLE = "oracle.sdovis.StringResources";

  public static String getMsg(String key)
  {
    try
    {
      return ResourceBundle.getBundle(BUNDLE).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
}
