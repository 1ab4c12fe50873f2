/*
 * Supplies one shared node cost calculator that gives every node a cost of 0.
 * getNodeCostCalculator is the only way to obtain it.
 */
package oracle.spatial.network.lod;

/**
 * A dummy node cost calculator which always returns 0 cost.
 * 
 */
public class DummyNodeCostCalculator implements NodeCostCalculator
{
    private static DummyNodeCostCalculator instance = new DummyNodeCostCalculator();

    private DummyNodeCostCalculator()
    {
    }

    public static NodeCostCalculator getNodeCostCalculator()
    {
        return instance;
    }

    public double getNodeCost(LogicalNode node)
    {
        return 0;
    }
    
    public int[] getUserDataCategories()
    {
        return null;
    }
}
