package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.spatial.util.Logger;

/**
 * TSP algorithm
 * 
 */
public class TspOp2 implements TSP {
	private static final Logger logger = Logger.getLogger(TspOp2.class.getName());
	private LinkCostCalculator[] lccs;
	private NodeCostCalculator[] nccs;
	private NetworkExplorer ne;
	private Map<PointOnNet, Map<PointOnNet, ShortestPath>> pairWiseSPAlgorithms;

	/**
	 * Constructor.
	 * 
	 * @param ne network explorer
	 * @param lccs link cost calculator array
	 * @param nccs node cost calculator array
	 * @param pairWiseSPAlgorithms ShortestPath map for network points
	 */
	public TspOp2(NetworkExplorer ne, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs,
				 Map<PointOnNet, Map<PointOnNet, ShortestPath>> pairWiseSPAlgorithms) {
		this.ne = ne;
		this.lccs = lccs;
		this.nccs = nccs;
		this.pairWiseSPAlgorithms = pairWiseSPAlgorithms;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>
	 * points[i][0] is taken as a tour node; the whole array points[i] is
	 * passed to the shortest path computation together with it.
	 * </p>
	 * <p>
	 * If constraint parameter is not null, a greedy method is used to find a
	 * tour that satisfies the constraint according to the costs.
	 * </p>
	 */
	public TspPath tspPath(PointOnNet[][] points, TourFlag flag, int forwardness, LODNetworkConstraint constraint) throws LODNetworkException {
		if (points == null || points.length == 0)
			return null;

		// Rows and entries are keyed by first points, so an array sharing its first point with
		// another overwrites that one's row.
		Map<PointOnNet,Map<PointOnNet,LogicalSubPath>> spMap = computePairWiseShortestPaths(points, constraint);

		PointOnNet[] mainPoints = getFirstPoints(points);

		// construct a single begin to end path in which points are in tour order
		PointOnNet[] initOrder = null;
		PointOnNet[] tourOrder = null;
		if(points.length == 1) {
			tourOrder = mainPoints;
		}
		else {
			initOrder = getInitialGreedyTour(mainPoints, spMap, flag, constraint);
			if(initOrder == null)
				throw new LODNetworkException("TSP tour cannot be found that satisfies the constraint");

			// refine the order
			tourOrder = refineOp2(initOrder, spMap, flag, constraint);
		}

		// paths between consecutive points of the tour order
		LogicalSubPath[] paths = getPaths(tourOrder, spMap);

		// The order holds first points (for CLOSED the start again at the end), so each is mapped
		// back to its whole array.
		PointOnNet[][] tspPoints = mapFistPointsToPointsArray(tourOrder, points);

		TspPath tspInfo = new TspPath(paths, tspPoints);

		return tspInfo;
	}

	// get the first point of each point array
	private static PointOnNet[] getFirstPoints(PointOnNet[][] points) {
		PointOnNet[] firstPoints = new PointOnNet[points.length];
		for(int i = 0; i < points.length; i++)
			firstPoints[i] = points[i][0];

		return firstPoints;
	}
	
	// map first points to the pointsArray
	private static PointOnNet[][] mapFistPointsToPointsArray(PointOnNet[] firstPoints, PointOnNet[][] pointsArray) {
		// A later array with the same first point replaces an earlier one here.
		Map<PointOnNet,PointOnNet[]> pointMap = new HashMap<PointOnNet,PointOnNet[]>();
		for(int i = 0; i < pointsArray.length; i++)
			pointMap.put(pointsArray[i][0], pointsArray[i]);
		
		PointOnNet[][] tspPointOrder = new PointOnNet[firstPoints.length][];
		for(int i = 0; i < tspPointOrder.length; i++) {
			tspPointOrder[i] = pointMap.get(firstPoints[i]);
		}
		return tspPointOrder;
	}

	// compute shortest path between every two points
	private Map<PointOnNet, Map<PointOnNet, LogicalSubPath>>
								   computePairWiseShortestPaths(PointOnNet[][] points,
																LODNetworkConstraint constraint)
																throws LODNetworkException {
		Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap = new HashMap<PointOnNet, Map<PointOnNet, LogicalSubPath>>();

		for(int i = 0; i < points.length; i++) {
			// compute shortest paths from each of the first 
			// points to every point
			Map<PointOnNet, LogicalSubPath> spRow = new HashMap<PointOnNet, LogicalSubPath>();
			spMap.put(points[i][0], spRow);
			// Must be non-null, with an entry for every first point including points[i][0] itself,
			// or the lookup below throws.
			Map<PointOnNet,ShortestPath> nextPointsMap = pairWiseSPAlgorithms.get(points[i][0]);
			for(int j = 0; j < points.length; j++) {
				// compute the shortest path from points[i] to points[j]
				LogicalSubPath lsp = 
					nextPointsMap.get(points[j][0]).shortestPath(points[i], points[j], constraint);
				// A null path is stored as is; getDirectCosts later reads it as infinite cost.
				spRow.put(points[j][0], lsp);
			}
			spMap.put(points[i][0], spRow);
		}

		return spMap;
	}

	// construct tour by greedy method
	private PointOnNet[] getInitialGreedyTour(PointOnNet[] points,
								Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap,
								TourFlag flag, LODNetworkConstraint constraint) throws LODNetworkException {
		PointOnNet[] tspPointOrder = null;
		int numOfPoints = points.length;
		if(flag == TourFlag.CLOSED && numOfPoints > 1)
			tspPointOrder = new PointOnNet[points.length+1]; // the first point is used for the last too.
		else
			tspPointOrder = new PointOnNet[points.length];
		
		if (numOfPoints==1) {
			tspPointOrder[0] = points[0];
			return tspPointOrder;
		}
		
		// Depth-first search over partial tours: each stack entry is a branch in visiting order,
		// and the most recently pushed branch is extended first.
		Stack<ArrayList<PointOnNet>> stack = new Stack<ArrayList<PointOnNet>>();
		
		// the tour may start at any other point unless the start is fixed
		if(flag == TourFlag.OPEN || flag == TourFlag.OPEN_FIXED_END || flag == TourFlag.CLOSED) {
			// Alternative starts are pushed from the last index down to 1 (a fixed end left out), and
			// points[0] is pushed after them, so points[0] is tried first and others in index order.
			// With OPEN_FIXED_START or OPEN_FIXED_START_END only points[0] may start.
			for(int i = points.length-(flag == TourFlag.OPEN_FIXED_END ? 2 : 1); i > 0; i--) {
				ArrayList<PointOnNet> path = new ArrayList<PointOnNet>();
				if(isConstraintSatisfied(path, points[i], spMap, constraint)) {
					path.add(points[i]);
					stack.push(path);
				}
			}
		}
		
		// find the first branch that forms a valid tour
		ArrayList<PointOnNet> workingBranch0 = new ArrayList<PointOnNet>();
		
		if(isConstraintSatisfied(workingBranch0, points[0], spMap, constraint)) {
			workingBranch0.add(points[0]);
			stack.push(workingBranch0);
		}
		
		while (!stack.empty()) {
			ArrayList<PointOnNet> workingBranch = stack.pop();
			// A full branch is a tour; for CLOSED the start is appended to return to it.
			if (workingBranch.size() == numOfPoints) {
				// found a potential valid branch
				if(flag == TourFlag.CLOSED) {
					if(!isConstraintSatisfied(workingBranch, workingBranch.get(0), spMap, constraint))
						continue;
					workingBranch.add(workingBranch.get(0));
				}
				
				return workingBranch.toArray(new PointOnNet[0]);
			}
			else if((workingBranch.size() == numOfPoints-1) && 
					(flag == TourFlag.OPEN_FIXED_END || flag == TourFlag.OPEN_FIXED_START_END)) {
				// found a potential valid branch
				if(!isConstraintSatisfied(workingBranch, points[points.length-1], spMap, constraint))
					continue;
				workingBranch.add(points[points.length-1]);
				return workingBranch.toArray(new PointOnNet[0]);
			}
			
			Set<PointOnNet> pointsOnPath = new HashSet<PointOnNet>();
			pointsOnPath.addAll(workingBranch);
			PointOnNet currPoint = workingBranch.get(workingBranch.size()-1);
			Map<PointOnNet, LogicalSubPath> currSpMap = spMap.get(currPoint);
			int pathSize = currSpMap.size();
			PriorityQueue pq = new BinaryHeap(pathSize);
			// Costs are negated, so deleteMin yields the farthest point first and it is pushed
			// first. The nearest is pushed last and popped next, giving nearest-first search with
			// backtracking. E.g. costs 3 and 5 become keys -3 and -5.
			addNextNodesToQueue(pq, currSpMap, pointsOnPath);
			while (!pq.isEmpty()) {
				ComparablePoint nextPoint = (ComparablePoint) pq.deleteMin();
				// a fixed end is only added last
				if ((flag != TourFlag.OPEN_FIXED_END && flag != TourFlag.OPEN_FIXED_START_END
				     || !nextPoint.point.equals(points[points.length-1]))
				    && isConstraintSatisfied(workingBranch, nextPoint.point, spMap, constraint)) {
					ArrayList<PointOnNet> newBranch = new ArrayList<PointOnNet>();
					newBranch.addAll(workingBranch);
					newBranch.add(nextPoint.point);
					stack.push(newBranch);
				}
			}
		}
		
		// flow goes here if there is no valid tour
		return null;
	}

	/**
	 * Skips visited points and null paths; only the first cost is used.
	 */
	private void addNextNodesToQueue(PriorityQueue pq, 
				 Map<PointOnNet, LogicalSubPath> currSpMap, Set<PointOnNet> pointsOnPath) {
		
		Set<PointOnNet> nextNodes = currSpMap.keySet();
		for (PointOnNet nextNode : nextNodes) {
			if (pointsOnPath.contains(nextNode))
				continue;
			LogicalSubPath lsp = currSpMap.get(nextNode);
			if (lsp != null) {
				double estimatedcost = lsp.getCosts()[0];
				estimatedcost = -estimatedcost;
				if (estimatedcost != Double.NaN && estimatedcost != Double.POSITIVE_INFINITY && 
						estimatedcost != Double.NEGATIVE_INFINITY) {
					ComparablePoint cp = new ComparablePoint(nextNode, estimatedcost);
					pq.insert(cp);
				}
			}
		}
		return;
	}

    /**
     * A null constraint always passes. Otherwise the candidate order path + pnet is scored by
     * cumulative costs; path itself is not modified.
     */
    private boolean isConstraintSatisfied(ArrayList<PointOnNet> path, PointOnNet pnet,
						 Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap,
						 LODNetworkConstraint constraint) {
		if (constraint==null)
			return true;

		TspAnalysisInfo costInfo = new TspAnalysisInfo(lccs, nccs, 1);

		PointOnNet[] nodesOnPath = new PointOnNet[path.size() + 1];
		for (int i = 0; i < nodesOnPath.length-1;i++)
			nodesOnPath[i] = path.get(i);
		
		nodesOnPath[nodesOnPath.length-1] = pnet;
		costInfo.setTspOrder(nodesOnPath);

		setTspCosts(nodesOnPath, spMap, costInfo);

		return constraint.isSatisfied(costInfo);
	}
	
	/**
	 * Reverses order in place only for the check and reverses it back, so order is unchanged on
	 * return. The two calls must stay paired.
	 */
	private boolean isConstraintSatisfiedIfReverse(PointOnNet[] order, int i, int j,
			 Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap,
			 LODNetworkConstraint constraint) {
		if (constraint==null)
		return true;
		
		reverseOrder(order, i, j);
		
		TspAnalysisInfo costInfo = new TspAnalysisInfo(lccs, nccs, 1);
		
		costInfo.setTspOrder(order);
		
		setTspCosts(order, spMap, costInfo);
		
		boolean satisfied = constraint.isSatisfied(costInfo);
		
		reverseOrder(order, i, j);
		
		return satisfied;
    }
	
	/**
	 * Records cumulative costs at each node: the first node gets zeros, and legs costing 2 then 3
	 * give 0, 2, 5. A missing leg makes every later total infinite.
	 */
	private void setTspCosts(PointOnNet[] nodesOnPath,
							 Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap,
							 TspAnalysisInfo costInfo) {
		double[] modelCosts = new double[lccs.length];
		costInfo.setTspCosts(nodesOnPath[0], modelCosts);
		for (int i = 1; i < nodesOnPath.length; i++) {
			double[] pathCosts = getDirectCosts(nodesOnPath[i-1], nodesOnPath[i], spMap);
			for (int j = 0; j < pathCosts.length; j++)
				pathCosts[j] += modelCosts[j];
			
			costInfo.setTspCosts(nodesOnPath[i], pathCosts);
			
			modelCosts = pathCosts;
		}
		return;
	}

	/**
	 * Reverses the inclusive range [i, j]. The copy is read so that overwritten entries are not
	 * reused, e.g. [a,b,c,d,e] with i=1, j=3 gives [a,d,c,b,e].
	 */
	private void reverseOrder(PointOnNet[] order, int i, int j) {
		if(i>=j) return;
		PointOnNet[] pnet = new PointOnNet[order.length];
		System.arraycopy(order, 0, pnet, 0, order.length);
		for(int k = i; k <= j; k++)
			order[k] = pnet[i+j-k];
	}
	
	private PointOnNet getNearestNeighbor(Set<PointOnNet> path,
												   Map<PointOnNet, LogicalSubPath> curSPMap) {
		PointOnNet nearest = null;
		double lowestCost = Double.POSITIVE_INFINITY;
		
		Set<PointOnNet> ponSet = curSPMap.keySet();
		for (PointOnNet pon : ponSet) {
			if (path.contains(pon))
				continue;
			
			LogicalSubPath lsp = curSPMap.get(pon);
			double cost = lsp.getCosts()[0];
			if (cost < lowestCost) {
				lowestCost = cost;
				nearest = pon;
			}
		}
		return nearest;
	}

	/**
	 * This method improves a tour using 2-OPT strategy. 
	 * 
	 * <p>
	 * If there is a constraint, this method tries to find the tour that 
	 * satisfies the constraints by swaping the order according to the costs. 
	 * </p>
	 * @param currTspOrder Current TSP tour
	 * @param spMap Map indicating the shortest paths between nodes
	 * @param flag Tour flag
	 * @param constraint Constraint, may be null
	 * @return 2-OPT optimized TSP order
	 */
	private PointOnNet[] refineOp2(PointOnNet[] currTspOrder,
									         Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap,
											 TourFlag flag, LODNetworkConstraint constraint) {
		// With these lengths at most one point is free to move, so no reversal can help.
		int orderLength = currTspOrder.length;
		// no optimization required if there are only three points
		if ((orderLength <= 3 && (flag==TourFlag.OPEN_FIXED_START_END || flag==TourFlag.CLOSED))||
			 (orderLength <= 2 && (flag==TourFlag.OPEN_FIXED_START || flag==TourFlag.OPEN_FIXED_END))) {
			return currTspOrder;
		}
		
		PointOnNet[] org = new PointOnNet[currTspOrder.length];
		System.arraycopy(currTspOrder, 0, org, 0, currTspOrder.length);
		
		// Best-improvement 2-opt: each pass applies only the single reversal with the most
		// negative cost change, and the loop ends when no reversal lowers the first cost.
		while(true) {
			int bestI = 0, bestJ = 0;
			double bestCost = 0;
		
			// for tour closed by the first original point, the org array has one 
			// more point than original points. The last one is the same as the first.
			// thus, the last one should be ignored.
			int ignoredLastPoint = 0;
			if(flag == TourFlag.CLOSED || flag == TourFlag.OPEN_FIXED_END || flag == TourFlag.OPEN_FIXED_START_END)
				ignoredLastPoint = 1;
			// i starts at 1, so the first point never moves. The last entry is excluded for flags
			// that fix or repeat it.
			for (int i = 1; i < 
							org.length - ignoredLastPoint - 1; i++) {
				for (int j = i + 1; j < org.length - ignoredLastPoint; j++) {
					double diff = getReverseCost(org, i, j, spMap);
					// The constraint is checked only for moves that beat the current best, which
					// avoids evaluating every pair.
					if (diff < bestCost) {
						if (isConstraintSatisfiedIfReverse(org, i, j, spMap, constraint)) {
							bestCost = diff;
							bestI = i;
							bestJ = j;
						}
					}
				}
			}
			// Both indexes stay 0 when no improving move was found.
			if (bestI == bestJ)
				break;
			
			reverseOrder(org, bestI, bestJ);
		}
		return org;
	}

	private double getReverseCost2(PointOnNet[] org, int i, int j, Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) {
		double[] oldPathModelCost = getTspCosts(org, 0, org.length-1, spMap);

		reverseOrder(org, i, j);
		double[] newPathModelCost = getTspCosts(org, 0, org.length-1, spMap);
		reverseOrder(org, i, j);

		return (newPathModelCost[0] - oldPathModelCost[0]);
	}
	
	/**
	 * Change in the first cost if [i, j] is reversed: new joining legs minus old ones, plus the
	 * change from running the segment backward. Direction matters because a-to-b and b-to-a paths
	 * may differ. A missing new leg gives infinity.
	 */
	private double getReverseCost(PointOnNet[] org, int i, int j, Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) {
		double oldCost = 0, newCost = 0;
		if (i-1 >= 0) {
			newCost = getDirectCosts(org[i-1], org[j], spMap)[0];
			if (newCost == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;
			oldCost = getDirectCosts(org[i-1], org[i], spMap)[0];
		}
			
		if (j+1 < org.length) {
			newCost += getDirectCosts(org[i], org[j+1], spMap)[0];
			if (newCost == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;

			oldCost += getDirectCosts(org[j], org[j+1], spMap)[0];
		}
		
		double segmentCost = getReverseSegmentCost(org, i, j, spMap);
		if (segmentCost == Double.POSITIVE_INFINITY)
			return Double.POSITIVE_INFINITY;
		
		return newCost - oldCost + segmentCost;
	}
	
	/**
	 * Sum over the segment's legs of the backward cost minus the forward cost. E.g. b to c 2 and c
	 * to b 5 add 3.
	 */
	private double getReverseSegmentCost(PointOnNet[] org, int i, int j, Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) {
		if (i == j)
			return 0;
		
		boolean forward = j > i;
		if (!forward) {
			int t = i;
			int s = j;
			i = t;
		}
		double cost = 0;
		for (int t = i; t < j; t++) {
			double nextCost = getDirectCosts(org[t+1], org[t], spMap)[0];
			if (forward && nextCost == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;
			
			double prevCost = getDirectCosts(org[t], org[t+1], spMap)[0];
			if (!forward && prevCost == Double.POSITIVE_INFINITY)
				return Double.POSITIVE_INFINITY;
			
			cost += nextCost - prevCost;
		}
		if (!forward)
			cost = -1*cost;
		
		return cost;
	}

	/**
	 * Placeholder for improving a tour using the LK strategy; not implemented.
	 */
	private PointOnNet[] refineLK(PointOnNet[] org, Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap)  {
			return null;
	}

	// get logical subpath from a map that has paths for each pair of points
	private LogicalSubPath getPath(PointOnNet p0,
								   				PointOnNet p1, 
												   Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> pathMap) {
		Map<PointOnNet, LogicalSubPath> pathRow = pathMap.get(p0);
		if(pathRow == null)
			return null;
		return pathRow.get(p1);
	}

	/**
	 * Returns a fresh array, so callers may add into it. A missing path yields all-infinite costs.
	 * lsp.getCosts() must have at least lccs.length entries.
	 */
	private double[] getDirectCosts(PointOnNet p0, PointOnNet p1,
								   Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) {
		double[] costs = new double[lccs.length];
		LogicalSubPath lsp = getPath(p0, p1, spMap);
		if (lsp == null) {
			for (int i = 0; i < costs.length; i++)
				costs[i] = Double.POSITIVE_INFINITY;
		}
		else
			System.arraycopy(lsp.getCosts(), 0, costs, 0, lccs.length);
		return costs;
	}

	/**
	 * Sum of legs k to k+1 for k in [i, j); i >= j gives zeros.
	 */
	private double[] getTspCosts(PointOnNet[] tspPoints, int i, int j,
		Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) {
		double[] costs = new double[lccs.length];
		if(i >= j)
			return costs;
		
		
		for (int k = i; k < j; k++) {
			double[] pathCosts = getDirectCosts(tspPoints[k], tspPoints[k+1], spMap);
			for (int l = 0; l < costs.length; l++)
				costs[l] += pathCosts[l];
		}

		return costs;
	}

	/**
	 * One path per consecutive pair; a missing one throws. A one-point order gives an empty array.
	 */
	private LogicalSubPath[] getPaths(PointOnNet[] points, 
									  Map<PointOnNet, Map<PointOnNet, LogicalSubPath>> spMap) throws LODNetworkException {
		LogicalSubPath[] subpaths = new LogicalSubPath[points.length-1];
		
		for(int j = 0; j < points.length-1; j++) {
			subpaths[j] = getPath(points[j], points[j+1], spMap);
			if(subpaths[j] == null)
				throw new LODNetworkException("TSP tour cannot be found. There is no path from "+points[j]+" to "+points[j+1]);
		}

		return subpaths;
	}

	

	/**
	 * Orders ascending by cost; equal costs compare as 0.
	 */
	private static class ComparablePoint implements Comparable   {
		private PointOnNet point;
		private double cost;
		private ComparablePoint(PointOnNet point, double cost) {
			this.point = point;
			this.cost = cost;
		}
		public int compareTo(Object o) {
			ComparablePoint cp = (ComparablePoint)o;
			double otherCost = cp.cost;
			if (this.cost > otherCost)
				return 1;
			else if (this.cost < otherCost)
				return -1;
			return 0;
		}
	}
}
