package oracle.spatial.network.lod;

/**
 * A link of a logical network, referring to its end nodes by id.
 */
public interface LogicalLink extends UserDataHolder {
    public long getId();

    public int getLevel();

    public long getStartNodeId();

    public long getEndNodeId();

    public double getCost();

    public boolean isBidirected();

    public boolean isActive();
}
