package oracle.spatial.network.lod;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.spatial.util.Logger;

/**
 * <code>NetworkAnalyst</code> is the entry point of the network analysis functionality.
 * It encapsulates the network analysis algorithms (nearest neighbors, within cost,
 * trace out and trace in, shortest paths, connectivity, minimum cost spanning tree,
 * traveling salesman, k shortest paths and topological buffers) together with the
 * link and node cost calculators used by them.
 */

public class NetworkAnalyst
{
  private static final Logger logger = Logger.getLogger(NetworkAnalyst.class.getName());
      
  /** Constant for breadth first search algorithm */
  public static final int BREADTH_FIRST_SEARCH = 0;
  /** Constant for depth first search algorithm */
  public static final int DEPTH_FIRST_SEARCH = 1;

  private final static int MAX_HIGH_LEVEL_NODES_TO_CONSIDER = 4;
  /** Maximum number of linklevel neighbors to consider when connecting a given point
   *  (on node or on link) to the search link level */
  private final static int NUM_MAX_LINKLEVEL_NEIGHBORS_LLS = 4;
  /** Multiplier for cost thresholds */
  private final static int COST_MULTIPLIER = 1;


  /**
   * Starts with one default link calculator; its cost array index 0 is the one the threshold code
   * reads.
   */
  private LinkCostCalculator[] lccs = { DefaultLinkCostCalculator.getLinkCostCalculator() };
  /**
   * Starts with one default node calculator.
   */
  private NodeCostCalculator[] nccs = { DefaultNodeCostCalculator.getNodeCostCalculator() };
  
  private NetworkExplorer ne;

  /** Constructor */
  NetworkAnalyst(NetworkIO networkIO) throws LODNetworkException 
  {
    // All analyses share this one explorer and its network updates and partition cache.
    ne = new NetworkExplorer(networkIO);
  }

  /** Get the encapsulated <code>NetworkExplorer</code> object in this object.*/
  public NetworkExplorer getNetworkExplorer() 
  {
    return ne;
  }

  /** Place network updates
   *  @param networkUpdates a set of network updates representing the delta on links and/or nodes
   * */
  public void setNetworkUpdates(HashMap<Integer, NetworkUpdate> networkUpdates) 
  {
    // The map is keyed by link level; mcst and kShortestPaths read and change it per level.
    ne.setNetworkUpdates(networkUpdates);
  }
 
  /** Place network updates,
  *  @param networkUpdates a set of network updates representing the delta on links and/or nodes
  **/
  public void setNetworkUpdate(HashMap<Integer, NetworkUpdate> networkUpdates) 
  {
    // Same effect as setNetworkUpdates.
    ne.setNetworkUpdates(networkUpdates);
  }
 
  /** Reset link and node cost calculators to the default ones.  */
  public void resetCostCalculators() 
  {
    // New arrays are created rather than filled in place, so arrays handed out earlier by the
    // getters keep their old calculators.
    lccs =  new LinkCostCalculator[1];
    lccs[0] = DefaultLinkCostCalculator.getLinkCostCalculator();

    nccs =  new NodeCostCalculator[1];
    nccs[0] = DefaultNodeCostCalculator.getNodeCostCalculator();
  }

  /** Set specified link cost calculator. Overwrite the previously set link cost calculator(s).
   *  @param lcc the link cost calculator
   */
  public void setLinkCostCalculator(LinkCostCalculator lcc) 
  {
    // Replaces the whole array with one entry, dropping any calculators set through
    // setLinkCostCalculators.
    lccs =  new LinkCostCalculator[1];
    lccs[0] = lcc;
  }

  /** Get link cost calculator.
   *  @return the first link cost calculator in the array of calculators
   */
  public LinkCostCalculator getLinkCostCalculator() 
  {
    // Reads index 0, so an empty array set through setLinkCostCalculators makes this throw.
    return lccs[0];
  }

  /** Set specified node cost calculator. Overwrite the previously set node cost calculator(s).
   *  @param ncc the node cost calculator
   */
  public void setNodeCostCalculator(NodeCostCalculator ncc) 
  {
    // Replaces the whole array with one entry, dropping any calculators set through
    // setNodeCostCalculators.
    nccs =  new NodeCostCalculator[1];
    nccs[0] = ncc;
  }

  /** Get node cost calculator.
   *  @return the first node cost calculator in the array of calculators
   */
  public NodeCostCalculator getNodeCostCalculator() 
  {
    // Reads index 0, so an empty array set through setNodeCostCalculators makes this throw.
    return nccs[0];
  }

  /** Set multiple link cost calculators.
   *  @param lccs array of link cost calculators
   */
  public void setLinkCostCalculators(LinkCostCalculator[] lccs)
  {
    // The array is stored as given. Each algorithm object is built per call from it, so later
    // edits to the array affect later calls.
    this.lccs = lccs;
  }

  /** Get multiple link cost calculators.
   *  @return array of link cost calculators
   */
  public LinkCostCalculator[] getLinkCostCalculators()
  {
    // Returns the array held by this object, so changes made through it take effect here.
    return this.lccs;
  }

  /** Set multiple node cost calculators.
   *  @param nccs array of node cost calculators
   */
  public void setNodeCostCalculators(NodeCostCalculator[] nccs)
  {
    // The array is stored as given; the number of node costs per path entry follows its length.
    this.nccs = nccs;
  }

  /** Get multiple node cost calculators.
   *  @return array of node cost calculators
   */
  public NodeCostCalculator[] getNodeCostCalculators()
  {
    // Returns the array held by this object, so changes made through it take effect here.
    return this.nccs;
  }

  /** Get a link level selector that dynamically chooses the search link level
   *  during the search algorithm.<br>
   *  This method is used by the A* algorithm to get an adaptive search link level.
   *  For more information about the A* algorithm, see {@link #shortestPathAStar shortestPathAStar}.
   *
   *  @param maxLinkLevel the desired maximum link level
   *  @param costFunction the cost function for the A* algorithm
   *  @param costThreshold a cost value used in the method
   *    {@link #shortestPathAStar(PointOnNet, PointOnNet, int, LODNetworkConstraint, HeuristicCostFunction, double) shortestPathAStar}
   *  @param startNet the start point on the underlying network to consider 
   *  @param endNet the end point on the underlying network to consider 
   *  @param neighborCount used by the method to determine the start and end cost threshold
   *  @param costMultiplier used by the method to determine the start and end cost threshold
   *  @param filter the query constraint on links
   */
  public LinkLevelSelector getDynamicLinkLevelSelector(int maxLinkLevel, HeuristicCostFunction costFunction,
                                      double costThreshold, PointOnNet startNet, PointOnNet endNet,
                                      int neighborCount, double costMultiplier,
                                      LODNetworkConstraint filter) throws LODNetworkException 
  {
    // At most one level means there is no higher level to move to. A level-1 selector is returned,
    // and no neighbor search is run.
    if(maxLinkLevel <= 1)
      return new DummyLinkLevelSelector(1);

    // The start threshold comes from an outgoing search from startNet. The end threshold comes
    // from a reaching search into endNet. Both run from level 1 up to maxLinkLevel.
    LogicalSubPath[] startPaths = nearestNeighbors(startNet, neighborCount, 
                                                   1, maxLinkLevel, filter, null);

    // the start cost threshold stays infinite unless all requested neighbors were found
    double startCostThreshold = Double.POSITIVE_INFINITY; 
    // Example: neighborCount 4 and costMultiplier 1.5, with the fourth path costing 80, give a
    // start threshold of 120. Fewer than 4 paths leave it at infinity.
    if(startPaths != null && startPaths.length == neighborCount)
    {
      // the last path gives the greatest cost threshold
      startCostThreshold = costMultiplier * startPaths[startPaths.length-1].getCosts()[0];
    }

    LogicalSubPath[] endPaths = nearestReachingNeighbors(endNet, neighborCount, 
                                              1, maxLinkLevel,  filter, null);

    // the end cost threshold stays infinite unless all requested neighbors were found
    double endCostThreshold = Double.POSITIVE_INFINITY; 
    if(endPaths != null && endPaths.length == neighborCount)
    {
      // the last path gives the greatest cost threshold
      endCostThreshold = costMultiplier * endPaths[endPaths.length-1].getCosts()[0];
    }

      // Logs the thresholds handed to the selector; an infinite value here means too few neighbors
      // were found.
      logger.debug("DynamicLinkLevelSelector parameters: \n"+
                   "maxLinkLevel="+maxLinkLevel+"; \n"+
                   "costThreshold="+costThreshold+"; \n"+
                   "startCostThreshold="+startCostThreshold+"; \n"+                   
                   "endCostThreshold="+endCostThreshold,
                   "NetworkAnalyst", "getDynamicLinkLevelSelector");

    return new DynamicLinkLevelSelector(maxLinkLevel, costFunction, costThreshold, 
                                        startCostThreshold, endCostThreshold);
  }


  // find the shortest path from the start points to the nearest 
  // node on the link level
  private LogicalSubPath connectToNodeOnLinkLevel(PointOnNet[] startNets, 
                                                  int startNetLinkLevel,
                                                  int searchType,  // 0: any direction, 1: outgoing, 2: incoming
                                                  int numberOfLogicalLevel,
                                                  LODNetworkConstraint filter)
                                                  throws LODNetworkException
  {
    LogicalSubPath result = null;
    LogicalLightSubPath[] tmpResult = null;

    // Null is returned when the start is already on or above the search level, or when no neighbor
    // is found. Callers turn null into an exception.
    if(startNetLinkLevel < numberOfLogicalLevel)
    {
      // This asks for exactly one neighbor. The search starts on level 1 with the target level as
      // goal level, no extra goal node and full paths. The result is the nearest way up to the
      // search level.
      tmpResult = nearestNeighborsInternal(startNets, 1, searchType, 1, numberOfLogicalLevel,
                                           filter, null, true);
      if(tmpResult != null && tmpResult.length > 0)
        result = (LogicalSubPath) tmpResult[0];
    }

    return result;
  }
  
  /**
   *  Finds one or more nearest points (nodes or on links) of the specified input point
   *  on the underlying link level (forward search).
   *
   *   @param pon start (base) point for calculating nearest neighbors (a node or a point on a link)
   *   @param number the number of nearest neighbors to find
   *   @param lco filter for links 
   *   @param heuristicCostFunction goal node used to determine which node is a nearest neighbor
   *   @return the nearest neighbors
   */
  public LogicalSubPath[] nearestNeighbors(PointOnNet pon, int number,
                                     LODNetworkConstraint lco,
                                     LODGoalNode heuristicCostFunction)
    throws LODNetworkException 
  {
    return nearestNeighbors(pon, number, 1, 1, lco, heuristicCostFunction);
  }

  /** Find a number of the nearest neighbors via the specified link level.
   *  @param start The start point on the underlying network to consider 
   *  @param number The number of the nearest neighbors
   *  @param goalLevel  the maximum level to explore  
   *  @param filter the query constraint on links
   *  @param goalNode used to determine the nearest neighbor <br>
   *        (note that if you want to transfer to a upper level link, you can add <code>LinkLevelGoalNode</code> 
   *        to the input goal node using the <code>GoalNodeOperator.and(LODGoalNode...goalNodes)</code> method.
   */  
  public LogicalSubPath[] nearestNeighbors(PointOnNet start, int number,
                                     int goalLevel,
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return nearestNeighbors(start, number, 1, goalLevel, filter, goalNode);                                     
  }

  /** 
   * Find a number of the nearest neighbors via the specified link level.
   * @param start The point on the underlying network to consider
   * @param number The number of the nearest neighbors
   * @param startLevel The link level of the start network
   * @param goalLevel The link level goal node to consider
   * @param filter The query constraint on links.
   * @param goalNode The link level used to determine goal node
   */  
  public LogicalSubPath[] nearestNeighbors(PointOnNet start, int number,
                                           int startLevel,
                                           int goalLevel,
                                           LODNetworkConstraint filter,
                                           LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return nearestNeighbors(new PointOnNet[] { start }, number, 
                            startLevel, goalLevel, 
                            filter, goalNode);
  }

  /** 
   * Find a number of the nearest neighbors via the specified link level.
   * @param startPoints The points on the underlying network to consider
   * @param number The number of the nearest neighbors
   * @param startLinkLevel The link level of the start network
   * @param goalLinkLevel The link level goal node to consider
   * @param filter The query constraint on links.
   * @param goalNode The link level used to determine the goal node
   */  
  public LogicalSubPath[] nearestNeighbors(PointOnNet[] startPoints, int number,
                                     int startLinkLevel,
                                     int goalLinkLevel,   
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Search type 1 follows outgoing links. Full paths are built and then converted to subpaths.
    return AnalysisUtility.lightSubPathsToSubPaths(nearestNeighborsInternal(startPoints,
                                                                            number, 
                                                                            1, 
                                                                            startLinkLevel, goalLinkLevel, 
                                                                            filter, goalNode, true));
  }

  /** Find a number of the nearest neighbors via the specified link level.
   *  Only essential data objects in the <code>LogicalLightSubPath</code> data model are kept.
   *  @param startPoints the points on the underlying network to consider
   *  @param number The number of the nearest neighbors
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to explore
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   *  @see LogicalSubPath
   *  @see LogicalLightPath
   */
  public LogicalLightSubPath[] nearestNeighborsLight(PointOnNet[] startPoints, int number,
                                     int startLinkLevel,
                                     int goalLinkLevel,   
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Same search without full paths; the light results keep only end nodes, link ids, counts and
    // costs.
    return nearestNeighborsInternal(startPoints, number, 1, startLinkLevel, goalLinkLevel, 
                                    filter, goalNode, false);
  }

  /** Find one or more nearest points (nodes or on links) that can reach the specified
  *   input point on the underlying link level (reverse search).
  *   @param pon start node for calculating nearest reaching neighbors
  *   @param number the number of nearest neighbors to find
  *   @param lco condition to filter links 
  *   @param heuristicCostFunction goal node used to determine which node is a nearest neighbor
  *   @return the nearest reaching neighbors 
  */
  public LogicalSubPath[] nearestReachingNeighbors(PointOnNet pon, int number, 
     LODNetworkConstraint lco,
     LODGoalNode heuristicCostFunction) throws LODNetworkException 
  {
    return nearestReachingNeighbors(pon, number, 1, lco, heuristicCostFunction);
  }

  /** Find the nearest reaching neighbors via specified link level.
   *  @param start the start point on the underlying network to consider 
   *  @param number the number of the nearest neighbors
   *  @param goalLevel the goal node link level to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node  
   */
  public LogicalSubPath[] nearestReachingNeighbors(PointOnNet start, int number,
                                      int goalLevel,                                        
                                      LODNetworkConstraint filter,
                                      LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return nearestReachingNeighbors(start, number, 1, goalLevel, filter, goalNode);                                      
  }

  /**
   * Find the nearest reaching neighbors via specified link level.
   * @param start The start point on the underlying network
   * @param number The neighbor number
   * @param startLinkLevel The link level of the start network
   * @param goalLinkLevel The link level goal node to consider
   * @param filter The query constraint on links
   * @param goalNode The link level used to determine the goal node
   */
  public LogicalSubPath[] nearestReachingNeighbors(PointOnNet start, int number,
                                              int startLinkLevel, int goalLinkLevel,                                        
                                              LODNetworkConstraint filter,
                                              LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return nearestReachingNeighbors(new PointOnNet[] { start }, number, 
                                    startLinkLevel, goalLinkLevel, filter, goalNode);
  }
  
  /**
   * Find the nearest reaching neighbors via specified link level.
   * @param startPoints The start points on the underlying network
   * @param number The neighbor number
   * @param startLinkLevel The link level of the start network
   * @param goalLinkLevel The link level goal node to consider
   * @param filter The query constraint on links
   * @param goalNode The link level used to determine the goal node
   */
  public LogicalSubPath[] nearestReachingNeighbors(PointOnNet[] startPoints, int number,
                                                   int startLinkLevel, int goalLinkLevel,
                                                   LODNetworkConstraint filter,
                                                   LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Search type 2 follows incoming links, giving points that can reach the start points.
    return AnalysisUtility.lightSubPathsToSubPaths(nearestNeighborsInternal(startPoints,
                                                                            number, 
                                                                            2, 
                                                                            startLinkLevel, goalLinkLevel, 
                                                                            filter, goalNode, true));
  }

  /** Find the nearest reaching neighbors via specified link level.
   *  Only essential data objects in the <code>LogicalLightSubPath</code> data model are kept.
   *  @param startPoints the start points on the underlying network to consider
   *  @param number the neighbor number
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalLightSubPath[] nearestReachingNeighborsLight(PointOnNet[] startPoints, int number,
                                                   int startLinkLevel, int goalLinkLevel,
                                                   LODNetworkConstraint filter,
                                                   LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Reverse search without full paths.
    return nearestNeighborsInternal(startPoints, number, 2, 
                                    startLinkLevel, goalLinkLevel, 
                                    filter, goalNode, false);
  }
  
  /* 
   * Find the nearest points (nodes or on links) from the given start points, given start link level, 
   * goal link level (will switch to it if can) and goal node.
   *
   * searchType: 0 any direction, 1 outgoing, 2 incoming
   */
  private LogicalLightSubPath[] nearestNeighborsInternal(PointOnNet[] startNets, 
                                     int number,
                                     int searchType, // 0: any direction, 1: outgoing, 2: incoming
                                     int startLogicalLevel,
                                     int numberOfLogicalLevel,
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode,
                                     boolean fullPath)
    throws LODNetworkException 
  {

    // Levels below 1 are raised to 1, so zero or negative input behaves like the base level.
    if(startLogicalLevel < 1)
      startLogicalLevel = 1;
    if(numberOfLogicalLevel < 1)
      numberOfLogicalLevel = 1;

    LODGoalNode actualGoalNode = goalNode;
    LinkLevelGoalNode linkLevelGoalNode = null;
    // Above level 1 the caller's goal is joined by AND with a LinkLevelGoalNode for the goal
    // level. A node then counts only if both accept it.
    if(numberOfLogicalLevel > 1)
    {
      linkLevelGoalNode = new LinkLevelGoalNode(numberOfLogicalLevel, 1);
      LODGoalNode[] goalNodes = { linkLevelGoalNode, goalNode };
      actualGoalNode = GoalNodeOperator.and(goalNodes);
    }

    LogicalLightSubPath[] result = null;
    LogicalLightSubPath[] subPaths = null;
    LogicalPartition p2 = null;

    // A start at level 1 needs no connecting path; the search runs on level 1 directly.
    if (startLogicalLevel <= 1)
    {
      // Level 1 is searched directly with the combined goal node.
      return  nearestNeighborsOnLinkLevel(startNets, number, searchType, 
                                          1, filter, actualGoalNode, fullPath);
    }
    else
    {
      // at first, check if startLogicalLevel is higher than start node level
      int startNetLinkLevel = getMinimumLinkLevel(startNets, searchType);

      // The lowest level among all start points decides. If even that point already has links on
      // the requested level, no connecting search is needed. An empty start array yields
      // Integer.MAX_VALUE, which also takes this branch.
      if(startNetLinkLevel >= startLogicalLevel)
      {
        // search on the given logical level
        return nearestNeighborsOnLinkLevel(startNets, number, searchType, 
                                           startLogicalLevel, filter, actualGoalNode, fullPath);
      }
      else
      {
        // find the nearest node on the search link level
        LogicalSubPath path2Start = connectToNodeOnLinkLevel(startNets, startNetLinkLevel, searchType,
                                                             startLogicalLevel, filter);
        // Without a path up to the search level there is nothing to continue from, so the call
        // fails rather than returning an empty answer.
        if(path2Start == null)
          throw new LODNetworkException("Cannot find path from the start node to the search link level.");
        
        //
        // enumerate a partition 
        //
        int ndPid = 
          ne.getNodePartitionId(path2Start.getReferenceLightPath().getEndNodeId(),
                                1);
 
        // The partition holding the connecting node is read on level 1 with the user data
        // categories of the node cost calculators. The connector node is then taken from that
        // partition.
        p2 =  ne.getPartition(ndPid, 1, 
                              AnalysisUtility.getUserDataCategories(null, null, null, 
                                                                    this.nccs, null));

        LogicalNetNode connector = null;
                
        // Search type 1 continues from the end node of path2Start. Search type 2 continues from
        // its start node, because the reverse path runs from the level node to the start point.
        // Only these two types pick a connector here.
        switch(searchType)
        {
        case 1:
          connector = p2.getNode(path2Start.getReferenceLightPath().getEndNodeId());
          break;

        case 2:
          connector = p2.getNode(path2Start.getReferenceLightPath().getStartNodeId());
          break;
        }

        // The node reached on the search level can itself satisfy the goal. It then takes one
        // result slot, so only number-1 further neighbors are requested and path2Start stays at
        // index 0. Example: number 3 and a goal connector give a search for 2 and at most 3
        // results.
        boolean startOK = actualGoalNode.isGoal(connector);
        int nextNdIndex = 0;
        int searchNumber = number;
        // The search continues from the connector as a node, not from the original points.
        PointOnNet[] pa = {new PointOnNet(connector.getId())};
        if(startOK)
        {
          nextNdIndex = 1;
          searchNumber = number-1;
        }

        subPaths = nearestNeighborsOnLinkLevel(pa, searchNumber, searchType, 
                                               startLogicalLevel, filter, actualGoalNode, fullPath);
        // When nothing lies beyond the connector, the answer is the connecting path alone if the
        // connector itself was a goal. Otherwise null is returned, not an empty array.
        if(subPaths == null || subPaths.length == 0)
        {
          if(startOK)
          {
            result = new LogicalSubPath[1];
            result[0] = path2Start;             
          }
          return result;
        }

        // create a path combining <code>path2Start</code> with <code>subPaths[i]</code> (0<=i<subPaths.length)
        result = new LogicalSubPath[subPaths.length + nextNdIndex];
        if(startOK)
        {          
          result[0] = path2Start;
        }

        for(int i=0; i<subPaths.length; i++)
        {
          // Two sums are built here. costs adds the reference path costs and goes into the light
          // path. shiftedCosts adds the subpath costs and goes into the subpath. Both arrays take
          // their length from path2Start, so each subpath must carry at least as many cost
          // entries. Example: {5,2} and {7,1} give {12,3}.
          double[] sp2Costs =  path2Start.getReferenceLightPath().getCosts();
          double[] spCosts =  subPaths[i].getReferenceLightPath().getCosts();
          double[] costs = new double[sp2Costs.length];
          for(int k=0; k<costs.length; k++)
            costs[k] = sp2Costs[k] + spCosts[k];

          sp2Costs =  path2Start.getCosts();
          spCosts =  subPaths[i].getCosts();
          double[] shiftedCosts = new double[sp2Costs.length];
          for(int k=0; k<shiftedCosts.length; k++)
            shiftedCosts[k] = sp2Costs[k] + spCosts[k];

          switch(searchType)
          {
          case 0:
          case 1:
            // Each result joins onto its own clone of path2Start's path, so no two results share
            // one path object.
            if(fullPath)
            {
              LogicalLightPath path = 
                ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                append(((LogicalSubPath) subPaths[i]).getReferencePath());            
              // A forward subpath starts where path2Start starts and runs to the end of the last
              // link, percentage 1.0.
              result[i+nextNdIndex] = new LogicalSubPathImpl((LogicalPath) path,
                                                             path2Start.getStartLinkIndex(),
                                                             path2Start.getStartPercentage(),  
                                                             path.getNumberOfLinks()-1,
                                                             1.0,
                                                             shiftedCosts,
                                                             (CategorizedUserData) null);
            }
            else
            {
              long sni = path2Start.getReferenceLightPath().getFirstLinkId();
              long eni = subPaths[i].getReferenceLightPath().getLastLinkId();
              // A first or last link id of Long.MIN_VALUE is treated as absent, and the id is
              // taken from the other part of the joined path.
              if(sni == Long.MIN_VALUE)
                sni = subPaths[i].getReferenceLightPath().getFirstLinkId();
              if(eni == Long.MIN_VALUE)
                eni = path2Start.getReferenceLightPath().getLastLinkId();
              // Node and link counts of both parts are added to size the joined light path.
              int nn = path2Start.getReferenceLightPath().getNumberOfNodes() + 
                subPaths[i].getReferenceLightPath().getNumberOfNodes();
              int nl = path2Start.getReferenceLightPath().getNumberOfLinks() + 
                subPaths[i].getReferenceLightPath().getNumberOfLinks();

              LogicalLightPath path = new LogicalLightPathImpl(path2Start.getReferenceLightPath().getStartNodeId(),
                                                               subPaths[i].getReferenceLightPath().getEndNodeId(),
                                                               sni, eni, nn, nl,
                                                               costs, (CategorizedUserData) null);

              result[i+nextNdIndex] = new LogicalLightSubPathImpl(path,
                                                                  path2Start.getStartLinkIndex(),
                                                                  path2Start.getStartPercentage(),  
                                                                  path.getNumberOfLinks()-1,
                                                                  1.0,
                                                                  shiftedCosts,
                                                                  (CategorizedUserData) null);
            }

            break;
          case 2:
            if(fullPath)
            {
              LogicalLightPath path = 
                ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                prepend(((LogicalSubPath) subPaths[i]).getReferencePath());            
              // The joined reverse path ends with path2Start, so its end position is counted back
              // from the tail to keep path2Start's end link and percentage. Example: a joined path
              // of 7 links, with path2Start having 3 links and end link index 2, gives 7-(3-2)=6,
              // the last link.
              result[i+nextNdIndex] = new LogicalSubPathImpl((LogicalPath) path,
                                                             0,
                                                             0.,
                                                             path.getNumberOfLinks()-(path2Start.getReferencePath().getNumberOfLinks()-path2Start.getEndLinkIndex()),
                                                             path2Start.getEndPercentage(),
                                                             shiftedCosts,
                                                             (CategorizedUserData) null);
            }
            else
            {
              long sni = subPaths[i].getReferenceLightPath().getFirstLinkId();
              long eni = path2Start.getReferenceLightPath().getLastLinkId();

              if(sni == Long.MIN_VALUE)
                sni = path2Start.getReferenceLightPath().getFirstLinkId();
              if(eni == Long.MIN_VALUE)
                eni = subPaths[i].getReferenceLightPath().getLastLinkId();
              int nn = path2Start.getReferenceLightPath().getNumberOfNodes() + 
                subPaths[i].getReferenceLightPath().getNumberOfNodes();
              int nl = path2Start.getReferenceLightPath().getNumberOfLinks() + 
                subPaths[i].getReferenceLightPath().getNumberOfLinks();

              // A reverse light path starts at the far node of the subpath and ends where
              // path2Start ends.
              LogicalLightPath path = new LogicalLightPathImpl(subPaths[i].getReferenceLightPath().getStartNodeId(),
                                                               path2Start.getReferenceLightPath().getEndNodeId(),
                                                               sni, eni, nn, nl,
                                                               costs, (CategorizedUserData) null);

              result[i+nextNdIndex] = new LogicalLightSubPathImpl(path,
                                                                  0,
                                                                  0.0,
                                                                  path.getNumberOfLinks()-(path2Start.getReferencePath().getNumberOfLinks()-path2Start.getEndLinkIndex()),
                                                                  path2Start.getEndPercentage(),
                                                                  shiftedCosts,
                                                                  (CategorizedUserData) null);
            }
            break;
          }
        }

      }
    }

    return result;
  }

  /* Find one or several nearest points from the given start points on the given link level
   */
  private LogicalLightSubPath[] nearestNeighborsOnLinkLevel(PointOnNet[] startNets, 
                                              int number,
                                              int searchType,                                             
                                              int logicalLevel,
                                              LODNetworkConstraint filter,
                                              LODGoalNode goalNode,
                                              boolean fullPath)
    throws LODNetworkException 
  {
    // A new Dijkstra is built per call, so it always uses the current calculators.
    LinkLevelSelector dlls = new DummyLinkLevelSelector(logicalLevel);
    Dijkstra dijkstra = new Dijkstra(ne, lccs, nccs, dlls);
    return dijkstra.nearestNeighbors(startNets, number, 
                                     searchType, filter,
                                     goalNode, fullPath);
  }

  /** Find the points (nodes or on links) reachable from the specified point within a
  *   specified maximum cost on the underlying link level (forward search).
  *   @param pon start (base) point (a node or a point on a link)
  *   @param maxCost the maximum cost within which to find the neighbors
  *   @param lco filter for links
  *   @param heuristicCostFunction goal node used to determine which nodes are returned
  *   @return the neighbors within the cost (paths in forward direction)
  */
  public LogicalSubPath[] withinCost(PointOnNet pon, double maxCost,
     LODNetworkConstraint lco,
     LODGoalNode heuristicCostFunction) throws LODNetworkException 
  {
    return withinCost(pon, maxCost, 1, lco, heuristicCostFunction);
  }

  /** Find the nearest neighbors under a given cost via specified link level.
   *  @param start the start point on the underlying network to consider 
   *  @param maxCost the maximum consideration cost
   *  @param goalLevel the maximum level to explore
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinCost(PointOnNet start, double maxCost,
                                int goalLevel,                                        
                                LODNetworkConstraint filter,
                                LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinCost(start, maxCost, 1, goalLevel, filter, goalNode);
                                
  }

  /** Find the nearest neighbors under a given cost via specified link level.
   *  @param start the start point on the underlying network to consider
   *  @param maxCost the maximum consideration cost 
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinCost(PointOnNet start, double maxCost,
                                     int startLinkLevel, int goalLinkLevel,                                        
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinCost(new PointOnNet[] { start }, maxCost, startLinkLevel, goalLinkLevel,
                      filter, goalNode);                                
  }

  /** Find the nearest neighbors under a given cost via specified link level.
   *  @param startNets the start points on the underlying network to consider
   *  @param maxCost the maximum consideration cost 
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinCost(PointOnNet[] startNets, double maxCost,
                                     int startLinkLevel, int goalLinkLevel,                                        
                                     LODNetworkConstraint filter,
                                     LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Search type 1 with full paths, converted to subpaths.
    return AnalysisUtility.lightSubPathsToSubPaths(withinCostInternal(startNets, maxCost, 1, 
                                                                      startLinkLevel, goalLinkLevel,
                                                                      filter, goalNode, true));
  }

  /** Find the nearest neighbors under a given cost via specified link level.
   *  Only essential data objects in the <code>LogicalLightSubPath</code> data model are kept.
   *  @param startNets the start points on the underlying network to consider
   *  @param maxCost the maximum consideration cost 
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalLightSubPath[] withinCostLight(PointOnNet[] startNets, double maxCost,
                                               int startLinkLevel, int goalLinkLevel,                                        
                                               LODNetworkConstraint filter,
                                               LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinCostInternal(startNets, maxCost, 1, 
                              startLinkLevel, goalLinkLevel,
                              filter, goalNode, false);
  }

  /** Find the points (nodes or on links) that can reach the specified point within a
  *   specified maximum cost on the underlying link level (reverse search).
  *   @param pon destination point for calculating reaching neighbors
  *   @param maxCost the maximum cost within which to find the neighbors
  *   @param lco filter for links
  *   @param heuristicCostFunction goal node used to determine which nodes are returned
  *   @return the reaching neighbors within the cost
  */
  public LogicalSubPath[] withinReachingCost(PointOnNet pon, double maxCost, 
     LODNetworkConstraint lco,
     LODGoalNode heuristicCostFunction) throws LODNetworkException 
  {
    return withinReachingCost(pon, maxCost, 1, lco, heuristicCostFunction);
  }

  /** Find the nearest reaching neighbors under a given cost via specified link level.
   *  @param start the start point on the underlying network to consider 
   *  @param maxCost the maximum consideration cost
   *  @param goalLevel the maximum level to explore
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinReachingCost(PointOnNet start, double maxCost,
                                   int goalLevel,                                        
                                   LODNetworkConstraint filter,
                                   LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinReachingCost(start, maxCost, 1, goalLevel, filter, goalNode);
  }

  /** Find the nearest reaching neighbors under a given cost via specified link level.
   *  @param start the start point on the underlying network to consider 
   *  @param maxCost the maximum consideration cost
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel  the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinReachingCost(PointOnNet start, double maxCost,
                                             int startLinkLevel, int goalLinkLevel,                                        
                                             LODNetworkConstraint filter,
                                             LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinReachingCost(new PointOnNet[] { start }, maxCost, startLinkLevel, goalLinkLevel,
                              filter, goalNode);
  }

  /** Find the nearest reaching neighbors under a given cost via specified link level.
   *  @param startNets the start points on the underlying network to consider 
   *  @param maxCost the maximum consideration cost
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel  the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] withinReachingCost(PointOnNet[] startNets, double maxCost,
                                             int startLinkLevel, int goalLinkLevel,                                        
                                             LODNetworkConstraint filter,
                                             LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Search type 2 with full paths, converted to subpaths.
    return AnalysisUtility.lightSubPathsToSubPaths(withinCostInternal(startNets, maxCost, 2, 
                                                                      startLinkLevel, goalLinkLevel,
                                                                      filter, goalNode, true));
  }

  /** Find the nearest reaching neighbors under a given cost via specified link level.
   *  Only essential data objects in the <code>LogicalLightSubPath</code> data model are kept.
   *  @param startNets the start points on the underlying network to consider 
   *  @param maxCost the maximum consideration cost
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel  the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalLightSubPath[] withinReachingCostLight(PointOnNet[] startNets, double maxCost,
                                                       int startLinkLevel, int goalLinkLevel,                                        
                                                       LODNetworkConstraint filter,
                                                       LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return withinCostInternal(startNets, maxCost, 2, 
                              startLinkLevel, goalLinkLevel,
                              filter, goalNode, false);
  }
  
  /* 
   * Find all the points (nodes and/or on links) within given cost from the given points
   *
   * searchType: 0 any direction, 1 outgoing, 2 incoming
   */
  protected LogicalLightSubPath[] withinCostInternal(PointOnNet[] startNets, double maxCost,
                                               int searchType,  // 0: any direction, 1: outgoing, 2: incoming
                                               int startLogicalLevel,
                                               int numberOfLogicalLevel,
                                               LODNetworkConstraint filter,
                                               LODGoalNode goalNode,
                                               boolean fullPath)
    throws LODNetworkException 
  {
    
    if(startLogicalLevel < 1)
      startLogicalLevel = 1;
    if(numberOfLogicalLevel < 1)
      numberOfLogicalLevel = 1;

    LogicalLightSubPath[] result = null;
    LogicalLightSubPath[] subPaths = null;
    LODGoalNode actualGoalNode = goalNode;
    LinkLevelGoalNode linkLevelGoalNode = null;
    if(numberOfLogicalLevel > 1)
    {
      linkLevelGoalNode = new LinkLevelGoalNode(numberOfLogicalLevel, 1);
      LODGoalNode[] goalNodes = { linkLevelGoalNode, goalNode };
      actualGoalNode = GoalNodeOperator.and(goalNodes);
    }
  
    LogicalPartition p2 = null;
    
    // Level 1 is searched directly with the combined goal node.
    if (startLogicalLevel <= 1)
    {
      return withinCostOnLinkLevel(startNets, maxCost, searchType,
 				   startLogicalLevel, filter, actualGoalNode, fullPath);
    }
    else
    {
      // at first, check if startLogicalLevel is higher than start node level
      int startNetLinkLevel = getMinimumLinkLevel(startNets, searchType);

      // If the lowest start point already has links on the requested level, no connecting search
      // is needed.
      if(startNetLinkLevel >= startLogicalLevel)
      {
        // search on the given logical level
 	return withinCostOnLinkLevel(startNets, maxCost, searchType, 
                                     startLogicalLevel, filter, actualGoalNode, fullPath);
      }
      else 
      {
	// find the nearest node on the search link level
	LogicalSubPath path2Start = connectToNodeOnLinkLevel(startNets, 1, searchType,
						   startLogicalLevel, filter);
	if(path2Start == null)
          throw new LODNetworkException("Cannot find path from the start point on link to the search link level.");

	//
        // enumerate a partition 
        //
        int ndPid = 
          ne.getNodePartitionId(path2Start.getReferencePath().getEndNodeId(),
                                1);
 
        p2 = ne.getPartition(ndPid, 1, 
                             AnalysisUtility.getUserDataCategories(null, null, null, 
                                                                   this.nccs, null));
	
        LogicalNetNode connector = null;

        // Search types 0 and 1 continue from the end node of path2Start; type 2 continues from its
        // start node.
        switch(searchType)
        {
        case 0:
        case 1:         
	  connector = p2.getNode(path2Start.getReferencePath().getEndNodeId());
          break;

        case 2:
          connector = p2.getNode(path2Start.getReferencePath().getStartNodeId());
          break;          
        }

        // Unlike the nearest-neighbor case, a goal connector does not reduce the search. The cost
        // limit alone bounds the result count.
        boolean startOK = actualGoalNode.isGoal(connector);
        int nextNdIndex = 0;
        PointOnNet[] pa = {new PointOnNet(connector.getId())};
        if(startOK)
        {
          nextNdIndex = 1;
        }
        // maxCost bounds only the search from the connector. The combined results add path2Start's
        // cost on top of it.
        subPaths = withinCostOnLinkLevel(pa, maxCost, searchType,
                                         startLogicalLevel, filter, actualGoalNode, fullPath);
        // With no results from the connector, only the connecting path can be returned, and only
        // if the connector was a goal.
        if(subPaths == null || subPaths.length == 0)
        {
          if(startOK)
          {
            result = new LogicalSubPath[1];
            result[0] = path2Start;             
          }
          return result;
        }        

        // create a path combining <code>path2Start</code> with <code>subPaths[i]</code> (0<=i<subPaths.length)
        result = new LogicalSubPath[subPaths.length + nextNdIndex];
        if(startOK)
        {          
            result[0] = path2Start;            
        }


        for(int i=0; i<subPaths.length; i++)
        {
          double[] sp2Costs =  path2Start.getReferenceLightPath().getCosts();
          double[] spCosts =  subPaths[i].getReferenceLightPath().getCosts();
          double[] costs = new double[sp2Costs.length];
          for(int k=0; k<costs.length; k++)
            costs[k] = sp2Costs[k] + spCosts[k];

          sp2Costs =  path2Start.getCosts();
          spCosts =  subPaths[i].getCosts();
          double[] shiftedCosts = new double[sp2Costs.length];
          for(int k=0; k<shiftedCosts.length; k++)
            shiftedCosts[k] = sp2Costs[k] + spCosts[k];

          switch(searchType)
          {
          case 0:
          case 1:         
            if(fullPath)
            {
              LogicalPath path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                append(((LogicalSubPath) subPaths[i]).getReferencePath());            
              result[i+nextNdIndex] = new LogicalSubPathImpl((LogicalPath) path, 
                                                             path2Start.getStartLinkIndex(), 
                                                             path2Start.getStartPercentage(), 
                                                             (path).getLinkIds().length-1, 
                                                             1.0, 
                                                             shiftedCosts,
                                                             (CategorizedUserData) null);
            }
            else
            {

              long sni = path2Start.getReferenceLightPath().getFirstLinkId();
              long eni = subPaths[i].getReferenceLightPath().getLastLinkId();
              if(sni == Long.MIN_VALUE)
                sni = subPaths[i].getReferenceLightPath().getFirstLinkId();
              if(eni == Long.MIN_VALUE)
                eni = path2Start.getReferenceLightPath().getLastLinkId();
              int nn = path2Start.getReferenceLightPath().getNumberOfNodes() + 
                subPaths[i].getReferenceLightPath().getNumberOfNodes();
              int nl = path2Start.getReferenceLightPath().getNumberOfLinks() + 
                subPaths[i].getReferenceLightPath().getNumberOfLinks();
              
              LogicalLightPath path = new LogicalLightPathImpl(path2Start.getReferenceLightPath().getStartNodeId(),
                                                               subPaths[i].getReferenceLightPath().getEndNodeId(),
                                                               sni, eni, nn, nl,
                                                               costs, (CategorizedUserData) null);
              result[i+nextNdIndex] = new LogicalLightSubPathImpl((LogicalLightPath) path, 
                                                                  path2Start.getStartLinkIndex(), 
                                                                  path2Start.getStartPercentage(), 
                                                                  (path).getNumberOfLinks()-1, 
                                                                  1.0, 
                                                                  shiftedCosts,
                                                                  (CategorizedUserData) null);
            }
              
            break;

          case 2:

            if(fullPath)
            {
              LogicalPath path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                prepend(((LogicalSubPath) subPaths[i]).getReferencePath());                  
                // Same tail-based end index as in the nearest-neighbor case, computed here from
                // link id arrays.
                result[i+nextNdIndex] = new LogicalSubPathImpl((LogicalPath) path, 
                                                               0, 
                                                               0., 
                                                               (path).getLinkIds().length-(path2Start.getReferencePath().getLinkIds().length-path2Start.getEndLinkIndex()), 
                                                               path2Start.getEndPercentage(), 
                                                               shiftedCosts,
                                                               (CategorizedUserData) null);
            }
            else
            {
              long sni = subPaths[i].getReferenceLightPath().getFirstLinkId();
              long eni = path2Start.getReferenceLightPath().getLastLinkId();
              if(sni == Long.MIN_VALUE)
                sni = path2Start.getReferenceLightPath().getFirstLinkId();
              if(eni == Long.MIN_VALUE)
                eni = subPaths[i].getReferenceLightPath().getLastLinkId();
              int nn = path2Start.getReferenceLightPath().getNumberOfNodes() + 
                subPaths[i].getReferenceLightPath().getNumberOfNodes();
              int nl = path2Start.getReferenceLightPath().getNumberOfLinks() + 
                subPaths[i].getReferenceLightPath().getNumberOfLinks();
              
              LogicalLightPath path = new LogicalLightPathImpl(subPaths[i].getReferenceLightPath().getStartNodeId(),
                                                               path2Start.getReferenceLightPath().getEndNodeId(),
                                                               sni, eni, nn, nl,
                                                               costs, (CategorizedUserData) null);
              result[i+nextNdIndex] = new LogicalLightSubPathImpl((LogicalLightPath) path, 
                                                                  0, 
                                                                  0.0, 
                                                                  (path).getNumberOfLinks()-(path2Start.getReferencePath().getNumberOfLinks()-path2Start.getEndLinkIndex()), 
                                                                  path2Start.getEndPercentage(), 
                                                                  shiftedCosts,
                                                                  (CategorizedUserData) null);
            }              
            break;          
          }
        }
      }
    }

    return result;
  }

  // find all the neighbors within a given cost on the given link level
  protected LogicalLightSubPath[] withinCostOnLinkLevel(PointOnNet[] startNets, double maxCost, 
                                                        int searchType, 
                                                        int logicalLevel,
                                                        LODNetworkConstraint filter,
                                                        LODGoalNode goalNode,
                                                        boolean fullPath)
    throws LODNetworkException 
  {
    LinkLevelSelector dlls = new DummyLinkLevelSelector(logicalLevel);
    // A new Dijkstra is built per call, so it always uses the current calculators.
    Dijkstra dijkstra  = new Dijkstra(ne, lccs, nccs, dlls);
    return dijkstra.withinCost(startNets, maxCost, searchType, filter, goalNode,
                               fullPath);
  }

  /**
   * Calculate the paths from the given point to the points of the underlying network
   * within the specified maximum cost (trace-out analysis).
   *
   *   @param pon start (base) point
   *   @param maxCost maximum cost within which to find the paths
   *   @param lco filter for links
   *   @param heuristicCostFunction goal node used to determine which nodes are returned
   *   @return the resulting paths
   */
  public LogicalSubPath[] traceOut(PointOnNet pon, double maxCost,
     LODNetworkConstraint lco, LODGoalNode heuristicCostFunction) throws LODNetworkException 
  {
    return traceOut(pon, maxCost, 1, lco, heuristicCostFunction);
  }

  /** Calculates paths (within the specified <code>maxCost</code>) based on 
   *  the specified <code>LODNetworkConstraint</code> object and link 
   *  level range from the specified start point on the underlying network
   *  to the points on the underlying network.
   *  @param start the point on the underlying network to consider 
   *  @param maxCost the maximum cost within which to find the neighbors
   *  @param goalLevel  the maximum level to explore  
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] traceOut(PointOnNet start, double maxCost,
                             int goalLevel,                                        
                             LODNetworkConstraint filter,
                             LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return traceOut(start, maxCost, 1, goalLevel, filter, goalNode);
  }

  /** Calculates paths (within the specified <code>maxCost</code>) based on 
   *  the specified <code>LODNetworkConstraint</code> object and link 
   *  level range from the specified start point on the underlying network
   *  to the points on the underlying network.
   *  @param start the point on the underlying network to consider 
   *  @param maxCost the maximum cost within which to find the neighbors
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] traceOut(PointOnNet start, double maxCost,
                             int startLinkLevel, int goalLinkLevel,                                        
                             LODNetworkConstraint filter,
                             LODGoalNode goalNode)
    throws LODNetworkException 
  {
    return traceOut(new PointOnNet[] { start }, maxCost, startLinkLevel, goalLinkLevel,
                    filter, goalNode);
  }

  /** Calculates paths (within the specified <code>maxCost</code>) based on 
   *  the specified <code>LODNetworkConstraint</code> object and link 
   *  level range from the specified start points on the underlying network
   *  to the points on the underlying network.
   *  @param start the points on the underlying network to consider 
   *  @param maxCost the maximum cost within which to find the neighbors
   *  @param startLinkLevel the link level of the start network
   *  @param goalLinkLevel the link level goal node to consider
   *  @param filter the query constraint on links
   *  @param goalNode the link level used to determine the goal node
   */
  public LogicalSubPath[] traceOut(PointOnNet[] start, double maxCost,
                             int startLinkLevel, int goalLinkLevel,                                        
                             LODNetworkConstraint filter,
                             LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Search type 1 traces outgoing links.
    return traceOutInternal(start, maxCost, 1,
                    startLinkLevel, goalLinkLevel,
                    filter, goalNode);
  }

  
  /** Calculate the paths from the points of the underlying network that reach the given
   *  point within the specified maximum cost (trace-in analysis).
   *
   *   @param pon destination point
   *   @param maxCost maximum cost within which to find the paths
   *   @param lco filter for links 
   *   @param heuristicCostFunction goal node used to determine which nodes are returned
   *   @return the resulting paths
   */
   public LogicalSubPath[] traceIn(PointOnNet pon, double maxCost, 
      LODNetworkConstraint lco, LODGoalNode heuristicCostFunction) throws LODNetworkException 
   {
     return traceIn(pon, maxCost, 1, lco, heuristicCostFunction);
   }
   
  /**
   * Calculate reverse paths (within the specified <code>maxCost</code>) based on 
   * the specified <code>LODNetworkConstraint</code> object and link 
   * level range from a given point on the underlying network to a subset of points 
   * on the underlying network.
   * @param start The start point on the underlying network to consider
   * @param maxCost The maximum cost within which to find the neighbors
   * @param goalLevel The link level goal node to consider.
   * @param filter The query constraint on links.
   * @param goalNode The link level used to determine the goal node
   */   
   public LogicalSubPath[] traceIn(PointOnNet start, double maxCost, 
      int goalLevel, 
      LODNetworkConstraint filter, 
      LODGoalNode goalNode)  throws LODNetworkException 
   {
     return traceIn(start, maxCost, 1, goalLevel, filter, goalNode);
   }

  /**
   * Calculate reverse paths (within the specified <code>maxCost</code>) based on 
   * the specified <code>LODNetworkConstraint</code> object and link 
   * level range from a given point on the underlying network to a subset of points 
   * on the underlying network.
   * @param start The start point on the underlying network to consider
   * @param maxCost The maximum cost within which to find the neighbors
   * @param startLinkLevel The link level of the start network
   * @param goalLinkLevel The link level goal node to consider
   * @param filter The query constraint on links
   * @param goalNode The link level used to determine the goal node
   */   
   public LogicalSubPath[] traceIn(PointOnNet start, double maxCost,
      int startLinkLevel, int goalLinkLevel, 
      LODNetworkConstraint filter, 
      LODGoalNode goalNode)  throws LODNetworkException 
   {
     return traceIn(new PointOnNet[] { start }, maxCost, 
                    startLinkLevel, goalLinkLevel,
                    filter, goalNode);
   }

  /**
   * Calculate reverse paths (within the specified <code>maxCost</code>) based on 
   * the specified <code>LODNetworkConstraint</code> object and link 
   * level range from the given points on the underlying network to a subset of points 
   * on the underlying network.
   * @param start The start points on the underlying network to consider
   * @param maxCost The maximum cost within which to find the neighbors
   * @param startLinkLevel The link level of the start network
   * @param goalLinkLevel The link level goal node to consider
   * @param filter The query constraint on links
   * @param goalNode The link level used to determine the goal node
   */   
   public LogicalSubPath[] traceIn(PointOnNet[] start, double maxCost,
      int startLinkLevel, int goalLinkLevel, 
      LODNetworkConstraint filter, 
      LODGoalNode goalNode)  throws LODNetworkException 
   {
     // Trace-in shares the trace-out code with search type 2.
     return traceOutInternal(start, maxCost, 2,
                    startLinkLevel, goalLinkLevel,
                    filter, goalNode);
   }

  //
  // this method is used for traceIn and traceOut calculation
  //
  protected LogicalSubPath[] traceOutInternal(PointOnNet[] startNets, double maxCost,
                               int searchType,  // 2 for traceIn
                               int startLogicalLevel,
                               int numberOfLogicalLevel,
                               LODNetworkConstraint filter,
                               LODGoalNode goalNode)
    throws LODNetworkException 
  {
    // Levels are not clamped here. Any start level of 1 or below traces on that level directly.
    LODGoalNode actualGoalNode = goalNode;
    LinkLevelGoalNode linkLevelGoalNode = null;
    if(numberOfLogicalLevel > 1)
    {
      linkLevelGoalNode = new LinkLevelGoalNode(numberOfLogicalLevel, 1);
      LODGoalNode[] goalNodes = { linkLevelGoalNode, goalNode };
      actualGoalNode = GoalNodeOperator.and(goalNodes);
    }
    LogicalSubPath[] subPaths = null;

    LogicalPartition p2 = null;

    if (startLogicalLevel <= 1) 
    {
      // trace on the given logical level
      return traceOutOnLinkLevel(startNets, maxCost,                                         
                                 searchType,  // 2 for traceIn
                                 startLogicalLevel, filter, actualGoalNode);
    } 
    else 
    {
      // at first, check if startLogicalLevel is higher than start node level
      int startNetLinkLevel = getMinimumLinkLevel(startNets, searchType); 

      if (startNetLinkLevel >= startLogicalLevel) 
      {
        // trace on the given logical level
        return traceOutOnLinkLevel(startNets, maxCost, 
                                   searchType,  // 2 for traceIn
                                   startLogicalLevel, filter, actualGoalNode);
      } else 
      {
        // find the nearest node on the search link level
        LogicalSubPath path2Start = connectToNodeOnLinkLevel(startNets, 1,  searchType,
                                                             startLogicalLevel, filter);
        if(path2Start == null)
          throw new LODNetworkException("Cannot find path from the start point on link to the search link level.");

        // Trace results carry only subpath costs. The connecting path's subpath costs are added to
        // each traced subpath.
        double[] sp2Costs =  path2Start.getCosts();

        //
        // enumerate a partition 
        //
        int ndPid = 
          ne.getNodePartitionId(path2Start.getReferencePath().getEndNodeId(),
                                1);
 
        p2 =  ne.getPartition(ndPid, 1, 
                              AnalysisUtility.getUserDataCategories(null, null, null, 
                                                                    this.nccs, null));

        LogicalNetNode connector = null;

        switch(searchType)
        {
        case 0:
        case 1:

          connector = p2.getNode(path2Start.getReferencePath().getEndNodeId());
          break;

        case 2:

          connector = p2.getNode(path2Start.getReferencePath().getStartNodeId());
          break;          
        }

        // Tracing continues from the connector node on the search level.
        subPaths = traceOutOnLinkLevel(new PointOnNet[] {new PointOnNet(connector.getId())}, 
                                       maxCost,
                                       searchType, 
                                       startLogicalLevel, filter, actualGoalNode);

        // create a path combining <code>path2Start</code> with <code>subPaths[i]</code> (0<=i<subPaths.length)

        LogicalSubPath result[];
        
        // If the connector fails the goal, only the extended paths are returned. If it is a goal,
        // or no goal node is set, path2Start comes first.
        if(actualGoalNode != null && !actualGoalNode.isGoal(connector))
        {
          // Returns null, not an empty array, when the connector is not a goal and nothing lies
          // beyond it.
          if(subPaths == null || subPaths.length == 0)
            return null;
          result = new LogicalSubPath[subPaths.length];
          for(int i=0; i<result.length; i++)
          {
            double[] spCosts =  subPaths[i].getCosts();
            double[] costs = new double[sp2Costs.length];
            
            for(int k=0; k<costs.length; k++)
              costs[k] = sp2Costs[k] + spCosts[k];

            switch(searchType)
            {
            case 0:
            case 1:
              
              LogicalPath path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                append(subPaths[i].getReferencePath());            
              // An entry is filled only when append returns a path, so the array can hold null
              // entries.
              if(path != null)
                result[i] = new LogicalSubPathImpl((LogicalPath) path,
                                                   path2Start.getStartLinkIndex(),
                                                   path2Start.getStartPercentage(),
                                                   path.getLinkIds().length-1,
                                                   1.0,
                                                   costs,
                                                   (CategorizedUserData) null);
              break;
              
            case 2:
              path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                prepend(subPaths[i].getReferencePath());            
              // The end index is counted back from the tail so path2Start keeps its end link and
              // percentage.
              if(path != null)                
                result[i] = new LogicalSubPathImpl((LogicalPath) path, 
                                                   0, 
                                                   0., 
                                                   path.getLinkIds().length-(path2Start.getReferencePath().getLinkIds().length-path2Start.getEndLinkIndex()), 
                                                   path2Start.getEndPercentage(), 
                                                   costs, 
                                                   (CategorizedUserData) null);
              break;          
            }
          }
        }
        else
        {
          // A goal connector with nothing beyond it yields the connecting path as the only result.
          if(subPaths == null || subPaths.length == 0)
          {
            result = new LogicalSubPath[1];
            result[0] = path2Start;             
            return result;
          }        

          result = new LogicalSubPath[subPaths.length + 1];
          result[0] = path2Start;
          // Index i in the result maps to subPaths[i-1], because slot 0 holds path2Start.
          for(int i=1; i<result.length; i++)
          {
            double[] shiftedCosts = new double[sp2Costs.length];
            double[] spCosts =  subPaths[i-1].getCosts();
            
            for(int k=0; k<shiftedCosts.length; k++)
              shiftedCosts[k] = sp2Costs[k] + spCosts[k];

            switch(searchType)
            {
            case 0:
            case 1:
              
              LogicalPath path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                append(subPaths[i-1].getReferencePath());            
              if(path != null)                
                result[i] = new LogicalSubPathImpl((LogicalPath) path, 
                                                   path2Start.getStartLinkIndex(), 
                                                   path2Start.getStartPercentage(), 
                                                   path.getLinkIds().length-1, 
                                                   1.0, 
                                                   shiftedCosts,
                                                   (CategorizedUserData) null);
              break;
              
            case 2:
              path = ((LogicalPath) ((LogicalPathImpl)path2Start.getReferencePath()).clone()).
                prepend(subPaths[i-1].getReferencePath());            
              if(path != null)                
                result[i] = new LogicalSubPathImpl((LogicalPath) path, 
                                                   0, 
                                                   0., 
                                                   path.getLinkIds().length-(path2Start.getReferencePath().getLinkIds().length-path2Start.getEndLinkIndex()), 
                                                   path2Start.getEndPercentage(), 
                                                   shiftedCosts, 
                                                   (CategorizedUserData) null);
              break;          
            }

          }
        }

        return result;
      }
    }
  }

  //
  // this method is used for traceIn and traceOut calculation 
  // on the given link level
  //
  private LogicalSubPath[] traceOutOnLinkLevel(PointOnNet[] startNets, 
                                         double maxCost,
                                         int searchType,  // 2 for traceIn
                                         int logicalLevel,
                                         LODNetworkConstraint filter,
                                         LODGoalNode goalNode)
    throws LODNetworkException 
  {
    LinkLevelSelector dlls = new DummyLinkLevelSelector(logicalLevel);
    // A new Dijkstra is built per call; search type 2 traces incoming links.
    Dijkstra dijkstra  = new Dijkstra(ne, lccs, nccs, dlls);
    return dijkstra.traceOut(startNets, maxCost,                                         
                         searchType, // 2 for traceIn
                         filter, goalNode);
  }

  /** Finds all of the nodes connected to the specified node.
   *   @param searchType {@link #DEPTH_FIRST_SEARCH} or {@link #BREADTH_FIRST_SEARCH} (any other value uses breadth first search)
   *   @param nodeId the ID of the base node  
   *   @param linkLevel the link level
   *   @param filter the query constraint on links
   *   @param goalNode the goal node
   */
  public OrderedLongSet findConnectedNodes(int searchType, 
                                           long nodeId, int linkLevel,
                                           LODNetworkConstraint filter,
                                           LODGoalNode goalNode)
    throws LODNetworkException 
  { 
    // Any value other than DEPTH_FIRST_SEARCH falls through to breadth first search.
    switch(searchType)
    {
    case DEPTH_FIRST_SEARCH:

      DepthFirstSearch dfs = new DepthFirstSearch(ne, lccs, nccs);
      return dfs.findConnectedNodes(nodeId, linkLevel, filter, goalNode);
      
    case BREADTH_FIRST_SEARCH:
    default:
      BreadthFirstSearch bfs = new BreadthFirstSearch(ne, lccs, nccs);
      return bfs.findConnectedNodes(nodeId, linkLevel, filter, goalNode);
    }
  }

  /**
   *  Finds all of the nodes that can be reached from the specified start node.
   *   @param searchType {@link #DEPTH_FIRST_SEARCH} or {@link #BREADTH_FIRST_SEARCH} (any other value uses breadth first search)
   *   @param startNodeId the ID of the start node  
   *   @param linkLevel the link level
   *   @param filter the query constraint on links
   *   @param goalNode the goal node
   */
  public OrderedLongSet findReachableNodes(int searchType, 
                                 long startNodeId, int linkLevel,
                                 LODNetworkConstraint filter,
                                           LODGoalNode goalNode)
    throws LODNetworkException 
  { 

    // Any value other than DEPTH_FIRST_SEARCH falls through to breadth first search.
    switch(searchType)
    {
    case DEPTH_FIRST_SEARCH:

      DepthFirstSearch dfs = new DepthFirstSearch(ne, lccs, nccs);
      return dfs.findReachableNodes(startNodeId, linkLevel, filter, goalNode);

    case BREADTH_FIRST_SEARCH:
    default:
      BreadthFirstSearch bfs = new BreadthFirstSearch(ne, lccs, nccs);
      return bfs.findReachableNodes(startNodeId, linkLevel, filter, goalNode);
    }
  }

  /** Finds all of the nodes that can reach the specified (destination) node.
   *   @param searchType {@link #DEPTH_FIRST_SEARCH} or {@link #BREADTH_FIRST_SEARCH} (any other value uses breadth first search)
   *   @param nodeId the ID of the destination node  
   *   @param linkLevel the link level
   *   @param filter the query constraint on links
   *   @param goalNode the goal node
   */
  public OrderedLongSet findReachingNodes(int searchType, 
                                    long nodeId, int linkLevel,
                                    LODNetworkConstraint filter,
                                    LODGoalNode goalNode)
    throws LODNetworkException 
  { 
    // Any value other than DEPTH_FIRST_SEARCH falls through to breadth first search.
    switch(searchType)
    {
    case DEPTH_FIRST_SEARCH:

      DepthFirstSearch dfs = new DepthFirstSearch(ne, lccs, nccs);
      return dfs.findReachingNodes(nodeId, linkLevel, filter, goalNode);
      
    case BREADTH_FIRST_SEARCH:
    default:
      BreadthFirstSearch bfs = new BreadthFirstSearch(ne, lccs, nccs);
      return bfs.findReachingNodes(nodeId, linkLevel, filter, goalNode);
    }
  }
      	

  /** 
   * Checks on the reachability between two nodes in a given network. 
   *  
   * @param nodeId1 the id of the node 1 
   * @param nodeId2 the id of the node 2
   * @param linkLevel the link level
   * @param filter the query constraint on links
   * @return true if node 2 can be reached from node 1, false otherwise
   */	
  public boolean isReachable(long nodeId1, long nodeId2, int linkLevel,
                             LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    // Reachability always uses breadth first search, on the given level and filter.
    BreadthFirstSearch bfs = new BreadthFirstSearch(ne, lccs, nccs);
    return bfs.isReachable(nodeId1, nodeId2, linkLevel, filter);
  }
  
  /*
   * Find all connected components of the network, 
   * return an array of connected nodes in each connected component.
   * 
   * linkLevel: the link level of the network
   */
  public OrderedLongSet[] findConnectedComponents(int linkLevel)
    throws LODNetworkException 
  {
    // Components are computed on one link level with breadth first search.
    BreadthFirstSearch bfs = new BreadthFirstSearch(ne, lccs, nccs);
    return bfs.findConnectedComponents(linkLevel);
  }

  /**
   * Get the minimum link level of the given points.
   */
  private int getMinimumLinkLevel(PointOnNet[] nets, int searchType) 
    throws LODNetworkException
  {
    // Starts at Integer.MAX_VALUE, so an empty array returns that value and callers search
    // directly on the requested level.
    int level = Integer.MAX_VALUE;
    for(int i=0; i<nets.length; i++)
    {        
      int l = getLinkLevel(nets[i], searchType);
      if(l < level)
        level = l;
    }

    return level;
  }

  private int getLinkLevel(PointOnNet pon, int searchType) 
    throws LODNetworkException
  {
    int level = 1;
    
    NetworkIO networkIO = ne.getNetworkIO();

    // A node's level depends on the direction of travel: 0 any, 1 outgoing, 2 incoming. Any other
    // search type leaves level 1.
    if(pon.isNode())
    {
      switch(searchType)
      {
      case 0:
        level = networkIO.readMaximumLinkLevel(pon.getNodeId());
        break;
      case 1:
        level = networkIO.readMaximumOutgoingLinkLevel(pon.getNodeId());
        break;
      case 2:
        level = networkIO.readMaximumIncomingLinkLevel(pon.getNodeId());
        break;
      }        
    }
    else
    {
      // A point on a link takes the level of that link, whatever the percentage or search type.
      LogicalLink link = networkIO.readLogicalLink(pon.getLinkId(), null);
      level = link.getLevel();
    }

    return level;
  }

  /** Dijkstra's shortest path algorithm on the underlying link level.
   *
   *  @param startNet the start point in the underlying  network to consider (node or on link)
   *  @param endNet the end in the underlying network to consider (node or on link)
   *  @param filter filter for links 
   *  @return the shortest path from s to t in the network
   **/
  public LogicalSubPath shortestPathDijkstra(PointOnNet startNet, PointOnNet endNet,
                              LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    return shortestPathDijkstra(new PointOnNet[] { startNet }, 
                                new PointOnNet[] { endNet }, 1, filter);
  }

  /**
   * Calculates the shortest path using the maximum link level of the network.
   * @param startNet the start point in the network to consider
   * @param endNet the end point in the network to consider
   * @param filter query constraint on links
   * @return the shortest path from <code>startNet</code> to <code>endNet</code> 
   * @see PointOnNet
   * @see LODNetworkConstraint
   */
  public LogicalSubPath shortestPathDijkstraMaxLevel(PointOnNet startNet, 
                                                     PointOnNet endNet,
                                      LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    return shortestPathDijkstra(startNet, endNet, 
                                ne.getNetworkIO().readMaximumLinkLevel(), filter);
  }

  /**
   * Dijkstra's shortest path algorithm with the given search link level
   * @param startNet the start point in the underlying  network to consider (node or on link)
   * @param endNet the end in the underlying network to consider (node or on link)
   * @param logicalLevel search link level
   * @param filter filter for links 
   * @return the shortest path from s to t in the network
   */
  public LogicalSubPath shortestPathDijkstra(PointOnNet startNet, 
                                                     PointOnNet endNet,
                                                     int logicalLevel, 
                                                     LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    return shortestPathDijkstra(new PointOnNet[] { startNet }, 
                                new PointOnNet[] { endNet }, 
                                logicalLevel, filter);
  }
  /** Calculates the shortest path.
   * @param startNets the start points in the network to consider
   * @param endNets the end points in the network to consider
   * @param logicalLevel search link level
   * @param filter query constraint on links
   * @return the shortest path 
   * @see PointOnNet
   * @see LODNetworkConstraint
   */
  public LogicalSubPath shortestPathDijkstra(PointOnNet[] startNets, 
                                                     PointOnNet[] endNets,
                                                     int logicalLevel,
                                                     LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    // Defaults to 4 neighbors on the search level for each side.
    return shortestPathDijkstra(startNets, endNets, 
                                logicalLevel, 4, filter);
  }

  /** Calculates the shortest path.
   * @param startNets the start points in the network to consider
   * @param endNets the end points in the network to consider
   * @param logicalLevel search link level (the highest link level to explore)
   * @param neighborCount  the number of neighbors
   * @param filter query constraint on links
   * @return the shortest path 
   * @see PointOnNet
   * @see LODNetworkConstraint
   */
  public LogicalSubPath shortestPathDijkstra(PointOnNet[] startNets, 
                                             PointOnNet[] endNets, 
                                             int logicalLevel, 
                                             int neighborCount, 
                                             LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    LinkLevelSelector dummyLLS = new DummyLinkLevelSelector(1);
    // The level-1 selector is only a starting value; shortestPathHierarchical sets its own
    // selector on this object before each search.
    ShortestPath dijkstra  =  new Dijkstra(ne, lccs, nccs, dummyLLS);
    
    return shortestPathHierarchical(startNets, endNets, logicalLevel, 
                                    neighborCount, filter, dijkstra);
  }

  // get the nearest node id of a connecting net
  private long getNearestNodeId(PointOnNet net)
    throws LODNetworkException 
  {
    long nodeId;

    if(net.isNode())
      nodeId = net.getNodeId();
    else
    {
      long linkId = net.getLinkId();
      double percentage = net.getPercentage();
      LogicalLink link = ne.getLink(linkId, null);
      // A bidirected link is left toward whichever end is closer, and a directed link always
      // toward its end node. Example: 0.3 on a bidirected link gives the start node; 0.5 gives the
      // end node.
      if(link.isBidirected() && percentage < 0.5)
        nodeId = link.getStartNodeId();
      else
        nodeId = link.getEndNodeId();
    }
    return nodeId;
  }

  /** A* (A-star) shortest path algorithm using the maximum link level of the network.
   *
   *  @param startNet the start point in the network
   *  @param endNet the end point in the network
   *  @param filter filter for links 
   *  @param costFunction the heuristic cost function
   *  @param costThreshold the cost threshold for the dynamic link level selector
   *  @return the shortest path from s to t in the network
   */
  public LogicalSubPath shortestPathAStar(PointOnNet startNet, PointOnNet endNet,
     LODNetworkConstraint filter, HeuristicCostFunction costFunction,
     double costThreshold) throws LODNetworkException 
  {
    return shortestPathAStar(startNet, endNet, 
                             ne.getNetworkIO().readMaximumLinkLevel(), 
                             filter, costFunction, costThreshold);
  }

  /**  
   *  A* (A-star) shortest path algorithm with a dynamic link level selector.
   *  @param startNet the start point in the underlying network to consider
   *  @param endNet the end point in the underlying network to consider
   *  @param maximumLinkLevel the maximum link level to explore
   *  @param filter the constraint on links for query 
   *  @param costFunction the heuristic cost function
   *  @param costThreshold the cost threshold for the dynamic link level selector
   *  @return the shortest path from s to t in the network
   */ 
  public LogicalSubPath shortestPathAStar(PointOnNet startNet, PointOnNet endNet,
                                     int maximumLinkLevel,
                                     LODNetworkConstraint filter,
                                     HeuristicCostFunction costFunction,
                                     double costThreshold)
    throws LODNetworkException 
  {
    // Uses 4 neighbors and a multiplier of 1.0 to derive the start and end thresholds of the
    // dynamic selector.
    return shortestPathAStar(startNet, endNet, filter, costFunction,
                             getDynamicLinkLevelSelector(maximumLinkLevel, 
                                                         costFunction, costThreshold, 
                                                         startNet, endNet, 4,
                                                         1.0, filter));
  }

  /**  
   *  A* (A-star) shortest path algorithm with the given link level selector.
   *  @param startNet the start point in the underlying network to consider
   *  @param endNet the end point in the underlying network to consider
   *  @param filter the constraint on links for query 
   *  @param costFunction the heuristic cost function
   *  @param linkLevelSelector the link level selector
   *  @return the shortest path from s to t in the network
   */ 
  public LogicalSubPath shortestPathAStar(PointOnNet startNet, PointOnNet endNet,
                                     LODNetworkConstraint filter,
                                     HeuristicCostFunction costFunction,
                                     LinkLevelSelector linkLevelSelector)
    throws LODNetworkException 
  {
    return shortestPathAStar(new PointOnNet[] { startNet }, new PointOnNet[] { endNet },
                             filter, costFunction, linkLevelSelector);
  }

  
  /* A* (A-star) algorithm
   *
   *  startNets: the start points in the underlying network to consider
   *  endNets: the end points in the underlying network to consider
   *  filter: the constraint on links for query 
   *  costFunction: the heuristic cost function; a zero cost function is used when it is null
   *  linkLevelSelector: the link level selector
   */ 
  public LogicalSubPath shortestPathAStar(PointOnNet[] startNets, PointOnNet[] endNets,
                                     LODNetworkConstraint filter,
                                     HeuristicCostFunction costFunction,
                                     LinkLevelSelector linkLevelSelector)
    throws LODNetworkException 
  {
    // A null heuristic is replaced by a zero cost function. A* with a zero estimate orders nodes
    // by path cost alone, as Dijkstra does.
    if(costFunction == null)
    {
      costFunction = new DummyCostFunction(0.0);
    }

    ShortestPath aSTAR = new AStar(ne, lccs, nccs, 
                                   costFunction, linkLevelSelector);
    
    return aSTAR.shortestPath(startNets, endNets, filter);
  }

 /**  
   *  Find the shortest path between the start points and the end points, searching
   *  on the given link level between the nearest nodes of that level.
   *
   *  @param startNets the start points in the underlying network
   *  @param endNets the end points in the underlying network
   *  @param maximumLinkLevel the level to explore
   *  @param linkLevelSelectorParam the number of neighbors on the search link level to consider
   *  @param filter the constraint on links for query 
   *  @param sp the shortest path algorithm
   *  @return the shortest path between s and t in the network
   */ 
  public LogicalSubPath shortestPathHierarchical(PointOnNet[] startNets, 
                                                 PointOnNet[] endNets,
                                                 int maximumLinkLevel,
                                                 int linkLevelSelectorParam,  // neighbor count
                                                 LODNetworkConstraint filter,
                                                 ShortestPath sp)
    throws LODNetworkException 
  {
    LogicalSubPath result = null;
    LogicalSubPath[] inflectionPaths = null;
    LogicalSubPath[] reverseInflectionPaths = null;

    NetworkIO networkIO = ne.getNetworkIO();

    // At level 1 or below no inflection paths are needed, and one search at level 1 answers the
    // query.
    if(maximumLinkLevel <= 1)
    {
      LinkLevelSelector linkLevelSelector = new DummyLinkLevelSelector(1);
      sp.setLinkLevelSelector(linkLevelSelector);

      return sp.shortestPath(startNets, endNets, filter);
    }
    else
    {
      // Start points are graded by outgoing link level and end points by incoming link level,
      // matching the direction each side travels.
      int startNetsLogicalLevel = getMinimumLinkLevel(startNets, 1);
      int endNetsLogicalLevel = getMinimumLinkLevel(endNets, 2);

      // A start below the search level must reach it. Without any path up, the query fails with an
      // exception.
      if(startNetsLogicalLevel < maximumLinkLevel)
      {
        // find the paths from the start to the nearest nodes on the search link level
        inflectionPaths = nearestNeighbors(startNets, linkLevelSelectorParam,
                                           1, maximumLinkLevel, filter, null);
          
        if(inflectionPaths == null || inflectionPaths.length == 0)
          throw new LODNetworkException("Cannot find a path from the start point to the search link level.");
      }
      else
      {
        // When the start already lies on the search level, only neighborCount-1 neighbors are
        // requested. The freed slot at index 0 is filled with null and stands for searching from
        // the original start itself. Example: a count of 4 gives 3 neighbors plus the null slot.
        inflectionPaths = nearestNeighbors(startNets, linkLevelSelectorParam - 1,
                                           1, maximumLinkLevel, filter, null);
        if(inflectionPaths == null || inflectionPaths.length == 0)
        {
          // A single null entry keeps the loop below running once with the original start points.
          inflectionPaths = new LogicalSubPath[1]; // to include original start
          inflectionPaths[0] = null;
        }
        else
        {
          LogicalSubPath[] inflectionPaths0 = inflectionPaths;
          inflectionPaths = new LogicalSubPath[inflectionPaths0.length+1];
          System.arraycopy(inflectionPaths0, 0, inflectionPaths, 1, inflectionPaths0.length);
        }        
      }

      // find the nodes on the search link level from which the end is reachable
      if (endNetsLogicalLevel < maximumLinkLevel)
      {
        // The nodes searched for here are those from which the end points can be reached.
        reverseInflectionPaths = nearestReachingNeighbors(endNets, linkLevelSelectorParam,
                                                          1, maximumLinkLevel, filter, null);
          
        if(reverseInflectionPaths == null || reverseInflectionPaths.length == 0)
          throw new LODNetworkException("Cannot find a path from the search link level to the end point.");
      }
      else
      {
        // Same rule as for the start: a reduced count, plus a null slot at index 0 for the
        // original end.
        reverseInflectionPaths = nearestReachingNeighbors(endNets, linkLevelSelectorParam-1,
                                                          1, maximumLinkLevel, filter, null);

        if(reverseInflectionPaths == null || reverseInflectionPaths.length == 0)
        {
          // A single null entry keeps the loop below running once with the original end points.
          reverseInflectionPaths = new LogicalSubPath[1];  // to include original end
          reverseInflectionPaths[0] = null;
        }
        else
        {
          LogicalSubPath[] reverseInflectionPaths0 = reverseInflectionPaths;
          reverseInflectionPaths = new LogicalSubPath[reverseInflectionPaths0.length+1];
          System.arraycopy(reverseInflectionPaths0, 0, 
                           reverseInflectionPaths, 1, reverseInflectionPaths0.length);
        }        
      }

      // End candidates form the outer loop and start candidates the inner one. The first pair that
      // yields a path is returned, and later pairs are not compared with it.
      for(int j=0; j<reverseInflectionPaths.length; j++)
      {
        for(int i=0; i<inflectionPaths.length; i++)
        {
          LogicalSubPath startIPath = inflectionPaths[i];
          LogicalSubPath endIPath = reverseInflectionPaths[j];

          PointOnNet[] statSearchStart = startNets;
          // Below the search level, the search starts from the node where the inflection path
          // reaches that level. Otherwise the original start points are used as given.
          if(maximumLinkLevel > startNetsLogicalLevel) // start is below the search link level
          {
            PointOnNet[] pa = new PointOnNet[1];
            pa[0] = new PointOnNet(startIPath.getReferencePath().getEndNodeId());
            statSearchStart = pa;
          }

          PointOnNet[] statSearchEnd = endNets;
          // Below the search level, the search ends at the node where the reaching path leaves
          // that level. Otherwise the original end points are used.
          if(maximumLinkLevel > endNetsLogicalLevel) // end is below the search link level
          {
            PointOnNet[] pa = new PointOnNet[1];
            pa[0] = new PointOnNet(endIPath.getReferencePath().getStartNodeId());
            statSearchEnd = pa;
          }

          // The selector of the passed algorithm object is replaced for every pair. The caller's
          // sp keeps this level-fixed selector after the call.
          LinkLevelSelector linkLevelSelector = new DummyLinkLevelSelector(maximumLinkLevel);
          sp.setLinkLevelSelector(linkLevelSelector);

          // try to find shortest path on the search link level first:
          LogicalSubPath sPath = sp.shortestPath(statSearchStart, statSearchEnd, filter);

          // A pair with no path on the search level moves on to the next pair. If all pairs fail,
          // null is returned.
          if(sPath != null)
          { 
            result = sPath;
            LogicalPath myPath = (LogicalPath) result.getReferencePath();

            // add inflection path
            if(startIPath != null)
            {
              // The inflection path is joined in front. Its costs are added to those of the level
              // search, and the joined subpath keeps its start link and percentage.
              double[] sPathCosts = startIPath.getCosts();
              double[] myPathCosts = sPath.getCosts();
              double[] costs = new double[sPathCosts.length];
              for (int k = 0; k < costs.length; k++)
                costs[k] = sPathCosts[k] + myPathCosts[k];
              myPath = (startIPath.getReferencePath()).append(sPath.getReferencePath());
              result = new LogicalSubPathImpl((LogicalPath)myPath, 
                                              startIPath.getStartLinkIndex(), startIPath.getStartPercentage(),
                                              ((LogicalPath)myPath).getLinkIds().length-1,
                                              sPath.getEndPercentage(),
                                              costs, (CategorizedUserData) null);
            }
                
            // add inflection node cost
            if(endIPath != null)
            {                  
              // The node where the level search ends is read with node-cost user data. Its node
              // cost is added between the two parts. Example: costs 10 so far, node cost 2 and
              // tail cost 5 give 17.
              NetworkIO ndTable = networkIO;
              LogicalNode nd = 
                ndTable.readLogicalNode(sPath.getReferencePath().getEndNodeId(),
                                        AnalysisUtility.getUserDataCategories(null,
                                                                              null,
                                                                              null,
                                                                              this.nccs,
                                                                              null));
                  
              // find the node cost first
              double[] ndCosts = new double[this.nccs.length];
              // One node cost per node calculator, at the same index as the matching path cost
              // entry.
              for(int k=0; k<this.nccs.length; k++)
              {
                ndCosts[k] = this.nccs[k].getNodeCost(nd);
              }
                  
              double[] myTempCosts = result.getCosts();
              double[] endIPathCosts = endIPath.getCosts();
              double[] myCosts = new double[myTempCosts.length];
              for(int k=0; k<myCosts.length; k++)
              {
                myCosts[k] = myTempCosts[k] + ndCosts[k] + endIPathCosts[k];
              }

              myPath = myPath.append(endIPath.getReferencePath());
              result = new LogicalSubPathImpl((LogicalPath)myPath, result.getStartLinkIndex(),
                                              result.getStartPercentage(),  
                                              ((LogicalPath)myPath).getLinkIds().length-1,
                                              endIPath.getEndPercentage(),  
                                              myCosts, (CategorizedUserData) null);
            }


            if(result != null)
            {                  
              return result;
            }
          }
        }
      }
    }
 
    return result;
  }

  
  /** Finds the minimum cost spanning tree of the network on the given link level
   *  using Prim's algorithm.
   *
   * @param linkLevel the link level
   * @param filter network update applied during the calculation (may be null)
   * @return the link ids of the resulting minimum cost spanning tree
   */
  public long[] mcst(int linkLevel, NetworkUpdate filter) throws LODNetworkException 
  {
    // Only the first link and node cost calculators are passed to Prim; any further ones are
    // ignored.
    return mcst(linkLevel, filter, new Prim(ne, this.lccs[0], this.nccs[0]));
  }

  private long[] mcst(int linkLevel, NetworkUpdate networkUpdate, MinimumSpanningTree mst)
    throws LODNetworkException 
  {
    long[] result = null;

    // The map returned by the explorer is changed in place below, not copied.
    HashMap updates = null;
    // get the current network updates
    updates = ne.getNetworkUpdates();
    LeveledNetworkCache cachedPartitions = ne.getDynamicNetworkCache();
    
    try
    {
      // A network update given here applies only to this calculation. The update map belongs to
      // the explorer and is shared with every later search.
      if(networkUpdate != null)
      {
        // look for an existing network update on this link level
        NetworkUpdate nu = 
          (NetworkUpdate) updates.get(linkLevel);

        // An update already exists on this level, so the new one is combined into it partition by
        // partition. The previous partition updates and cached partitions are kept for restoring.
        if(nu != null)
        {
          // get updated partition ids from this network-update
          int[] paIds = networkUpdate.getUpdatedPartitionIds();
          // partition updates before the combination, to be restored afterwards
          PartitionUpdate[] puArray = new PartitionUpdate[paIds.length];
          // cached partitions before the combination, to be restored afterwards
          LogicalPartition[] paArray = new LogicalPartition[paIds.length];

          for(int i=0; i<paIds.length; i++)
          {
            PartitionUpdate pua = networkUpdate.getPartitionUpdate(paIds[i]);
            PartitionUpdate pub = nu.getPartitionUpdate(paIds[i]);
            // back up the current partition update
            puArray[i] = (PartitionUpdate) pub.clone();
            paArray[i] = (LogicalPartition)
              cachedPartitions.getPartition(paIds[i], linkLevel);
            // drop the cached partition so that it is rebuilt with the combined update
            cachedPartitions.setPartition(paIds[i], null, linkLevel);
            // combine two updates..
            pub.combine(pua);              
          }
 
          try
          {
            result = mst.minimumSpanningTree(linkLevel);
          }
          finally
          {
            // Puts back each backed-up partition update and cached partition, so the combined state
            // does not outlive the calculation.
            for(int i=0; i<paIds.length; i++)
            {
              // restore the previous partition updates and cached partitions
              nu.setPartitionUpdate(paIds[i], puArray[i]);
              cachedPartitions.setPartition(paIds[i], paArray[i], linkLevel);
            }
          }
        }
        else
        {
          // apply the network update only during the calculation
          updates.put(linkLevel, networkUpdate);
          try
          {
            result = mst.minimumSpanningTree(linkLevel);
          }
          finally
          {
            updates.put(linkLevel, null);
            cachedPartitions.clear(linkLevel);
          }
        }
      }
      else
      {
        result = mst.minimumSpanningTree(linkLevel);
      }
      
    }
    catch(Exception e)
    {
      logger.error(e);
      throw new LODNetworkException(e);
    }

    return result;
  }

  /** Solving the Traveling Salesman Problem (TSP) with the Or-2 operation,
   *  using Dijkstra's algorithm between the points.
   *
   *  @param viaPathArray the points to visit
   *  @param tourFlag the tour flag
   *  @param linkLevel the link level
   *  @param filter the constraint on links for query
   *  @return the TSP path
   *
   *  @see #tsp(PointOnNet[][], TSP.TourFlag, int, LODNetworkConstraint, TSP)
   */
  public TspPath tsp(PointOnNet[][] viaPathArray, TSP.TourFlag tourFlag, int linkLevel, LODNetworkConstraint filter)
    throws LODNetworkException 
  {
    LinkLevelSelector dlls = new DummyLinkLevelSelector(1);
    Dijkstra dijkstra = new Dijkstra(ne, lccs, nccs, dlls);

    Map pairWiseSPAlgorithms = 
      new HashMap();

    for(int i=0; i<viaPathArray.length; i++)
    {  
      Map spaTable = 
        new HashMap();

      // Each via group is keyed by its first point, so every group needs at least one point. Every
      // pair of groups is mapped to the same Dijkstra instance.
      pairWiseSPAlgorithms.put(viaPathArray[i][0], spaTable);

      for(int j=0; j<viaPathArray.length; j++)
      {        
        spaTable.put(viaPathArray[j][0], dijkstra);
      }
    }

    // default
    return tsp(viaPathArray, tourFlag, linkLevel, 
               filter, 
               new TspOp2(ne, lccs, nccs, pairWiseSPAlgorithms));
  }

  /** Solving the Traveling Salesman Problem (TSP) with the given TSP algorithm.
   *
   *  @param viaPathArray the points to visit
   *  @param tourFlag the tour flag
   *  @param linkLevel the link level
   *  @param filter filter for links 
   *  @param tsp the TSP algorithm to be used
   *  @return the TSP path
   */
  public TspPath tsp(PointOnNet[][] viaPathArray, 
                     TSP.TourFlag tourFlag, 
                     int linkLevel,
                     LODNetworkConstraint filter,
                     TSP tsp)

    throws LODNetworkException 
  {
    return tsp.tspPath(viaPathArray, tourFlag, linkLevel, filter);
  }

  /** K shortest paths
   *
   *  @param s the start point
   *  @param t the end point
   *  @param K the number of shortest paths
   *  @param lco filter for links
   *  @param ksp KShortestPaths algorithm to be used; Yen's deviation algorithm when null
   *  @return the shortest paths from s to t
   */
  public LogicalSubPath[] kShortestPaths(PointOnNet s, PointOnNet t, 
                                              int K, 
                                              LODNetworkConstraint lco, 
                                              KShortestPaths ksp)
    throws LODNetworkException 
  {
    // default
    if(ksp == null)
    {
      LinkLevelSelector dlls = new DummyLinkLevelSelector(1);
      Dijkstra sp = 
        new Dijkstra(ne, lccs, nccs, dlls);
      ksp = new YenDeviation(ne, lccs, nccs, sp);
    }
 
    AnalysisUtility.PointOnLink sTmpPol = null;
    AnalysisUtility.PointOnLink tTmpPol = null;
    
    // get source node id
    long sId; 
    
    // A point on a link is turned into a temporary node, and the search runs between node ids.
    if(s.isNode())
      sId = s.getNodeId();
    else
    {
      sTmpPol = 
        AnalysisUtility.
        createPointOnLink(ne, 
                          s.getLinkId(), 
                          s.getPercentage());
      sId = sTmpPol.tmpNode.getId();
    }

    // get target node id
    long tId;
    
    if(t.isNode())
      tId = t.getNodeId();
    else
    {
      tTmpPol = 
        AnalysisUtility.
        createPointOnLink(ne, 
                          t.getLinkId(), 
                          t.getPercentage());
      tId = tTmpPol.tmpNode.getId();
    }

    // The temporary nodes enter the search as network updates built from those points, applied
    // only during this call.
    LogicalPath[] resultPaths = 
      kShortestPaths(sId, tId, K, lco, 
                     AnalysisUtility.createNetworkUpdates(sTmpPol, tTmpPol), 
                     ksp);

    LogicalSubPath[] result = 
      new LogicalSubPath[resultPaths.length];
    
    // Each result path is mapped back onto the original points, restoring positions on links in
    // place of the temporary nodes.
    for(int i=0; i<result.length; i++)
    {
      result[i] = 
        AnalysisUtility.
        tmpPathToSubPath(resultPaths[i], 
                         sTmpPol, tTmpPol, lccs);
    }
    
    return result;
  }

  // Private helper method for the above core public method
  private LogicalPath[] kShortestPaths(long s, long t, 
                                            int K, 
                                            LODNetworkConstraint lco, 
                                            Map<Integer, NetworkUpdate> npUpdates,
                                            KShortestPaths ksp)
    throws LODNetworkException 
  {
    LogicalPath[] result = null;
    // look for already existing updates
    HashMap networkUpdates = ne.getNetworkUpdates();
    LeveledNetworkCache cachedPartitions = ne.getDynamicNetworkCache();

    try
    {
      // Updates are applied per link level, using the same backup-and-combine pattern as the
      // spanning tree calculation.
      if(npUpdates != null && npUpdates.size() > 0)
      {
        // backups of the partition updates and cached partitions per link level
        HashMap chUpdates = new HashMap();
        HashMap chClonePartitions = new HashMap();
        HashMap chPartitionIds = new HashMap();

        for(Integer levelKey : npUpdates.keySet())
        {
          int level = levelKey;
          // get the new update
          NetworkUpdate nu = npUpdates.get(level);
            
          if(nu != null)
          {
            NetworkUpdate currentNetworkUpdate = 
              (NetworkUpdate) networkUpdates.get(level);
            
            // A level that already has an update gets the new one combined in. Clones of the old
            // partition updates and the cached partitions are kept, and each cached partition is
            // dropped so it is rebuilt with the combined update.
            if(currentNetworkUpdate != null)
            {
              int[] chLpUpdatedPartitionIds = 
                nu.getUpdatedPartitionIds();
              
              PartitionUpdate[] chPuArray = 
                new PartitionUpdate[chLpUpdatedPartitionIds.length];
              LogicalPartition[] chPaArray = 
                new LogicalPartition[chLpUpdatedPartitionIds.length];
                
              for(int j=0; j<chLpUpdatedPartitionIds.length; j++)
              {
                PartitionUpdate pua = 
                  nu.getPartitionUpdate(chLpUpdatedPartitionIds[j]);
                PartitionUpdate pub = 
                  currentNetworkUpdate.
                  getPartitionUpdate(chLpUpdatedPartitionIds[j]);
                chPuArray[j] = (PartitionUpdate) pub.clone();
                chPaArray[j] = 
                  (LogicalPartition)
                  cachedPartitions.
                  getPartition(chLpUpdatedPartitionIds[j], level);
                  
                // combine two update batches
                pub.combine(pua);
                 
                // drop the cached partition so that it is rebuilt with the combined update
                cachedPartitions.setPartition(chLpUpdatedPartitionIds[j], 
                                              null, 
                                              level);
              }
              
              chUpdates.put(level, chPuArray);
              chClonePartitions.put(level, chPaArray);
              chPartitionIds.put(level, chLpUpdatedPartitionIds);
              continue;
            }

            // A level without an update has its touched partitions dropped from the cache before
            // the new update is placed in the shared map.
            int[] chLpUpdatedPartitionIds = nu.getUpdatedPartitionIds();
            for(int j=0; j<chLpUpdatedPartitionIds.length; j++)
            {
              // drop the cached partition so that it is rebuilt with the update
              cachedPartitions.setPartition(chLpUpdatedPartitionIds[j], 
                                            null, 
                                            level);
            }

            networkUpdates.put(level, nu);
          }
        }
        
        result = ksp.kShortestPaths(s, t, K, lco);
        
        // Levels that had an update before the search get their backed-up partition updates and
        // cached partitions back; the others lose the temporary update.
        for(Integer levelKey : npUpdates.keySet())
        {
          int level = levelKey;
          PartitionUpdate[] chPuArray =
            (PartitionUpdate[])
            chUpdates.get(level);
            
          LogicalPartition[] chPaArray = 
            (LogicalPartition[])
            chClonePartitions.get(level);
            
          NetworkUpdate currentNetworkUpdate = 
            (NetworkUpdate) networkUpdates.get(level);
            
          if(chPuArray != null)
          {
            for(int j=0; j<chPuArray.length; j++)
            {
              // The partition id to restore is read from the backed-up partition ids.
              int chLpUpgradedPartitionId = ((int[]) chPartitionIds.get(level))[j];
              currentNetworkUpdate.
                setPartitionUpdate(chLpUpgradedPartitionId, 
                                   chPuArray[j]);
              cachedPartitions.setPartition(chLpUpgradedPartitionId, 
                                            chPaArray[j], 
                                            level);
            }
            continue;
          }

          networkUpdates.put(level, null);
          cachedPartitions.clear(level);
        }
      }
      else
      {
        result = ksp.kShortestPaths(s, t, K, lco);
      }
      
    }
    catch(Exception ex)
    {
      // Every exception is logged and rethrown wrapped in a new LODNetworkException.
      logger.error(ex);
      throw new LODNetworkException(ex);
    }

    return result;
  }

  /** Topological buffer analysis (forward search) for the given points.
   *
   *  @param sources the set of PointOnNet objects to start at
   *  @param distance the distance from the sources to consider
   *  @param cof the constraint on links for query
   *  @return the topological buffer
   */
  public TopoBuffer topoBuffer(PointOnNet[] sources, double distance, 
     LODNetworkConstraint cof) throws LODNetworkException 
  {
    // Search type 1 grows the buffer along outgoing links.
    return topoBuffer(sources, distance, 1, cof); // FORWARD
  }
  

  /** Topological buffer analysis (reverse search) for the given points.
   *
   *  @param sources the set of PointOnNet objects to start at
   *  @param distance the distance to the sources to consider
   *  @param cof the constraint on links for query
   *  @return the topological buffer
   */
  public TopoBuffer reverseTopoBuffer(PointOnNet[] sources, double distance, 
     LODNetworkConstraint cof) throws LODNetworkException {
    // Search type 2 grows the buffer along incoming links, toward the sources.
    return topoBuffer(sources, distance, 2, cof);
  }
  

  private TopoBuffer topoBuffer(PointOnNet[] sources, double distance, 
                                    int searchType, 
                                    LODNetworkConstraint cof) 
    throws LODNetworkException 
  {
    // The buffer is computed on level 1 with the current calculators.
    LinkLevelSelector dlls = new DummyLinkLevelSelector(1);
    Dijkstra dijkstra  = 
      new Dijkstra(ne, lccs, nccs, dlls);
    return dijkstra.topoBuffer(sources, distance, searchType, cof);
      
  }
}
