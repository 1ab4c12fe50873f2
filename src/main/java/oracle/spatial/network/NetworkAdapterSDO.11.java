package oracle.spatial.network;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import oracle.sql.STRUCT;

/**
 * Builds the SQL text for path, path-link and subpath rows and binds their values. Each builder
 * and its binder must walk the optional columns in the same order, or the values land in the wrong
 * columns.
 */
class NetworkAdapterSDO implements NetworkAdapter
{
    /**
     * Returns the INSERT text for a path-link row. It has two placeholders (PATH_ID, LINK_ID),
     * plus SEQ_NO only when the metadata reports a sequence-number column.
     */
    private String  addPathLinkSchema(Connection conn,
                                      Network network)
            throws NetworkDataException,SQLException{

        String   ainsertStmt  = null;

        // The cast requires the metadata object to be a NetworkMetadataImpl; any other type fails
        // with ClassCastException.
        boolean seqNoFlag = ((NetworkMetadataImpl)network.getMetadata()).hasPathSeqNo();
        
        //(path id,link id)
        if(seqNoFlag == false){
            ainsertStmt =
                            " INSERT INTO " +
                            network.getMetadata().getPathLinkTableName(true) +
                                "(PATH_ID, LINK_ID) " +
                            " Values (?,?)";
        }
        else{
            ainsertStmt =
                            " INSERT INTO " +
                            network.getMetadata().getPathLinkTableName(true) +
                            "(PATH_ID, LINK_ID, SEQ_NO) " +
                            " Values (?,?,?)";
        }
        return ainsertStmt;
    }
  
    /**
     * Returns the UPDATE text for path-link rows. The SET values come first and the WHERE PATH_ID
     * comes last, so it is parameter 3 without SEQ_NO and 4 with it.
     */
    private String  modifyPathLinkSchema(Network network)
    {

        String   amodifyStmt  = null;
        
        boolean seqNoFlag = ((NetworkMetadataImpl)network.getMetadata()).hasPathSeqNo();
         //(path id,link id [,seq no])
        if(seqNoFlag == false){
           amodifyStmt =
                " UPDATE "+ network.getMetadata().getPathLinkTableName(true)+
                " SET PATH_ID = ?, LINK_ID = ? ";
        }
        else{
           amodifyStmt =
                " UPDATE "+ network.getMetadata().getPathLinkTableName(true)+
                " SET PATH_ID = ?, LINK_ID = ? , SEQ_NO = ? ";
        }
        amodifyStmt += " WHERE PATH_ID = ? ";
        
        return amodifyStmt;
    }
        
    /**
     * Returns DELETE text removing every path-link row with the given PATH_ID.
     */
    private String  deletePathLinkSchema(Network network)
    {
        String   adeleteStmt  = null;

       adeleteStmt =
                "DELETE FROM " +
                network.getMetadata().getPathLinkTableName(true) +
                " WHERE PATH_ID = ? ";
        
        return adeleteStmt;
    }
    
    /**
     * Binds an UPDATE of a link row. The SET values come in the order listed below, and LINK_ID is
     * bound once more at the end for the WHERE clause. Start and end nodes may be null and are
     * then bound as NUMERIC NULL.
     */
    private void setModifyLinkPStmt(Connection conn,
                                   Network network,
                                   PreparedStatement modifyPstmt,
                                   Link link,
                                   HashSet  propHashSet)
            throws NetworkDataException,SQLException
    {
        // Link Table parameters, in order:
        // (LINK_ID, START_NODE_ID, END_NODE_ID[, LINK_NAME, LINK_TYPE,
        // ACTIVE, LINK_LEVEL, COST, GEOM, GEOM_ID, START_MEASURE, END_MEASURE,
        // PARENT_LINK_ID, DURATION, BIDIRECTED, user data]), then LINK_ID for the WHERE clause
        int index = 1;
        
        // The caller's set is cloned so it stays unchanged and can be reused for the next row.
        // Each fixed or optional column is removed from the clone once it is handled, so the
        // user-data step sees only the columns still unbound.
        HashSet      linkRemainingHashSet = (HashSet)propHashSet.clone();
        
        //Set Link ID
        modifyPstmt.setInt(index++,(int) link.getID());
        linkRemainingHashSet.remove("LINK_ID");
        
        //Set Start Node ID
        if ( link.getStartNode() != null)
            modifyPstmt.setInt(index++,(int) link.getStartNode().getID());
        else
            modifyPstmt.setNull(index++, java.sql.Types.NUMERIC);
        // The column is removed even when NULL was bound, so user data never binds it a second
        // time.
        linkRemainingHashSet.remove("START_NODE_ID");
        
        //Set End Node ID
        if ( link.getEndNode() != null)
            modifyPstmt.setInt(index++,(int) link.getEndNode().getID());
        else
            modifyPstmt.setNull(index++, java.sql.Types.NUMERIC);
        linkRemainingHashSet.remove("END_NODE_ID");

        String columnName = null;
        //Set Link Name
        columnName = "LINK_NAME";
        // Presence is tested against the caller's set, not the clone, so removals made above do
        // not affect this check.
        if ( propHashSet.contains(columnName) )
        {
            if ( link.getName() != null)
                modifyPstmt.setString(index++, link.getName());
            else
                modifyPstmt.setNull(index++, java.sql.Types.VARCHAR);
            linkRemainingHashSet.remove(columnName);
        }
        
        //Set Link Type
        columnName = "LINK_TYPE";
        if ( propHashSet.contains(columnName) )
        {
            if ( link.getType() != null)
                modifyPstmt.setString(index++, link.getType());
            else
                modifyPstmt.setNull(index++, java.sql.Types.VARCHAR);
            linkRemainingHashSet.remove(columnName);
        }

        //Set Link State (Active)
        columnName = "ACTIVE";
        if ( propHashSet.contains(columnName) )
        {
            // ACTIVE is stored as "Y" or "N", never NULL.
            if (link.getState())
                modifyPstmt.setString(index++, "Y");
            else
                modifyPstmt.setString(index++, "N");
            linkRemainingHashSet.remove(columnName);
        }
        
        //Set Link Level
        columnName = "LINK_LEVEL";
        if ( propHashSet.contains(columnName) )
        {
            modifyPstmt.setInt(index++,link.getLinkLevel());
            linkRemainingHashSet.remove(columnName);
        }
        
        //Set Cost (skipped when the cost column is a function)
        columnName = network.getMetadata().getLinkCostColumn();
        // The cost column name comes from metadata rather than a literal "COST". When it names a
        // function, no parameter is bound. Binding one anyway would shift every later position by
        // one.
        if (  columnName != null &&! isFunctionName(columnName))
        {
            modifyPstmt.setDouble(index++,link.getCost());
            linkRemainingHashSet.remove(columnName);
        }
        
        //Set Geometry 
        columnName = network.getMetadata().getLinkGeomColumn();
        // Bound only for SDO geometry networks that name a geometry column. A null geometry
        // becomes a typed NULL. A NULL for a STRUCT parameter needs the object type name, here
        // MDSYS.SDO_GEOMETRY.
        if (network.isSDOGeometry() && columnName != null )
        {
          if ( link.getGeometry() != null)
          {
              STRUCT dbGeom = geometryToSTRUCT(conn, link.getGeometry());
              modifyPstmt.setObject(index++,dbGeom);
          }
          else
            modifyPstmt.setNull(index++, java.sql.Types.STRUCT,
                                         "MDSYS.SDO_GEOMETRY");
          linkRemainingHashSet.remove(columnName);
        }
                
        //Set Geom ID, Start Measure and EndMeasure
        if (network.isLRSGeometry()  )
        {
            // For LRS networks these three are always bound together, in the order GEOM_ID,
            // START_MEASURE, END_MEASURE.
            modifyPstmt.setInt(index++, link.getGeomID());
            modifyPstmt.setDouble(index++, link.getStartMeasure());
            modifyPstmt.setDouble(index++, link.getEndMeasure());

            linkRemainingHashSet.remove("GEOM_ID");
            linkRemainingHashSet.remove("START_MEASURE");
            linkRemainingHashSet.remove("END_MEASURE");
        }
        
        // Only hierarchical networks have PARENT_LINK_ID. A link without a parent is bound as
        // INTEGER NULL.
        if (network.isHierarchical())
        {
            //Set Parent Link ID
            if (link.getParentLink() != null)
                modifyPstmt.setInt(index++,
                                   (int) link.getParentLink().getID());
            else
                modifyPstmt.setNull(index++, java.sql.Types.INTEGER);
            
            linkRemainingHashSet.remove("PARENT_LINK_ID");
        }
        
        //Set DURATION
        columnName = network.getMetadata().getLinkDurationColumn();
        if (columnName != null &&! isFunctionName(columnName))
        {
            modifyPstmt.setDouble(index++,link.getDuration());
            linkRemainingHashSet.remove(columnName);
        }
        
        //Set Bidirected Flag
        columnName = "BIDIRECTED";
        // BIDIRECTED is bound only when the network is directed and the column is present. It is
        // stored as "Y" or "N".
        if ( network.isDirected() )
        {
            if (propHashSet.contains(columnName) )
            {
                if (link.isBidirected())
                    modifyPstmt.setString(index++, "Y");
                else
                    modifyPstmt.setString(index++, "N");
                
                linkRemainingHashSet.remove(columnName);
            }
        }

        if (network.getMetadata().containsUserData() )
        {
            // The count is taken from what remains after the steps above. When it is zero nothing
            // is bound and the index is unchanged.
            int addedCount = getUserDataCount(network,
                                              linkRemainingHashSet,
                                              "LINK");

            if(addedCount > 0)
            {
                setAddUserDataPStmt( conn, 
                                     network,
                                     modifyPstmt, 
                                     link, 
                                     linkRemainingHashSet,
                                     index);

                // The user-data binder is handed the start position but does not return the next
                // one. The index is advanced here by the same count, so the trailing LINK_ID lands
                // after the user values. Example: index 9 with 2 user columns puts LINK_ID at 11.
                index += addedCount;
            }
        }

        // Finally set the LINK ID
        modifyPstmt.setInt(index++,(int) link.getID());
    }

    /**
     * Returns the INSERT text for a path row. Optional columns are added only when present in
     * propHashSet, and the geometry column only for non-logical networks that name one.
     */
    private String  addPathSchema( Connection conn,
                                   Network network,
                                   HashSet  propHashSet)
    throws NetworkDataException,SQLException
    {
      // Path Table
      // (PATH_ID,  START_NODE_ID,   END_NODE_ID, PATH_NAME, PATH_TYPE, COST, SIMPLE, GEOM)
      String PathGeomColName =   network.getMetadata().getPathGeomColumn();
      String columnName      =   null;
  
      // Counts the placeholders needed. It starts at 3 for PATH_ID, START_NODE_ID and END_NODE_ID,
      // and grows by one per optional column added below.
      int index = 3;
      HashSet pathRemainingSet = (HashSet)propHashSet.clone();
      
      //Construct the SQL
      String ainsertStmt =
             " INSERT INTO " +
              network.getMetadata().getPathTableName(true) +
               "(PATH_ID, START_NODE_ID, END_NODE_ID  ";
      
      columnName = "PATH_ID";
      // The fixed columns are dropped from the remaining set so they are never also emitted as
      // user-data columns.
      pathRemainingSet.remove(columnName);
      
      columnName = "START_NODE_ID";
      pathRemainingSet.remove(columnName);
      
      columnName = "END_NODE_ID";
      pathRemainingSet.remove(columnName);
  
      // add
      columnName = "PATH_NAME";
      // Each optional column adds one name and one placeholder. The order here fixes the binding
      // order used by setAddPathPStmt.
      if ( propHashSet.contains(columnName) )
      {
          ainsertStmt += ", " + columnName;
          index++;
          pathRemainingSet.remove(columnName);
      }
  
      columnName = "PATH_TYPE";
      if ( propHashSet.contains(columnName) )
      {
          ainsertStmt += ", " + columnName;
          index++;
          pathRemainingSet.remove(columnName);
      }
      
      columnName = "COST";
      if ( propHashSet.contains(columnName) )
      {
          ainsertStmt += ", " + columnName;
          index++;
          pathRemainingSet.remove(columnName);
      }
  
      columnName = "SIMPLE";
      if ( propHashSet.contains(columnName) )
      {
          ainsertStmt += ", " + columnName;
          index++;
          pathRemainingSet.remove(columnName);
      }

      columnName = PathGeomColName;
      // Logical networks carry no geometry column, so none is added even when metadata names one.
      if (! network.isLogical()  && columnName != null )
      {
        ainsertStmt += ", " + columnName;
        index++;
        pathRemainingSet.remove(columnName);
      }

  
      //  User data columns
      int addedCount = getUserDataCount(network,
                                        pathRemainingSet,
                                        "PATH");
  
      // The user-data fragment is always built but appended only when at least one user column
      // remains. The placeholder count grows by the same amount.
      String userDataStr  =  getUserDataSchema(network,
                                               pathRemainingSet,
                                               "PATH",
                                               ainsertStmt,
                                               false);
  
      if( addedCount  != 0)
      {
        index += addedCount;
        ainsertStmt += userDataStr;
      }

      ainsertStmt += " ) values (";

      // This emits index-1 "?," followed by a closing "?", so there are exactly index
      // placeholders. Example: with PATH_NAME and COST present, no geometry and no user data,
      // index is 5 and the list is "?,?,?,?,?".
      for(int i = 0; i < index-1; i++)
      ainsertStmt += "?,";

      ainsertStmt += "?)";

      return ainsertStmt;
    }
  
  /**
   * Returns the INSERT text for a subpath row, using the same scheme as addPathSchema with six
   * fixed leading columns.
   */
  private String  addSubPathSchema( Connection conn,
                                    Network network,
                                    HashSet  propHashSet)
  throws NetworkDataException,SQLException
  {
    // SubPath Table
    // (SUBPATH_ID, REFERENCE_PATH_ID, START_LINK_INDEX, END_LINK_INDEX, START_PERCENTAGE,
    //  END_PERCENTAGE, SUBPATH_NAME, SUBPATH_TYPE, COST, GEOM)

    String subPathGeomColName =   network.getMetadata().getSubPathGeomColumn();
    String columnName         =   null;

    // Starts at 6 for the six fixed subpath columns listed in the header comment.
    int index = 6;
    HashSet subPathRemainingSet = (HashSet)propHashSet.clone();
    
    //Construct the SQL
    String ainsertStmt =
           " INSERT INTO " +
            network.getMetadata().getSubPathTableName(true) +
             "(SUBPATH_ID, REFERENCE_PATH_ID,START_LINK_INDEX, " +
             " END_LINK_INDEX,START_PERCENTAGE,END_PERCENTAGE  ";
    
    columnName = "SUBPATH_ID";
    subPathRemainingSet.remove(columnName);
    
    columnName = "REFERENCE_PATH_ID";
    subPathRemainingSet.remove(columnName);
    
    columnName = "START_LINK_INDEX";
    subPathRemainingSet.remove(columnName);
    
    columnName = "END_LINK_INDEX";
    subPathRemainingSet.remove(columnName);
 
    columnName = "START_PERCENTAGE";
    subPathRemainingSet.remove(columnName);
    
    columnName = "END_PERCENTAGE";
    subPathRemainingSet.remove(columnName);
    
    // add
    columnName = "SUBPATH_NAME";
    if ( propHashSet.contains(columnName) )
    {
        ainsertStmt += ", " + columnName;
        index++;
        subPathRemainingSet.remove(columnName);
    }

    columnName = "SUBPATH_TYPE";
    if ( propHashSet.contains(columnName) )
    {
        ainsertStmt += ", " + columnName;
        index++;
        subPathRemainingSet.remove(columnName);
    }
    
    columnName = "COST";
    if ( propHashSet.contains(columnName) )
    {
        ainsertStmt += ", " + columnName;
        index++;
        subPathRemainingSet.remove(columnName);
    }

    columnName = subPathGeomColName;
    if (! network.isLogical() && columnName != null )
    {
      ainsertStmt += ", " + columnName;
      index++;
      subPathRemainingSet.remove(columnName);
    }
    
    //  User data columns
    int addedCount = getUserDataCount(network,
                                      subPathRemainingSet,
                                      "SUBPATH");

    String userDataStr  =  getUserDataSchema(network,
                                             subPathRemainingSet,
                                             "SUBPATH",
                                             ainsertStmt,
                                             false);

    if( addedCount  != 0)
    {
      index += addedCount;
      ainsertStmt += userDataStr;
    }

    ainsertStmt += " ) values (";

    for(int i = 0; i < index-1; i++)
    ainsertStmt += "?,";

    ainsertStmt += "?)";

      return ainsertStmt;
  }
  
    /**
     * Returns DELETE text for a single path row, keyed by PATH_ID.
     */
    private String  deletePathSchema(Network network)
    {
        // delete path table
        String  pathTableName =
                    network.getMetadata().getPathTableName(true);

        String deletePstmt  =  "DELETE FROM " + pathTableName +
                               " WHERE PATH_ID = ? ";

        return  deletePstmt;
    }
  
    /**
     * Returns DELETE text for a single subpath row, keyed by SUBPATH_ID.
     */
    private String  deleteSubPathSchema(Network network)
    {
      String  subPathTableName =  network.getMetadata().getSubPathTableName(true);

      String deletePstmt  =  "DELETE FROM " + subPathTableName +
                             " WHERE SUBPATH_ID = ? ";

        return  deletePstmt;
    }

  /**
   * Returns the UPDATE text for a path row. The SET order must match setModifyPathPStmt, and
   * PATH_ID for the WHERE clause is the last parameter.
   */
  private String  modifyPathSchema( Connection conn,
                                    Network network,
                                    HashSet  propHashSet)
  throws NetworkDataException,SQLException
  {
    // Path Table
    // (PATH_ID,  START_NODE_ID,   END_NODE_ID, PATH_NAME, PATH_TYPE, COST, SIMPLE, GEOM)

    String PathGeomColName =   network.getMetadata().getPathGeomColumn();
    String columnName      =   null;
    
    String amodifyStmt = null;
    int index = 3;
    HashSet pathRemainingSet = (HashSet)propHashSet.clone();
    
    //Construct the SQL
    amodifyStmt =
        "UPDATE  " + network.getMetadata().getPathTableName(true) +
        " SET  PATH_ID = ?, START_NODE_ID = ?, END_NODE_ID = ?  ";
    
    columnName = "PATH_ID";
    pathRemainingSet.remove(columnName);
    
    columnName = "START_NODE_ID";
    pathRemainingSet.remove(columnName);
    
    columnName = "END_NODE_ID";
    pathRemainingSet.remove(columnName);

    // add
    columnName = "PATH_NAME";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        pathRemainingSet.remove(columnName);
    }

    columnName = "PATH_TYPE";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        pathRemainingSet.remove(columnName);
    }
    
    columnName = "COST";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        pathRemainingSet.remove(columnName);
    }

    columnName = "SIMPLE";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        pathRemainingSet.remove(columnName);
    }

    columnName = PathGeomColName;
    if (! network.isLogical()  && columnName != null )
    {
      amodifyStmt += ", " + columnName + " = ? ";
      index++;
      pathRemainingSet.remove(columnName);
    }

    //  User data columns
    int addedCount = getUserDataCount(network,
                                      pathRemainingSet,
                                      "PATH");

    String userDataStr  =  getUserDataSchema(network,
                                             pathRemainingSet,
                                             "PATH",
                                             amodifyStmt,
                                             true);

    if( addedCount  != 0)
    {
      index += addedCount;
      amodifyStmt += userDataStr;
    }

    // Follows the SET list, so the WHERE PATH_ID is the parameter after the last user-data value.
    amodifyStmt += " WHERE PATH_ID = ? ";

    return amodifyStmt;
  }
  
  /**
   * Returns the UPDATE text for a subpath row. There are six fixed SET columns, then the optional
   * ones, then SUBPATH_ID for the WHERE clause.
   */
  private String  modifySubPathSchema( Connection conn,
                                       Network network,
                                       HashSet  propHashSet)
  throws NetworkDataException,SQLException
  {
    // SubPath Table
    // (SUBPATH_ID, REFERENCE_PATH_ID, START_LINK_INDEX, END_LINK_INDEX, START_PERCENTAGE,
    //  END_PERCENTAGE, SUBPATH_NAME, SUBPATH_TYPE, COST, GEOM)

    String subPathGeomColName =   network.getMetadata().getSubPathGeomColumn();
    String columnName         =   null;

    String amodifyStmt = null;
    int index = 6;
    HashSet subPathRemainingSet = (HashSet)propHashSet.clone();
    
    //Construct the SQL
    amodifyStmt =
        "UPDATE  "  + network.getMetadata().getSubPathTableName(true) +
        " SET  SUBPATH_ID = ?, REFERENCE_PATH_ID = ?, "                                +
        " START_LINK_INDEX = ?, END_LINK_INDEX = ?,"                                   +
        " START_PERCENTAGE =?, END_PERCENTAGE = ?  ";

    columnName = "SUBPATH_ID";
    subPathRemainingSet.remove(columnName);
    
    columnName = "REFERENCE_PATH_ID";
    subPathRemainingSet.remove(columnName);
    
    columnName = "START_LINK_INDEX";
    subPathRemainingSet.remove(columnName);
    
    columnName = "END_LINK_INDEX";
    subPathRemainingSet.remove(columnName);
   
    columnName = "START_PERCENTAGE";
    subPathRemainingSet.remove(columnName);
    
    columnName = "END_PERCENTAGE";
    subPathRemainingSet.remove(columnName);

    // add
    columnName = "SUBPATH_NAME";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        subPathRemainingSet.remove(columnName);
    }

    columnName = "SUBPATH_TYPE";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        subPathRemainingSet.remove(columnName);
    }
    
    columnName = "COST";
    if ( propHashSet.contains(columnName) )
    {
        amodifyStmt += ", " + columnName + " = ? ";
        index++;
        subPathRemainingSet.remove(columnName);
    }

    columnName = subPathGeomColName;
    if (! network.isLogical()  && columnName != null )
    {
      amodifyStmt += ", " + columnName + " = ? ";
      index++;
      subPathRemainingSet.remove(columnName);
    }

    //  User data columns
    int addedCount = getUserDataCount(network,
                                      subPathRemainingSet,
                                      "SUBPATH");

    String userDataStr  =  getUserDataSchema(network,
                                             subPathRemainingSet,
                                             "SUBPATH",
                                             amodifyStmt,
                                             true);

    if( addedCount  != 0)
    {
      index += addedCount;
      amodifyStmt += userDataStr;
    }

    // The WHERE SUBPATH_ID is the last parameter, bound after any user-data values.
    amodifyStmt += " WHERE SUBPATH_ID = ? ";

    return amodifyStmt;
  }
  
    /**
     * Binds values in the column order produced by addPathSchema. Unlike links, start and end
     * nodes are required here: a null node throws when its ID is read, instead of binding NULL.
     */
    private void setAddPathPStmt(Connection conn,
                                 Network network,
                                 PreparedStatement insertPstmt,
                                 Path path,
                                 HashSet  propHashSet)
            throws NetworkDataException,SQLException
    {
        int index = 1;
        HashSet  pathRemainingHashSet = (HashSet)propHashSet.clone();
              
        //Set Path ID
        insertPstmt.setInt(index++,(int) path.getID());
        pathRemainingHashSet.remove("PATH_ID");
        
        //Set Start Node ID
        insertPstmt.setInt(index++,(int) path.getStartNode().getID());
        pathRemainingHashSet.remove("START_NODE_ID");
        
        //Set End Node ID
        insertPstmt.setInt(index++,(int) path.getEndNode().getID());
        pathRemainingHashSet.remove("END_NODE_ID");

        String columnName = null;
        //Set Path Name
        columnName = "PATH_NAME";
        if (  propHashSet.contains(columnName) )
        {
            if ( path.getName() == null)
                insertPstmt.setNull(index++, java.sql.Types.VARCHAR);
            else
                insertPstmt.setString(index++, path.getName());           

            pathRemainingHashSet.remove(columnName);
        }
        
        //Set Path Type
        columnName = "PATH_TYPE";
        if ( propHashSet.contains(columnName) )
        {
            if ( path.getType() == null)
                insertPstmt.setNull(index++, java.sql.Types.VARCHAR);
            else
                insertPstmt.setString(index++, path.getType());
            
            pathRemainingHashSet.remove(columnName);
        }

        //Set Cost
        columnName = "COST";
        if ( propHashSet.contains(columnName) )
        {
          insertPstmt.setDouble(index++,path.getCost());
          pathRemainingHashSet.remove(columnName);
        }

        //Set Simple
        columnName = "SIMPLE";
        if ( propHashSet.contains(columnName) )
        {
          insertPstmt.setString(index++,(path.isSimple() ? "Y" : "N"));
          pathRemainingHashSet.remove(columnName);
        }

        //Set Geometry
        columnName = network.getMetadata().getPathGeomColumn();

        // When the geometry is absent, or its conversion yields null, a typed SDO_GEOMETRY NULL is
        // bound in its place.
        if (! network.isLogical() && columnName != null )
        {
            STRUCT struc = null;
            
            if ( path.getGeometry() != null)
                struc = geometryToSTRUCT(conn,path.getGeometry());

            if ( struc == null)
                insertPstmt.setNull(index++, java.sql.Types.STRUCT,
                                             "MDSYS.SDO_GEOMETRY");
            else
                insertPstmt.setObject(index++, struc);

            pathRemainingHashSet.remove(columnName);
        }
        
        // There is no count check here, and the index is not advanced, because no parameter
        // follows the user data in an insert.
        if (network.getMetadata().containsUserData() )
        {
          setAddUserDataPStmt( conn, 
                               network,
                               insertPstmt, 
                               path, 
                               pathRemainingHashSet,
                               index);
        }
    }
  
  /**
   * Binds values in the column order produced by addSubPathSchema. The reference path must be
   * non-null, since its ID is read unconditionally.
   */
  private void setAddSubPathPStmt(Connection conn,
                                  Network network,
                                  PreparedStatement insertPstmt,
                                  SubPath path,
                                  HashSet  propHashSet)
          throws NetworkDataException,SQLException
  {
      int index = 1;
      HashSet  subPathRemainingHashSet = (HashSet)propHashSet.clone();
            
      //Set SubPath ID
      insertPstmt.setInt(index++,(int) path.getID());
      subPathRemainingHashSet.remove("SUBPATH_ID");
      
      //Set reference path
      insertPstmt.setInt(index++, (int)path.getReferencePath().getID());
      subPathRemainingHashSet.remove("REFERENCE_PATH_ID");
      
      //Set start link index
      insertPstmt.setInt(index++,path.getStartLinkIndex());
      subPathRemainingHashSet.remove("START_LINK_INDEX");
              
      //Set end link index
      insertPstmt.setInt(index++,path.getEndLinkIndex());
      subPathRemainingHashSet.remove("END_LINK_INDEX");
      
      //Set start link percentage
      insertPstmt.setDouble(index++,path.getStartPercentage());
      subPathRemainingHashSet.remove("START_PERCENTAGE");
              
      //Set end link percentage
      insertPstmt.setDouble(index++,path.getEndPercentage());
      subPathRemainingHashSet.remove("END_PERCENTAGE");
      

      String columnName = null;
      //Set SubPath Name
      columnName = "SUBPATH_NAME";
      if (  propHashSet.contains(columnName) )
      {
          if ( path.getName() == null)
              insertPstmt.setNull(index++, java.sql.Types.VARCHAR);
          else
              insertPstmt.setString(index++, path.getName());

          subPathRemainingHashSet.remove(columnName);
      }

      //Set SubPath Type
      columnName = "SUBPATH_TYPE";
      if ( propHashSet.contains(columnName) )
      {
          if ( path.getType() == null)
              insertPstmt.setNull(index++, java.sql.Types.VARCHAR);
          else
              insertPstmt.setString(index++, path.getType());

          subPathRemainingHashSet.remove(columnName);
      }

      //Set Cost
      columnName = "COST";
      if ( propHashSet.contains(columnName) )
      {
        insertPstmt.setDouble(index++,path.getCost());
        subPathRemainingHashSet.remove(columnName);
      }
   
      //Set Geometry
      columnName = network.getMetadata().getSubPathGeomColumn();

      if (! network.isLogical() && columnName != null )
      {
          STRUCT struc = null;

          if ( path.getGeometry() != null)
              struc = geometryToSTRUCT(conn,path.getGeometry());

          if ( struc == null)
              insertPstmt.setNull(index++, java.sql.Types.STRUCT,
                                           "MDSYS.SDO_GEOMETRY");
          else
              insertPstmt.setObject(index++, struc);

          subPathRemainingHashSet.remove(columnName);
      }

    if (network.getMetadata().containsUserData() )
    {
        setAddUserDataPStmt( conn, 
                             network,
                             insertPstmt, 
                             path, 
                             subPathRemainingHashSet,
                             index);
    }
    }

    /**
     * Binds in the order produced by modifyPathSchema: the SET values first, then PATH_ID again
     * for the WHERE clause. Start and end nodes must be non-null.
     */
    private void setModifyPathPStmt(Connection conn,
                                 Network network,
                                 PreparedStatement modifyPstmt,
                                 Path path,
                                 HashSet  propHashSet)
            throws NetworkDataException,SQLException
    {
        int index = 1;
        HashSet  pathRemainingHashSet = (HashSet)propHashSet.clone();
        
        //Set Path ID
        modifyPstmt.setInt(index++,(int) path.getID());
        pathRemainingHashSet.remove("PATH_ID");
        
        //Set Start Node ID
        modifyPstmt.setInt(index++,(int) path.getStartNode().getID());
        pathRemainingHashSet.remove("START_NODE_ID");
        
        //Set End Node ID
        modifyPstmt.setInt(index++,(int) path.getEndNode().getID());
        pathRemainingHashSet.remove("END_NODE_ID");
         
        
        String columnName = null;
        //Set Path Name
        columnName = "PATH_NAME";
        if (  propHashSet.contains(columnName) )
        {
            if ( path.getName() == null)
                modifyPstmt.setNull(index++, java.sql.Types.VARCHAR);
            else
                modifyPstmt.setString(index++, path.getName());           
            
            pathRemainingHashSet.remove(columnName);
        }
        
        //Set Path Type
        columnName = "PATH_TYPE";
        if ( propHashSet.contains(columnName) )
        {
            if ( path.getType() == null)
                modifyPstmt.setNull(index++, java.sql.Types.VARCHAR);
            else
                modifyPstmt.setString(index++, path.getType());           
            
            pathRemainingHashSet.remove(columnName);
        }    

       //Set Cost
       columnName = "COST";
       if ( propHashSet.contains(columnName) )
       {
         modifyPstmt.setDouble(index++,path.getCost());
         pathRemainingHashSet.remove(columnName);
       }

       //Set Simple
       columnName = "SIMPLE";
       if ( propHashSet.contains(columnName) )
       {
         modifyPstmt.setString(index++,(path.isSimple() ? "Y" : "N"));
         pathRemainingHashSet.remove(columnName);
       }
         
        //Set Geometry
        columnName = network.getMetadata().getPathGeomColumn();
        
        if (! network.isLogical()  && columnName != null )
        {
            STRUCT struc = null;
            
            if ( path.getGeometry() != null)
                struc = geometryToSTRUCT(conn,path.getGeometry());
            
            if ( struc == null)
                modifyPstmt.setNull(index++, java.sql.Types.STRUCT,
                                             "MDSYS.SDO_GEOMETRY");
            else
                modifyPstmt.setObject(index++, struc);
            
            pathRemainingHashSet.remove(columnName);
        }
        
        if (network.getMetadata().containsUserData() )
        {
            int addedCount = getUserDataCount(network,
                                              pathRemainingHashSet,
                                              "PATH");

            if(addedCount > 0)
            {
                setAddUserDataPStmt( conn, 
                                     network,
                                     modifyPstmt, 
                                     path, 
                                     pathRemainingHashSet,
                                     index);

                // Moves past the user values so the WHERE PATH_ID binds at the last position.
                index += addedCount;
            }
        }


        // Finally set the PATH ID
        modifyPstmt.setInt(index++,(int) path.getID());

    }



}
