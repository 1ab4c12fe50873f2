package oracle.spatial.network;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import oracle.sql.STRUCT;

class NetworkAdapterSDO implements NetworkAdapter {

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
            if (subPath.getName() == null)
                stmt.setNull(i++, Types.VARCHAR);
            else
                stmt.setString(i++, subPath.getName());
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


}
