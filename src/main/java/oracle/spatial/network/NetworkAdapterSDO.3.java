package oracle.spatial.network;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

class NetworkAdapterSDO implements NetworkAdapter {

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

        String geomQuery = null;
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

            // With no level filter geomQuery stays null.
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

}
