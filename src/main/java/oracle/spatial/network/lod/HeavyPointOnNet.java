/*
 * Stands for a network point, either a node or a percentage along a link, together with a caller's
 * user data. Each constructor sets one of node and link and leaves the other null.
 */
package oracle.spatial.network.lod;

/**
 * A point of a network with its node or link.
 */
public class HeavyPointOnNet {
    private final LogicalNode node;
    private final LogicalLink link;
    private final double percentage;
    private final Object userData;

    public HeavyPointOnNet(LogicalNode node, Object userData) {
        this.node = node;
        this.link = null;
        // A node point has no position along a link, so its percentage is 0.
        this.percentage = 0;
        this.userData = userData;
    }

    public HeavyPointOnNet(LogicalLink link, double percentage, Object userData) {
        this.node = null;
        this.link = link;
        this.percentage = percentage;
        this.userData = userData;
    }

    public boolean isNode() {
        return node != null;
    }

    public boolean isPointOnLink() {
        return link != null;
    }

    public LogicalNode getNode() {
        return node;
    }

    public long getNodeId() {
        // For a point on a link, node is null and this throws a NullPointerException. getLinkId
        // does the same for a node point.
        return node.getId();
    }

    public LogicalLink getLink() {
        return link;
    }

    public long getLinkId() {
        return link.getId();
    }

    public double getPercentage() {
        return percentage;
    }

    public Object getUserData() {
        return userData;
    }

    public String toString() {
        // For example, "node 4", or "link 7 at 0.5".
        return isNode() ? "node " + node.getId() : "link " + link.getId() + " at " + percentage;
    }
}
