package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to record information for a TSP(travel salesman problem) LOD Construction
 * In addition to the LOD analysis information, it contains:
 * (1) Optimized order calculated by TSP
 * (2) costs recorded per point
 *
 */
public class TspAnalysisInfo extends LODAnalysisInfo {
  private PointOnNet[] tspOrder;
  /**
   * Keyed by point, so lookups depend on PointOnNet equality.
   */
  private Map<PointOnNet, double[]> tspCosts;

  public TspAnalysisInfo(LinkCostCalculator[] linkFollowings, NodeCostCalculator[] nodeFollowings, int directionsBound) {
    super(linkFollowings, nodeFollowings, directionsBound);
    tspCosts = new HashMap<>();
  }

  /**
   * Get optimized order calculated by TSP
   */
  public PointOnNet[] getTspOrder() {
    return tspOrder;
  }

  /**
   * Set optimized order calculated by TSP
   */
  public void setTspOrder(PointOnNet[] tspOrder) {
    // The array is kept as given, not copied.
    this.tspOrder = tspOrder;
  }

  /**
   * Get the TSP costs recorded for a point.
   */
  public double[] getTspCosts(PointOnNet point) {
    return tspCosts.get(point);
  }

  /**
   * Set the TSP costs for a point, replacing any costs recorded before.
   */
  public void setTspCosts(PointOnNet point, double[] costs) {
    // The array is stored as given, so later changes by the caller show up in lookups.
    this.tspCosts.put(point, costs);
  }
}
