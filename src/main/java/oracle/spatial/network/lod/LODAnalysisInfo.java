package oracle.spatial.network.lod;

/**
 * Holds information about the nodes and links connected to the 
 * current node being evaluated. This information is used during the
 * node and link cost calculations and the evaluation of goal nodes. 
 */
public class LODAnalysisInfo
{
    private HeavyPointOnNet startPoint; // The start point of the analysis.
    private HeavyPointOnNet endPoint; // The end point of the analysis.

    private LogicalNetNode currentNode; // The current node being evaluated.
    private LogicalNetNode nextNode; // The next node adjacent to the current node to be visited.
    private LogicalNetLink currentLink; // The link used to reach the current node.
    private LogicalNetLink nextLink; // The link used to reach to the next node.

    private int currentDepth; // The depth of the current node within the network.
    private double[] currentCosts; // The costs needed to reach the current node from the start point of the analysis.
    private LinkCostCalculator[] lccs;
    private NodeCostCalculator[] nccs;
    
    private Object[] currentUserObjects;
    private Object nextUserObject;
    
    private int direction;

    /**
     * The calculator arrays are stored by reference, not copied.
     */
    protected LODAnalysisInfo(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int direction)
    {
        init(lccs, nccs, direction);
    }

    
    protected void init(LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, int direction)
    {
        this.lccs = lccs;
        this.nccs = nccs;
        this.direction = direction;        
    }
    
    /**
     * Returns the start node of the analysis.
     */
    public LogicalNode getStartNode()
    {
        LogicalNode startNode = null;
        
        // The start point must be set first. A start point that is not a node yields null.
        if (startPoint.isNode())
            startNode = startPoint.getNode();
        
        return startNode;
    }


    /**
     * Returns the end node of the analysis.
     */
    public LogicalNode getEndNode()
    {
        LogicalNode endNode = null;
        
        if (endPoint.isNode())
            endNode = endPoint.getNode();        
        
        return endNode;
    }

    /**
     * Returns the start point of the analysis.
     */
    public HeavyPointOnNet getStartPoint()
    {
        return startPoint;
    }


    /**
     * Returns the end point of the analysis.
     */
    public HeavyPointOnNet getEndPoint()
    {
        return endPoint;
    }

    /**
     * Returns the current node being evaluated.
     */
    public LogicalNetNode getCurrentNode()
    {
        return currentNode;
    }


    /**
     * Returns the next node adjacent to the current node to be visited.
     */
    public LogicalNetNode getNextNode()
    {
        return nextNode;
    }


    /**
     * Returns the link used to reach the current node.
     * Returns null if the current node is the start node.
     */
    public LogicalNetLink getCurrentLink()
    {
        return currentLink;
    }

    /**
     * Returns the link used to reach to the next node.
     * Returns null if the next is the start node.
     */

    public LogicalNetLink getNextLink()
    {
        return nextLink;
    }

    /**
     * Returns the depth of the current node in the network.
     */
    public int getCurrentDepth()
    {
        return currentDepth;
    }


    /**
     * Returns the depth of the next node in the network.
     */
    public int getNextDepth()
    {
        // A null next link means the next node is the start node, so the depth does not grow.
        if (nextLink != null)
            return currentDepth + 1;
        else
            // We are at the start node of the analysis
            return currentDepth;
    }

    /**
     * Returns the cost needed to reach the current node from the start point
     * or node of the analysis.
     */
    public double getCurrentCost()
    {
        // Only the first cost is returned, and the costs must be set first.
        return currentCosts[0];
    }

    /**
     * Returns the costs needed to reach the current node from the start point
     * or node of the analysis.
     */
    public double[] getCurrentCosts()
    {
        return currentCosts;
    }

    /**
     * Returns the cost needed to reach the next node from the start point
     * or node of the analysis.
     */
    public double getNextCost()
    {
        // Only the first link cost calculator is used and no node cost is added. Example: current
        // 10 plus link cost 4 gives 14.
        if (nextLink != null)
            return currentCosts[0] + lccs[0].getLinkCost(nextLink, currentNode.getId());
        else
            // We are at the start node of the analysis
            return currentCosts[0];
    }

    /**
     * Returns the costs needed to reach the next node from the start point
     * or node of the analysis.
     */
    public double[] getNextCosts()
    {
        // With no next link the same array instance is returned, so changing it changes the
        // current costs.
        if (nextLink == null)
            return currentCosts;
        
        double[] nextCosts = new double[currentCosts.length];
        for (int pos = 0; pos < currentCosts.length; pos++)
            nextCosts[pos] = currentCosts[pos] + lccs[pos].getLinkCost(nextLink, currentNode.getId());
        
        return nextCosts;
    }    

    /**
     * Sets the start node of the analysis.
     */
    protected void setStartNode(LogicalNode node)
    {
        startPoint = new HeavyPointOnNet(node, null);
    }


    /**
     * Sets the end node of the analysis.
     */
    protected void setEndNode(LogicalNode node)
    {
        endPoint = new HeavyPointOnNet(node, null);
    }


    /**
     * Sets the start point of the analysis.
     */
    protected void setStartPoint(HeavyPointOnNet point)
    {
        startPoint = point;
    }


    /**
     * Sets the end point of the analysis.
     */
    protected void setEndPoint(HeavyPointOnNet point)
    {
        endPoint = point;
    }


    /**
     * Set the current node.
     */
    protected void setCurrentNode(LogicalNetNode node)
    {
        currentNode = node;
    }

    /**
     * Set the next adjacent node.
     */
    protected void setNextNode(LogicalNetNode node)
    {
        nextNode = node;
    }

    protected void setCurrentLink(LogicalNetLink link)
    {
        this.currentLink = link;
    }

    protected void setNextLink(LogicalNetLink link)
    {
        nextLink = link;
    }

    protected void setCurrentDepth(int depth)
    {
        currentDepth = depth;
    }

    protected void setCurrentCost(double cost)
    {
        // Creates a one-element array on first use. An existing array keeps its other entries and
        // only slot 0 is overwritten.
        if (currentCosts == null)
            currentCosts = new double[1];
        
        currentCosts[0] = cost;
    }

    protected void setCurrentCosts(double[] costs)
    {
        // Stored by reference, so the caller's later changes to the array show up here.
        currentCosts = costs;
    }
    
    
    public Object getNextUserObject()
    {
        return nextUserObject;
    }

    public void setNextUserObject(Object nextUserObject)
    {
        this.nextUserObject = nextUserObject;
    }

    protected void setCurrentUserObjects(Object[] currentUserObjects)
    {
        this.currentUserObjects = currentUserObjects;
    }

    public Object[] getCurrentUserObjects()
    {
        return currentUserObjects;
    }
    
    public int getDirection()
    {
        return direction;
    }


    public void setDirection(int direction)
    {
        this.direction = direction;
    }
    
}
