/*
 * Collects the IDs of nodes reachable from a start node on one network level through an iterative
 * depth-first walk, keeping only nodes that pass the activity and constraint checks. It uses the
 * cost calculators and the initialize and setCurrentAnalysisInfo steps of the superclass.
 * findConnectedNodes loads the start node and seeds an explicit stack. It then calls
 * addConnectedNodes until the stack is empty: each call pops one node, records it, and has
 * addAdjacentNodeIds push the neighbours that qualify. When a constraint is given, a visited map
 * holds each reached node's accumulated costs, depth and predecessor link.
 */
package oracle.spatial.network.lod;

import java.util.Stack;

import oracle.spatial.util.Logger;

/**
 * Performs depth first search on a logical network starting from a LogicalNode
 * matching the given search criteria.
 */
class DepthFirstSearch extends BreadthFirstSearch
{
    // Logger
    private static final Logger logger = Logger.getLogger(DepthFirstSearch.class.getName());

    // Network level of the search in progress
    private int searchNetLevel = 1;

    DepthFirstSearch(NetworkExplorer networkExplorer, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs)
    {
        super(networkExplorer, lccs, nccs);
    }

    protected OrderedLongSet findConnectedNodes(long startingNodeId, int netLevel, int direction, boolean includeStartingNode, LODNetworkConstraint constraint, LODGoalNode goal) throws LODNetworkException
    {
        OrderedLongSet connectedNodeIds = new OrderedLongSet();
        // Stored in a field because addAdjacentNodeIds needs this level to look up a neighbour's
        // partition but does not receive it as a parameter.
        searchNetLevel = netLevel;

        // Visit stack to simulate a recursive DFS
        Stack visitStack = new Stack();

        // Keyed by node ID; entries beyond those made by initialize are added only when a
        // constraint is present.
        LongHashMap visited = new LongHashMap(16);

        LODAnalysisInfo analysisInfo = new LODAnalysisInfo(lccs, nccs, direction);

        int[] userDataCategories = AnalysisUtility.getUserDataCategories(constraint, goal, lccs, nccs, null);
        LogicalNetNode startNetNode = ne.getNetNode(startingNodeId, netLevel, userDataCategories);


        // A start node that cannot be found is an error. An inactive start node (below) instead
        // yields an empty set, even when includeStartingNode is true.
        if (startNetNode == null)
            throw new NodeNotFoundException("Start node " + startingNodeId + " cannot be found.");

        LogicalNode startNode = startNetNode.toStandAloneNode();

        if (!startNetNode.isActive())
            return connectedNodeIds;

        
        // Prepares the visited map and analysis info from the start node before any neighbour is
        // examined, so the first pop already has state to read.
        initialize(startNode, visited, constraint, analysisInfo);        

        // Start from the input node ID.
        visitStack.push(startingNodeId);
        
        while (!visitStack.isEmpty())
            addConnectedNodes(connectedNodeIds, visitStack, netLevel, userDataCategories, visited, analysisInfo, constraint, goal, direction);

        // The start node is always added when it is popped first, so it is removed afterwards if
        // the caller does not want it.
        if (!includeStartingNode)
            connectedNodeIds.remove(startingNodeId);

        return connectedNodeIds;
    }

    private void addConnectedNodes(OrderedLongSet resultNodeIds, Stack visitStack, int netLevel, int[] userDataCategories, LongHashMap visited, LODAnalysisInfo analysisInfo, LODNetworkConstraint constraint, LODGoalNode goal, int direction) throws LODNetworkException
    {
        // The stack holds boxed Long node IDs.
        long currentNodeId = ((Long)visitStack.pop()).longValue();
        // The node is fetched through its partition, loaded with the same user data categories as
        // the start node.
        int partitionId = ne.getNodePartitionId(currentNodeId, netLevel);
        LogicalPartition partition = ne.getPartition(partitionId, netLevel, userDataCategories);
        LogicalNetNode currentNode = partition.getNode(currentNodeId);

        if (goal != null && goal.isGoal(currentNode))
        {
            // Reaching a goal node does not stop the search.
        }

        // Add current node to connected nodes
        resultNodeIds.add(currentNodeId);

        // Costs and depth are tracked only under a constraint. Without one, the analysis info is
        // never advanced past the start node.
        if (constraint != null)
            setCurrentAnalysisInfo(partition, currentNode, visited, analysisInfo, constraint);

        // Passes true so that inactive links are never followed.
        addAdjacentNodeIds(currentNode, direction, true, resultNodeIds, visitStack, constraint, analysisInfo, visited);
    }

    /**
     Pushes the adjacent nodes of the node into a given stack for later visit.
     */
    private void addAdjacentNodeIds(LogicalNetNode node, int direction, boolean activeLinksOnly, OrderedLongSet resultNodeIds, Stack visitStack, LODNetworkConstraint constraint, LODAnalysisInfo analysisInfo, LongHashMap visited) throws LODNetworkException
    {
        LogicalNetLink[] adjacentLinks = null;
        double[] currentCosts = null;
        int currentDepth = 0;

        if (constraint != null)
        {
            currentCosts = analysisInfo.getCurrentCosts();
            currentDepth = analysisInfo.getCurrentDepth();

        }

        // Direction 0 follows incident links, 1 out-links and 2 in-links. Any other value leaves
        // adjacentLinks null, and the node contributes no neighbours.
        switch (direction)
        {
            case 0 :
                adjacentLinks = node.getIncidentLinks(false);
                break;
            case 1 :
                adjacentLinks = node.getOutLinks(false);
                break;
            case 2 :
                adjacentLinks = node.getInLinks(false);
                break;
        }

        if (adjacentLinks == null)
            return;

        for (int i = 0; i < adjacentLinks.length; i++)
        {
            LogicalNetLink link = adjacentLinks[i];
            if (link == null)
                continue;
            if (activeLinksOnly && !link.isActive())
                continue;

            // Get the adjacent node of the current node on this link.
            LogicalNetNode adjacentNode = (link.getStartNodeId() == node.getId()) ? link.getEndNode() : link.getStartNode();

            // Check active status of adjacent node.

            if (!adjacentNode.isActive())
            {
                continue;
            }

            // Was the adjacent node visited before? If so, don't put it into the visit stack.

            if (resultNodeIds.contains(adjacentNode.getId()))
                continue;

            // Test cost constraint

            if (constraint != null)
            {
                // Set before isSatisfied so the constraint judges the candidate step from the
                // current node to this neighbour.
                analysisInfo.setNextLink(link);
                analysisInfo.setNextNode(adjacentNode);
            }

            if ((constraint == null) || constraint.isSatisfied(analysisInfo))
            {
                if (constraint != null)
                {
                    // Add node to visited set
                    if (!visited.containsKey(adjacentNode.getId()))
                    {
                        // Get node ID

                        long nextNodeId = adjacentNode.getId();
                        // Every node reached in this search lies on the level passed to
                        // findConnectedNodes.
                        int nextNodeLevel = searchNetLevel; // Visited nodes are on the search's network level
                        int partitionId = ne.getNodePartitionId(nextNodeId, nextNodeLevel);

                        // Update costs

                        Object nextUserData = null;
                        if (analysisInfo != null)
                            nextUserData = analysisInfo.getNextUserObject();

                        // Each cost adds the current node's cost and the link's cost to the
                        // running total; for example, a total of 5.0 with node cost 1.0 and link
                        // cost 2.0 gives 8.0.
                        double[] nextCosts = new double[currentCosts.length];
                        for (int pos = 0; pos < nextCosts.length; pos++)
                            nextCosts[pos] = currentCosts[pos] + nccs[pos].getNodeCost(node) + lccs[pos].getLinkCost(link, node.getId());

                        // The new entry records the link used, the current node's entry as
                        // predecessor, and a depth one greater than the current depth.
                        AnalysisUtility.DefaultVisitedNode adjacentNodeInfo = new AnalysisUtility.DefaultVisitedNode(nextNodeId, nextCosts, link.getId(), (AnalysisUtility.VisitedNode)visited.get(node.getId()), currentDepth + 1, nextNodeLevel, partitionId,nextUserData);
                        visited.put(adjacentNode.getId(), adjacentNodeInfo);
                    }

                }

                // Pushed last, so the neighbour on the last qualifying link is popped and explored
                // first.
                visitStack.push(adjacentNode.getId());
            }
        }
    }

}
