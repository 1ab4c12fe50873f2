package oracle.spatial.network;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleSavepoint;

/**
 * Writes the pending changes held in a network's cache to its database tables as a single
 * transaction.
 */
class NetworkAdapterSDO implements NetworkAdapter 
{
  /**
   * The network must be writable and name a node table and a link table. On success the changes
   * are committed, the cache is cleared and the network is flagged persistent.
   */
  public void writeNetwork(Connection conn, Network network,
                           UserDataIO udio)
    throws SQLException, NetworkDataException
  {
    if(network.isReadOnly())
      throw new NetworkDataException("Network: "+
                   network.getName()+" is read-only ...");
    // Oracle update batching: each executeUpdate queues a row, and rows are sent once 20 are
    // queued. sendBatch sends the rest. For example, 45 rows go out as 20, 20, then 5 on
    // sendBatch.
    int batchSize = 20;

    if(network == null)
      throw new NetworkDataException("Network is null...");
    if(network.getName()==null)
      throw new NetworkDataException("Network Name is null...");
    NetworkMetadata nmd = network.getMetadata();
    if(nmd.getNodeTableName(true)== null)
      throw new NetworkDataException("Network Node Table ame is null...");
    if(nmd.getLinkTableName(true)== null)
      throw new NetworkDataException("Network Link Table Name is null...");
    // Paths are writable only when both the path table and the path-link table are named.
    boolean pathTables = true;
    if((nmd.getPathTableName(true)== null)||(nmd.getPathLinkTableName(true)== null))
      pathTables = false;
    // Subpaths need the subpath table and also the path table.
    boolean subPathTables = true; 
    if((nmd.getSubPathTableName(true)== null)||(nmd.getPathTableName(true)== null))
      subPathTables = false;
    int addNodeCnt=0, deleteNodeCnt=0, modifyNodeCnt=0;
    int addLinkCnt=0, deleteLinkCnt=0, modifyLinkCnt=0;
    int addPathCnt=0, deletePathCnt=0, updatePathCnt=0;
    int addSubPathCnt=0, deleteSubPathCnt=0, updateSubPathCnt=0;
    int addMDCnt=0, deleteMDCnt=0, modifyMDCnt=0;
    int addUDECnt=0, deleteUDECnt=0, modifyUDECnt=0;
    PreparedStatement pstmt= null;
    PreparedStatement plstmt= null;
    PreparedStatement dlstmt= null;
    Vector deletedNodesStack = new Vector();
    Vector deletedLinksStack = new Vector();
    // Tables are created before validation so that a network never saved before can pass the
    // schema check.
    if(!network.isPersistent())
      NetworkFactory.createNetworkTables(conn, network);
    String nmds = network.getName();
    // The result is the string TRUE when valid. Any other value is used as the exception text.
    String ret = NetworkManager.validateNetworkSchema(conn, nmds);
    if(!ret.equalsIgnoreCase("TRUE"))
      throw new NetworkDataException(ret);
    // Column sets are read once per table. The statement builders and binders use them to match
    // the columns that actually exist.
    HashSet nmdSchemaInfo = NetworkUtility.getNDMSchemaInfo(conn,
                              network, "METADATA");
    HashSet nodeSchemaInfo = NetworkUtility.getNDMSchemaInfo(conn,
                              network, "NODE");
    HashSet linkSchemaInfo = NetworkUtility.getNDMSchemaInfo(conn,
                              network, "LINK");
    HashSet pathSchemaInfo = NetworkUtility.getNDMSchemaInfo(conn,
                              network, "PATH");
    HashSet subPathSchemaInfo = NetworkUtility.getNDMSchemaInfo(conn,
                              network, "SUBPATH");
    NetworkCache nCache = network.getNetworkCache();
    // An empty or missing cache returns before autocommit is touched, so there is nothing to
    // restore. Tables created above stay in place.
    if ((nCache==null)||(nCache.isEmpty()))
      return;
    boolean autoCommit = conn.getAutoCommit ();
    conn.setAutoCommit (false);
    // The savepoint can only be taken once autocommit is off. Rolling back to it undoes every row
    // written by this call. It does not undo tables created above, which exist before the
    // savepoint.
    OracleSavepoint savept1 =
           (OracleSavepoint)((OracleConnection)conn).oracleSetSavepoint();
    boolean isHierachical = network.isHierarchical();
    try 
    { 
      // Exactly one mode runs. The three batch modes write whole arrays per table. Otherwise each
      // cache item is written in the order it was recorded.
      if (nCache.isBatchAddingMode())
      { 
        NetworkMetadata[] nCachemds = nCache.getAddMetadataArray();
        if (nCachemds != null)
        {
          NetworkMetadata nMd = null;
          // Adding metadata for a network that already exists fails before any metadata row is
          // written.
          if(NetworkManager.networkExists(conn,
                                   network.getName()))
            throw (new NetworkDataException("Network: "+ 
                               network.getName()+"  Metadata Exists!"));
          pstmt = conn.prepareStatement(
                       addMetadataSchema(conn, nmdSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nCachemds.length; i++)
          {
            nMd = nCachemds[i];
            // Each metadata entry's names are checked before its values are bound.
            NetworkUtility.validateMetadataNames(conn, nMd);
            setAddMetadataPStmt(conn, pstmt, nMd, nmdSchemaInfo);
            pstmt.executeUpdate();
            nMd=null;
          }
          // sendBatch flushes the rows still queued below the batch size. Without it they would
          // never reach the table before close.
          addMDCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          pstmt.close();
          pstmt = null;
        }
        // Add order is metadata, nodes, links, paths, path links, subpaths, then user data. Rows
        // that refer to earlier ones come after them.
        Node[] keaynodes  = nCache.getAddNodeArray();
        if ((keaynodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(
                        addNodeSchema(conn, network, nodeSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaynodes.length; i++)
          {
            // Temporary nodes are skipped here and are never stored by a batch add.
            if (keaynodes[i].isTemporary())
              continue;
            setAddNodePStmt(conn, network, pstmt,
                            keaynodes[i],nodeSchemaInfo);
            pstmt.executeUpdate();
          }

          addNodeCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          pstmt.close();
          pstmt = null;
        }
        Link[] keaylinks  = nCache.getAddLinkArray();
        if ((keaylinks != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(
                         addLinkSchema(conn, network, linkSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaylinks.length; i++)
          {
            setAddLinkPStmt(conn, network, pstmt, keaylinks[i],linkSchemaInfo);
            pstmt.executeUpdate();
          }
          addLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Path[] keaypaths  = nCache.getAddPathArray();
        if (keaypaths != null)
        {
          // A cache holding paths with no path tables fails the whole write, which rolls back rows
          // already added above.
          if(!pathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  Path Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(
                         addPathSchema(conn, network, pathSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaypaths.length; i++)
          {
            setAddPathPStmt(conn, network, pstmt, keaypaths[i],pathSchemaInfo);
            pstmt.executeUpdate();
          }
          addPathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
          // Path-link rows are written in a second pass over the same paths, after all path rows
          // have been sent.
          plstmt = conn.prepareStatement(
                               addPathLinkSchema(conn, network));
          ((OraclePreparedStatement)plstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaypaths.length; i++)
            setAddPathLinkPStmt(conn, network, plstmt, keaypaths[i]);
          ((OraclePreparedStatement)plstmt).sendBatch();
          if (plstmt != null)
            plstmt.close();
          plstmt = null;
        }
        SubPath[] keaysubPaths  = nCache.getAddSubPathArray();
        if (keaysubPaths != null)
        {
          if(!subPathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  SubPath Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(
                     addSubPathSchema(conn, network, subPathSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaysubPaths.length; i++)
          {
            setAddSubPathPStmt(conn, network, pstmt,
                               keaysubPaths[i],subPathSchemaInfo);
            pstmt.executeUpdate();
          }
          addSubPathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        UserDataEntry[] userEntries  = nCache.getAddUserDataEntryArray();
        if (userEntries != null)
        {
          pstmt = conn.prepareStatement(addUserDataEntrySchema(conn, network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < userEntries.length; i++)
          {
            setAddUserDataEntryPStmt(conn, network, pstmt, userEntries[i]);
            pstmt.executeUpdate();
          }
          addUDECnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
      }
      else
      if (nCache.isBatchDeletingMode())
      { 
        // Delete order is the reverse of add order: subpaths, paths, path links, links, nodes,
        // metadata, then user data. Dependent rows go before the rows they refer to.
        SubPath[] keaysubPaths  = nCache.getDeleteSubPathArray();
        if (keaysubPaths != null)
        {
          if(!subPathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  SubPath Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(deleteSubPathSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaysubPaths.length; i++)
          {
            pstmt.setInt(1, keaysubPaths[i].getID());
            pstmt.executeUpdate();
          }
          deleteSubPathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Path[] keaypaths  = nCache.getDeletePathArray();
        if (keaypaths != null)
        {
          if(!pathTables)
            throw (new NetworkDataException("Network: "+ 
                       network.getName()+"  Path Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(deletePathSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaypaths.length; i++)
          {
            pstmt.setInt(1, keaypaths[i].getID());
            pstmt.executeUpdate();
          }
          deletePathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
          // After the path rows, the path-link rows for the same path IDs are deleted.
          dlstmt = conn.prepareStatement(deletePathLinkSchema(network));
          ((OraclePreparedStatement)dlstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaypaths.length; i++)
          {
            dlstmt.setInt(1, keaypaths[i].getID());
            dlstmt.executeUpdate();
          }
          ((OraclePreparedStatement)dlstmt).sendBatch();
          if (dlstmt != null)
            dlstmt.close();
          dlstmt = null;
        }
        Link[] keaylinks  = nCache.getDeleteLinkArray();
        if ((keaylinks != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(deleteLinkSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaylinks.length; i++)
          {
            pstmt.setInt(1, keaylinks[i].getID());
            pstmt.executeUpdate();
            if(isHierachical)
              deletedLinksStack.add(keaylinks[i]);
          }
          deleteLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Node[] keaynodes  = nCache.getDeleteNodeArray();
        if ((keaynodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(deleteNodeSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaynodes.length; i++)
          {
            pstmt.setInt(1, keaynodes[i].getID());
            pstmt.executeUpdate();
            if(isHierachical)
              deletedNodesStack.add(keaynodes[i]);
          }
          deleteNodeCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        NetworkMetadata[] nCachemds = nCache.getDeleteMetadataArray();
        if (nCachemds != null)
        {
          pstmt = conn.prepareStatement(deleteMetadataSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nCachemds.length; i++)
          {
            // Names are bound upper-cased, so they match only upper-case stored names.
            pstmt.setString(1,nCachemds[i].getName().toUpperCase());
            pstmt.executeUpdate();
          }
          deleteMDCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        UserDataEntry[] userEntries  = nCache.getDeleteUserDataEntryArray();
        if (userEntries != null)
        {
          pstmt = conn.prepareStatement(deleteUserDataEntrySchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < userEntries.length; i++)
          {
            // A user data entry is keyed by network, table type and name, all upper-cased.
            pstmt.setString(1, userEntries[i].getNetwork().toUpperCase());
            pstmt.setString(2, userEntries[i].getTableType().toUpperCase());
            pstmt.setString(3,userEntries[i].getName().toUpperCase());
            pstmt.executeUpdate();
          }
          deleteUDECnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
      }
      else
      if (nCache.isBatchModifyingMode())
      { 
        NetworkMetadata[] nCachemds = nCache.getModifyMetadataArray();
        if (nCachemds != null)
        {
          NetworkMetadata nMd = null;
          pstmt = conn.prepareStatement(modifyMetadataSchema(conn, nmdSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nCachemds.length; i++)
          {
            nMd = nCachemds[i];
            setModifyMetadataPStmt(conn, pstmt, nMd, nmdSchemaInfo);
            pstmt.executeUpdate();
            nMd=null;
          }
          modifyMDCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Node[] keaynodes  = nCache.getModifyNodeArray();
        if ((keaynodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(modifyNodeSchema(conn, network, nodeSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaynodes.length; i++)
          {
            setModifyNodePStmt(conn, network, pstmt, keaynodes[i],nodeSchemaInfo);
            pstmt.executeUpdate();
          }

          modifyNodeCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          pstmt.close();
          pstmt = null;
        }
        Link[] keaylinks  = nCache.getModifyLinkArray();
        if ((keaylinks != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(modifyLinkSchema(conn, network, linkSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < keaylinks.length; i++)
          {
            setModifyLinkPStmt(conn, network, pstmt, keaylinks[i],linkSchemaInfo);
            pstmt.executeUpdate();
          }
          modifyLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
      }
      else
      {
        Node n = null;
        Link l = null;
        NetworkMetadata nMd = null;
        Path kpath = null;
        SubPath ksubpath = null;
        NetworkCacheItem itm = null;
        // Each item gets its own statement, so per-item order is kept across different tables.
        for(int i =0; i < nCache.size(); i++)
        {
          itm = nCache.getCacheItem(i);
          if(itm.isAddingMode())
          {
            if(itm.isMetadata())
            {
              nMd = (NetworkMetadata)itm.getObject();
              if(NetworkManager.networkExists(conn, network.getName()))
                throw (new NetworkDataException("Network: "+ 
                             network.getName()+"  Metadata Exists!"));
              pstmt = conn.prepareStatement(
                 addMetadataSchema(conn, nmdSchemaInfo));
              setAddMetadataPStmt(conn, pstmt, nMd,  nmdSchemaInfo);
              pstmt.executeUpdate();
              nMd=null;
            }
            else if(itm.isNode())
            {
              n = (Node)itm.getObject();
              pstmt = conn.prepareStatement(
                addNodeSchema(conn, network, nodeSchemaInfo));
              setAddNodePStmt(conn, network, pstmt, n, nodeSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isLink())
            {
              l = (Link)itm.getObject();
              pstmt = conn.prepareStatement(
                  addLinkSchema(conn, network, linkSchemaInfo));
              setAddLinkPStmt(conn, network, pstmt, l, linkSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isPath())
            {
              kpath = (Path)itm.getObject();
              if((nmd.getPathTableName(true)== null)||(nmd.getPathLinkTableName(true)== null))
                throw (new NetworkDataException("Network: "+ 
                                   network.getName()+"  Path Metadata Does not Exist!"));
              // In this mode a path's path-link rows are written before the path row itself.
              plstmt = conn.prepareStatement(
                               addPathLinkSchema(conn, network));
              ((OraclePreparedStatement)plstmt).setExecuteBatch(batchSize);
              setAddPathLinkPStmt(conn, network, plstmt, kpath);
              ((OraclePreparedStatement)plstmt).sendBatch();
              plstmt = null;
              pstmt = conn.prepareStatement(
                 addPathSchema(conn, network, pathSchemaInfo));
              setAddPathPStmt(conn, network,pstmt, kpath,pathSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isSubPath())
            {
              ksubpath = (SubPath)itm.getObject();
              if((nmd.getSubPathTableName(true)== null)||(nmd.getPathTableName(true)== null))
                throw (new NetworkDataException("Network: "+ 
                              network.getName()+"  SubPath Metadata Does not Exist!"));
              pstmt = conn.prepareStatement(
                 addSubPathSchema(conn, network, subPathSchemaInfo));
              setAddSubPathPStmt(conn, network,pstmt,ksubpath, subPathSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isUserDataEntry())
            {
              UserDataEntry ude = (UserDataEntry)itm.getObject();
              pstmt = conn.prepareStatement(
                 addUserDataEntrySchema(conn, network));
              ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
              setAddUserDataEntryPStmt(conn, network, pstmt, ude);
              pstmt.executeUpdate();
            }
          }
          else if(itm.isDeletingMode())
          {
            if(itm.isMetadata())
            {
              nMd = (NetworkMetadata)itm.getObject();
              pstmt = conn.prepareStatement(deleteMetadataSchema(network));
              pstmt.setString(1, nMd.getName().toUpperCase());
              pstmt.executeUpdate();
            }
            else if(itm.isNode())
            {
              n = (Node)itm.getObject();
              pstmt = conn.prepareStatement(deleteNodeSchema(network));
              pstmt.setInt(1, n.getID());
              // The node is recorded before the delete runs, so its parent references are cleared
              // later in the same transaction.
              if(isHierachical)
                deletedNodesStack.add(n);
              pstmt.executeUpdate();
            }
            else if(itm.isLink())
            {
              l = (Link)itm.getObject();
              pstmt = conn.prepareStatement(deleteLinkSchema(network));
              pstmt.setInt(1, l.getID());
              if(isHierachical)
                deletedLinksStack.add(l);
              pstmt.executeUpdate();
            }
            else if(itm.isPath())
            {
              kpath = (Path)itm.getObject();
              if(!pathTables)
                throw (new NetworkDataException("Network: "+ 
                         network.getName()+"  Path Metadata Does not Exist!"));
              // Path-link rows are deleted before their path row.
              dlstmt = conn.prepareStatement(deletePathLinkSchema(network));
              ((OraclePreparedStatement)dlstmt).setExecuteBatch(batchSize);
              dlstmt.setInt(1, kpath.getID());
              dlstmt.executeUpdate();
              if (dlstmt != null)
                dlstmt.close();
              dlstmt = null;
              pstmt = conn.prepareStatement(deletePathSchema(network));
              pstmt.setInt(1, kpath.getID());
              pstmt.executeUpdate();
            }
            else if(itm.isSubPath())
            {
              ksubpath = (SubPath)itm.getObject();
              if(!subPathTables)
                throw (new NetworkDataException("Network: "+ 
                            network.getName()+"  Sub Path Metadata Does not Exist!"));
              pstmt = conn.prepareStatement(deleteSubPathSchema(network));
              pstmt.setInt(1, ksubpath.getID());
              pstmt.executeUpdate();
            }
            else if(itm.isUserDataEntry())
            {
              UserDataEntry ude = (UserDataEntry)itm.getObject();
              pstmt = conn.prepareStatement(deleteUserDataEntrySchema(network));
              setDeleteUserDataEntryPStmt(conn, network, pstmt, ude);
              pstmt.executeUpdate();
            }
          }
          else if(itm.isModifyingMode())
          {
            if(itm.isMetadata())
            {
              nMd = (NetworkMetadata)itm.getObject();
              pstmt = conn.prepareStatement(
                 modifyMetadataSchema(conn, nmdSchemaInfo));
              setModifyMetadataPStmt(conn, pstmt, nMd,  nmdSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isNode())
            {
              n = (Node)itm.getObject();
              pstmt = conn.prepareStatement(
                 modifyNodeSchema(conn, network, nodeSchemaInfo));
              setModifyNodePStmt(conn, network, pstmt, n, nodeSchemaInfo);
              pstmt.executeUpdate();
            }
            else if(itm.isLink())
            {
              l = (Link)itm.getObject();
              pstmt = conn.prepareStatement(
                  modifyLinkSchema(conn, network, linkSchemaInfo));
              setModifyLinkPStmt(conn, network, pstmt, l, linkSchemaInfo);
              pstmt.executeUpdate();
            }
          }
          // This closes the statement used for this item. sendBatch flushes a row queued on a
          // statement with batching turned on, such as user data entries.
          if (pstmt != null)
          {
            ((OraclePreparedStatement)pstmt).sendBatch();
            pstmt.close();
            pstmt = null;
          }
        }
        // Once every item has been written, parent references to the deleted nodes and links are
        // set to null. This runs only for hierarchical networks.
        if(isHierachical)
        {
          if(deletedNodesStack.size() > 0)
          {
            pstmt = conn.prepareStatement(setNodeParentNull(network));
            ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
            for(int i =0; i < deletedNodesStack.size(); i++)
            {
              pstmt.setInt(1, ((Node)deletedNodesStack.elementAt(i)).getID());
              pstmt.executeUpdate();
            }
            if (pstmt != null)
            {
              ((OraclePreparedStatement)pstmt).sendBatch();
              pstmt.close();
              pstmt = null;
            }
          }
          if(deletedLinksStack.size() > 0)
          {
            pstmt = conn.prepareStatement(setLinkParentNull(network));
            ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
            for(int i =0; i < deletedLinksStack.size(); i++)
            {
              pstmt.setInt(1, ((Link)deletedLinksStack.elementAt(i)).getID());
              pstmt.executeUpdate();
            }
            if (pstmt != null)
            {
              ((OraclePreparedStatement)pstmt).sendBatch();
              pstmt.close();
              pstmt = null;
            }
          }
        }
      }
      // User data is written last, inside the savepoint, so a failure there also rolls back the
      // graph rows.
      if(udio!=null)
        udio.writeUserData(conn, network);
    } // try block
    catch (Exception ex)
    {  
      // Any failure rolls back all graph rows and user data written in this call. SQLException and
      // NetworkDataException are rethrown as they are. Any other exception is wrapped, keeping
      // only its message.
      conn.rollback(savept1);
      if(ex instanceof SQLException)
        throw ((SQLException)ex);
      else
        if(ex instanceof NetworkDataException)
          throw ((NetworkDataException)ex);
        else
          throw (new NetworkDataException(ex.getMessage()));
    }
    finally
    {
      // This restores the caller's autocommit setting on success and on failure alike.
      conn.setAutoCommit(autoCommit);
    }
    // Commit is reached only when the try block finishes without throwing.
    conn.commit();
    // The cache is cleared only after the commit, so a failed write leaves the pending changes in
    // place for another attempt. Marking the network persistent makes the next call skip table
    // creation.
    if (nCache != null)
      nCache.clear();
    ((NetworkImpl)network).setPersistentFlag(true);
  } // write network
}
