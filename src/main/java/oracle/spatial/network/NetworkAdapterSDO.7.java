package oracle.spatial.network;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import oracle.spatial.geometry.JGeometry;

/**
 * Reads paths and subpaths into maps keyed by Integer id. Node and link maps are keyed by level,
 * and each level holds a map from id to object.
 */
class NetworkAdapterSDO
implements NetworkAdapter
{
  /**
   * Builds Path objects from the rows of sqlStr. Returns null if the path table has no PATH_ID
   * column, and an empty map if the result set lacks a mandatory column.
   */
  private HashMap readPathMap(Connection con, NetworkMetadata nmd,
			      HashMap nmap, HashMap lmap, String sqlStr,
			      boolean forUpdate)
    throws SQLException, NetworkDataException {
    
    HashMap pathMap=null;

    if(nmd.getPathGeomMetadata() == null) 
      return pathMap;

    String pathTable=
      nmd.getPathGeomMetadata().getTableName(true);

    if(pathTable == null)
      return pathMap;
    
    pathTable=NetworkUtility.qualifiedSQLName(con, pathTable);

    String pathColumn=
      nmd.getPathGeomMetadata().getColumnName(); 

    String plTable=
      NetworkUtility.qualifiedSQLName(con, nmd.getPathLinkTableName(true));

    if(!NetworkUtility.columnExists (con, pathTable, "PATH_ID")) {
	System.out.println("Path Column: PATH_ID missing!");
	return null;
      }

    Statement stmt=null, stmt2=null;
    ResultSet rs=null, rs2 = null;
   
    try { 
      stmt=con.createStatement();
      stmt2=con.createStatement();

      stmt.setFetchSize(100);
      rs=stmt.executeQuery(sqlStr);
    pathMap= new HashMap();
  
    // The mandatory checks below test this set, so column names must match it exactly as returned.
    HashSet paramSet = NetworkUtility.getColumnNames (rs);
      
    // check mandatory columns
    
    if (!paramSet.contains("PATH_ID"))  {
      System.out.println("Path Column: PATH_ID missing!");
      return pathMap;
    }
    
    if (!paramSet.contains("START_NODE_ID"))  {
      System.out.println("Path Column: START_NODE_ID missing!");
      return pathMap;
    }
   
    if (!paramSet.contains("END_NODE_ID"))  {
      System.out.println("Path Column: END_NODE_ID missing!");
      return pathMap;
    }
   
    if (!paramSet.contains("COST"))  {
      System.out.println("Path Column: COST missing!");
      return pathMap;
    }
  
    // In a spatial network the geometry column is mandatory; in a non-spatial one it is ignored.
    if (nmd.isSpatial() && (pathColumn == null || !paramSet.contains(pathColumn)))  {
      System.out.println("Path Geometry Column: "+pathColumn+" missing!");
      return pathMap;
    }
    
    boolean selectPathName = false;
    boolean selectPathType = false;
    
    if (paramSet.contains("PATH_NAME")) 
      selectPathName = true;
    
    if (paramSet.contains("PATH_TYPE")) 
      selectPathType = true;

    Hashtable pathLinkTable = new Hashtable();
    String sqlLinkStr = null;
    
    // With SEQ_NO the links of each path are collected in sequence order; without it, their order
    // within a path is whatever the query returns.
    boolean sequenced = NetworkUtility.columnExists(con, plTable, "SEQ_NO");

    if (sequenced) {
      sqlLinkStr = ("select * from "+plTable+" order by PATH_ID, SEQ_NO ");
    }
    else {
      sqlLinkStr = ("select * from "+plTable+" order by PATH_ID ");
    }
    
    // The path-link rows are locked too, so a lock conflict on either table surfaces through the
    // lock check in the catch block.
    if (forUpdate) 
      sqlLinkStr += " FOR UPDATE NOWAIT";
    
    rs2 = stmt2.executeQuery(sqlLinkStr);

    Vector links = null;
    Set exceptPathSet = new HashSet();
    
    // A path whose link rows name any link absent from lmap is dropped entirely. Its id goes into
    // exceptPathSet so its later link rows and its path row are skipped.
    while(rs2.next()) {
      int link_id = rs2.getInt("LINK_ID");
      int path_id = rs2.getInt("PATH_ID");
      Integer pathId = new Integer(path_id);

      if (exceptPathSet.contains(pathId))
	continue;

      links = (Vector)pathLinkTable.get(pathId);
      
      if (links == null) 
	links = new Vector();

      Link link = (Link)getLinkFromMap(lmap, link_id);
      
      if (link != null) {
	links.add(link);
	pathLinkTable.put(pathId, links);
      }
      else { // ignore this path if some link(s) are missing 
	exceptPathSet.add(pathId);
	// Removal discards links already collected for this path, so no partial link list survives.
	pathLinkTable.remove(pathId);
      }
    }

    if (rs2 != null) {
	rs2.close();
	rs2 = null;
    }
	
    while(rs.next()) {
      
      int path_id = rs.getInt("PATH_ID");

      // Paths excluded for missing links are not created.
      if (exceptPathSet.contains(new Integer(path_id))) {
	continue;
      }

      String pathName = null;
      
      if(selectPathName) {
	pathName = rs.getString("PATH_NAME");
      }
      
      String pathType = null;
      
      if(selectPathType) {
	pathType = (String)rs.getObject("PATH_TYPE");
      }
      
      int startNodeId = rs.getInt("START_NODE_ID");
      int endNodeId = rs.getInt("END_NODE_ID");
      String simpleStr = (String) (rs.getObject("SIMPLE"));
      boolean simple = true;

      // A null or "Y" (any case) SIMPLE value means simple; any other value means not simple.
      if (simpleStr != null && !simpleStr.equalsIgnoreCase("Y"))
	simple = false;
      
      Node startNode = (Node)getNodeFromMap(nmap, startNodeId);
      Node endNode = (Node)getNodeFromMap(nmap, endNodeId);
      
      // A path is dropped silently when either end node is not in nmap.
      if (startNode == null || endNode == null) {
	continue;
      }
      
      JGeometry geometry = null;
      Object geom = null;

      if (nmd.isSpatial()) {
	
	if(nmd.isSDOGeometry() && pathColumn != null) {
	  geom = rs.getObject(pathColumn.toUpperCase());
	}
	
	if(geom != null) {
	  // Geometry is loaded only for SDO geometry networks, and the column value must be a STRUCT.
	  geometry = JGeometry.load((oracle.sql.STRUCT)geom);
	}
      }

      double cost = rs.getDouble("COST");
      
      // create Path 
      
      Path path = new PathImpl (path_id, startNode, endNode, simple);
      // This is null when the path has no rows in the path-link table.
      links = (Vector)pathLinkTable.get(new Integer(path_id));
      ((PathImpl)path).setPathLinks(links);

      if(selectPathType) {
	path.setType(pathType);
      }
      
      if (selectPathName && pathName != null) {
	path.setName(pathName);
      }
      
      if(geometry != null) {
	path.setGeometry(geometry);
      }
      
      if(nmd.containsUserData()) {
	readUserData(nmd.getUserDataMetadata(), rs, paramSet, path);
      }
      
      pathMap.put(new Integer(path_id), path);
    }
    } catch(SQLException se) {
      // Lock conflicts come from NOWAIT, and overflow from ids beyond int range read with getInt;
      // both become NetworkDataException. Other SQL errors are rethrown unchanged.
      if (isLockException (se))
        throw new NetworkDataException ("Path (Path-Link) Table Locked...");

      if (isNumericOverflowException(se))
        throw new NetworkDataException("Maximum path id is larger than the Java maximum integer value");
      
      throw se;

    } finally {
      // Close failures are swallowed so they cannot replace an exception already propagating from
      // the try block.
      try {
	if (rs != null) {
	  rs.close();
	  rs = null;
	}

	if (stmt != null) {
	  stmt.close();
	  stmt = null;
	}

	if (rs2 != null) {
	  rs2.close();
	  rs2 = null;
	}

	if (stmt2 != null) {
	  stmt2.close();
	  stmt2 = null;
	}
      }
      catch (SQLException ex) {}
    }

    return pathMap;
  }

  /**
   * whereClause is appended verbatim after WHERE; null reads every row.
   */
  private HashMap readPathMap(Connection con, NetworkMetadata nmd,
			      HashMap nmap, HashMap lmap, boolean forUpdate,
			      String whereClause)
    throws SQLException, NetworkDataException {
    
    HashMap pathMap=null;

    if(nmd.getPathGeomMetadata() == null) 
      return pathMap;

    String pathTable= 
      NetworkUtility.qualifiedSQLName(con, nmd.getPathGeomMetadata().getTableName(true));
    String pathColumn = nmd.getPathGeomMetadata().getColumnName(); 
    String plTable = nmd.getPathLinkTableName(true);

    if(pathTable == null)
      return pathMap;

    if(!NetworkUtility.columnExists(con, pathTable, "PATH_ID")) {
      System.out.println("Path Column: PATH_ID missing!");
      return null;
    }

    String sqlStr = "SELECT * FROM "+pathTable;

    if (whereClause != null)
      sqlStr += " WHERE " + whereClause;

    if (forUpdate) {
      sqlStr += " FOR UPDATE NOWAIT";
    }

    return (readPathMap(con, nmd, nmap, lmap, sqlStr, forUpdate));
  }
   
  private HashMap readPathMap(Connection con, NetworkMetadata nmd, 
			      HashMap nmap, HashMap lmap, boolean forUpdate)
    throws SQLException, NetworkDataException {
    
    HashMap pathMap=null;

    if(nmd.getPathGeomMetadata() == null)
      return pathMap;

    String pathTable =
      NetworkUtility.qualifiedSQLName(con, nmd.getPathGeomMetadata().getTableName(true));

    String pathColumn =
      nmd.getPathGeomMetadata().getColumnName();

    String plTable =
      nmd.getPathLinkTableName(true);

    if(pathTable == null) {
      return pathMap;
    }
    
    if(!NetworkUtility.columnExists(con, pathTable, "PATH_ID")) {
      System.out.println("Path Column: PATH_ID missing!");
      return null;
    }

    String sqlStr = "SELECT * FROM "+pathTable;

    if (forUpdate) {
      sqlStr += " FOR UPDATE NOWAIT";
    }

    return (readPathMap(con, nmd, nmap, lmap, sqlStr, forUpdate));
  }

  /**
   * Builds SubPath objects from the rows of sqlStr. Each refers to a path in pathMap by
   * REFERENCE_PATH_ID. Returns null if the subpath table does not exist.
   */
  private HashMap readSubPathMap(Connection con, NetworkMetadata nmd,
				 HashMap nmap, HashMap lmap, HashMap pathMap,
				 String sqlStr, boolean forUpdate) 
    throws SQLException, NetworkDataException {
    
    HashMap subPathMap=null;
    
    if(nmd.getSubPathGeomMetadata() == null) 
      return subPathMap;
    
    String subPathTable = nmd.getSubPathGeomMetadata().getTableName(true);
   
    if (subPathTable == null)
      return subPathMap;

    subPathTable = NetworkUtility.qualifiedSQLName(con, subPathTable);

    String subPathColumn=
      nmd.getSubPathGeomMetadata().getColumnName();
    
    // The table check here returns null, but a missing mandatory column in the result set returns
    // an empty map.
    if(!NetworkUtility.tableExists(con, subPathTable))
      return null;
    
    Statement stmt=null, stmt2=null;
    ResultSet rs=null, rs2=null;
    
    try {
      stmt=con.createStatement();
      stmt2=con.createStatement();

      stmt.setFetchSize(100);
      rs=stmt.executeQuery(sqlStr);
    subPathMap= new HashMap();
    
    HashSet paramSet = NetworkUtility.getColumnNames (rs);
      
    // check mandatory columns
    
    if (!paramSet.contains("SUBPATH_ID"))  {
      System.out.println("SubPath Column: SUBPATH_ID missing!");
      return subPathMap;
    }
    
    if (!paramSet.contains("START_LINK_INDEX"))  {
      System.out.println("SubPath Column: START_LINK_INDEX missing!");
      return subPathMap;
    }
   
    if (!paramSet.contains("END_LINK_INDEX"))  {
      System.out.println("SubPath Column: END_LINK_INDEX missing!");
      return subPathMap;
    }
    
    if (!paramSet.contains("START_PERCENTAGE"))  {
      System.out.println("SubPath Column: START_PERCENTAGE missing!");
      return subPathMap;
    }
    
    if (!paramSet.contains("END_PERCENTAGE"))  {
      System.out.println("SubPath Column: END_PERCENTAGE missing!");
      return subPathMap;
    }
    
    if (!paramSet.contains("COST"))  {
      System.out.println("SubPath Column: COST missing!");
      return subPathMap;
    }
  
    if (!paramSet.contains("REFERENCE_PATH_ID"))  {
      System.out.println("SubPath Column: REFERENCE_PATH_ID missing!");
      return subPathMap;
    }

    if (nmd.isSpatial() && (subPathColumn == null || !paramSet.contains(subPathColumn)))  {
      System.out.println("SubPath Geometry Column: "+subPathColumn+" missing!");
      return subPathMap;
    }
    
    boolean selectSubPathName=false;
    boolean selectSubPathType=false;
    
    if (paramSet.contains("SUBPATH_NAME")) 
      selectSubPathName=true;
    
    if (paramSet.contains("SUBPATH_TYPE")) 
      selectSubPathType=true;
    
    while(rs.next()) {
      
      int subPath_id = rs.getInt("SUBPATH_ID");
      String subPathName = null;
      
      if(selectSubPathName) {
	subPathName = rs.getString("SUBPATH_NAME");
      }
      
      String subPathType = null;
      
      if(selectSubPathType) {
	subPathType = (String)rs.getObject("SUBPATH_TYPE");
      }
      
      // These are link positions within the reference path, not link ids.
      int subPathStartLinkId = rs.getInt("START_LINK_INDEX");
      int subPathEndLinkId = rs.getInt("END_LINK_INDEX");
      double subPathStartPercentage = rs.getDouble("START_PERCENTAGE");
      double subPathEndPercentage = rs.getDouble("END_PERCENTAGE");
      int reference_pathid = rs.getInt("REFERENCE_PATH_ID");

      // A subpath is skipped when its reference path was not loaded, including paths dropped for
      // missing links or nodes.
      Path referencePath = (Path)getPathFromMap(pathMap, reference_pathid);

      if (referencePath == null)
	continue;

      JGeometry geometry = null;
      Object geom = null;

      if (nmd.isSpatial()) {
	
	if(nmd.isSDOGeometry() && subPathColumn != null) {
	  geom = rs.getObject(subPathColumn.toUpperCase());
	}
	
	if(geom != null) {
	  geometry = JGeometry.load((oracle.sql.STRUCT)geom);
	}
      }
      
      double cost = rs.getDouble("COST");
      
      // create SubPath 
      SubPath subPath =
	new SubPathImpl(subPath_id, subPathName, subPathType, referencePath, 
			subPathStartLinkId, subPathStartPercentage,
			subPathEndLinkId, subPathEndPercentage);
      if (selectSubPathType) {
	subPath.setType(subPathType);
      }
      
      if (selectSubPathName && subPathName != null) {
	subPath.setName(subPathName);
      }
     
      if(geometry != null) {
	((SubPathImpl)subPath).setGeometry(geometry);
      }

      if(nmd.containsUserData()) {
	readUserData(nmd.getUserDataMetadata(), rs, paramSet, subPath);
      }
      subPathMap.put(new Integer(subPath_id), subPath);
    }
    } catch(SQLException se) {
      if (isLockException (se))
        throw new NetworkDataException ("SubPath Table Locked...");

      if (isNumericOverflowException(se))
        throw new NetworkDataException("Maximum subpath id is larger than the Java maximum integer value");
      throw se;
    } finally {
      try {
	if (rs != null) {
	  rs.close();
	  rs = null;
	}

	if (stmt != null) {
	  stmt.close();
	  stmt = null;
	}

	if (rs2 != null) {
	  rs2.close();
	  rs2 = null;
	}

	if (stmt2 != null) {
	  stmt2.close();
	  stmt2 = null;
	}
      }
      catch (SQLException ex) {}
    }

    return subPathMap;
  }
  
  private HashMap readSubPathMap(Connection con, NetworkMetadata nmd, HashMap nmap, HashMap lmap, HashMap pathMap, boolean forUpdate, String whereClause)
    throws SQLException, NetworkDataException {

    HashMap subPathMap=null;
  
    if(nmd.getSubPathGeomMetadata() == null) 
      return subPathMap;
    
    String subPathTable = nmd.getSubPathGeomMetadata().getTableName(true);
   
    if (subPathTable == null)
      return subPathMap;

    subPathTable =
      NetworkUtility.qualifiedSQLName(con, subPathTable);

    // A table without a SUBPATH_ID column yields null rather than an empty map.
    if (!NetworkUtility.columnExists(con, subPathTable, "SUBPATH_ID"))
      return null;

    String sqlStr = "SELECT * FROM "+subPathTable;
    
    if(whereClause != null) 
      sqlStr+=" WHERE "+whereClause;
    
    if (forUpdate) 
      sqlStr += " FOR UPDATE NOWAIT";
    
    return (readSubPathMap(con, nmd, nmap, lmap, pathMap, sqlStr, forUpdate));
  }
  
  private HashMap readSubPathMap(Connection con, NetworkMetadata nmd, HashMap nmap, HashMap lmap, HashMap pathMap, boolean forUpdate)
    throws SQLException, NetworkDataException {

    HashMap subPathMap=null;
    
    if(nmd.getSubPathGeomMetadata() == null) 
      return subPathMap;
    
    String subPathTable = nmd.getSubPathGeomMetadata().getTableName(true);
    
    if (subPathTable == null)
      return subPathMap;

    subPathTable =
      NetworkUtility.qualifiedSQLName(con, subPathTable);
    
    if (!NetworkUtility.columnExists(con, subPathTable, "SUBPATH_ID"))
      return null;

    String sqlStr =
      "SELECT * FROM "+subPathTable;

    if (forUpdate) 
      sqlStr += " FOR UPDATE NOWAIT";
    
    return (readSubPathMap(con, nmd, nmap, lmap, pathMap, sqlStr, forUpdate));
  }
  
  /**
   * Returns the node with this id from the first level map that holds it, or null. HashMap
   * iteration order is unspecified, so if an id occurs in several levels, which node is returned
   * is not fixed.
   */
  private Node getNodeFromMap(HashMap nmap, int nodeID) {
    Node node=null;
    if(nmap == null) return node;
    Set levelSet=nmap.keySet();
    Iterator it=levelSet.iterator();
    while(it.hasNext()) {
      Integer level=(Integer)it.next();
      HashMap theMap=(HashMap)nmap.get(level);
      if(theMap == null) continue;
      Integer key=new Integer(nodeID);
      if(theMap.containsKey(key)) {
	node=(Node)theMap.get(key);
	break;
      }
    }
    return node;
  }
  
  /**
   * Same level-by-level lookup as getNodeFromMap, for links.
   */
  private Link getLinkFromMap(HashMap lmap, int linkID) {
    Link link=null;
    if(lmap == null) return link;
    Set levelSet=lmap.keySet();
    Iterator it=levelSet.iterator();
    while(it.hasNext()) {
      Integer level=(Integer)it.next();
      HashMap theMap=(HashMap)lmap.get(level);
      if(theMap == null) continue;
      Integer key=new Integer(linkID);
      if(theMap.containsKey(key)) {
	link=(Link)theMap.get(key);
	break;
      }
    }
    return link;
  }
  
  /**
   * pathMap is a single map keyed by id, not split by level.
   */
  private Path getPathFromMap(HashMap pathMap, int pathID) {
    Path path=null;
    if(pathMap == null) return path;
    Integer key=new Integer(pathID);
    if(pathMap.containsKey(key)) {
      path=(Path)pathMap.get(key);
    }
    return path;
  }


  /**
   * Passes null as the third argument of the three-argument overload.
   */
  public void writeNetwork(Connection connection, Network network)
    throws SQLException, NetworkDataException {
    writeNetwork (connection, network, null);
  }

}
