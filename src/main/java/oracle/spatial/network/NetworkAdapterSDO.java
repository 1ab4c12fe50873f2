package oracle.spatial.network;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleSavepoint;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Logger;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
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
            int linkLevel, boolean readForUpdate) throws SQLException,
            NetworkDataException {
        return readNetwork(dbconn, networkName, linkLevel, readForUpdate, null);
    }

    /**
     * Nodes and links are limited to one link level, and paths and subpaths are read against those
     * maps. The rest of the steps match the MBR variant.
     */
    public Network readNetwork(Connection dbconn, String networkName,
            int linkLevel, boolean readForUpdate, UserDataIO ioFunc) 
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
            nodeMap = readNodeMap(dbconn, nmd, linkLevel, readForUpdate);
            if (nodeMap == null) 
                throw new NetworkDataException("Empty Node Information...");

            linkMap = readLinkMap(dbconn, nmd, nodeMap, linkLevel, readForUpdate);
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
    
/*
 * Reads network node data from database tables through JDBC into in-memory Node objects.
 */

    /**
     * Reads nodes with up to three queries: the node rows, per-node geometry for LRS or topology
     * networks, and per-node cost when the cost column is a function. Returns null when the
     * connection, metadata or node table is null, or when the table has no NODE_ID column.
     */
    private HashMap readNodeMap(Connection cn, NetworkMetadata md,
                                    String sqlString,
                                    String geomSqlString,
                                    String costSqlString) throws SQLException, NetworkDataException
    {
        logger.debug("readNodeMap sqlString: " + sqlString);
        logger.debug("readNodeMap geomSqlString: " + geomSqlString);
        logger.debug("readNodeMap costSqlString: " + costSqlString);

        Statement usql = null, sql = null;
        ResultSet rs = null;
        HashMap resNodeMap = null;

        if(cn == null || md == null) return null;

        String nodeTable = md.getNodeGeomMetadata().getTableName(true);
        String nodeGeomColumn = md.getNodeGeomMetadata().getColumnName();
        String costColumn = md.getNodeCostColumn();

        boolean costFunction = isFunctionName(costColumn);

        String costDurationColumn = md.getNodeDurationColumn();
        isFunctionName(costDurationColumn);

        md.getNodeGeomMetadata().getSrid();

        NDMTimer timer = new NDMTimer();
        double [] dur = {0.0, 0.0, 0.0, 0.0, 0.0};

        if(nodeTable  ==  null) return null;

        if(!NetworkUtility.columnExists(cn, nodeTable, "NODE_ID"))
        {
        System.out.println("Node Column: NODE_ID missing!");
        return null;
        }

        boolean owa = cn.getAutoCommit();

        try
        {

            usql = cn.createStatement();
            sql = cn.createStatement();
            // Auto-commit is turned off so the node query runs inside an open transaction. The
            // caller's setting is kept in owa.
            cn.setAutoCommit(false);
            // Rows are fetched 100 per round trip.
            sql.setFetchSize(100);

            rs = sql.executeQuery(sqlString);
            resNodeMap = new HashMap();

            HashSet colNames = NetworkUtility.getColumnNames(rs);

            // optional columns: NODE_NAME, ACTIVE, PARTITION_ID, NODE_TYPE, cost and duration
            if(!colNames.contains("NODE_ID"))
            {
                System.out.println("Node Column: NODE_ID missing!");
                // An empty map, unlike null, means the query ran but its result lacked a required
                // column.
                return resNodeMap;
            }

            if(md.isSpatial() && md.isSDOGeometry())
            {
                if(nodeGeomColumn == null || !colNames.contains(nodeGeomColumn))
                {
                    System.out.println("Node Geometry Column: " + nodeGeomColumn + " missing!");
                    return resNodeMap;
                }
            }

            if(md.isSpatial() && md.isLRSGeometry())
            {
                if(!colNames.contains("GEOM_ID") || !colNames.contains("MEASURE"))
                {
                    System.out.println("Node LRS Column: GEOM_ID or MEASURE missing!");
                    return resNodeMap;
                }
            }

            if(md.isSpatial() && md.isTopoGeometry())
            {
                if(!colNames.contains("TOPO_GEOMETRY"))
                {
                    System.out.println("Node Topo Column: TOPO_GEOMETRY missing!");
                    return resNodeMap;
                }
            }

            if(md.isHierarchical() && (!colNames.contains("HIERARCHY_LEVEL") || !colNames.contains("PARENT_NODE_ID")))
            {
                System.out.println("Node Hierarchical Column: HIERARCHY_LEVEL or PARENT_NODE_ID missing!");
                return resNodeMap;
            }

            boolean nodeNameColumnExists = false;
            boolean activeColumnExists = false;
            boolean partitionColumnExists = false;
            boolean nodeTypeColumnExists = false;
            boolean costColumnExists = false;
            boolean durColumnExists = false;

            if(colNames.contains("NODE_NAME")) nodeNameColumnExists = true;
            if(colNames.contains("ACTIVE")) activeColumnExists = true;
            if(colNames.contains("PARTITION_ID")) partitionColumnExists = true;
            if(colNames.contains("NODE_TYPE")) nodeTypeColumnExists = true;
            // The cost and duration values are read only if their column names actually appear in
            // the result. Otherwise they stay 0.
            if(colNames.contains(costColumn)) costColumnExists = true;
            if(colNames.contains(costDurationColumn)) durColumnExists = true;

            while(rs.next())
            {
                int nodeID = rs.getInt("NODE_ID");
                String nodeName = null;
                if(nodeNameColumnExists) nodeName = rs.getString("NODE_NAME");
                String active = "Y";
                // ACTIVE defaults to "Y" when the column is absent. A NULL value stays null and
                // still counts as active, because only "N" in any case makes a node inactive.
                if(activeColumnExists) active = rs.getString("ACTIVE");
                if(active != null) active = active.toUpperCase();
                String nodeType = null;
                if(nodeTypeColumnExists) nodeType = (String)rs.getObject("NODE_TYPE");
                                   Object obj = null;
                JGeometry ng = null;

                if(md.isSpatial())
                {
                    if(md.isSDOGeometry())
                    {    // get geometry
                    if(nodeGeomColumn != null)
                    obj = rs.getObject(nodeGeomColumn.toUpperCase());
                    }
                    // Only SDO geometry comes from this row. A NULL column leaves the node without
                    // geometry.
                    if(obj != null) ng = JGeometry.load((STRUCT)obj);
                }

                boolean bactive = true;
                if(active != null)
                if(active.equalsIgnoreCase("N")) bactive = false;
                double cost = 0;
                if(costColumn != null && costColumnExists)
                cost = rs.getDouble(costColumn.toUpperCase());
                double duration = 0;
                if(costDurationColumn != null && durColumnExists)
                duration = rs.getDouble(costDurationColumn.toUpperCase());

                // geomID stays -1 and measure stays 0 unless the network uses LRS geometry.
                int geomID = -1;
                double measure = 0;
                if(md.isLRSGeometry())
                {
                    geomID = rs.getInt("GEOM_ID");
                    measure = rs.getDouble("MEASURE");
                }

                Integer parentID = null;
                int level = 1;
                if(md.isHierarchical())
                {
                // PARENT_NODE_ID is read as a BigDecimal so that a SQL NULL gives a null parent;
                // getInt would return 0 for NULL instead.
                BigDecimal bd = rs.getBigDecimal("PARENT_NODE_ID");
                if(bd  != null) parentID = new Integer(bd.intValue());
                level = rs.getInt("HIERARCHY_LEVEL");
                // A level of 0, which getInt also returns for NULL, is stored as 1. Every level
                // key is therefore at least 1, and non-hierarchical networks put all nodes under
                // level 1.
                if(level == 0) level = 1;
                }

                int partitionID = 0;
                if(partitionColumnExists)
                partitionID = rs.getInt("PARTITION_ID");

                Node node = new NodeImpl(nodeID, nodeName, bactive, cost, null, null, ng);
                node.setHierarchyLevel(level);
                node.setPartitionID(partitionID);
                if(nodeTypeColumnExists) node.setType(nodeType);

                ((NodeImpl)node).setHierarchyInfo(parentID, null);
                node.setDuration(duration);
                if(md.isLRSGeometry())
                {
                    node.setGeomID(geomID);
                    node.setMeasure(measure);
                }

                // Read user data:
                if(md.containsUserData())
                {
                    readUserData(md.getUserDataMetadata(), rs, colNames, node);
                }

                // The result maps each hierarchy level to an inner map of node ID to Node. A
                // repeated node ID within one level replaces the earlier node.
                HashMap hmlevel = (HashMap)resNodeMap.get(new Integer(level));
                if(hmlevel == null)
                {
                    hmlevel = new HashMap();
                    resNodeMap.put(new Integer(level), hmlevel);
                }
                hmlevel.put(new Integer(nodeID), node);
            }
            }
        catch(SQLException sqlE)
        {
            // A lock error from the FOR UPDATE NOWAIT query is reported as a locked node table. A
            // numeric overflow means a NODE_ID did not fit in a Java int.
            if(isLockException(sqlE))
                throw new NetworkDataException("Node Table Locked...");
            if(isNumericOverflowException(sqlE))
            {
                NetworkDataException nde = new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
                throw nde;
            }
            throw sqlE;
        }
        finally
        {
        try
        {
        if(rs != null) rs.close();
        rs = null;
        if(usql != null) usql.close();
        usql = null;
        if(sql != null) sql.close();
        sql = null;
        }
        catch(SQLException se){}
        }

        // LRS and topology nodes get no geometry from the first query. Here column 1 is the node
        // ID and column 2 the geometry, and rows whose ID is not already in the map are ignored.
        if(md.isLRSGeometry() || md.isTopoGeometry()) // Get NODE GEOMETRY
        {
        try
        {
        sql = cn.createStatement();
        rs = null;
        sql.setFetchSize(100);

        rs = sql.executeQuery(geomSqlString);
        while(rs.next())
        {
        int z = rs.getInt(1);
        Object obj = rs.getObject(2);
        JGeometry gg = null;
        if(obj != null)
        gg = JGeometry.load((STRUCT)obj);
        Node n = getNodeFromMap(resNodeMap, z);
        if(n != null)
        {
        n.setGeometry(gg);
        }
        }

        }
        catch(SQLException sqlE)
        {
        if(isLockException(sqlE))
        throw new NetworkDataException("Node Table Locked...");
        if(isNumericOverflowException(sqlE))
        {
        NetworkDataException nde = new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
        throw nde;
        }
        throw sqlE;
        }
        finally
        {
        try
        {
        if(rs != null) rs.close();
        rs = null;
        if(sql != null) sql.close();
        sql = null;
        }
        catch(SQLException se){}
        }
        }

        // When the cost column names a function, the cost read in the first pass is overwritten by
        // column 2 of this query, matched by node ID in column 1.
        if(costFunction)// get cost from query
        {
        try
        {
        sql = cn.createStatement();
        rs = null;
        sql.setFetchSize(100);

        rs = sql.executeQuery(costSqlString);
        while(rs.next())
        {
        int z = rs.getInt(1);
        double g = rs.getDouble(2);
        Node n = getNodeFromMap(resNodeMap, z);
        if(n != null)
        n.setCost(g);
        }

        }
        catch(SQLException sqlE)
        {
        if(isLockException(sqlE))
        throw new NetworkDataException("Node Table Locked...");
        if(isNumericOverflowException(sqlE))
        {
        NetworkDataException nde = new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
        throw nde;
        }
        throw sqlE;
        }
        finally
        {
        try
        {
        if(rs != null) rs.close();
        rs = null;
        if(sql != null) sql.close();
        sql = null;
        // Restores the auto-commit setting saved before the first query.
        cn.setAutoCommit(owa);
        }
        catch(SQLException se){}
        }
        }

        return resNodeMap;
    }

    /**
     * Builds the node, geometry and cost queries from the partition filters and delegates to the
     * query-string overload.
     */
    private HashMap readNodeMap(Connection cn, NetworkMetadata md, boolean update,
                                    String partitionSQLFilter, String inPartitionSQLFilter, boolean noFilter) throws SQLException, NetworkDataException
    {
        return readNodeMap(cn, md,
                   getSQLNodeFilterString(cn, md, partitionSQLFilter, inPartitionSQLFilter, update, noFilter),
                   getSQLNodeGeomFilterString(cn, md, partitionSQLFilter, inPartitionSQLFilter, noFilter),
                   getSQLNodeCostFilterString(md, partitionSQLFilter, inPartitionSQLFilter, noFilter));
    }


    /**
     * Builds the three node queries, optionally limited to nodes whose geometry passes an
     * SDO_FILTER window test against mbr. With update set, the rows are locked with NOWAIT, so a
     * row held elsewhere fails at once instead of waiting.
     */
    private HashMap readNodeMap(Connection cn, NetworkMetadata md, MBR mbr, boolean update) throws SQLException, NetworkDataException
    {
        if(cn == null || md == null) return null;

        String nodeTable = md.getNodeGeomMetadata().getTableName(true);
        String nodeGeomColumn = md.getNodeGeomMetadata().getColumnName();
        String costColumn = md.getNodeCostColumn();
        int srid = md.getNodeGeomMetadata().getSrid();

        if(nodeTable  ==  null) return null;

        String nodeAlias = "t";
        String sqlString = "SELECT " + nodeAlias + ".* FROM " + nodeTable + " " + nodeAlias;
        String s = getObjectColumnNames(md, "NODE", nodeAlias);
        if(s != null)
        sqlString = "SELECT " + nodeAlias + ".* " + s + " FROM " + nodeTable + " " + nodeAlias;

        if(md.isSpatial() && md.isSDOGeometry())
        {
        if(mbr != null && nodeGeomColumn != null)
        {
        sqlString += "  WHERE SDO_FILTER(" + nodeAlias + "." + nodeGeomColumn +
                ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' ";
        }
        }

        // FOR UPDATE is appended last, after any WHERE clause, as SQL requires.
        if(update)
        sqlString = sqlString + " FOR UPDATE NOWAIT";

        // The network name is embedded as a string literal, so its quotes are doubled first.
        String geomSqlString = "SELECT NODE_ID, sdo_net.get_node_geometry('" +
                    quoteLiteralText(md.getName()) + "',node_id) From " + nodeTable;
        if(md.isSpatial() && md.isSDOGeometry())
        {
        if(mbr != null && nodeGeomColumn != null && NetworkUtility.columnExists(cn, nodeTable, nodeGeomColumn))
        {
        // The alias n is added only together with the filter that uses it.
        geomSqlString += " n WHERE SDO_FILTER(n." + nodeGeomColumn +
                    ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' ";
        }
        }

        String costSqlString = NetworkUtility.qualifiedSQLName(cn,costColumn);

        costSqlString = "SELECT NODE_ID, " + costSqlString + " From " + nodeTable;
        if(md.isSpatial()  && md.isSDOGeometry())
        {
        if(mbr != null && nodeGeomColumn != null && NetworkUtility.columnExists(cn, nodeTable, nodeGeomColumn))
        {
        costSqlString += " n WHERE SDO_FILTER(n." + nodeGeomColumn +
                    ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' ";
        }
        }
        return readNodeMap(cn, md, sqlString, geomSqlString, costSqlString);
    }


    /**
     * Doubles each single quote so the text can sit inside a SQL literal. For example, A'B becomes
     * A''B. null is returned unchanged.
     */
    private static String quoteLiteralText(String s)
    {
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * Returns null when no network has this ID.
     */
    public String getNetworkNameFromID(Connection cn, int ID) throws java.sql.SQLException
    {
        PreparedStatement psmtd= null;
        ResultSet rs = null;
        String name = null;

        String SQLstring = "SELECT NETWORK "+
                   "  FROM ALL_SDO_NETWORK_METADATA "+
                   "  WHERE NETWORK_ID =?";

        try
        {
            psmtd = cn.prepareStatement(SQLstring);
        psmtd.setInt(1, ID);
            rs = psmtd.executeQuery();
            if(rs.next())
            name = rs.getString(1);
        }catch (java.sql.SQLException sqlex){
        throw sqlex;
        }finally
        {
        try
            {
            if(psmtd!=null)
                {
                psmtd.close();
                psmtd=null;
                }
            if(rs!=null){rs.close(); rs=null;}
        }
        catch(java.sql.SQLException sqle){}
        }

        return name;
    }
    /**
     * Matches on the upper-cased name, so network must not be null. Returns -1 when no row
     * matches.
     */
    public int getNetworkIDFromName(Connection cn, String network) throws java.sql.SQLException
    {
        PreparedStatement psmtd= null;
        String SQLstring = "SELECT NETWORK_ID "+
                   "FROM ALL_SDO_NETWORK_METADATA "+
                   "WHERE NETWORK =?";
        ResultSet rs = null;
        int id = -1;

        try{
        psmtd = cn.prepareStatement(SQLstring);
        psmtd.setString(1, network.toUpperCase());
            rs = psmtd.executeQuery();

        if(rs.next())
            id = rs.getInt(1);
        }catch (java.sql.SQLException sqlex){
        throw sqlex;
        }finally
        {
        try
            {
            if(psmtd!=null)
                {
                psmtd.close();
                psmtd=null;
                }
            if(rs!=null){rs.close(); rs=null;}
        }
        catch(java.sql.SQLException sqle){}
        }

        return id;
    }

    /**
     * Maps each network ID to its name.
     */
    public HashMap getNetworkIDs(Connection cn) throws SQLException
    {
        Statement sql = null;
        ResultSet rs = null;
        String selectFrom = "SELECT NETWORK_ID , NETWORK FROM ALL_SDO_NETWORK_METADATA ";
        HashMap hm = new HashMap();

        try
        {
        sql = cn.createStatement();
        rs = sql.executeQuery(selectFrom);
        while (rs.next()) {
            int id = rs.getInt(1);
            String name = rs.getString(2);
            hm.put(new Integer(id), name);
        }
        return hm;
        }
        catch (java.sql.SQLException sqlex){
        throw sqlex;
        }
        finally
        {
        try
            {
            if(sql!=null){sql.close(); sql=null;}
            if(rs!=null){rs.close(); rs=null;}
        }
        catch(java.sql.SQLException sqle){}
        }

    }

    /**
     * Maps each network name to its ID. If a name appears twice, the later row wins.
     */
    public HashMap getNetworkNames(Connection cn) throws SQLException
    {
        Statement sql = null;
        ResultSet rs = null;
        String selectFrom = "SELECT NETWORK_ID , NETWORK FROM ALL_SDO_NETWORK_METADATA ";
        HashMap hm = new HashMap();

        try
        {
        sql = cn.createStatement();
        rs = sql.executeQuery(selectFrom);
        while (rs.next()) {
            int id = rs.getInt(1);
            String name = rs.getString(2);
            hm.put(name, new Integer(id));
        }
        return hm;
        }
        catch (java.sql.SQLException sqlex){
        throw sqlex;
        }
        finally
        {
        try
            {
            if(sql!=null){sql.close(); sql=null;}
            if(rs!=null){rs.close(); rs=null;}
        }
        catch(java.sql.SQLException sqle){}
        }

    }

    public Network readNetwork(FileInputStream fis)
    {

        return null;
    }

    /**
     * Builds the node, geometry and cost queries, limited to one link level when level is positive
     * and the link table has a LINK_LEVEL column. Returns null when conn or metadata is null or no
     * node table name is set.
     */
    private HashMap readNodeMap(Connection conn, NetworkMetadata metadata, int level, boolean update)
            throws SQLException, NetworkDataException {

        if (conn == null || metadata == null) {
            return null;
        }

        String tableName = metadata.getNodeGeomMetadata().getTableName(true);

        if (tableName == null) {
            return null;
        }

        tableName = NetworkUtility.qualifiedSQLName(conn, tableName);
        metadata.getNodeGeomMetadata().getColumnName();

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        linkTableName = NetworkUtility.qualifiedSQLName(conn, linkTableName);

        String nodeCostColumnName = metadata.getNodeCostColumn();

        String geomQuery = "SELECT NODE_ID, sdo_net.get_node_geometry('" + metadata.getName() +
                           "',NODE_ID) From " + tableName;
        String costQuery = null;
        String alias = "a";
        String query = "SELECT " + alias + ".* FROM " + tableName + " " + alias;

        String extraNodeAttrs = getObjectColumnNames(metadata, "NODE", alias);

        if (extraNodeAttrs != null) {
            query = "SELECT " + alias + ".* " + extraNodeAttrs + " FROM " + tableName + " " + alias;
        }

        // If level is specified, add additional where clause
        //
        if (level > 0 && NetworkUtility.columnExists(conn, linkTableName, "LINK_LEVEL")) {
            String sq1 = " (SELECT n.NODE_ID FROM " + tableName + " n, " +
                         linkTableName + " l " +
                         " WHERE l.LINK_LEVEL = " + level;
            // UNION drops duplicates, so a node that starts one level link and ends another is
            // read once; links 1->2 and 2->3 give nodes 1, 2, 3.
            String sq2 =  sq1 + " AND l.START_NODE_ID = n.NODE_ID) " + "UNION " +
                         sq1 + " AND l.END_NODE_ID = n.NODE_ID) ";
            query = " SELECT a.* " + (extraNodeAttrs != null ? extraNodeAttrs : "") +
                            " FROM " + tableName + " a, " + "( " + sq2 + ") b " +
                            " WHERE a.NODE_ID = b.NODE_ID ";
        }

        // Lock the selected node rows
        //
        if (update) {
            // Appended after the level block because that block replaces query, so the lock covers
            // the level-filtered rows; NOWAIT makes Oracle raise an error at once if another
            // session holds the rows.
            query += " FOR UPDATE NOWAIT ";
        }

        // If level is specified, add additional where clause
        //
        if (level > 0 && NetworkUtility.columnExists(conn, linkTableName, "LINK_LEVEL")) {
            String sq1 = " (SELECT n.NODE_ID FROM " + tableName + " n, " +
                         linkTableName + " l " +
                         " WHERE l.LINK_LEVEL = " + level;
            String sq2 =  sq1 +" AND l.START_NODE_ID = n.NODE_ID) " + "UNION " +
                         sq1 + " AND l.END_NODE_ID = n.NODE_ID) ";

            // With a level filter geomQuery is limited to nodes on links of that level.
            geomQuery = "SELECT NODE_ID" +
                        ", sdo_net.get_node_geometry('" + metadata.getName() +
                        "',NODE_ID)  " +
                        "From " + tableName + " a, "+ "( " + sq2 + ") b " +
                        " WHERE a.NODE_ID = b.NODE_ID ";
        }

        // To read the node cost
        //
        costQuery = "SELECT NODE_ID, " +
		    nodeCostColumnName + " " +
                    "From " + tableName;


        // If level is specified, add additional where clause
        //
        if (level > 0 && NetworkUtility.columnExists(conn, linkTableName, "LINK_LEVEL")) {
            String sq1 = " (SELECT n.NODE_ID FROM " + tableName + " n, " +
                         linkTableName + " l " +
                         " WHERE l.LINK_LEVEL = " + level;
            String sq2 =  sq1 + " AND l.START_NODE_ID = n.NODE_ID) " + "UNION " +
                          sq1 + " AND l.END_NODE_ID = n.NODE_ID) ";

            // Replaces the all-nodes cost query with one limited to nodes on links of the given
            // level.
            costQuery = " SELECT a.node_ID, a."+
		        nodeCostColumnName + " FROM " + tableName + " a, " +
			"( " + sq2 + ") b " + " WHERE a.NODE_ID = b.NODE_ID ";
        }

        // Read the nodes with the queries built above
        //
        return readNodeMap(conn, metadata, query, geomQuery, costQuery);
    }


	/**
	 * Builds a map from link level to a map of link id to Link. It returns null when an argument
	 * or the link table name is null, or when a table lacks LINK_ID or NODE_ID. When the query
	 * result lacks a required column, it returns the still-empty level map.
	 */
	private HashMap readLinkMap(Connection conn, NetworkMetadata metadata, 
			HashMap nodeMap, String query, String queryGeom, String queryCost) 
			throws SQLException, NetworkDataException {

		if (conn == null || metadata == null || nodeMap == null)
			return null;

		// link table name
		String linkTableName = 
			metadata.getLinkGeomMetadata().getTableName(true);
		String linkColumnName = 
			metadata.getLinkGeomMetadata().getColumnName();

		// node table name
		String nodeTableName = 
			metadata.getNodeGeomMetadata().getTableName(true);
		String nodeColumnName = 
			metadata.getNodeGeomMetadata().getColumnName();

		int srid = metadata.getLinkGeomMetadata().getSrid();
		int dim = metadata.getLinkGeomMetadata().getNoOfDims();

		String costColumnName = metadata.getLinkCostColumn();
		// Is it an user function?
		boolean isLinkCostFunction = isFunctionName(costColumnName);

		String durationColumnName = metadata.getLinkDurationColumn();
		// Is it an user function?
		boolean isLinkPropagationCostFunction = isFunctionName(durationColumnName);

		if (linkTableName == null) 
			return null;

		// does link table contains a column named as LINK_ID?
		if (NetworkUtility.columnExists(
				conn, linkTableName, "LINK_ID") == false) {
			System.out.println("Link Column: LINK_ID missing!");
			return null;
		}

		// does node table contains a column named NODE_ID?
		if (NetworkUtility.columnExists(
				conn, nodeTableName, "NODE_ID") == false) {
			System.out.println("Node Column: NODE_ID missing!");
			return null;
		}

		// Upper-cased so the names match the upper-case column names tested below.
		if (linkColumnName != null) 
			linkColumnName = linkColumnName.toUpperCase();

		if (costColumnName != null) 
			costColumnName = costColumnName.toUpperCase();

		if (durationColumnName != null) 
			durationColumnName = durationColumnName.toUpperCase();

		Statement stmt = null, stmtFunction = null, stmtPropFunction=null;
		ResultSet rs = null, rsFunction=null, rsPropFunction=null; 
		ResultSet rsData = null;

		HashMap mapLevel;

		try {			

			stmt = conn.createStatement();
			stmtFunction = conn.createStatement();
			stmtPropFunction = conn.createStatement();
			// Rows are fetched 100 at a time per round trip.
			stmt.setFetchSize(100);

			rs = stmt.executeQuery(query); 

			mapLevel = new HashMap();    
			HashMap networkMap = null;
			Link link = null;

			// does link table contains a column named as LINK_ID?
			HashSet columnNames = NetworkUtility.getColumnNames(rs);
			if (columnNames.contains("LINK_ID") == false) {
				System.out.println("Link Column: LINK_ID missing!");
				return mapLevel;
			}    

			// does link table contains a column named as START_NODE_ID?
			if (columnNames.contains("START_NODE_ID") == false) {
				System.out.println("Link Column: START_NODE_ID missing!");
				return mapLevel;
			}


			// does link table contains a column named as END_NODE_ID?
			if (columnNames.contains("END_NODE_ID") == false) {
				System.out.println("Link Column: END_NODE_ID missing!");
				return mapLevel;
			}

			// does link table contains a column named as Cost and
			// it is not a user function?
			if (costColumnName != null && 
					isFunctionName(costColumnName) == false && 
					columnNames.contains(costColumnName) == false) {
				System.out.println("Link Column: "+ 
						costColumnName+" missing!");
				return mapLevel;
			}

			// does link table contains a column as defined in the metadata?
			if (metadata.isSDOGeometry() && 
					linkColumnName != null && 
					columnNames.contains(linkColumnName) == false) {
				System.out.println("Link Geometry Column:"+ 
						linkColumnName+" missing!");
				return mapLevel;
			}

			// LRS columns
			if (metadata.isSpatial() && 
					metadata.isLRSGeometry() &&
					(columnNames.contains("GEOM_ID") == false || 
							columnNames.contains("START_MEASURE") == false ||
							columnNames.contains("END_MEASURE") == false)) {
				System.out.println("Link LRS Column: GEOM_ID or START_MEASURE  or END_MEASURE missing!");
				return mapLevel;
			}

			// TOPO column
			if (metadata.isSpatial() && metadata.isTopoGeometry() &&
					columnNames.contains("TOPO_GEOMETRY") == false) {
				System.out.println("Link ToPo Geometry Column: TOPO_GEOMETRY missing!");
				return mapLevel;
			}

			if (metadata.isHierarchical() &&
					columnNames.contains("PARENT_LINK_ID") == false) {
				System.out.println("Link Hierarchical Column:  PARENT_LINK_ID missing!");
				return mapLevel;
			}

			boolean readLinkName = false;
			boolean readLevel = false;
			boolean readActive = false;
			boolean readPartitionId = false;
			boolean readCost = false;
			boolean readLinkType = false;
			boolean readBidirected = false;
			boolean readDuration = false;
			boolean directed = false;

			// check for optional columns
			if (columnNames.contains("LINK_NAME"))
				readLinkName = true;

			if (columnNames.contains("LINK_LEVEL"))
				readLevel = true;    

			if (columnNames.contains("ACTIVE"))
				readActive = true;    

			if (columnNames.contains("PARTITION_ID"))
				readPartitionId = true;

			if (columnNames.contains(costColumnName))
				readCost = true;

			if (columnNames.contains("LINK_TYPE"))
				readLinkType = true;

			if (metadata.isUndirected() == false &&
					columnNames.contains("BIDIRECTED"))
				readBidirected = true;

			if (columnNames.contains(durationColumnName))
				readDuration = true;

			int linkId = 0;
			String linkName = null;
			int startNodeId = 0;
			int endNodeId = 0;
			boolean active = true;
			int linkLevel = 0;
			double propagationCost = 0;
			double linkPropagationCost = 0;
			String bidirected = null;
			String linkTypeId = null;

			Integer linkParentId = null;
			BigDecimal big = null;
			boolean isHead = false;

			while (rs.next()) {

				linkId = rs.getInt("LINK_ID");

				linkName = null;
				if (readLinkName)
					linkName = rs.getString("LINK_NAME");

				startNodeId = rs.getInt("START_NODE_ID");
				endNodeId = rs.getInt("END_NODE_ID");     
				Node startNode = null;
				Node endNode = null;

				if (nodeMap != null) {

					// get the start and end nodes
					startNode = findNetworkNode(nodeMap, startNodeId);
					endNode = findNetworkNode(nodeMap, endNodeId);

					// Links whose start or end node is not in nodeMap are dropped rather than
					// created with a null endpoint.
					if (startNode == null || 
							endNode == null) 
						continue;
				}

				linkLevel = 0;
				if (readLevel)
					linkLevel = rs.getInt("LINK_LEVEL");

				active = true;
				String activeYN = "Y";
				if (readActive)
					activeYN = rs.getString("ACTIVE");

				if (activeYN != null)
					activeYN = activeYN.toUpperCase();

				// Only "N", in any case, deactivates a link. A null or any other ACTIVE value
				// leaves it active.
				if (activeYN != null && 
						activeYN.equals("N")) 
					active = false;

				// Without a readable cost column every link costs 1. When the cost is a user
				// function, the value read here is replaced later from queryCost.
				propagationCost = 1;
				if (costColumnName != null) {

					if (readCost)
						propagationCost = rs.getDouble(costColumnName);
				}

				linkPropagationCost = 0;
				if (durationColumnName != null) {

					if (readDuration)
						linkPropagationCost = rs.getDouble(durationColumnName);
				}

				linkTypeId = null;
				if (readLinkType)
					linkTypeId = (String)rs.getObject("LINK_TYPE");

				directed = false;
				bidirected = null;

				// In a directed network only BIDIRECTED = 'Y' marks a link bidirected. In any
				// other network every link is bidirected.
				if (metadata.isDirected()) {

					if (readBidirected)
						bidirected = 
							rs.getString("BIDIRECTED");

					if (bidirected != null && 
							bidirected.equalsIgnoreCase("Y")) 
						directed = true;
				}
				else
					directed = true;
				
				// geometry
				Object obj = null;
				JGeometry geom = null;
				
				if (metadata.isSpatial()) {

					// Only SDO geometries come from this result. LRS and topology geometries are
					// attached in the second pass below.
					if (metadata.isSDOGeometry() && linkColumnName != null)
						obj = rs.getObject(linkColumnName);

					// check for null objects from ResultSet
					if (obj != null)
						geom = JGeometry.load((STRUCT) obj);
					else
						geom = null;
				}
				
				int geomIdOfLink = 0;
				double startMeasure = 0;
				double endMeasure = 0;

				// LRS Columns
				if (metadata.isLRSGeometry()) {
					// Read for every LRS network, although the presence of these columns was
					// checked above only when the metadata is spatial.
					geomIdOfLink = rs.getInt("GEOM_ID");
					startMeasure = rs.getDouble("START_MEASURE");
					endMeasure = rs.getDouble("END_MEASURE");  
				}

				linkParentId = null;
				isHead = true;

				if (metadata.isHierarchical()) {
					// A null PARENT_LINK_ID leaves linkParentId null, meaning no parent link.
					big = (BigDecimal)rs.getBigDecimal("PARENT_LINK_ID");

					if (big != null)
						linkParentId = new Integer(big.intValue());

					if (startNode.getHierarchyLevel() == 0)
						isHead = true;

				}

				// A missing or zero level is stored as level 1, so such links share the level-1
				// map.
				if (linkLevel == 0)
					linkLevel = 1;

				// create a link
				link = new LinkImpl(linkId, 
						linkName, 
						startNode, 
						endNode,
						active,
						propagationCost,
						linkLevel,
						geom
				);

				link.setType(linkTypeId);
				((LinkImpl)link).setHierarchyInfo(linkParentId, null);
				link.setDuration(linkPropagationCost);

				// setBidirected is called only for true, so links keep whatever the LinkImpl
				// default is otherwise.
				if (directed)
					((LinkImpl)link).setBidirected(directed);

				if (metadata.isLRSGeometry()) {
					link.setGeomID(geomIdOfLink);
					link.setMeasure(startMeasure, endMeasure);
				}

				// add user data
				if (metadata.containsUserData()) 
					readUserData(metadata.getUserDataMetadata(), 
							rs, columnNames, link);

				// The per-level map is created on first use. A repeated link id within one level
				// replaces the earlier link.
				networkMap = 
					(HashMap)mapLevel.get(new Integer(linkLevel));
				if (networkMap == null) {
					networkMap = new HashMap();
					mapLevel.put(new Integer(linkLevel), 
							networkMap);
				}

				networkMap.put(new Integer(linkId), 
						link);
			}

		} catch(SQLException e) {
			// Lock and numeric-overflow errors become NetworkDataException. Any other SQLException
			// propagates unchanged.
			if(isLockException(e))
				throw new NetworkDataException("Link Table Locked...");
			else if (isNumericOverflowException(e))
				throw new NetworkDataException("Maximum link id is larger than the Java maximum integer value");
			else
				throw e;
		} finally {
			// Result sets are closed before their statements. Close failures are swallowed so they
			// do not mask an exception thrown above.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (rsFunction != null) {
					rsFunction.close();
					rsFunction = null;
				}
				if (rsPropFunction != null) {
					rsPropFunction.close();
					rsPropFunction = null;
				}
				if (rsData != null) {
					rsData.close();
					rsData = null;
				}

				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (stmtFunction != null) {
					stmtFunction.close();
					stmtFunction = null;
				}
				if (stmtPropFunction != null) {
					stmtPropFunction.close();
					stmtPropFunction = null;
				}				
			} catch (SQLException ignore) {
			}
		}

		// LRS or topology geometries are read by a separate query
		if (metadata.isLRSGeometry() || 
				metadata.isTopoGeometry()) {
			// Runs only after the first result is closed. queryGeom must return the link id in
			// column 1 and the geometry in column 2. Ids not found in any level are ignored.
			try {
				stmt = conn.createStatement();
				rs = null;
				stmt.setFetchSize(100);

				rs = stmt.executeQuery(queryGeom); 
				JGeometry geom = null;
				Object obj = null;

				while (rs.next()) {
					int linkId = rs.getInt(1);
					obj = rs.getObject(2);

					geom = null;
					if (obj != null) 
						geom = JGeometry.load((STRUCT) obj);

					// get the link
					Link link = getLinkFromMap(mapLevel, linkId);
					if (link != null)
						link.setGeometry(geom);
				}
			} catch(SQLException e) {
				if(isLockException(e))
					throw new NetworkDataException("Link Table Locked...");
				else if (isNumericOverflowException(e))
					throw new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
				else
					throw e;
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
				} catch (SQLException ignore) {

				}
			}
		}

		// cost function?
		if (isLinkCostFunction) {
			// queryCost must return the link id in column 1 and the cost in column 2. Each cost
			// overwrites the value set in the first pass.
			try {
				stmt = conn.createStatement();
				rs = null;
				stmt.setFetchSize(100);

				rs = stmt.executeQuery(queryCost); 

				while (rs.next()) {
					int linkId = rs.getInt(1);
					double propagationCost = rs.getDouble(2);

					// get the link
					Link link = getLinkFromMap(mapLevel, linkId);
					if (link != null)
						link.setCost(propagationCost);
				}			
			} catch(SQLException e) {
				if(isLockException(e))
					throw new NetworkDataException("Link Table Locked...");
				else if (isNumericOverflowException(e))
					throw new NetworkDataException("Maximum node id is larger than the Java maximum integer value");
				else
					throw e;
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
				} catch (SQLException ignore) {

				}
			}
		}

		return mapLevel;
	}


  private HashMap readLinkMap(Connection conn, NetworkMetadata meta, HashMap map, boolean forUpdate, String nodeFilter,
    String linkFilter, boolean useNodeJoin) throws SQLException, NetworkDataException{
    
    String sql = getSQLLinkFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, useNodeJoin);
    String geomFilter = getSQLLinkGeomFilterString(conn, meta, nodeFilter, linkFilter);
    String costFilter = getSQLLinkCostFilterString(conn, meta, nodeFilter, linkFilter);

    return readLinkMap(conn, meta, map, sql, geomFilter, costFilter);
  }

  private String getSQLNodeFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean forUpdate, boolean useNodeJoin){

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    meta.getNodeGeomMetadata().getColumnName();
    String sql = null;

    if(nodeTab == null || linkTab == null) return sql;

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }

    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    String nodeTabCol = "*";
    
    String objectCols = getObjectColumnNames(meta, "NODE", nodeTabAlias);
    if(objectCols != null){
     nodeTabCol = nodeTabCol + objectCols;
    }

    if((linkFilter == null)){
      if(nodeFilter == null){
        sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias;
      }else{
        if(useNodeJoin){
          sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias+" WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " ("+" SELECT "+linkTabAlias+".start_node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                              " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                              " UNION "+
                              "  SELECT "+linkTabAlias+".end_node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                              " WHERE "+linkTabAlias+".link_id = "+"v.link_id) " ;
  
  
          sql = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias+
                " WHERE "+nodeTabAlias+".node_id in "+nodeIdsSQL+"";
        }
      }
    }else{
      if(useNodeJoin){
        String subCols = " SELECT "+nodeTabAlias+".* FROM "+nodeTab+" "+nodeTabAlias;
        if(objectCols != null){
          subCols = " SELECT "+nodeTabAlias+".* "+objectCols+" FROM "+nodeTab+" "+nodeTabAlias;
        }

        String nodeToLinkSQL = " ( SELECT "+linkTabAlias+".start_node_id  FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+
                               ")  ";

        sql = subCols + "  WHERE "+nodeTabAlias+".node_id in "+nodeToLinkSQL;

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE (( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" ))"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;           
        }
        String nodeToLinkSQL = " (SELECT "+linkTabAlias+".start_node_id"+"  FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  "+ " FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id) " ;

        String subCols = " SELECT "+nodeTabAlias+"."+nodeTabCol+" FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +" WHERE "+nodeTabAlias+".node_id in  "+nodeToLinkSQL+"  ";

      }
    }

    if(forUpdate){
      sql = sql + " FOR UPDATE NOWAIT ";
    }
    
    return sql;
  }
  
  private String getSQLNodeFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean forUpdate){
    
    return getSQLNodeFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, true);
  }

  private String getSQLNodeGeomFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean alias) {

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    String sql = null;
    
    if(nodeTab == null || linkTab == null ) return sql;
    
    String netName = meta.getName();

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }
    
    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    if(linkFilter==null){
      if(nodeFilter==null){
        sql = " SELECT NODE_ID, sdo_net.get_node_geometry('"+netName+"',node_id) FROM "+nodeTab;
      }else{
        if(alias){
          sql = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias+" "+
                " WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " SELECT "+linkTabAlias+".start_node_id node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                          " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                          " UNION "+
                          " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                          " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;
  
          sql = " SELECT "+nodeTabAlias+".node_id, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id)"+
                " FROM "+nodeTab+" "+nodeTabAlias+", "+
                 "( "+nodeIdsSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
        }
      }
    }else{
      if(alias){
        String subCols = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias+", ";

        String nodeToLinkSQL = " (( SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+")"+
                               " UNION "+
                               " (SELECT "+linkTabAlias+".end_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+"))"+" b ";

        sql = subCols + nodeToLinkSQL + "  WHERE "+nodeTabAlias+".node_id = b.node_id ";

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE (( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" ))"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;
        }

        String nodeToLinkSQL = " SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;

        String subCols = " SELECT "+nodeTabAlias+".NODE_ID, sdo_net.get_node_geometry('"+netName+"',"+nodeTabAlias+".node_id) FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +", "+
                "( "+nodeToLinkSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
      }
    }
    return sql;
  }
  
  private String getSQLNodeGeomFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
    String linkFilter) {
    
    return getSQLNodeGeomFilterString(conn, meta, nodeFilter, linkFilter, true);
  }


  private String getSQLNodeCostFilterString(NetworkMetadata meta, String nodeFilter,
    String linkFilter, boolean alias){

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    String nodeCost = meta.getNodeCostColumn();
    String sql = null;
    
    if(nodeTab == null || linkTab == null ) return sql;

    if(nodeFilter != null){
      nodeFilter = nodeFilter.trim();
      if(nodeFilter.length() == 0){
        nodeFilter = null;
      }
    }

    if(linkFilter != null){
      linkFilter = linkFilter.trim();
      if(linkFilter.length() == 0){
        linkFilter = null;
      }
    }
    
    String nodeTabAlias = "n";
    String linkTabAlias = "l";
        
    if(linkFilter==null){
      if(nodeFilter==null){
        sql = " SELECT node_id, "+nodeCost+"  FROM "+nodeTab;
      }else{
        if(alias){
          sql = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias+" "+
                " WHERE "+nodeFilter;
        }else{
          String nodeToLinkSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE ( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" )";
  
          String nodeIdsSQL = " SELECT "+linkTabAlias+".start_node_id node_id"+" FROM "+linkTab+" "+linkTabAlias+", ( "+nodeToLinkSQL+" ) u "+
                          " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                          " UNION "+
                          " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+nodeToLinkSQL+" ) v "+
                          " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;
  
          sql = " SELECT "+nodeTabAlias+".node_id,  "+nodeTabAlias+"."+nodeCost+
                " FROM "+nodeTab+" "+nodeTabAlias+", "+
                 "( "+nodeIdsSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
        }
      }
    }else{
      if(alias){
        String subCols = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias+", ";

        String nodeToLinkSQL = " (( SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+")"+
                               " UNION "+
                               " (SELECT "+linkTabAlias+".end_node_id node_id FROM "+linkTab+" "+linkTabAlias+" "+
                               " WHERE "+linkFilter+"))"+" b ";

        sql = subCols + nodeToLinkSQL + "  WHERE "+nodeTabAlias+".node_id = b.node_id ";

        if(nodeFilter != null){
         sql = sql + " AND "+nodeFilter;
        }
      
      }else{
        String subSQL = null;

        if(nodeFilter!=null){
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+", "+nodeTab+" "+nodeTabAlias+" "+
                                 " WHERE (( "+linkTabAlias+".start_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+") "+
                                 " OR "+"("+linkTabAlias+".end_node_id = "+nodeTabAlias+".node_id "+" AND "+nodeFilter+" ))"+
                                 " AND "+linkFilter;
        }else{
          subSQL = " SELECT distinct "+linkTabAlias +".link_id FROM "+linkTab+" "+linkTabAlias+" "+
                   " WHERE "+linkFilter;
        }

        String nodeToLinkSQL = " SELECT "+linkTabAlias+".start_node_id node_id FROM "+linkTab+" "+linkTabAlias+", ( "+subSQL+" ) u "+
                               " WHERE "+linkTabAlias+".link_id = "+"u.link_id "+
                               " UNION "+
                               " SELECT "+linkTabAlias+".end_node_id  node_id"+" FROM "+linkTab+" "+linkTabAlias+", ("+subSQL+" ) v "+
                               " WHERE "+linkTabAlias+".link_id = "+"v.link_id " ;

        String subCols = " SELECT "+nodeTabAlias+".node_id, "+nodeTabAlias+"."+nodeCost+" FROM "+nodeTab+" "+nodeTabAlias;

        sql = subCols +", "+
                "( "+nodeToLinkSQL+") b "+
                " WHERE "+nodeTabAlias+".node_id = b.node_id";
      }
    }
    return sql;
  }

  private String getSQLNodeCostFilterString(NetworkMetadata meta, String nodeFilter,
    String linkFilter) {
    
    return getSQLNodeCostFilterString(meta, nodeFilter, linkFilter, true);
  }


  private String getSQLLinkFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
      String linkFilter, boolean forUpdate, boolean useNodeJoin) {

    String nodeTab = meta.getNodeGeomMetadata().getTableName(true);
    String linkTab = meta.getLinkGeomMetadata().getTableName(true);
    meta.getNodeGeomMetadata().getColumnName();
    String sql = null;

    if (nodeTab == null || linkTab == null)
      return sql;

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

    String nodeTabAlias = "n";
    String linkTabAlias = "l";

    String objectCols = getObjectColumnNames(meta, "LINK", linkTabAlias);

    if (nodeFilter == null) {
      // nodeFilter is not specified.
      if (linkFilter == null) {
        sql = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          sql = " SELECT " + linkTabAlias + ".*" + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
      } else {
        sql = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias + " WHERE " + linkFilter;
        if (objectCols != null) {
          sql = " SELECT " + linkTabAlias + ".*" + objectCols + " FROM " + linkTab + " " + linkTabAlias + " WHERE " + linkFilter;
        }
      }
    } else {
      // nodeFilter is specified.

      if (useNodeJoin) {
        String subCols = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          subCols = " SELECT " + linkTabAlias + ".* " + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
  
        String nodeToLinkSQL = ", ( SELECT a.link_id, n.node_id" +
                                   " FROM "+ linkTab + " a, " + nodeTab + " n "+
                               " WHERE  a.start_node_id = n.node_id AND "+nodeFilter+") u"+
                               ", ( SELECT b.link_id, n.node_id" +
                               " FROM "+ linkTab + " b, " + nodeTab + " n "+
                               " WHERE  b.end_node_id = n.node_id AND "+nodeFilter+") v";
                                        
        if (linkFilter == null) {
          sql = subCols + nodeToLinkSQL + " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
        } else {
          sql = subCols + nodeToLinkSQL +" WHERE "+linkFilter+" AND "+ " l.link_id = u.link_id and l.link_id = v.link_id";
        }
    
      } else {
        String nodeToLinkSQL = " SELECT distinct " + linkTabAlias + ".link_id FROM " + linkTab + " " + linkTabAlias + ", " + nodeTab + " " + nodeTabAlias + " " +
                               " WHERE ( " + linkTabAlias + ".start_node_id = " + nodeTabAlias + ".node_id " + " AND " + nodeFilter + ") " +
                               " OR " + "(" + linkTabAlias + ".end_node_id = " + nodeTabAlias + ".node_id " + " AND " + nodeFilter + " )";
  
  
        String subCols = " SELECT " + linkTabAlias + ".*  FROM " + linkTab + " " + linkTabAlias;
        if (objectCols != null) {
          subCols = " SELECT " + linkTabAlias + ".* " + objectCols + " FROM " + linkTab + " " + linkTabAlias;
        }
  
        sql = subCols + " WHERE " + linkTabAlias + ".link_id in  (" + nodeToLinkSQL + " ) ";
  
        if (linkFilter != null) {
          sql += " AND " + linkFilter;
        }
      }
    }

    if (forUpdate) {
      sql = sql + " FOR UPDATE NOWAIT ";
    }
    return sql;
  }

  private String getSQLLinkFilterString(Connection conn, NetworkMetadata meta, String nodeFilter,
      String linkFilter, boolean forUpdate) {
    
    return getSQLLinkFilterString(conn, meta, nodeFilter, linkFilter, forUpdate, true);
  }

    private String getSQLLinkGeomFilterString (Connection conn,
                                               NetworkMetadata metadata, String nodeGeomFilter, 
                                               String linkGeomFilter,boolean processNoNode)
    {
        String retStr = null;
        String nodeTable = metadata.getNodeGeomMetadata().getTableName(true);

        String linkTable = metadata.getLinkGeomMetadata().getTableName(true); 
        if (nodeTable == null || linkTable == null)
            return retStr;
        
        String networkName = metadata.getName();
        String alias = null;
        
        if (nodeGeomFilter != null)
        {
            nodeGeomFilter = nodeGeomFilter.trim();
            if (nodeGeomFilter.length() == 0)
                nodeGeomFilter = null;
       
        }
        if (linkGeomFilter != null)
        {
            linkGeomFilter = linkGeomFilter.trim();
            if (linkGeomFilter.length() == 0)
                linkGeomFilter = null;
        }

        if (nodeGeomFilter == null)
        {
            if (linkGeomFilter == null)
            {
                retStr =
                    " SELECT LINK_ID, sdo_net.get_link_geometry('" +
                    networkName +
                    "',link_id) FROM " +
                    linkTable;
            }
            else
            {
                retStr =
                    " SELECT l.LINK_ID, sdo_net.get_link_geometry('" +
                    networkName +
                    "',l.link_id) FROM " +
                    linkTable + " l " + " WHERE " +
                    linkGeomFilter;
            }
        }
        else
        {
            if (processNoNode) // only links whose start and end nodes both pass the node filter
            {
                // Use Join here
                String firstphrase =
                    " SELECT l.LINK_ID, " +
                    "sdo_net.get_link_geometry('" +networkName + "',l.link_id)" + 
                    " FROM " + linkTable + " l, ";
                    
                String table_a =
                    " ( SELECT a.link_id, n.node_id FROM " +  linkTable + " a, " + nodeTable +  " n  WHERE " +
                    " a.start_node_id = n.node_id AND " + nodeGeomFilter + ") u";
                String table_b =
                    ", ( SELECT b.link_id, n.node_id FROM " + linkTable + " b, " +nodeTable +  " n  WHERE " +
                    " b.end_node_id = n.node_id AND " + nodeGeomFilter + ") v" ;
                 if ( linkGeomFilter == null) {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
                 } else {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE " + linkGeomFilter + " AND " +
                     " l.link_id = u.link_id and l.link_id = v.link_id";
                 }
            }
            else
            {
                //Use Join here
                String innerQuery =
                    " SELECT distinct l.link_id FROM " + linkTable + " l, " +
                     nodeTable + " n " +
                    " WHERE ( l.start_node_id = n.node_id " +
                    " AND " + nodeGeomFilter + ") " + " OR " +
                    "(l.end_node_id = n.node_id " + " AND " +
                    nodeGeomFilter + " )";
                    
                retStr =
                    " SELECT l.LINK_ID, sdo_net.get_link_geometry('" +
                    networkName + 
                    "',l.link_id) FROM " + linkTable + " l, " +
                    " (" + innerQuery + " ) b" + " WHERE l.link_id = b.link_id ";
                if (linkGeomFilter != null)
                {
                    retStr += " AND " + linkGeomFilter;
                }
            }
        }

        return retStr;
    }
    
    private String getSQLLinkGeomFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter)
    {
        boolean processNoNode = true;
        return getSQLLinkGeomFilterString(conn, metadata, nodeGeomFilter, 
                                          linkGeomFilter, processNoNode );
    }
    
    private String getSQLLinkCostFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter, 
                                               boolean processNoNode)
    {
        String retStr = null;
        String nodeTable = metadata.getNodeGeomMetadata().getTableName(true);

        String linkTable = 
            metadata.getLinkGeomMetadata().getTableName(true); 
        if (nodeTable == null || linkTable == null)
            return retStr;
        
        String costColumn = metadata.getLinkCostColumn();

        if (nodeGeomFilter != null)
        {
            nodeGeomFilter = nodeGeomFilter.trim();
            if (nodeGeomFilter.length() == 0)
                nodeGeomFilter = null;
       
        }
        if (linkGeomFilter != null)
        {
            linkGeomFilter = linkGeomFilter.trim();
            if (linkGeomFilter.length() == 0)
                linkGeomFilter = null;
        }

        if (nodeGeomFilter == null)
        {
            if (linkGeomFilter == null)
            {
                retStr =
                    " SELECT link_id, " +
                    costColumn + "  FROM " + linkTable;
            }
            else
            {
                retStr =
                    " SELECT l.link_id,  l." +  costColumn +
                    " FROM " + linkTable + " l " + " WHERE " + linkGeomFilter;
            }
        }
        else
        {
            if (processNoNode) // only links whose start and end nodes both pass the node filter
            {
                // Use Join here
                String firstphrase =
                    " SELECT l.link_id, l." +  costColumn + " FROM " + linkTable + " l, ";
                    
                String table_a =
                    " ( SELECT a.link_id, n.node_id FROM " +  linkTable + " a, " + nodeTable +  " n  WHERE " +
                    " a.start_node_id = n.node_id AND " + nodeGeomFilter + ") u";
                String table_b =
                    ", ( SELECT b.link_id, n.node_id FROM " + linkTable + " b, " +nodeTable +  " n  WHERE " +
                    " b.end_node_id = n.node_id AND " + nodeGeomFilter + ") v" ;
                 if ( linkGeomFilter == null) {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE l.link_id = u.link_id and l.link_id = v.link_id";
                 } else {
                     retStr = firstphrase + table_a + table_b +
                     " WHERE " + linkGeomFilter + " AND " +
                     " l.link_id = u.link_id and l.link_id = v.link_id";
                 }
            }
            else
            {
                //Use Join here
                String innerQuery =
                    " SELECT distinct l.link_id FROM " + linkTable + " l, " +
                    nodeTable + " n " +
                    " WHERE ( l.start_node_id = n.node_id " +
                    " AND " + nodeGeomFilter + ") " + " OR " +
                    "(l.end_node_id = n.node_id " + " AND " +
                    nodeGeomFilter + " )";
                    
                retStr =
                    " SELECT l.link_id, l." + costColumn + 
                    " FROM " + linkTable + " l, " +
                    " (" + innerQuery + " ) b" + " WHERE l.link_id = b.link_id ";
                if (linkGeomFilter != null)
                {
                    retStr += " AND " + linkGeomFilter;
                }
            }
        }

        return retStr;
    }
    
    
    
    private String getSQLLinkCostFilterString (Connection conn,
                                               NetworkMetadata metadata, 
                                               String nodeGeomFilter, 
                                               String linkGeomFilter)
    {
        boolean processNoNode = true; 
        return getSQLLinkCostFilterString (conn, metadata,
                                           nodeGeomFilter, linkGeomFilter,
                                           processNoNode);
    }
    private HashMap readLinkMap(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap, MBR mbr,  boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)
            return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getLinkGeomMetadata().getSrid();
        int dims = metadata.getLinkGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        //If the column name in metadata is lowercase, caps
        if ( linkGeomColumn != null)
            linkGeomColumn  = linkGeomColumn .toUpperCase();
        if ( linkCostColumn != null)
            linkCostColumn = linkCostColumn.toUpperCase();
        if ( linkDurationColumn != null) 
            linkDurationColumn = linkDurationColumn.toUpperCase();
        
        String aid = "l";
        
        //query for link attributes
        
        String linkQuery = "SELECT " +  aid +  ".* FROM " + linkTable + " " + aid;
        String objCols = getObjectColumnNames(metadata, "LINK", aid);
        if (objCols != null)
            linkQuery =
            "SELECT "+ aid + ".* " + objCols + " FROM " + linkTable + " " + aid;
        if (metadata.isSpatial() && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {
            int ncount = 0; // check if the node geometry column exists in the network
            if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                ncount = 1;                    
                
            if (ncount == 0) {
                    // METHOD 1: Do select on Nodes table and then query the link tables.
                    // Get the list of node ids in area of the current extent.
                    String nQuery = 
                     " (SELECT NODE_ID from " + nodeTable + " n WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE'" + ")";
                    linkQuery   = " SELECT l.* " + objCols + " from " + linkTable + " l" + 
                                     " where " + "l.start_node_id in " + nQuery + " and l.end_node_id in " + nQuery ;
            
            }
        }
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT";
        }
        
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" +
                              metadata.getName() + "', LINK_ID " +
                              ")" + " FROM " + linkTable;

        if (metadata.isSpatial() && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {

            int ncount = 0;
            if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                ncount = 1;
            if (ncount == 0) {
                String endNodeQuery = 
                   " (SELECT l.LINK_ID  FROM " + linkTable +
                   " l, " + nodeTable + " n  WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' AND " ;
                String endNodeQuery_left = endNodeQuery + " l.START_NODE_ID = n.NODE_ID) ";
                String endNodeQuery_right =  endNodeQuery + " l.END_NODE_ID = n.NODE_ID) ";
               
                String nodeQuery = endNodeQuery_left + " INTERSECT " + endNodeQuery_right;
                linkGeomQuery = 
                    " SELECT a.LINk_ID, a." +  linkGeomColumn +
                    " FROM " + linkTable + " a, " +
                    "(" + nodeQuery + " ) b " + " WHERE  a.LINK_ID = b.LINK_ID" ;             
            }
        }
        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +
                                  " From " + linkTable ;

        if (metadata.isSpatial()  && metadata.isSDOGeometry() && mbr != null && linkGeomColumn != null) {
                int ncount = 0;
                if (NetworkUtility.columnExists (conn,nodeTable, nodeGeomColumn))
                    ncount = 1;
                if (ncount == 0) {
                    String endNodeQuery = 
                       " (SELECT l.LINK_ID  FROM " + linkTable +
                       " l, " + nodeTable + " n  WHERE SDO_FILTER(n." + nodeGeomColumn + ", " + mbr.toSDOGeometry(srid) + ", 'querytype=window') = 'TRUE' AND " ;
                    String endNodeQuery_left = endNodeQuery + " l.START_NODE_ID = n.NODE_ID) ";
                    String endNodeQuery_right =  endNodeQuery + " l.END_NODE_ID = n.NODE_ID) ";
                
                    String nodeQuery = endNodeQuery_left + " INTERSECT " + endNodeQuery_right;
                    linkCostQuery  = 
                            " SELECT a.LINK_ID, a." + linkCostColumn +
                    " FROM " + linkTable + " a, " +
                    "(" + nodeQuery + " ) b " + " WHERE  a.LINK_ID = b.LINK_ID" ;                    
                } 
            }
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
    
    private HashMap readLinkMap(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap,int levelNo, boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)    return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getNodeGeomMetadata().getSrid();
        int dims = metadata.getNodeGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        
        String aid = "l";
        //query for link attributes
        
        String linkQuery = "SELECT " +  aid +  ".* FROM " + linkTable + " " + aid;
        String objCols = getObjectColumnNames(metadata, "LINK", aid);
        if (objCols != null)
            linkQuery =
            "SELECT "+ aid +".*" + objCols +" FROM " + linkTable + " " + aid;
        
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL") ) 
            linkQuery += " WHERE l.LINK_LEVEL =" + levelNo;
        
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT ";
        }
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" +
        metadata.getName() +
        "',LINK_ID " +
        ") " + " From " + linkTable;
        
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL")) 
            linkGeomQuery +=" l WHERE l.LINK_LEVEL =" + levelNo;
        

        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +
                                  " From " + linkTable ;
        if (levelNo > 0 && NetworkUtility.columnExists (conn,linkTable,"LINK_LEVEL") ) 
            linkCostQuery +=" l WHERE l.LINK_LEVEL =" + levelNo;        
        
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
        private HashMap readLinkMapByNodePartition(Connection conn, NetworkMetadata metadata,
                                 HashMap AIDMap, String partitionColName,int partitionId,boolean forUpdate) throws SQLException, NetworkDataException
    {
        HashMap retMap = null;
        
        if (conn == null ||
            metadata == null )
            return retMap;
        
        if (AIDMap == null)    return retMap;

        String linkTableName = metadata.getLinkGeomMetadata().getTableName(true);
        String nodeTableName = metadata.getNodeGeomMetadata().getTableName(true); 
        String linkTable = NetworkUtility.qualifiedSQLName (conn, linkTableName);
        String nodeTable = NetworkUtility.qualifiedSQLName (conn, nodeTableName);
        String linkGeomColumn = metadata.getLinkGeomMetadata().getColumnName();
        String nodeGeomColumn = metadata.getNodeGeomMetadata().getColumnName();
        int srid = metadata.getNodeGeomMetadata().getSrid();
        int dims = metadata.getNodeGeomMetadata().getNoOfDims();
        
        String linkCostColumn = metadata.getLinkCostColumn();
        isFunctionName(linkCostColumn);
        String linkDurationColumn = metadata.getLinkDurationColumn();
        isFunctionName(linkDurationColumn);
        
        if (linkTable == null)
        return retMap;

        if (NetworkUtility.columnExists (conn,linkTable,"LINK_ID") == false)
        {
            System.out.println ("Link Column: LINK_ID missing!");
            return retMap;
        }

        if (NetworkUtility.columnExists (conn,nodeTable,"NODE_ID") == false)
        {
            System.out.println ("Node Column: NODE_ID missing!");
            return retMap;
        }
        
        //query for link attributes
        String linkQuery = "SELECT * FROM " + linkTable;
        if (partitionColName == null) partitionColName = "PARTITION_ID";

        String partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
           
            linkQuery  = "SELECT * from " + linkTable + " WHERE link_id in (  " + 
                " select distinct link_id from " + linkTable + " l, " +
                nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }
        
        if (forUpdate)
        {
            linkQuery += " FOR UPDATE NOWAIT ";
        }
        

        String linkGeomQuery =  "SELECT LINK_ID, sdo_net.get_link_geometry('" + metadata.getName() +  "', LINK_ID)  FROM " + linkTable;
        if (partitionColName == null) partitionColName = "PARTITION_ID";
        partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
            linkGeomQuery =  "SELECT link_id,  sdo_net.get_link_geometry('" + metadata.getName() +
            "', LINK_ID) from " + linkTable + " WHERE link_id in ( " + 
            " select distinct link_id from " + linkTable + " l, " +
            nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }

        String linkCostQuery = "SELECT LINK_ID, "  + linkCostColumn +  "  FROM " + linkTable ;
        if (partitionColName == null) partitionColName = "PARTITION_ID";
        partitionCond = "n." + partitionColName + " = "; 
        if (NetworkUtility.columnExists (conn,nodeTable,partitionColName)) {
             linkCostQuery += " WHERE link_id in (  " + 
            "select distinct link_id from " + linkTable + " l, " +
            nodeTable + " n WHERE " + "   ( l.start_node_id = n.node_id and " + partitionCond +
                partitionId +
                ") OR ( l.end_node_id   = n.node_id and " + partitionCond + partitionId + "))" ;
        }
        
        retMap =  readLinkMap ( conn,metadata,AIDMap, linkQuery, linkGeomQuery, linkCostQuery);             
        return retMap;
   
    }
/*
 * Reads paths and subpaths into maps keyed by Integer id. Node and link maps are keyed by level,
 * and each level holds a map from id to object.
 */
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

/*
 * Writes the pending changes held in a network's cache to its database tables as a single
 * transaction.
 */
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
    String networkName = network.getName();
    // The result is the string TRUE when valid. Any other value is used as the exception text.
    String ret = NetworkManager.validateNetworkSchema(conn, networkName);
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
        Node[] nodes  = nCache.getAddNodeArray();
        if ((nodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(
                        addNodeSchema(conn, network, nodeSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nodes.length; i++)
          {
            // Temporary nodes are skipped here and are never stored by a batch add.
            if (nodes[i].isTemporary())
              continue;
            setAddNodePStmt(conn, network, pstmt,
                            nodes[i],nodeSchemaInfo);
            pstmt.executeUpdate();
          }

          addNodeCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          pstmt.close();
          pstmt = null;
        }
        Link[] links  = nCache.getAddLinkArray();
        if ((links != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(
                         addLinkSchema(conn, network, linkSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < links.length; i++)
          {
            setAddLinkPStmt(conn, network, pstmt, links[i],linkSchemaInfo);
            pstmt.executeUpdate();
          }
          addLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Path[] paths  = nCache.getAddPathArray();
        if (paths != null)
        {
          // A cache holding paths with no path tables fails the whole write, which rolls back rows
          // already added above.
          if(!pathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  Path Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(
                         addPathSchema(conn, network, pathSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < paths.length; i++)
          {
            setAddPathPStmt(conn, network, pstmt, paths[i],pathSchemaInfo);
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
          for (int i = 0; i < paths.length; i++)
            setAddPathLinkPStmt(conn, network, plstmt, paths[i]);
          ((OraclePreparedStatement)plstmt).sendBatch();
          if (plstmt != null)
            plstmt.close();
          plstmt = null;
        }
        SubPath[] subPaths  = nCache.getAddSubPathArray();
        if (subPaths != null)
        {
          if(!subPathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  SubPath Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(
                     addSubPathSchema(conn, network, subPathSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < subPaths.length; i++)
          {
            setAddSubPathPStmt(conn, network, pstmt,
                               subPaths[i],subPathSchemaInfo);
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
        SubPath[] subPaths  = nCache.getDeleteSubPathArray();
        if (subPaths != null)
        {
          if(!subPathTables)
            throw (new NetworkDataException("Network: "+ 
                        network.getName()+"  SubPath Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(deleteSubPathSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < subPaths.length; i++)
          {
            pstmt.setInt(1, subPaths[i].getID());
            pstmt.executeUpdate();
          }
          deleteSubPathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Path[] paths  = nCache.getDeletePathArray();
        if (paths != null)
        {
          if(!pathTables)
            throw (new NetworkDataException("Network: "+ 
                       network.getName()+"  Path Metadata Does not Exist!"));
          pstmt = conn.prepareStatement(deletePathSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < paths.length; i++)
          {
            pstmt.setInt(1, paths[i].getID());
            pstmt.executeUpdate();
          }
          deletePathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
          // After the path rows, the path-link rows for the same path IDs are deleted.
          dlstmt = conn.prepareStatement(deletePathLinkSchema(network));
          ((OraclePreparedStatement)dlstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < paths.length; i++)
          {
            dlstmt.setInt(1, paths[i].getID());
            dlstmt.executeUpdate();
          }
          ((OraclePreparedStatement)dlstmt).sendBatch();
          if (dlstmt != null)
            dlstmt.close();
          dlstmt = null;
        }
        Link[] links  = nCache.getDeleteLinkArray();
        if ((links != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(deleteLinkSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < links.length; i++)
          {
            pstmt.setInt(1, links[i].getID());
            pstmt.executeUpdate();
            if(isHierachical)
              deletedLinksStack.add(links[i]);
          }
          deleteLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Node[] nodes  = nCache.getDeleteNodeArray();
        if ((nodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(deleteNodeSchema(network));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nodes.length; i++)
          {
            pstmt.setInt(1, nodes[i].getID());
            pstmt.executeUpdate();
            if(isHierachical)
              deletedNodesStack.add(nodes[i]);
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
        Node[] nodes  = nCache.getModifyNodeArray();
        if ((nodes != null) && (nmd.getNodeTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(modifyNodeSchema(conn, network, nodeSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < nodes.length; i++)
          {
            setModifyNodePStmt(conn, network, pstmt, nodes[i],nodeSchemaInfo);
            pstmt.executeUpdate();
          }

          modifyNodeCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          pstmt.close();
          pstmt = null;
        }
        Link[] links  = nCache.getModifyLinkArray();
        if ((links != null) && (nmd.getLinkTableName(true)!= null))
        {
          pstmt = conn.prepareStatement(modifyLinkSchema(conn, network, linkSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < links.length; i++)
          {
            setModifyLinkPStmt(conn, network, pstmt, links[i],linkSchemaInfo);
            pstmt.executeUpdate();
          }
          modifyLinkCnt += ((OraclePreparedStatement)pstmt).sendBatch();
          if (pstmt != null)
            pstmt.close();
          pstmt = null;
        }
        Path[] paths  = nCache.getModifyPathArray();
        if ((paths != null) && pathTables)
        {
          pstmt = conn.prepareStatement(modifyPathSchema(conn, network, pathSchemaInfo));
          ((OraclePreparedStatement)pstmt).setExecuteBatch(batchSize);
          for (int i = 0; i < paths.length; i++)
          {
            setModifyPathPStmt(conn, network, pstmt, paths[i], pathSchemaInfo);
            pstmt.executeUpdate();
          }
          updatePathCnt += ((OraclePreparedStatement)pstmt).sendBatch();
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
              plstmt.close();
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
            else if(itm.isPath())
            {
              kpath = (Path)itm.getObject();
              pstmt = conn.prepareStatement(
                 modifyPathSchema(conn, network, pathSchemaInfo));
              setModifyPathPStmt(conn, network, pstmt, kpath, pathSchemaInfo);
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
      // Commit is reached only when everything above finishes without throwing.
      conn.commit();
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
      if (pstmt != null)
        try { pstmt.close(); } catch (SQLException se) {}
      if (plstmt != null)
        try { plstmt.close(); } catch (SQLException se) {}
      if (dlstmt != null)
        try { dlstmt.close(); } catch (SQLException se) {}
      // This restores the caller's autocommit setting on success and on failure alike.
      conn.setAutoCommit(autoCommit);
    }
    // The cache is cleared only after the commit, so a failed write leaves the pending changes in
    // place for another attempt. Marking the network persistent makes the next call skip table
    // creation.
    if (nCache != null)
      nCache.clear();
    ((NetworkImpl)network).setPersistentFlag(true);
  } // write network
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
        throw new NetworkDataException(e.getMessage());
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


    /**
     * Binds the user data values of a node, link or path starting at parameter index count. The
     * order comes from the metadata's data-name array, so the statement text must list user
     * columns in the same order. Names are upper-cased before lookup, so userColumns must hold
     * upper-case names. Elements of any other class bind nothing.
     */
    private void setAddUserDataPStmt(Connection conn,
                                     Network net,
                                     PreparedStatement pst,
                                     Object element,
                                     HashSet userColumns,
                                     int count) throws NetworkDataException,
                                                       SQLException {
        if (!net.getMetadata().containsUserData())
            return;

        UserDataMetadata metadata = net.getMetadata().getUserDataMetadata();
        if (metadata == null)
            return;

        Node node = null;
        Link link = null;
        Path path = null;

        String[] dataNames = null;
        String name = null;
        String type = null;

        if (element instanceof Node) {
            node = (Node)element;

            dataNames = metadata.getNodeDataNames();
            if (dataNames != null) {
                for (int i = 0; i < dataNames.length; i++) {
                    name = dataNames[i];
                    if (name != null)
                        name = name.toUpperCase();
                    type = metadata.getNodeDataType(name);

                    // A data name absent from userColumns is skipped and takes no parameter slot.
                    if (userColumns.contains(name)) {
                        // count is a local copy. Callers never see how far it advanced and must
                        // track the next index themselves.
                        if (setDataPStmt(conn, pst, type, count,
                                      node.getUserData(name)))
                            count++;
                    }
                }
            }
        } else if (element instanceof Link) {
            link = (Link)element;

            dataNames = metadata.getLinkDataNames();
            if (dataNames != null) {
                for (int i = 0; i < dataNames.length; i++) {
                    name = dataNames[i];
                    if (name != null)
                        name = name.toUpperCase();
                    type = metadata.getLinkDataType(name);

                    if (userColumns.contains(name)) {
                        if (setDataPStmt(conn, pst, type, count,
                                      link.getUserData(name)))
                            count++;
                    }
                }
            }
        } else if (element instanceof Path) {
            path = (Path)element;

            dataNames = metadata.getPathDataNames();
            if (dataNames != null) {
                for (int i = 0; i < dataNames.length; i++) {
                    name = dataNames[i];
                    if (name != null)
                        name = name.toUpperCase();
                    type = metadata.getPathDataType(name);

                    if (userColumns.contains(name)) {
                        if (setDataPStmt(conn, pst, type, count,
                                      path.getUserData(name)))
                            count++;
                    }
                }
            }
        }
    }

    /**
     * Binds one user data value at index and returns true only if a parameter was bound. A null
     * pst or type, or an unsupported type, binds nothing, and the caller then does not advance the
     * index.
     */
    private boolean setDataPStmt(Connection conn, PreparedStatement pst,
                                 String type, int index,
                                 Object userData) throws NetworkDataException,
                                 SQLException {
        if (pst == null || type == null)
            return false;

        int sqlType = getSQLType(type);

        // The value must match the declared type exactly: Integer for INTEGER, Double for NUMBER,
        // String for VARCHAR2, java.sql.Date, java.sql.Timestamp or JGeometry. Any other class
        // fails the cast with a ClassCastException.
        switch (sqlType) {
        case Types.INTEGER:
            if (userData == null)
                pst.setNull(index, sqlType);
            else
                pst.setInt(index, ((Integer)userData).intValue());
            break;
        case Types.DOUBLE:
            if (userData == null)
                pst.setNull(index, sqlType);
            else
                pst.setDouble(index, ((Double)userData).doubleValue());
            break;
        case Types.VARCHAR:
            if (userData == null)
                pst.setNull(index, sqlType);
            else
                pst.setString(index, (String)userData);
            break;
        case Types.DATE:
            if (userData == null)
                pst.setNull(index, sqlType);
            else
                pst.setDate(index, (Date)userData);
            break;
        case Types.TIMESTAMP:
            if (userData == null)
                pst.setNull(index, sqlType);
            else
                pst.setTimestamp(index, (Timestamp)userData);
            break;
        case Types.STRUCT:
            if (userData == null) {
                // A STRUCT null needs the SQL type name, or the driver cannot type the parameter.
                pst.setNull(index, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
            } else {
                STRUCT geomSTRUCT = null;
                geomSTRUCT = geometryToSTRUCT(conn, (JGeometry)userData);
                pst.setObject(index, geomSTRUCT);
            }
            break;
        default:
            return false;
        }
        return true;
    }


    // Maps a user data type name to its JDBC type code, or -1 if unsupported.
    private int getSQLType(String type) {
        if (type.equalsIgnoreCase("INTEGER"))
            return Types.INTEGER;
        else if (type.equalsIgnoreCase("NUMBER"))
            return Types.DOUBLE;
        else if (type.equalsIgnoreCase("VARCHAR2"))
            return Types.VARCHAR;
        else if (type.equalsIgnoreCase("SDO_GEOMETRY"))
            return Types.STRUCT;
        else if (type.equalsIgnoreCase("DATE"))
            return Types.DATE;
        else if (type.equalsIgnoreCase("TIMESTAMP"))
            return Types.TIMESTAMP;
        return -1;
    }

    private void setAddNodePStmt(Connection conn, Network net,
                                 PreparedStatement pst, Node node,
                                 HashSet userColumns) throws NetworkDataException,
                                                             SQLException {
        // Removals go to a copy so the caller's set is left intact. After each fixed column is
        // bound, what remains here is only the user data columns.
        HashSet remainingColumns = (HashSet)userColumns.clone();

        // Parameters must be bound in exactly the column order of the INSERT text. For example,
        // with NODE_NAME and ACTIVE present, a stored cost column and no geometry, LRS or
        // hierarchy, the order is NODE_ID=1, NODE_NAME=2, ACTIVE=3, cost=4, and user data starts
        // at 5.
        int i = 1;
        pst.setInt(i++, node.getID());
        remainingColumns.remove("NODE_ID");

        String str = null;

        str = "NODE_NAME";
        if (userColumns.contains(str)) {
            if (node.getName() == null)
                pst.setNull(i++, Types.VARCHAR);
            else
                pst.setString(i++, node.getName());
            remainingColumns.remove(str);
        }

        str = "NODE_TYPE";
        if (userColumns.contains(str)) {
            if (node.getType() == null)
                pst.setNull(i++, Types.VARCHAR);
            else
                pst.setString(i++, node.getType());
            remainingColumns.remove(str);
        }

        str = "ACTIVE";
        if (userColumns.contains(str)) {
            if (node.getState())
                pst.setString(i++, "Y");
            else
                pst.setString(i++, "N");
            remainingColumns.remove(str);
        }

        // A cost column that names a function is computed, not stored, so it gets no parameter.
        str = net.getMetadata().getNodeCostColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, node.getCost());
            remainingColumns.remove(str);
        }

        str = net.getMetadata().getNodeGeomColumn();
        // Geometry is bound only for SDO networks. A missing geometry is bound as a typed
        // SDO_GEOMETRY null.
        if (net.isSDOGeometry() && str != null) {
            if (node.getGeometry() != null) {
                STRUCT geomSTRUCT = geometryToSTRUCT(conn, node.getGeometry());
                pst.setObject(i++, geomSTRUCT);
            } else
                pst.setNull(i++, Types.STRUCT, "MDSYS.SDO_GEOMETRY");

            if (str != null)
                remainingColumns.remove(str);
        }

        // LRS networks always take two parameters here, GEOM_ID then MEASURE, whether or not they
        // are in userColumns.
        if (net.isLRSGeometry()) {
            pst.setInt(i++, node.getGeomID());
            pst.setDouble(i++, node.getMeasure());
            remainingColumns.remove("GEOM_ID");
            remainingColumns.remove("MEASURE");
        }

        // A node without a parent is stored with a NULL parent id. The level is always bound.
        if (net.isHierarchical()) {
            if (node.getParentNode() == null)
                pst.setNull(i++, Types.INTEGER);
            else
                pst.setInt(i++, node.getParentNode().getID());

            pst.setInt(i++, node.getHierarchyLevel());

            remainingColumns.remove("PARENT_NODE_ID");
            remainingColumns.remove("HIERARCHY_LEVEL");
        }

        str = net.getMetadata().getNodeDurationColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, node.getDuration());
            remainingColumns.remove(str);
        }

        if (net.getMetadata().containsUserData()) {
            // User data is bound from index i onward, in the order of the metadata's node data
            // names.
            setAddUserDataPStmt(conn, net, pst, node, remainingColumns, i);
        }
    }

    private void setModifyNodePStmt(Connection conn, Network net,
                                    PreparedStatement pst, Node node,
                                    HashSet userColumns) throws NetworkDataException,
                                                                SQLException {
        // Bind order must match the SET clause of the update text, with the node id for the WHERE
        // clause last.
        HashSet remainingColumns = (HashSet)userColumns.clone();

        int i = 1;
        // The node id is bound twice, here for the SET clause and again at the end for WHERE.
        pst.setInt(i++, node.getID());
        remainingColumns.remove("NODE_ID");

        String str = null;

        str = "NODE_NAME";
        if (userColumns.contains(str)) {
            if (node.getName() == null)
                pst.setNull(i++, Types.VARCHAR);
            else
                pst.setString(i++, node.getName());
            remainingColumns.remove(str);
        }

        str = "NODE_TYPE";
        if (userColumns.contains(str)) {
            if (node.getType() == null)
                pst.setNull(i++, Types.VARCHAR);
            else
                pst.setString(i++, node.getType());
            remainingColumns.remove(str);
        }

        str = "ACTIVE";
        if (userColumns.contains(str)) {
            if (node.getState())
                pst.setString(i++, "Y");
            else
                pst.setString(i++, "N");
            remainingColumns.remove(str);
        }

        str = net.getMetadata().getNodeCostColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, node.getCost());
            remainingColumns.remove(str);
        }

        str = net.getMetadata().getNodeGeomColumn();
        if (net.isSDOGeometry() && str != null) {
            if (node.getGeometry() != null) {
                STRUCT geomSTRUCT = geometryToSTRUCT(conn, node.getGeometry());
                pst.setObject(i++, geomSTRUCT);
            } else
                pst.setNull(i++, Types.STRUCT, "MDSYS.SDO_GEOMETRY");

            remainingColumns.remove(str);
        }

        if (net.isLRSGeometry()) {
            pst.setInt(i++, node.getGeomID());
            pst.setDouble(i++, node.getMeasure());

            remainingColumns.remove("GEOM_ID");
            remainingColumns.remove("MEASURE");
        }

        if (net.isHierarchical()) {
            if (node.getParentNode() == null)
                pst.setNull(i++, Types.INTEGER);
            else
                pst.setInt(i++, node.getParentNode().getID());

            pst.setInt(i++, node.getHierarchyLevel());

            remainingColumns.remove("PARENT_NODE_ID");
            remainingColumns.remove("HIERARCHY_LEVEL");
        }

        str = net.getMetadata().getNodeDurationColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, node.getDuration());
            remainingColumns.remove(str);
        }

        if (net.getMetadata().containsUserData()) {
            // setAddUserDataPStmt does not report how many parameters it bound, so i is moved
            // forward by the count computed here. This holds only if the count equals the number
            // of values actually bound. Otherwise the WHERE parameter lands at the wrong index.
            int userDataCount = getUserDataCount(net, remainingColumns, "NODE");

            if (userDataCount > 0) {
                setAddUserDataPStmt(conn, net, pst, node, remainingColumns,
                                    i);
                i += userDataCount;
            }
        }

        // parameter of the WHERE clause
        pst.setInt(i++, node.getID());
    }

    /**
     * Builds the link INSERT text. Column order here is the order setAddLinkPStmt binds in, and
     * size counts one placeholder per listed column.
     */
    private String addLinkSchema(Connection conn, Network net,
                                 HashSet userColumns) throws NetworkDataException,
                                                         SQLException {
        String linkGeomColumn = null;
        String linkCostColumn = null;
        String linkDurColumn = null;

        GeometryMetadata geomMetadata =
            net.getMetadata().getLinkGeomMetadata();
        if (geomMetadata != null && geomMetadata.getColumnName() != null) {
            linkGeomColumn = geomMetadata.getColumnName();
        }
        if (net.getMetadata().getLinkCostColumn() != null) {
            linkCostColumn = net.getMetadata().getLinkCostColumn();
        }
        if (net.getMetadata().getLinkDurationColumn() != null) {
            linkDurColumn = net.getMetadata().getLinkDurationColumn();
        }

        HashSet remainingColumns = (HashSet)userColumns.clone();
        // The link table name comes from the link geometry metadata.
        String sqlText =
            " INSERT INTO " + geomMetadata.getTableName(true) + "( LINK_ID,  START_NODE_ID, END_NODE_ID ";

        remainingColumns.remove("LINK_ID");
        remainingColumns.remove("START_NODE_ID");
        remainingColumns.remove("END_NODE_ID");

        // Three for LINK_ID, START_NODE_ID and END_NODE_ID, which are always present.
        int size = 3;
        String str = null;
        str = "LINK_NAME";
        if (userColumns.contains(str)) {
            sqlText += ", " + str;
            size++;
            remainingColumns.remove(str);
        }

        str = "LINK_TYPE";
        if (userColumns.contains(str)) {
            sqlText += ", " + str;
            size++;
            remainingColumns.remove(str);
        }

        str = "ACTIVE";
        if (userColumns.contains(str)) {
            sqlText += ", " + str;
            size++;
            remainingColumns.remove(str);
        }
        str = "LINK_LEVEL";
        if (userColumns.contains(str)) {
            sqlText += ", " + str;
            size++;
            remainingColumns.remove(str);
        }
        // Cost and duration columns that name functions are computed, so they are left out of the
        // insert.
        if (linkCostColumn != null && !isFunctionName(linkCostColumn)) {
            sqlText += ", " + linkCostColumn;
            size++;
            remainingColumns.remove(linkCostColumn);
        }
        if (net.isSDOGeometry() && linkGeomColumn != null) {
            sqlText += ", " + linkGeomColumn;
            size++;
            remainingColumns.remove(linkGeomColumn);

        }

        if (net.isLRSGeometry()) {
            sqlText += ", GEOM_ID,START_MEASURE,END_MEASURE";
            size += 3;
            remainingColumns.remove("GEOM_ID");
            remainingColumns.remove("START_MEASURE");
            remainingColumns.remove("END_MEASURE");
        }

        if (net.isHierarchical()) {
            sqlText += ", PARENT_LINK_ID";
            size += 1;
            remainingColumns.remove("PARENT_LINK_ID");
        }

        if (linkDurColumn != null && !isFunctionName(linkDurColumn)) {
            sqlText += ", " + linkDurColumn;
            size++;
            remainingColumns.remove(linkDurColumn);
        }

        str = "BIDIRECTED";
        // BIDIRECTED is written only for directed networks that have that column.
        if (net.isDirected() && userColumns.contains(str)) {
            sqlText += ", " + "BIDIRECTED";
            size++;
            remainingColumns.remove(str);
        }
        int userDataCount = getUserDataCount(net, remainingColumns, "LINK");

        // The user data column list is appended only when at least one user data column remains.
        str = getUserDataSchema(net, remainingColumns, "LINK", sqlText, false);
        if (userDataCount != 0) {
            size += userDataCount;
            sqlText += str;
        }

        sqlText += ") values (";

        // size-1 "?," followed by a final "?)". For example, size 4 gives "?,?,?,?)".
        for (int i = 0; i < size - 1; i++)
            sqlText += "?,";

        sqlText += "?)";
        return sqlText;
    }


    /**
     * One parameter: the link id.
     */
    private String deleteLinkSchema(Network net) {
        String sqlText;
        String linkTableName = net.getMetadata().getLinkTableName(true);
        sqlText = "DELETE FROM " + linkTableName + " WHERE LINK_ID = ? ";
        return sqlText;
    }

    /**
     * One parameter: the node id whose parent reference is cleared.
     */
    private String setNodeParentNull(Network net) {
        String sqlText;
        String nodeTableName = net.getMetadata().getNodeTableName(true);
        sqlText =
                "UPDATE " + nodeTableName + " SET PARENT_NODE_ID = NULL " + " WHERE " +
                "NODE_ID = ? ";
        return sqlText;
    }

    /**
     * One parameter: the link id whose parent reference is cleared.
     */
    private String setLinkParentNull(Network net) {
        String sqlText;
        String linkTableName = net.getMetadata().getLinkTableName(true);
        sqlText =
                "UPDATE " + linkTableName + " SET PARENT_LINK_ID = NULL " + " WHERE " +
                "LINK_ID = ? ";
        return sqlText;
    }

    /**
     * Builds the link UPDATE text. The SET order matches the insert column order. The link id is
     * bound twice, once for SET LINK_ID and once for WHERE LINK_ID.
     */
    private String modifyLinkSchema(Connection conn, Network net,
                                    HashSet userColumns) throws NetworkDataException,
                                                                SQLException {
        String linkGeomColumn = null;
        String linkCostColumn = null;
        String linkDurColumn = null;

        GeometryMetadata geomMetadata =
            net.getMetadata().getLinkGeomMetadata();
        if (geomMetadata != null && geomMetadata.getColumnName() != null) {
            linkGeomColumn = geomMetadata.getColumnName();
        }
        if (net.getMetadata().getLinkCostColumn() != null) {
            linkCostColumn = net.getMetadata().getLinkCostColumn();
        }
        if (net.getMetadata().getLinkDurationColumn() != null) {
            linkDurColumn = net.getMetadata().getLinkDurationColumn();
        }

        HashSet remainingColumns = (HashSet)userColumns.clone();
        String sqlText =
            " UPDATE " + geomMetadata.getTableName(true) + " SET LINK_ID = ?" +
            ",  START_NODE_ID = ?, END_NODE_ID = ? ";

        remainingColumns.remove("LINK_ID");
        remainingColumns.remove("START_NODE_ID");
        remainingColumns.remove("END_NODE_ID");

        int size = 3;
        String str = null;
        str = "LINK_NAME";
        if (userColumns.contains(str)) {
            sqlText += ", " + str + " = ? ";
            size++;
            remainingColumns.remove(str);
        }

        str = "LINK_TYPE";
        if (userColumns.contains(str)) {
            sqlText += ", " + str + " = ? ";
            size++;
            remainingColumns.remove(str);
        }

        str = "ACTIVE";
        if (userColumns.contains(str)) {
            sqlText += ", " + str + " = ? ";
            size++;
            remainingColumns.remove(str);
        }
        str = "LINK_LEVEL";
        if (userColumns.contains(str)) {
            sqlText += ", " + str + " = ? ";
            size++;
            remainingColumns.remove(str);
        }
        if (linkCostColumn != null && !isFunctionName(linkCostColumn)) {
            sqlText += ", " + linkCostColumn + " = ? ";
            size++;
            remainingColumns.remove(linkCostColumn);
        }
        if (net.isSDOGeometry() && linkGeomColumn != null) {
            sqlText += ", " + linkGeomColumn + " = ? ";
            size++;
            remainingColumns.remove(linkGeomColumn);

        }

        if (net.isLRSGeometry()) {
            sqlText += ", GEOM_ID = ?,START_MEASURE = ?,END_MEASURE = ?";
            size += 3;
            remainingColumns.remove("GEOM_ID");
            remainingColumns.remove("START_MEASURE");
            remainingColumns.remove("END_MEASURE");
        }

        if (net.isHierarchical()) {
            sqlText += ", PARENT_LINK_ID = ?";
            size += 1;
            remainingColumns.remove("PARENT_LINK_ID");
        }

        if (linkDurColumn != null && !isFunctionName(linkDurColumn)) {
            sqlText += ", " + linkDurColumn + " = ? ";
            size++;
            remainingColumns.remove(linkDurColumn);
        }

        str = "BIDIRECTED";
        if (net.isDirected() && userColumns.contains(str)) {
            sqlText += ", " + str + " = ?";
            size++;
            remainingColumns.remove(str);
        }

        int userDataCount = getUserDataCount(net, remainingColumns, "LINK");

        // The final argument selects the "column = ?" form used in the SET clause.
        str = getUserDataSchema(net, remainingColumns, "LINK", sqlText, true);
        if (userDataCount != 0) {
            size += userDataCount;
            sqlText += str;
        }

        sqlText += " WHERE LINK_ID = ? ";
        return sqlText;
    }

    /**
     * Bind order must match addLinkSchema's column order exactly: the three fixed ids, then
     * optional name, type, active, level, cost, geometry, LRS, parent, duration, bidirected, then
     * user data.
     */
    private void setAddLinkPStmt(Connection conn, Network net,
                                 PreparedStatement pst, Link link,
                                 HashSet userColumns) throws NetworkDataException,
                                                             SQLException {
        HashSet remainingColumns = (HashSet)userColumns.clone();

        int i = 1;
        pst.setInt(i++, link.getID());
        remainingColumns.remove("LINK_ID");

        // A link with no start or end node is stored with a NULL node id.
        if (link.getStartNode() != null)
            pst.setInt(i++, link.getStartNode().getID());
        else
            pst.setNull(i++, Types.NUMERIC);

        remainingColumns.remove("START_NODE_ID");

        if (link.getEndNode() != null)
            pst.setInt(i++, link.getEndNode().getID());
        else
            pst.setNull(i++, Types.NUMERIC);
        remainingColumns.remove("END_NODE_ID");

        String str = null;

        str = "LINK_NAME";
        if (userColumns.contains(str)) {
            if (link.getName() != null)
                pst.setString(i++, link.getName());
            else
                pst.setNull(i++, Types.VARCHAR);
            remainingColumns.remove(str);
        }

        str = "LINK_TYPE";
        if (userColumns.contains(str)) {
            if (link.getType() != null)
                pst.setString(i++, link.getType());
            else
                pst.setNull(i++, Types.VARCHAR);
            remainingColumns.remove(str);
        }

        str = "ACTIVE";
        if (userColumns.contains(str)) {
            // Link state is stored as the flag "Y" or "N".
            if (link.getState())
                pst.setString(i++, "Y");
            else
                pst.setString(i++, "N");
            remainingColumns.remove(str);
        }
        str = "LINK_LEVEL";
        if (userColumns.contains(str)) {
            pst.setInt(i++, link.getLinkLevel());
            remainingColumns.remove(str);
        }
        str = net.getMetadata().getLinkCostColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, link.getCost());
            remainingColumns.remove(str);
        }

        str = net.getMetadata().getLinkGeomColumn();
        if (net.isSDOGeometry() && str != null) {
            if (link.getGeometry() != null) {
                STRUCT geomSTRUCT = geometryToSTRUCT(conn, link.getGeometry());
                pst.setObject(i++, geomSTRUCT);
            } else
                pst.setNull(i++, Types.STRUCT, "MDSYS.SDO_GEOMETRY");

            remainingColumns.remove(str);
        }

        // LRS links bind three values, GEOM_ID, START_MEASURE and END_MEASURE, matching the three
        // columns in the insert text.
        if (net.isLRSGeometry()) {
            pst.setInt(i++, link.getGeomID());
            pst.setDouble(i++, link.getStartMeasure());
            pst.setDouble(i++, link.getEndMeasure());

            remainingColumns.remove("GEOM_ID");
            remainingColumns.remove("START_MEASURE");
            remainingColumns.remove("END_MEASURE");
        }

        if (net.isHierarchical()) {

            if (link.getParentLink() != null)
                pst.setInt(i++, link.getParentLink().getID());
            else
                pst.setNull(i++, Types.INTEGER);

            remainingColumns.remove("PARENT_LINK_ID");
        }

        str = net.getMetadata().getLinkDurationColumn();
        if (str != null && !isFunctionName(str)) {
            pst.setDouble(i++, link.getDuration());
            remainingColumns.remove(str);
        }

        str = "BIDIRECTED";
        // This condition must stay identical to the one in addLinkSchema, or the placeholder count
        // and the bound count diverge.
        if (net.isDirected() && userColumns.contains(str)) {
            if (link.isBidirected())
                pst.setString(i++, "Y");
            else
                pst.setString(i++, "N");

            remainingColumns.remove(str);
        }

        if (net.getMetadata().containsUserData()) {
            setAddUserDataPStmt(conn, net, pst, link, remainingColumns, i);
        }
    }

/*
 * Builds the SQL text for path, path-link and subpath rows and binds their values. Each builder
 * and its binder must walk the optional columns in the same order, or the values land in the wrong
 * columns.
 */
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




    /**
     * Binds one UPDATE of a subpath row. The order is: six fixed columns; then name, type and cost
     * when listed in the set; then geometry on a spatial network that has a subpath geometry
     * column; then user data; and last the subpath ID for the WHERE clause. The statement must
     * have been prepared with placeholders in exactly this order and number.
     */
    private void setModifySubPathPStmt(Connection conn, Network network, PreparedStatement stmt,
                                       SubPath subPath, HashSet ignoreColumnTable_a) throws NetworkDataException, SQLException {

        // The copy lets bound columns be removed without touching the caller's set. HashSet.clone
        // is shallow, but the entries are only removed, never changed. Membership checks below use
        // the original set, so these removals never change which optional columns get bound.
        HashSet ignoreColumnTable = (HashSet) ignoreColumnTable_a.clone();
        String col;

        // JDBC parameter indexes start at 1. Each bind advances i, so i always points at the next
        // free placeholder.
        int i = 1;

        // subPath ID
        stmt.setInt(i++, subPath.getID());

        // referencePathId
        stmt.setInt(i++, subPath.getReferencePath().getID());

        // START_LINK_INDEX
        stmt.setInt(i++, subPath.getStartLinkIndex());

        // END_LINK_INDEX
        stmt.setInt(i++, subPath.getEndLinkIndex());

        // START_PERCENTAGE
        stmt.setDouble(i++, subPath.getStartPercentage());

        // END_PERCENTAGE
        stmt.setDouble(i++, subPath.getEndPercentage());


        // Remove already processed columns
        ignoreColumnTable.remove("SUBPATH_ID");
        // These columns are now bound. Removing them leaves in the copy only the columns still
        // unbound, and that is the set handed to the user data count and binding below.
        ignoreColumnTable.remove("REFERENCE_PATH_ID");
        ignoreColumnTable.remove("START_LINK_INDEX");
        ignoreColumnTable.remove("END_LINK_INDEX");
        ignoreColumnTable.remove("START_PERCENTAGE");
        ignoreColumnTable.remove("END_PERCENTAGE");


        /* name */
        col = "SUBPATH_NAME";

        // Membership is read from the original set because the copy may already have had entries
        // removed.
        if (ignoreColumnTable_a.contains(col)) {
            if (subPath.getName() == null)
                stmt.setNull(i++, Types.VARCHAR);
            else
                stmt.setString(i++, subPath.getName());
            ignoreColumnTable.remove(col);

        }

        /* type */
        col = "SUBPATH_TYPE";

        if (ignoreColumnTable_a.contains(col)) {
            if (subPath.getType() == null)
                stmt.setNull(i++, Types.VARCHAR);
            else
                stmt.setString(i++, subPath.getType());
            ignoreColumnTable.remove(col);

        }

        /* cost*/
        col = "COST";
        if (ignoreColumnTable_a.contains(col)) {
            stmt.setDouble(i++, subPath.getCost());
            ignoreColumnTable.remove(col);

        }
        /* geometry*/
        col = network.getMetadata().getSubPathGeomColumn();
        // A logical network, or one without a subpath geometry column, gets no geometry parameter
        // at all and i is not advanced. The UPDATE must leave the column out in that case.
        if (!network.isLogical() && col != null) {
            STRUCT st = null;
            if (subPath.getGeometry() != null)
                st = geometryToSTRUCT(conn, subPath.getGeometry());

            // A null object-type value needs the SQL type name in JDBC's setNull, so a bare
            // Types.STRUCT null is not used.
            if (st == null)
                stmt.setNull(i++, Types.STRUCT, "MDSYS.SDO_GEOMETRY");
            else
                stmt.setObject(i++, st);

            ignoreColumnTable.remove(col);

        }

        //user data columns
        if (network.getMetadata().containsUserData()) {
            // User data takes userDataCount consecutive parameters starting at i. The helper gets
            // i by value, so i is moved past that range here, which keeps the WHERE parameter in
            // the next free slot.
            int userDataCount = getUserDataCount(network, ignoreColumnTable, "SUBPATH");
            if (userDataCount > 0) {
                setAddUserDataPStmt(conn, network, stmt, subPath, ignoreColumnTable, i);
                i = i + userDataCount;
            }


        }
        // subPath ID for the WHERE clause

        stmt.setInt(i++, subPath.getID());


    }

    /* path link */


    private void setAddPathLinkPStmt(Connection conn, Network network, PreparedStatement stmt, Path path)
            throws SQLException {

        // Each link in the path gets its own insert, run immediately. A null or empty link array
        // inserts nothing.
        Link[] links = path.getLinkArray();

        boolean hasPathSeqNo = ((NetworkMetadataImpl) network.getMetadata()).hasPathSeqNo();

        if (links != null)
            for (int i = 0; i < links.length; i++) {
                int linkID = links[i].getID();

                stmt.setInt(1, path.getID());
                stmt.setInt(2, linkID);
                // The sequence number is the link's 1-based position in the path, so the third
                // link gets 3. It is bound only when the metadata has a sequence column.
                if (hasPathSeqNo) stmt.setInt(3, i + 1);

                stmt.executeUpdate();
            }

    }

    /**
     * Each link row is updated in turn. With a sequence column the parameters are path ID, link
     * ID, sequence number and the WHERE path ID. Without it, the WHERE path ID moves to index 3.
     */
    private void setModifyPathLinkPStmt(Connection conn, Network network, PreparedStatement stmt,
                                        Path path) throws SQLException {

        Link[] links = path.getLinkArray();

        if (links != null) {
            boolean hasPathSeqNo = ((NetworkMetadataImpl) network.getMetadata()).hasPathSeqNo();

            for (int i = 0; i < links.length; i++) {
                int linkID = links[i].getID();

                stmt.setInt(1, path.getID());
                stmt.setInt(2, linkID);
                if (hasPathSeqNo) {
                    stmt.setInt(3, i + 1);
                    stmt.setInt(4, path.getID());
                } else
                    stmt.setInt(3, path.getID());
                stmt.executeUpdate();
            }

        }

    }

    /* Network metadata */

    private String addMetadataSchema(Connection conn, HashSet logical_columns) throws NetworkDataException, SQLException {

        String sql = null;
        int count = 0;

        sql = "INSERT INTO USER_SDO_NETWORK_METADATA (" +
                "NETWORK, " +
                "NETWORK_CATEGORY, " +
                "GEOMETRY_TYPE, " +
                "NETWORK_TYPE, " +
                "NO_OF_HIERARCHY_LEVELS, " +
                " LRS_TABLE_NAME, " +
                " LRS_GEOM_COLUMN, " +
                " NODE_TABLE_NAME, " +
                "NODE_GEOM_COLUMN, " +
                "LINK_TABLE_NAME, " +
                "LINK_GEOM_COLUMN, " +
                "LINK_DIRECTION, " +
                " LINK_COST_COLUMN, " +
                "NODE_COST_COLUMN, " +
                " PATH_TABLE_NAME, " +
                "PATH_GEOM_COLUMN, " +
                "PATH_LINK_TABLE_NAME, " +
                " PARTITION_TABLE_NAME ";
        // Eighteen fixed columns are listed above. Each optional column found in logical_columns
        // adds one to the count, and the count sizes the VALUES list.
        count = 18;

        String col = null;

        // optional columns, added only when present in the given set
        col = logical_columns.contains("NODE_DURATION_COLUMN") ? "NODE_DURATION_COLUMN" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }
        col = logical_columns.contains("LINK_DURATION_COLUMN") ? "LINK_DURATION_COLUMN" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }
        col = logical_columns.contains("SUBPATH_TABLE_NAME") ? "SUBPATH_TABLE_NAME" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }
        col = logical_columns.contains("SUBPATH_GEOM_COLUMN") ? "SUBPATH_GEOM_COLUMN" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }
        col = logical_columns.contains("PARTITION_BLOB_TABLE_NAME") ? "PARTITION_BLOB_TABLE_NAME" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }
          /* component columns */
        col = logical_columns.contains("COMPONENT_TABLE_NAME") ? "COMPONENT_TABLE_NAME" : null;
        if (col != null) {
            sql += ", " + col + " ";
            count++;
        }

        sql += ") ";

        sql += "values (";
        // This writes count - 1 "?," entries, and the final "?)" supplies the last one. With two
        // optional columns, count is 20: nineteen "?," plus "?" gives 20 placeholders.
        for (int i = 1; i < count; i++)
            sql += "?,";

        sql += "?)";

        return sql;
    }

    private String modifyMetadataSchema(Connection conn, HashSet logical_columns) {
        String sql = null;

        // The SET list keeps the INSERT's column order, so the modify binder can use the add
        // binder's sequence and then append the WHERE value.
        sql = "UPDATE USER_SDO_NETWORK_METADATA   SET NETWORK = ?, NETWORK_CATEGORY = ?, GEOMETRY_TYPE = ?, NETWORK_TYPE = ?, " +
                "NO_OF_HIERARCHY_LEVELS = ?,  LRS_TABLE_NAME = ?,  LRS_GEOM_COLUMN = ?,  NODE_TABLE_NAME = ?, NODE_GEOM_COLUMN = ?, " +
                "LINK_TABLE_NAME = ?, LINK_GEOM_COLUMN = ?, LINK_DIRECTION = ?,  LINK_COST_COLUMN = ?, NODE_COST_COLUMN = ?,  " +
                "PATH_TABLE_NAME = ?, PATH_GEOM_COLUMN = ?, PATH_LINK_TABLE_NAME = ?,  PARTITION_TABLE_NAME = ? ";

        String col = null;

        col = logical_columns.contains("NODE_DURATION_COLUMN") ? "NODE_DURATION_COLUMN" : null;
        if (col != null)
            sql += ", " + col + " = ? ";

        col = logical_columns.contains("LINK_DURATION_COLUMN") ? "LINK_DURATION_COLUMN" : null;
        if (col != null)
            sql += ", " + col + " = ? ";
        col = logical_columns.contains("SUBPATH_TABLE_NAME") ? "SUBPATH_TABLE_NAME" : null;
        if (col != null)
            sql += ", " + col + " = ? ";
        col = logical_columns.contains("SUBPATH_GEOM_COLUMN") ? "SUBPATH_GEOM_COLUMN" : null;
        if (col != null)
            sql += ", " + col + " = ? ";
        col = logical_columns.contains("PARTITION_BLOB_TABLE_NAME") ? "PARTITION_BLOB_TABLE_NAME" : null;
        if (col != null)
            sql += ", " + col + " = ? ";
           /* component columns */
        col = logical_columns.contains("COMPONENT_TABLE_NAME") ? "COMPONENT_TABLE_NAME" : null;
        if (col != null)
            sql += ", " + col + " = ? ";

        // The network name in the WHERE clause is the last placeholder, after any optional
        // columns.
        sql += " WHERE NETWORK = ?";

        return sql;
    }

    private String deleteMetadataSchema(Network network) {
        // The table name comes from the network and is concatenated into the SQL. Only the network
        // name is a parameter.
        String sql = "DELETE FROM " + network.getMetadataViewName() + " WHERE NETWORK = ? ";
        return sql;
    }

    /**
     * Binds the INSERT built by addMetadataSchema in its column order. Each geometry metadata
     * group always takes two parameters, a value or a VARCHAR null, whether or not its metadata
     * object exists. That keeps every later index aligned.
     */
    private void setAddMetadataPStmt(Connection conn, PreparedStatement stmt,
                                     NetworkMetadata metaData, HashSet logical_columns) throws SQLException {

        int i = 1;


        // Network
        stmt.setString(i++, metaData.getName());

        // A logical network has no geometry, so the geometry type is bound as null.
        if (metaData.isLogical()) {
            // Network category
            stmt.setString(i++, "LOGICAL");

            // Geometry Type
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            // Network category
            stmt.setString(i++, "SPATIAL");

            // Geometry Type
            if (metaData.isSDOGeometry())
                stmt.setString(i++, "SDO_GEOMETRY");
            else if (metaData.isLRSGeometry())
                stmt.setString(i++, "LRS_GEOMETRY");
            else if (metaData.isTopoGeometry())
                stmt.setString(i++, "TOPO_GEOMETRY");
        }

        // Network Type
        stmt.setString(i++, metaData.getType());

        // Number of Hierarchy Levels
        stmt.setInt(i++, metaData.getNoOfHierarchyLevels());

        GeometryMetadata geomMetadata = metaData.getLRSGeomMetadata();
        // LRS table and column are bound only for LRS geometry with metadata present. Otherwise
        // two nulls hold their positions.
        if (metaData.isLRSGeometry() && geomMetadata != null) {

            String lrsGeomTableName = geomMetadata.getTableName(false);

            if (lrsGeomTableName != null)
                stmt.setString(i++, lrsGeomTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String lrsGeomColumnName = geomMetadata.getColumnName();
            if (lrsGeomColumnName != null)
                stmt.setString(i++, lrsGeomColumnName);
            else
                stmt.setNull(i++, Types.VARCHAR);

        } else {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        }

        // Node table name
        geomMetadata = metaData.getNodeGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {

            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else {
                stmt.setNull(i++, Types.VARCHAR);
            }

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);

        }

        // Link table name
        geomMetadata = metaData.getLinkGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


        // DIRECTED/ UNDIRECTED
        if (metaData.isUndirected())
            stmt.setString(i++, "UNDIRECTED");
        else
            stmt.setString(i++, "DIRECTED");


        // Node cost and Link cost
        if (metaData.getLinkCostColumn() != null)
            stmt.setString(i++, metaData.getLinkCostColumn());
        else
            stmt.setNull(i++, Types.VARCHAR);

        if (metaData.getNodeCostColumn() != null)
            stmt.setString(i++, metaData.getNodeCostColumn());
        else
            stmt.setNull(i++, Types.VARCHAR);


        /* Path */
        geomMetadata = metaData.getPathGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }

        String pathLinkTableName = metaData.getPathLinkTableName(false);

        if (pathLinkTableName != null)
            stmt.setString(i++, pathLinkTableName);
        else
            stmt.setNull(i++, Types.VARCHAR);


        /*  partition table name */
        String partitionTableName = metaData.getPartitionTableName(false);

        if (partitionTableName != null)
            stmt.setString(i++, partitionTableName);
        else
            stmt.setNull(i++, Types.VARCHAR);


        /* Node duration and Link duration metadata*/

        if (logical_columns.contains("NODE_DURATION_COLUMN")) {
            // The duration columns are bound only when logical_columns lists them, matching the
            // optional columns appended to the INSERT.
            if (((NetworkMetadata) metaData).getNodeDurationColumn() != null)
                stmt.setString(i++, ((NetworkMetadata) metaData).getNodeDurationColumn());
            else
                stmt.setNull(i++, Types.VARCHAR);
        }
        if (logical_columns.contains("LINK_DURATION_COLUMN")) {
            if (((NetworkMetadata) metaData).getLinkDurationColumn() != null)
                stmt.setString(i++, ((NetworkMetadata) metaData).getLinkDurationColumn());
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


        /* SubPath */
        geomMetadata = metaData.getSubPathGeomMetadata();
        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {

            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else {
                stmt.setNull(i++, Types.VARCHAR);
            }
            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


        // The partition blob and component table names are bound only when listed, and they are
        // the last parameters in the statement.
        if (logical_columns.contains("PARTITION_BLOB_TABLE_NAME")) {
            String partitionBlobTableName = metaData.getPartitionBlobTableName(false);
            if (partitionBlobTableName != null)
                stmt.setString(i++, partitionBlobTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }
        if (logical_columns.contains("COMPONENT_TABLE_NAME")) {
            String componentTableName = metaData.getComponentTableName(false);
            if (componentTableName != null)
                stmt.setString(i++, componentTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


    }


    /**
     * Binds the UPDATE from modifyMetadataSchema. The SET values follow the same order as
     * setAddMetadataPStmt. One extra final parameter, the network name upper-cased, fills WHERE
     * NETWORK = ?.
     */
    private void setModifyMetadataPStmt(Connection conn, PreparedStatement stmt,
                                        NetworkMetadata metaData, HashSet logical_columns) throws SQLException {

        int i = 1;


        // Network
        stmt.setString(i++, metaData.getName());

        if (metaData.isLogical()) {
            // Network category
            stmt.setString(i++, "LOGICAL");

            // Geometry Type
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            // Network category
            stmt.setString(i++, "SPATIAL");

            // Geometry Type
            if (metaData.isSDOGeometry())
                stmt.setString(i++, "SDO_GEOMETRY");
            else if (metaData.isLRSGeometry())
                stmt.setString(i++, "LRS_GEOMETRY");
            else if (metaData.isTopoGeometry())
                stmt.setString(i++, "TOPO_GEOMETRY");
        }

        // Network Type
        stmt.setString(i++, metaData.getType());

        // Number of Hierarchy Levels
        stmt.setInt(i++, metaData.getNoOfHierarchyLevels());

        GeometryMetadata geomMetadata = metaData.getLRSGeomMetadata();
        if (metaData.isLRSGeometry() && geomMetadata != null) {

            String lrsGeomTableName = geomMetadata.getTableName(false);
            if (lrsGeomTableName != null)
                stmt.setString(i++, lrsGeomTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String lrsGeomColumnName = geomMetadata.getColumnName();
            if (lrsGeomColumnName != null)
                stmt.setString(i++, lrsGeomColumnName);
            else
                stmt.setNull(i++, Types.VARCHAR);

        } else {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        }

        // Node table name
        geomMetadata = metaData.getNodeGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {

            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else {
                stmt.setNull(i++, Types.VARCHAR);
            }

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);

        }

        // Link table name
        geomMetadata = metaData.getLinkGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


        // DIRECTED/ UNDIRECTED
        if (metaData.isUndirected())
            stmt.setString(i++, "UNDIRECTED");
        else
            stmt.setString(i++, "DIRECTED");


        // Node cost and Link cost
        if (metaData.getLinkCostColumn() != null)
            stmt.setString(i++, metaData.getLinkCostColumn());
        else
            stmt.setNull(i++, Types.VARCHAR);

        if (metaData.getNodeCostColumn() != null)
            stmt.setString(i++, metaData.getNodeCostColumn());
        else
            stmt.setNull(i++, Types.VARCHAR);


        /* Path */
        geomMetadata = metaData.getPathGeomMetadata();

        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else
                stmt.setNull(i++, Types.VARCHAR);

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }

        String pathLinkTableName = metaData.getPathLinkTableName(false);

        if (pathLinkTableName != null)
            stmt.setString(i++, pathLinkTableName);
        else
            stmt.setNull(i++, Types.VARCHAR);


        /*  partition table name */
        String partitionTableName = metaData.getPartitionTableName(false);

        if (partitionTableName != null)
            stmt.setString(i++, partitionTableName);
        else
            stmt.setNull(i++, Types.VARCHAR);

        /* Node duration and Link duration metadata*/

        if (logical_columns.contains("NODE_DURATION_COLUMN")) {
            if (((NetworkMetadata) metaData).getNodeDurationColumn() != null)
                stmt.setString(i++, ((NetworkMetadata) metaData).getNodeDurationColumn());
            else
                stmt.setNull(i++, Types.VARCHAR);
        }
        if (logical_columns.contains("LINK_DURATION_COLUMN")) {
            if (((NetworkMetadata) metaData).getLinkDurationColumn() != null)
                stmt.setString(i++, ((NetworkMetadata) metaData).getLinkDurationColumn());
            else
                stmt.setNull(i++, Types.VARCHAR);
        }


      /* SubPath */
        geomMetadata = metaData.getSubPathGeomMetadata();
        if (geomMetadata == null) {
            stmt.setNull(i++, Types.VARCHAR);
            stmt.setNull(i++, Types.VARCHAR);
        } else {
            String tableName = geomMetadata.getTableName(false);
            if (tableName != null)
                stmt.setString(i++, tableName);
            else {
                stmt.setNull(i++, Types.VARCHAR);
            }

            String columnName = geomMetadata.getColumnName();
            if (columnName != null)
                stmt.setString(i++, columnName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }

        if (logical_columns.contains("PARTITION_BLOB_TABLE_NAME")) {
            String partitionBlobTableName = metaData.getPartitionBlobTableName(false);
            if (partitionBlobTableName != null)
                stmt.setString(i++, partitionBlobTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }
        if (logical_columns.contains("COMPONENT_TABLE_NAME")) {
            String componentTableName = metaData.getComponentTableName(false);
            if (componentTableName != null)
                stmt.setString(i++, componentTableName);
            else
                stmt.setNull(i++, Types.VARCHAR);
        }
        // network name for the WHERE clause

        stmt.setString(i++, ((NetworkMetadata) metaData).getName().toUpperCase());
    }


    /* user data */


    private String addUserDataEntrySchema(Connection conn, Network network)
            throws NetworkDataException, SQLException {
        String sql = null;

        int count = 0;

        sql = " INSERT INTO " + "USER_SDO_NETWORK_USER_DATA" +
                "( NETWORK, " +
                " TABLE_TYPE, " +
                "DATA_NAME, " +
                "DATA_TYPE," +
                "DATA_LENGTH ";

        // There are five fixed columns and no optional ones.
        count = 5;


        sql += ") ";

        sql += "values (";
        // The loop runs from 0 to count - 2, which gives four "?," plus the closing "?" for five
        // placeholders.
        for (int i = 0; i < count - 1; i++)
            sql += "?,";

        sql += "?)";

        return sql;
    }


    /**
     * Binds the five INSERT parameters in the column order of addUserDataEntrySchema: network,
     * table type, data name, data type, data length.
     */
    private void setAddUserDataEntryPStmt(Connection conn, Network network, PreparedStatement stmt,
                                          UserDataEntry userDataEntry) throws NetworkDataException, SQLException {

        int i = 1;

        stmt.setString(i++, userDataEntry.getNetwork());

        stmt.setString(i++, userDataEntry.getTableType());
        stmt.setString(i++, userDataEntry.getName());
        stmt.setString(i++, userDataEntry.getType());
        stmt.setInt(i++, userDataEntry.getLength());


    }


/*
 * Reads network nodes and geometries through JDBC and holds the SQL helpers for user-data entries.
 * Large id lists are split into batches of getBatchSize() ids, each batch read by a recursive
 * call.
 */

    private String deleteUserDataEntrySchema(Network network) throws NetworkDataException, SQLException {
        // The three placeholders are network, table type and data name, in that order.
        // setDeleteUserDataEntryPStmt binds them in the same order.
        String sql = "DELETE FROM " + "USER_SDO_NETWORK_USER_DATA" + " WHERE NETWORK = ? " + " AND TABLE_TYPE = ? " + " AND DATA_NAME = ?";
        return sql;
    }

    private void setDeleteUserDataEntryPStmt(Connection connection, Network network, PreparedStatement statement, UserDataEntry entry) throws NetworkDataException, SQLException {
        int index = 1;
        // The index advances after each bind, so the order of these three calls must match the
        // placeholder order in deleteUserDataEntrySchema.
        statement.setString(index++, entry.getNetwork());
        statement.setString(index++, entry.getTableType());
        statement.setString(index++, entry.getName());
    }

    private STRUCT geometryToSTRUCT(Connection connection, JGeometry geometry) throws SQLException {
        return JGeometry.store(geometry, connection);
    }

    private ARRAY numberArrayToARRAY(Connection connection, int[] numbers) throws SQLException {
        // The descriptor is created even when numbers is null. A null input then yields a null
        // ARRAY rather than an empty one.
        ArrayDescriptor descriptor = ArrayDescriptor.createDescriptor("MDSYS.SDO_NUMBER_ARRAY", connection);
        ARRAY array = null;
        if (numbers != null) {
            array = new ARRAY(descriptor, connection, numbers);
        }

        return array;
    }

    /**
     * Searches each partition map in turn and returns the first one holding the id. Null
     * partitions are skipped. HashMap iteration order is unspecified, so if an id sits in two
     * partitions, which node is returned is not fixed.
     */
    private Node findNetworkNode(HashMap map, int id) {
        if (map == null) {
            return null;
        } else {
            Collection partitions = map.values();
            if (partitions == null) {
                return null;
            } else {
                Iterator iterator = partitions.iterator();

                HashMap partition;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    partition = (HashMap) iterator.next();
                } while (partition == null || !partition.containsKey(new Integer(id)));

                return (Node) partition.get(new Integer(id));
            }
        }
    }

    /**
     * Same partition-by-partition search as findNetworkNode, for links.
     */
    private Link findNetworkLink(HashMap map, int id) {
        if (map == null) {
            return null;
        } else {
            Collection partitions = map.values();
            if (partitions == null) {
                return null;
            } else {
                Iterator iterator = partitions.iterator();

                HashMap partition;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }

                    partition = (HashMap) iterator.next();
                } while (partition == null || !partition.containsKey(new Integer(id)));

                return (Link) partition.get(new Integer(id));
            }
        }
    }

    /**
     * Paths are kept in one flat map keyed by id, not split into partitions.
     */
    private Path findNetworkPath(HashMap map, int id) {
        return map == null ? null : (Path) map.get(new Integer(id));
    }

    private boolean isLockException(SQLException e) {
        if (!(e instanceof SQLException)) {
            return false;
        } else {
            // Matches the Oracle error code anywhere in the message text, so a wrapped or prefixed
            // message still counts as a lock error.
            int index = e.getMessage().indexOf("ORA-00054");
            return index != -1;
        }
    }

    private boolean isNumericOverflowException(SQLException e) {
        boolean overflow = false;
        // The match is case-sensitive, so the text must appear exactly as "Numeric Overflow".
        if (e instanceof SQLException && e.getMessage().contains("Numeric Overflow")) {
            overflow = true;
        }

        return overflow;
    }

    /**
     * A name counts as a function when its first "(" comes before its first ")". For example
     * "f(x)" gives true, while "x" and ")(" give false.
     */
    private boolean isFunctionName(String name) {
        if (name != null) {
            int openIndex = name.indexOf("(");
            int closeIndex = name.indexOf(")");
            if (openIndex < closeIndex && openIndex != -1 && closeIndex != -1) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * A null filter means no filter and is accepted. Otherwise the text must mention the link
     * alias as "l." or "L.". This is a plain substring test, so any occurrence counts.
     */
    private boolean checkSQLLinkFilter(String filter) {
        if (filter == null) {
            return true;
        } else {
            int index = filter.indexOf("l.");
            if (index == -1) {
                index = filter.indexOf("L.");
            }

            return index != -1;
        }
    }

    /**
     * A null filter is accepted. Otherwise the text must mention the node alias as "n." or "N.",
     * tested as a plain substring.
     */
    private boolean checkSQLNodeFilter(String filter) {
        if (filter == null) {
            return true;
        } else {
            int index = filter.indexOf("n.");
            if (index == -1) {
                index = filter.indexOf("N.");
            }

            return index != -1;
        }
    }

    /**
     * Returns nodes keyed by Integer node id. A missing connection, network, metadata or table, or
     * a null or empty id array, gives an empty map rather than an error.
     */
    HashMap readNodesFromDB(Connection connection, Network network, int[] nodeIds) throws SQLException, NetworkDataException {
        HashMap nodes = new HashMap();
        if (connection != null && network != null && nodeIds != null && nodeIds.length != 0) {
            NetworkMetadata metadata = network.getMetadata();
            if (metadata == null) {
                return nodes;
            } else {
                // Auto-commit is saved here because it is switched off below and restored in the
                // finally block.
                boolean autoCommit = connection.getAutoCommit();
                int batchSize = this.getBatchSize();
                if (nodeIds.length > batchSize) {
                    // read the ids in batches and merge the results
                    int batchCount = nodeIds.length / batchSize;
                    // For example, with a batch size of 1000 and 2500 ids, there are two full
                    // batches of 1000 and then a remainder of 500. Every recursive call gets at
                    // most batchSize ids, so it takes the single-query branch. A batch size of
                    // zero would make the division throw ArithmeticException.
                    int offset = 0;
                    // This one array is refilled on every pass. That works because each call's
                    // nodes are merged into the result before the next copy overwrites it.
                    int[] batch = new int[batchSize];

                    int[] remainder;
                    for (int batchNo = 1; batchNo <= batchCount; ++batchNo) {
                        System.arraycopy(nodeIds, offset, batch, 0, batchSize);
                        offset += batchSize;
                        HashMap batchNodes = this.readNodesFromDB(connection, network, batch);
                        nodes.putAll(batchNodes);
                    }

                    // With the numbers above, 2500 - 2 * 1000 = 500 ids, copied from offset 2000.
                    if (nodeIds.length - batchCount * batchSize > 0) {
                        remainder = new int[nodeIds.length - batchCount * batchSize];
                        System.arraycopy(nodeIds, offset, remainder, 0, nodeIds.length - offset);
                        HashMap remainderNodes = this.readNodesFromDB(connection, network, remainder);
                        nodes.putAll(remainderNodes);
                    }

                    return nodes;
                } else {
                    String tableName = NetworkUtility.qualifiedSQLName(connection, metadata.getNodeGeomMetadata().getTableName(true));
                    String geomColumn = metadata.getNodeGeomMetadata().getColumnName();
                    String costColumn = metadata.getNodeCostColumn();
                    // When the cost column is an expression, it cannot match a column name below.
                    // The node is then built with cost 0, and the separate cost query fills in the
                    // real value.
                    boolean costIsFunction = this.isFunctionName(costColumn);
                    String durationColumn = metadata.getNodeDurationColumn();
                    this.isFunctionName(durationColumn);
                    metadata.getNodeGeomMetadata().getSrid();
                    String geometryQuery = null;
                    ResultSet resultSet = null;
                    ResultSet secondResultSet = null;
                    ResultSet thirdResultSet = null;
                    if (tableName == null) {
                        return nodes;
                    } else if (!NetworkUtility.columnExists(connection, tableName, "NODE_ID")) {
                        System.out.println("Node Column: " + "NODE_ID" + " missing!");
                        return nodes;
                    } else {
                        Statement statement = null;
                        Statement secondStatement = null;
                        String costQuery;

                        String nodeQuery = "SELECT  * FROM  " + tableName;
                        // The network name is placed inside a quoted SQL literal, not bound as a
                        // parameter.
                        geometryQuery = " SELECT NODE_ID, sdo_net.get_node_geometry('" + network.getName() + "',NODE_ID) FROM " + tableName;
                        costQuery = " SELECT NODE_ID, " + costColumn + "  FROM " + tableName;
                        String whereClause = " WHERE NODE_ID IN (";

                        // The ids are ints, so the list holds only numbers. For example {3, 7, 9}
                        // gives " WHERE NODE_ID IN (3,7,9)".
                        for (int i = 0; i < nodeIds.length; ++i) {
                            whereClause = whereClause + nodeIds[i];
                            if (i != nodeIds.length - 1) {
                                whereClause = whereClause + ",";
                            }
                        }

                        whereClause = whereClause + ")";
                        // The same clause goes on all three queries, so the geometry and cost
                        // passes cover exactly the rows read here.
                        nodeQuery = nodeQuery + whereClause;
                        geometryQuery = geometryQuery + whereClause;
                        costQuery = costQuery + whereClause;

                        try {
                            statement = connection.createStatement();
                            secondStatement = connection.createStatement();
                            connection.setAutoCommit(false);
                            statement.setFetchSize(100);
                            resultSet = statement.executeQuery(nodeQuery);
                            // The required-column checks return the map while it is still empty.
                            // That skips the geometry and cost passes, but the finally block still
                            // restores auto-commit and closes resources.
                            HashSet columnNames = NetworkUtility.getColumnNames(resultSet);
                            if (!columnNames.contains("NODE_ID")) {
                                System.out.println("Node Column: " + "NODE_ID" + " missing!");
                                return nodes;
                            } else {
                                if (metadata.isSpatial() && metadata.isSDOGeometry() && (geomColumn == null || !columnNames.contains(geomColumn))) {
                                    System.out.println("Node Geometry Column: " + geomColumn + " missing!");
                                    return nodes;
                                }

                                if (metadata.isSpatial() && metadata.isLRSGeometry() && (!columnNames.contains("GEOM_ID") || !columnNames.contains("MEASURE"))) {
                                    System.out.println("Node LRS Column: " + "GEOM_ID" + " or " + "MEASURE" + " missing!");
                                    return nodes;
                                }

                                if (metadata.isSpatial() && metadata.isTopoGeometry() && !columnNames.contains("TOPO_GEOMETRY")) {
                                    System.out.println("Node Topo Column: TOPO_GEOMETRY missing!");
                                    return nodes;
                                }

                                if (metadata.isHierarchical() && (!columnNames.contains("HIERARCHY_LEVEL") || !columnNames.contains("PARENT_NODE_ID"))) {
                                    System.out.println("Node Hierarchical Column: " + "HIERARCHY_LEVEL" + " or " + "PARENT_NODE_ID" + " missing!");
                                    return nodes;
                                }

                                boolean hasName = false;
                                boolean hasActive = false;
                                boolean hasPartition = false;
                                boolean hasType = false;
                                boolean hasCost = false;
                                boolean hasDuration = false;
                                if (columnNames.contains("NODE_NAME")) {
                                    hasName = true;
                                }

                                if (columnNames.contains("ACTIVE")) {
                                    hasActive = true;
                                }

                                if (columnNames.contains("PARTITION_ID")) {
                                    hasPartition = true;
                                }

                                if (columnNames.contains("NODE_TYPE")) {
                                    hasType = true;
                                }

                                if (columnNames.contains(costColumn)) {
                                    hasCost = true;
                                }

                                if (columnNames.contains(durationColumn)) {
                                    hasDuration = true;
                                }

                                while (resultSet.next()) {
                                    int nodeId = resultSet.getInt("NODE_ID");
                                    String nodeName = null;
                                    if (hasName) {
                                        nodeName = resultSet.getString("NODE_NAME");
                                    }

                                    // A table without ACTIVE makes every node active. Within a
                                    // row, a null ACTIVE also counts as active, since only "N"
                                    // marks a node inactive.
                                    String active = "Y";
                                    if (hasActive) {
                                        active = resultSet.getString("ACTIVE");
                                    }

                                    if (active != null) {
                                        active = active.toUpperCase();
                                    }

                                    String nodeType = null;
                                    if (hasType) {
                                        nodeType = (String) resultSet.getObject("NODE_TYPE");
                                    }

                                    Object geometryObject = null;
                                    JGeometry geometry = null;
                                    // Only SDO geometry is read from the node table here. LRS and
                                    // topology nodes get their geometry in the second pass below.
                                    if (metadata.isSpatial()) {
                                        if (metadata.isSDOGeometry() && geomColumn != null) {
                                            geometryObject = resultSet.getObject(geomColumn.toUpperCase());
                                        }

                                        if (geometryObject != null) {
                                            geometry = JGeometry.load((STRUCT) geometryObject);
                                        }
                                    }

                                    boolean isActive = true;
                                    if (active != null && active.equalsIgnoreCase("N")) {
                                        isActive = false;
                                    }

                                    double cost = 0.0D;
                                    if (costColumn != null && hasCost) {
                                        cost = resultSet.getDouble(costColumn.toUpperCase());
                                    }

                                    double duration = 0.0D;
                                    if (durationColumn != null && hasDuration) {
                                        duration = resultSet.getDouble(durationColumn.toUpperCase());
                                    }

                                    // Without LRS the node keeps no geometry id or measure,
                                    // because the setters below run only for LRS.
                                    int geomId = -1;
                                    double measure = 0.0D;
                                    if (metadata.isLRSGeometry()) {
                                        geomId = resultSet.getInt("GEOM_ID");
                                        measure = resultSet.getDouble("MEASURE");
                                    }

                                    Integer parentId = null;
                                    int hierarchyLevel = 1;
                                    if (metadata.isHierarchical()) {
                                        // BigDecimal is used so that a NULL parent stays null
                                        // instead of turning into 0.
                                        BigDecimal parentValue = resultSet.getBigDecimal("PARENT_NODE_ID");
                                        if (parentValue != null) {
                                            parentId = new Integer(parentValue.intValue());
                                        }

                                        // getInt returns 0 for SQL NULL, so both NULL and 0 are
                                        // treated as level 1.
                                        hierarchyLevel = resultSet.getInt("HIERARCHY_LEVEL");
                                        if (hierarchyLevel == 0) {
                                            hierarchyLevel = 1;
                                        }
                                    }

                                    // Partition 0 is used when the table has no PARTITION_ID
                                    // column.
                                    int partitionId = 0;
                                    if (hasPartition) {
                                        partitionId = resultSet.getInt("PARTITION_ID");
                                    }

                                    Node node = new NodeImpl(nodeId, nodeName, isActive, cost, null, null, geometry);
                                    node.setHierarchyLevel(hierarchyLevel);
                                    node.setPartitionID(partitionId);
                                    if (hasType) {
                                        node.setType(nodeType);
                                    }

                                    ((NodeImpl) node).setHierarchyInfo(parentId, null);
                                    if (parentId != null) {
                                        // The parent is looked up in the network as it stands now.
                                        // Whatever getNode returns for that id is stored as is.
                                        node.setParentNode(network.getNode(parentId.intValue()));
                                    } else {
                                        node.setParentNode(null);
                                    }

                                    node.setDuration(duration);
                                    if (metadata.isLRSGeometry()) {
                                        node.setGeomID(geomId);
                                        node.setMeasure(measure);
                                    }

                                    if (metadata.containsUserData()) {
                                        this.readUserData(metadata.getUserDataMetadata(), resultSet, columnNames, node);
                                    }

                                    // If an id appears in more than one row, the later row
                                    // replaces the earlier node.
                                    nodes.put(new Integer(nodeId), node);
                                }
                            }
                        } catch (SQLException e) {
                            throw e;
                        } catch (NetworkDataException e) {
                            throw e;
                        } finally {
                            // Auto-commit is restored first. Any SQLException raised while closing
                            // is swallowed, so it cannot replace an exception already being
                            // thrown.
                            try {
                                connection.setAutoCommit(autoCommit);
                                if (resultSet != null) {
                                    resultSet.close();
                                    resultSet = null;
                                }

                                if (thirdResultSet != null) {
                                    thirdResultSet.close();
                                    thirdResultSet = null;
                                }

                                if (secondResultSet != null) {
                                    secondResultSet.close();
                                    secondResultSet = null;
                                }

                                if (statement != null) {
                                    statement.close();
                                    statement = null;
                                }

                                if (secondStatement != null) {
                                    secondStatement.close();
                                    secondStatement = null;
                                }
                            } catch (SQLException e) {
                            }

                        }

                        // The flat node map is wrapped under key 1 to give getNodeFromMap a map of
                        // maps. Updates made through it change the same Node objects returned in
                        // nodes.
                        HashMap nodeMaps = new HashMap();
                        nodeMaps.put(new Integer(1), nodes);
                        // LRS and topology nodes get their geometry from the database function.
                        if (metadata.isLRSGeometry() || metadata.isTopoGeometry()) {
                            // LRS and topology nodes get their geometry from the database function
                            try {
                                statement = connection.createStatement();
                                resultSet = null;
                                statement.setFetchSize(100);
                                resultSet = statement.executeQuery(geometryQuery);

                                // Geometry rows whose id was not read in the first pass are
                                // ignored.
                                while (resultSet.next()) {
                                    int nodeId = resultSet.getInt(1);
                                    Object geometryObject = resultSet.getObject(2);
                                    JGeometry geometry = null;
                                    if (geometryObject != null) {
                                        geometry = JGeometry.load((STRUCT) geometryObject);
                                    }

                                    Node node = this.getNodeFromMap(nodeMaps, nodeId);
                                    if (node != null) {
                                        node.setGeometry(geometry);
                                    }
                                }
                            } catch (SQLException e) {
                                throw e;
                            } finally {
                                try {
                                    if (resultSet != null) {
                                        resultSet.close();
                                        resultSet = null;
                                    }

                                    if (statement != null) {
                                        statement.close();
                                        statement = null;
                                    }
                                } catch (SQLException e) {
                                }

                            }
                        }

                        // The cost column is an expression, so it is evaluated in a separate
                        // query. Its value overwrites the cost of 0 set when the node was built.
                        if (costIsFunction) {
                            // the cost column is an expression, so evaluate it in a separate query
                            try {
                                statement = connection.createStatement();
                                resultSet = null;
                                statement.setFetchSize(100);
                                resultSet = statement.executeQuery(costQuery);

                                while (resultSet.next()) {
                                    int nodeId = resultSet.getInt(1);
                                    double cost = resultSet.getDouble(2);
                                    Node node = this.getNodeFromMap(nodeMaps, nodeId);
                                    if (node != null) {
                                        node.setCost(cost);
                                    }
                                }
                            } catch (SQLException e) {
                                throw e;
                            } finally {
                                try {
                                    if (resultSet != null) {
                                        resultSet.close();
                                    }

                                    if (statement != null) {
                                        statement.close();
                                    }
                                } catch (SQLException e) {
                                }

                            }
                        }

                        return nodes;
                    }
                }
            }
        } else {
            return nodes;
        }
    }

    /**
     * Returns geometries keyed by the id string read from the first column. A null database
     * geometry is stored as a null value, and a null ids array gives an empty map.
     */
    HashMap readGeometryFromDB(Connection connection, String tableName, String geometryColumn, String idColumn, String[] ids) throws SQLException {
        HashMap geometries = new HashMap();
        if (ids == null) {
            return geometries;
        } else {
            int batchSize = this.getBatchSize();
            if (ids.length > batchSize) {
                // read the ids in batches and merge the results
                int batchCount = ids.length / batchSize;
                int offset = 0;
                String[] batch = new String[batchSize];

                String[] remainder;
                for (int batchNo = 1; batchNo <= batchCount; ++batchNo) {
                    System.arraycopy(ids, offset, batch, 0, batchSize);
                    offset += batchSize;
                    HashMap batchGeometries = this.readGeometryFromDB(connection, tableName, geometryColumn, idColumn, batch);
                    geometries.putAll(batchGeometries);
                }

                if (ids.length - batchCount * batchSize > 0) {
                    remainder = new String[ids.length - batchCount * batchSize];
                    System.arraycopy(ids, offset, remainder, 0, ids.length - offset);
                    HashMap remainderGeometries = this.readGeometryFromDB(connection, tableName, geometryColumn, idColumn, remainder);
                    geometries.putAll(remainderGeometries);
                }

                return geometries;
            } else {
                String qualifiedName = NetworkUtility.qualifiedSQLName(connection, tableName);
                String query = "SELECT " + idColumn + ", " + geometryColumn + " FROM " + qualifiedName;
                if (idColumn != null && ids != null) {
                    String filteredQuery = query + " WHERE " + idColumn + " IN (";

                    for (int i = 0; i < ids.length; ++i) {
                        // One placeholder is added per id, and each is later bound as a string, so
                        // the ids never become part of the SQL text.
                        filteredQuery = filteredQuery + "?";
                        if (i != ids.length - 1) {
                            filteredQuery = filteredQuery + ",";
                        }
                    }

                    query = filteredQuery + ")";
                }

                connection.getAutoCommit();
                PreparedStatement statement = connection.prepareStatement(query);
                ResultSet resultSet = null;
                try {
                if (idColumn != null && ids != null) {
                    for (int i = 0; i < ids.length; ++i) {
                        statement.setString(i + 1, ids[i]);
                    }
                }

                resultSet = statement.executeQuery();

                while (resultSet.next()) {
                    String id = resultSet.getString(1);
                    // The id is read by position, but the geometry is read by the configured
                    // column name.
                    Object geometryObject = resultSet.getObject(geometryColumn);
                    JGeometry geometry = null;
                    if (geometryObject != null) {
                        geometry = JGeometry.load((STRUCT) geometryObject);
                    }

                    geometries.put(id, geometry);
                }

                } finally {
                    try {
                        if (resultSet != null) {
                            resultSet.close();
                        }
                        statement.close();
                    } catch (SQLException e) {
                    }
                }
                return geometries;
            }
        }
    }
//----------------------
// 名称 NetworkAdapterSDO
//----------------------

	/**************************************************************/	/**
	 * 从数据库加载连接
	 * @param conn 数据库连接
	 * @param  network 网络对象
	 * @param linkIDs 要加载的连接 ID
	 * @return 连接对象的 hash表
	 */
	HashMap readLinksFromDB(Connection conn, Network network, int[] linkIDs)
		throws SQLException, NetworkDataException
	{
		// Returns links keyed by Integer link ID. Null arguments or missing metadata give an empty
		// map, a null link table name gives null, and a missing required column prints a message
		// and returns what has been read so far.
		HashMap links = new HashMap();
		if (conn != null && network != null & linkIDs != null && linkIDs.length != 0)
		{
			NetworkMetadata metadata = network.getMetadata();
			if (metadata == null)
				return links;
		int linkBatchSize = getBatchSize();
		
		// 分批读取，避免 IN 列表过长
		if(linkIDs.length >linkBatchSize)
		{
			// Assumes a positive batch size. With 250 IDs and a batch of 100 this gives 2 full
			// chunks, and the remaining 50 go through the branch below.
			int noChunks = linkIDs.length/linkBatchSize;
			
			int from = 0;
			// One buffer is reused for every full chunk. Each recursive call has finished building
			// its SQL from it before the next copy overwrites it.
			int [] linkBatch = new int [linkBatchSize];
			for(int i=1;i<=noChunks;i++)
			{
				System.arraycopy(linkIDs, from, linkBatch, 0, linkBatchSize);
				from += linkBatchSize;
				HashMap links1 = readLinksFromDB(conn, network, linkBatch);
				// Results are keyed by link ID, so an ID repeated across chunks keeps only the
				// last link read.
				links.putAll(links1);
				
			}
			if(linkIDs.length-(noChunks * linkBatchSize) > 0)
			{
				 // A chunk of exactly the batch size does not exceed the limit, so each recursive
				 // call takes the single-query path below.
				 linkBatch= new int [linkIDs.length-(noChunks * linkBatchSize)];
				 System.arraycopy(linkIDs, from, linkBatch, 0, linkIDs.length-from);
				 HashMap links1 = readLinksFromDB(conn, network, linkBatch);
				 links.putAll(links1);
				
			}
			return links;
		}
		
		
			
			// For the first query
			String sqlLink;
			
			//For the second query
			String sqlLinkGeom = null;

			//For the third query
			String sqlLinkCost = null;

			//Link table
			String linkTable = NetworkUtility.qualifiedSQLName(conn,
				metadata.getLinkGeomMetadata().getTableName(true));

			//Geometry column
			String linkGeomCol = 
				metadata.getLinkGeomMetadata().getColumnName();
			int srid = metadata.getLinkGeomMetadata().getSrid();
			int noOfDims = metadata.getLinkGeomMetadata().getNoOfDims();
			
			//Cost
			String linkCostCol = metadata.getLinkCostColumn();
			// This is checked before the name is upper-cased. When the cost is a function, the
			// column check below is skipped and the cost is filled in by the third query.
			boolean costIsFunction = isFunctionName(linkCostCol);
			String durationCol = metadata.getLinkDurationColumn();
			boolean durationIsFunction = isFunctionName(durationCol);

			if (linkTable == null)
				return null;
			if (!NetworkUtility.columnExists(conn, linkTable, "LINK_ID"))
			{
				System.out.println("Link Column: LINK_ID missing!");
				return links;
			}

			// Configured names are upper-cased so they match the column names the query reports,
			// which Oracle gives in upper case for unquoted identifiers.
			if (linkGeomCol != null)
				linkGeomCol = linkGeomCol.toUpperCase();
			if (linkCostCol != null)
				linkCostCol = linkCostCol.toUpperCase();
			if (durationCol != null)
				durationCol = durationCol.toUpperCase();
			
			Statement summaryLinkStmt = null;
			Statement tmpStmt = null;
			Statement tmpStmt1 = null;
			ResultSet rs = null;
			ResultSet tmpRs = null;
			ResultSet tmpRs1 = null;

			// IDs are ints, so they go into the IN list without quoting.
			String idSQL = " WHERE LINK_ID IN (";
			int len= linkIDs.length;
		for(int i=0;i<len;i++)
			{
				idSQL = idSQL+linkIDs[i];
				if (i!=len-1)
				idSQL = idSQL+",";
			}
			idSQL=idSQL+")";
			
			// 网络名作为字符串字面量嵌入 SQL，需转义单引号
			String networkName = network.getName();
			if (networkName != null)
				networkName = networkName.replace("'", "''");
			
			// SELECT * lets optional columns such as LINK_NAME or ACTIVE be detected from the
			// result set instead of being required.
			sqlLink =  "SELECT  * FROM  " + linkTable + idSQL; //$NON-NLS-1$
             sqlLinkGeom = " SELECT LINK_ID, sdo_net.get_link_geometry('"+networkName+"',LINK_ID)" + " FROM " + linkTable + idSQL;
            sqlLinkCost = 
            	" SELECT LINK_ID, " + linkCostCol + "  FROM " + linkTable + idSQL;
			try
				{
					summaryLinkStmt = conn.createStatement();
					tmpStmt = conn.createStatement();
					tmpStmt1 = conn.createStatement();

					summaryLinkStmt.setFetchSize(100);
					rs = summaryLinkStmt.executeQuery(sqlLink);
					HashSet linkCols = NetworkUtility.getColumnNames( rs);
					if (!linkCols.contains("LINK_ID"))
					{
						System.out.println("Link Column: LINK_ID missing!");
						return links;
					}
					
						int linkID, linkLevel, linkType = 0;
						int directInt, partitionID; 
						String linkName;
						String activeInt;
						double linkCost = 1.0d;
						double linkDuration = 0.0d;
						int nStart, nEnd;
						Object geomObj = null;
	
						boolean active;
						boolean bidirected;
	
						boolean hasName, hasLevel, hasActive, hasPartitionID;
						boolean hasCostCol, durationCol2, hasTypeCol, hasBidirectedCol;
	
						hasName = false;
						hasLevel = false;
						hasActive = false;
						hasPartitionID = false;
						hasCostCol = false;
						hasTypeCol = false;
						hasBidirectedCol = false;
						durationCol2 = false;
	
						JGeometry geom = null;
	
						int geomID = 0;						
						double p1,p2;
	
						Object partType;
	
						if (!linkCols.contains("START_NODE_ID"))
						{
							System.out.println("Link Column: START_NODE_ID missing!");
							return links;
						}
	
						if (!linkCols.contains("END_NODE_ID"))
						{
							System.out.println("Link Column: END_NODE_ID missing!");
							return links;
						}
	
						if (linkCostCol != null 
							&& !isFunctionName(linkCostCol) 
							&& !linkCols.contains(linkCostCol))
						{
							System.out.println("Link Column: "
											   + linkCostCol
											   + " missing!");
							return links;
						}
						if (metadata.isSDOGeometry() 
							&& linkGeomCol != null
							&& !linkCols.contains(linkGeomCol))
						{
							System.out.println("Link Geometry Column:"
											   + linkGeomCol
											   + " missing!");
							return links;
						}
						if (metadata.isSpatial() 
							&& (metadata.isLRSGeometry())
							&&(!(linkCols.contains("GEOM_ID") && linkCols.contains("START_MEASURE") && linkCols.contains("END_MEASURE"))))
						{
							System.out.println("Link LRS Column: GEOM_ID or START_MEASURE  or END_MEASURE missing!");
							return links;
						}
						if (metadata.isSpatial() 
							&& (metadata.isTopoGeometry())
							&&(!(linkCols.contains("TOPO_GEOMETRY"))))
						{
							System.out.println("Link ToPo Geometry Column: TOPO_GEOMETRY missing!");
							return links;
						}
						if (metadata.isHierarchical()
							&&(!(linkCols.contains("PARENT_LINK_ID"))))
						{
							System.out.println("Link Hierarchical Column:  PARENT_LINK_ID missing!");
							return links;
						}
	
						if (linkCols.contains("LINK_NAME"))
						{
							hasName = true;
						}
						if (linkCols.contains("LINK_LEVEL"))
						{
							hasLevel = true;
						}
						if (linkCols.contains("ACTIVE"))
						{
							hasActive = true;
						}
						if (linkCols.contains("PARTITION_ID"))
						{
							hasPartitionID = true;
						}
						if (linkCols.contains(linkCostCol))
						{
							hasCostCol = true;
						}
						if (linkCols.contains("LINK_TYPE"))
						{
							hasTypeCol = true;
						}
						// BIDIRECTED is only consulted for networks that are not undirected.
						if (!metadata.isUndirected() && linkCols.contains("BIDIRECTED"))
						{
							hasBidirectedCol = true;
						}
						if (linkCols.contains(durationCol))
						{
							durationCol2 = true;
						}
						while (rs.next())
						{
							linkID = rs.getInt("LINK_ID");
                            
							linkName = null;
							if (hasName)
							{
								linkName = rs.getString("LINK_NAME");
							}
							nStart = rs.getInt("START_NODE_ID");
							nEnd = rs.getInt("END_NODE_ID");
							geomObj = null;
	
							Node startNode = network.getNode(nStart);
							Node endNode = network.getNode(nEnd);
	
							// Links are skipped when either end node is not already in the
							// network, so nodes must be loaded before links.
							if (startNode == null || endNode == null)
							{
								continue;
							}
	
	
							linkLevel = 0;
							if (hasLevel)
							{
								linkLevel = rs.getInt("LINK_LEVEL");
							}
	
	
	
							
							// A missing ACTIVE column or a NULL value counts as active. Only 'N',
							// in any case, marks a link inactive.
							activeInt = "Y";

							if (hasActive)
							{
								activeInt = rs.getString("ACTIVE");
							}
	
							if (activeInt != null)
								activeInt = activeInt.toUpperCase();
	
							active = true;
							if (activeInt != null && activeInt.equals("N"))
							{
								active = false;
							}
							// Without a cost column every link costs 1.0, and without a duration
							// column the duration is 0.
							linkCost = 1.0;
	
							if (linkCostCol != null && hasCostCol)
							{
	
								linkCost = rs.getDouble(linkCostCol);
							}
	
							linkDuration = 0d;
							if (durationCol != null && durationCol2)
							{
								linkDuration = rs.getDouble(durationCol);
							}
							partitionID = 1;
	
							linkType = 0;
							partType = null;
							if (hasTypeCol)
							{
								partType = rs.getObject("LINK_TYPE");
							}
	
							bidirected = false;
							String yesno = null;
							// Undirected networks always treat links as bidirected. Directed ones
							// do so only when BIDIRECTED is 'Y', in any case.
							if(metadata.isDirected())
							{	
							if (hasBidirectedCol)
							{
								yesno = rs.getString("BIDIRECTED");
								
							}
							
							
								if (yesno != null && yesno.equalsIgnoreCase("Y"))
								{
									bidirected = true;
								}
							
								
							}
							else
							bidirected = true;
	
							geomObj = null;
							geom = null;
	
							if (metadata.isSpatial()) 
							{
								if (metadata.isSDOGeometry()
									&& linkGeomCol != null)
								{
									geomObj = rs.getObject(linkGeomCol);
								}
								// Only SDO geometry columns are read here. LRS and topology links
								// get their geometry from the second query below.
								if (geomObj != null)
									geom =
										JGeometry.load((oracle.sql.STRUCT) geomObj);
								else
									geom = null;
	
							}
							geomID = 0;
							p1 = 0d;
							p2 = 0d;
							if (metadata.isLRSGeometry())
							{
								geomID = rs.getInt("GEOM_ID");
								p1 = rs.getDouble("START_MEASURE");
								p2 = rs.getDouble("END_MEASURE");
	
							}
	
							
							Integer parentLinkID = null;
							int newLevel=0;
							if(metadata.isHierarchical())
							{
							// Read as BigDecimal so that a NULL parent stays null instead of
							// becoming 0.
							BigDecimal parentLink=rs.getBigDecimal("PARENT_LINK_ID");
							if(parentLink != null)
							{
							parentLinkID = new Integer(parentLink.intValue());
							}	
							
							if(startNode.getHierarchyLevel() == 0)
							{
							newLevel = 1;
							}
							}
							
							Link newLink = new LinkImpl(linkID,
														linkName,
														startNode,
														endNode,
														active,
														linkCost,
														linkLevel,
														geom);
							
							// LINK_TYPE must hold character data, because the value is cast to
							// String.
							newLink.setType(( String) partType);
							((LinkImpl)newLink).setHierarchyInfo(parentLinkID, null);
							
							if(parentLinkID != null)
							{
							
							// The parent is looked up among links already in the network. It ends
							// up null if the parent is not loaded yet.
							newLink.setParentLink(network.getLink(parentLinkID.intValue()));
							}
							else
							newLink.setParentLink(null);
							newLink.setDuration(linkDuration);
							// This is called only when the link is bidirected. Otherwise LinkImpl
							// keeps its own default.
							if(bidirected)
							{
							((LinkImpl)newLink).setBidirected(bidirected);
							}
							if(metadata.isLRSGeometry())
							{
								newLink.setGeomID(geomID);
								newLink.setMeasure(p1, p2);
							}
							if(metadata.containsUserData())
							{
								readUserData(metadata.getUserDataMetadata(),rs,linkCols,newLink );
							}
																	
							links.put(new Integer(linkID), newLink);
						}
						
					}
					catch (SQLException sqle)
			{
				// The exception is rethrown after the finally block below has closed the result
				// sets and statements.
				throw sqle;
				
			}catch(NetworkDataException nde)
			{
				throw nde;
			}
			finally
			{
				// Each resource is closed in its own try, so a failed close does not stop the
				// others from closing.
				if (rs != null)
				{
					try
					{
						rs.close();
						rs = null;
					}
					catch (SQLException sqle)
					{
						// Ignore the exception
					}
				}
				if (tmpRs != null)
				{
					try
					{
						tmpRs.close();
						tmpRs = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				
				if(tmpRs1 != null)
				{
					try
					{
						tmpRs1.close();
						tmpRs1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}

				if (summaryLinkStmt != null)
				{
					try
					{
						summaryLinkStmt.close();
						summaryLinkStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				if (tmpStmt != null)
				{
					try
					{
						tmpStmt.close();
						tmpStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
				
				if (tmpStmt1 != null)
				{
					try
					{
						tmpStmt1.close();
						tmpStmt1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}
			}
			
			// This wraps the result for getLinkFromMap. The Link objects are shared, so updates
			// below change the entries in links.
			HashMap linkMap = new HashMap();
			
			linkMap.put(new Integer(1), links);

			// This replaces geometries with those computed by sdo_net.get_link_geometry. Rows for
			// links skipped earlier are ignored because no link is found.
			if(metadata.isLRSGeometry() || metadata.isTopoGeometry() ){
			try
			{
				tmpStmt = conn.createStatement();
				tmpRs1 = null;

				tmpStmt.setFetchSize(100);
				

				tmpRs1 = tmpStmt.executeQuery(sqlLinkGeom);
				
					int id1;
					Object obj = null;
					JGeometry gm = null;

					Link cl = null;

					while (tmpRs1.next())
					{
						id1 = (int) tmpRs1.getInt(1);
						obj = tmpRs1.getObject(2);
						gm = null;
						
						if (obj != null)
							gm = JGeometry.load((oracle.sql.STRUCT) obj);

						cl = getLinkFromMap(linkMap, id1);
						
						
						if (cl != null)
						{							
							cl.setGeometry(gm);							
						}
					}
				
			}
			catch (SQLException sqle)
			{
				throw sqle;
			}
			finally
			{
				if (tmpRs1 != null)
				{
					try
					{
						tmpRs1.close();
						tmpRs1 = null;
					}
					catch (SQLException sqle)
					{
					}
				}
							

				if (tmpStmt != null)
				{
					try
					{
						tmpStmt.close();
						tmpStmt = null;
					}
					catch (SQLException sqle)
					{
					}
				}
			}
			}

			// The cost function is evaluated in SQL per link, overriding the default cost of 1.0
			// set above.
			if (costIsFunction)
			{				
				try
				{
					tmpStmt = conn.createStatement();
					tmpRs1 = null;

					tmpStmt.setFetchSize(100);
					tmpRs1 = tmpStmt.executeQuery(sqlLinkCost);
					int id1;
					

					double dnVal = 0.0;
					Link cl = null;

					while (tmpRs1.next())
					{
						id1 = (int) tmpRs1.getInt(1);
						dnVal = 0.0d;
						
						dnVal = tmpRs1.getDouble(2);
					
						cl = getLinkFromMap(linkMap, id1);
						
						if (cl != null)
						{						
							cl.setCost(dnVal);							
						}
					}
					
				}
				catch (SQLException sqle)
				{
					throw sqle;
				}
				finally
				{
					if (tmpRs1 != null)
					{
						try
						{
							tmpRs1.close();
							tmpRs1 = null;
						}
						catch (SQLException sqle)
						{
						}
					}
					
										
					if (tmpStmt != null)
					{
						try
						{
							tmpStmt.close();
							tmpStmt = null;
						}
						catch (SQLException sqle)
						{
						}
					}
				}
			}

		}
		
		// Also reached with an empty map when any argument is null.
		return links;
	}

	/**********************************************************************/	

	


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
    
    if(conn == null || nw == null || pathIDs == null || pathIDs.length == 0)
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
        if(conn == null || nw == null || subPathIDs == null || subPathIDs.length == 0)
            return subPathsHash;

        NetworkMetadata mdata = nw.getMetadata();
        if(mdata == null || mdata.getPathGeomMetadata() == null || mdata.getSubPathGeomMetadata() == null)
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
