package oracle.spatial.network;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Logger;
import oracle.sql.STRUCT;

/**
 * Internal Class. Provides I/O functionality for Oracle Spatial persistent
 * networks
 * 
 */
class NetworkAdapterSDO implements NetworkAdapter {
    private static final Logger logger = Logger
            .getLogger(NetworkAdapterSDO.class.getName());

    private static final String DB_VERSION_10G = "10g";

    private static final String DB_VERSION_11G = "11g";

    private String p_name;

    private String p_version;

    private Connection p_conn = null;

    private boolean p_readForUpdate = false;

    private UserDataIO p_ioFunction = null;

    private String p_networkName = null;

    public NetworkAdapterSDO() {
        p_name = "Oracle Spatial";
        p_version = "11.0.0.0.0";
    }

    /** 
     * Read network without any user data..
     */
    public Network readNetwork(Connection conn, String networkName)
    throws SQLException, NetworkDataException {
        // This reads the whole network read-only, with no area limit and no user data reader.
        return readNetwork(conn, networkName, null, false, null);
    }

    /** 
     * Read network without any user data for processing/update
     */
    public Network readNetwork(Connection conn, String networkName,
    boolean readForUpdate) throws SQLException,
    NetworkDataException {
        return readNetwork(conn, networkName, null, readForUpdate, null);
    }

    /** 
     * Read the Network that has the given BBox: Read no user data for
     * processing/update.
     * @param mbr  The extent of the regions that Nodes & Link must have to be
     * processed.
     */
    public Network readNetwork(Connection conn, String networkName, MBR mbr, 
    boolean readForUpdate) throws SQLException,
    NetworkDataException {
        return readNetwork(conn, networkName, mbr, readForUpdate, null);
    }

    /** 
     * Read Network without any user data: Specifies the Reader Function to be
     * called with this Network for processing/update.
     */
    public Network readNetwork(Connection conn, String networkName,
    boolean readForUpdate, UserDataIO ioFunc)
    throws SQLException, NetworkDataException {
        return readNetwork(conn, networkName, null, readForUpdate, ioFunc);
    }

    /**
     * Read the Network: Specifies the Reader Function to
     * be called with this Network for processing/update. Network is made
     * "read-only" unless it is read for update.
     * 
     * @param networkName  Name of the network to be read
     * @param readForUpdate  If readForUpdate=false then the network is
     * marked read-only.
     * @param ioFunc  Specifies the Reader Function to be called with this
     * Network for processing/update. If this parameter is null, then it
     * does not call the specified function
     * @param nodeFilter  The filter that the Node must satisfy
     * @param linkFilter  The filter that the Link must satisfy
     * @param pathFilter  The filter that the Path must satisfy
     */
    public Network readNetwork(Connection conn, String networkName,
    boolean readForUpdate, UserDataIO ioFunc, String nodeFilter,
    String linkFilter, String pathFilter) throws SQLException,
    NetworkDataException {
        // Geometry filtering is on by default for this overload.
        return readNetwork(conn, networkName, readForUpdate, ioFunc, nodeFilter,
                linkFilter, pathFilter, true);
    }
    
    /* (non-Javadoc)
     * @see oracle.spatial.network.NetworkAdapter#readNetwork(java.sql.Connection, java.lang.String, boolean, oracle.spatial.network.UserDataIO, java.lang.String, java.lang.String, java.lang.String, boolean)
     */
    public Network readNetwork(Connection conn, String networkName,
    boolean readForUpdate, UserDataIO ioFunc, String nodeFilter,
    String linkFilter, String pathFilter, 
    boolean useGeometryFilter) throws SQLException,
    NetworkDataException {
        // No subpath filter is applied by this overload.
        return readNetwork(conn, networkName, 
                           readForUpdate, ioFunc, 
                           nodeFilter, linkFilter, 
                           pathFilter, 
                           null, 
                           useGeometryFilter);
    }
        
    
    /** Read the Network: Specifies the Reader Function to
     * be called with this Network for processing/update. Network is made
     * "read-only" unless it is read for update.
     * @param networkName  Name of the network to be read
     * @param readForUpdate  If readForUpdate=false then the network is
     * marked read-only.
     * @param ioFunc  Specifies the Reader Function to be called with this
     * Network for processing/update. If this parameter is null, then
     * it does not call the specified function
     * @param nodeFilter  The filter that the Node must satisfy
     * @param linkFilter  The filter that the Link must satisfy
     * @param pathFilter  The filter that the Path must satisfy
     * @param subPathFilter  The filter that the SubPath must satisfy
     */
    public Network readNetwork(Connection dbconn, String networkName,
    boolean readForUpdate, UserDataIO ioFunc, String nodeFilter,
    String linkFilter, String pathFilter, String subPathFilter, 
    boolean useGeometryFilter)
    throws SQLException, NetworkDataException {
        // A null connection or network name returns null instead of throwing, so callers must
        // check the result.
        if (dbconn == null || networkName == null) return null;
        Statement localStmt = null;
        NDMTimer cTimer = new NDMTimer();
        // Note that we shall turn off autocommit on the connection
        // before executing any statements and turn it back if we are ending
        // a transaction.
        boolean bAutoCommit = dbconn.getAutoCommit();
        Network retNetwork;
        NetworkMetadata nmd;
        HashMap nodeMap;
        HashMap linkMap;
        HashMap pathMap;
        HashMap subPathMap;
        try {
            // Autocommit is switched off for the whole read so that metadata, nodes, links, paths
            // and subpaths all come from one transaction. The caller's setting was saved before
            // the try block, so the finally block can restore it even when a step fails.
            dbconn.setAutoCommit(false);
            localStmt = dbconn.createStatement();
            // We need the metadata of this network
            nmd = readNetworkMetadata(dbconn, networkName);
            NetworkUtility
                    .validateMetadataNames(dbconn, nmd);
            String sStatus = NetworkManager.validateNetworkSchema(dbconn, 
                                                                  networkName);
            // The schema check returns the text TRUE on success. Any other text is treated as an
            // error message and becomes the exception text.
            if (!sStatus.equalsIgnoreCase("TRUE"))
                throw new NetworkDataException(sStatus);
            // Only the node and link filters are normalised here: a blank or all-whitespace filter
            // becomes null and means no filter. The path and subpath filters are passed on as
            // given.
            if (nodeFilter != null) {
                nodeFilter = nodeFilter.trim();
                if (nodeFilter.length() == 0) {
                    nodeFilter = null;
                }
            }
            if (linkFilter != null) {
                linkFilter = linkFilter.trim();
                if (linkFilter.length() == 0) {
                    linkFilter = null;
                }
            }

            String nodeFilterWhereClause = getSQLNodeFilterString(dbconn, nmd, 
                                                                  nodeFilter, 
                                                                  linkFilter, 
                                                                  readForUpdate, 
                                                                  useGeometryFilter);
            // Each filter clause is built up front so that a null result stops the read before any
            // node or link rows are fetched.
            if (nodeFilterWhereClause == null) {
                throw new NetworkDataException("SQL Node Filter: " + 
                                               nodeFilterWhereClause);
            }
            // For LRS or topology geometry networks, a geometry-based node clause replaces the
            // plain one and is checked the same way.
            if (nmd.isLRSGeometry() || nmd.isTopoGeometry()) {
                nodeFilterWhereClause = 
                    getSQLNodeGeomFilterString(dbconn, nmd, nodeFilter, 
                                               linkFilter);
                if (nodeFilterWhereClause == null) {
                    throw new NetworkDataException("SQL Node Filter: " + 
                                                   nodeFilterWhereClause);
                }
            }
            // A node cost column that names a function needs its own filter clause, which is
            // checked separately.
            if (isFunctionName(nmd.getNodeCostColumn())) {
                String costFilterWhereClause = 
                    getSQLNodeCostFilterString(nmd, nodeFilter, linkFilter, 
                                               useGeometryFilter);
                if (costFilterWhereClause == null) {
                    throw new NetworkDataException(costFilterWhereClause);
                }
            }
            String linkFilterWhereClause = getSQLLinkFilterString
                    (dbconn, nmd, nodeFilter, linkFilter, readForUpdate, 
                                          useGeometryFilter);
            if (linkFilterWhereClause == null) {
                throw 
                    new NetworkDataException("SQL Link Filter: " + linkFilterWhereClause);
            }
            
            if (nmd.isLRSGeometry() || nmd.isTopoGeometry()) {
                linkFilterWhereClause = 
                    getSQLLinkGeomFilterString(dbconn, nmd, nodeFilter, 
                                               linkFilter, useGeometryFilter);
                if (linkFilterWhereClause == null) {
                    throw 
                        new NetworkDataException("SQL Link Filter: " + linkFilterWhereClause);
                }
            }
            
            // This is the same check as for node costs, applied when the link cost column names a
            // function.
            if (isFunctionName(nmd.getLinkCostColumn())) {
                String costFilterWhereClause = 
                    getSQLLinkCostFilterString(dbconn, nmd, nodeFilter, 
                                               linkFilter, useGeometryFilter);
                if (costFilterWhereClause == null) {
                    throw 
                        new NetworkDataException("SQL Link Filter: " + costFilterWhereClause);
                }
            }

            // Order matters here: the link map is read against the node map, and the path and
            // subpath maps are read against both.
            nodeMap = readNodeMap(dbconn, nmd, readForUpdate, nodeFilter, 
                                  linkFilter, useGeometryFilter);
            if (nodeMap == null)
                throw new NetworkDataException("Empty Node Information...");

            linkMap = readLinkMap(dbconn, nmd, nodeMap, readForUpdate, 
                                  nodeFilter, linkFilter, useGeometryFilter);
            if (linkMap == null)
                throw new NetworkDataException("Empty Link Information...");
        
            // Unlike nodes and links, a null path or subpath map is not treated as an error and is
            // passed on as returned.
            pathMap = readPathMap(dbconn, nmd, nodeMap, linkMap, readForUpdate, 
                                  pathFilter);
            
            subPathMap = readSubPathMap(dbconn, nmd, nodeMap, linkMap, pathMap, 
                                        readForUpdate, subPathFilter);
            
        } finally {
            // Close and autocommit-restore failures are ignored so that they cannot replace an
            // exception already thrown from the try block.
            if (localStmt != null) {
                try {
                    localStmt.close();
                    localStmt = null;
                } catch (SQLException se) { }
            }
            if (dbconn != null) {
                try {
                    dbconn.setAutoCommit(bAutoCommit);
                } catch (SQLException ee) { }
            }
        }
        // The partition count is read after autocommit has been restored, outside the guarded
        // block.
        int noOfPartitions = readNoOfPartitions(dbconn, nmd);
        retNetwork = new NetworkImpl(nmd, nodeMap, linkMap, pathMap, 
                                     subPathMap, noOfPartitions);

        ((NetworkImpl)retNetwork).findInOutLinks();
        ((NetworkImpl)retNetwork).findPathInfo();
        ((NetworkImpl)retNetwork).findPathLinkInfo();
        ((NetworkImpl)retNetwork).findHierarchyInfo();
        
        // Read in the &/or construct the user data..
        if (ioFunc != null)
            ioFunc.readUserData(dbconn, retNetwork);
        ((NetworkImpl) retNetwork).setPersistentFlag(true);
        ((NetworkImpl) retNetwork).setReadOnly(!readForUpdate);
        // Autocommit is turned off again while the workspace, the savepoint and the maximum IDs
        // are read. The caller's setting is restored only after those calls complete.
        dbconn.setAutoCommit(false);
        String strWSName = NetworkUtility.getWorkspace(dbconn);
        String strSavepointName = NetworkUtility.getSavepoint(dbconn);
        // The workspace and savepoint are stored on the network as user data under the keys
        // workspace and savepoint.
        retNetwork.setUserData("workspace", strWSName);
        retNetwork.setUserData("savepoint", 
                               strSavepointName);
        setNetworkMaxIDs(dbconn, retNetwork);
        dbconn.setAutoCommit(bAutoCommit);
        return retNetwork;
    }
    
    
    /**
     * Only the node and link reads are limited to the given MBR. Paths are read unfiltered, and
     * subpaths are read with no filter.
     */
    public Network readNetwork(Connection dbconn, 
                               String networkName,
                               MBR mbr, 
                               boolean readForUpdate,
                               UserDataIO ioFunc)
                               throws SQLException, 
                               NetworkDataException {
        if (dbconn == null || networkName == null) return null;
        Statement localStmt = null;
        NDMTimer cTimer = new NDMTimer();
        // Note that we shall turn off autocommit on the connection
        // before executing any statements and turn it back if we are ending
        // a transaction.
        boolean bAutoCommit = dbconn.getAutoCommit();
        Network retNetwork;
        NetworkMetadata nmd;
        HashMap nodeMap;
        HashMap linkMap;
        HashMap pathMap;
        HashMap subPathMap;
        try {
            dbconn.setAutoCommit(false);
            localStmt = dbconn.createStatement();
            // We need the metadata of this network
            nmd = readNetworkMetadata(dbconn, networkName);
            NetworkUtility
                    .validateMetadataNames(dbconn, nmd);
            String sStatus = NetworkManager
                    .validateNetworkSchema(dbconn, networkName);
            if (!sStatus.equalsIgnoreCase("TRUE")) 
                throw new NetworkDataException(sStatus);
            // Links are read against the node map that was already limited by the MBR.
            nodeMap = readNodeMap(dbconn, nmd, mbr, readForUpdate);
            if (nodeMap == null) 
                throw new NetworkDataException("Empty Node Information...");

            linkMap = readLinkMap(dbconn, nmd, nodeMap, mbr, readForUpdate);
            if (linkMap == null) 
                throw new NetworkDataException("Empty Link Information...");
        
            pathMap = readPathMap(dbconn, nmd, nodeMap, linkMap, readForUpdate);
            subPathMap = readSubPathMap(dbconn, nmd, nodeMap, linkMap, pathMap, readForUpdate, null);
            
        } finally {
            if (localStmt != null) {
                try {
                    localStmt.close();
                    localStmt = null;
                } catch (SQLException se) {
                }
            }
            if (dbconn != null) {
                try {
                    dbconn.setAutoCommit(bAutoCommit);
                } catch (SQLException ee) {
                }
            }
        }
        int noOfPartitions = readNoOfPartitions(dbconn, nmd);
        retNetwork = new NetworkImpl(nmd, nodeMap, linkMap, pathMap, 
                                     subPathMap, noOfPartitions);

        ((NetworkImpl)retNetwork).findInOutLinks();
        ((NetworkImpl)retNetwork).findPathInfo();
        ((NetworkImpl)retNetwork).findPathLinkInfo();
        ((NetworkImpl)retNetwork).findHierarchyInfo();
        
        // Read in the &/or construct the user data..
        if (ioFunc != null)
            ioFunc.readUserData(dbconn, retNetwork);

        ((NetworkImpl) retNetwork).setPersistentFlag(true);
        ((NetworkImpl) retNetwork).setReadOnly(!readForUpdate);
        dbconn.setAutoCommit(false);
        String strWSName = NetworkUtility.getWorkspace(dbconn);
        String strSavepointName = NetworkUtility.getSavepoint(dbconn);
        retNetwork.setUserData("workspace", strWSName);
        retNetwork.setUserData("savepoint", strSavepointName);
        setNetworkMaxIDs(dbconn, retNetwork);
        dbconn.setAutoCommit(bAutoCommit);
        return retNetwork;
    }
    
    public Network readNetwork(Connection dbconn, String networkName,
            int partitionId, boolean readForUpdate) throws SQLException,
            NetworkDataException {
        return readNetwork(dbconn, networkName, partitionId, readForUpdate, null);
    }

    /**
     * Nodes and links are limited to one partition, and paths and subpaths are read against those
     * maps. The rest of the steps match the MBR variant.
     */
    public Network readNetwork(Connection dbconn, String networkName,
            int partitionId, boolean readForUpdate, UserDataIO ioFunc) 
                throws SQLException,
                                              NetworkDataException {
        NDMTimer cTimer = new NDMTimer();
        if (dbconn == null || networkName == null) return null;
        Statement localStmt = null;
        // Note that we shall turn off autocommit on the connection
        // before executing any statements and turn it back if we are ending
        // a transaction.
        boolean bAutoCommit = dbconn.getAutoCommit();
        Network retNetwork;
        NetworkMetadata nmd;
        HashMap nodeMap;
        HashMap linkMap;
        HashMap pathMap;
        HashMap subPathMap;
        try {
            dbconn.setAutoCommit(false);
            localStmt = dbconn.createStatement();
            // We need the metadata of this network
            nmd = readNetworkMetadata(dbconn, networkName);
            NetworkUtility
                    .validateMetadataNames(dbconn, nmd);
            String sStatus = NetworkManager
                    .validateNetworkSchema(dbconn, networkName);
            if (!sStatus.equalsIgnoreCase("TRUE")) 
                throw new NetworkDataException(sStatus);
            nodeMap = readNodeMap(dbconn, nmd, partitionId, readForUpdate);
            if (nodeMap == null) 
                throw new NetworkDataException("Empty Node Information...");

            linkMap = readLinkMap(dbconn, nmd, nodeMap, partitionId, readForUpdate);
            if (linkMap == null) 
                throw new NetworkDataException("Empty Link Information...");
        
            pathMap = readPathMap(dbconn, nmd, nodeMap, linkMap, readForUpdate);
            subPathMap = readSubPathMap(dbconn, nmd, nodeMap, linkMap, pathMap, readForUpdate, null);
            
        } finally {
            if (localStmt != null) {
                try {
                    localStmt.close();
                    localStmt = null;
                } catch (SQLException se) {
                }
            }
            if (dbconn != null) {
                try {
                    dbconn.setAutoCommit(bAutoCommit);
                } catch (SQLException ee) {
                }
            }
        }
        int noOfPartitions = readNoOfPartitions(dbconn, nmd);
        retNetwork = new NetworkImpl(nmd, nodeMap, linkMap, pathMap, subPathMap, 
                                     noOfPartitions);
        ((NetworkImpl)retNetwork).findInOutLinks();
        ((NetworkImpl)retNetwork).findPathInfo();
        ((NetworkImpl)retNetwork).findPathLinkInfo();
        ((NetworkImpl)retNetwork).findHierarchyInfo();
        // Read in the &/or construct the user data..
        if (ioFunc != null)
            ioFunc.readUserData(dbconn, retNetwork);

        ((NetworkImpl) retNetwork).setPersistentFlag(true);
        ((NetworkImpl) retNetwork).setReadOnly(!readForUpdate);
        dbconn.setAutoCommit(false);
        String strWSName = NetworkUtility.getWorkspace(dbconn);
        String strSavepointName = NetworkUtility.getSavepoint(dbconn);
        retNetwork.setUserData("workspace", strWSName);
        retNetwork.setUserData("savepoint", strSavepointName);
        setNetworkMaxIDs(dbconn, retNetwork);
        dbconn.setAutoCommit(bAutoCommit);
        return retNetwork;
    }
    
    /**
     * This counts distinct PARTITION_ID values in the partition table. It returns 0 when the
     * metadata names no partition table, and -1 if the query returns no row.
     */
    int readNoOfPartitions(Connection conn, NetworkMetadata nmd) 
                throws SQLException, NetworkDataException {
        int noOfPartitions = -1;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String partitionTableName = 
                nmd.getPartitionTableName(true);
            // A null, empty or whitespace-only table name counts as having no partitions.
            if (partitionTableName == null || 
                partitionTableName.trim().equals("")) {
                return 0;
            }
            StringBuilder sqlQueryStr = new StringBuilder();
            // UNIQUE here is Oracle's synonym for DISTINCT, so a table with rows for partitions 1,
            // 1, 2 gives 2.
            sqlQueryStr.append("SELECT COUNT(").
                        append("UNIQUE ").
                        append("PARTITION_ID").
                        append(") FROM ").
                        append(partitionTableName);
            logger.debug("Query String: " + sqlQueryStr.toString(), 
                         "NetworkAdaptorSDO", 
                         "readNoOfPartitions");
            pstmt = conn.prepareStatement(sqlQueryStr.toString());
            rs = pstmt.executeQuery();
            if (rs.next()) {
                noOfPartitions = rs.getInt(1);
            }
        } catch (Exception e) {
            logger.error(e);
            throw new NetworkDataException(e);
        } finally {
            // Under JDBC, closing the statement also closes its result set.
            if (pstmt != null) {
                try {
                    pstmt.close();
                    pstmt = null;
                    rs = null;
                } catch (Exception ee) {

                }
            }
        }
        return noOfPartitions;
    }

    /**
     * Sets User data inside the Node, Link or Path object
     * @param metadata Network metadata
     * @param rs Result set to get the User data from
     * @param userDataCols Names of the columns in the resultset
     * @param object Object inside which the user data needs to be stored
     */
    private void readUserData(UserDataMetadata metadata, ResultSet rs, 
            final HashSet userDataCols, 
            Object object) throws NetworkDataException, SQLException {
        // A null metadata, result set or target object makes this a no-op.
        if (metadata == null || rs == null || object == null) 
            return;
        String[] names = null;
        if (object instanceof Node) {
            names = metadata.getNodeDataNames();
            object = (Node)object;
        }
        else if (object instanceof Link) {
            names = metadata.getLinkDataNames();
            object = (Link)object;
        }
        else if (object instanceof Path) {
            names = metadata.getPathDataNames();
            object = (Path)object;
        }
        // Only Node, Link and Path objects get data names, so a SubPath or any other type reads
        // nothing here.
        if (names != null) {
            for (int i=0; i<names.length; i++) {
                String name = names[i];
                String dataType = null;
                // userDataCols must hold upper-case column names. Names declared in the metadata
                // but absent from the result set are skipped rather than read.
                if (userDataCols.contains(name.toUpperCase())) {
                    if (object instanceof Node) 
                        dataType = metadata.getNodeDataType(name);
                    else if (object instanceof Link) 
                        dataType = metadata.getLinkDataType(name);
                    else if (object instanceof Path) 
                        dataType = metadata.getPathDataType(name);
                    setUserData(object, name, getUserData(rs, name, dataType));
                }
            }
        }
    }
    
    /**
     * Gets the User data from the ResultSet at the given position
     * @param rs ResultSet
     * @param name Name of the column in the resultset
     * @param dataType Data type of the column in the resultset
     * @return a user data object
     */
    private Object getUserData(ResultSet rs, String name, 
                               String dataType) 
                               throws NetworkDataException, 
                               SQLException {
        // Type names are matched case-insensitively.
        if (dataType.equalsIgnoreCase("INTEGER")) {
            // The value is read as BigDecimal and narrowed with intValue, which drops the
            // fraction, so 3.7 gives 3. A value outside the int range keeps only its low 32 bits.
            BigDecimal dData = rs.getBigDecimal(name);
            if (dData != null)
                return new Integer(dData.intValue());
            return null;
        }
        else if (dataType.equalsIgnoreCase("NUMBER")) {
            // A NUMBER becomes a Double, so values with more significant digits than a double can
            // hold are rounded. SQL NULL gives null.
            BigDecimal dData = rs.getBigDecimal(name);
            if (dData != null)
                return new Double(dData.doubleValue());
            return null;
        }
        else if (dataType.equalsIgnoreCase("VARCHAR2")) {
            return rs.getString(name);
        }
        else if (dataType.equalsIgnoreCase("SDO_GEOMETRY")) {
            // The column object is cast to STRUCT and converted to a JGeometry. SQL NULL gives
            // null.
            JGeometry geom = null;
            Object obj = rs.getObject(name);
            if (obj!=null)
                geom = JGeometry.load((STRUCT)obj);
            return geom;
        }
        else if (dataType.equalsIgnoreCase("DATE")) {
            return rs.getDate(name);
        }
        else if (dataType.equalsIgnoreCase("TIMESTAMP")) {
            return rs.getTimestamp(name);
        }
        // An unrecognised data type yields null, which setUserData then ignores.
        return null;
    }

    /**
     * Sets the userdata in the given object with the given name and value
     * @param ndObj Object in which user data is set
     * @param name name of the userdata
     * @param userData value of the userdata
     */
    private void setUserData(Object ndObj, String name, Object userData) {
        // Null values are never stored, so a SQL NULL column leaves the key unset on the object
        // rather than mapped to null.
        if (ndObj == null || userData == null)
            return;
        // SubPath is handled here even though readUserData supplies no names for it. Objects of
        // any other type are ignored.
        if (ndObj instanceof Node)
            ((Node)ndObj).setUserData(name, userData);
        else if (ndObj instanceof Link)
            ((Link)ndObj).setUserData(name, userData);
        else if (ndObj instanceof Path)
            ((Path)ndObj).setUserData(name, userData);
        else if (ndObj instanceof SubPath)
            ((SubPath)ndObj).setUserData(name, userData);
    }
    
}
