/*
 * Answers spatial info requests written as XML: it picks or registers a data source, gets or
 * builds a SQL query, runs it over JDBC and returns the rows as an XML ROWSET or as plain text.
 * process reads the request attributes and keeps the workspace settings in a per-thread slot. It
 * then sends the request either to processDirectInfoRequest, which runs SQL taken from the
 * request, or to processAdvancedInfoRequest, which builds SQL with the doWithinRadius, doAtPoint,
 * doNN, doWithinArea and doWithinRectangle builders and then hands it to the direct path. The
 * direct path reads the per-thread workspace, switches the connection into it before querying and
 * back to LIVE afterwards. Results travel as a String[][] whose first row holds the column names;
 * other public methods transform points or geometries between SRIDs with sdo_cs.transform.
 */
package oracle.lbs.mapserver.core;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.SRSCache;
import oracle.sdovis.Theme;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * InfoWorker implements the interface to accept info/query request
 * and process it.
 */
public class InfoWorker
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
  
  /** The workspace of the info_request that process is running on this thread, if any. */
  private static final ThreadLocal<FeatureInfoWorker.WorkspaceManagerAttributes> workspace =
    new ThreadLocal<FeatureInfoWorker.WorkspaceManagerAttributes>();
  
  /**
   * Process an info_request document, e.g.
   * <info_request>
   *   <query_within_radius radius="50000" unit="meter">1913000,5189000</query_within_radius> 
   * </info_request>
   */
  public static String process(XMLDocument doc) 
    throws OMSException, IOException
  {
    // Only the first info_request element is read; any later ones in the document are ignored.
    Node nodeInfoReq= doc.getElementsByTagName("info_request").item(0);

    // The variable type is reused below as a scratch holder for several attributes, and the
    // connection mode defaults to thin.
    String type=null, ds=null, host=null, port=null, sid=null, user=null, password=null, mode="thin", sql=null;
    String format="strict";
    
    // An exact "direct" value, or no type attribute at all, takes the direct SQL path; any other
    // non-empty type takes the advanced path.
    String rt = "direct";
    String themeName=null;
    
    // Request type - it could be direct or non-direct (latlon and advanced
    // queries), where MapViewer needs to construct a query from the given parameters.
    type = XMLDOMParser.getAttribute(nodeInfoReq, "type");
    if (type!=null&&type.length()>0) rt = type;
        
    // Obtain data source object from either named datasource or the connection info.
    ds = XMLDOMParser.getAttribute(nodeInfoReq, "datasource");
    // A named datasource attribute wins, and the host, port, sid, user, password and mode
    // attributes are only read when it is missing or empty.
    if (ds==null || ds.length()==0)
    {
      host = XMLDOMParser.getAttribute(nodeInfoReq, "host");
      port = XMLDOMParser.getAttribute(nodeInfoReq, "port");
      sid  = XMLDOMParser.getAttribute(nodeInfoReq, "sid");
      user = XMLDOMParser.getAttribute(nodeInfoReq, "user");
      password= XMLDOMParser.getAttribute(nodeInfoReq, "password");
      type = XMLDOMParser.getAttribute(nodeInfoReq, "mode");
      if (type!=null&&type.length()>0) mode = type;
      
      try
      {
        // Any failure to find or register the data source becomes one OMSException, and the
        // original exception is not attached.
        ds = XMLHelper4Mapper.getOrRegisterDS(host, port, sid, user, password, mode);
      }
      catch (Exception ex)
      {
        log.severe("Cannot find or create data source.");
        throw new OMSException("Cannot find or create data source.");      
      }
    }
    
    // format of the output; strict or plain (default: strict)
    type = XMLDOMParser.getAttribute(nodeInfoReq, "format");
    if (type!=null && type.length()>0) format = type; 

    // Blank workspace strings are turned into null so that gotoWorkspace only has to test for
    // null.
    FeatureInfoWorker.WorkspaceManagerAttributes wsp =
      new FeatureInfoWorker.WorkspaceManagerAttributes();
    wsp.wspName = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_name");
    if (wsp.wspName!=null&&wsp.wspName.trim().length()<1) wsp.wspName=null;
    
    wsp.wspSavedPoint = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_savepoint");
    if (wsp.wspSavedPoint!=null&&wsp.wspSavedPoint.trim().length()<1) wsp.wspSavedPoint=null;
    
    wsp.wspDate = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_date");
    if (wsp.wspDate!=null&&wsp.wspDate.trim().length()<1) wsp.wspDate=null;
    
    wsp.wspDateFormat = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_date_format");
    // The date format falls back to "mmddyyyyhh24miss" when it is missing or blank, so a GotoDate
    // call always gets a format.
    if (wsp.wspDateFormat==null||(wsp.wspDateFormat!=null&&wsp.wspDateFormat.trim().length()<1)) 
      wsp.wspDateFormat="mmddyyyyhh24miss";
      
    wsp.wspDateNlsparam = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_date_nlsparam");
    if (wsp.wspDateNlsparam!=null&&wsp.wspDateNlsparam.trim().length()<1) wsp.wspDateNlsparam=null;
    
    // The timestamp flag is true only for "true" in any letter case after trimming; every other
    // value leaves it false.
    type = XMLDOMParser.getAttribute(nodeInfoReq, "workspace_date_tswtz");
    wsp.wspTimestamp=false;
    if (type!=null&&type.length()>0)
      if (type.trim().equalsIgnoreCase("true")) wsp.wspTimestamp=true;

    String[][] rs = null;
    // The settings are stored before dispatch because processDirectInfoRequest has no workspace
    // parameter and reads them with workspace.get(); the finally block clears the slot so the
    // thread does not carry them into its next request.
    workspace.set(wsp);
    try
    {
      if (rt.equals("direct"))
      {
        // In direct mode the SQL text must be the first child node of info_request.
        sql = nodeInfoReq.getFirstChild().getNodeValue();
        rs = processDirectInfoRequest(ds, sql, null);
      }
      else
      {
        rs = processAdvancedInfoRequest(ds, nodeInfoReq);
        // The ROWSET label comes from the first theme element's name, or else its table attribute;
        // direct requests leave it null, so their ROWSET has no name attribute.
        NodeList nlTheme = doc.getElementsByTagName("theme");
        if (nlTheme!=null&&nlTheme.getLength()>0)
        {
          Node nTheme = nlTheme.item(0);
          type = XMLDOMParser.getAttribute(nTheme, "name");
          if (type!=null&&type.length()>0) themeName = type;
          else themeName = XMLDOMParser.getAttribute(nTheme, "table");
        }
      }
    }
    finally
    {
      workspace.remove();
    }
    // rs can be null here when an SRID conversion gets no row back.
    if (rs==null) return null;
    // Only the exact value "strict" selects XML; any other format value yields plain text.
    if (format.equals("strict")) return convert2XSQL(rs, themeName);
    return convert2Plain(rs);
  }

  /**
   * Process a direct info_request using connection info instead of a
   * registered data source name.
   * 
   * @param sql    sql statement provided
   * @param srid2check optional parameter; the srid for relating the sdo_filter-like operands.
   * @return 2-dim String array of the result. The first row is an array of column names.
   * @throws OMSException
   */
  public static String[][] processDirectInfoRequest(String host, String port, String sid, String user,
                                                    String password, String mode, String sql, String srid2check)
    throws OMSException
  {
    // Resolves or registers a data source name from the connection details, then delegates to the
    // name-based overload.
    String dsName = null;
    try
    {
      dsName = XMLHelper4Mapper.getOrRegisterDS(host, port, sid, user, password, mode);
    }
    catch (Exception ex)
    {
      log.severe("Cannot find data source.");
      throw new OMSException("Cannot find or create data source.");
    }
    return processDirectInfoRequest(dsName, sql, srid2check);
  }

  /**
   * Process info_request or query_request in the case of direct execution.
   * 
   * @param dsName name of a data source registered.
   * @param sql    sql statement provided
   * @param srid2check optional parameter; the srid for relating the sdo_filter-like operands.
   * @return 2-dim String array of the result. The first row is an array of column names.
   * @throws OMSException
   */
  public static String[][] processDirectInfoRequest(String dsName, String sql, String srid2check) 
    throws OMSException
  {
    // Switch off if direct info request is not allowed
    if (RealWorker.getConfig().disableDirectInfoReq)
    {
      // When direct requests are disabled by configuration, both direct and advanced requests are
      // refused, because the advanced path also ends here.
      log.warning("direct info request is disabled. Please check MapViewer config.");
      throw new OMSException("Direct info_request denied by server. Please check MapViewer config.");
    }
    
    // Check and make sure there is no update statements embedded 
    if (!Util.isQueryAllowed(sql))
    {
      // The SQL is checked by Util.isQueryAllowed before any connection is opened.
      log.severe("Query prohibited: "+sql);
      throw new OMSException("This type of query in info_request is not allowed.");
    }

    // isGeodetic stays false when srid2check is null or not numeric (for example "null"), or when
    // the data source has no SRS cache, because the NumberFormatException is swallowed; it only
    // decides which form of a two-part query is used.
    boolean isGeodetic=false;
    try
    {
      int srid = Integer.parseInt(srid2check);
      SRSCache cache = DSManager.getSRSCache(dsName);
      if (cache != null)
      {
        isGeodetic = cache.isGeodetic(srid);
      }
    } catch (Exception ee) {}

    // execute the query
    FeatureInfoWorker.WorkspaceManagerAttributes wsp = workspace.get();
    // These are declared outside the try so that the finally block can close whatever was opened.
    Connection conn = null;
    Statement  stmt = null;
    ResultSet rset = null;
    log.finest("Processing <info_request> : " + sql);
    try
    {
      conn = DSUtil.getDBConnection(dsName, null);
      if (conn.isClosed())
      {
        log.severe("connection obtained is already closed!");
        throw new OMSException("error obtaining connection!");
      }
      // With auto-commit off, the workspace calls and the query run inside the same transaction on
      // this connection.
      conn.setAutoCommit(false);
      
      // check and correct the sql based on the predicates and db version
      int idx = sql.indexOf("_GeTiC_PrE9i_");
      // SQL from doWithinRectangle holds two queries joined by the marker string. The second query
      // is used only on a 9i database with a geodetic SRID; otherwise the part before the marker
      // is used. For "A<marker>B" on a non-9i database, only A runs. Without this split the
      // combined text would be sent as one statement. The test idx > 0 means a marker at position
      // 0 is not split.
      if (idx > 0)
      {
        // this should be the sql with geodetic handling for 9i db. 
        if (Util.is9i(conn) && isGeodetic)
          sql = sql.substring(idx + "_GeTiC_PrE9i_".length(), sql.length());
        else // otherwise use the first, non-geodetic form.
          sql = sql.substring(0, idx);
      }
      
      // The switch happens before the statement is created so that the query reads the rows of
      // that workspace version.
      if (wsp!=null && wsp.wspName!=null)
        gotoWorkspace(conn, wsp.wspName, wsp.wspSavedPoint, wsp.wspDate, wsp.wspDateFormat,
                      wsp.wspDateNlsparam, wsp.wspTimestamp);

      stmt = conn.createStatement();
      rset = stmt.executeQuery(sql);
      
      // processResultSet reads the whole ResultSet before the finally block closes it.
      return processResultSet(rset); 
    } catch (Exception e)
    {
      log.log(Level.SEVERE, e.getMessage(), e);
      throw new OMSException("error while processing info_request.", e);
    } finally
    {
      // The connection is switched back to LIVE whether the query succeeded or failed, and errors
      // here are ignored so they do not hide the original exception.
      if (wsp!=null && wsp.wspName!=null)
      {
        try { gotoWorkspace(conn, "LIVE", null, null, null, null, false); } catch (Exception e1) {}
      }
      
      // Resources are closed in reverse order of opening: result set, statement, then connection.
      try{ if (rset!=null) rset.close(); } catch (Exception e) {}
      try{ if(stmt!=null) stmt.close(); } catch (Exception e) {}
      try
      {
        if (conn != null) conn.close();
      } catch (Exception ee)
      {
        log.log(Level.SEVERE, ee.getMessage(), ee);
      }
    }    
  }

  /**
   * Process non-direct info/query request: query_transform_srid, query_within_radius,
   * query_at_point, query_nn, query_within_area and query_within_rectangle.
   * @param dsName name of a data source registered.
   * @param infoReqNode info_request node of an XMLDocument
   * @return 2-dim String array of the result.
   * @throws OMSException
   */
  public static String[][] processAdvancedInfoRequest(String dsName, Node infoReqNode) 
    throws OMSException
  {
    String srid=null, unit=null, sql=null, queryName=null;
    String[] tabInfo=null;
    
    // The first child element whose name starts with "query_" sets the request kind, and its text
    // holds the coordinates.
    Node queryNode = XMLDOMParser.getSubElementStartsWith(infoReqNode, "query_");
    Node themeNode = XMLDOMParser.getSubElement(infoReqNode, "theme");
    
    queryName = queryNode.getNodeName();
    
    // handle srid transform first.
    if ("query_transform_srid".equals(queryName))
    {
      // An SRID transform needs a data source name to open a connection for sdo_cs.transform.
      if (dsName==null || dsName.length()==0)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00021"));
      
      String srid1 = XMLDOMParser.getAttribute(queryNode, "in_srid");
      if (srid1 == null || srid1.length() == 0)
        throw new OMSException("Must specify input SRID for different projections");
      // Without out_srid, the target SRID is taken from the named theme; a theme with SRID 0 gives
      // the string "null", which processPointSRIDConversion treats as no transform and so returns
      // the input point.
      String srid2 = XMLDOMParser.getAttribute(queryNode, "out_srid");
      if (srid2 == null || srid2.length() == 0)
      {
        String theme = XMLDOMParser.getAttribute(themeNode, "name");
        if (theme != null && theme.length() > 0)
        {
          String[] info = findTablenColumn(dsName, theme);
          srid2 = info[2];
        }
        else throw new OMSException("Missing theme name or table/column names in info request.");        
      }
      // The coordinate text is split on commas and only the first two parts are used; for
      // "1913000,5189000" this gives x=1913000.0 and y=5189000.0.
      String coordStr = queryNode.getFirstChild().getNodeValue();
      if (coordStr != null && coordStr.length() != 0)
      {
        ArrayList params = Util.splitBy(coordStr, ",");
        String[][] out_r = processSRIDConversion(dsName, srid1, srid2, 
                           Double.parseDouble((String)params.get(0)), 
                           Double.parseDouble((String)params.get(1)));
        return out_r;
      }
      else
        throw new OMSException("Missing coordinate string in info request with spatial predicate.");
    }
    
    // attr_columns is placed as written into the SELECT list of the generated query.
    String tmp = XMLDOMParser.getAttribute(themeNode, "attr_columns");
    if (tmp==null||tmp.length()==0) 
      throw new OMSException("Missing 'attr_columns' parameter in info request.");    

    String table = null, geomCol=null;
    String themeName = XMLDOMParser.getAttribute(themeNode, "name");
    table = XMLDOMParser.getAttribute(themeNode, "table");
    geomCol = XMLDOMParser.getAttribute(themeNode, "geom_column");
    // An explicit table and geom_column skip the theme lookup; the srid attribute is then
    // optional, and when it is missing the SQL uses a null SRID.
    if (table!=null&&table.length()>0&&geomCol!=null&&geomCol.length()>0)
    {
      srid = XMLDOMParser.getAttribute(themeNode, "srid"); 
      if (srid!=null&&srid.length()>0) srid=srid.trim();
      log.finest("geom_column="+geomCol+", table="+table+", srid="+srid);
    }
    else
    {
      // no table/column given: look them up from the predefined theme
      if (themeName==null||themeName.length()<1)
        throw new OMSException("Missing theme name or table/column names in info request.");
      if (dsName==null||dsName.length()<1) 
        throw new OMSException("Missing data source name in info request.");

      tabInfo = findTablenColumn(dsName, themeName);
  
      table = tabInfo[0];
      geomCol = tabInfo[1];
      srid = tabInfo[2];
    }
    
    String tmpCondition = XMLDOMParser.getAttribute(themeNode, "extra_condition");
    // numResults becomes a ROWNUM limit for every kind except query_nn and query_within_radius.
    // For example, extra_condition "type='A'" with numResults 10 gives "type='A' AND ROWNUM <=
    // 10". query_nn builds its own ROWNUM limit from k.
    if (!queryName.equals("query_nn")&&
        !queryName.equals("query_within_radius"))
    {
      String rowlimit = XMLDOMParser.getAttribute(themeNode, "numResults");
      if (rowlimit!=null&&rowlimit.length()>0)
        if (tmpCondition!=null) tmpCondition += " AND ROWNUM <= "+rowlimit;
        else tmpCondition = " ROWNUM <= "+rowlimit;
    }
    
    // Coordinates are trimmed, and an empty value is rejected before any SQL is built.
    String coord = queryNode.getFirstChild().getNodeValue();
    if (coord!=null&&coord.length()!=0) coord = coord.trim();
    else throw new OMSException("Missing coordinate string in info request with spatial predicate.");
    
    queryName = queryNode.getNodeName();
    if ("query_within_radius".equals(queryName))
    {
      String radius = XMLDOMParser.getAttribute(queryNode, "radius");
      unit = XMLDOMParser.getAttribute(queryNode, "unit");
      // The unit defaults to meter when it is missing or empty.
      if(unit == null || unit.length() < 1)
        unit = "meter";
      sql = InfoWorker.doWithinRadius(tmp, table, geomCol, srid, radius, unit, coord, tmpCondition);
    }
    else if ("query_at_point".equals(queryName))
      sql = InfoWorker.doAtPoint(tmp, table, geomCol, srid, coord, tmpCondition);
    else if ("query_nn".equals(queryName))
    {
      String k = XMLDOMParser.getAttribute(queryNode, "k");
      String indx = XMLDOMParser.getAttribute(queryNode, "spatial_index");
      String noidx = XMLDOMParser.getAttribute(queryNode, "no_index");
      sql = InfoWorker.doNN(tmp, table, geomCol, srid, coord, k, indx, noidx, tmpCondition);
    }
    else if ("query_within_area".equals(queryName))
      sql = InfoWorker.doWithinArea(tmp, table, geomCol, srid, coord, tmpCondition);
    else if ("query_within_rectangle".equals(queryName))
      sql = InfoWorker.doWithinRectangle(tmp, table, geomCol, srid, coord, tmpCondition);
    else
      throw new OMSException("unknown type of non-direct information request.");
    
    log.finer("["+queryName+"] "+sql);
    // The generated SQL goes through the direct path, so the same configuration and query checks
    // apply, and the theme SRID is passed as srid2check to choose the query form.
    String[][] result = processDirectInfoRequest(dsName, sql, srid);
    return result;
  }


  /**
   * Process ResultSet object from query of info/query_request
   * @param rset ResultSet from the query
   * @return 2-dim String array of the result. The first row is an array of column names.
   * @throws SQLException
   */
  public static String[][] processResultSet(ResultSet rset) 
    throws SQLException
  {    
    String str = null;
    int count = 0;

    // convert it to string form for making XML chunk. 
    Vector result = new Vector();
    // The header row maps JDBC's 1-based column indexes to 0-based array slots.
    ResultSetMetaData rsmd = rset.getMetaData();
    count = rsmd.getColumnCount();
    String[] theMetaLine = new String[count];
    for(int i = 0 ; i < count ; i++) 
      theMetaLine[i]= rsmd.getColumnName(i + 1);  
    result.add(theMetaLine);
  
    // collect the rows
    while (rset.next())
    {
      String[] line = new String[count];
      for (int j=1;j<count+1;j++)  
      {
        try
        {
          // When a column cannot be read as a string, the error is logged and its slot is left
          // null, but the row is still kept.
          str = rset.getString(j);  
          line[j-1] = str;
        } catch (Exception re) 
        {
          log.log(Level.WARNING, re.getMessage(), re);
        }
      }
      result.add(line);
    }
    // Row 0 is always the header, so a query with no rows gives an array of length 1, and n rows
    // give n+1.
    String[][] rs = new String[result.size()][];
    for(int r=0;r<result.size();r++) rs[r] = (String[])((String[])result.get(r));
    
    return rs;
  }
  
  /**
   * Writes every row, header included, as its values each followed by a space and ends the row
   * with ",\n"; for example, {{"ID","NAME"},{"1","A"}} becomes "ID NAME ,\n1 A ,\n", and null
   * values print as "null".
   */
  public static String convert2Plain(String[][] rs) throws IOException{
    
    // change from 2d array to string
    StringBuffer sb = new StringBuffer(1024);
    for (int i=0; i<rs.length; i++)
    {
      String[] row = rs[i];
      for (int j=0; j<row.length; j++)
      {
         sb.append(row[j]+" ");
      }
      sb.append(",\n");
    }
    
    return sb.toString();
  }
  
  /**
   * Builds a UTF-8 ROWSET document with one ROW per data row, numbered from 1 because index 0
   * holds the header. Header names become element tags as written, while values and the ROWSET
   * name are escaped. A null value prints as the text "null". rs must contain at least the header
   * row.
   */
  public static String convert2XSQL(String[][]rs, String name) 
  {
  
    StringBuffer sb = new StringBuffer(512);
  
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    if (name!=null&&name.length()!=0)
      sb.append("  <ROWSET name=\""+escapeXml(name)+"\" >\n");
    else
      sb.append("  <ROWSET>\n");  

    String[] meta = rs[0];
    for (int i=1; i<rs.length; i++)
    {
      String[] row = rs[i];
      sb.append("    <ROW num=\""+(i)+"\">\n");
      for (int j=0; j<row.length; j++)
      {
         sb.append("      <"+meta[j]+">"+escapeXml(row[j])+"</"+meta[j]+">\n");
      }
      sb.append("    </ROW>\n");
    }
    
    sb.append("  </ROWSET>\n");
  
    return sb.toString();
  }
  
  /**
   * Replaces &, <, > and " with entities and leaves all other characters, including apostrophes,
   * as they are; null input gives null.
   */
  private static String escapeXml(String s)
  {
    if (s==null) return null;
    StringBuffer b = new StringBuffer(s.length());
    for (int i=0; i<s.length(); i++)
    {
      char c = s.charAt(i);
      if (c=='&') b.append("&amp;");
      else if (c=='<') b.append("&lt;");
      else if (c=='>') b.append("&gt;");
      else if (c=='"') b.append("&quot;");
      else b.append(c);
    }
    return b.toString();
  }
  
  static String doWithinRadius(String col, String table, 
                               String geomCol, String srid, 
                               String radius, String unit, 
                               String coord, String tmpCondition)
  {
    // sdo_point_type takes X, Y and Z, so a two-part "x,y" gets ",null" appended as Z; for
    // example, "1913000,5189000" becomes "1913000,5189000,null". Input with no comma also matches,
    // since both indexes are -1, and becomes "x,null".
    if (coord.indexOf(',')==coord.lastIndexOf(',')) coord += ",null";
    // A non-empty extra condition is joined to the spatial predicate with AND; an empty or null
    // one adds nothing.
    String cond = (tmpCondition!=null&&tmpCondition.length()!=0)?" AND "+tmpCondition:"";
    
    StringBuffer sb = new StringBuffer(512);
    sb.append("SELECT "+col);
    sb.append(" FROM "+table+" WHERE \n");
    // For a 2001 point with SRID null, radius 50000 and unit meter, the parameter string reads
    // 'unit=meter distance=50000'.
    sb.append(" sdo_within_distance("+geomCol+", \n"+
              " mdsys.sdo_geometry(2001, "+(srid==null||srid.length()==0?"null":(""+srid))+", \n"+
              " mdsys.sdo_point_type("+coord+"), null,null), \n"+
              "  'unit="+unit+" distance="+radius+"') = 'TRUE'"+cond);
              
    return sb.toString();
  }
  
  static String doAtPoint(String col, String table, 
                          String geomCol, String srid, 
                          String coord,String tmpCondition)
  {
    // Same Z padding as in doWithinRadius, so the point is passed as X, Y and a null Z.
    if (coord.indexOf(',')==coord.lastIndexOf(',')) coord += ",null";
    String cond = (tmpCondition!=null&&tmpCondition.length()!=0)?" AND "+tmpCondition:"";
    
    StringBuffer sb = new StringBuffer(512);
    sb.append("SELECT "+col);
    sb.append(" FROM "+table+" WHERE \n");
    // An ANYINTERACT window test returns rows whose geometry touches or contains the point.
    sb.append(" sdo_relate("+geomCol+", \n"+
              " mdsys.sdo_geometry(2001, "+(srid==null||srid.length()==0?"null":(""+srid))+", \n"+
              " mdsys.sdo_point_type("+coord+"), null,null), \n"+
              "  'mask=ANYINTERACT querytype=WINDOW') = 'TRUE'"+cond);
              
    return sb.toString();
  }
  
  public static String doWithinArea(String col, String table, 
                                    String geomCol, 
                                    String srid, String ordStr,
                                    String tmpCondition)
  {
    String cond = (tmpCondition!=null&&tmpCondition.length()!=0)?" AND "+tmpCondition:"";
    
    StringBuffer sb = new StringBuffer(512);
    sb.append("SELECT "+col);
    sb.append(" FROM "+table+" WHERE \n");
    // A 2003 polygon with element info (1,1003,1) is one exterior ring of straight lines, so
    // ordStr must list x,y pairs around the area; rows qualify when they are INSIDE or COVEREDBY
    // it.
    sb.append(" sdo_relate("+geomCol+", \n"+
              " mdsys.sdo_geometry(2003, "+(srid==null||srid.length()==0?"null":(""+srid))+", \n"+
              " null, mdsys.sdo_elem_info_array(1,1003,1), \n"+
              "       mdsys.sdo_ordinate_array("+ordStr+")), \n"+
              "  'mask=INSIDE+COVEREDBY querytype=WINDOW') = 'TRUE'"+cond);
              
    return sb.toString();
  }
  
  public static String doWithinRectangle(String col, String table, 
                                         String geomCol, 
                                         String srid, String ordStr,
                                         String tmpCondition)
  {
    String cond = (tmpCondition!=null&&tmpCondition.length()!=0)?" AND "+tmpCondition:"";
    
    StringBuffer sb = new StringBuffer(512);
    sb.append("SELECT "+col);
    sb.append(" FROM "+table+" WHERE \n");
    // Element info (1,1003,3) is an optimized rectangle, so ordStr must be "xmin,ymin,xmax,ymax".
    sb.append(" sdo_relate("+geomCol+", \n"+
              " mdsys.sdo_geometry(2003, "+(srid==null||srid.length()==0?"null":(""+srid))+", \n"+
              " null, mdsys.sdo_elem_info_array(1,1003,3), \n"+
              "       mdsys.sdo_ordinate_array("+ordStr+")), \n"+
              "  'mask=INSIDE+COVEREDBY querytype=WINDOW') = 'TRUE'"+cond);
      
    // add relate statement for 9i db handling
    sb.append("_GeTiC_PrE9i_");
    // The second form builds the rectangle with SRID 0 and passes it through VIEWPORT_TRANSFORM
    // into the layer SRID. srid is joined as text, so a null SRID prints as null.
    // processDirectInfoRequest runs only one of the two forms.
    sb.append("SELECT "+col);
    sb.append(" FROM "+table+" WHERE \n");
    sb.append(" sdo_relate("+geomCol+", \n"+
              "MDSYS.SDO_CS.VIEWPORT_TRANSFORM(\n");
    sb.append("MDSYS.SDO_GEOMETRY( 2003, 0, NULL, \n"+
              "MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), \n"+
              "MDSYS.SDO_ORDINATE_ARRAY("+ordStr+"))"+
              ", "+srid+" ), \n"+
              "  'mask=INSIDE+COVEREDBY querytype=WINDOW') = 'TRUE'"+cond);
    
    return sb.toString();
  }  
              
  public static String doNN(String col, String table, 
                            String geomCol, 
                            String srid, String coord,
                            String k, String indx, String noidx, 
                            String tmpCondition)
  {
    // Same Z padding as for the other point queries.
    if (coord.indexOf(',')==coord.lastIndexOf(',')) coord += ",null";
    String cond = (tmpCondition!=null&&tmpCondition.length()!=0)?" AND "+tmpCondition:"";

    String hint = null;
    if (indx!=null&&indx.length()>0&&noidx!=null&&noidx.length()>0)
      hint = "/*+ INDEX("+table+" "+indx+") NO_INDEX("+table+"  "+noidx+")*/";
    else if (indx!=null&&indx.length()>0) hint="/*+ INDEX("+table+" "+indx+")*/";
    else if (noidx!=null&&noidx.length()>0) hint="/*+ NO_INDEX("+table+"  "+noidx+")*/";
    else hint="";
      
    int limit = 1;
    String arg = null;
    // cond is never null here, so the branch only tests whether an extra condition exists. With a
    // condition and k=3, the batch size is 15 and "ROWNUM < 4" keeps at most 3 rows; without a
    // condition, sdo_num_res=k is used, defaulting to 1. A non-numeric k throws
    // NumberFormatException only in the condition branch.
    if (cond!=null&&cond.length()!=0)
    {
      limit = 1;
      if (k!=null && k.length()>0) limit = Integer.parseInt(k);
      arg = "'sdo_batch_size="+(limit*5)+"'";
      cond += (" AND ROWNUM < "+(limit+1));
    }
    else
      arg = (k==null||k.length()==0)?"'sdo_num_res=1'":("'sdo_num_res="+k+"'");

    StringBuffer sb = new StringBuffer(512);
    sb.append("SELECT "+hint+" "+col);
    sb.append(" FROM "+table+" WHERE \n");
    sb.append(" sdo_nn("+geomCol+", \n"+
              " mdsys.sdo_geometry(2001, "+(srid==null||srid.length()==0?"null":(""+srid))+", \n"+
              " mdsys.sdo_point_type("+coord+"), null,null), "+arg+" ) = 'TRUE'"+cond);
    return sb.toString();
  }
  
  /**
   * Looks up the base table, geometry column and SRID of a predefined theme by loading it into a
   * map maker borrowed from the pool. An SRID of 0 becomes the string "null" so it can go straight
   * into generated SQL. Any failure inside, including the missing-theme error and a definition
   * that is not a PredGeomThemeDefinition, is rethrown wrapped in a new OMSException. The finally
   * block removes all themes and returns the map maker, so the pooled instance keeps no theme.
   */
  private static String[] findTablenColumn(String ds, String predef)
   throws OMSException
  {
    DBMapMaker theMapMaker = null;
    
    // get a FreeMapMaker from mapmaker pool
    theMapMaker = RealWorker.getFreeMapMaker(ds);
    if (theMapMaker==null) 
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00002"));
    
    try
    {
    // add the predef theme and get the pointer
      if (theMapMaker.addPredefinedTheme(predef, 0, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY)==null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00004"));

      Theme theme = theMapMaker.getTheme(predef);
      String[] tabInfo = new String[3];
      PredGeomThemeDefinition theDef = (PredGeomThemeDefinition)theme.getDefinition();
      tabInfo[0] = theDef.getBaseTable();
      tabInfo[1] = theDef.getGeomColumn();
      tabInfo[2] = theme.getSRID()==0?"null":(""+theme.getSRID());
      log.finest("predefined theme "+predef+": basetable="+tabInfo[0]+", geomcol="+tabInfo[1]);
      
      return tabInfo;
    }
    catch (Exception re)
    {
      throw new OMSException("exception while obtaining theme info.", re);
    }
    finally
    {
      theMapMaker.removeAllThemes();
      RealWorker.freeMapMaker(theMapMaker);
    }
  }
  
 /**
  * Transforms a point from one SRID to another. The result is a 2x2 table:
  * the column names coord_X/coord_Y and the transformed coordinates.
  */
  public static String[][] processSRIDConversion
    (String ds, String inCoordSys, String outCoordSys, double x, double y) 
       throws OMSException
  {
    // Returns null when the point conversion returns null; numbers are formatted with Java's
    // double toString, so 1913000 prints as "1913000.0".
    double [] resCoords=null;
    String[][] result=null;
    
    resCoords = processPointSRIDConversion(ds, inCoordSys, outCoordSys, x, y);
    if (resCoords!=null) // we now have xy array.
    {
      result = new String[2][2];
      result[0][0] = "coord_X";
      result[0][1] = "coord_Y";
      result[1][0] = resCoords[0] + "";
      result[1][1] = resCoords[1] + "";
    }
    
    return result;
  }

  /**
   * This method prepares and executes the srid transform of a point
   * with sdo_cs.transform. For same or undefined SRIDs the input
   * values are returned.
   */
  private static double[] processPointSRIDConversion
    (String ds, String inCoordSys, String outCoordSys, double x, double y) 
      throws OMSException
  {
    // Returns the input unchanged when either SRID is null, both are equal, either is "0", or the
    // output is "null". Otherwise both must parse as ints, and a NumberFormatException from
    // parseInt is thrown unwrapped because the parsing happens before the try.
    String jsql = null;
    PreparedStatement pstmt=null;
    double[] point=null;
    int dim = 2; 
    int inSRID = 0;
    int outSRID = 0;
  
    if(inCoordSys == null || outCoordSys == null || inCoordSys.equals(outCoordSys) ||
       inCoordSys.equals("0") || outCoordSys.equals("0") || outCoordSys.equals("null"))
    {    
      log.warning("For same SRIDs or undefined SRIDs, the input values are returned.");
      point = new double[2];
      point[0] = x;
      point[1] = y;
      return point;
    } 
      
    inSRID = Integer.parseInt(inCoordSys);
    outSRID = Integer.parseInt(outCoordSys);
    
    JGeometry geom = JGeometry.createPoint(new double[]{x, y}, dim, inSRID);
    
    // The four placeholders are bound in order: input SRID, x, y and output SRID; Z is fixed to
    // null.
    jsql = "select sdo_cs.transform(\n"+
           "MDSYS.SDO_GEOMETRY(2001, ?, MDSYS.SDO_POINT_TYPE(?,?,null), null, null), ?)\n"+
           "from dual";
  
    Connection con=null;
    ResultSet rs=null;
    
    try
    {
      con = DSUtil.getDBConnection(ds, null);

      if (con.isClosed())
      {
        log.severe("connection obtained is already closed!");
        throw new OMSException("error obtaining connection!");
      }

      // execute the query
      pstmt = con.prepareStatement(jsql);
      pstmt.setInt(1, inSRID);
      pstmt.setDouble(2, x);
      pstmt.setDouble(3, y);
      pstmt.setInt(4, outSRID);
  
      rs = pstmt.executeQuery();
      
      // Only the first row is read; if the query returns no row, point stays null and null is
      // returned.
      while(rs.next())
      {
        JGeometry ptGeom = JGeometry.load(JDBCUtil.getOracleSTRUCT(rs, 1));
        
        point = ptGeom.getPoint();
        break;
      }
    } catch (Exception ex)
    {
       log.log(Level.SEVERE, ex.getMessage(), ex);
       throw new OMSException("error while processing info_request.", ex);
    } finally
    {
      try{ if (rs!=null) rs.close(); } catch (Exception e){}
      try{ if(pstmt!=null) pstmt.close(); } catch (Exception e){}
      try
      {
        if (con != null) con.close();
      } catch (Exception ee)
      {
        log.log(Level.SEVERE, ee.getMessage(), ee);
      }
    }    
    
    return point;
  }

  /**
   * Process srid conversion (projection transform) for a JGeometry object. 
   * For point type, it uses the processPointSRIDConversion  method.
   * For other types, it prepares and executes a query with sdo_cs.transform .
   * @param ds name of a data source registered.
   * @param geom JGeometry object to convert.
   * @param destSRID The destination SRID.
   * @return the transformed geometry.
   * @throws OMSException
   */
  public static JGeometry processSRIDConversion
    (String ds, JGeometry geom, int destSRID) throws OMSException
  {
    // An SRID of 0 or below on either side returns the input geometry unchanged; equal positive
    // SRIDs are not short-circuited here but go on to the transform.
    if (geom == null) return null;
    
    if (geom.getSRID() <= 0 || destSRID <= 0)
    {    
      log.warning("For same SRIDs or undefined SRIDs, the input values are returned.");
      return geom;
    } 

    // Points reuse the point method and are rebuilt as a 2D JGeometry in destSRID, so any Z value
    // is not kept.
    if (geom.isPoint())
    {
      double[] xy = geom.getPoint();
      double[] points = processPointSRIDConversion
        (ds, geom.getSRID()+"", destSRID+"", xy[0], xy[1]);
      if (points==null) return null;
      return new JGeometry(points[0], points[1], destSRID);
    }
    else
    {
      String sql="select sdo_cs.transform(:1,:2) from dual";
      Connection con=null;
      ResultSet rs=null;
      PreparedStatement pstmt = null;
  
      log.finest("Processing <info_request> : " + sql);
      try
      {
        con = DSUtil.getDBConnection(ds, null);
  
        if (con.isClosed())
        {
          log.severe("connection obtained is already closed!");
          throw new OMSException("error obtaining connection!");
        }
  
        // execute the query
        pstmt = con.prepareStatement(sql);
        // The geometry is converted into a database object on this connection so it can be bound
        // as the first argument of sdo_cs.transform.
        pstmt.setObject(1,JGeometry.store(geom, con, Util.createDBGeomDescriptors(con)));
        pstmt.setInt(2, destSRID);
        
        rs = pstmt.executeQuery();
        
        while(rs.next())
        {
          JGeometry transGeom = JGeometry.load(JDBCUtil.getOracleSTRUCT(rs, 1));
          log.finest("Geometry transformed coordinates.");
          return transGeom;
        }
      } catch (Exception ex)
      {
         log.log(Level.SEVERE, ex.getMessage(), ex);
         throw new OMSException("error while processing info_request.", ex);
      } finally
      {      
        try{ if (rs!=null) rs.close(); } catch (Exception e){}
        try{ if(pstmt!=null) pstmt.close(); } catch (Exception e){}
        try
        {
          if (con != null) con.close();
        } catch (Exception ee)
        {
          log.log(Level.SEVERE, ee.getMessage(), ee);
        }
      }
    }
    // This is reached only when the transform query returns no row.
    return null;    
  }
    
  /**
   * Switches the connection into workspace wsname, then moves to a date if one is given, or else
   * to a savepoint; a date takes precedence when both are set. It returns false and does nothing
   * for a null connection or a null workspace name. Any database error is rethrown as an
   * OMSException carrying only its message.
   */
  private static boolean gotoWorkspace(Connection conn, String wsname, String sp, String date, 
                                       String dateformat, String nlsparam, boolean tswtz) 
    throws OMSException
  {
    if (conn==null) return false;
    CallableStatement cs=null;
    try
    {
      if (wsname!=null)
      {
        cs=conn.prepareCall("{ call dbms_wm.GotoWorkspace(?) }");
        cs.setString(1, wsname);
        cs.execute();
        cs.close();

        if (date!=null)
        {
          // tswtz is written into the call as a literal, and nlsparam is bound as the third
          // argument only when present; for example, a null nlsparam with tswtz false gives "{
          // call dbms_wm.GotoDate(?,?,null,false) }".
          String sql = "{ call dbms_wm.GotoDate(?,?";
          if (nlsparam!=null)
            sql += (",?,"+tswtz+") }");
          else
            sql += (",null,"+tswtz+") }");
          cs=conn.prepareCall(sql);
          cs.setString(1, date);
          cs.setString(2, dateformat);
          if (nlsparam!=null)
            cs.setString(3, nlsparam);
          cs.execute();
          cs.close();
        }
        else if (sp!=null)
        {
          cs=conn.prepareCall("{ call dbms_wm.GotoSavepoint(?) }");
          cs.setString(1, sp);
          cs.execute();
          cs.close();
        }
      }
      else
        return false;
    }
    catch (Exception ex)
    {
      throw new OMSException(ex.getMessage());
    }
    finally
    {
      try
      {
        // This closes the last statement if an exception stopped the normal close after execute.
        if (cs!=null)
        {
          cs.close();
          cs=null;
        }
      }
      catch (Exception ex)
      {        
      }  
    }
    return true;
  }
}
