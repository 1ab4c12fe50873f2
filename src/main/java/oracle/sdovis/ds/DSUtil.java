package oracle.sdovis.ds;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.VisContext;
import oracle.sdovis.util.UserIdentity;
import oracle.sql.ArrayDescriptor;

public class DSUtil {
    
  private static Logger log;
    
    static
    {
      log = LogFactory.getLogger( LogFactory.LoggerEnum.SDOVIS );
    }
  
    /**
     * These are read on every getArrayDescriptor call. The DDL strings below copy them once when
     * the class loads, so reassigning them later changes lookups but not the DDL.
     */
    public static String STRING_TABLE_TYPE = "MV_STRINGLIST";
    public static String NUMBER_TABLE_TYPE = "MV_NUMBERLIST";
    public static String DATE_TABLE_TYPE   = "MV_DATELIST";
  
    /**
     * Order of decisions: no context, no identity, or no name for the source's web user type gives
     * a plain connection. Otherwise a proxy session wins over set_user, and the remaining case is
     * a plain connection plus set_user.
     */
    public static final Connection getDBConnection(String name, VisContext ctx)
        throws SQLException
      {
        Connection userConn    = null;
        UserIdentity uid = null;
        
        // An unknown name throws SQLException. A name registered to a source that is not a
        // DBDataSource fails this cast with ClassCastException.
        DBDataSource dbds = (DBDataSource)DSManager.get ( name );
        if ( dbds == null ) 
          throw new SQLException ("data-src object not found.");
  	
        /**
         * if ctx is null (user is not authenticated), simply get 
         * a plain connection from the data source.
         */
        if (ctx == null) {
          return dbds.getConnection ();
        }
        
        //if the ctx is not null, but the user identity or the "to-be-used" 
        //user name is not available, treat it as unauthenticated user as well
        uid = ctx.getUserIdentity();
        if (uid==null) {
          return dbds.getConnection ();
        }
        
        Hashtable userNames = uid.getUserNames();
        String webUserName  = (String)userNames.get(dbds.getWebUserType()); 
        if (webUserName == null){
          return dbds.getConnection ();
        }
        
        // The proxy path returns at once, so set_user is never called on proxy connections.
        if (dbds.useProxySession()) { 
          Properties info = new Properties();
          info.put("PROXY_USER_NAME", webUserName);
          return dbds.getProxyConnection (dbds.getProxyType(), info);
        }
        
        userConn = dbds.getConnection ();
        
        /**
         * if dbds.getUserInfoPackageName() is not null and the package is
         * valid, set the web user by calling set_user(). clear_user() is
         * not called beforehand.
         */
        String pkg = dbds.getUserInfoPackageName();
        // Runs only when a package name is set and marked valid. A failed call is logged, and the
        // connection is still returned.
        if ((pkg!=null) && (webUserName!=null)){
          if (dbds.isUserIfnoPackageValid()){
            CallableStatement stmt = null;
            try{
              stmt = userConn.prepareCall(
                      "{CALL "+pkg+".set_user(?)}");
              stmt.setString (1, webUserName);
              stmt.executeUpdate();
              stmt.close();
              log.finest("package "+pkg+".set_user called for :"
                            +webUserName+".");
            }catch(Exception ex){
              log.log (Level.WARNING, "Error setting web user info in the database.", ex);
            }finally{
              if (stmt != null) try { stmt.close(); } catch (SQLException se) {}
            }
          } 
        }
        
        return userConn;
      }

    /**
     * Pairs with getDBConnection. Null arguments throw IllegalArgumentException; every other
     * failure is absorbed.
     */
    public static final void closeDBConnection(Connection conn, String dsName)
        { 
        if(conn == null){
           throw new IllegalArgumentException ("Null connection found.");
        }
        
        if(dsName == null){
           throw new IllegalArgumentException ("Null data source found.");
        }
        

        /**
         * if dsName is provided, check if userInfoPackageName is specified.
         * If yes, call clear_user() to clear user info if
         * set_user() had been called to set web user info previously.
         */
        try{
          // clear_user runs whenever the package is valid, whether or not set_user ran on this
          // connection.
          DBDataSource dbds = (DBDataSource)DSManager.get (dsName);
          if(dbds != null){
            String pkg = dbds.getUserInfoPackageName();
            if (pkg!=null){
              if (dbds.isUserIfnoPackageValid()){
                CallableStatement  stmt = null;
                try{
                  stmt = conn.prepareCall(
                            "{CALL "+pkg+".clear_user()}");
                  stmt.executeUpdate();
                  stmt.close();
                  log.finest("package "+pkg+".clear_user called.");
                }catch(Exception ex){
                  log.log(Level.WARNING, "Error clearing web user info in the database.", ex);
                }finally{
                  if (stmt != null) try { stmt.close(); } catch (SQLException se) {}
                }
              }
            }
          }
          
          //a proxy session has to be closed explicitly with
          //close(OracleConnection.PROXY_SESSION) before calling conn.close()
          OracleConnection oconn = (OracleConnection)conn;
          if (oconn.isProxySession()){
            oconn.close(OracleConnection.PROXY_SESSION);
          }
          
          conn.close();
        }
        catch(Exception ex)
        {
          //cannot throw anything. just absorb it;
          }
      }
      
 /**
  * test if the pkgName is a valid plsql package. To do it, it calls 
  * clear_user() which at a minimum should not throw an exception. 
  * function simply returns boolean, instead of throwing an exception.
  * @param conn    connection going to connect to the database
  * @param pkgName name of the plsql package
  * @return <tt>true</tt> if pkgName is a valid PLSQL package. false otherwise.
  */
    public static boolean validPLSQLPackage(
                            Connection conn, String pkgName){
        // Only a null connection throws. Any other failure, a null package name included, returns
        // false. clear_user really executes as a side effect.
        if (conn==null){
            throw new IllegalArgumentException ("invalid/null connection.");
        }
        
        CallableStatement  stmt = null;
        try{
            stmt = conn.prepareCall(
                            "{CALL "+pkgName+".clear_user()}");
            stmt.executeUpdate();
            stmt.close();
            log.finest("package "+pkgName+".clear_user called. The package is valid.");
        }
        catch(Exception e){
            log.log (Level.WARNING, "Error clearing web user info in the database.", e);
            return false;
        }
        finally{
            if (stmt != null) try { stmt.close(); } catch (SQLException se) {}
        }
        
        return true;
    }

    
  static String arrayDDL1 = ("CREATE or REPLACE type "+
        STRING_TABLE_TYPE+" as TABLE of VARCHAR2(1000)"); //note: there should be no ";" in this string
  static String arrayDDL2 = ("CREATE or REPLACE type "+
        NUMBER_TABLE_TYPE+" as TABLE of NUMBER");
  static String arrayDDL3 = ("CREATE or REPLACE type "+
        DATE_TABLE_TYPE+" as TABLE of DATE");
  
  /**
   * This method creates 3 array types for each of string, number and date,
   * unless all of them already exist.
   */
  public static void createArrayTypes(Connection conn, String mvSchema)
  {
      Statement stmt = null;
      
      ArrayDescriptor ad1 = null;
      ArrayDescriptor ad2 = null;
      ArrayDescriptor ad3 = null;
      
      // Probed quietly. The element type match ignores case, so "Date" resolves to
      // DATE_TABLE_TYPE.
      ad1 = getArrayDescriptor(conn, "string", true);
      ad2 = getArrayDescriptor(conn, "number", true);
      ad3 = getArrayDescriptor(conn, "Date", true);

      // Returns early only when all three types are found; otherwise only the missing ones are
      // created.
      if (ad1!=null && ad2!=null && ad3!=null){
     	return; 
      }
      
      // If this fails, stmt stays null and each executeUpdate below throws into its own catch.
      try{  
          stmt = conn.createStatement();
      }catch(Exception ex){
        log.log(Level.SEVERE, "Cannot create a statement.", ex);
      }
      
      // Each type has its own try, so one failure does not stop the others from being created.
      try{  
          if (ad1==null){
              stmt.executeUpdate(arrayDDL1);
              log.info("SQL array type created by MapViewer: "+DSUtil.STRING_TABLE_TYPE);
          }
    }catch(Exception ex){
        log.log (Level.SEVERE, "Cannot create SQL array type "+DSUtil.STRING_TABLE_TYPE+".", ex);
        log.log (Level.WARNING, "Make sure you run the following in the schema of "+ mvSchema+":\n "+arrayDDL1);
    }
    try{
          if (ad2==null){
              stmt.executeUpdate(arrayDDL2);
              log.info("SQL array type created by MapViewer: "+DSUtil.NUMBER_TABLE_TYPE);
          }
    }catch(Exception ex){
        log.log (Level.SEVERE, "Cannot create SQL array type "+DSUtil.NUMBER_TABLE_TYPE+".", ex);
        log.log (Level.WARNING, "Make sure you run the following in the schema of "+ mvSchema+":\n "+arrayDDL2);
    }
    try{
            if (ad3==null){
              stmt.executeUpdate(arrayDDL3);
              log.info("SQL array type created by MapViewer: "+DSUtil.DATE_TABLE_TYPE);
          }
    }catch(Exception ex){
        log.log (Level.SEVERE, "Cannot create SQL array type "+DSUtil.DATE_TABLE_TYPE+".", ex);
        log.log (Level.WARNING, "Make sure you run the following in the schema of "+ mvSchema+":\n "+arrayDDL3);
    }
    
    // Close errors are ignored.
    try{
            stmt.close();
    }catch(Exception ex){
    }
  }  
  
  /**
   * get a filter array descriptor, first from the descriptors cached in the
   * connection, otherwise by creating a new one.
   * @param    conn database connection
   * @param    elemType sqlarray filter will return element type--it is not the 
   *              sql type, but string ("string", "number" and "date") indicating 
   *              if the element type is string, numeric or date. 
   * @param    quiet    if quiet, then no warning is logged for errors. Otherwise,
   *              a warning with be logged with error info including sql statement
   *              to define the filter.
   * @return   ArrayDescriptor   description of the filter array
   */
  public static  ArrayDescriptor getArrayDescriptor(Connection conn, String elemType, 
                                                    boolean quiet){
    // An unknown element type is logged even when quiet, and null is returned.
    String filterArrayTypeStr = "";
    if ("STRING".equalsIgnoreCase(elemType)){
      filterArrayTypeStr = DSUtil.STRING_TABLE_TYPE;
    }else if ("NUMBER".equalsIgnoreCase(elemType)){
      filterArrayTypeStr = DSUtil.NUMBER_TABLE_TYPE;
    }
    else if ("DATE".equalsIgnoreCase(elemType)){
      filterArrayTypeStr = DSUtil.DATE_TABLE_TYPE;
    }
    else{
        log.warning("Invalid array element type: "+elemType);
        return null;
    }

    ArrayDescriptor ad = null;
    
    // A connection that is not an OracleConnection fails the cast and ends in the catch, giving
    // null.
    try{
      //try to get the cached array descriptor from the connection first.
      //if not found, create the array descriptor.

      ad = (ArrayDescriptor)((OracleConnection)conn).getDescriptor(filterArrayTypeStr);
      
      if (ad==null){ //not found, then create a descriptor
        ad = ArrayDescriptor.createDescriptor(filterArrayTypeStr, conn);
        //the new descriptor is not registered in the connection.
      }
    }catch(Exception ex){
       // quiet only suppresses these warnings; a failure returns null either way.
       if (!quiet){
         log.warning("Unable to get or create SQL array type: "+filterArrayTypeStr);
         log.warning("Make sure you have created the 3 SQL types in your database:\n"+arrayDDL1+"\n"+arrayDDL2+"\n"+arrayDDL3+"\n");
       }
       return null;
    }

    return ad;
  }
  
}
