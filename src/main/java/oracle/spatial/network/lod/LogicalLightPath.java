package oracle.spatial.network.lod;

/**
 * A path known by its end nodes, first and last links, sizes and costs.
 */
public interface LogicalLightPath extends UserDataHolder {
    public double getCost();

    public double[] getCosts();

    public long getStartNodeId();

    public long getEndNodeId();

    /** Long.MIN_VALUE when the path has no link (likewise getLastLinkId). */
    public long getFirstLinkId();

    public long getLastLinkId();

    public int getNumberOfNodes();

    public int getNumberOfLinks();
}
