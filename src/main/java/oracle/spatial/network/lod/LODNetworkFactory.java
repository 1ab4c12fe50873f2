package oracle.spatial.network.lod;

import java.sql.Connection;

/**
 * Creates the objects of a network analysis.
 */
public class LODNetworkFactory {
    private LODNetworkFactory() {
    }

    /**
     * An analyst over a network of the database user: its metadata, partition BLOBs and partition
     * table are read through the connection, which must stay open while the analyst is used.
     */
    public static NetworkAnalyst getNetworkAnalyst(Connection conn, String networkName) throws LODNetworkException {
        return new NetworkAnalyst(new NetworkIO(conn, networkName));
    }

    public static LogicalPartition createLogicalPartition(String networkName, int partitionId) {
        return new LogicalPartitionImpl(networkName, partitionId);
    }

    /** The counts of a partition BLOB's header; a partition counts its nodes and links itself. */
    public static LogicalPartition createLogicalPartition(String networkName, int partitionId, int numberOfInternalNodes,
                                                          int numberOfExternalNodes, int numberOfInternalLinks,
                                                          int numberOfBoundaryLinks) {
        return new LogicalPartitionImpl(networkName, partitionId);
    }

    /** A node without links; the partition it is added to sets its partition id. */
    public static LogicalNetNode createLogicalNetNode(long id, double cost, boolean active, int maxLinkLevel,
                                                      LODUserDataIO userDataIO) {
        return new LogicalNetNodeImpl(id, -1, cost, active, maxLinkLevel, 0, 0, null);
    }

    public static LogicalNetLink createLogicalNetLink(long id, int level, LogicalNetNode startNode, LogicalNetNode endNode,
                                                      double cost, boolean bidirected, boolean active,
                                                      LODUserDataIO userDataIO) {
        return new LogicalNetLinkImpl(id, level, startNode, endNode, cost, bidirected, active, userDataIO);
    }
}
