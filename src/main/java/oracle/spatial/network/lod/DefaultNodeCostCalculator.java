package oracle.spatial.network.lod;

/**
 * The cost of a node is its cost in the network.
 */
public class DefaultNodeCostCalculator implements NodeCostCalculator {
    private static final DefaultNodeCostCalculator instance = new DefaultNodeCostCalculator();

    private DefaultNodeCostCalculator() {
    }

    public static NodeCostCalculator getNodeCostCalculator() {
        return instance;
    }

    public double getNodeCost(LogicalNode node) {
        return node.getCost();
    }

    public int[] getUserDataCategories() {
        return null;
    }
}
