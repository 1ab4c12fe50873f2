package oracle.spatial.network;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

class NetworkAdapterSDO implements NetworkAdapter {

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

}
