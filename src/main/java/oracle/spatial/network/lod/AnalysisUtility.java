/*
 * Static helpers shared by the network analysis classes. createPointOnLink models a point part way
 * along a link as a temporary node that splits the link into two temporary links.
 * createNetworkUpdates and createNetworkUpdate turn one or two such points into NetworkUpdate
 * objects, one per link level, that add the temporary elements and delete the original link. After
 * a search over the updated network, tmpPathToSubPath or tmpSubPathToSubPath maps the result back
 * onto the original links as a subpath with start and end percentages. The remaining helpers
 * flatten path ids, wrap paths as subpaths and merge user data categories, and VisitedNode defines
 * the entries held in search queues.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import oracle.spatial.util.Logger;

class AnalysisUtility {
    private static final Logger logger = Logger.getLogger(AnalysisUtility.class.getName());

    private AnalysisUtility() {}

    /**
     * Unboxes into a primitive array of the same length and order; a null element throws
     * NullPointerException.
     */
    protected static long[] arrayListToArray (ArrayList<Long> longs) {
        long[] values = new long[longs.size()];
        int idx = 0;
        for (Iterator<Long> it=longs.iterator(); it.hasNext();) {
            values[idx++] = (it.next()).longValue();
        }
        return values;
    }

    /**
     * Concatenates the link ids of every path in order; an id used by several paths appears once
     * per path.
     */
    protected static long[] getPathLinkIds (LogicalPath[] paths) throws LODNetworkException {
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i = 0; i < paths.length; i++) {
            long[] ids = paths[i].getLinkIds();
            for (int j = 0; j < ids.length; j++)
                list.add(ids[j]);
        }
        return arrayListToArray (list);
    }

    /**
     * Same for node ids; if one path ends where the next begins, that node appears twice.
     */
    protected static long[] getPathNodeIds (LogicalPath[] paths) throws LODNetworkException {
        ArrayList<Long> list = new ArrayList<Long>();
        for (int i = 0; i < paths.length; i++) {
            long[] ids = paths[i].getNodeIds();
            for (int j = 0; j < ids.length; j++)
                list.add(ids[j]);
        }
        return arrayListToArray (list);
    }

    /**
     * Split of originalLink at fraction location: tmpStartLink runs from the original start node
     * to tmpNode, tmpEndLink from tmpNode to the original end node. partitionId is the start
     * node's partition and adjacentPartitionId the end node's.
     */
    static class PointOnLink {
        LogicalLink originalLink;
        double location;
        LogicalNode tmpNode;
        LogicalLink tmpStartLink;
        LogicalLink tmpEndLink;
        int partitionId;
        int adjacentPartitionId;

        PointOnLink (LogicalLink originalLink,
                     double location,
                     LogicalNode tmpNode,
                     LogicalLink tmpStartLink,
                     LogicalLink tmpEndLink,
                     int partitionId,
                     int adjacentPartitionId) {
            this.originalLink = originalLink;
            this.location = location;
            this.tmpNode = tmpNode;
            this.tmpStartLink = tmpStartLink;
            this.tmpEndLink = tmpEndLink;
            this.partitionId = partitionId;
            this.adjacentPartitionId = adjacentPartitionId;
        }
    }

    /**
     * Cost is split in proportion to location: a link of cost 10 at location 0.3 gives
     * tmpStartLink cost 3 and tmpEndLink cost 7. Both temporary links copy the original level,
     * bidirected and active flags and take fresh ids from the network IO's temporary id sequences.
     */
    protected static PointOnLink createPointOnLink (NetworkExplorer networkExplorer, long link, double location)
        throws LODNetworkException {
        LogicalLink originalLink = networkExplorer.getLink(link, null);

        long startNodeId = originalLink.getStartNodeId();
        long endNodeId = originalLink.getEndNodeId();
        // Both partitions are looked up at the link's own level so updateNetworkUpdate can tell
        // whether the link crosses a partition boundary.
        int startNodePartitionId = networkExplorer.getNodePartitionId (startNodeId, originalLink.getLevel());
        int endNodePartitionId = networkExplorer.getNodePartitionId (endNodeId, originalLink.getLevel());
        double cost = originalLink.getCost();
        
        LogicalNode tmpNode = new LogicalNodeImpl (networkExplorer.getNetworkIO().getNextTmpNodeId(), 
                                                        0, true, 1, (CategorizedUserData) null);
        LogicalLinkImpl tmpStartLink = new LogicalLinkImpl (networkExplorer.getNetworkIO().getNextTmpLinkId(), 
                                         originalLink.getLevel(),
                                         originalLink.getStartNodeId(), tmpNode.getId(),  
                                         cost*location, originalLink.isBidirected(), originalLink.isActive(),
                                         (CategorizedUserData) null);
        LogicalLinkImpl tmpEndLink = new LogicalLinkImpl (networkExplorer.getNetworkIO().getNextTmpLinkId(),
                                       originalLink.getLevel(),
                                       tmpNode.getId(), originalLink.getEndNodeId(), 
                                       cost*(1-location), originalLink.isBidirected(), originalLink.isActive(),
                                       (CategorizedUserData) null);
        return new PointOnLink (originalLink, location, tmpNode, tmpStartLink, tmpEndLink, 
                                startNodePartitionId, endNodePartitionId);
    }

    /** Returns a Map from link level to NetworkUpdate, for the levels up to
        the higher link level of the two points.
     */
    protected static Map<Integer, NetworkUpdate> createNetworkUpdates (PointOnLink startPoint, PointOnLink endPoint) {
        // Returns null only when both points are null. A missing point counts as level 1. Keys run
        // from 1 up to the higher level. Start on level 3 and end on level 1 gives key 1 with both
        // points and keys 2 and 3 with the start point only.
        if (startPoint == null && endPoint == null)
            return null;

        Map<Integer, NetworkUpdate> map = new HashMap<Integer, NetworkUpdate>();
        int startNodeLevel = (startPoint == null)?1:startPoint.originalLink.getLevel();
        int endNodeLevel = (endPoint == null)?1:endPoint.originalLink.getLevel();
        int maxLevel = (startNodeLevel > endNodeLevel)?startNodeLevel:endNodeLevel;

        for (int i = 1; i <= maxLevel; i++) {
            NetworkUpdate nu = null;
            // createNetworkUpdate ignores a null point, so a missing point counted at level 1
            // still yields an update for the other point.
            if (i <= startNodeLevel && i <= endNodeLevel)
                nu = createNetworkUpdate (startPoint, endPoint);
            else if (i <= startNodeLevel)
                nu = createNetworkUpdate (startPoint, null);
            else if (i <= endNodeLevel)
                nu = createNetworkUpdate (null, endPoint);
            map.put(i, nu);
        }
        return map;
    }

    /**
     * Returns null when both points are absent; otherwise one update holding the changes of each
     * present point, start first.
     */
    protected static NetworkUpdate createNetworkUpdate (PointOnLink startPoint, PointOnLink endPoint) {
        if (startPoint == null && endPoint == null)
            return null;
        NetworkUpdate nu = new NetworkUpdate();
        if (startPoint != null) updateNetworkUpdate (nu, startPoint);
        if (endPoint != null) updateNetworkUpdate (nu, endPoint);
        return nu;
    }

    /**
     * In the start node's partition the temporary node and both temporary links are added and the
     * original link deleted, so a search sees the split link instead of the whole one. When the
     * end node lies in another partition, that partition gets the temporary node (still passing
     * the start partition as third argument), only tmpEndLink, the half reaching its node, and the
     * same deletion.
     */
    static void updateNetworkUpdate (NetworkUpdate nu, PointOnLink startPoint) {
        int partitionId = startPoint.partitionId;
        nu.updateNode (startPoint.tmpNode, partitionId, partitionId);
        nu.updateLink (startPoint.tmpStartLink, partitionId);
        nu.updateLink (startPoint.tmpEndLink, partitionId);
        nu.deleteLink (startPoint.originalLink.getId(), partitionId);
        int adjacentPartitionId = startPoint.adjacentPartitionId;
        if (adjacentPartitionId != partitionId) {
            nu.updateNode (startPoint.tmpNode, adjacentPartitionId, partitionId);
            nu.updateLink (startPoint.tmpEndLink, adjacentPartitionId);
            nu.deleteLink (startPoint.originalLink.getId(), adjacentPartitionId);
        }
    }


    /** Converts and returns a LogicalPath to a LogicalSubPath. 
     */
    protected static LogicalSubPath tmpPathToSubPath (LogicalPath tmpPath, 
                                                      PointOnLink startPoint, 
                                                      PointOnLink endPoint,
                                                      LinkCostCalculator[] lccs) {
        // The path is expected to begin and end on temporary links of the given points; each
        // present point is resolved below by replacing the temporary end node with the far end of
        // the original link.
        if (tmpPath == null) return null;

        // Copied so the reference path's costs can grow to cover whole original links while the
        // subpath keeps the search's costs as its own.
        double[] costs = tmpPath.getCosts();
        double[] originalCosts = new double[costs.length];
        System.arraycopy(costs, 0, originalCosts, 0, originalCosts.length);

        long[] linkIds = tmpPath.getLinkIds();
        long[] nodeIds = tmpPath.getNodeIds();

        double startPercentage = 0;
        double endPercentage = 1;

        if (startPoint != null) {
            // Leaving the temporary node over tmpStartLink heads back toward the original start
            // node, so the reference path is made to start at the original end node and also cover
            // tmpEndLink. Example: cost 10, location 0.3: startPercentage becomes 0.7 and, with a
            // calculator that returns the stored cost, 7 is added.
            if (linkIds[0] == startPoint.tmpStartLink.getId()) {
                startPercentage = 1-startPoint.location;
                if (nodeIds[0] == startPoint.tmpEndLink.getStartNodeId())
                    nodeIds[0] = startPoint.tmpEndLink.getEndNodeId();
                else
                    nodeIds[0] = startPoint.tmpEndLink.getStartNodeId();
                for (int i = 0; i < originalCosts.length; i++)
                    originalCosts[i] += lccs[i].getLinkCost (startPoint.tmpEndLink, nodeIds[0]);
            } else {
                // Otherwise the first link is taken to be tmpEndLink: the reference path starts at
                // the original start node, startPercentage is location (0.3 in the example) and
                // the tmpStartLink cost (3) is added.
                startPercentage = startPoint.location;
                if (nodeIds[0] == startPoint.tmpStartLink.getEndNodeId())
                    nodeIds[0] = startPoint.tmpStartLink.getStartNodeId();
                else
                    nodeIds[0] = startPoint.tmpStartLink.getEndNodeId();
                for (int i = 0; i < originalCosts.length; i++)
                    originalCosts[i] += lccs[i].getLinkCost (startPoint.tmpStartLink, nodeIds[0]);
            }
        }

        // nodeIds has one more entry than linkIds, so nodeIds[idsLen] is the last node and
        // nodeIds[idsLen-1] the one before it.
        int idsLen = linkIds.length;
        if (endPoint != null) {
            // Arriving over tmpStartLink means the point was reached from the original start node:
            // the last node becomes the original end node, endPercentage is location and the
            // tmpEndLink cost is added; the other branch mirrors this with 1 - location and
            // tmpStartLink.
            if (linkIds[idsLen-1] == endPoint.tmpStartLink.getId()) {
                endPercentage = endPoint.location;
                if (nodeIds[idsLen] == endPoint.tmpEndLink.getStartNodeId())
                    nodeIds[idsLen] = endPoint.tmpEndLink.getEndNodeId();
                else
                    nodeIds[idsLen] = endPoint.tmpEndLink.getStartNodeId();
                for (int i = 0; i < originalCosts.length; i++)
                    originalCosts[i] += lccs[i].getLinkCost (endPoint.tmpEndLink, nodeIds[idsLen-1]);
            } else {
                endPercentage = 1-endPoint.location;
                if (nodeIds[idsLen] == endPoint.tmpStartLink.getStartNodeId())
                    nodeIds[idsLen] = endPoint.tmpStartLink.getEndNodeId();
                else
                    nodeIds[idsLen] = endPoint.tmpStartLink.getStartNodeId();
                for (int i = 0; i < originalCosts.length; i++)
                    originalCosts[i] += lccs[i].getLinkCost (endPoint.tmpStartLink, nodeIds[idsLen-1]);
            }
        }

        // Link ids are swapped only now because the branches above compare the first and last ids
        // with the temporary link ids; on a one-link path both points write index 0 and the end
        // point's link is written last.
        if (startPoint != null)
            linkIds[0] = startPoint.originalLink.getId();
        if (endPoint != null)
            linkIds[idsLen-1] = endPoint.originalLink.getId();

        LogicalPath path = new LogicalPathImpl (linkIds, nodeIds, originalCosts, tmpPath.getCategorizedUserData());
        // The subpath spans the whole reference path, link 0 to the last link, and keeps the
        // unextended search costs.
        return new LogicalSubPathImpl (path, 0, startPercentage, path.getLinkIds().length-1, endPercentage,
                             costs, (CategorizedUserData) null);
    }

    protected static LogicalSubPath tmpSubPathToSubPath (LogicalSubPath tmpSubPath, 
                                                         PointOnLink startPoint, 
                                                         PointOnLink endPoint,
                                                         LinkCostCalculator[] lccs) {
        // Same mapping as tmpPathToSubPath, but the start point is resolved only when the subpath
        // begins at the very start of its reference path (index 0, percentage 0), and the end
        // point only when it ends at the very end (last index, percentage 1); otherwise the
        // percentages stay as they are.
        double[] costs = tmpSubPath.getCosts();
        double[] rpCosts =tmpSubPath.getReferencePath().getCosts();

        long[] linkIds = tmpSubPath.getReferencePath().getLinkIds();
        long[] nodeIds = tmpSubPath.getReferencePath().getNodeIds();

        int slidx = tmpSubPath.getStartLinkIndex();
        int dlidx = tmpSubPath.getEndLinkIndex();
        double spp = tmpSubPath.getStartPercentage();
        double dpp = tmpSubPath.getEndPercentage();

        if (startPoint != null && slidx == 0 && spp == 0) {
            if (linkIds[0] == startPoint.tmpStartLink.getId()) {
                spp = 1-startPoint.location;
                if (nodeIds[0] == startPoint.tmpEndLink.getStartNodeId())
                    nodeIds[0] = startPoint.tmpEndLink.getEndNodeId();
                else
                    nodeIds[0] = startPoint.tmpEndLink.getStartNodeId();
                // Costs are extended over lccs.length slots here, so rpCosts needs at least that
                // many.
                for (int i = 0; i < lccs.length; i++)
                    rpCosts[i] = rpCosts[i]+lccs[i].getLinkCost (startPoint.tmpEndLink, nodeIds[0]);
            } else {
                spp = startPoint.location;
                if (nodeIds[0] == startPoint.tmpStartLink.getEndNodeId())
                    nodeIds[0] = startPoint.tmpStartLink.getStartNodeId();
                else
                    nodeIds[0] = startPoint.tmpStartLink.getEndNodeId();
                for (int i = 0; i < lccs.length; i++)
                    rpCosts[i] = rpCosts[i]+lccs[i].getLinkCost (startPoint.tmpStartLink, nodeIds[0]);
            }
        }

        int idsLen = linkIds.length;
        if (endPoint != null
                && 
            dlidx == tmpSubPath.getReferencePath().getLinkIds().length-1
                &&
            dpp == 1) {
            if (linkIds[idsLen-1] == endPoint.tmpStartLink.getId()) {
                dpp = endPoint.location;
                if (nodeIds[idsLen] == endPoint.tmpEndLink.getStartNodeId())
                    nodeIds[idsLen] = endPoint.tmpEndLink.getEndNodeId();
                else
                    nodeIds[idsLen] = endPoint.tmpEndLink.getStartNodeId();
                for (int i = 0; i < lccs.length; i++)
                    rpCosts[i] = rpCosts[i]+lccs[i].getLinkCost (endPoint.tmpEndLink, nodeIds[idsLen-1]);
            } else {
                dpp = 1-endPoint.location;
                if (nodeIds[idsLen] == endPoint.tmpStartLink.getStartNodeId())
                    nodeIds[idsLen] = endPoint.tmpStartLink.getEndNodeId();
                else
                    nodeIds[idsLen] = endPoint.tmpStartLink.getStartNodeId();
                for (int i = 0; i < lccs.length; i++)
                    rpCosts[i] = rpCosts[i]+lccs[i].getLinkCost (endPoint.tmpStartLink, nodeIds[idsLen-1]);
            }
        }

        // The first and last ids are replaced by the original links whenever a point is given,
        // even when the percentage conditions above did not hold.
        if (startPoint != null)
            linkIds[0] = startPoint.originalLink.getId();
        if (endPoint != null)
            linkIds[idsLen-1] = endPoint.originalLink.getId();

        LogicalPathImpl path = new LogicalPathImpl (linkIds, nodeIds, rpCosts, 
                                                    tmpSubPath.getCategorizedUserData());
        // Start and end link indexes are kept, and the subpath's user data is attached to both the
        // new reference path and the subpath.
        return new LogicalSubPathImpl (path, slidx, spp, dlidx, dpp,
                             costs, tmpSubPath.getCategorizedUserData());
    }


    /**
     * Wraps a whole path from link 0 at percentage 0 to the last link at percentage 1, with the
     * path's own costs and user data.
     */
    protected static LogicalSubPath pathToSubPath (LogicalPath path) {
        if (path == null) return null;
        return new LogicalSubPathImpl (path, 0, 0, path.getLinkIds().length-1, 1, path.getCosts(), 
                             path.getCategorizedUserData());
    }

    /**
     * Null entries stay null, since pathToSubPath returns null for them.
     */
    protected static LogicalSubPath[] pathsToSubPaths (LogicalPath[] paths) {
        LogicalSubPath[] lsps = new LogicalSubPath[paths.length];
        for (int i = 0; i < paths.length; i++)
            lsps[i] = pathToSubPath (paths[i]);
        return lsps;
    }
    
    /**
     * Only casts; each element must already be a LogicalSubPath or a ClassCastException is thrown.
     * A null array gives null.
     */
    public static LogicalSubPath[] lightSubPathsToSubPaths (LogicalLightSubPath[] paths) {
        if (paths == null) return null;
        LogicalSubPath[] ps = new LogicalSubPath[paths.length];
        for (int i = 0; i < ps.length; i++)
            ps[i] = (LogicalSubPath) paths[i];
        return ps;
    }


    /**
     * Adds the given category ids, if any, to the set.
     */
    private static void addNewMembers (HashSet<Integer> set, int[] catid) {
        if (catid != null) {
            for (int i = 0; i < catid.length; i++)
                set.add (catid[i]);
        }
    }

    /**
     * Utility method for getting the user data categories
     *
     * @param constraint the network constraint
     * @param goalNode the goal node
     * @param lccs the link cost calculators
     * @param nccs the node cost calculators
     * @param lls the link level selector
     *
     * @return the distinct user data categories, or null if there are none
     */
    protected static int[] getUserDataCategories (LODNetworkConstraint constraint, LODGoalNode goalNode, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, LinkLevelSelector lls) {
        // The set drops duplicates across all sources, so a category named by both the constraint
        // and a calculator is returned once.
        HashSet<Integer> set = new HashSet<Integer>();

        if (constraint != null) addNewMembers (set, constraint.getUserDataCategories());
        if (goalNode != null) addNewMembers (set, goalNode.getUserDataCategories());

        if (lls != null) addNewMembers (set, lls.getUserDataCategories());
        // Only the arrays are null-checked; each lccs and nccs element must be non-null.
        if (lccs != null)
            for (int i=0; i<lccs.length; i++) {
                LinkCostCalculator lcc = lccs[i];
                addNewMembers (set, lcc.getUserDataCategories());
            }

        if (nccs != null)
            for (int i=0; i<nccs.length; i++) {
                NodeCostCalculator ncc = nccs[i];
                addNewMembers (set, ncc.getUserDataCategories());
            }

        // Order follows HashSet iteration and is unspecified; an empty set returns null rather
        // than an empty array.
        int[]  catid = null;
        int idx = 0;
        int size = set.size();
        if (size > 0) {
            catid = new int[size];
            for (Iterator<Integer> it=set.iterator(); it.hasNext();)
                catid[idx++] = (Integer) it.next();
        }
        return catid;
    }

    /**
     * Search queue entry that, through prevNode and prevLink, forms a chain back toward the first
     * entry. Defaults: prevLink is Long.MIN_VALUE when no predecessor is set, depth 0 and link
     * level 1.
     */
    abstract static class VisitedNode implements IdentifiablePriorityQueue.Identifiable {
        long id;
        int partitionId;
        long prevLink = Long.MIN_VALUE;
        VisitedNode prevNode;
        int depth = 0;
        int linkLevel = 1;

        Object userObject = null;

        /**
         * Initialises an entry without predecessor; prevLink, prevNode and userObject keep their
         * defaults.
         */
        protected void init (long id, int depth, int linkLevel, int partitionId) {
            this.id = id;
            this.depth = depth;
            this.linkLevel = linkLevel;
            this.partitionId = partitionId;
        }

        protected void init (long id, long prevLink, VisitedNode prevNode, int depth, int linkLevel, int partitionId, Object userObject) {
            this.id = id;
            this.prevLink = prevLink;
            this.prevNode = prevNode;
            this.depth = depth;
            this.linkLevel = linkLevel;
            this.partitionId = partitionId;
            this.userObject = userObject;
        }

        /**
         * Orders by cost slot 0 only; AStarVisitedNode overrides this to add its heuristic.
         */
        public int compareTo (Object other) {
            double c = getCosts()[0];
            double ic = ((VisitedNode) other).getCosts()[0];
            if (c > ic)
                return 1;
            else if (c < ic)
                return -1;
            else
                return 0;
        }

        public long getId() {
            return id;
        }

        public int getPartitionId() {
            return partitionId;
        }

        abstract double[] getCosts();

        long getPrevLink() {
            return prevLink;
        }

        VisitedNode getPrevNode() {
            return prevNode;
        }

        int getDepth() {
            return depth;
        }

        int getLinkLevel() {
            return linkLevel;
        }

        Object getUserObject() {
            return userObject;
        }

        /**
         * Identity is the node id alone, so entries for the same node with different costs or
         * predecessors are equal.
         */
        public boolean equals(Object other) {
            if (!(other instanceof VisitedNode)) return false;
            VisitedNode o = (VisitedNode) other;
            return o.id == this.id;
        }

        public int hashCode() {
            // Long.hashCode gives (int)(id ^ (id >>> 32)), consistent with the id-only equals.
            return new Long(id).hashCode();
        }
    }

    /**
     * Plain entry whose priority is costs[0] through the inherited compareTo.
     */
    protected static class DefaultVisitedNode extends VisitedNode{
        double[] costs;

        DefaultVisitedNode (long id, double[] costs, long prevLink, VisitedNode prevNode, 
                            int depth, int linkLevel, int partitionId, Object userObject) {
            super.init (id, prevLink, prevNode, depth, linkLevel, partitionId, userObject);
            this.costs = costs;
        }

        protected double[] getCosts() {
            return costs;
        }
    }
}
