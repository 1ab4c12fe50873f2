package oracle.sdovis.ds;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sdovis.DBBasemapCache;
import oracle.sdovis.DBSRSCache;
import oracle.sdovis.DBStyleCache;
import oracle.sdovis.DBThemeCache;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;

public class DSManager
  {
  /**
   * Seconds. Only stored and returned here.
   */
  static int connectionWaitTimeout = 120; //sec
  /**
   * Keys are upper-cased names, and every lookup upper-cases its argument, so names are
   * case-insensitive.
   */
  static Hashtable visList; /* supports multiple data source objects.
                             Keys are the names, elements are
                             the DataSource objects */

  static
    {
    visList = new Hashtable(13);
    }


  //register a container data source. connection to it is given by the container
  public static void registerContainerDS (String name, String dsLookupName)
    throws Exception
  {
    // Throws when the name exists in any letter case; nothing is replaced.
    ensureUnique (name);

    enlist_ (new OracleDBDataSource(name, dsLookupName));
  }


  //registers an Oracle JDBC data source given by host, port and sid
  public static void registerOracleJdbcDS (String name, String dbHost,
                       String dbPort, String dbSid, String dbServer,
                       String user, String password,
                       int connectionPoolSize)
    throws Exception
  {
    ensureUnique (name);

    enlist_ (new NativeOracleDataSource(name, null, dbHost ,dbPort,dbSid, dbServer, user, password,
                              connectionPoolSize));
  }



  //registers an Oracle JDBC data source given by a JDBC url
  public static void registerOracleJdbcDS (String name, String url, 
                       String dbServer, String user, String password,
                       int connectionPoolSize)
    throws Exception
  {
    ensureUnique (name);

    enlist_ (new NativeOracleDataSource(name, url, null, null, null,
                               dbServer, user, password, connectionPoolSize));
  }

  /**
   * Rejects duplicate names first, so the replace branch in enlist_ is not reached through this
   * path.
   */
  public static void enlist(DataSourceI ds) throws Exception
    {
    ensureUnique (ds.getName());
    enlist_(ds);
    }

  /**
   * A null source is ignored. An existing entry with the same name is closed before it is
   * replaced.
   */
  private static void enlist_( DataSourceI ds )
    {
    DataSourceI old;
    
    if (ds == null) return ;
    // A source whose getName() returns null throws NullPointerException here.
    String name = ds.getName().toUpperCase();

    old = (DataSourceI) visList.get(name);
    if (old != null)
        {
        old.close();
        visList.remove(name); 
        }

    visList.put(name, ds);
    
    // The source is already visible through get() before its caches are set.
    if (ds instanceof AbstractDBDataSource)
        postRegistration((AbstractDBDataSource)ds);
    
    }

    /**
     * Removes without closing; remove(String) closes first.
     */
    public static void delist(DataSourceI ds)
        {
        if (ds == null) return;
        String name = ds.getName().toUpperCase();
        visList.remove(name);
        }
        
    /**
     * A null name throws NullPointerException.
     */
    public static void delist(String name)
        {
        visList.remove(name.toUpperCase());
        }
        
    public static void remove(String name)
    {
    name = name.toUpperCase();

    DataSourceI ds = (DataSourceI) visList.get(name);
    if (ds != null)
      {
      ds.close();
      visList.remove(name);
      }
  }

  public static DataSourceI get(String name)
    {
    // Null or empty names return null without a lookup.
    if (name == null || name.length() == 0) return null;

    name = name.toUpperCase();

    return (DataSourceI) visList.get (name);
    }

  public static String[] getAllNames()
    {
    String[] names;

    // Returns null rather than an empty array when nothing is registered; names come back
    // upper-cased.
    if (visList == null || visList.size() == 0) return null;

    Vector v = new Vector();  
    Enumeration keys = visList.keys();

    while (keys.hasMoreElements())
      v.add ((String)keys.nextElement());

    names = new String[v.size()];
    names = (String[]) v.toArray (names);
    return names;
    }


  /**
   * Closes each open source, then empties the table. An exception from close ends the loop before
   * clear().
   */
  public static void closeAll()
    {
    String name = null;
    DataSourceI ds;

    Enumeration keys = visList.keys();
    while (keys.hasMoreElements())
      {
      name = (String)keys.nextElement();
      ds = (DataSourceI) visList.get(name);

      if (!ds.isClosed())
        ds.close();
      }

    visList.clear();
    }

  /**
   * Returns the first match in Hashtable order, which is unspecified, or null when nothing
   * matches.
   */
  public static String findOracleJdbcDS(
     String host, String port, String sid, String service, String user, String password)
  {
    Enumeration enumeration = visList.elements();
    while (enumeration.hasMoreElements())
    {
      DataSourceI ds = (DataSourceI) enumeration.nextElement();
      if (ds instanceof NativeOracleDataSource)
      {
        NativeOracleDataSource nds = (NativeOracleDataSource) ds;
        if (nds.matches(host, port, sid, service, user, password))
        {
          return nds.getName();
        }
      }
    }

    return null;
  }

  /**
   * A null name never matches, because equalsIgnoreCase(null) is false.
   */
  public static boolean isRegistered(String name)
  {
    Enumeration enumeration = visList.keys();
    while (enumeration.hasMoreElements())
    {
      String key = (String) enumeration.nextElement();
      if (key.equalsIgnoreCase(name)) return true;
    }

    return false;
  }


  /**
   * initializations after ds is registered in data source cache
   * create db-connection-specific resources such as style cache and theme cache.
   * @param ds    the data source object just registered.
   */
    private static void postRegistration (AbstractDBDataSource ds)
    {
        // Every registration gets fresh caches, so sources never share them.
        DBStyleCache   styleCache  = new DBStyleCache(ds.getName(), 200);
        DBThemeCache   themeCache  = new DBThemeCache(ds.getName(),9999);
        DBBasemapCache basemapCache= new DBBasemapCache(ds.getName());
        DBSRSCache     srsCache    = new DBSRSCache(ds.getName());
        
        ds.setStyleCache(styleCache);
        ds.setThemeCache(themeCache);
        ds.setBasemapCache(basemapCache);
        ds.setSRSCache(srsCache);
    }
    
  //ensure ds is unique
  private static void ensureUnique(String name)
           throws Exception {

    Enumeration enumeration = visList.keys();
    while (enumeration.hasMoreElements())
      {
      String s = (String)enumeration.nextElement();
      if (s.equalsIgnoreCase(name))
        throw new Exception("Data source with the same name already exists.");
      }
  }


  
 /**
  * get style cache for the given dsName. 
  * Here, dsName is not limited to database connection.
  * @param dsName    data source name.
  * @return StyleCache   the styleCache associated with this data source name
  */
    public static StyleCache getStyleCache(String dsName){
        DataSourceI ds = get(dsName);
        return (ds==null)? null:ds.getStyleCache();
    }

 /**
  * get SRS cache for the given dsName. 
  * Here, dsName is not limited to database connection.
  * @param dsName    data source name.
  * @return SRSCache   the SRSCache associated with this data source name
  */
 public static SRSCache getSRSCache(String dsName){
        DataSourceI ds = get(dsName);
        return (ds==null)? null:ds.getSRSCache();
    }

  public static void setConnectionWaitTimeout(int timeout)
    {
    connectionWaitTimeout = timeout;
    }

  public static int getConnectionWaitTimeout()
    {
    return connectionWaitTimeout;
    }


    }
