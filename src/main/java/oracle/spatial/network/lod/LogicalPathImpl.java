/*
 * Stores a path as arrays of link ids and node ids, with one more node than links. The summary
 * values of the superclass are recomputed through init every time the arrays change. append and
 * prepend rebuild this same object by joining two paths, so a LogicalPath reference that has been
 * extended shows the longer path.
 */
package oracle.spatial.network.lod;

/**
 * A path with the ids of its links and nodes (one node more than links).
 */
class LogicalPathImpl extends LogicalLightPathImpl implements LogicalPath {
    private long[] linkIds;
    private long[] nodeIds;

    LogicalPathImpl(long[] linkIds, long[] nodeIds, double[] costs, CategorizedUserData cud) {
        set(linkIds, nodeIds, costs, cud);
    }

    /**
     * Both the constructor and join use this method, so the first and last ids, the counts and the
     * costs always match the arrays. nodeIds must not be empty. An empty linkIds gives
     * Long.MIN_VALUE for both link ids.
     */
    private void set(long[] linkIds, long[] nodeIds, double[] costs, CategorizedUserData cud) {
        this.linkIds = linkIds;
        this.nodeIds = nodeIds;
        int n = linkIds.length;
        init(nodeIds[0], nodeIds[nodeIds.length - 1], n == 0 ? Long.MIN_VALUE : linkIds[0],
             n == 0 ? Long.MIN_VALUE : linkIds[n - 1], nodeIds.length, n, costs, cud);
    }

    /** A copy: callers may change it. */
    public long[] getLinkIds() {
        return linkIds.clone();
    }

    public long[] getNodeIds() {
        return nodeIds.clone();
    }

    public LogicalPath append(LogicalPath path) {
        join(this, path);
        return this;
    }

    public LogicalPath prepend(LogicalPath path) {
        join(path, this);
        return this;
    }

    /** Makes this path the first path followed by the second; the costs add up. */
    private void join(LogicalPath first, LogicalPath second) {
        long[] l1 = first.getLinkIds(), l2 = second.getLinkIds(), n1 = first.getNodeIds(), n2 = second.getNodeIds();
        // The node where the two paths meet is the first path's last node and the second path's
        // first node, so it is stored once. The caller must ensure the two nodes are the same. For
        // example, first links [10, 11] with nodes [1, 2, 3], and second links [12] with nodes [3,
        // 4], give links [10, 11, 12] and nodes [1, 2, 3, 4].
        long[] links = new long[l1.length + l2.length], nodes = new long[n1.length + n2.length - 1];
        System.arraycopy(l1, 0, links, 0, l1.length);
        System.arraycopy(l2, 0, links, l1.length, l2.length);
        System.arraycopy(n1, 0, nodes, 0, n1.length);
        System.arraycopy(n2, 1, nodes, n1.length, n2.length - 1);
        // Costs are added element by element, up to the length of the first path's cost array, so
        // the second array must be at least that long. For example, [2.0] and [1.5] give [3.5].
        // Both append and prepend keep this path's own categorized user data.
        double[] c1 = first.getCosts(), c2 = second.getCosts(), costs = new double[c1.length];
        for (int i = 0; i < costs.length; i++)
            costs[i] = c1[i] + c2[i];
        set(links, nodes, costs, getCategorizedUserData());
    }

    public Object clone() {
        CategorizedUserData cud = getCategorizedUserData();
        // The id and cost arrays are copied, and the categorized user data is cloned when present.
        // Joining or changing the copy therefore leaves this path unchanged.
        return new LogicalPathImpl(linkIds.clone(), nodeIds.clone(), getCosts().clone(),
                                   cud == null ? null : (CategorizedUserData) cud.clone());
    }
}
