/*
 * Keeps a partition's nodes and links in insertion-ordered maps keyed by id. It classifies them as
 * internal or external by comparing each node's partition id with this partition's id. Nodes must
 * be added before the links that reach them, because addLink takes its end node objects from the
 * link. The link counts are computed afresh on each call by scanning all links. A sorted set
 * records which user data categories have been loaded into the nodes and links.
 */
package oracle.spatial.network.lod;

import java.util.LinkedHashMap;
import java.util.TreeSet;

/**
 * A partition in memory. Adding a link joins it to its end nodes (a bidirected link as incoming
 * and outgoing link of both) and raises their maximum link level to the link's level.
 */
class LogicalPartitionImpl implements LogicalPartition {
    private final String name;
    private final int partitionId;
    /**
     * Insertion order makes getNodes and getLinks return elements in the order they were added.
     * Putting an id that is already present replaces the value but keeps the original position.
     */
    private final LinkedHashMap<Long, LogicalNetNode> nodes = new LinkedHashMap<Long, LogicalNetNode>();
    private final LinkedHashMap<Long, LogicalNetLink> links = new LinkedHashMap<Long, LogicalNetLink>();
    /**
     * A TreeSet, so getUserDataCategories returns the categories in ascending order with no
     * duplicates.
     */
    private final TreeSet<Integer> categories = new TreeSet<Integer>();
    private boolean userDataLoaded;

    LogicalPartitionImpl(String name, int partitionId) {
        this.name = name;
        this.partitionId = partitionId;
    }

    public String getName() {
        return name;
    }

    public int getPartitionId() {
        return partitionId;
    }

    public void addNode(LogicalNetNode node, int nodePartitionId) {
        // The node's own partition id is overwritten with the given one. Internal and external
        // counts depend on it, so an external node must be given its home partition's id, not this
        // partition's.
        node.setPartitionId(nodePartitionId);
        nodes.put(node.getId(), node);
    }

    public void addLink(LogicalNetLink link) {
        links.put(link.getId(), link);
        // The link itself supplies its end node objects, and they are joined to it directly. They
        // are not looked up in this partition's node map.
        LogicalNetNode start = link.getStartNode(), end = link.getEndNode();
        start.addOutLink(link);
        end.addInLink(link);
        if (link.isBidirected()) {
            start.addInLink(link);
            end.addOutLink(link);
        }
        // Both ends are raised, so after a level-3 link is added, each of its end nodes reports a
        // maximum link level of at least 3.
        raiseLevel(start, link.getLevel());
        raiseLevel(end, link.getLevel());
    }

    private static void raiseLevel(LogicalNetNode node, int level) {
        // Only LogicalNodeImpl nodes whose level is already 1 or more are raised. A placeholder
        // with level -1 stays below 1. The level is never lowered: a node at 4 keeps 4 when a
        // level-2 link is added.
        if (node instanceof LogicalNodeImpl && node.getMaxLinkLevel() >= 1 && node.getMaxLinkLevel() < level)
            ((LogicalNodeImpl) node).maxLinkLevel = level;
    }

    public LogicalNetNode getNode(long nodeId) {
        return nodes.get(nodeId);
    }

    public LogicalNetLink getLink(long linkId) {
        return links.get(linkId);
    }

    public LogicalNetNode[] getNodes() {
        return nodes.values().toArray(new LogicalNetNode[nodes.size()]);
    }

    public LogicalNetLink[] getLinks() {
        return links.values().toArray(new LogicalNetLink[links.size()]);
    }

    public int getNodePartitionId(long nodeId) {
        LogicalNetNode node = nodes.get(nodeId);
        // A node not in this partition, whether internal or external, gives -1.
        return node == null ? -1 : node.getPartitionId();
    }

    public int getNumberOfNodes() {
        return nodes.size();
    }

    public int getNumberOfLinks() {
        return links.size();
    }

    /**
     * A node counts as internal only when its recorded partition id equals this partition's id.
     */
    private boolean internal(LogicalNetNode node) {
        return node.getPartitionId() == partitionId;
    }

    public int getNumberOfInternalNodes() {
        int n = 0;
        for (LogicalNetNode node : nodes.values())
            n += internal(node) ? 1 : 0;
        return n;
    }

    public int getNumberOfExternalNodes() {
        return nodes.size() - getNumberOfInternalNodes();
    }

    /** Links by their ends: 0 both internal, 1 incoming (start external), 2 outgoing. */
    private int countLinks(int kind) {
        int n = 0;
        for (LogicalNetLink link : links.values()) {
            boolean s = internal(link.getStartNode()), e = internal(link.getEndNode());
            // s and e tell whether the start and end nodes are internal. In partition 3, a link
            // from a node of partition 5 to a node of partition 3 has s false and e true, so it
            // counts as kind 1 (incoming). A link the other way counts as kind 2 (outgoing).
            n += (kind == 0 ? s && e : kind == 1 ? !s && e : s && !e) ? 1 : 0;
        }
        return n;
    }

    public int getNumberOfInternalLinks() {
        return countLinks(0);
    }

    public int getNumberOfBoundaryLinks() {
        // Every link whose two ends are not both internal counts as a boundary link.
        return links.size() - countLinks(0);
    }

    public int getNumberOfIncomingLinks() {
        return countLinks(1);
    }

    public int getNumberOfOutgoingLinks() {
        return countLinks(2);
    }

    public boolean isUserDataLoaded() {
        return userDataLoaded;
    }

    public void setIsUserDataLoaded(boolean loaded) {
        userDataLoaded = loaded;
    }

    public boolean isUserDataCategoryLoaded(int category) {
        return categories.contains(category);
    }

    public void addUserDataCategory(int category) {
        categories.add(category);
    }

    public int[] getUserDataCategories() {
        // Gives null rather than an empty array when no category has been added, so callers must
        // check for null.
        if (categories.isEmpty())
            return null;
        int[] c = new int[categories.size()];
        int i = 0;
        for (int category : categories)
            c[i++] = category;
        return c;
    }
}
