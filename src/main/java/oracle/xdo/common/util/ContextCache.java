package oracle.xdo.common.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ContextCache is a static pool of contexts.
 * 
 */
public class ContextCache
{
  public final static int TYPE_ARCS_HEADER = 16;

  public final static int TYPE_LOCALE_PROPERTY = 34;

  public final static int TYPE_TEMPLATE_CODE = 39;

  /**
   * Shared by all keys that are not a ContextProvider. A ContextProvider key keeps its contexts in
   * the table its getContext() returns.
   */
  protected final static Hashtable _pool = new Hashtable(10);

  /**
   * Removing a context of this type removes all contexts of the key
   */
  public final static int XSLT_CONTEXT = 10001;

  public final static int XSLT_XDO_CONFIG = 10002;

  /**
   * Default initial value - number of entries
   */
  public final static int DEFAULT_INIT_VALUE = 50;

  /**
   * Creates a context for the specified object
   * 
   * @param key
   *          the object that used to discriminate contexts
   * @param type
   *          the type of contexts
   * 
   */
  public final static void addContext(Object key, int type)
  {
    addContext(key, type, new Hashtable(DEFAULT_INIT_VALUE));
  }

  /**
   * Store a context to the cache
   * 
   * @param key
   *          key reference
   * @param type
   *          type value
   * @param ctx
   *          context object to be stored
   */
  public final static void addContext(Object key, int type, Object ctx)
  {
    // A null key or context is ignored without notice.
    if (key != null && ctx != null)
    {
      getPool(key).put(makeKey(key, type), ctx);
    }
  }

  /**
   * Returns all contexts attached to specified key
   * 
   * @param key
   *          key reference
   * @return Vector containing all contexts
   */
  public final static Vector getAllContexts(Object key)
  {
    Vector list = new Vector(10);
    Enumeration enu = getPool(key).keys();
    // Entries are found by the key's string form. Stored names are "type_key", so this suffix
    // selects every type stored for the key.
    String surfix = ("_" + String.valueOf(key));

    while (enu.hasMoreElements())
    {
      String k = (String) enu.nextElement();

      if (k.endsWith(surfix) && k.indexOf('_') == k.length() - surfix.length())
      {
        list.addElement(getPool(key).get(k));
      }
    }

    return list;
  }

  /**
   * Remove all the contexts matching the key
   */
  public final static void removeAllContexts(Object key)
  {
    // Contexts held by a ContextProvider are left in place.
    if (!(key instanceof ContextProvider))
    {
      Enumeration enu = getPool(key).keys();
      String surfix = ("_" + String.valueOf(key));

      while (enu.hasMoreElements())
      {
        String k = (String) enu.nextElement();

        if (k.endsWith(surfix) && k.indexOf('_') == k.length() - surfix.length())
        {
          getPool(key).remove(k);
        }
      }
    }
  }

  /**
   * Removes the context matching the key and type
   * 
   * @param key
   *          key reference
   * @param type
   *          type value.
   * 
   */
  public final static void removeContext(Object key, int type)
  {
    if (key != null)
    {
      // XSLT_CONTEXT removes every type stored for the key, not only this type.
      if (type == XSLT_CONTEXT)
      {
        removeAllContexts(key);
      }
      else
      {
        getPool(key).remove(makeKey(key, type));
      }
    }
  }

  /**
   * Gets the context matching the key and type
   * 
   * @param key
   *          key reference
   * @param type
   *          type value.
   */
  public final static Object getContext(Object key, int type)
  {
    if (key != null)
    {
      String k = makeKey(key, type);

      if (getPool(key).containsKey(k))
      {
        return getPool(key).get(k);
      }
    }

    return null;
  }

  /**
   * Returns context associated with a key
   * 
   * @param key
   *          key
   * 
   * @return value
   */
  public final static Object getContext(String key)
  {
    // Looks only in the shared pool and expects an already made key, as makeKey returns.
    if (key != null)
    {
      return _pool.get(key);
    }

    return null;
  }

  /**
   * Makes a key for storing a context
   */
  public final static String makeKey(Object key, int type)
  {
    // Example: makeKey("abc", 16) gives "16_abc". Keys whose string forms are equal share the same
    // entries.
    StringBuffer sb = new StringBuffer(20);

    return sb.append(String.valueOf(type))
             .append('_')
             .append(String.valueOf(key))
             .toString();
  }

  protected final static Hashtable getPool(Object key)
  {
    if (key instanceof ContextProvider)
    {
      return ((ContextProvider) key).getContext();
    }
    else
    {
      return _pool;
    }
  }
}
