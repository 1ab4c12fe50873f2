/*
 * Holds the fixed attributes of one node (id, cost, active flag) and a maximum link level.
 * Categorized user data goes to the superclass, and a separate, settable map holds named user
 * data.
 */
package oracle.spatial.network.lod;

import java.util.Map;

/**
 * A node standing alone. It also keeps the named user data of a partition BLOB.
 */
class LogicalNodeImpl extends UserDataHolderImpl implements LogicalNode {
    private final long id;
    private final double cost;
    private final boolean active;
    /**
     * Package-private and not final because LogicalPartitionImpl raises it in place as links of
     * higher levels are added to the node's partition.
     */
    int maxLinkLevel;
    private Map<String, Object> userData;

    LogicalNodeImpl(long id, double cost, boolean active, int maxLinkLevel, CategorizedUserData cud) {
        super(cud);
        this.id = id;
        this.cost = cost;
        this.active = active;
        this.maxLinkLevel = maxLinkLevel;
    }

    public long getId() {
        return id;
    }

    public double getCost() {
        return cost;
    }

    public boolean isActive() {
        return active;
    }

    public int getMaxLinkLevel() {
        return maxLinkLevel;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }

    public void setUserData(Map<String, Object> userData) {
        this.userData = userData;
    }
}
