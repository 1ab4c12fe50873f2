/*
 * Caches partitions in a two-level map: the outer key is the link level and the inner key is the
 * partition id. clear drops a whole level at once.
 */
package oracle.spatial.network.lod;

import java.util.HashMap;

/**
 * Partitions by link level and partition id.
 */
public class LeveledNetworkCache {
    private final HashMap<Integer, HashMap<Integer, LogicalPartition>> levels =
        new HashMap<Integer, HashMap<Integer, LogicalPartition>>();

    public LogicalPartition getPartition(int partitionId, int linkLevel) {
        HashMap<Integer, LogicalPartition> level = levels.get(linkLevel);
        // An unknown level or partition gives null.
        return level == null ? null : level.get(partitionId);
    }

    /** Keeps a partition; null drops the one kept. */
    public void setPartition(int partitionId, LogicalPartition partition, int linkLevel) {
        HashMap<Integer, LogicalPartition> level = levels.get(linkLevel);
        // The level map is created on first use, even when the call only removes a partition,
        // which leaves an empty map.
        if (level == null)
            levels.put(linkLevel, level = new HashMap<Integer, LogicalPartition>());
        if (partition == null)
            level.remove(partitionId);
        else
            level.put(partitionId, partition);
    }

    public void clear(int linkLevel) {
        levels.remove(linkLevel);
    }
}
