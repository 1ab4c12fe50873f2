/*
 * Implements A* search on top of LabelSettingAlgorithm: the base class obtains queue entries from
 * createInitialElement for the start and from createNextElement for each link it follows, and the
 * AStarVisitedNode entries are ordered by path cost plus a heuristic estimate. Both factories
 * measure the estimate to goalNodes[0] only, whatever other goal nodes are passed. Slot 0 of each
 * cost vector comes from the caller; higher slots are summed here from the link and node cost
 * calculators.
 */
package oracle.spatial.network.lod;

import oracle.spatial.util.Logger;

public class AStar extends LabelSettingAlgorithm implements ShortestPath {
    private static final Logger logger = Logger.getLogger(AStar.class.getName());
    
    private HeuristicCostFunction hcf;

    public AStar (NetworkExplorer networkExplorer,  
                  LinkCostCalculator[] linkCostCalculators, 
                  NodeCostCalculator[] nodeCostCalculators, 
                  HeuristicCostFunction heuristicCostFunction,
                  LinkLevelSelector linkLevelSelector) {
        super  (networkExplorer, linkCostCalculators, nodeCostCalculators, linkLevelSelector);
        hcf = heuristicCostFunction;
    }

    protected AnalysisUtility.VisitedNode createInitialElement (long id, HeavyPointOnNet node, HeavyPointOnNet[] goalNodes,
                                         double[] costs, long prevLink, AnalysisUtility.VisitedNode prevNode, 
                                         int depth, int linkLevel, int partitionId) {
        double hcost = hcf.getHeuristicCost (node, goalNodes[0]);
        return new AStarVisitedNode (id, costs, hcost, prevLink, prevNode, depth, linkLevel, partitionId, null);
    }

    protected AnalysisUtility.VisitedNode createNextElement (AnalysisUtility.VisitedNode prevVisitedNode, 
                                         LogicalNode startingNode,
                                         LogicalLink link, 
                                         LogicalNode endingNode,
                                         Object userObject, 
                                         double currCost, 
                                         int linkLevel, 
                                         int partitionId,
                                         HeavyPointOnNet[] goalNodes) {
        // One slot per link cost calculator; because each slot i from 1 up reads nccs[i], nccs
        // must be at least as long as lccs. Example: predecessor slot 4 plus link cost 2.5 plus
        // ending-node cost 0.5 gives 7.
        double[] costs = new double[lccs.length];
        // Slot 0 is taken from currCost as the caller computed it, not summed here.
        costs[0] = currCost;
        for (int i = 1; i < costs.length; i++)
            costs[i] = prevVisitedNode.getCosts()[i]+lccs[i].getLinkCost(link, startingNode.getId())+nccs[i].getNodeCost(endingNode);

        // The heuristic takes a HeavyPointOnNet, so the logical ending node is wrapped, passing
        // null as the second argument.
        HeavyPointOnNet heavyEndingNode = new HeavyPointOnNet (endingNode, null);
        double hcost = hcf.getHeuristicCost (heavyEndingNode, goalNodes[0]);

        return new AStarVisitedNode (endingNode.getId(), 
                                    costs, 
                                    hcost,
                                    link.getId(), 
                                    prevVisitedNode, 
                                    prevVisitedNode.getDepth()+1, 
                                    linkLevel,
                                    partitionId,
                                    userObject);
    }

    /**
     * No goal node is passed, so only the constraint, the calculators and the level selector
     * contribute categories.
     */
    protected int[] getUserDataCategories (LODNetworkConstraint constraint) {
        return AnalysisUtility.getUserDataCategories (constraint, null, lccs, nccs, lls);
    }


    /**
     * A* queue entry: besides the cost vector it stores h, and its priority is f = costs[0] + h.
     */
    protected static class AStarVisitedNode extends AnalysisUtility.VisitedNode {
        double[] costs;
        double hcost = 0;

        /**
         * Entry without predecessor: prevLink keeps Long.MIN_VALUE and prevNode stays null.
         */
        AStarVisitedNode (long id, double[] costs, double hcost, int depth, int linkLevel, int partitionId) {
            super.init (id, depth, linkLevel, partitionId);
            this.costs = costs;
			this.hcost = hcost;
        }

        AStarVisitedNode (long id, double[] costs, double hcost, long prevLink, AnalysisUtility.VisitedNode prevNode, 
                          int depth, int linkLevel, int partitionId, Object userObject) {
            super.init (id, prevLink, prevNode, depth, linkLevel, partitionId, userObject);
            this.costs = costs;
			this.hcost = hcost;
        }

		/**
		 * Lower f sorts first, so g=5, h=3 (f=8) comes after g=6, h=1 (f=7) even though its g is
		 * smaller; equal f returns 0.
		 */
		public int compareTo(Object other) {
			AStarVisitedNode that = (AStarVisitedNode) other; 
			double thisCost = costs[0] + this.hcost;
			double thatCost = that.costs[0] + that.hcost;
            if (thisCost > thatCost)
                return 1;
            else if (thisCost < thatCost)
                return -1;
            else
                return 0;
        }
        
        double[] getCosts() {
            return costs;
        }
        
		/**
		 * Works on a copy, so the stored g values stay unchanged for later cost sums.
		 */
		double[] getTCosts() {
			double[] tcosts = new double[costs.length];
			System.arraycopy(costs,0, tcosts, 0, costs.length);
			// Set the 0 index to be f(n): g(n) + h(n):
			tcosts[0] = tcosts[0] + hcost;
			return tcosts;
		}
		
		double getHCost() {
			return hcost;
		}
    }

}
