/*
 * Reads a network's structure from the database on demand. The constructor loads the table names
 * from the network metadata and, through reflection, creates the partition BLOB translator and the
 * user data readers named by the network's LODConfig. Partitions are read from their BLOB row,
 * decoded, cached by link level and partition id, and then filled with any requested user data
 * categories not already loaded. Partition lookups for nodes come from a per-level map, which is
 * filled both from decoded partitions and from single queries on the partition table. Nodes and
 * links are looked up in link level 1 partitions and returned as standalone copies.
 */
package oracle.spatial.network.lod;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.spatial.network.lod.config.ConfigManager;
import oracle.spatial.network.lod.config.LODConfig;
import oracle.spatial.util.Logger;

/**
 * Reads a network from the database: the partitions of each link level from the partition BLOB
 * table of its metadata (in the layout of the translator that the network's LODConfig names),
 * the partition of each node from its partition table (NODE_ID, PARTITION_ID, LINK_LEVEL), and
 * the user data categories that the LODConfig gives an LODUserDataIO. The partitions read are
 * kept. Nodes and links are those of the link level 1 partitions.
 */
public class NetworkIO {
    private static final Logger logger = Logger.getLogger(NetworkIO.class.getName());

    private final Connection conn;
    private final String networkName;
    private String linkTable, partitionTable, blobTable;
    private final PartitionBlobTranslator translator;
    private final HashMap<Integer, LODUserDataIO> userDataIOs = new HashMap<Integer, LODUserDataIO>();
    /**
     * Holds every decoded partition for the life of this object. A partition is never read twice,
     * and user data added to a cached partition stays in it.
     */
    private final LeveledNetworkCache cache = new LeveledNetworkCache();
    /**
     * Maps each link level to node id and partition id. Unknown nodes are stored as -1, so a
     * repeated lookup of a missing node skips the query.
     */
    private final HashMap<Integer, LongHashMap<Integer>> nodePartitionIds = new HashMap<Integer, LongHashMap<Integer>>();
    /**
     * -1 means the link level counts have not been read yet. readLinkLevels fills both fields on
     * first use.
     */
    private int numberOfLinkLevels = -1, maximumLinkLevel;
    /**
     * Both start at 0 and are pre-decremented, so the first temporary ids are -1, then -2, and so
     * on.
     */
    private long tmpNodeId, tmpLinkId;
    /** The explorer over this IO, whose temporary nodes and links paths may hold. */
    NetworkExplorer explorer;

    NetworkIO(Connection conn, String networkName) throws LODNetworkException {
        this.conn = conn;
        this.networkName = networkName;
        try {
            // The network name is compared in upper case on both sides, so the lookup ignores
            // case.
            String[] row = row("SELECT LINK_TABLE_NAME, PARTITION_TABLE_NAME, PARTITION_BLOB_TABLE_NAME "
                               + "FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)", networkName);
            if (row == null)
                throw new LODNetworkException("Network " + networkName + " does not exist.");
            linkTable = row[0];
            partitionTable = row[1];
            blobTable = row[2];
            LODConfig config = ConfigManager.getConfigManager().getConfig(networkName);
            // Calls a static getPartitionBlobTranslator method, hence the null target, on the
            // class named in the configuration.
            translator = (PartitionBlobTranslator) Class.forName(config.getPartitionBlobTranslator())
                .getMethod("getPartitionBlobTranslator").invoke(null);
            // Each entry maps a user data category to a class name (element 0) and a string
            // (element 1). The class is built with the connection, the category and that string.
            for (Map.Entry<Integer, String[]> e : config.getUserDataIOs().entrySet())
                userDataIOs.put(e.getKey(), (LODUserDataIO) Class.forName(e.getValue()[0])
                                .getConstructor(Connection.class, int.class, String.class)
                                .newInstance(conn, e.getKey(), e.getValue()[1]));
        } catch (LODNetworkException e) {
            // Rethrown as it is, so the "does not exist" exception is not wrapped again by the
            // general catch below.
            throw e;
        } catch (Exception e) {
            throw new LODNetworkException(e);
        }
    }

    /** The first row of a query with its parameters bound, null when there is none. */
    private String[] row(String sql, Object... params) throws SQLException {
        // Closing the statement also closes its result set, so neither stays open, even when the
        // method returns early or throws.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            String[] row = new String[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++)
                row[i] = rs.getString(i + 1);
            return row;
        }
    }

    private void readLinkLevels() throws LODNetworkException {
        if (numberOfLinkLevels < 0)
            try {
                // An aggregate query always gives one row, even on an empty table. MAX is then
                // null, which is why the maximum falls back to 0 while the count is 0.
                String[] row = row("SELECT COUNT(DISTINCT LINK_LEVEL), MAX(LINK_LEVEL) FROM " + blobTable);
                numberOfLinkLevels = Integer.parseInt(row[0]);
                maximumLinkLevel = row[1] == null ? 0 : Integer.parseInt(row[1]);
            } catch (SQLException e) {
                throw new LODNetworkException(e);
            }
    }

    public int readNumberOfLinkLevels() throws LODNetworkException {
        readLinkLevels();
        return numberOfLinkLevels;
    }

    public int readMaximumLinkLevel() throws LODNetworkException {
        readLinkLevels();
        return maximumLinkLevel;
    }

    /** The ids of the partitions of a link level. */
    public int[] readPartitionIds(int linkLevel) throws LODNetworkException {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try (PreparedStatement ps = conn.prepareStatement(
                 "SELECT PARTITION_ID FROM " + blobTable + " WHERE LINK_LEVEL = ? ORDER BY PARTITION_ID")) {
            ps.setInt(1, linkLevel);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                ids.add(rs.getInt(1));
        } catch (SQLException e) {
            throw new LODNetworkException(e);
        }
        int[] a = new int[ids.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ids.get(i);
        return a;
    }

    /** A partition of a link level, null when there is none; its user data of the categories given is loaded. */
    public LogicalPartition readLogicalPartition(int partitionId, int linkLevel, int[] cats) throws LODNetworkException {
        // A cached partition skips the database, but the requested user data categories below are
        // still checked and loaded.
        LogicalPartition p = cache.getPartition(partitionId, linkLevel);
        if (p == null) {
            try (PreparedStatement ps = conn.prepareStatement(
                     "SELECT BLOB FROM " + blobTable + " WHERE LINK_LEVEL = ? AND PARTITION_ID = ?")) {
                ps.setInt(1, linkLevel);
                ps.setInt(2, partitionId);
                ResultSet rs = ps.executeQuery();
                // A missing partition gives null and is not cached, so a later call queries again.
                if (!rs.next())
                    return null;
                Blob blob = rs.getBlob(1);
                logger.debug("Reading partition " + partitionId + " of link level " + linkLevel,
                             "NetworkIO", "readLogicalPartition");
                p = translator.blobToPartition(networkName, partitionId, blob.getBinaryStream(), true);
            } catch (SQLException e) {
                throw new LODNetworkException(e);
            }
            cache.setPartition(partitionId, p, linkLevel);
            // Only nodes with a maximum link level of 1 or more are recorded. Placeholder nodes do
            // not supply a partition id, which readNodePartitionId then gets from the partition
            // table.
            LongHashMap<Integer> ids = nodePartitionIds(linkLevel);
            for (LogicalNetNode node : p.getNodes())
                if (node.getMaxLinkLevel() >= 1)
                    ids.put(node.getId(), node.getPartitionId());
        }
        // Each category is loaded at most once per partition. A category with no configured reader
        // is skipped and not marked as loaded. A null cats loads nothing.
        for (int i = 0; cats != null && i < cats.length; i++) {
            LODUserDataIO io = userDataIOs.get(cats[i]);
            if (io != null && !p.isUserDataCategoryLoaded(cats[i])) {
                io.readUserData(p);
                p.addUserDataCategory(cats[i]);
            }
        }
        return p;
    }

    private LongHashMap<Integer> nodePartitionIds(int linkLevel) {
        LongHashMap<Integer> ids = nodePartitionIds.get(linkLevel);
        if (ids == null)
            nodePartitionIds.put(linkLevel, ids = new LongHashMap<Integer>());
        return ids;
    }

    /** The partition of a node on a link level; -1 when the node is not on that level. */
    public int readNodePartitionId(long nodeId, int linkLevel) throws LODNetworkException {
        LongHashMap<Integer> ids = nodePartitionIds(linkLevel);
        Integer id = ids.get(nodeId);
        if (id == null)
            try {
                String[] row = row("SELECT PARTITION_ID FROM " + partitionTable + " WHERE NODE_ID = ? AND LINK_LEVEL = ?",
                                   nodeId, linkLevel);
                // Stores -1 when the node has no row on that level, so unknown nodes are cached
                // too.
                ids.put(nodeId, id = row == null ? -1 : Integer.parseInt(row[0]));
            } catch (SQLException e) {
                throw new LODNetworkException(e);
            }
        return id;
    }

    /** The link level 1 partition of a node; null for an unknown node. */
    private LogicalPartition readNodePartition(long nodeId, int[] cats) throws LODNetworkException {
        // Nodes and links are always resolved through link level 1 partitions.
        int partitionId = readNodePartitionId(nodeId, 1);
        return partitionId < 0 ? null : readLogicalPartition(partitionId, 1, cats);
    }

    private LogicalNetNode readNetNode(long nodeId, int[] cats) throws LODNetworkException {
        LogicalPartition p = readNodePartition(nodeId, cats);
        return p == null ? null : p.getNode(nodeId);
    }

    /** null for an unknown node. */
    public LogicalNode readLogicalNode(long nodeId, int[] cats) throws LODNetworkException {
        LogicalNetNode node = readNetNode(nodeId, cats);
        return node == null ? null : node.toStandAloneNode();
    }

    /** null for an unknown link. */
    public LogicalLink readLogicalLink(long linkId, int[] cats) throws LODNetworkException {
        String[] row;
        try {
            // The link's partition is found through its start node. The link must then be present
            // in that node's level 1 partition, or the result is null.
            row = row("SELECT START_NODE_ID FROM " + linkTable + " WHERE LINK_ID = ?", linkId);
        } catch (SQLException e) {
            throw new LODNetworkException(e);
        }
        LogicalPartition p = row == null ? null : readNodePartition(Long.parseLong(row[0]), cats);
        LogicalNetLink link = p == null ? null : p.getLink(linkId);
        return link == null ? null : link.toStandAloneLink();
    }

    /** Any node of the first partition of a link level. */
    public LogicalNode readArbitraryLogicalNode(int linkLevel, int[] cats) throws LODNetworkException {
        int[] partitionIds = readPartitionIds(linkLevel);
        // Returns the first node, in partition order, that belongs to the lowest-numbered
        // partition, which skips external nodes. An empty level or a partition with no internal
        // node throws.
        LogicalPartition p = partitionIds.length == 0 ? null : readLogicalPartition(partitionIds[0], linkLevel, cats);
        if (p != null)
            for (LogicalNetNode node : p.getNodes())
                if (node.getPartitionId() == partitionIds[0])
                    return node.toStandAloneNode();
        throw new LODNetworkException("Link level " + linkLevel + " has no node.");
    }

    /** The nodes and links of a path, temporary ones of the explorer included. */
    public LogicalHeavyPath readLogicalHeavyPath(LogicalPath path, int[] cats) throws LODNetworkException {
        long[] nodeIds = path.getNodeIds(), linkIds = path.getLinkIds();
        LogicalNode[] nodes = new LogicalNode[nodeIds.length];
        LogicalLink[] links = new LogicalLink[linkIds.length];
        // With an explorer set, nodes and links come from it, so temporary ones with negative ids
        // are found too. Otherwise only stored network elements are read.
        for (int i = 0; i < nodes.length; i++)
            if ((nodes[i] = explorer == null ? readLogicalNode(nodeIds[i], cats) : explorer.getNode(nodeIds[i], cats)) == null)
                throw new NodeNotFoundException("Node " + nodeIds[i] + " cannot be found.");
        for (int i = 0; i < links.length; i++)
            if ((links[i] = explorer == null ? readLogicalLink(linkIds[i], cats) : explorer.getLink(linkIds[i], cats)) == null)
                throw new LinkNotFoundException("Link " + linkIds[i] + " cannot be found.");
        // The path's own costs and categorized user data are passed on unchanged.
        return new LogicalHeavyPathImpl(nodes, links, path.getCosts(), path.getCategorizedUserData());
    }

    public int readMaximumLinkLevel(long nodeId) throws LODNetworkException {
        return readMaximumLinkLevel(nodeId, 0);
    }

    public int readMaximumOutgoingLinkLevel(long nodeId) throws LODNetworkException {
        return readMaximumLinkLevel(nodeId, 1);
    }

    public int readMaximumIncomingLinkLevel(long nodeId) throws LODNetworkException {
        return readMaximumLinkLevel(nodeId, 2);
    }

    /** The highest level of the active links at a node: 0 all, 1 outgoing, 2 incoming ones. */
    private int readMaximumLinkLevel(long nodeId, int direction) throws LODNetworkException {
        // Reads with no user data categories, because only the links are needed.
        LogicalNetNode node = readNetNode(nodeId, null);
        if (node == null)
            throw new NodeNotFoundException("Node " + nodeId + " cannot be found.");
        int level = 0;
        // Only active links are counted, and a bidirected link appears in both the incoming and
        // the outgoing sets. A node with no active links gives 0.
        for (LogicalNetLink link : direction == 1 ? node.getOutLinks(true)
                 : direction == 2 ? node.getInLinks(true) : node.getIncidentLinks(true))
            level = Math.max(level, link.getLevel());
        return level;
    }

    /** Ids for temporary nodes (negative, not those of the network); likewise getNextTmpLinkId. */
    public synchronized long getNextTmpNodeId() {
        // Synchronized so concurrent callers never receive the same id. Node and link ids come
        // from separate counters, so a temporary node and a temporary link can share a value.
        return --tmpNodeId;
    }

    public synchronized long getNextTmpLinkId() {
        return --tmpLinkId;
    }
}
