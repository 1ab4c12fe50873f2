/*
 * Keeps one provider per upper-cased id: each is built by reflection and initialized, replacing
 * and destroying any earlier provider under that id.
 */
package oracle.sdovis;

import java.util.Hashtable;
import java.util.Properties;

/**
 * The registered non-spatial data providers, by id.
 */
public class NSDataProviderMgr
{
  private static final Hashtable providers = new Hashtable();

  public static void registerProvider(String id, String className, Properties params)
      throws Exception
  {
    NSDataProvider p = (NSDataProvider) Class.forName(className).getDeclaredConstructor().newInstance();
    // Throwing before the put leaves any earlier provider registered.
    if (!p.init(params))
      throw new Exception("Non-spatial data provider " + id + " failed to initialize.");
    Object old = providers.put(id.toUpperCase(), p);
    if (old != null)
      ((NSDataProvider) old).destroy();
  }

  public static NSDataProvider getProvider(String id)
  {
    // A null id finds nothing; lookup ignores case.
    return id == null ? null : (NSDataProvider) providers.get(id.toUpperCase());
  }
}
