/*
 * Chooses which link level to expand at the next node by comparing heuristic costs with fixed
 * thresholds. Short overall trips and nodes close to the end stay on level 1. Nodes close to the
 * start are capped by the link's and node's levels, and nodes farther out jump to the maximum
 * level or get -1. The start-to-end cost is computed on the first call that needs it and reused
 * for every later call on the same instance.
 */
package oracle.spatial.network.lod;

/**
 * A dynamic link level selector that determines the link level to expand dynamically using 
 * the specified heuristic cost function.
 * 
 */
public class DynamicLinkLevelSelector implements LinkLevelSelector
{
    private int maxLinkLevel = 1;
    
    private HeuristicCostFunction costFunction = null;
    private double costThreshold = 0.0;
    private double costStartToEnd = 0.0;
    private boolean isCostStartToEndCalculated = false;

    private double startCostThreshold = 0.0;
    private double endCostThreshold = 0.0;


    public DynamicLinkLevelSelector(int maxLinkLevel, HeuristicCostFunction costFunction, double costThreshold, double startCostThreshold, double endCostThreshold) throws LODNetworkException
    {
        this.maxLinkLevel = maxLinkLevel;
        this.costFunction = costFunction;
        this.costThreshold = costThreshold;
        
        this.startCostThreshold = startCostThreshold;
        this.endCostThreshold = endCostThreshold;

    }

    public int getLinkLevelToExpand(LODAnalysisInfo analysisInfo) throws LODNetworkException
    {
        // With one level or fewer, the answer is always 1 and no analysis info is read.
        if (maxLinkLevel <= 1)                   
            return 1;

        HeavyPointOnNet startPoint = analysisInfo.getStartPoint();
        HeavyPointOnNet endPoint = analysisInfo.getEndPoint();
        LogicalNode node = analysisInfo.getNextNode();
        LogicalLink link = analysisInfo.getNextLink();
        
        // Without both endpoints and a candidate step, no heuristic can be computed, so level 1 is
        // used.
        if ((startPoint == null) || (endPoint == null) || (node == null) || (link == null))
            return 1;
        
        if (!isCostStartToEndCalculated)
        {
            costStartToEnd = costFunction.getHeuristicCost(startPoint, endPoint);
            isCostStartToEndCalculated = true;
        }
        
        int levelToExpand;     
        
        int maxLevelAroundNode = node.getMaxLinkLevel(); 

        // When the whole trip is cheaper than costThreshold, expansion stays on level 1.
        if (costStartToEnd < costThreshold)
            return 1;         

        HeavyPointOnNet nodePoint = new HeavyPointOnNet(node,null);
        
        double costNextToEnd = costFunction.getHeuristicCost(nodePoint, endPoint);            
        if  (costNextToEnd < endCostThreshold)
            return 1;
        
        double costStartToNext = costFunction.getHeuristicCost(startPoint, nodePoint);
        int linkLevel = link.getLevel();

        // Near the start, the level is the smallest of the link's level, the node's highest link
        // level and the maximum. For example, 3, 2 and 2 give 2.
        if  (costStartToNext < startCostThreshold)
        {
            levelToExpand = Math.min(Math.min(linkLevel, maxLevelAroundNode),maxLinkLevel);

        }
        else
        {
            // Away from both ends, -1 is returned when the node has no links at the maximum level,
            // and the maximum level is returned otherwise.
            if (maxLevelAroundNode < maxLinkLevel)
                levelToExpand = -1;
            else        
                levelToExpand = maxLinkLevel;
        }

        return levelToExpand;
    }

 
    public boolean requiresAnalysisInfo()
    {
        return true;
    }

    public int[] getUserDataCategories()
    {
        return costFunction.getUserDataCategories();
    }
}
