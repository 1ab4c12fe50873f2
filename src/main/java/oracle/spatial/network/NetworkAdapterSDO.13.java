package oracle.spatial.network;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;

/**
 * Reads network nodes and geometries through JDBC and holds the SQL helpers for user-data entries.
 * Large id lists are split into batches of getBatchSize() ids, each batch read by a recursive
 * call.
 */
class NetworkAdapterSDO implements NetworkAdapter {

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
        STRUCT struct = JGeometry.store(geometry, connection);
        return struct;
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
    private Link findNetwokLink(HashMap map, int id) {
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
    private Path findNetwokPath(HashMap map, int id) {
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
                    String durationColumn = metadata.getLinkDurationColumn();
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
                if (idColumn != null && ids != null) {
                    for (int i = 0; i < ids.length; ++i) {
                        statement.setString(i + 1, ids[i]);
                    }
                }

                ResultSet resultSet = statement.executeQuery();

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

                resultSet.close();
                statement.close();
                return geometries;
            }
        }
    }
}
