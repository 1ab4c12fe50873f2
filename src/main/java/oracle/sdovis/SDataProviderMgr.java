package oracle.sdovis;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

/**
 * The registered spatial data providers (of custom geometry themes), by id.
 */
public class SDataProviderMgr
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  private static final Hashtable providers = new Hashtable();

  /**
   * Loads and initializes the provider class (from the given jar or folder,
   * or from the application's class path when null).
   */
  public static boolean registerProvider(String id, String className, String classPath,
                                         Properties params) throws Exception
  {
    ClassLoader cl = SDataProviderMgr.class.getClassLoader();
    if (classPath != null)
      cl = new URLClassLoader(new URL[] { new File(classPath).toURI().toURL() }, cl);
    boolean registered = false;
    try
    {
    SDataProvider p =
      (SDataProvider) Class.forName(className, true, cl).getDeclaredConstructor().newInstance();
    if (!p.init(params))
    {
      log.warning("spatial data provider " + id + " failed to initialize.");
      return false;
    }
    Object old = providers.put(id.toUpperCase(), p);
    registered = true;
    if (old != null)
      ((SDataProvider) old).destroy();
    return true;
    }
    finally
    {
      if (!registered && classPath != null)
        ((URLClassLoader) cl).close();
    }
  }

  public static SDataProvider getProvider(String id)
  {
    return id == null ? null : (SDataProvider) providers.get(id.toUpperCase());
  }
}
