package oracle.spatial.network.lod;

/**
 * A node of a logical network, without references to its links.
 */
public interface LogicalNode extends UserDataHolder {
    public long getId();

    public double getCost();

    public boolean isActive();

    /** The highest level of the links at this node; below 1 when the node is only a placeholder. */
    public int getMaxLinkLevel();
}
