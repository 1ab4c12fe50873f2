/*
 * Computes up to a requested number of shortest paths between two nodes by Yen-style deviation.
 * Each accepted path is split at each of its nodes but the last into a root prefix and a spur
 * node. A new shortest-path search then runs from the spur node with the root's nodes and the
 * already-used outgoing links banned, and the root plus spur path becomes a candidate. Candidates
 * wait in a min-heap ordered by their first cost, with duplicates removed by their link-id
 * sequence, and the cheapest is popped as the next accepted path. Spur results are memoized under
 * keys built from the start node, end node and banned node and link sets.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** The Yen algorithm is a k-shortest paths analysis engine that 
 *  uses the deviation algorithm described from Yen.
 * Basically, it is a modification of the shortest path.
 *
 */
public class YenDeviation implements KShortestPaths {

    /** Constructor.
     * @param ne The Network Explorer object.
     * @param lccs The link cost calculator.
     * @param nccs The node cost calculator.
     * @param spAlgorithm The shortest path algorithm to be used, it can be any object implementing the ShortestPath interface
     */
    public YenDeviation(NetworkExplorer ne, LinkCostCalculator[] lccs,
            NodeCostCalculator[] nccs, ShortestPath spAlgorithm) {
        // References are stored, not copied; spAlgorithm is shared state whose initial analysis
        // info is overwritten before every spur search.
        this.ne = ne;
        this.lccs = lccs;
        this.nccs = nccs;
        this.spAlgorithm = spAlgorithm;
    }

    /** Sets a link level selector to be used to decide which
     * should be the level at the beginning of the shortest path calculation.
     * This sets the selector on the inner ShortestPath object.
     * @param selector The LinkLevelSelector object.
     */
    public
            void setLinkLevelSelector(LinkLevelSelector selector) {
        spAlgorithm.setLinkLevelSelector(selector);
    }

    /** Get the category of the objects of interest.
     * @param constraint The constraint.
     * @return The user data categories.
     */
    protected int[] getUserDataCategories(LODNetworkConstraint constraint) {
        return AnalysisUtility.getUserDataCategories(constraint, null, lccs,
                nccs, null);
    }

    /**
     * This method find k shortest paths between a startNodeId and endNodeId.
     * @param startNodeId The id of the start node.
     * @param endNodeId  The id of the destination node.
     * @param numPath  The number of path calculated from the Yen algorithm.
     * @param constraint The network constraint.
     * @return The array of paths calculated
     * @throws oracle.spatial.network.lod.LODNetworkException
     */
    public LogicalPath[] kShortestPaths(long startNodeId, long endNodeId,
            int numPath, LODNetworkConstraint constraint) throws
            LODNetworkException {

        // Accepted paths in the order found; its size bounds the main loop and step 3 scans it.
        ArrayList pathResult = new ArrayList();

        // this structure keeps all the candidate paths
        PriorityQueue pathCandidate = new BinaryHeap();

        // set that keeps the path with an unique identifierId
        HashSet addedPathId = new HashSet();

        // cache that trace the previous shortest path from node to end
        HashMap shortestPathCache = new HashMap();
        int nums = numPath;
        // These one-element arrays are reused and overwritten for every spur search.
        PointOnNet[] to = {new PointOnNet(startNodeId)
                };

        PointOnNet[] dest = {new PointOnNet(endNodeId)
                };

        LogicalSubPath shortestSubPath = this.spAlgorithm.shortestPath(to, dest,
                constraint);
        LogicalPath currPath = null;

        // A null first result leaves currPath null, so the loop never runs and an empty array is
        // returned.
        if (shortestSubPath != null) {
            currPath = shortestSubPath.getReferencePath();
        }
        shortestPathCache.put(new ShortestPathParameters(startNodeId, endNodeId,
                null, null), currPath);

        int[] userInterestCategories = getUserDataCategories(constraint);
        LogicalNode startNode = this.ne.getNode(startNodeId,
                userInterestCategories);
        LogicalNode endNode = this.ne.getNode(endNodeId,
                userInterestCategories);
        // Ends when numPath paths are accepted or no candidate remains; numPath of zero or less
        // returns an empty array.
        while (((currPath != null) && (pathResult.size() < nums))) {
            pathResult.add(currPath);
            // The heavy path supplies node and link objects for the cost calculators; its arrays
            // are indexed in step with the id arrays below.
            LogicalHeavyPath previousShortestPathResult = this.ne.getNetworkIO().
                    readLogicalHeavyPath(currPath, userInterestCategories);
            ComparablePath newPathCandidate = null;
            ShortestPathParameters sppre = null;
            long[] previousShortestPathLinks = currPath.getLinkIds();
            long[] previousShortestPathNodes = currPath.getNodeIds();

            // nodes of the root path along the current shortest path
            ArrayList rootPathNodeIds = new ArrayList();
            // Node i is the spur node and link i is the link leaving it on currPath; for nodes
            // [A,B,C,D] and links [l0,l1,l2], i runs 0 to 2.
            for (int i = 0; i < previousShortestPathNodes.length - 1; i++) {
                // LINK
                long link = previousShortestPathLinks[i];

                // NODE
                long node = previousShortestPathNodes[i];
                rootPathNodeIds.add(previousShortestPathNodes[i]);
                // Equals i, the number of root nodes before the spur node.
                int rootPathNodeNum = rootPathNodeIds.size() - 1;
                // compute new shortest path
                // 1. accumulate the root path costs for the LODAnalysisInfo
                double[] rootPathCosts = new double[lccs.length];
                LogicalNode[] previousShortestPathResultNodes = previousShortestPathResult.
                        getNodes();
                LogicalLink[] previousShortestPathResultLinks = previousShortestPathResult.
                        getLinks();
                // Sums node j plus link j for each root position, per cost index; for i=0 the
                // costs stay zero, and for i=2 they cover A, l0, B and l1.
                for (int j = 0; j < rootPathNodeNum; j++) {
                    for (int k2 = 0; k2 < rootPathCosts.length; k2++) {
                        // nccs must have at least as many entries as lccs, since both are read
                        // with the same index.
                        rootPathCosts[k2] += this.nccs[k2].getNodeCost(
                                previousShortestPathResultNodes[j]) +
                                this.lccs[k2].getLinkCost(
                                        previousShortestPathResultLinks[j],
                                        previousShortestPathResultNodes[j].
                                        getId());
                    }
                }
                // 2. ban the root path nodes, including the current node
                HashSet nodeIdCanBan = new HashSet(rootPathNodeNum + 1);
                // Nodes 0 through i are banned, the spur node included, so the spur path cannot
                // re-enter the root or return to the spur node.
                for (int j = 0; j < rootPathNodeNum + 1; j++) {
                    nodeIdCanBan.add(previousShortestPathNodes[j]);
                }

                // 3. ban the links leaving the current node on accepted paths sharing this root.
                HashSet linkId = new HashSet(1);
                // The link that each accepted path with this root takes out of the spur node is
                // banned. This forces the spur path to deviate from all of them there.
                linkId.add(link);
                // currPath is already in pathResult, so its own link i is also found here.
                for (int p = 0; p < pathResult.size(); p++) {
                    LogicalPath accepted = (LogicalPath) pathResult.get(p);
                    long[] acceptedNodes = accepted.getNodeIds();
                    long[] acceptedLinks = accepted.getLinkIds();
                    // A path with i or fewer links has no link leaving position i and cannot share
                    // this root.
                    boolean sameRoot = acceptedLinks.length > i;
                    for (int j = 0; sameRoot && j <= i; j++) {
                        // Nodes 0..i and links 0..i-1 must match; link i is not compared because
                        // it is the one to ban.
                        sameRoot = acceptedNodes[j] == previousShortestPathNodes[j]
                                && (j == i || acceptedLinks[j] == previousShortestPathLinks[j]);
                    }
                    if (sameRoot) {
                        linkId.add(acceptedLinks[i]);
                    }
                }

                // 4. path to destination calculate.
                sppre = new ShortestPathParameters(node, endNodeId,
                        nodeIdCanBan, linkId);
                // Lookup relies on the content equality of ShortestPathParameters, since the ban
                // sets are new objects on every pass.
                LogicalPath previousSP = (LogicalPath) shortestPathCache.get(
                        sppre);
                if (previousSP == null) {

                    // The constraint keeps nodeIdCanBan itself rather than a copy.
                    LODNetworkConstraint nc = new NodesToAvoidConstraint(
                            nodeIdCanBan);
                    LODNetworkConstraint lc = new LinksToAvoidConstraint(
                            linkId);
                    // A spur step must satisfy the caller's constraint and both ban lists.
                    LODNetworkConstraint con = ConstraintOperator.and(new
                            LODNetworkConstraint[] {
                            constraint, nc, lc
                            });

                    // Seeds the search with depth i, the root's accumulated costs, link i as
                    // current link and the overall start and end nodes.
                    LODAnalysisInfo initialSearchInfo = new LODAnalysisInfo(this.
                            lccs, this.nccs, 1);
                    initialSearchInfo.setCurrentDepth(i);
                    initialSearchInfo.setCurrentCosts(rootPathCosts);

                    initialSearchInfo.setCurrentLink(this.ne.getNetLink(link,
                            1, this.ne.getNodePartitionId(node, 1),
                            userInterestCategories));

                    initialSearchInfo.setStartPoint(new HeavyPointOnNet(
                            startNode, null));
                    initialSearchInfo.setEndPoint(new HeavyPointOnNet(endNode,
                            null));

                    this.spAlgorithm.setInitialAnalysisInfo(initialSearchInfo);

                    to[0] = new PointOnNet(node);
                    dest[0] = new PointOnNet(endNodeId);
                    LogicalSubPath sp = this.spAlgorithm.shortestPath(to,
                            dest, con);
                    previousSP = null;
                    if (sp != null) {
                        previousSP = sp.getReferencePath();
                    }
                }
                if (previousSP != null) {
                    // Stored again on a cache hit, which leaves the map unchanged.
                    shortestPathCache.put(sppre, previousSP);
                    long[] currentShortestPathLinks = previousSP.getLinkIds();
                    long[] currentShortestPathNodes = previousSP.getNodeIds();

                    // Root links plus spur links; with root [A,B], links [l0,l1] and a spur path
                    // C,X,D over m0,m1, the links are [l0,l1,m0,m1].
                    long[] totalPath = new long[rootPathNodeNum +
                            currentShortestPathLinks.length];
                    System.arraycopy(previousShortestPathLinks, 0, totalPath,
                            0, rootPathNodeNum);
                    System.arraycopy(currentShortestPathLinks, 0, totalPath,
                            rootPathNodeNum, currentShortestPathLinks.length);

                    // The spur path brings one more node than links, so the node array fills
                    // exactly, giving [A,B,C,X,D] in the example.
                    long[] totalNodesPath = new long[totalPath.length + 1];
                    System.arraycopy(previousShortestPathNodes, 0,
                            totalNodesPath, 0, rootPathNodeNum);
                    System.arraycopy(currentShortestPathNodes, 0, totalNodesPath,
                            rootPathNodeNum, currentShortestPathNodes.length);

                    // Each cost index holds the root cost plus the spur path's cost.
                    double[] totalPathCosts = new double[lccs.length];
                    double[] costarrayToRoot = previousSP.getCosts();
                    for (int j = 0; j < totalPathCosts.length; j++) {
                        totalPathCosts[j] = rootPathCosts[j] +
                                costarrayToRoot[j];
                    }
                    LogicalPath previousinfo = new LogicalPathImpl(
                            totalPath, totalNodesPath, totalPathCosts,
                            (CategorizedUserData) null);
                    // Only candidates whose first cost is at least the current path's first cost
                    // are queued.
                    if (previousinfo.getCosts()[0] >= currPath.getCosts()[0]) {

                        // A link sequence is queued at most once, even after it has been popped
                        // and accepted.
                        String id = this.concatenateIds(totalPath);
                        if (!addedPathId.contains(id)) {

                            addedPathId.add(id);
                            pathCandidate.insert(new ComparablePath(
                                    previousinfo));
                        }
                    }
                }
            }
            // A null from deleteMin ends the loop through currPath.
            newPathCandidate = (ComparablePath) pathCandidate.deleteMin();
            currPath = null;
            if (newPathCandidate != null) {
                currPath = newPathCandidate.path;
            }
        }
        return (LogicalPath[]) pathResult.toArray(new LogicalPath[0]);
    }

    /**
     * Joins ids with colons, so [12,7,30] gives "12:7:30"; a null or empty array gives an empty
     * string.
     */
    private String concatenateIds(long[] array) {
        String id = "";
        if ((array != null) && (array.length > 0)) {
            StringBuffer identificator = new StringBuffer(array[0] + "");
            for (int i = 1; i < array.length; i++) {
                identificator.append(':').append(array[i]);
            }
            id = identificator.toString();
        }
        return id;

    }

    /**
     * Orders paths by their first cost only, so equal first costs compare as 0 whatever the other
     * costs are.
     */
    private class ComparablePath implements Comparable<ComparablePath> {
        public int compareTo(ComparablePath o) {

            double cost = path.getCosts()[0];
            double currentCost = o.path.getCosts()[0];

            if (cost < currentCost) {
                return -1;
            } else if (cost > currentCost) {
                return 1;
            }
            return 0;
        }

        private LogicalPath path;

        private ComparablePath(LogicalPath path) {
            this.path = path;
        }
    }

    /**
     * Rejects any step whose next node is in the set.
     */
    private class NodesToAvoidConstraint implements LODNetworkConstraint {
        private HashSet<Long> nodesToAvoid = new HashSet<Long>();

        private NodesToAvoidConstraint(long[] nodeIds) {
            for (int i = 0; i < nodeIds.length; i++) {
                this.nodesToAvoid.add(nodeIds[i]);
            }
        }

        /**
         * Keeps the given set itself, so later changes to that set change what is avoided.
         */
        private NodesToAvoidConstraint(HashSet<Long> hashSet) {
            this.nodesToAvoid = hashSet;
        }

        public int[] getUserDataCategories() {
            return null;
        }

        public boolean isSatisfied(LODAnalysisInfo currentSearchInfo) {
            LogicalNode nextNode = currentSearchInfo.getNextNode();

            // A step with no next node is rejected rather than allowed.
            if (nextNode == null) {
                return false;
            }
            return !this.nodesToAvoid.contains(nextNode.getId());
        }

        public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info) {
            return false;
        }

        public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info) {
            return false;
        }

        public
                int getNumberOfUserObjects() {
            return 0;
        }
    }

    /**
     * Rejects any step whose next link is in the set, and any step with no next link.
     */
    private class LinksToAvoidConstraint implements LODNetworkConstraint {
        private HashSet<Long> linksToAvoid = new HashSet<Long>();

        private LinksToAvoidConstraint(long[] linkIds) {
            for (int i = 0; i < linkIds.length; i++) {
                this.linksToAvoid.add(linkIds[i]);
            }
        }

        /**
         * Keeps the given set itself, as the node variant does.
         */
        private LinksToAvoidConstraint(HashSet<Long> hashSet) {
            this.linksToAvoid = hashSet;
        }

        public
                int[] getUserDataCategories() {
            return null;
        }

        public
                int getNumberOfUserObjects() {
            return 0;
        }

        public boolean isSatisfied(LODAnalysisInfo currentSearchInfo) {
            LogicalLink nextLink = currentSearchInfo.getNextLink();
            if (nextLink == null) {
                return false;
            }
            return !this.linksToAvoid.contains(nextLink.getId());
        }

        public boolean isCurrentNodePartiallyExpanded(
                LODAnalysisInfo currentSearchInfo) {
            return false;
        }

        public boolean isNextNodePartiallyExpanded(
                LODAnalysisInfo currentSearchInfo) {
            return false;
        }
    }

    /**
     * Memo key for spur searches; two keys match when start, end and both avoid sets match by
     * content.
     */
    private class ShortestPathParameters {
        long startNodeId;
        long endNodeId;
        HashSet<Long> nodeIdsToAvoid;
        HashSet<Long> linkIdsToAvoid;

        ShortestPathParameters(long startNodeId, long endNodeId,
                HashSet<Long> nodeIdsToAvoid, HashSet<Long> linkIdsToAvoid) {
            this.startNodeId = startNodeId;
            this.endNodeId = endNodeId;
            this.nodeIdsToAvoid = nodeIdsToAvoid;
            this.linkIdsToAvoid = linkIdsToAvoid;
        }

        public boolean equals(Object object) {
            if ((object == null) || !(object instanceof ShortestPathParameters)) {
                return false;
            }
            ShortestPathParameters ci = (ShortestPathParameters) object;
            if ((this.startNodeId != ci.startNodeId) ||
                    (this.endNodeId != ci.endNodeId)) {
                return false;
            }
            if (
                    !this.equals(this.nodeIdsToAvoid, ci.nodeIdsToAvoid)) {
                return false;
            }
            if (
                    !this.equals(this.linkIdsToAvoid, ci.linkIdsToAvoid)) {
                return false;
            }
            return true;
        }

        /**
         * A null set equals only another null set; non-null sets match when they have the same
         * size and every element of s1 is in s2.
         */
        private boolean equals(HashSet<Long> s1, HashSet<Long> s2) {
            if ((s1 == null && s2 != null) ||
                    (s1 != null && s2 == null)) {
                return false;
            }
            if (s1 != null && s2 != null) {
                if (s1.size() != s2.size()) {
                    return false;
                }
                Iterator it = s1.iterator();
                while (it.hasNext()) {
                    Object o = it.next();
                    if (!s2.contains(o)) {
                        return false;
                    }
                }
            }
            return true;
        }

        public
                int hashCode() {
            // The node set is left out of the hash, which still keeps equal keys hashing equal.
            // The link set's content-based hash is added, so equal link sets hash equal.
            long v = startNodeId + endNodeId;
            if (linkIdsToAvoid != null && linkIdsToAvoid.size() > 0) {
                v +=
                        linkIdsToAvoid.hashCode();
            }
            // For start 5, end 9 and link set {3}, v is 5+9+3=17 and the hash is 17; the remainder
            // keeps the sign, so negative sums give negative hashes.
            return (int) ((v) %
                    Integer.MAX_VALUE);
        }

        public int getNumberOfUserObjects() {
            return 0;
        }
    }

    // --- PRIVATE ---

    private LinkCostCalculator[] lccs;
    /**
     * Indexed in parallel with lccs when root costs are summed.
     */
    private NodeCostCalculator[] nccs;
    private NetworkExplorer ne;
    /**
     * Runs every search; the caller's link level selector and each spur's initial analysis info
     * are set on it.
     */
    private ShortestPath spAlgorithm;
}
