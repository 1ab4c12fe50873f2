/*
 * Holds the fixed attributes of one link: its id, level, end node ids, cost, direction and active
 * flag. Categorized user data goes to the superclass, and a separate map holds named user data
 * that callers set and read.
 */
package oracle.spatial.network.lod;

import java.util.Map;

/**
 * A link standing alone. It also keeps the named user data of a partition BLOB.
 */
class LogicalLinkImpl extends UserDataHolderImpl implements LogicalLink {
    private final long id;
    private final int level;
    private final long startNodeId;
    private final long endNodeId;
    private final double cost;
    private final boolean bidirected;
    private final boolean active;
    /**
     * Kept apart from the categorized user data and not final, because it is filled in after
     * construction through setUserData.
     */
    private Map<String, Object> userData;

    LogicalLinkImpl(long id, int level, long startNodeId, long endNodeId, double cost,
                    boolean bidirected, boolean active, CategorizedUserData cud) {
        // The categorized user data, which may be null, is held by the superclass.
        super(cud);
        this.id = id;
        this.level = level;
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.cost = cost;
        this.bidirected = bidirected;
        this.active = active;
    }

    /** The categories of user data come later, from the partition's LODUserDataIO objects. */
    LogicalLinkImpl(long id, int level, long startNodeId, long endNodeId, double cost,
                    boolean bidirected, boolean active, LODUserDataIO loader) {
        // The cast on null picks the CategorizedUserData constructor. Without it, the call would
        // match this constructor as well, because both last parameters are reference types. The
        // link starts with no categorized user data.
        this(id, level, startNodeId, endNodeId, cost, bidirected, active, (CategorizedUserData) null);
    }

    public long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public long getStartNodeId() {
        return startNodeId;
    }

    public long getEndNodeId() {
        return endNodeId;
    }

    public double getCost() {
        return cost;
    }

    public boolean isBidirected() {
        return bidirected;
    }

    public boolean isActive() {
        return active;
    }

    public Map<String, Object> getUserData() {
        return userData;
    }

    public void setUserData(Map<String, Object> userData) {
        this.userData = userData;
    }
}
