package oracle.spatial.network.lod;

/**
 * Gives the cost of passing a node.
 */
public interface NodeCostCalculator {
    public double getNodeCost(LogicalNode node);

    /** The user data categories getNodeCost reads, or null. */
    public int[] getUserDataCategories();
}
