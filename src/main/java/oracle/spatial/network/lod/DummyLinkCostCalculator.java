/*
 * Supplies one shared link cost calculator that gives every link a cost of 0. The private
 * constructor leaves getLinkCostCalculator as the only way to reach it.
 */
package oracle.spatial.network.lod;

/**
 * A dummy link cost calculator which always returns 0 cost.
 * 
 */
public class DummyLinkCostCalculator implements LinkCostCalculator
{
    private static DummyLinkCostCalculator instance = new DummyLinkCostCalculator();

    private DummyLinkCostCalculator()
    {
    }

    public static LinkCostCalculator getLinkCostCalculator()
    {
        return instance;
    }

    public double getLinkCost(LogicalLink link, long startNodeId)
    {
        return 0;
    }

    public int[] getUserDataCategories()
    {
        // Returns null, naming no user data categories.
        return null;
    }
}
