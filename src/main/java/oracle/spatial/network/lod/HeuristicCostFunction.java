package oracle.spatial.network.lod;

/**
 * The estimated cost between two points, for the A* algorithm; it must not exceed the real cost.
 */
public interface HeuristicCostFunction {
    public double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to);

    /** The user data categories getHeuristicCost reads, or null. */
    public int[] getUserDataCategories();
}
