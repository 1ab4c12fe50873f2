package oracle.spatial.network.lod;

import java.util.HashMap;

/**
 * Finds nodes, links and partitions of a network for the analyses: those the NetworkIO reads,
 * with the temporary network updates of their link level applied.
 */
public class NetworkExplorer {
    private final NetworkIO networkIO;
    private HashMap<Integer, NetworkUpdate> networkUpdates = new HashMap<Integer, NetworkUpdate>();
    /** The partitions with updates applied, by link level. */
    private LeveledNetworkCache dynamicCache = new LeveledNetworkCache();

    NetworkExplorer(NetworkIO networkIO) {
        this.networkIO = networkIO;
        networkIO.explorer = this;
    }

    public NetworkIO getNetworkIO() {
        return networkIO;
    }

    /** The updates by link level; the analyses change this map while they run. */
    public HashMap<Integer, NetworkUpdate> getNetworkUpdates() {
        return networkUpdates;
    }

    public void setNetworkUpdates(HashMap<Integer, NetworkUpdate> networkUpdates) {
        this.networkUpdates = networkUpdates == null ? new HashMap<Integer, NetworkUpdate>() : networkUpdates;
        dynamicCache = new LeveledNetworkCache();
    }

    public LeveledNetworkCache getDynamicNetworkCache() {
        return dynamicCache;
    }

    private PartitionUpdate getUpdate(int partitionId, int linkLevel) {
        NetworkUpdate nu = networkUpdates.get(linkLevel);
        return nu == null ? null : nu.partitionUpdates.get(partitionId);
    }

    /** A partition of a link level, null when there is none; cats: the user data categories to load. */
    public LogicalPartition getPartition(int partitionId, int linkLevel, int[] cats) throws LODNetworkException {
        LogicalPartition base = networkIO.readLogicalPartition(partitionId, linkLevel, cats);
        PartitionUpdate pu = getUpdate(partitionId, linkLevel);
        if (pu == null)
            return base;
        LogicalPartition partition = dynamicCache.getPartition(partitionId, linkLevel);
        if (partition == null || !hasUserData(partition, base)) {
            partition = update(base == null ? new LogicalPartitionImpl(null, partitionId) : base, partitionId, pu, linkLevel);
            dynamicCache.setPartition(partitionId, partition, linkLevel);
        }
        return partition;
    }

    /** Whether a partition holds all the user data categories that the base partition holds. */
    private static boolean hasUserData(LogicalPartition p, LogicalPartition base) {
        if (base == null)
            return true;
        if (base.isUserDataLoaded() && !p.isUserDataLoaded())
            return false;
        int[] cats = base.getUserDataCategories();
        int[] have = p.getUserDataCategories();
        for (int i = 0; cats != null && i < cats.length; i++) {
            boolean found = false;
            for (int j = 0; have != null && j < have.length && !found; j++)
                found = have[j] == cats[i];
            if (!found)
                return false;
        }
        return true;
    }

    /** A copy of a partition with an update applied. */
    private LogicalPartition update(LogicalPartition base, int partitionId, PartitionUpdate pu, int linkLevel)
        throws LODNetworkException {
        LogicalPartitionImpl p = new LogicalPartitionImpl(base.getName(), partitionId);
        try {
            for (LogicalNetNode node : base.getNodes())
                p.addNode((LogicalNetNode) node.clone(), node.getPartitionId());
        } catch (CloneNotSupportedException e) {
            throw new LODNetworkException(e);
        }
        for (LogicalNetLink link : base.getLinks())
            if (!pu.deletedLinks.contains(link.getId()))
                addLink(p, link, linkLevel);
        for (LogicalNode node : pu.nodes.values()) {
            int nodePartitionId = pu.nodePartitionIds.get(node.getId());
            p.addNode(new LogicalNetNodeImpl(node.getId(), nodePartitionId, node.getCost(), node.isActive(),
                                             node.getMaxLinkLevel(), 0, 0, node.getCategorizedUserData()),
                      nodePartitionId);
        }
        for (LogicalLink link : pu.links.values())
            addLink(p, link, linkLevel);
        p.setIsUserDataLoaded(base.isUserDataLoaded());
        int[] cats = base.getUserDataCategories();
        for (int i = 0; cats != null && i < cats.length; i++)
            p.addUserDataCategory(cats[i]);
        return p;
    }

    private void addLink(LogicalPartitionImpl p, LogicalLink link, int linkLevel) throws LODNetworkException {
        p.addLink(new LogicalNetLinkImpl(link.getId(), link.getLevel(), node(p, link.getStartNodeId(), linkLevel),
                                         node(p, link.getEndNodeId(), linkLevel), link.getCost(),
                                         link.isBidirected(), link.isActive(), link.getCategorizedUserData()));
    }

    /** A node of the partition; one of another partition is added as a placeholder. */
    private LogicalNetNode node(LogicalPartitionImpl p, long nodeId, int linkLevel) throws LODNetworkException {
        LogicalNetNode node = p.getNode(nodeId);
        if (node == null) {
            int partitionId = getNodePartitionId(nodeId, linkLevel);
            p.addNode(node = new LogicalNetNodeImpl(nodeId, partitionId, 0, true, -1, 0, 0, null), partitionId);
        }
        return node;
    }

    /** The partition of a node on a link level; -1 for an unknown node. */
    public int getNodePartitionId(long nodeId, int linkLevel) throws LODNetworkException {
        NetworkUpdate nu = networkUpdates.get(linkLevel);
        if (nu != null)
            for (PartitionUpdate pu : nu.partitionUpdates.values())
                if (pu.nodePartitionIds.containsKey(nodeId))
                    return pu.nodePartitionIds.get(nodeId);
        return networkIO.readNodePartitionId(nodeId, linkLevel);
    }

    /** A node with its links on a link level; null for an unknown node. */
    public LogicalNetNode getNetNode(long nodeId, int linkLevel, int[] cats) throws LODNetworkException {
        int partitionId = getNodePartitionId(nodeId, linkLevel);
        LogicalPartition p = partitionId < 0 ? null : getPartition(partitionId, linkLevel, cats);
        return p == null ? null : p.getNode(nodeId);
    }

    public LogicalNetLink getNetLink(long linkId, int linkLevel, int partitionId, int[] cats) throws LODNetworkException {
        LogicalPartition p = getPartition(partitionId, linkLevel, cats);
        return p == null ? null : p.getLink(linkId);
    }

    public LogicalNode getNode(long nodeId, int[] cats) throws LODNetworkException {
        LogicalNetNode node = getNetNode(nodeId, 1, cats);
        return node == null ? null : node.toStandAloneNode();
    }

    /** A link, a temporary one (level 1 updates) included; null for an unknown link. */
    public LogicalLink getLink(long linkId, int[] cats) throws LODNetworkException {
        NetworkUpdate nu = networkUpdates.get(1);
        if (nu != null)
            for (PartitionUpdate pu : nu.partitionUpdates.values())
                if (pu.links.containsKey(linkId))
                    return pu.links.get(linkId);
        return networkIO.readLogicalLink(linkId, cats);
    }
}
