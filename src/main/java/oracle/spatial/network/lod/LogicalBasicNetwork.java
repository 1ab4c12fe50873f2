package oracle.spatial.network.lod;

/**
 * Nodes and links of a network.
 */
public interface LogicalBasicNetwork {
    public String getName();

    /** The user data categories loaded, null when none is. */
    public int[] getUserDataCategories();

    public int getNumberOfNodes();

    public int getNumberOfLinks();

    public LogicalNetNode getNode(long nodeId);

    public LogicalNetLink getLink(long linkId);

    public LogicalNetNode[] getNodes();

    public LogicalNetLink[] getLinks();
}
