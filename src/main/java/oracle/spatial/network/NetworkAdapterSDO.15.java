package oracle.spatial.network;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

class NetworkAdapterSDO implements NetworkAdapter
{

  /**
 * Creates a HashMap of Path Objects that corresponds to the pathIDs.
 *
 @param pathIDs integer array of Path IDs
 * @return HashMap Path Objects
 */

  HashMap readPathsFromDB(Connection conn, Network nw, int[] pathIDs)
  throws SQLException, NetworkDataException
  {
    HashMap pathsTab = (HashMap)(new HashMap());
    
    if(conn == null || nw == null || pathIDs == null)
      return pathsTab;
    
    NetworkMetadata md = nw.getMetadata();
    if(md == null || md.getPathGeomMetadata() == null)
      return pathsTab;
    
    int batchSize = getBatchSize();
        
    // Lists longer than getBatchSize() are split into full batches plus a remainder, and each
    // batch is read by a recursive call. Each recursive call gets at most batchSize IDs, so it
    // never splits again. For example, 2500 IDs give two batches of 1000 and one of 500. A list of
    // exactly 1000 IDs is not split.
    if (pathIDs.length > batchSize)
    {
      // create batches for query
      int numOfBatches = pathIDs.length/batchSize;
      int arrayCounter = 0;
      // One array is reused for every full batch. This works because each recursive call finishes
      // before the next copy overwrites the array.
      int batchArray[] = new int[batchSize];
      
      for (int i=1; i <= numOfBatches; i++) 
      {
        System.arraycopy(pathIDs, arrayCounter, batchArray, 0, batchSize);
        arrayCounter += batchSize;
        pathsTab.putAll(readPathsFromDB(conn,nw, batchArray));
      }
      
      if (pathIDs.length - (numOfBatches*batchSize) > 0)
      {
        batchArray = new int[pathIDs.length - (numOfBatches*batchSize)];
        System.arraycopy(pathIDs,arrayCounter,batchArray,0,pathIDs.length - arrayCounter);
        pathsTab.putAll(readPathsFromDB(conn,nw, batchArray));            
      }        
      return pathsTab;
    }
    
    String mPathTable = md.getPathGeomMetadata().getTableName(true);
    if(mPathTable == null)
      return pathsTab;
    
    mPathTable = NetworkUtility.qualifiedSQLName(conn, mPathTable);
    
    String pathGeoColumn = md.getPathGeomMetadata().getColumnName();
    String qPathLinkTableName = null; 
    qPathLinkTableName =   NetworkUtility.qualifiedSQLName(conn, md.getPathLinkTableName(true));
    
    // This exit returns null, while every other early exit returns an empty map.
    if (!NetworkUtility.columnExists(conn, mPathTable, "PATH_ID"))
    {
      System.out.println("Path Column: PATH_ID missing!");
      return null;
    }
    
    Statement stmt                             = null,
    stmt2                            = null;
    ResultSet rset                          = null;
    ResultSet linkSet                  = null;
    int i                                = 1;
    
    String query = "SELECT  * FROM  "+mPathTable;
    String inClause = " WHERE PATH_ID IN (";
    // The IN clause is kept separately because the path-link query below reuses it, so both
    // queries cover the same IDs.
    for (i=0; i<pathIDs.length; i++)
    {
      inClause = inClause + pathIDs[i];
      if (i != pathIDs.length - 1) inClause = inClause + ",";
    }
    inClause += ")";
    query += inClause;    
    
    
    
    try{
      
      stmt   = conn.createStatement();
      stmt2  = conn.createStatement();
      
      
      stmt.setFetchSize(100);
      rset = stmt.executeQuery(query);
      
      
      
      
      // Path hashtable
      pathsTab = new HashMap();      
      
      // create Path HashSet
      HashSet pathCol = NetworkUtility.getColumnNames(rset);
      
      if (!pathCol.contains("PATH_ID"))
      {
        System.out.println("Path Column: PATH_ID missing!");
        return pathsTab;
      }
      if (!pathCol.contains("START_NODE_ID"))
      {
        System.out.println("Path Column: START_NODE_ID missing!");
        return pathsTab;
      }
      if (!pathCol.contains("END_NODE_ID"))
      {
        System.out.println("Path Column: END_NODE_ID missing!");
        return pathsTab;
      }
      
      if (!pathCol.contains("COST"))
      {
        System.out.println("Path Column: COST missing!");
        return pathsTab;
      }
      
      //if network is spatial, path table has to have a spatial column
      if(md.isSpatial())
      {
        if (pathGeoColumn == null || !pathCol.contains(pathGeoColumn))
        {
          System.out.println("Path Geometry Column: " + pathGeoColumn + " missing!");
          return pathsTab;
        }
      }

      
      boolean hasPathName = false, hasPathType = false;
      
      
      if (pathCol.contains("PATH_NAME"))
        hasPathName = true;
      
      if (pathCol.contains("PATH_TYPE"))
        hasPathType = true;
      
      
      
      Link link                         = null;
      Node sNode                        = null,
      eNode                        = null;
      Integer pathIdInt = null;
      
      
      // path_id, vector of link,id of links of this path
      Hashtable pl_table          = new Hashtable();
      double cost                 = 0.0;
      Vector pLinks               = null;
      
      // retrieve path's links
      boolean hasSegNoColumn =  NetworkUtility.columnExists(conn, qPathLinkTableName, "SEQ_NO");
      // With SEQ_NO the links of each path are appended in sequence order. Without it, the order
      // within a path is whatever the database returns.
      if (hasSegNoColumn)
        query =  "select * from " + qPathLinkTableName +inClause+ " order by PATH_ID, SEQ_NO ";
      else
        query =  "select * from " + qPathLinkTableName +inClause+ " order by PATH_ID ";
      
      
      linkSet = stmt2.executeQuery(query);
      
      int path_id = 0, link_id = 0;
      
      Set brokenPaths = new HashSet();
      
      // Builds the ordered link list of each path. If any link of a path is not in the network,
      // the whole path is marked broken, its partial list is dropped, and later rows for it are
      // ignored.
      while(linkSet.next())
      {
        link_id   = linkSet.getInt("LINK_ID");
        path_id   = linkSet.getInt("PATH_ID");      
        pathIdInt = new Integer(path_id);
        
        if (brokenPaths.contains(pathIdInt))
          continue;
        
        pLinks = (Vector)pl_table.get(pathIdInt); 
        
        if(pLinks == null) pLinks = new Vector();
        
        
        link = nw.getLink(link_id);
        
        if (link != null )
        {
          // Putting the same vector again on every row is harmless. It keeps the first valid link
          // of a path registered.
          pl_table.put(pathIdInt,pLinks);
          pLinks.add(link);
        }
        else
        {
          // a path with a missing link is skipped entirely
          brokenPaths.add(pathIdInt);
          pl_table.remove(pathIdInt);
        }
        
      }
      
      if (linkSet != null)
      {
        linkSet.close();
        linkSet = null;
      }
      
      pLinks                      = null;
      
      // retrieve path derived from database
      int pathID                 = 0;
      while(rset.next())      {
        pathID   = rset.getInt("PATH_ID");
        // Paths marked broken while reading links are not built at all.
        if (brokenPaths.contains(new Integer(pathID)))
          continue;
        
        String pathName = null;
        if (hasPathName)
          pathName = rset.getString("PATH_NAME");
        
        String pathType = null;
        if (hasPathType)
          pathType = (String)rset.getObject("PATH_TYPE");
        
        
        int sNodeID       = rset.getInt("START_NODE_ID");
        int eNodeID       = rset.getInt("END_NODE_ID");
        
        
        
        Object simple_obj = null;
        // SIMPLE is read even though it is not among the checked columns. A null value means
        // simple, and any value other than "Y" (ignoring case) means not simple.
        simple_obj = (String) rset.getObject("SIMPLE");
        boolean simple = true;
        if (simple_obj != null )
        {
          if (!((String)simple_obj).equalsIgnoreCase("Y"))
            simple = false;
        }
        
        
        sNode     = (Node)nw.getNode(sNodeID);
        eNode     = (Node)nw.getNode(eNodeID);
        
        // A path whose start or end node is not in the network is skipped.
        if(sNode == null || eNode == null)
          continue;
        
        
        Object oracleStObj = null;
        JGeometry jGeom = null;
        
        // Geometry is loaded only for spatial networks stored as SDO geometry. The column name is
        // upper-cased to match the result set label.
        if(md.isSpatial()){
          if(md.isSDOGeometry() && pathGeoColumn != null){
            oracleStObj = rset.getObject(pathGeoColumn.toUpperCase());
          }          
          
          if(oracleStObj != null)
            jGeom = (JGeometry) JGeometry.load((STRUCT)oracleStObj);          
        
        }
        
        
        cost = rset.getDouble("COST");
        
        
        // create  - set Path object      
        Path path              = (Path)( new PathImpl(pathID, sNode, eNode, simple));
        
        
        // A path with no rows in the path-link table gets a null link list here.
        pLinks = (Vector)pl_table.get(new Integer(pathID));
        
        
        ((PathImpl)path).setPathLinks(pLinks);
        
        
        
        if (hasPathType)
          path.setType(pathType);
        
        if (hasPathName && pathName != null)
          path.setName(pathName);
        
        if(jGeom != null)
          path.setGeometry(jGeom);
                                
        if(md.containsUserData()){
          UserDataMetadata umd = md.getUserDataMetadata();
          this.readUserData(umd, rset, pathCol, path);
        }

        
        // store Path in Hashtable
        pathsTab.put(new Integer(pathID),path);
      }
    }    
    
    catch (SQLException sqle)
    {
      // A lock error becomes a NetworkDataException. Every other SQLException propagates
      // unchanged.
      if (isLockException(sqle))
        throw new NetworkDataException("Path (Path-Link) Table Locked...");
      throw sqle;
    }
    finally{
      // Close failures are swallowed so they cannot replace an exception already thrown from the
      // try block.
      try{            
        
        if (rset!= null)
        {
          rset.close();
          rset  = null;
        }
        if (stmt != null)
        {
          stmt.close();
          stmt  = null;
        }
        
        if (linkSet != null)
        {
          linkSet.close();
          linkSet  = null;
        }
        if (stmt2 != null)
        {
          stmt2.close();
          stmt2  = null;
        }
        
        
      }catch(SQLException sqle){}
    }
    
    return pathsTab;
    
    
  }
  
    
    /**
 * Creates a HashMap of SubPath Objects
 *
 @param subPathIDs array of SubPath IDs
 * @return HashMap SubPath Objects
 */
  
    HashMap readSubPathsFromDB(Connection conn, Network nw, int[] subPathIDs)
        throws SQLException, NetworkDataException
    {
        HashMap subPathsHash = new HashMap();
        if(conn == null || nw == null || subPathIDs == null)
            return subPathsHash;

        NetworkMetadata mdata = nw.getMetadata();
        if(mdata == null || mdata.getPathGeomMetadata() == null)
            return subPathsHash;

        int batchSize = getBatchSize();

        // Same batching as for paths: full batches of batchSize, then the remainder, each read
        // recursively.
        if(subPathIDs.length > batchSize)
        {
            int numOfBatches = subPathIDs.length / batchSize;
            int arrayCounter = 0;
            int batchArray[] = new int[batchSize];
            for(int i = 1; i <= numOfBatches; i++)
            {
                System.arraycopy(subPathIDs, arrayCounter, batchArray, 0, batchSize);
                arrayCounter += batchSize;
                subPathsHash.putAll(readSubPathsFromDB(conn, nw, batchArray));
            }

            if(subPathIDs.length - numOfBatches * batchSize > 0)
            {
                batchArray = new int[subPathIDs.length - numOfBatches * batchSize];
                System.arraycopy(subPathIDs, arrayCounter, batchArray, 0, subPathIDs.length - arrayCounter);
                subPathsHash.putAll(readSubPathsFromDB(conn, nw, batchArray));
            }

            return subPathsHash;
        }

        String subPathTableName = mdata.getSubPathGeomMetadata().getTableName(true);
        if(subPathTableName == null)
            return subPathsHash;

        subPathTableName = NetworkUtility.qualifiedSQLName(conn, subPathTableName);

        String subPathGeomColName = mdata.getSubPathGeomMetadata().getColumnName();
        // Returns null when SUBPATH_ID is missing, unlike the empty map returned elsewhere.
        if(!NetworkUtility.columnExists(conn, subPathTableName, "SUBPATH_ID"))
            return null;

        Statement subPathStmt                              = null,
        stmt2                              = null;

        ResultSet subPathSet                               = null;
        ResultSet set                                      = null;
        int i                                    = 1;
        String query = "SELECT  * FROM  " + subPathTableName;
        String inClause = " WHERE SUBPATH_ID IN (";
        for(i = 0; i < subPathIDs.length; i++)
        {
            inClause += subPathIDs[i];
            if(i != subPathIDs.length - 1)
                inClause += ",";
        }

        inClause += ")";
        query += inClause;

        try
        {
            subPathStmt = conn.createStatement();
            stmt2 = conn.createStatement();
            subPathStmt.setFetchSize(100);
            subPathSet = subPathStmt.executeQuery(query);
            subPathsHash = new HashMap();
            HashSet columnSet = NetworkUtility.getColumnNames(subPathSet);
            if(!columnSet.contains("SUBPATH_ID"))
            {
                System.out.println("SubPath Column: SUBPATH_ID missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("START_LINK_INDEX"))
            {
                System.out.println("SubPath Column: START_LINK_INDEX missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("END_LINK_INDEX"))
            {
                System.out.println("SubPath Column: END_LINK_INDEX missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("START_PERCENTAGE"))
            {
                System.out.println("SubPath Column: START_PERCENTAGE missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("END_PERCENTAGE"))
            {
                System.out.println("SubPath Column: END_PERCENTAGE missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("COST"))
            {
                System.out.println("SubPath Column: COST missing!");
                return subPathsHash;
            }
            if(!columnSet.contains("REFERENCE_PATH_ID"))
            {
                System.out.println("SubPath Column: REFERENCE_PATH_ID missing!");
                return subPathsHash;
            }
            if(mdata.isSpatial())
            {
                if(subPathGeomColName == null || !columnSet.contains(subPathGeomColName))
                {
                    System.out.println("SubPath Geometry Column: " + subPathGeomColName + " missing!");
                    return subPathsHash;
                }
            }
            boolean hasSubPathName = false;
            boolean hasSubPathType = false;
            if(columnSet.contains("SUBPATH_NAME"))
                hasSubPathName = true;
            if(columnSet.contains("SUBPATH_TYPE"))
                hasSubPathType = true;

            while(subPathSet.next()) 
            {
                int subPathID = subPathSet.getInt("SUBPATH_ID");

                String subPathName = null;
                if(hasSubPathName)
                    subPathName = subPathSet.getString("SUBPATH_NAME");

                String subPathType = null;
                if(hasSubPathType)
                    subPathType = (String)subPathSet.getObject("SUBPATH_TYPE");

                int startLinkIndex = subPathSet.getInt("START_LINK_INDEX");
                int endLinkIndex = subPathSet.getInt("END_LINK_INDEX");
                double startPercentage = subPathSet.getDouble("START_PERCENTAGE");
                double endPercentage = subPathSet.getDouble("END_PERCENTAGE");

                int referencePathID = subPathSet.getInt("REFERENCE_PATH_ID");

                // A subpath is built only if its reference path is already in the network.
                // Otherwise the row is skipped.
                Path referencePath = nw.getPath(referencePathID);
                if(referencePath == null)
                {
                    continue;
                } else
                {
                    Object oracleStObj = null;
                    JGeometry jGeom = null;
                    
                    if(mdata.isSpatial())
                    {
                        if(mdata.isSDOGeometry() && subPathGeomColName != null)
                            oracleStObj = subPathSet.getObject(subPathGeomColName.toUpperCase());
                        if(oracleStObj != null)
                            jGeom = (JGeometry)JGeometry.load((STRUCT)oracleStObj);
                    }

                    double cost = subPathSet.getDouble("COST");
                    // Name and type are given to the constructor and then set again only when
                    // their columns exist.
                    SubPath subPath = new SubPathImpl(subPathID, subPathName, subPathType, referencePath, startLinkIndex, startPercentage, endLinkIndex, endPercentage);
                    if(hasSubPathType)
                        subPath.setType(subPathType);
                    if(hasSubPathName && subPathName != null)
                        subPath.setName(subPathName);
                    if(jGeom != null)
                        ((SubPathImpl)subPath).setGeometry(jGeom);                                       
                        

                    if(mdata.containsUserData())
                    {
                        UserDataMetadata userMDMetadata = mdata.getUserDataMetadata();
                        readUserData(userMDMetadata, subPathSet, columnSet, subPath);
                    }

                    subPathsHash.put(new Integer(subPathID), subPath);
                }

            }

            return subPathsHash;
        }        
        catch(SQLException sqle)
        {
            // As for paths, a lock error becomes a NetworkDataException and other errors are
            // rethrown.
            if(isLockException(sqle))
                throw new NetworkDataException("SubPath Table Locked...");
            else
                throw sqle;
        }

        finally
        {
            try
            {
                if(subPathSet != null)
                {
                    subPathSet.close();
                    subPathSet = null;
                }
                if(subPathStmt != null)
                {
                    subPathStmt.close();
                    subPathStmt = null;
                }
                if(set != null)
                {
                    set.close();
                    set = null;
                }
                if(stmt2 != null)
                {
                    stmt2.close();
                    stmt2 = null;
                }
            }
            catch(SQLException sqle)
            {
                //ignored
            }
            
        }

        
  }
  
  
  /**
   * Fixed at 1000 so each generated IN list has at most 1000 entries, which is Oracle's limit on
   * expressions in a single list.
   */
  private int getBatchSize()
  {
    return 1000;
  }
  
  
  /**
   * Prints each element on its own line between the parentheses.
   */
  private void printArray(int[] ar, String funcName)
  {
    System.out.println ("printArray for:" + funcName);
    if (ar != null)
    {
      System.out.print("(");
      for(int i = 0; i < ar.length; i++)
        System.out.println(ar[i]+"");
      System.out.print(")\n");            
    }
  }
  
  
  /**
 * Sets the network's maximum node, link, path and subpath IDs from the database.
 *
 @param conn database connection
 @param nw network whose maximum IDs are set
 */
  
  
    private void setNetworkMaxIDs(Connection conn, Network nw)
        throws SQLException, NetworkDataException
    {
        Statement stmt = null;
        ResultSet rset = null;

        try
        {
            stmt = conn.createStatement();

            // tables
            String tableName = nw.getMetadata().getNodeTableName(true);
            rset = stmt.executeQuery("SELECT MAX(NODE_ID) FROM " + tableName);
            // MAX over an empty table returns one row holding NULL. getInt turns that into 0, so
            // the maximum ID becomes 0.
            if(rset.next())
                nw.setMaxNodeID(rset.getInt(1));
            if(rset != null)
            {
                rset.close();
                rset = null;
            }

            tableName = nw.getMetadata().getLinkTableName(true);
            // Re-executing on the same Statement closes the previous ResultSet, as JDBC requires,
            // so the link result set is released before it is reused.
            rset = stmt.executeQuery("SELECT MAX(LINK_ID) FROM " + tableName);
            if(rset.next())
                nw.setMaxLinkID(rset.getInt(1));

            // Path and subpath tables are optional, so their maxima are read only when the table
            // is named and exists. Node and link tables are always queried.
            tableName = nw.getMetadata().getPathTableName(true);
            if(tableName != null && NetworkUtility.tableExists(conn, tableName))
            {
                rset = stmt.executeQuery("SELECT MAX(PATH_ID) FROM " + tableName);
                if(rset.next())
                    nw.setMaxPathID(rset.getInt(1));
                if(rset != null)
                {
                    rset.close();
                    rset = null;
                }
            }

            tableName = nw.getMetadata().getSubPathTableName(true);
            if(tableName != null && NetworkUtility.tableExists(conn, tableName))
            {
                rset = stmt.executeQuery("SELECT MAX(SUBPATH_ID) FROM " + tableName);
                if(rset.next())
                    nw.setMaxSubPathID(rset.getInt(1));
                if(rset != null)
                {
                    rset.close();
                    rset = null;
                }
            }
        }
        catch(SQLException sqle)
        {
            throw sqle;
        }
        finally
        {
            try
            {
                
                // Closes whichever result set is still open if an exception left one behind.
                if(rset != null)
                {
                    rset.close();
                    rset = null;
                }
                if(stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch(SQLException sqle)
            {}
        }

        
  }  
  
  /**
   * Builds extra select-list entries, each prefixed with a comma and qualified by tableName. Only
   * column names containing a dot are added. For example, table "T" and column "G.P" give " ,T.G.P
   * ". objName other than NODE or LINK adds nothing.
   */
  private String getObjectColumnNames(NetworkMetadata md, String objName, String tableName)
  {
    String otherColumnsStr = "";
    String spatialColName = null;
    
    if(md.isSDOGeometry())
    {
      if(objName.equalsIgnoreCase("NODE")){
        spatialColName = md.getNodeGeomColumn();
      }
      else
      {
        if(objName.equalsIgnoreCase("LINK")){
          spatialColName = md.getLinkGeomColumn();
        }
        else
          spatialColName = null;
      }
      
      // Plain column names without a dot are skipped here.
      if(spatialColName != null && spatialColName.indexOf(".") != -1)
        otherColumnsStr += " ," +tableName+"."+ spatialColName+ " ";          
        
          
      
    }
    
    
    if(md.containsUserData()){
      UserDataMetadata umd = md.getUserDataMetadata();
      String [] userColName = null;
      if(umd != null){
        if(objName.equalsIgnoreCase("NODE")){
          userColName = umd.getNodeDataNames();
        }
        else
        {
          if(objName.equalsIgnoreCase("LINK")){
            userColName = umd.getLinkDataNames();
          }
          else
          userColName = null;
        }
                   
        
        if(userColName != null){
          for(int i=0; i<userColName.length;i++){

            // User data names reuse the same variable and the same dot rule as the geometry
            // column.
            spatialColName= userColName[i];
            if(spatialColName != null && spatialColName.indexOf(".") != -1)
              otherColumnsStr += " ," +tableName+"."+ spatialColName+ " ";          
        
          }          
        }
      }
    }
    
    
      
    
    return otherColumnsStr;
    
  }
}
