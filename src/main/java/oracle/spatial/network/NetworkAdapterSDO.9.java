package oracle.spatial.network;

import java.io.FileOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.spatial.util.Logger;

class NetworkAdapterSDO implements NetworkAdapter
{
  private final static Logger logger = Logger.getLogger(
				                   NetworkAdapterSDO.class.getName());

    private String p_name = null;
    private String p_version = null;      

    // Network writing
    public
    void    writeNetwork(FileOutputStream file, Network network)
    {
      // intentionally empty
    }


    // Metadata Reading
    public
    HashMap readNetworkMetadata(Connection conn)
      throws SQLException, NetworkDataException
    {
       // Keyed by network name. HashMap iteration does not keep the ORDER BY of the query.
       HashMap map = new HashMap();

       String sqlStmt = "SELECT NETWORK FROM USER_SDO_NETWORK_METADATA order by NETWORK";
       Statement stmt = null;
       ResultSet rs = null;

       try
       {
         stmt = conn.createStatement();

         rs = stmt.executeQuery(sqlStmt);

         while (rs.next())
         {
           String name = rs.getString(1);

           NetworkMetadata nmd = readNetworkMetadata(conn, name);
           // Each stored value is its own NetworkMetadataImpl built from the connection, not the
           // instance returned by the call above.
           if (nmd != null)
             map.put(name, new NetworkMetadataImpl(conn, name));
         }
       }
       catch(SQLException sqle)
       {
         throw sqle;
       }
       catch(NetworkDataException nde)
       {
         throw nde;
       }
       finally
       {
         try
         {
           if (rs != null)
           {
             rs.close();
             rs = null;
           }
           if (stmt != null)
           {
             stmt.close();
             stmt = null;
           }
        }
        catch(SQLException e) {}
      }

      return map;
    }

    public
    NetworkMetadata readNetworkMetadata(Connection conn, String networkName)
      throws NetworkDataException, SQLException
    {
      return new NetworkMetadataImpl(conn, networkName);
    }

    public
    void                writeNetworkMetadata(Connection conn, 
                                             NetworkMetadata metadata)
				   throws SQLException, NetworkDataException
    {
      PreparedStatement pStmt = null;

      try
      {
 
        // An existing network is rejected before any statement is prepared, so an existing
        // metadata row is never changed here.
        if( NetworkManager.networkExists(conn, metadata.getName()) )
        {
          String errMsg = "Network: "+metadata.getName() + "  Metadata Exists!";
          throw new NetworkDataException(errMsg);
        }
 
      // create metadata schema in batch mode
        HashSet metadataCols = NetworkUtility.getNDMSchemaInfo(conn,null, "METADATA");
        String metadataSchema = addMetadataSchema(conn, metadataCols);   
        // With a batch size of 1 the Oracle statement sends each executeUpdate at once. The later
        // sendBatch flushes anything still pending.
        pStmt = conn.prepareStatement(metadataSchema);
        ((OraclePreparedStatement)pStmt).setExecuteBatch(1);

        setAddMetadataPStmt(conn, pStmt, metadata, metadataCols);

  // execute the query
        pStmt.executeUpdate();

        ((OraclePreparedStatement)pStmt).sendBatch();
      }
      catch (Exception e)
      {
        // SQLException and NetworkDataException are rethrown with their own types so callers see
        // the declared exceptions.
        if (e instanceof SQLException)
          throw ((SQLException)e);
        if (e instanceof NetworkDataException)
          throw ((NetworkDataException)e);
      }
      finally
      {
        try
        {
          if (pStmt != null)
          {
            pStmt.close();
            pStmt = null;
          }
        }
        catch (SQLException e){}
      }
    }

    // determine DB version:
    // return 10g if ALL_SDO_NETWORK_CONSTRAINTS has no column "OWNER",
    // otherwise (and on SQL errors) assume 11g
    private String getDBVersion(Connection conn)
    {
       String sqlStmt = "SELECT * FROM ALL_SDO_NETWORK_CONSTRAINTS WHERE ROWNUM = 1";
       Statement   stmt = null;
       ResultSet   rs = null;
       // 11g is the default, so a failed probe still returns a usable value; only a result set
       // without an OWNER column yields "10g".
       String dbVersion = "11g";

       try
       {
         stmt = conn.createStatement();
         rs = stmt.executeQuery(sqlStmt);

         // check columns
         HashSet<String> colNames = NetworkUtility.getColumnNames(rs);
         if (colNames.contains("OWNER"))
             dbVersion="11g";
         else
            dbVersion = "10g";
       }
       catch(SQLException sqle)
       {
         logger.error(sqle); 
       }
       finally
       {
         if (stmt != null)
         try { stmt.close();} catch (Exception e) {}
         if (rs != null)
         try { rs.close();} catch (Exception e) {}
       }

       return dbVersion;
   }

   public
   Object readNetworkConstraint(Connection conn, String constraint) 
     throws SQLException, NetworkDataException, 
            ClassNotFoundException, InstantiationException, 
            IllegalAccessException
   {
       // The view's column layout decides which lookup runs. Any SQL error while probing falls
       // through to the 11g path.
       if (getDBVersion(conn).equals("10g"))
          return readNetworkConstraint10g(conn, constraint);
       else
          return readNetworkConstraint11g(conn, constraint);
   }
   // Constraint Reading
   private
   Object readNetworkConstraint10g(Connection conn, String constraint) 
     throws SQLException, NetworkDataException, 
            ClassNotFoundException, InstantiationException, 
            IllegalAccessException
   {
     // The 10g path has no owner column. It queries the user's own constraints by bare name and
     // loads the class by its plain name.
     JDBCClassLoader10g cl = new JDBCClassLoader10g(conn);

     PreparedStatement pStmt = null;
     ResultSet rs = null;
     String clsName;

     String sqlStmt = 
       "SELECT  class_name  FROM  user_sdo_network_constraints   "
      +"WHERE constraint = ? ";

     try
     {
       pStmt = conn.prepareStatement(sqlStmt);
       pStmt.setString(1, constraint);

       rs = pStmt.executeQuery();

       if (rs.next())
       {
         clsName = ((OracleResultSet)rs).getString(1);
       }
       else
       {
         // A missing row ends the lookup here, before any class loading is tried.
         String errMsg = "Given network constraint "+constraint+" isn't found - 10g";
         throw new NetworkDataException(errMsg);
       }
      }
      finally
      {
         try
         {
           if (pStmt != null)
           {
             pStmt.close();
             pStmt = null;
           }
          
          if (rs != null)
          {
            rs.close();
            rs = null;
          }
        }
        catch(Exception e) {}
      }

     return cl.loadClass(clsName, true).newInstance();
   }


  private
  Object readNetworkConstraint11g(Connection conn, String constraint)
   throws SQLException, NetworkDataException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException
  {
  
     JDBCClassLoader cl = new JDBCClassLoader(conn);
     String clsName=null, owner=null, consName=null;
     Object obj = null;

     // The split below recomputes this position; the owner is everything before the first colon,
     // so "A:B:C" gives owner "A" and constraint "B:C".
     int idx = constraint.indexOf(":");
	
     PreparedStatement pStmt = null;
     Statement stmt = null;
     ResultSet rs = null;

     String sqlStmt =
       "SELECT  class_name  FROM  all_sdo_network_constraints   "
      +"WHERE owner = ? AND constraint = ? ";

     try
     {
         // the constraint name is either OWNER:CONSTRAINT or CONSTRAINT
         int pos = constraint.indexOf(":");

         // A bare constraint name is resolved against the session user, so the same call can find
         // different rows for different logins.
         if (pos == -1) { // network constraint does not contain owner
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT user FROM dual");
            if (rs.next()) {
               owner = ((OracleResultSet)rs).getString(1);
            }
            rs.close(); rs = null;
            consName = constraint;
         } else {
              owner = constraint.substring(0, pos);
              consName = constraint.substring(pos+1);
         }
          // Only the owner is upper-cased, to match the dictionary; the constraint name is
          // compared exactly as given.
          owner = owner.toUpperCase();

       pStmt = conn.prepareStatement(sqlStmt);
       pStmt.setString(1, owner);
       pStmt.setString(2, consName);

       rs = pStmt.executeQuery();

       if (rs.next())
       {
        clsName = ((OracleResultSet)rs).getString(1);
       }
       else
       {
         String errMsg = "Given network constraint "+
		owner + ":" + consName+ " isn't found";
         throw new NetworkDataException(errMsg);
       }
      }
      finally
      {
         try
         {
           if (stmt != null)
           {
             stmt.close();
             stmt = null;
           }
           if (pStmt != null)
           {
             pStmt.close();
             pStmt = null;
           }
          if (rs != null)
          {
            rs.close();
            rs = null;
          }
        }
        catch(Exception e) {}
      }

     // The loader takes "OWNER:CLASS" rather than a plain class name, so the class is looked up in
     // the owner's schema. The statement and result set are already closed when this runs.
     obj = cl.loadClass(owner+":" + clsName, true).newInstance();
     return obj;
  }


  public 
  HashMap readNetworkConstraints(Connection conn) 
  throws SQLException, NetworkDataException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException
  {
     HashMap map = new HashMap();
     String owner=null, clsName=null, sqlStmt=null;
     JDBCClassLoader cl;

     Statement stmt = null;
     ResultSet rs = null;

     cl = new JDBCClassLoader(conn);
     sqlStmt = "SELECT  owner, class_name, constraint "+
                 " FROM  all_sdo_network_constraints ";

     try
     {
        String consName, conObjName;
        Object obj = null;

        stmt = conn.createStatement();
        rs = stmt.executeQuery(sqlStmt);
        while (rs.next())
        {
         // prepare object name
          owner = rs.getString(1);
          clsName = rs.getString(2);
          consName = rs.getString(3);
          if (consName==null) continue; // skip rows without a constraint name

          // The map key is "OWNER:CONSTRAINT", the same form the 11g single lookup accepts. The
          // class is still keyed by its own class name.
          conObjName = owner + ":" + consName;
              
          // Every listed class is loaded and instantiated. One failure aborts the whole read and
          // propagates, and no partial map is returned.
          obj = cl.loadClass(owner+":"+clsName, true).newInstance();
          // Classes that do not implement NetworkConstraint are instantiated but left out of the
          // map.
          if (obj instanceof NetworkConstraint)
            map.put(conObjName, ((NetworkConstraint)obj));
        }
      }
      finally
      {
       try
       {
         if (stmt != null)
         {
           stmt.close();
           stmt = null;
         }
        if (rs != null)
        {
          rs.close();
          rs = null;
        }
      }
      catch(Exception e) {}
    }

    return map;
  }


  public
  Object readJavaObject(Connection conn, String javaObjName)
    throws SQLException, NetworkDataException,
            ClassNotFoundException, InstantiationException,
            IllegalAccessException
   {
       // Java objects are read from the same constraint views and loaders as network constraints.
       if (getDBVersion(conn).equals("10g"))
          return readNetworkConstraint10g(conn, javaObjName);
       else
          return readNetworkConstraint11g(conn, javaObjName);
   }

   public void registerNetworkConstraint(Connection conn, String consName, 
                                      String ownerName, String conClassName, 
                                      String conCreator)
     throws SQLException, NetworkDataException
   {
     CallableStatement stmt = null;

     // Parameter order follows the procedure signature: constraint name, owner, class name,
     // creator.
     String sqlStmt = 
         "begin sdo_net.register_constraint(?,?,?,?); end;";

     try
     {
       stmt = conn.prepareCall(sqlStmt);

       stmt.setString(1, consName);
       stmt.setString(2, ownerName);
       stmt.setString(3, conClassName);
       stmt.setString(4, conCreator);

       stmt.execute();
     }
     finally
     {
       try
       {
         if (stmt != null)
         {
           stmt.close();
           stmt = null;
         }
       }
       catch(Exception e) {}
     }
   }

   public void deregisterNetworkConstraint(Connection conn, String consName)
     throws SQLException, NetworkDataException
   {
     CallableStatement stmt = null;

     String sqlStmt = 
         "begin sdo_net.deregister_constraint(?); end;";

     try
     {
       stmt = conn.prepareCall(sqlStmt);

       stmt.setString(1, consName);

       stmt.execute();
     }
     finally
     {
       try
       {
         if (stmt != null)
         {
           stmt.close();
           stmt = null;
         }
       }
       catch(Exception e) {}
     }
   }

   public
   void registerJavaObject(Connection conn, String objName, String ownerName,
                           String objClassName, String objCreator, 
                           String javaObjAlias)
     throws SQLException, NetworkDataException
   {
     CallableStatement stmt = null;

     // Five positional arguments: object name, owner, class name, creator, alias.
     String sqlStmt =
         "begin sdo_net.register_java_object(?,?,?,?,?); end;";

     try
     {
       stmt = conn.prepareCall(sqlStmt);

       stmt.setString(1, objName);
       stmt.setString(2, ownerName);
       stmt.setString(3, objClassName);
       stmt.setString(4, objCreator);
       stmt.setString(5, javaObjAlias);

       stmt.execute();
     }
     finally
     {
       try
       {
         if (stmt != null)
         {
           stmt.close();
           stmt = null;
         }
       }
       catch(Exception e) {}
     }
   }

   public
   void deregisterJavaObject(Connection conn, String objName)
     throws SQLException, NetworkDataException
   {
     CallableStatement stmt = null;

     String sqlStmt =
         "begin sdo_net.deregister_java_object(?); end;";

     try
     {
       stmt = conn.prepareCall(sqlStmt);

       stmt.setString(1, objName);

       stmt.execute();
     }
     finally
     {
       try
       {
         if (stmt != null)
         {
           stmt.close();
           stmt = null;
         }
       }
       catch(Exception e) {}
     }
   }


  public String getName()
  {
    return p_name;
  }

  public String getVersion()
  {
    return p_version;
  }


 /**
  * Return the schema part for the user data columns that are in colNames,
  * in the order of the user data names. Returns baseSchema if the network
  * has no user data.
  */
  private String getUserDataSchema(Network network, HashSet colNames, 
                                   String columnType, String baseSchema, 
                                   boolean isSetClauses)
  {
     // User data columns are appended only when their names are in colNames, in the order the
     // metadata lists them. For names [A, B, C] with only A and C present, the result is ", A, C",
     // or ", A = ? , C = ? " for SET clauses.
     if (!network.getMetadata().containsUserData())
        return baseSchema;

     UserDataMetadata userDataMetadata = network.getMetadata().
                                                 getUserDataMetadata();
     // Missing user data metadata, or an unknown columnType, yields an empty string, and the
     // matching count is 0.
     if (userDataMetadata == null)
        return ("");

     String userDataSchema = "";
     String columnName = "";
     String userDataNames[]=null;
     int i=0;

     if (columnType.equalsIgnoreCase("NODE"))
     {
        userDataNames = userDataMetadata.getNodeDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
              columnName = userDataNames[i];
              if (colNames.contains(columnName)) {
                  userDataSchema += ", "+ columnName;
                  if (isSetClauses)
                      userDataSchema += " = ? ";
              }
            }
        }
     } 
     else if (columnType.equalsIgnoreCase("LINK"))
     {
        userDataNames = userDataMetadata.getLinkDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
            columnName = userDataNames[i];
            if (colNames.contains(columnName)) {
                userDataSchema += ", "+ columnName;
                if (isSetClauses)
                    userDataSchema += " = ? ";
            }
          }
        }
     } 
     else if (columnType.equalsIgnoreCase("PATH")){
        userDataNames = userDataMetadata.getPathDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
            columnName = userDataNames[i];
            if (colNames.contains(columnName)) {
                userDataSchema += ", "+ columnName;
                if (isSetClauses)
                    userDataSchema += " = ? ";
            }
          }
        }
     } 
     return userDataSchema;
  }

  /**
   * Counts the same names getUserDataSchema would emit, so the two must keep the same filter and
   * the same columnType branches.
   */
  private int getUserDataCount(Network network, HashSet colNames, String columnType)
  {
     if (!network.getMetadata().containsUserData())
        return 0;

     UserDataMetadata userDataMetadata = network.getMetadata().
                                                 getUserDataMetadata();
     if (userDataMetadata == null)
        return (0);

     String columnName = "";
     String userDataNames[]=null;
     int i=0, count=0;

     if (columnType.equalsIgnoreCase("NODE"))
     {
        userDataNames = userDataMetadata.getNodeDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
              columnName = userDataNames[i];
              if (colNames.contains(columnName))
                  count++;
            }
        }
     } 
     else if (columnType.equalsIgnoreCase("LINK"))
     {
        userDataNames = userDataMetadata.getLinkDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
            columnName = userDataNames[i];
            if (colNames.contains(columnName))
                count++;
          }
        }
     } 
     else if (columnType.equalsIgnoreCase("PATH"))
     {
        userDataNames = userDataMetadata.getPathDataNames();

        if (userDataNames!=null)
        {
          for (i=0;i<userDataNames.length;i++){
            columnName = userDataNames[i];
            if (colNames.contains(columnName))
                count++;
          }
        }
     } 
  return count;
  }

  /**
   * Construct a SQL insert statement string for a node, based on
   * columns specified in HashSet nodeCols and the network metadata.
   *
   * @param conn DB connection
   * @param network network not null
   * @param nodeCols node column name set
   *
   * @return SQL string
   */
  private String addNodeSchema(Connection conn, Network network, HashSet nodeCols)
     throws NetworkDataException, SQLException
  {
     String nodeGeomColName = null, cost_col = null,  duration_col=null;
     GeometryMetadata nodeMetadata = null;

     // set metadata
     nodeMetadata = network.getMetadata().getNodeGeomMetadata();
     if (nodeMetadata !=null && nodeMetadata.getColumnName()!=null)
       nodeGeomColName = nodeMetadata.getColumnName();
     cost_col = network.getMetadata().getNodeCostColumn();
     duration_col = network.getMetadata().getNodeDurationColumn();

     // Work on a copy so the caller's column set is untouched. Each fixed column is removed from
     // the copy so a user data name equal to it is not listed twice.
     HashSet newNodeCols = (HashSet) nodeCols.clone();
     // Starts at 1 for NODE_ID. Every column appended below must add exactly one, because the
     // placeholder count is built from this total.
     int addNodeUserDataCount  = 1;

     String addNodeStmt =
       " INSERT INTO " + nodeMetadata.getTableName(true) +
       " (NODE_ID ";
     newNodeCols.remove("NODE_ID");

     // check if there is node name column
     String node_name_col = "NODE_NAME";
     if (nodeCols.contains(node_name_col))
     {
        addNodeStmt += ", " + node_name_col;
        addNodeUserDataCount++;
        newNodeCols.remove(node_name_col);
     }

     // check if there is a node type column
     String node_type_col = "NODE_TYPE";
     if (nodeCols.contains(node_type_col))
     {
        addNodeStmt += ", " + node_type_col;
        addNodeUserDataCount++;
        newNodeCols.remove(node_type_col);
     }

     // check if there is a active column
     String active_col = "ACTIVE";
     if (nodeCols.contains(active_col))
     {
        addNodeStmt += ", " + active_col;
        addNodeUserDataCount++;
        newNodeCols.remove(active_col);
     }

     // check if there is a cost column
     if ((cost_col != null) && (!isFunctionName(cost_col)))
     {
        addNodeStmt += ", " + cost_col;
        addNodeUserDataCount++;
        newNodeCols.remove(cost_col);
     }

     // check if there is a geometry column for SDO geometry
     if (network.isSDOGeometry())
     {
       if (nodeGeomColName != null)
       {
         addNodeStmt += ", " + nodeGeomColName;
         addNodeUserDataCount++;

         newNodeCols.remove(nodeGeomColName);
       }
     }

     // check if there is a geometry column for LRS geometry
     if (network.isLRSGeometry())
     {
       // LRS nodes store a geometry id and a measure in place of an SDO geometry column, which
       // costs two placeholders.
       addNodeStmt += ", GEOM_ID, MEASURE";
       addNodeUserDataCount += 2;

       newNodeCols.remove("GEOM_ID");
       newNodeCols.remove("MEASURE");
     }

     // check if it is hierarchical
     if (network.isHierarchical())
     {
       addNodeStmt += ", PARENT_NODE_ID, HIERARCHY_LEVEL";
       addNodeUserDataCount += 2;

       newNodeCols.remove("PARENT_NODE_ID");
       newNodeCols.remove("HIERARCHY_LEVEL");
     }

     // check if a node duration column exists
     if ((duration_col != null) && (!isFunctionName(duration_col)))
     {
       addNodeStmt += ", " + duration_col;
       addNodeUserDataCount++;
       newNodeCols.remove(duration_col);
     }

     // The count and the column list apply the same filter over the same names. That keeps the "?"
     // count equal to the number of user data columns.
     int userDataCount = getUserDataCount(network, newNodeCols, "NODE");
     String newAddNodeStmt_sub = getUserDataSchema(network, newNodeCols, "NODE", addNodeStmt, false);
     // When there is no user data, getUserDataSchema may return the base statement itself, so it
     // is appended only when the count is non-zero.
     if (userDataCount != 0)
     {
       addNodeUserDataCount += userDataCount;
       addNodeStmt += newAddNodeStmt_sub;
     }

     addNodeStmt += ") values( ";

     // add question marks
     for (int i = 0; i < addNodeUserDataCount - 1; i++)
     {
       addNodeStmt += "?,";
     }

     return addNodeStmt += "?) ";
  }

  /**
   * Construct a SQL delete statement string for a node, based on
   * the given network.
   */
  private String deleteNodeSchema(Network network)
  {
    String deleteNodeStmt = network.getMetadata().getNodeTableName(true);
    // One parameter: the id of the node to delete.
    deleteNodeStmt = "DELETE FROM " + deleteNodeStmt + " WHERE NODE_ID = ? ";

    return deleteNodeStmt; 
  }

  /**
   * Construct a SQL update statement string for a node, based on
   * columns specified in HashSet nodeCols and the network metadata.
   *
   * @param conn DB connection
   * @param network network not null
   * @param nodeCols node column name set
   *
   * @return SQL string
   */
  private String modifyNodeSchema(Connection conn, Network network, HashSet nodeCols)
     throws NetworkDataException, SQLException
  {
     String nodeGeomColName = null, cost_col = null,  duration_col=null;
     GeometryMetadata nodeMetadata = null;

     // set metadata
     nodeMetadata = network.getMetadata().getNodeGeomMetadata();
     if (nodeMetadata !=null && nodeMetadata.getColumnName()!=null)
       nodeGeomColName = nodeMetadata.getColumnName();
     cost_col = network.getMetadata().getNodeCostColumn();
     duration_col = network.getMetadata().getNodeDurationColumn();

     HashSet newNodeCols = (HashSet) nodeCols.clone();
     // The SET list mirrors addNodeSchema column for column, so both statements bind values in the
     // same order.
     int addNodeUserDataCount  = 1;

     String addNodeStmt =
       " UPDATE  " + nodeMetadata.getTableName(true) +
       "  SET NODE_ID = ?";
     newNodeCols.remove("NODE_ID");

     // check if there is node name column
     String node_name_col = "NODE_NAME";
     if (nodeCols.contains(node_name_col))
     {
        addNodeStmt += ", " + node_name_col + " = ? ";
        addNodeUserDataCount++;
        newNodeCols.remove(node_name_col);
     }

     // check if there is a node type column
     String node_type_col = "NODE_TYPE";
     if (nodeCols.contains(node_type_col))
     {
        addNodeStmt += ", " + node_type_col + " = ? ";
        addNodeUserDataCount++;
        newNodeCols.remove(node_type_col);
     }

     // check if there is a active column
     String active_col = "ACTIVE";
     if (nodeCols.contains(active_col))
     {
        addNodeStmt += ", " + active_col + " = ? ";
        addNodeUserDataCount++;
        newNodeCols.remove(active_col);
     }

     // check if there is a cost column
     if ((cost_col != null) && (!isFunctionName(cost_col)))
     {
        addNodeStmt += ", " + cost_col + " = ? ";
        addNodeUserDataCount++;
        newNodeCols.remove(cost_col);
     }

     // check if there is a geometry column for SDO geometry
     if (network.isSDOGeometry())
     {
       if (nodeGeomColName != null)
       {
         addNodeStmt += ", " + nodeGeomColName + " = ? ";
         addNodeUserDataCount++;

         newNodeCols.remove(nodeGeomColName);
       }
     }

     // check if there is a geometry column for LRS geometry
     if (network.isLRSGeometry())
     {
       addNodeStmt += ", GEOM_ID = ?, MEASURE = ?";
       addNodeUserDataCount += 2;

       newNodeCols.remove("GEOM_ID");
       newNodeCols.remove("MEASURE");
     }

     // check if it is hierarchical
     if (network.isHierarchical())
     {
       addNodeStmt += ", PARENT_NODE_ID = ?, HIERARCHY_LEVEL = ?";
       addNodeUserDataCount += 2;

       newNodeCols.remove("PARENT_NODE_ID");
       newNodeCols.remove("HIERARCHY_LEVEL");
     }

     // check if a node duration column exists
     if ((duration_col != null) && (!isFunctionName(duration_col)))
     {
       addNodeStmt += ", " + duration_col + " = ? ";
       addNodeUserDataCount++;
       newNodeCols.remove(duration_col);
     }

     int userDataCount = getUserDataCount(network, newNodeCols, "NODE");
     String newAddNodeStmt_sub = getUserDataSchema(network, newNodeCols, "NODE", addNodeStmt, true);
     if (userDataCount != 0)
     {
       addNodeUserDataCount += userDataCount;
       addNodeStmt += newAddNodeStmt_sub;
     }

     // The statement takes one more parameter than the counter holds, because of this WHERE
     // clause.
     return addNodeStmt += " WHERE NODE_ID = ? "; 
  }

}
