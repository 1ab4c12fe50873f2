package oracle.spatial.network.lod;

/**
 * A point of a network: a node, or a point on a link at a percentage of its length from its start.
 */
public class PointOnNet {
    private final long id;
    private final double percentage;
    private final boolean node;
    private Object userData;

    public PointOnNet(long nodeId) {
        this.id = nodeId;
        this.percentage = 0;
        this.node = true;
    }

    public PointOnNet(long linkId, double percentage) {
        this.id = linkId;
        this.percentage = percentage;
        this.node = false;
    }

    public boolean isNode() {
        return node;
    }

    public boolean isPointOnLink() {
        return !node;
    }

    /** The node id; for a point on a link, its link id. */
    public long getNodeId() {
        return id;
    }

    public long getLinkId() {
        return id;
    }

    public double getPercentage() {
        return percentage;
    }

    /** An object of the caller's, handed on to the analysis (HeavyPointOnNet). */
    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public boolean equals(Object o) {
        if (!(o instanceof PointOnNet))
            return false;
        PointOnNet p = (PointOnNet) o;
        return p.node == node && p.id == id && p.percentage == percentage;
    }

    public int hashCode() {
        return Long.hashCode(id) ^ Double.hashCode(percentage);
    }

    public String toString() {
        return node ? "node " + id : "link " + id + " at " + percentage;
    }
}
