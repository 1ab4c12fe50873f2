package oracle.spatial.network;

import java.io.FileInputStream;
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
 * Reads network node data from database tables through JDBC into in-memory Node objects.
 */
class NetworkAdapterSDO implements NetworkAdapter {
    private static final Logger logger
        = Logger.getLogger(NetworkAdapterSDO.class.getName());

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

        String costDurationColumn = md.getLinkDurationColumn();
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
}
