package oracle.spatial.network.lod;

import java.util.ArrayList;

import oracle.spatial.util.Logger;

/**
 * Implementation of the Dijkstra algorithm.
 */
public class Dijkstra extends LabelSettingAlgorithm implements ShortestPath 
{		
  private static final Logger logger = Logger.getLogger(Dijkstra.class.getName());	
  private static final int initialCapacity = 1024;
 
	/**
	 * Creates a new instance of the Dijkstra algorithm to be used in the given network.
	 * @param ne the network explorer to be used for network exploration
	 * @param lccs an array of link cost calculators
	 * @param nccs an array of node cost calculators
	 * @param lls the link level selector to be used to identify the link level at which the network expansion is performed
	 */
	public Dijkstra(NetworkExplorer ne, LinkCostCalculator[] lccs, NodeCostCalculator[] nccs, LinkLevelSelector lls) 
	{
		super(ne, lccs, nccs, lls);
	}
	
	
	/**
	 * Start point data and the extra object are not stored; only the node id, costs and links to
	 * predecessors are kept.
	 */
	protected AnalysisUtility.VisitedNode createInitialElement(long nodeId, HeavyPointOnNet sp, HeavyPointOnNet[] sps, double[] costs, long prevLinkId, AnalysisUtility.VisitedNode prevNode, int depth, int linkLevel, int partitionId)
	{
		return new DijkstraVisitedNode(nodeId, costs, prevLinkId, prevNode, depth, linkLevel, partitionId, null);
	}
	
	
	protected AnalysisUtility.VisitedNode createNextElement(AnalysisUtility.VisitedNode next, LogicalNode currentNode, LogicalLink nextLink, LogicalNode nextNode, Object object, double linkCost, int linkLevel, int partitionId, HeavyPointOnNet[] initialPoints)
	{
		double[] costs = new double[lccs.length];
		costs[0] = linkCost;
		
		for (int i=1; i<lccs.length; i++)
			costs[i] = next.getCosts()[i] + lccs[i].getLinkCost(nextLink, currentNode.getId()) + nccs[i].getNodeCost(nextNode);

		// Component 0 is the link cost exactly as passed in. The other components add this link's
		// and nextNode's cost to the predecessor's totals.
		return new DijkstraVisitedNode(nextNode.getId(), costs, nextLink.getId(), next, next.getDepth()+1, linkLevel, partitionId, object);
	}


	protected int[] getUserDataCategories(LODNetworkConstraint constraint) 
	{
		return AnalysisUtility.getUserDataCategories(constraint, null, lccs, nccs, lls);
	}


	public LogicalLightSubPath[] nearestNeighbors(PointOnNet[] sp, int numNeighbors, int direction, LODNetworkConstraint constraint, LODGoalNode goalNode, boolean storeIntermediatePriIds) throws LODNetworkException 
	{		
		IdentifiablePriorityQueue pq = new IdentifiableBinaryHeap(numNeighbors * 10);
		LongHashMap visitedNodes = new LongHashMap(initialCapacity);
		int numLinkLevels = ne.getNetworkIO().readNumberOfLinkLevels();
		LabelSettingAlgorithm.Statistics statistics = new LabelSettingAlgorithm.Statistics(numLinkLevels);

		LODAnalysisInfo currentAI = null, nextAI = null;
		
		//is any analysis info needed?
		if (constraint!=null || lls.requiresAnalysisInfo()) 
		{ 
			currentAI = new LODAnalysisInfo(lccs, nccs, direction); 
			// Unless initial analysis info is set, both references point to the same object.
			nextAI = (this.initialAnalysisInfo!=null)? new LODAnalysisInfo(lccs, nccs, direction) : currentAI; 
		}

		int[] userDataCategories = getUserDataCategories(constraint);
		HeavyPointOnNet[] initialPoints = getHeavyPointsOnNet(sp, userDataCategories); 
		initialize(initialPoints, null, pq, currentAI, nextAI, direction);

		ArrayList<LogicalLightSubPath> lsps = new ArrayList<LogicalLightSubPath>(10);
		
		//----------------------------- start expansion ----------------------------
		int numExpansions = 0;
		int numFoundNeighbors = 0;
		// A request of zero or fewer neighbors dequeues nothing and returns an empty array.
		while (numFoundNeighbors<numNeighbors) 
		{
			AnalysisUtility.VisitedNode vn = (AnalysisUtility.VisitedNode) pq.deleteMin();
			
			//check stopping criterion
			if (vn == null)
			{ 
				logger.info("Number of neighbors found (" + numFoundNeighbors + ") is less than the number of neighbors requested (" + numNeighbors + ")");
				break; 
			} 

			numExpansions++;
			long currentNodeId = vn.getId();

			LogicalNetNode currentNode = expand(vn, null, pq, visitedNodes, userDataCategories, currentAI, nextAI, constraint, direction, statistics);

			//collect the node if it is a goal node that is not a start node
			if (currentNode != null && (goalNode==null || goalNode.isGoal(currentNode)) && !isStartNode(currentNodeId, sp))
			{
				lsps.add(prepareSubPath(initialPoints, null, vn, direction, storeIntermediatePriIds));
				numFoundNeighbors++;
			}
		} //end while
		
		logger.debug("Total number of rounds to find " + numNeighbors + " nearest neighbors from/to " + PointArrayToString(sp) + " is " + numExpansions, "Dijkstra", "nearestNeighbors");
		for (int i=1; i<=numLinkLevels; i++)
			logger.debug("Number of expansions on link level " + i + " is " + statistics.getNumExpansions(i), "Dijkstra", "nearestNeighbors");
		
		return (LogicalLightSubPath[]) lsps.toArray(new LogicalLightSubPath[0]);
	}

	

	public LogicalLightSubPath[] withinCost(PointOnNet[] sp, double costLimit, int direction, LODNetworkConstraint constraint, LODGoalNode goalNode, boolean storeIntermediatePriIds) throws LODNetworkException 
	{
		IdentifiablePriorityQueue pq = new IdentifiableBinaryHeap(initialCapacity);
		LongHashMap visitedNodes = new LongHashMap(initialCapacity);
		int numLinkLevels = ne.getNetworkIO().readNumberOfLinkLevels();
		LabelSettingAlgorithm.Statistics statistics = new LabelSettingAlgorithm.Statistics(numLinkLevels);

		LODAnalysisInfo currentAI = null, nextAI = null;
		
		//is any analysis info needed?
		if (constraint != null || lls.requiresAnalysisInfo()) 
		{ 
			currentAI = new LODAnalysisInfo(lccs, nccs, direction); 
			nextAI = (this.initialAnalysisInfo!=null)? new LODAnalysisInfo(lccs, nccs, direction) : currentAI; 
		}

		int[] userDataCategories = getUserDataCategories(constraint);
		HeavyPointOnNet[] initialPoints = getHeavyPointsOnNet(sp, userDataCategories);
		initialize(initialPoints, null, pq, currentAI, nextAI, direction);
		
		ArrayList<LogicalLightSubPath> lsps = new ArrayList<LogicalLightSubPath>(10);
		
		//----------------------------- start expansion ----------------------------
		int numExpansions = 0;
		AnalysisUtility.VisitedNode vn;
		// deleteMin returns the cheapest queued node. With non-negative costs, the first node over
		// the limit ends the search for all remaining nodes.
		while ( (vn = (AnalysisUtility.VisitedNode) pq.deleteMin()) != null && vn.getCosts()[0]<=costLimit) 
		{
			numExpansions++;
			long lastVisitedNodeId = vn.getId();

			LogicalNetNode currentNode = expand(vn, null, pq, visitedNodes, userDataCategories, currentAI, nextAI, constraint, direction, statistics);

			//collect goal nodes that are not start nodes
			if (goalNode==null || goalNode.isGoal(currentNode))
				if (!isStartNode(lastVisitedNodeId, sp))
					lsps.add(prepareSubPath(initialPoints, null, vn, direction, storeIntermediatePriIds));
		} //end while
	
		logger.debug("Total number of rounds to find nodes within cost " + costLimit + " from/to " + PointArrayToString(sp) + " is " + numExpansions, "Dijkstra", "withinCost");
		for (int i=1; i<=numLinkLevels; i++)
			logger.debug("Number of expansions on link level " + i + " is " + statistics.getNumExpansions(i), "Dijkstra", "withinCost");

		return (LogicalLightSubPath[]) lsps.toArray(new LogicalLightSubPath[0]);
	}


	private boolean isStartNode(long nodeId, PointOnNet[] spp) throws LODNetworkException 
	{
		for (int i=0; i<spp.length; i++)
			if (spp[i].isNode() && (spp[i].getNodeId() == nodeId))
				return true;
		return false;
	}


	public LogicalSubPath[] traceOut(PointOnNet[] sp, double costLimit, int direction, LODNetworkConstraint constraint, LODGoalNode goalNode) throws LODNetworkException 
	{
		ArrayList<LogicalSubPath> resultPaths = new ArrayList<LogicalSubPath>();
		int[] userDataCategories = getUserDataCategories(constraint);
		
		//get the light subpaths within costLimit from startPoint
		LogicalSubPath[] wicLsps = AnalysisUtility.lightSubPathsToSubPaths(this.withinCost(sp, costLimit, direction, constraint, goalNode, true));

		//all wic paths must be expanded via their last node (if that one is not in another path from previous expansions)
		for (int i=0; i<wicLsps.length; i++) resultPaths.add(wicLsps[i]);

		//---------------------------- nodes of currently known wic paths ----------------------------
		//direction 1 (STAR) follows the out links, direction 2 (RETRO) the in links
		LongHashMap wicPathForEndNode = new LongHashMap(wicLsps.length);
		for (int i=0; i<wicLsps.length; i++)
		{
			LogicalSubPath lsp = wicLsps[i];
			// Keyed by the node where expansion continues: the end node for STAR and the start
			// node for RETRO.
			long nodeId = -1;
			if (direction == 1) nodeId = lsp.getReferencePath().getEndNodeId();
			else nodeId = lsp.getReferencePath().getStartNodeId();
			wicPathForEndNode.put(nodeId, lsp);
		}

		LODAnalysisInfo ai = null;
		if (constraint!=null || lls.requiresAnalysisInfo()) 
			ai = new LODAnalysisInfo(lccs, nccs, direction);
		
		//---------------------------- paths continuing from startpoint ----------------------------
		addPathsExtendedFromStartPoints(resultPaths, sp, costLimit, direction, userDataCategories, constraint, ai);

		//---------------------------- paths continuing from last node in wic path ----------------------------
		addPathsExtendedFromWicPaths(resultPaths, wicPathForEndNode, sp, costLimit, direction, userDataCategories, constraint, ai);

		LogicalSubPath[] resultLsps = new LogicalSubPath[resultPaths.size()];
		resultPaths.toArray(resultLsps);
		return resultLsps;
	}


	private void addPathsExtendedFromStartPoints(ArrayList<LogicalSubPath> resultPaths, PointOnNet[] sp, double costLimit, int direction, int[] userDataCategories, LODNetworkConstraint constraint, LODAnalysisInfo ai) throws LODNetworkException
	{
		HeavyPointOnNet[] initialPoints = getHeavyPointsOnNet(sp, userDataCategories);

		for (int l=0; l<initialPoints.length; l++)
		{
			HeavyPointOnNet hpn = initialPoints[l];

			if (hpn.isNode())
			{
				long nodeId = hpn.getNodeId();
				LogicalNetNode currentNode = ne.getNetNode(nodeId, 1, userDataCategories);
				if (ai!=null)
				{
					ai.setStartPoint(new HeavyPointOnNet(currentNode.toStandAloneNode(), null));
					ai.setCurrentDepth(0);
					ai.setCurrentNode(currentNode);
					ai.setCurrentCosts(new double[lccs.length]);
				}

				//---------------------------- links of the current node ----------------------------
				int linkLevel = 1; //points are located only on link level 1
				// Start points lie only on link level 1, so their links are read from that level.
				int nodePartitionId = ne.getNodePartitionId(nodeId, linkLevel);
				LogicalNetNode node = ne.getPartition(nodePartitionId, linkLevel, userDataCategories).getNode(nodeId);
				LogicalNetLink[] links = (direction==1)? node.getOutLinks(false) : node.getInLinks(false);

				if (links!=null)
					for (int i=0; i<links.length; i++)
					{
						LogicalNetLink currentLink = links[i];
						if (currentLink==null || !currentLink.isActive()) continue;

						LogicalNetNode nextNode;
						// A link may be stored in either orientation, so the node on the far side
						// is picked by comparing ids.
						if (currentLink.getStartNode().getId()==node.getId())
							nextNode = currentLink.getEndNode();
						else
							nextNode = currentLink.getStartNode();

						//skip link if next node is not active
						if (!nextNode.isActive()) continue;
						
						if (constraint!=null || lls.requiresAnalysisInfo()) 
						{ 
							ai.setCurrentLink(null);
							ai.setCurrentNode(currentNode);
							ai.setNextNode(nextNode);
							ai.setNextLink(currentLink);
							double[] costs = new double[lccs.length];
							costs[0] = 0.0;
							ai.setCurrentCosts(costs);
							ai.setCurrentDepth(1);
						}

						long currentNodeId = nodeId;
						if (direction==2) currentNodeId = nextNode.getId();
						// In RETRO travel goes from nextNode toward this node, so the cost is
						// measured from nextNode.
						double tmpCosts0 = lccs[0].getLinkCost(currentLink, currentNodeId);
						// Used only when the whole link costs more than the limit, so it stays
						// below 1. For example, a limit of 4 on a link costing 10 gives 0.4 of the
						// link, measured from the travel origin.
						double percentage = costLimit / tmpCosts0;

						// Self-loops are skipped, and links whose whole cost fits within the limit
						// are not added here. Only links that the limit cuts partway produce a
						// partial path.
						if (nextNode.getId()!=nodeId && tmpCosts0 > costLimit && (constraint==null || constraint.isSatisfied(ai))) 
						{
							long[] linkIds = {currentLink.getId()};
							long[] nodeIds = new long[2];
							if (direction==1) { nodeIds[0] = nodeId; nodeIds[1] = nextNode.getId(); }
							else { nodeIds[0] = nextNode.getId(); nodeIds[1] = nodeId; } 
							double[] costs = new double[lccs.length];
							costs[0] = tmpCosts0;
							// nodeIds[0] is the travel origin in both directions.
							for (int k=1; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(currentLink, nodeIds[0]); }
							LogicalPathImpl lp = new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData) null);

							double[] subCosts = new double[costs.length];
							for (int k=0; k<subCosts.length; k++) { subCosts[k] = percentage * costs[k]; }
							LogicalSubPathImpl lsp = null;
							if (direction==1) 
								lsp = new LogicalSubPathImpl(lp, 0, 0, 0, percentage, subCosts, (CategorizedUserData) null);
							else
								lsp = new LogicalSubPathImpl(lp, 0, 1-percentage, 1, 1, subCosts, (CategorizedUserData) null);

							resultPaths.add(lsp);
						}
					} //end for
			}
			else //point on link
			{
				LogicalLink pol = hpn.getLink();
				double percentage = hpn.getPercentage();

				if (direction==1)
				{
					//starting on start node, following start->end direction - check if end node reached in either direction
					long currentNodeId = pol.getStartNodeId();
					double tmpCosts0 = lccs[0].getLinkCost(pol, currentNodeId);
					// Position on the link where the budget runs out, travelling toward the end
					// node. For example, starting at 0.2 with a link cost of 10 and a limit of 3
					// gives 0.5.
					double endPercentage = percentage + costLimit/tmpCosts0;
					// Only when the part ahead of the point costs at least the limit, so
					// endPercentage stays at or below 1.
					if (tmpCosts0 * (1-percentage) >= costLimit) 
					{
						long[] linkIds = {pol.getId()};
						long[] nodeIds = {pol.getStartNodeId(), pol.getEndNodeId()};
						double[] costs = new double[lccs.length];
						costs[0] = tmpCosts0;
						for (int k=1; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(pol, currentNodeId); }
						LogicalPathImpl lp = new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData) null);

						double[] subCosts = new double[costs.length];
						for (int k=0; k<subCosts.length; k++) { subCosts[k] = costs[k] * (costLimit/tmpCosts0); }
						LogicalSubPathImpl lsp = new LogicalSubPathImpl(lp, 0, percentage, 0, endPercentage, subCosts, (CategorizedUserData) null);
						
						resultPaths.add(lsp);
					}

					if (pol.isBidirected())
					{
						currentNodeId = pol.getEndNodeId();
						tmpCosts0 = lccs[0].getLinkCost(pol, currentNodeId);
						// Measured from the end node, where the point sits at 1-percentage.
						endPercentage = (1 - percentage) + costLimit/tmpCosts0;
						if (tmpCosts0 * percentage >= costLimit) 
						{
							long[] linkIds = {pol.getId()};
							long[] nodeIds = {pol.getEndNodeId(), pol.getStartNodeId()};
							double[] costs = new double[lccs.length];
							costs[0] = tmpCosts0;
							for (int k=1; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(pol, currentNodeId); }
							LogicalPathImpl lp = new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData) null);

							double[] subCosts = new double[costs.length];
							for (int k=0; k<subCosts.length; k++) { subCosts[k] = costs[k] * (costLimit/tmpCosts0); }
							LogicalSubPathImpl lsp = new LogicalSubPathImpl(lp, 0, (1-percentage), 0, endPercentage, subCosts, (CategorizedUserData) null);
							
							resultPaths.add(lsp);
						}
					}
				}
				else //RETRO
				{
					//starting on end node, following end->start direction - check if start node reached in either direction
					long currentNodeId = pol.getStartNodeId();
					double tmpCosts0 = lccs[0].getLinkCost(pol, currentNodeId);
					// Position where the budget runs out, travelling toward the start node. For
					// example, starting at 0.6 with a link cost of 10 and a limit of 4 gives 0.2.
					// The check below keeps it at or above 0.
					double startPercentage = percentage - costLimit/tmpCosts0;
					if (tmpCosts0 * percentage >= costLimit) 
					{
						long[] linkIds = {pol.getId()};
						long[] nodeIds = {pol.getStartNodeId(), pol.getEndNodeId()};
						double[] costs = new double[lccs.length];
						costs[0] = tmpCosts0;
						for (int k=1; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(pol, currentNodeId); }
						LogicalPathImpl lp = new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData) null);

						double[] subCosts = new double[costs.length];
						for (int k=0; k<subCosts.length; k++) { subCosts[k] = costs[k] * (costLimit/tmpCosts0); }
						LogicalSubPathImpl lsp = new LogicalSubPathImpl(lp, 0, startPercentage, 0, percentage, subCosts, (CategorizedUserData) null);

						resultPaths.add(lsp);
					}

					if (pol.isBidirected())
					{
						currentNodeId = pol.getEndNodeId();
						tmpCosts0 = lccs[0].getLinkCost(pol, currentNodeId);
						// Measured from the end node, so the point sits at 1-percentage on this
						// reversed path.
						startPercentage = (1 - percentage) - costLimit/tmpCosts0;
						if (tmpCosts0 * (1 - percentage) >= costLimit) 
						{
							long[] linkIds = {pol.getId()};
							long[] nodeIds = {pol.getEndNodeId(), pol.getStartNodeId()};
							double[] costs = new double[lccs.length];
							costs[0] = tmpCosts0;
							for (int k=1; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(pol, currentNodeId); }
							LogicalPathImpl lp = new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData) null);

							double[] subCosts = new double[costs.length];
							for (int k=0; k<subCosts.length; k++) { subCosts[k] = costs[k] * (costLimit/tmpCosts0); }
							LogicalSubPathImpl lsp = new LogicalSubPathImpl(lp, 0, startPercentage, 0, (1 - percentage), subCosts, (CategorizedUserData) null);
							
							resultPaths.add(lsp);
						}
					}
				} //end else RETRO
			} //end point on link
		} //end for points = startpoints
	}


	private void addPathsExtendedFromWicPaths(ArrayList<LogicalSubPath> resultPaths, LongHashMap wicPathForEndNode, PointOnNet[] sp, double costLimit, int direction, int[] userDataCategories, LODNetworkConstraint constraint, LODAnalysisInfo ai) throws LODNetworkException
	{
		long[] vnIds = wicPathForEndNode.keys();

		for (int i=0; i<vnIds.length; i++)
		{
			//---------------------------- path for current node ----------------------------
			long nodeId = vnIds[i];
			LogicalSubPath lsp = (LogicalSubPath) wicPathForEndNode.get(nodeId);
			LogicalPath lp = lsp.getReferencePath();
			double[] pathCosts = lp.getCosts();
			double[] subPathCosts = lsp.getCosts();

			// A path that already uses the whole budget is not extended.
			if (subPathCosts[0]>=costLimit) continue; //last node is already out of limit, skip it

			int linkLevel = 1; //points are located only on link level 1
			int nodePartitionId = ne.getNodePartitionId(nodeId, linkLevel);
			LogicalPartition partition = ne.getPartition(nodePartitionId, linkLevel, userDataCategories);
			LogicalNetNode node = ne.getNetNode(nodeId, linkLevel, userDataCategories);

			//---------------------------- links of the current node ----------------------------
			LogicalNetLink[] links = (direction==1)? node.getOutLinks(false) : node.getInLinks(false);
			
			if (links!=null)
				for (int j=0; j<links.length; j++)
				{
					LogicalNetLink currentLink = links[j];
					if (currentLink==null || !currentLink.isActive()) continue;

					LogicalNetNode nextNode;
					if (currentLink.getStartNode().getId()==node.getId())
						nextNode = currentLink.getEndNode();
					else
						nextNode = currentLink.getStartNode();

					//skip link if next node is not active
					if (!nextNode.isActive()) continue;

					if (ai!=null)
					{
						long[] linkIds = lp.getLinkIds(); //direction STAR : LINK IDS E=FORWARD ORDER (VOM STARTKNOTEN ZUM ENDKNOTEN), RETRO: RUECKWAERTSORDNUNG (VOM ENDKNOTEN ZUM STARTKNOTEN)
						// The swap loop stops at length/2, so the middle element of an odd-length
						// array stays in place. For example, {a,b,c} becomes {c,b,a}.
						if (direction==2) //bring link ids to forward order
							for (int k=0; k<linkIds.length/2; k++)
							{
								long tmp = linkIds[k];
								linkIds[k] = linkIds[linkIds.length - 1 - k];
								linkIds[linkIds.length - 1 - k] = tmp;
							}
						long currentLinkId = -1;
						LogicalNetLink currentNetLink = null;
						if (linkIds.length>=1) 
						{ 
							currentLinkId = linkIds[linkIds.length-1]; //RETURNS LAST ID IN ARRAY - (STAR: END NODE; RETRO: START NODE)
							currentNetLink = partition.getLink(currentLinkId); 
						}

						ai.setCurrentLink(currentNetLink);
						ai.setCurrentNode(node);
						ai.setNextNode(nextNode);
						ai.setNextLink(currentLink);
						ai.setCurrentCosts(lsp.getCosts());
						ai.setCurrentDepth( lp.getLinkIds().length + 1 );
					}

					//do not add next node if in sp (startpoints always are nodes here, because midpoints are checked in previous step)
					boolean isNextNodeStartNode = false;
					for (int k=0; k<sp.length; k++)
					{
						PointOnNet pon = sp[k]; 
						if (pon.isNode() && pon.getNodeId() == nextNode.getId()) { isNextNodeStartNode = true; break; }
					}
					
					//expand nextNode if not already visited (possibly visited during expansion from startpoint) and constraint is not violated
					if (!isNextNodeStartNode && !wicPathForEndNode.containsKey(nextNode.getId()) && (constraint==null || constraint.isSatisfied(ai))) 
					{
						long[] linkIds = null; long[] nodeIds = null;

						//---------------------------- linkids ----------------------------
						long[] currentIds = lp.getLinkIds();
						linkIds = new long[currentIds.length+1];
						if (direction==1)
							{ for (int k=0; k<currentIds.length; k++) { linkIds[k] = currentIds[k]; }
							linkIds[currentIds.length] = currentLink.getId(); }
						else
							{ linkIds[0] = currentLink.getId();
							for (int k=0; k<currentIds.length; k++) { linkIds[k+1] = currentIds[k]; }}

						//---------------------------- nodeids ----------------------------
						currentIds = lp.getNodeIds();
						nodeIds = new long[currentIds.length+1];
						if (direction==1)
							{ for (int k=0; k<currentIds.length; k++) { nodeIds[k] = currentIds[k]; }
							nodeIds[currentIds.length] = nextNode.getId(); }
						else
							{ nodeIds[0] = nextNode.getId(); 
							for (int k=0; k<currentIds.length; k++) { nodeIds[k+1] = currentIds[k]; }}

						//---------------------------- costs ----------------------------
						double[] costs = new double[lccs.length];
						// The link cost is taken from the node the link is left from. In STAR that
						// is the node just before nextNode; in RETRO it is nextNode at index 0.
						if (direction==1)
							{ for (int k=0; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(currentLink, nodeIds[nodeIds.length-2]); }} //attention link direction
						else
							{ for (int k=0; k<costs.length; k++) { costs[k] = lccs[k].getLinkCost(currentLink, nodeIds[0]); }}
						
						// Fraction of this link that the remaining budget covers, using cost
						// component 0. For example, a limit of 10 with 7 already spent and a link
						// cost of 6 gives 0.5. The same fraction scales every component below.
						double percentage = (costLimit-subPathCosts[0])/costs[0]; //first cost component gets relative to
						
						// Indexes pathCosts and costs with nccs.length, so nccs and lccs must have
						// the same length here.
						double[] totalCosts = new double[nccs.length];
						for (int k = 0; k < totalCosts.length; k++)
							totalCosts[k] = (pathCosts[k] + nccs[k].getNodeCost(node) + (costs[k]));

						LogicalPathImpl newLP = new LogicalPathImpl(linkIds, nodeIds, totalCosts, (CategorizedUserData) null);

						//---------------------------- subpathcosts ----------------------------
						double[] newSubPathCosts = new double[nccs.length];
						for (int k=0; k<newSubPathCosts.length; k++)
							newSubPathCosts[k] = subPathCosts[k] + costs[k] * percentage;

						LogicalSubPathImpl newLSP = null;
						if (direction==1)
							newLSP = new LogicalSubPathImpl(newLP, lsp.getStartLinkIndex(), lsp.getStartPercentage(), linkIds.length-1, percentage, newSubPathCosts, (CategorizedUserData) null);
						else
							newLSP = new LogicalSubPathImpl(newLP, 0, 1-percentage, linkIds.length-1, lsp.getEndPercentage(), newSubPathCosts, (CategorizedUserData) null);

						resultPaths.add(newLSP);
					}
				} //end for links
		} //end for nodes
	}


	public TopoBuffer topoBuffer(PointOnNet[] sp, double costLimit, int direction, LODNetworkConstraint constraint) throws LODNetworkException
	{
		TopoBuffer tb = new TopoBuffer(costLimit);

		IdentifiablePriorityQueue pq = new IdentifiableBinaryHeap(initialCapacity);
		LongHashMap visitedNodes = new LongHashMap(initialCapacity);
		int numLinkLevels = ne.getNetworkIO().readNumberOfLinkLevels();
		LabelSettingAlgorithm.Statistics statistics = new LabelSettingAlgorithm.Statistics(numLinkLevels);

		LODAnalysisInfo currentAI = null, nextAI = null;
		
		//is any analysis info needed?
		if (constraint != null || lls.requiresAnalysisInfo()) 
		{ 
			currentAI = new LODAnalysisInfo(lccs, nccs, direction); 
			nextAI = (this.initialAnalysisInfo!=null)? new LODAnalysisInfo(lccs, nccs, direction) : currentAI; 
		}

		int[] userDataCategories = getUserDataCategories(constraint);
		HeavyPointOnNet[] initialPoints = getHeavyPointsOnNet(sp, userDataCategories);
		initialize(initialPoints, null, pq, currentAI, nextAI, direction);
		
		//----------------------------- start expansion ----------------------------
		int numExpansions = 0;
		AnalysisUtility.VisitedNode vn = (AnalysisUtility.VisitedNode) pq.deleteMin();
		while (vn != null) 
		{
			numExpansions++;
			long lastVisitedNodeId = vn.getId();
			
			boolean stopExpansion = false;
			double[] costs = vn.getCosts();

			//-------------------- central points ----------------------------
			if (costs[0]==0)
				tb.addCentralPoint(new PointOnNet(lastVisitedNodeId));

			//-------------------- add links ----------------------------
			if (costs[0]>0)
			{
				// A node beyond the limit contributes only the clipped part of its incoming link.
				// It is neither added nor expanded.
				if (costs[0]>costLimit) stopExpansion = true;

				double percentage = 0;
				double newPercentage = 1;

				//calculate percentage of next link
				long prevLinkId = vn.getPrevLink();
				AnalysisUtility.VisitedNode prevVn = vn.getPrevNode();

				LogicalLink prevLink;
				if (prevVn!=null)
					prevLink = ne.getPartition(ne.getNodePartitionId(prevVn.getId(), prevVn.getLinkLevel()), prevVn.getLinkLevel(), userDataCategories).getLink(prevLinkId).toStandAloneLink();
				else
					prevLink = ne.getPartition(ne.getNodePartitionId(lastVisitedNodeId, vn.getLinkLevel()), vn.getLinkLevel(), userDataCategories).getLink(prevLinkId).toStandAloneLink();

				double[] startCosts = new double[lccs.length];
				double[] endCosts = new double[lccs.length];
				for (int i=0; i<lccs.length; i++)
				{
					startCosts[i] = lccs[i].getLinkCost(prevLink, prevLink.getStartNodeId());
					endCosts[i] = lccs[i].getLinkCost(prevLink, prevLink.getEndNodeId());
				}

				// True when the link was traversed from its start node to its end node. The
				// segment cost is then taken from the start node, otherwise from the end node.
				boolean isStarLinkDirection = (lastVisitedNodeId != prevLink.getStartNodeId())? true : false;
				double segmentLength = startCosts[0];
				if (!isStarLinkDirection) segmentLength = endCosts[0];

				if (prevVn!=null)
				{
					//the cost limit is exceeded on this link: cut it where the limit is reached
					if (stopExpansion)
						newPercentage = (costLimit-tb.getNodeCosts(prevVn.getId())[0]) / segmentLength;
				}
				else //midpoint
				{
					// The node was reached directly from a start point on this link. With a cost
					// of 3 and a segment of 10, the point lies at 0.7 in travel orientation.
					percentage = 1 - (costs[0]/segmentLength);
					if (stopExpansion) newPercentage = percentage + costLimit/segmentLength;
				}

				if (!isStarLinkDirection)
				{
					// Converts both positions into the link's own start-to-end orientation. For
					// example, 0.7 becomes 0.3.
					percentage = 1 - percentage;
					newPercentage = 1 - newPercentage;
				}

				if (prevVn==null)
					tb.addCentralPoint(new PointOnNet(prevLinkId, percentage));

				TopoBuffer.DoubleInterval[] newDI = new TopoBuffer.DoubleInterval[1];
				newDI[0] = new TopoBuffer.DoubleInterval(percentage, newPercentage);
				tb.addLinkIntervals(new TopoBuffer.LinkIntervals(prevLink, newDI), startCosts, endCosts);
			} //end is not start node
			
			if (stopExpansion) 
			{
				vn = (AnalysisUtility.VisitedNode) pq.deleteMin();
				continue;
			}
			
			//-------------------- add node and expand ----------------------------
			tb.addNode(ne.getNode(lastVisitedNodeId, userDataCategories), costs);
			expand(vn, null, pq, visitedNodes, userDataCategories, currentAI, nextAI, constraint, direction, statistics);

			//go on with next node to expand - iterations end when pq is empty
			vn = (AnalysisUtility.VisitedNode) pq.deleteMin();
		} //end while - no more nodes to expand found

		//----------------------------- expand from wic nodes ----------------------------
		addLinksExtendedFromWicNodes(tb, costLimit, userDataCategories, direction);

		logger.debug("Total number of rounds to find topubuffer within cost " + costLimit + " from/to " + PointArrayToString(sp) + " is " + numExpansions, "Dijkstra", "topoBuffer");
		for (int i=1; i<=numLinkLevels; i++)
			logger.debug("Number of expansions on link level " + i + " is " + statistics.getNumExpansions(i), "Dijkstra", "topoBuffer");

		return tb;
	}


	private void addLinksExtendedFromWicNodes(TopoBuffer tb, double costLimit, int[] userDataCategories, int direction) throws LODNetworkException
	{
		TopoBuffer.TopoElements topoElements = tb.getTopoElements();
		LogicalNode[] nodes = topoElements.getNodes();

		for (int i=0; i<nodes.length; i++)
		{
			//---------------------------- path for current node ----------------------------
			LogicalNode myNode = nodes[i];
      long nodeId = myNode.getId();

			int linkLevel = 1; //points are located only on link level 1
			LogicalNetNode node = ne.getNetNode(myNode.getId(), linkLevel, userDataCategories);

			//---------------------------- links of the current node ----------------------------
			LogicalNetLink[] links = (direction==1)? node.getOutLinks(false) : node.getInLinks(false);
			if (links!=null)
				for (int j=0; j<links.length; j++)
				{
					LogicalNetLink currentLink = links[j];
					if (currentLink==null || !currentLink.isActive()) continue; //skip inactive links
					// Links already in the buffer were added during expansion and must not be
					// added twice.
					if (topoElements.hasLink(currentLink.getId())) continue; //skip all links that were already added

					LogicalNetNode nextNode = currentLink.getEndNode(); //STAR direction
					if (nextNode.getId() == nodeId) nextNode = currentLink.getStartNode(); //RETRO direction

					//(only) add the complete link if the next node on the other end of the link is in wic - here we know that the link wasn't added so far
					if (topoElements.hasNode(nextNode.getId()))
					{
						TopoBuffer.DoubleInterval[] intervals = new TopoBuffer.DoubleInterval[1];
						intervals[0] = new TopoBuffer.DoubleInterval(0, 1);
						addLink(tb, currentLink.toStandAloneLink(), intervals);
					}
					else  //add part of link until wic cost limit is reached
					{
						//add link until (costlimit - costsAt(node)) is reached		
						double[] costsAtWicLastNode = tb.getNodeCosts(nodeId);
						// Only a node with budget left can extend partway along a link.
						if (costsAtWicLastNode[0] < costLimit)
						{
							long currentNodeId = nodeId;
							if (direction==2) currentNodeId = nextNode.getId();
				
							// Cost is measured from this node in STAR and from nextNode in RETRO,
							// matching the direction of travel.
							double percentage = (costLimit - costsAtWicLastNode[0]) / lccs[0].getLinkCost(currentLink, currentNodeId);
							double startPercentage = 0;
							
							// For a link reached at its end node, the interval runs back from 1.
							// For example, a percentage of 0.3 becomes the interval 1 to 0.7.
							if (currentLink.getStartNodeId()==nextNode.getId())
							{
								startPercentage = 1; //take percentage from start node ('wrong way round')
								percentage = 1 - percentage;
							}

							TopoBuffer.DoubleInterval[] intervals = new TopoBuffer.DoubleInterval[1];
							intervals[0] = new TopoBuffer.DoubleInterval(startPercentage, percentage);
							addLink(tb, currentLink.toStandAloneLink(), intervals);
						}
					}
				}
		}
	}


	private void addLink(TopoBuffer tb, LogicalLink sal, TopoBuffer.DoubleInterval[] intervals) throws LODNetworkException
	{
		double[] startCosts = new double[lccs.length];
		double[] endCosts = new double[lccs.length];
		for (int k=0; k<lccs.length; k++)
		{
			startCosts[k] = lccs[k].getLinkCost(sal, sal.getStartNodeId());
			endCosts[k] = lccs[k].getLinkCost(sal, sal.getEndNodeId());
		}

		tb.addLinkIntervals(new TopoBuffer.LinkIntervals(sal, intervals), startCosts, endCosts);
	}


	
	/**
	 * Visited node that holds one cost value per cost component. The array is stored as given, not
	 * copied.
	 */
	protected static class DijkstraVisitedNode extends AnalysisUtility.VisitedNode
	{
		double[] costs; 
		
		/**
		 * Creates a new instance of a Dijkstra visited node.
		 * @param costs an array containing the cost value for each cost component
		 * @param id the id of the node corresponding to the visited node
		 * @param prevLinkId the id of the link from where the node was visited
		 * @param prevVn the <code>DijkstraVisitedNode<code> from where the node was visited 
		 */
		DijkstraVisitedNode(long id, double[] costs, long prevLinkId, AnalysisUtility.VisitedNode prevVn, int depth, int linkLevel, int partitionId, Object extraObject)
		{
			super.init(id, prevLinkId, prevVn, depth, linkLevel, partitionId, extraObject);
			this.costs = costs;
		}
		
		
		/**
		 * Return the cost values currently associated with the node
		 * @return an array containing the cost value for each cost component
		 */
		protected double[] getCosts()
		{
			return costs;
		}
	}
}
