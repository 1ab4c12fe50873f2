/*
 * Base for database-backed data sources, where subclasses supply connections, the unwrapped
 * DataSource, closing and the connecting user. This class holds the state shared by each source:
 * version flags, four caches set through setters, an owner-table SRID Hashtable, the user-info
 * package flag, proxy-session settings and the web-user type key. Each cache getter returns null
 * until its setter has run, so the caches must be assigned after construction and before use.
 */
package oracle.sdovis.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.DataSource;

import oracle.sdovis.DBBasemapCache;
import oracle.sdovis.DBSRSCache;
import oracle.sdovis.DBStyleCache;
import oracle.sdovis.DBThemeCache;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;
import oracle.sdovis.util.UserIdentity;

public abstract class AbstractDBDataSource implements DBDataSource
  {
    protected String name;
    protected boolean closed;
    protected boolean pre9i;
    protected boolean tenG;
    protected boolean is9i;
    
    protected String dbProductVersion;
    
    protected DBStyleCache styleCache;
    protected DBThemeCache themeCache;
    protected DBBasemapCache basemapCache;
    protected DBSRSCache srsCache;
    
    /**
     * Created with each instance and returned by reference from getOwnerTableSridCache, so all
     * callers share and change this one synchronized Hashtable.
     */
    protected Hashtable ownerTableSrid = new Hashtable();
    
    protected String userInfoPackageName;
    /**
     * Stays false until setUserIfnoPackageValid(true) is called.
     */
    protected boolean userIfnoPackageValid = false;
    
    protected boolean useProxySession = false;
    /**
     * Stays null until setProxyType accepts a value, and then holds only one of the two upper-case
     * spellings.
     */
    protected String proxyType = null;
    
    //authenticated user type
    protected String authenticatedUserType = UserIdentity.J2EE_USER; 
    
    public abstract Connection getConnection() throws SQLException;
    public abstract Connection getConnection(String user, String passwd) throws SQLException;
    
    public boolean isPre9i() { return pre9i; }
    public boolean is9i() {return is9i; }
    public boolean is10g() {return tenG; }

    //tell if the database supports oracle locator
    public abstract boolean supportOLS();
    
    //used to return native jdbc data source, in case it is wrapped by connection pool manager
    public abstract DataSource getUnwrappedDataSource();
    
    public String getName() { return name; }

    public abstract void close();
    public boolean isClosed() { return closed; }


    /**
     * The return type is StyleCache, but the value comes from the DBStyleCache field; getSRSCache
     * widens DBSRSCache in the same way.
     */
    public StyleCache getStyleCache()
      { 
        return styleCache; 
      }
    public DBThemeCache getThemeCache()
      { 
        return themeCache; 
      }
    public DBBasemapCache getBasemapCache()
      { 
        return basemapCache; 
      }
    public SRSCache getSRSCache()
      { 
        return srsCache; 
      }

    public void setStyleCache(DBStyleCache cache) { styleCache = cache; }
    public void setThemeCache(DBThemeCache cache) { themeCache = cache; }
    public void setBasemapCache(DBBasemapCache cache) { basemapCache = cache; }
    public void setSRSCache(DBSRSCache cache) { srsCache = cache; }
    
    public Hashtable getOwnerTableSridCache() { return ownerTableSrid; }
    
    public void setDbProductVersion(String vstr) { dbProductVersion = vstr; }
    public String getDbProductVersion() { return dbProductVersion; }
    
    public void setUserIfnoPackageValid(boolean isValid) { userIfnoPackageValid = isValid; }
    public boolean isUserIfnoPackageValid() { return userIfnoPackageValid; }
    
    //get the "real" user name the Java code connects to the database with
    public abstract String getUser(); //return null if not applicable
    public boolean useProxySession(){
        return useProxySession;
    }
    
    public String getProxyType(){
        return proxyType;
    }
    
    public void setUseProxySession(boolean b){
        useProxySession = b;
    }
    
    public void setProxyType(String t){
        // The match ignores case but stores the upper-case constant, so "user_name" becomes
        // "USER_NAME". Null or any other text throws IllegalArgumentException and leaves the
        // previous value in place.
        if ("USER_NAME".equalsIgnoreCase(t))
            proxyType  = "USER_NAME";
        else if ("DISTINGUISHED_NAME".equalsIgnoreCase(t))
            proxyType  = "DISTINGUISHED_NAME";
        else
            throw new IllegalArgumentException ("Invalid proxy type specified.");
    }
    
    public void setWebUserType(String type){
      // Stored without validation. DSUtil.getDBConnection uses this value as the key into the
      // user's name table, so a type missing from that table makes the user connect as
      // unauthenticated.
      authenticatedUserType = type;
    }
  
    public String getWebUserType(){
      return authenticatedUserType ;
    }
}
