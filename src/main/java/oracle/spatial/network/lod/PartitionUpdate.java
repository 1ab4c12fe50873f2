package oracle.spatial.network.lod;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Temporary changes of one partition: nodes and links added or replaced, links deleted.
 */
public class PartitionUpdate implements Cloneable {
    LinkedHashMap<Long, LogicalNode> nodes = new LinkedHashMap<Long, LogicalNode>();
    LinkedHashMap<Long, Integer> nodePartitionIds = new LinkedHashMap<Long, Integer>();
    LinkedHashMap<Long, LogicalLink> links = new LinkedHashMap<Long, LogicalLink>();
    HashSet<Long> deletedLinks = new HashSet<Long>();

    /** Adds the changes of another update to this one. */
    public void combine(PartitionUpdate update) {
        nodes.putAll(update.nodes);
        nodePartitionIds.putAll(update.nodePartitionIds);
        links.putAll(update.links);
        deletedLinks.addAll(update.deletedLinks);
    }

    public Object clone() {
        PartitionUpdate copy = new PartitionUpdate();
        copy.combine(this);
        return copy;
    }
}
