package oracle.spatial.network.lod;

/**
 * The cost of a link is its cost in the network, in either direction.
 */
public class DefaultLinkCostCalculator implements LinkCostCalculator {
    private static final DefaultLinkCostCalculator instance = new DefaultLinkCostCalculator();

    private DefaultLinkCostCalculator() {
    }

    public static LinkCostCalculator getLinkCostCalculator() {
        return instance;
    }

    public double getLinkCost(LogicalLink link, long startNodeId) {
        return link.getCost();
    }

    public int[] getUserDataCategories() {
        return null;
    }
}
