package oracle.spatial.network.lod;

/**
 * A heuristic cost function giving one cost for any two points (0 turns A* into Dijkstra's algorithm).
 */
public class DummyCostFunction implements HeuristicCostFunction {
    private final double cost;

    public DummyCostFunction(double cost) {
        this.cost = cost;
    }

    public double getHeuristicCost(HeavyPointOnNet from, HeavyPointOnNet to) {
        return cost;
    }

    public int[] getUserDataCategories() {
        return null;
    }
}
