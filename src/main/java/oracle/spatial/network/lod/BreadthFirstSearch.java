/*
 * Finds the nodes joined to a start node by a breadth first search over one link level, loading
 * each partition through the NetworkExplorer as its nodes are dequeued. The public finders all
 * delegate to the protected findConnectedNodes with a direction, leaving out the start node.
 * findConnectedComponents instead runs that search from each active node not yet seen in each
 * partition. With a constraint, initialize seeds the visited map with the start node. Before each
 * node is expanded, setCurrentAnalysisInfo loads that node's record into the shared
 * LODAnalysisInfo so the constraint can judge each next link.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Connectivity by breadth first search. Directions: 0 any link, 1 outgoing, 2 incoming links.
 * Under a constraint each node reached keeps its costs, depth and arriving link for the
 * analysis info. A goal node does not stop the search.
 */
class BreadthFirstSearch {
    protected NetworkExplorer ne;
    /**
     * Index-aligned with nccs: entry i of a node's cost array is built from lccs[i] and nccs[i],
     * so nccs needs at least as many entries as lccs.
     */
    protected LinkCostCalculator[] lccs;
    protected NodeCostCalculator[] nccs;

    BreadthFirstSearch(NetworkExplorer ne, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs) {
        this.ne = ne;
        this.lccs = lccs;
        this.nccs = nccs;
    }

    /** The nodes linked to a node in either direction, the node itself left out. */
    public OrderedLongSet findConnectedNodes(long nodeId, int linkLevel, LODNetworkConstraint constraint,
                                             LODGoalNode goal) throws LODNetworkException {
        return findConnectedNodes(nodeId, linkLevel, 0, false, constraint, goal);
    }

    public OrderedLongSet findReachableNodes(long nodeId, int linkLevel, LODNetworkConstraint constraint,
                                             LODGoalNode goal) throws LODNetworkException {
        return findConnectedNodes(nodeId, linkLevel, 1, false, constraint, goal);
    }

    public OrderedLongSet findReachingNodes(long nodeId, int linkLevel, LODNetworkConstraint constraint,
                                            LODGoalNode goal) throws LODNetworkException {
        return findConnectedNodes(nodeId, linkLevel, 2, false, constraint, goal);
    }

    public boolean isReachable(long nodeId1, long nodeId2, int linkLevel, LODNetworkConstraint constraint)
        throws LODNetworkException {
        // Runs a full outgoing search from nodeId1 and then tests membership. Since the start node
        // is removed from the result, isReachable(a, a) is false.
        return findConnectedNodes(nodeId1, linkLevel, 1, false, constraint, null).contains(nodeId2);
    }

    /** The node sets of the link level that are linked in either direction, in partition order. */
    public OrderedLongSet[] findConnectedComponents(int linkLevel) throws LODNetworkException {
        ArrayList<OrderedLongSet> components = new ArrayList<OrderedLongSet>();
        OrderedLongSet done = new OrderedLongSet();
        // Only nodes whose own partition id matches the partition being scanned are used as seeds,
        // so a node is considered once, in its home partition. The done set stops a node that is
        // already in a component from seeding another one.
        for (int partitionId : ne.getNetworkIO().readPartitionIds(linkLevel))
            for (LogicalNetNode node : ne.getPartition(partitionId, linkLevel, null).getNodes())
                if (node.getPartitionId() == partitionId && node.isActive() && !done.contains(node.getId())) {
                    // includeStartNode is true here so each component contains its seed node.
                    OrderedLongSet component = findConnectedNodes(node.getId(), linkLevel, 0, true, null, null);
                    done.addAll(component);
                    components.add(component);
                }
        return components.toArray(new OrderedLongSet[components.size()]);
    }

    protected OrderedLongSet findConnectedNodes(long startNodeId, int linkLevel, int direction, boolean includeStartNode,
                                                LODNetworkConstraint constraint, LODGoalNode goal)
        throws LODNetworkException {
        OrderedLongSet result = new OrderedLongSet();
        LongHashMap visited = new LongHashMap(16);
        LODAnalysisInfo analysisInfo = new LODAnalysisInfo(lccs, nccs, direction);
        // Gathers the user data categories the constraint, goal and calculators read, so the
        // loaded nodes and partitions carry them.
        int[] cats = AnalysisUtility.getUserDataCategories(constraint, goal, lccs, nccs, null);
        LogicalNetNode start = ne.getNetNode(startNodeId, linkLevel, cats);
        if (start == null)
            throw new NodeNotFoundException("Start node " + startNodeId + " cannot be found.");
        // An inactive start node yields an empty set rather than an exception.
        if (!start.isActive())
            return result;
        initialize(start.toStandAloneNode(), visited, constraint, analysisInfo);
        LinkedList<Long> queue = new LinkedList<Long>();
        queue.add(startNodeId);
        // The result set doubles as the seen set: the start node is put in it so it is never
        // enqueued again, and it is removed at the end unless includeStartNode is set.
        result.add(startNodeId);
        while (!queue.isEmpty()) {
            long id = queue.removeFirst();
            LogicalPartition partition = ne.getPartition(ne.getNodePartitionId(id, linkLevel), linkLevel, cats);
            LogicalNetNode node = partition.getNode(id);
            if (constraint != null)
                setCurrentAnalysisInfo(partition, node, visited, analysisInfo, constraint);
            LogicalNetLink[] links = direction == 1 ? node.getOutLinks(true)
                : direction == 2 ? node.getInLinks(true) : node.getIncidentLinks(true);
            for (LogicalNetLink link : links) {
                // Takes the end of the link that is not the current node, so an incoming link in
                // direction 2 leads back to its start node.
                LogicalNetNode next = link.getStartNodeId() == id ? link.getEndNode() : link.getStartNode();
                // A node is kept from its first arrival, the one over the fewest links. A later
                // link to it is skipped even if that link is cheaper.
                if (!next.isActive() || result.contains(next.getId()))
                    continue;
                if (constraint != null) {
                    analysisInfo.setNextLink(link);
                    analysisInfo.setNextNode(next);
                    // A rejected link only blocks this way in. The node can still be reached later
                    // over another link.
                    if (!constraint.isSatisfied(analysisInfo))
                        continue;
                    // The next node's costs are the current costs plus, for each calculator i, the
                    // current node's cost and the link's cost from id. For example, current [5],
                    // node cost 1 and link cost 3 give [9]. The clone leaves the current node's
                    // record unchanged.
                    double[] costs = analysisInfo.getCurrentCosts().clone();
                    for (int i = 0; i < costs.length; i++)
                        costs[i] += nccs[i].getNodeCost(node) + lccs[i].getLinkCost(link, id);
                    // This record is what setCurrentAnalysisInfo reads when next is dequeued: its
                    // arriving link, previous record, depth + 1 and user object.
                    visited.put(next.getId(), new AnalysisUtility.DefaultVisitedNode(
                        next.getId(), costs, link.getId(), (AnalysisUtility.VisitedNode) visited.get(id),
                        analysisInfo.getCurrentDepth() + 1, linkLevel, ne.getNodePartitionId(next.getId(), linkLevel),
                        analysisInfo.getNextUserObject()));
                }
                result.add(next.getId());
                queue.add(next.getId());
            }
        }
        if (!includeStartNode)
            result.remove(startNodeId);
        return result;
    }

    /** Starts the analysis info at the start node, which is visited with zero costs. */
    protected void initialize(LogicalNode startNode, LongHashMap visited, LODNetworkConstraint constraint,
                              LODAnalysisInfo analysisInfo) {
        analysisInfo.setStartNode(startNode);
        // The start node begins with a zero cost for each link cost calculator.
        analysisInfo.setCurrentCosts(new double[lccs.length]);
        analysisInfo.setCurrentDepth(0);
        // Long.MIN_VALUE marks the absence of an arriving link, which setCurrentAnalysisInfo turns
        // into a null current link.
        visited.put(startNode.getId(), new AnalysisUtility.DefaultVisitedNode(
            startNode.getId(), new double[lccs.length], Long.MIN_VALUE, null, 0, 1, -1, null));
    }

    /** Sets the analysis info to a visited node: its arriving link, costs, depth and user objects. */
    protected void setCurrentAnalysisInfo(LogicalPartition partition, LogicalNetNode node, LongHashMap visited,
                                          LODAnalysisInfo analysisInfo, LODNetworkConstraint constraint) {
        // A record exists here because this is called only when a constraint is set. In that case
        // the start node is recorded in initialize, and every other node is recorded before it is
        // enqueued.
        AnalysisUtility.VisitedNode vn = (AnalysisUtility.VisitedNode) visited.get(node.getId());
        analysisInfo.setCurrentNode(node);
        analysisInfo.setCurrentLink(vn.getPrevLink() == Long.MIN_VALUE ? null : partition.getLink(vn.getPrevLink()));
        analysisInfo.setCurrentCosts(vn.getCosts());
        analysisInfo.setCurrentDepth(vn.getDepth());
        ArrayList<Object> objects = new ArrayList<Object>();
        // Walks back through previous records, inserting each at the front, until
        // getNumberOfUserObjects are collected, so the oldest comes first and the current node's
        // object is last. For example, with a limit of 2 on the chain start, a, b, at b this gives
        // [a's object, b's object].
        for (AnalysisUtility.VisitedNode p = vn; p != null && objects.size() < constraint.getNumberOfUserObjects();
             p = p.getPrevNode())
            objects.add(0, p.getUserObject());
        analysisInfo.setCurrentUserObjects(objects.toArray());
    }
}
