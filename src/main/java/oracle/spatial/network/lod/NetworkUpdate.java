package oracle.spatial.network.lod;

import java.util.TreeMap;

/**
 * Temporary changes of the partitions of one link level, applied by the NetworkExplorer to the
 * partitions it hands out. A partition without changes has an empty update.
 */
public class NetworkUpdate {
    TreeMap<Integer, PartitionUpdate> partitionUpdates = new TreeMap<Integer, PartitionUpdate>();

    /** Adds or replaces a node in a partition; nodePartitionId is the partition the node belongs to. */
    public void updateNode(LogicalNode node, int partitionId, int nodePartitionId) {
        PartitionUpdate pu = getPartitionUpdate(partitionId);
        pu.nodes.put(node.getId(), node);
        pu.nodePartitionIds.put(node.getId(), nodePartitionId);
    }

    public void updateLink(LogicalLink link, int partitionId) {
        getPartitionUpdate(partitionId).links.put(link.getId(), link);
    }

    public void deleteLink(long linkId, int partitionId) {
        getPartitionUpdate(partitionId).deletedLinks.add(linkId);
    }

    public int[] getUpdatedPartitionIds() {
        int[] ids = new int[partitionUpdates.size()];
        int i = 0;
        for (int id : partitionUpdates.keySet())
            ids[i++] = id;
        return ids;
    }

    public PartitionUpdate getPartitionUpdate(int partitionId) {
        PartitionUpdate pu = partitionUpdates.get(partitionId);
        if (pu == null)
            partitionUpdates.put(partitionId, pu = new PartitionUpdate());
        return pu;
    }

    public void setPartitionUpdate(int partitionId, PartitionUpdate update) {
        partitionUpdates.put(partitionId, update);
    }
}
