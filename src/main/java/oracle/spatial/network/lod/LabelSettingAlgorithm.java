/*
 * Finds a least-cost path between sets of start and end points on a partitioned, multi-level
 * network, using a label-setting search driven by a priority queue of visited-node elements.
 * shortestPath turns the input points into loaded HeavyPointOnNet objects and seeds the queue
 * through initialize. It returns early when a start and end point share one link. Otherwise it
 * repeatedly removes the cheapest element, tests it against the end points, and else calls expand,
 * which calls relax on each active link to insert or improve labels and then marks the node
 * settled in the collision map. On a match, prepareSubPath walks the chain of previous elements
 * back to a start point to build the sub-path. The cost calculators, explorer, link level selector
 * and optional initial analysis info are shared by every step, and the analysis info objects are
 * rewritten by setAnalysisInfo before each constraint or level decision.
 */
package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.Stack;

import oracle.spatial.network.lod.AnalysisUtility.VisitedNode;
import oracle.spatial.util.Logger;

/**
 * This class encapsulates the structures and procedures which implement
 * the label setting algorithm for the shortest path.
 */
abstract class LabelSettingAlgorithm
{
  /**
   * Used by shortestPath for a per-round trace at finest level, debug counts when a path is found
   * and an info message when none is found.
   */
  private static final Logger logger =
    Logger.getLogger(LabelSettingAlgorithm.class.getName());

  // Cost calculator for links with costs.
  protected LinkCostCalculator[] lccs;

  // Cost calculator for nodes with costs.
  protected NodeCostCalculator[] nccs;

  // Explorer used to load partitions, nodes and links.
  protected NetworkExplorer ne;

  // Selector for link levels based on given user criteria.
  protected LinkLevelSelector lls;

  // the analysis info for the initial path
  protected LODAnalysisInfo initialAnalysisInfo;

  // Constructor with all arguments.
  public LabelSettingAlgorithm(NetworkExplorer ne,
                               LinkCostCalculator[] lccs,
                               NodeCostCalculator[] nccs,
                               LinkLevelSelector lls)
  {
    // References are stored as given. Cost index 0 of lccs and nccs drives queue ordering in
    // getNextNodeCost, so each array needs at least one entry, and lccs.length sets the size of
    // every seeded cost vector.
    this.ne = ne;
    this.lccs = lccs;
    this.nccs = nccs;
    this.lls = lls;
  }
  /**
   * Loads analysisInfo with the step being examined (the link just used, the node it stands on,
   * the next link and node, and the element's costs) so the constraint and link level selector can
   * judge that step; it does nothing when analysisInfo is null. When no initial analysis info is
   * set, shortestPath makes totalAnalysisInfo the same object as analysisInfo, so these writes are
   * also what the constraint reads.
   */
  private void setAnalysisInfo(VisitedNode node,
                               LogicalNetLink currentLink,
                               LogicalNetLink nextLink,
                               LogicalNetNode currentNode,
                               LogicalNetNode nextNode,
                               LODAnalysisInfo analysisInfo,
                               LODAnalysisInfo totalAnalysisInfo,
                               LODNetworkConstraint constraint)
  {
    if (analysisInfo != null) {
      analysisInfo.setCurrentLink(currentLink);
      analysisInfo.setCurrentNode(currentNode);
      analysisInfo.setNextNode(nextNode);
      analysisInfo.setNextLink(nextLink);
      analysisInfo.setCurrentCosts(node.getCosts());
      // One is added because the step under test goes one link past the element's own depth.
      analysisInfo.setCurrentDepth(node.getDepth()+1);

      // Gathers the user objects of up to getNumberOfUserObjects() elements by walking back
      // through previous elements, inserting each at the front so the oldest comes first; with a
      // limit of 3 and chain A, B, C ending at C, the list grows [C], [B, C], [A, B, C]. A shorter
      // chain yields fewer objects.
      if (constraint != null  && constraint.getNumberOfUserObjects() > 0) {
        int number = constraint.getNumberOfUserObjects();
        ArrayList list = new ArrayList();
        VisitedNode p = node;
        for (int i = 0; i < number && p != null; i++, p = p.getPrevNode())
        {
          list.add(0, p.getUserObject());
        }
        analysisInfo.setCurrentUserObjects((Object[])list.toArray(new Object[0]));
      }

      // Only with a prior path set does totalAnalysisInfo differ from analysisInfo; it then
      // describes the prior path followed by this search.
      if (initialAnalysisInfo != null) {
        totalAnalysisInfo.setCurrentLink(currentLink);
        totalAnalysisInfo.setCurrentNode(currentNode);
        totalAnalysisInfo.setNextNode(nextNode);
        totalAnalysisInfo.setNextLink(nextLink);
        double[] costs = node.getCosts();
        double[] totalCosts = new double[costs.length];
        // Works on a copy so adding the prior costs leaves the element's own cost array unchanged.
        System.arraycopy(costs, 0, totalCosts, 0, costs.length);
        // Element-wise sum, which reads the prior cost array at every index of this one; element
        // costs [5, 2] with prior costs [10, 1] give [15, 3].
        if (initialAnalysisInfo.getCurrentCosts() != null) {
          for (int i = 0; i < totalCosts.length; i++) {
            totalCosts[i] += initialAnalysisInfo.getCurrentCosts()[i];
          }
        }
        totalAnalysisInfo.setCurrentCosts(totalCosts);
        // An element at depth 3 after a prior path of depth 4 gives 3 + 1 + 4 = 8.
        totalAnalysisInfo.setCurrentDepth(node.getDepth()+1+initialAnalysisInfo.getCurrentDepth());

        Object[] objects = analysisInfo.getCurrentUserObjects();
        Object[] initialObjects = initialAnalysisInfo.getCurrentUserObjects();
        // Prior objects come first, then this search's; with prior [P] and current [A, B] the
        // total is [P, A, B]. If either array is null only the current one (possibly null) is
        // stored.
        if (objects != null && initialObjects != null) {
          Object[] allObjects = new Object[objects.length+initialObjects.length];
          System.arraycopy(initialObjects, 0, allObjects, 0, initialObjects.length);
          System.arraycopy(objects, 0, allObjects, initialObjects.length, objects.length);
          totalAnalysisInfo.setCurrentUserObjects(allObjects);
        } else {
          totalAnalysisInfo.setCurrentUserObjects(objects);
        }
      }
    }
  }
  /**
   * shortestPath reads this when it starts to decide whether a separate total analysis info is
   * needed, so it has to be set before that call.
   */
  public void setInitialAnalysisInfo(LODAnalysisInfo analysisInfo)
  {
    this.initialAnalysisInfo = analysisInfo;
  }
  /**
   * Produces text such as "[a, b]" from each element's toString; any exception, such as a null
   * array, makes it return null. Its results are only placed in log messages.
   */
  protected String PointArrayToString(PointOnNet[] array) throws LODNetworkException {
    try {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for (int i = 0; i < array.length; i++) {
        sb.append(array[i]);
        if (i < (array.length-1)) sb.append(", ");
      }
      sb.append(']');
      return sb.toString();
    } catch (Exception ex) {
      return null;
    }
  }
  /**
   * startPoints must be non-null because the seeding loop reads its length without a check. Only
   * the first start and end point are recorded in the analysis info.
   */
  protected void initialize(HeavyPointOnNet[] startPoints,
                            HeavyPointOnNet[] endPoints,
                            PriorityQueue PQ,
                            LODAnalysisInfo analysisInfo,
                            LODAnalysisInfo totalAnalysisInfo,
                            int direction)
    throws LODNetworkException
  {
    // Set the value of the start and end points in the analysis info objects.
    if (analysisInfo != null) {
      if (startPoints != null && startPoints.length > 0)
        analysisInfo.setStartPoint(startPoints[0]);
      if (endPoints != null && endPoints.length > 0)
        analysisInfo.setEndPoint(endPoints[0]);
      if (initialAnalysisInfo != null) {
        // The total info keeps the prior path's start and end when they are set, so the combined
        // path reports its overall start and end, and falls back to this search's first points
        // otherwise.
        if (initialAnalysisInfo.getStartPoint() != null)
          totalAnalysisInfo.setStartPoint(initialAnalysisInfo.getStartPoint());
        else if (startPoints != null && startPoints.length > 0)
          totalAnalysisInfo.setStartPoint(startPoints[0]);
        if (initialAnalysisInfo.getEndPoint() != null)
          totalAnalysisInfo.setEndPoint(initialAnalysisInfo.getEndPoint());
        else if (endPoints != null && endPoints.length > 0)
          totalAnalysisInfo.setEndPoint(endPoints[0]);
      }
    }
    for (int i = 0; i < startPoints.length; i++) {
      HeavyPointOnNet startPoint = startPoints[i];
      // A node start is seeded with an all-zero cost vector and Long.MIN_VALUE as its previous
      // link, the marker that getCurrentLink reads as "no incoming link"; flag 0 marks a node
      // point.
      if (startPoint.isNode()) { // Start point is a node
        long nodeId = startPoint.getNodeId();
        // The level comes from the analysis info as it stands before any step is examined, and may
        // be null when no constraint or selector needs it.
        int linkLevel = lls.getLinkLevelToExpand(analysisInfo);
        int partitionID = ne.getNodePartitionId(nodeId, linkLevel);
        double values[] = new double[lccs.length];
        PQ.insert(createInitialElement(nodeId,
                                       startPoint,
                                       endPoints,
                                       values,
                                       Long.MIN_VALUE,
                                       null,
                                       0, // point is a node
                                       linkLevel,
                                       partitionID));
      } else { // Start point is on a link
        // A point inside a link seeds the link's far end node, and for a bidirected link also the
        // node reached by travelling the other way.
        insertLinkEndsToQueue(startPoint, endPoints, PQ, analysisInfo, direction, false);
        if (startPoint.getLink().isBidirected()) {
          insertLinkEndsToQueue(startPoint, endPoints, PQ, analysisInfo, direction, true);
        }
      }
    }
  }
  /**
   * Seeds one end node of the link holding a start point with the share of the link cost between
   * the point and that node. With direction 1 and percentage 0.3 on a link costing 10, the forward
   * call seeds the link's end node with 10 × 0.7 = 7 (cost taken from the start node), and the
   * reverse call seeds the start node with 10 × 0.3 = 3 (cost taken from the end node). Direction
   * 2 swaps which node each call seeds.
   */
  private void insertLinkEndsToQueue(HeavyPointOnNet point,
                                     HeavyPointOnNet[] endPoints,
                                     PriorityQueue PQ,
                                     LODAnalysisInfo analysisInfo,
                                     int direction,
                                     boolean isReverseLink)
    throws LODNetworkException
  {
    // Node points are seeded directly by initialize, so this only handles points on links.
    if (point.isNode()) return;
    LogicalLink link = point.getLink();
    double fraction = point.getPercentage();

    long targetNodeId = link.getStartNodeId();
    if (isReverseLink) {
      targetNodeId = link.getEndNodeId();
    }
    long endNodeId = link.getEndNodeId();
    // Default share is the part of the link from the point to its end node; the branch below flips
    // the seeded node and the share back to the start-node side.
    fraction = 1.0 - fraction;

    if ((direction == 2 && !isReverseLink) ||
        (direction == 1 && isReverseLink))
    {
      endNodeId = link.getStartNodeId();
      fraction = 1.0 - fraction;
    }

    int linkLevel = lls.getLinkLevelToExpand(analysisInfo);
    int partitionID = ne.getNodePartitionId(endNodeId, linkLevel);

    double[] values = new double[lccs.length];
    for (int i = 0; i < values.length; i++) {
      // Every cost dimension is scaled by the same share of the link.
      values[i] = lccs[i].getLinkCost(link, targetNodeId)*fraction;
    }
    // The link id is stored as the previous link, which is how getMatchedStartPoint later
    // recognises this element as seeded from this start point.
    PQ.insert(createInitialElement(endNodeId,
                                   point,
                                   endPoints,
                                   values,
                                   link.getId(),
                                   null,
                                   1, // point is on a link
                                   linkLevel,
                                   partitionID));
  }
  /**
   * Checks whether stepping from the element's node onto the link of an end point obeys the
   * constraint, and is true when there is no constraint. The link's orientation is chosen by
   * whichever end equals the node, and the step is written into the analysis info before the check
   * is made against the total info.
   */
  protected boolean isConstraintSatisfied(HeavyPointOnNet point,
                                          VisitedNode node,
                                          LogicalPartition partition,
                                          LODAnalysisInfo analysisInfo,
                                          LODAnalysisInfo totalAnalysisInfo,
                                          LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    if (constraint == null) return true;
    LogicalNetLink currentLink = getCurrentLink(node, partition);
    LogicalNetLink nextLink = partition.getLink(point.getLinkId());
    LogicalNetNode currentNode = null;
    LogicalNetNode nextNode = null;
    long id = node.getId();
    if (nextLink.getStartNodeId() == id) {
      currentNode = nextLink.getStartNode();
      nextNode = nextLink.getEndNode();
    } else {
      currentNode = nextLink.getEndNode();
      nextNode = nextLink.getStartNode();
    }
    setAnalysisInfo(node, currentLink, nextLink, currentNode, nextNode, analysisInfo, totalAnalysisInfo, constraint);
    return constraint.isSatisfied(totalAnalysisInfo);
  }
  protected abstract int[] getUserDataCategories(LODNetworkConstraint constraint);
  /**
   * Returns null for a link level below 1, which makes expand stop without loading anything; a
   * partition id of -1 means the node was never located and raises NodeNotFoundException.
   */
  private LogicalPartition getElementPartition(VisitedNode element,
                                               int[] categories)
    throws LODNetworkException
  {
    int linkLevel = element.getLinkLevel();
    if (linkLevel < 1) return null;
    long elemID = element.getId();
    int partitionID = element.getPartitionId();
    if (partitionID == -1)
      throw new NodeNotFoundException("Node " + elemID + " is not found.");
    return ne.getPartition(partitionID, linkLevel, categories);
  }
  /**
   * Expands one element removed from the queue: loads its partition at the element's link level,
   * relaxes each active link in the search direction, then settles the node. Returns the loaded
   * node, or null without counting an expansion when the level is below 1. A direction other than
   * 1 or 2 leaves no links, so nothing is relaxed.
   */
  protected LogicalNetNode expand(VisitedNode element,
                                  HeavyPointOnNet[] endPoints,
                                  IdentifiablePriorityQueue PQ,
                                  LongHashMap<VisitedNode> collision,
                                  int[] categories,
                                  LODAnalysisInfo analysisInfo,
                                  LODAnalysisInfo totalAnalysisInfo,
                                  LODNetworkConstraint constraint,
                                  int direction,
                                  Statistics stats)
    throws LODNetworkException
  {
    int linkLevel = element.getLinkLevel();
    long elemID = element.getId();
    // Load the partition holding the element at its link level.
    LogicalPartition partition = this.getElementPartition(element, categories);
    if (partition == null) return null;
    LogicalNetNode node = partition.getNode(elemID);
    // Statistics
    stats.incNumExpansions(linkLevel);
    LogicalNetLink previousLink = null;
    if (analysisInfo != null) {
      // The link that led here is only needed to fill the analysis info, so it is looked up only
      // when that info exists.
      previousLink = getCurrentLink(element, partition);
    }
    LogicalNetLink[] links = null;
    switch (direction) {
    case 1: // follow outgoing links
      links = node.getOutLinks(false);
      break;
    case 2: // follow incoming links
      links = node.getInLinks(false);
      break;
    }
    if (links != null) {
      for (int i = 0; i < links.length; i++) {
        LogicalNetLink link = links[i];
        if (link != null  && link.isActive()) {
          relax(element, previousLink, link, endPoints, PQ, collision, categories, analysisInfo, totalAnalysisInfo, constraint, direction);
        }
      }
    }
    // The node is settled after its links are relaxed. When the constraint reports it as only
    // partially expanded it is left out of the map, so relax can reach it again later.
    if (constraint == null  || !constraint.isCurrentNodePartiallyExpanded(totalAnalysisInfo)) {
      collision.put(elemID, element);
    }
    return node;
  }
  /**
   * Relaxes one link out of the element's node, queueing or improving the label of the node at its
   * other end unless that node is inactive or already settled.
   */
  protected void relax(VisitedNode element,
                       LogicalNetLink previousLink,
                       LogicalNetLink nextLink,
                       HeavyPointOnNet[] endPoints,
                       IdentifiablePriorityQueue PQ,
                       LongHashMap<VisitedNode> collision,
                       int[] categories,
                       LODAnalysisInfo analysisInfo,
                       LODAnalysisInfo totalAnalysisInfo,
                       LODNetworkConstraint constraint,
                       int direction)
    throws LODNetworkException
  {
    // Fetch the node on the other end of the next link.
    LogicalNetNode currentNode = null;
    LogicalNetNode nextNode = null;
    LogicalNetNode startNode = nextLink.getStartNode();
    LogicalNetNode endNode = nextLink.getEndNode();
    // The element's node is whichever end of the link has its id; the other end is the node being
    // reached.
    if (startNode.getId() == element.getId()) {
      currentNode = startNode;
      nextNode = endNode;
    } else {
      currentNode = endNode;
      nextNode = startNode;
    }
    // If currently loaded data for node is not complete (i.e. for current link level),
    // then load data for this node.
    if (nextNode.getMaxLinkLevel() < 1) {
      // A node whose loaded data covers no link level is reloaded at level 1 so its active flag
      // and partition id are valid before being read.
      nextNode = ne.getNetNode(nextNode.getId(), 1, categories);
    }
    // Check if the node is in active state.
    if (!nextNode.isActive()) return;
    long nextID = nextNode.getId();
    // Check if the node is already visited or not.
    if (collision.containsKey(nextID)) return;

    // The step must be written into the analysis info before the cost test, because both the
    // constraint and the link level selector below read it.
    setAnalysisInfo(element, previousLink, nextLink, currentNode, nextNode, analysisInfo, totalAnalysisInfo, constraint);
    VisitedNode visitedNext = (VisitedNode)PQ.getElement(nextID);
    // Only cost index 0 is compared; a node not yet queued counts as infinitely costly, so any
    // finite new cost beats it.
    double nextCost = (visitedNext == null ? Double.POSITIVE_INFINITY : visitedNext.getCosts()[0]);
    double totalCost = getNextNodeCost(element,
                                         currentNode,
                                         nextNode,
                                         nextLink,
                                         direction);
    boolean isBetter = (totalCost < nextCost);
    // A step is accepted when it is cheaper and the constraint, if any, holds, or when the
    // constraint holds and marks the next node as partially expanded.
    if ((isBetter  && (constraint == null || constraint.isSatisfied(totalAnalysisInfo)))
        || (constraint != null  && constraint.isSatisfied(totalAnalysisInfo) && constraint.isNextNodePartiallyExpanded(totalAnalysisInfo)))
    {
      // Whichever clause accepted the step, a label already in the queue is only replaced by a
      // cheaper one; queued at 8 and reached again at 9, the node is left alone.
      if (visitedNext != null  && !isBetter) return;
      int newLinkLevel = lls.getLinkLevelToExpand(analysisInfo);
      // A level below 1 from the selector means the next node is not queued.
      if (newLinkLevel < 1) return;
      // The node's own partition id is reused when the level stays the same; a change of level
      // needs the partition of the node at the new level.
      int newPartitionId = nextNode.getPartitionId();
      if (element.getLinkLevel() != newLinkLevel) {
        newPartitionId = ne.getNodePartitionId(nextID, newLinkLevel);
      }
      Object prevObj = null;
      if (analysisInfo != null) {
        // The user object for the step is carried on the new element, where setAnalysisInfo later
        // collects it by walking back through previous elements.
        prevObj = analysisInfo.getNextUserObject();
      }
      VisitedNode newElement = createNextElement(element,
                                                 currentNode,
                                                 nextLink,
                                                 nextNode,
                                                 prevObj,
                                                 totalCost,
                                                 newLinkLevel,
                                                 newPartitionId,
                                                 endPoints);
      // Insert for a first label, otherwise replace by id so the queue reorders on the lower cost.
      if (visitedNext == null) PQ.insert(newElement);
      else PQ.replaceElement(nextID, newElement);
    }
  }
  /**
   * Returns null for seeded start nodes, which carry the Long.MIN_VALUE marker; otherwise the link
   * is looked up in the given network or partition.
   */
  protected LogicalNetLink getCurrentLink(VisitedNode element, LogicalBasicNetwork network)
  {
    long l = element.getPrevLink();
    if (l != Long.MIN_VALUE) return network.getLink(l);
    else return null;
  }
  /**
   * relax passes the current node as prevNode and the node being reached as currentNode, so this
   * returns the element's cost 0 plus the link cost plus the reached node's cost; 12 + 5 + 1 gives
   * 18. With direction 2 the link cost is taken from the reached node's side.
   */
  protected double getNextNodeCost(VisitedNode currentState,
                                     LogicalNode prevNode,
                                     LogicalNode currentNode,
                                     LogicalLink nextLink,
                                     int direction)
  {
    long previousID = prevNode.getId();
    if (direction == 2) {
      previousID = currentNode.getId();
    }
    return currentState.getCosts()[0] +
                 lccs[0].getLinkCost(nextLink, previousID) +
                 nccs[0].getNodeCost(currentNode);
  }
  /**
   * Subclasses build queue elements; the calls here pass flag 0 for a node point and 1 for a point
   * on a link, and Long.MIN_VALUE or a link id as the previous link.
   */
  protected abstract VisitedNode createInitialElement(long elemId,
                                                        HeavyPointOnNet startPoint,
                                                        HeavyPointOnNet[] endPoints,
                                                        double[] costs,
                                                        long prevLink,
                                                        VisitedNode prevNode,
                                                        int pointFlag,
                                                        int linkLevel,
                                                        int partitionId);
  /**
   * Receives the total cost from getNextNodeCost as weight; the new element's previous node and
   * link must lead back to the element for prepareSubPath and getCurrentLink to work.
   */
  protected abstract VisitedNode createNextElement(VisitedNode currentState,
                                                     LogicalNode cnode,
                                                     LogicalLink link,
                                                     LogicalNode nextNode,
                                                     Object obj,
                                                     double weight,
                                                     int linkLevel,
                                                     int partitionId,
                                                     HeavyPointOnNet[] endPoints);
  /**
   * Resolves each input point into a loaded node or link, keeping the order and length of the
   * input; an id the explorer cannot find raises the matching not-found exception.
   */
  protected HeavyPointOnNet[] getHeavyPointsOnNet(PointOnNet[] points, int[] categories)
    throws LODNetworkException
  {
    HeavyPointOnNet[] heavyPoints = new HeavyPointOnNet[points.length];
    for (int i = 0; i < points.length; i++) {
      PointOnNet pon = points[i];
      if (pon == null || pon.isNode()) {
        long id = pon.getNodeId();
        // Nodes are loaded at link level 1 with the categories the constraint asks for.
        LogicalNetNode node = ne.getNetNode(id, 1, categories);
        if (node == null) throw new NodeNotFoundException("Node " + id + " cannot be found.");
        heavyPoints[i] = new HeavyPointOnNet(node, pon.getUserData());
      } else {
        long linkId = pon.getLinkId();
        LogicalLink link = ne.getLink(linkId, categories);
        if (link == null) throw new LinkNotFoundException("Link " + linkId + " cannot be found.");
        heavyPoints[i] = new HeavyPointOnNet(link, pon.getPercentage(), pon.getUserData());
      }
    }
    return heavyPoints;
  }
  /**
   * Returns the first end point reachable at the element, or null. A node end point matches on id.
   * A link end point matches when the element is a node from which the search can enter the link:
   * with direction 1 its start node, or its end node if bidirected; with direction 2 the reverse;
   * any other direction accepts both. With a constraint, a link end point whose step fails it is
   * skipped in favour of later ones, and any exception is reported as no match.
   */
  protected HeavyPointOnNet getMatchedEndPoint(HeavyPointOnNet[] endPoints,
                                               VisitedNode element,
                                               int[] categories,
                                               LODAnalysisInfo analysisInfo,
                                               LODAnalysisInfo totalAnalysisInfo,
                                               LODNetworkConstraint constraint,
                                               int direction)
  {
    try {
      long elemID = element.getId();
      for (int i = 0; i < endPoints.length; i++) {
        HeavyPointOnNet endPoint = endPoints[i];
        if (endPoint.isNode()) {
          long endID = endPoint.getNodeId();
          if (endID == elemID) return endPoint;
        } else {
          LogicalLink link = endPoint.getLink();
          if ((direction != 2 &&
               (link.getStartNodeId() == elemID || (link.isBidirected() && link.getEndNodeId() == elemID))) ||
              (direction != 1 &&
               (link.getEndNodeId() == elemID || (link.isBidirected() && link.getStartNodeId() == elemID)))) {
            if (constraint == null) return endPoint;
            LogicalPartition partition = this.getElementPartition(element, categories);
            // When the element's level is below 1 there is no partition, so the constraint is not
            // checked and the point is accepted.
            if (partition != null &&
                !isConstraintSatisfied(endPoint,
                                       element,
                                       partition,
                                       analysisInfo,
                                       totalAnalysisInfo,
                                       constraint))
              continue;
            return endPoint;
          }
        }
      }
      return null; // no match found
    } catch (Exception ex) {
      return null;
    }
  }
  /**
   * A node start point matches on id; a link start point matches an element whose previous link is
   * that link, as set by insertLinkEndsToQueue. Any exception is reported as no match.
   */
  protected HeavyPointOnNet getMatchedStartPoint(HeavyPointOnNet[] startPoints,
                                                 VisitedNode element)
  {
    try {
      long elemID = element.getId();
      for (int i = 0; i < startPoints.length; i++) {
        HeavyPointOnNet startPoint = startPoints[i];
        if (startPoint.isNode()) {
          long startID = startPoint.getNodeId();
          if (startID == elemID) return startPoint;
        } else {
          long linkId = startPoint.getLink().getId();
          if (linkId == element.getPrevLink()) return startPoint;
        }
      }
      return null; // no match found
    } catch (Exception ex) {
      return null;
    }
  }
  /**
   * Rebuilds the path ending at the element by pushing nodes and links while walking back through
   * previous elements until one matches a start point, then adding any partial end and start
   * links. Each end contributes one more node than link, so the node count is always the link
   * count plus one.
   */
  protected LogicalLightSubPath prepareSubPath(HeavyPointOnNet[] startPoints,
                                               HeavyPointOnNet endPoint,
                                               VisitedNode element,
                                               int direction,
                                               boolean fullPath)
    throws LODNetworkException
  {
    Stack linkStack = new Stack();
    Stack nodeStack = new Stack();
    long elemID = element.getId();
    // Put end point on stack, if it is on link.
    if (endPoint != null && endPoint.isPointOnLink()) {
      if (endPoint.getLink().getStartNodeId() == elemID) {
        nodeStack.push(endPoint.getLink().getEndNodeId());
      } else {
        nodeStack.push(endPoint.getLink().getStartNodeId());
      }
      linkStack.push(endPoint.getLinkId());
    }

    HeavyPointOnNet matchedStartNode = null;
    VisitedNode nextElement = element;

    // The walk stops at the first element matching a start point; the element it stops on is
    // pushed after the loop.
    while (nextElement != null &&
           ((matchedStartNode = getMatchedStartPoint(startPoints, nextElement)) == null))
    {
      nodeStack.push(nextElement.getId());
      linkStack.push(nextElement.getPrevLink());
      nextElement = nextElement.getPrevNode();
    }
    nodeStack.push(nextElement.getId());
    // If the start point is on a link, add that link and its far node.
    if (matchedStartNode.isPointOnLink()) {
      linkStack.push(matchedStartNode.getLinkId());
      if (matchedStartNode.getLink().getEndNodeId() == nextElement.getId()) {
        nodeStack.push(matchedStartNode.getLink().getStartNodeId());
      } else {
        nodeStack.push(matchedStartNode.getLink().getEndNodeId());
      }
    }

    long[] links = new long[linkStack.size()];
    long[] nodes = new long[nodeStack.size()];
    // With direction 1 the stacks pop from the start side first; for start node A and chain A, B,
    // C, links become [AB, BC] and nodes [A, B, C]. Other directions fill the arrays from the
    // back, giving the opposite order.
    if (direction == 1) {
      for (int i = 0; i < links.length; i++) {
        links[i] = (Long)linkStack.pop();
        nodes[i] = (Long)nodeStack.pop();
      }
      nodes[nodes.length-1] = (Long)nodeStack.pop();
    } else {
      for (int i = links.length-1; i >= 0; i--) {
        links[i] = (Long)linkStack.pop();
        nodes[i+1] = (Long)nodeStack.pop();
      }
      nodes[0] = (Long)nodeStack.pop();
    }
    double[] oldCosts = element.getCosts();
    double[] costs = new double[oldCosts.length];
    System.arraycopy(oldCosts, 0, costs, 0, oldCosts.length);
    // A start element seeded from a link carries only the share of that link; adding the full link
    // cost and subtracting the seeded costs makes the path cost cover the whole link, e.g. 10 − 7
    // adds 3.
    if (matchedStartNode.isPointOnLink()) {
      if (direction == 1) {
        double[] costsStartNode = nextElement.getCosts();
        for (int i = 0; i < costs.length; i++) {
          costs[i] += lccs[i].getLinkCost(matchedStartNode.getLink(), nodes[0])
            - costsStartNode[i];
        }
      } else {
        double[] costsStartNode = nextElement.getCosts();
        for (int i = 0; i < costs.length; i++) {
          costs[i] += lccs[i].getLinkCost(matchedStartNode.getLink(), nodes[nodes.length-2])
            - costsStartNode[i];
        }
      }
    }
    // Prepare the cost of the subpath from start node to end point.
    if (endPoint != null && endPoint.isPointOnLink()) {
      for (int i = 0; i < costs.length; i++) {
        if (direction == 1) {
          costs[i] += lccs[i].getLinkCost(endPoint.getLink(), nodes[nodes.length-2]);
        } else {
          costs[i] += lccs[i].getLinkCost(endPoint.getLink(), nodes[0]);
        }
      }
    }
    LogicalLightPath path = null;
    if (fullPath) {
      path = new LogicalPathImpl(links, nodes, costs, (CategorizedUserData)null);
    } else {
      // The values named firstNode and lastNode are taken from links[0] and links[numLinks-1], and
      // stay Long.MIN_VALUE when there are no links.
      int numNodes = nodes.length;
      int numLinks = 0;
      long lastNode = Long.MIN_VALUE;
      long firstNode = Long.MIN_VALUE;
      if (links != null && links.length > 0) {
        numLinks = links.length;
        firstNode = links[0];
        lastNode = links[numLinks-1];
      }
      path = new LogicalLightPathImpl(nodes[0],
                                      nodes[nodes.length-1],
                                      firstNode,
                                      lastNode,
                                      numNodes,
                                      numLinks,
                                      costs,
                                      null);
    }
    // With node points at both ends the sub-path spans the whole path, from 0.0 on the first link
    // to 1.0 on the last, at the full path cost.
    if (matchedStartNode.isNode() &&
        (endPoint == null || endPoint.isNode()))
    {
      if (fullPath) {
        return new LogicalSubPathImpl((LogicalPath)path,
                                      0, //startIndex
                                      0.0, // startPercent
                                      links.length-1,
                                      1.0,
                                      path.getCosts(),
                                      (CategorizedUserData)null);
      } else {
        return new LogicalLightSubPathImpl(path,
                                           0, //startIndex
                                           0.0, // startPercent
                                           links.length-1,
                                           1.0,
                                           path.getCosts(),
                                           (CategorizedUserData)null);
      }
    }
    // Sub-path costs start from the element's own costs, which already include only the seeded
    // share of a start link.
    double[] subPathCosts = oldCosts;
    double startPercent = 0.0;
    double endPercent = 1.0;
    if (matchedStartNode.isPointOnLink()) {
      if (direction == 1) {
        // The start percentage measures from nodes[0]; if the link runs the other way it is
        // mirrored, so 0.3 becomes 0.7.
        if (matchedStartNode.getLink().getStartNodeId() == nodes[0]) {
          startPercent = matchedStartNode.getPercentage();
        } else {
          startPercent = (1.0-matchedStartNode.getPercentage());
        }
      } else {
        if (matchedStartNode.getLink().getStartNodeId() == nodes[nodes.length-2]) {
          endPercent = matchedStartNode.getPercentage();
        } else {
          endPercent = (1.0-matchedStartNode.getPercentage());
        }
      }
    }
    // The end percentage is taken from the node before the last one, mirrored if the link starts
    // at the other end, and the same share of the end link cost is added to the sub-path costs.
    if (endPoint != null && endPoint.isPointOnLink()) {
      if (direction == 1) {
        if (endPoint.getLink().getStartNodeId() == nodes[nodes.length-2]) {
          endPercent = endPoint.getPercentage();
        } else {
          endPercent = (1.0-endPoint.getPercentage());
        }
      } else {
        if (endPoint.getLink().getStartNodeId() == nodes[0]) {
          startPercent = endPoint.getPercentage();
        } else {
          startPercent = (1.0-endPoint.getPercentage());
        }
      }
      long lastNode;
      if (direction == 1) lastNode = nodes[nodes.length-2];
      else lastNode = nodes[0];
      for (int i = 0; i < subPathCosts.length; i++) {
        subPathCosts[i] += lccs[i].getLinkCost(endPoint.getLink(), lastNode) * endPercent;
      }
    }
    if (fullPath) {
      return new LogicalSubPathImpl((LogicalPath)path,
                                    0, //startIndex
                                    startPercent,
                                    links.length-1,
                                    endPercent,
                                    subPathCosts,
                                    (CategorizedUserData)null);
    } else {
      return new LogicalLightSubPathImpl(path,
                                         0, //startIndex
                                         startPercent,
                                         links.length-1,
                                         endPercent,
                                         subPathCosts,
                                         null);
    }
  }
  /**
   * The new selector is used from the next call of initialize and relax.
   */
  public void setLinkLevelSelector(LinkLevelSelector lls)
  {
    this.lls = lls;
  }
  /**
   * Returns the first start and end point lying on the same link, or null. The pair is accepted
   * when the end lies at or beyond the start along the link, or when the link is bidirected; start
   * 0.2 with end 0.6 always pairs, start 0.6 with end 0.2 only on a bidirected link.
   */
  private HeavyPointOnNet[] getPointsWithCommonLink(HeavyPointOnNet[] startPoints,
                                                    HeavyPointOnNet[] endPoints)
    throws LODNetworkException
  {
    for (int i = 0; i < startPoints.length; i++) {
      HeavyPointOnNet start = startPoints[i];
      if (start.isPointOnLink()) {
        long linkId = start.getLinkId();
        for (int j = 0; j < endPoints.length; j++) {
          HeavyPointOnNet end = endPoints[j];
          if (end.isPointOnLink() && end.getLinkId() == linkId) {
            if (end.getPercentage() >= start.getPercentage()) {
              return new HeavyPointOnNet[] {start, end};
            } else {
              if (end.getLink().isBidirected()) {
                return new HeavyPointOnNet[] {start, end};
              }
            }
          }
        }
      }
    }
    return null;
  }
  /**
   * Builds a one-link path whose node order follows the direction of travel, costed as the first
   * node's cost plus the full link cost taken from that node. In the backward case percentages are
   * mirrored: start 0.6 and end 0.2 give nodes (end, start) and percentages 0.4 to 0.8.
   */
  private LogicalSubPath createSingleLinkSubPath(HeavyPointOnNet[] sp_pair,
                                                 int[] categories)
    throws LODNetworkException
  {
    HeavyPointOnNet start = sp_pair[0];
    HeavyPointOnNet end = sp_pair[1];
    long[] linkIds = {sp_pair[0].getLinkId()};
    long[] nodeIds = new long[2];
    double startPercent = start.getPercentage();
    double endPercent = end.getPercentage();
    if (startPercent <= endPercent) {
      nodeIds[0] = start.getLink().getStartNodeId();
      nodeIds[1] = start.getLink().getEndNodeId();
    } else {
      nodeIds[0] = start.getLink().getEndNodeId();
      nodeIds[1] = start.getLink().getStartNodeId();
    }
    double[] costs = new double[lccs.length];
    for (int i = 0; i < costs.length; i++) {
      // The node is fetched again for each cost dimension.
      LogicalNode sNode = ne.getNode(nodeIds[0], categories);
      costs[i] = nccs[i].getNodeCost(sNode) + lccs[i].getLinkCost(start.getLink(), nodeIds[0]);
    }
    LogicalPath path =
      new LogicalPathImpl(linkIds, nodeIds, costs, (CategorizedUserData)null);
    if (startPercent <= endPercent) {
      return new LogicalSubPathImpl(path,
                                    0, //startIndex,
                                    startPercent,
                                    0, //endIndex
                                    endPercent,
                                    path.getCosts(),
                                    (CategorizedUserData)null);
    }
    else {
      return new LogicalSubPathImpl(path,
                                    0, //startIndex,
                                    (1.0-startPercent),
                                    0, //endIndex
                                    (1.0-endPercent),
                                    path.getCosts(),
                                    (CategorizedUserData)null);
    }
  }
  public LogicalSubPath shortestPath(PointOnNet[] startPoints,
                                     PointOnNet[] endPoints,
                                     LODNetworkConstraint constraint)
    throws LODNetworkException
  {
    // Both structures start with room for 1024 entries; the map holds settled nodes keyed by id.
    IdentifiablePriorityQueue PQ = new IdentifiableBinaryHeap(1024);
    LongHashMap map = new LongHashMap(1024);
    int nLinkLevels = ne.getNetworkIO().readNumberOfLinkLevels();
    Statistics stats = new Statistics(nLinkLevels);
    LODAnalysisInfo analysisInfo = null;
    LODAnalysisInfo totalAnalysisInfo = null;
    // Analysis info is built only when a constraint or the selector needs it; a separate total
    // info exists only when a prior path was set.
    if (constraint != null || lls.requiresAnalysisInfo()) {
      analysisInfo = new LODAnalysisInfo(lccs, nccs, 1);
      if (initialAnalysisInfo != null) {
        totalAnalysisInfo = new LODAnalysisInfo(lccs, nccs, 1);
      } else {
        totalAnalysisInfo = analysisInfo;
      }
    }

    int[] categories = getUserDataCategories(constraint);
    HeavyPointOnNet[] heavyStartPoints = getHeavyPointsOnNet(startPoints, categories);
    HeavyPointOnNet[] heavyEndPoints= getHeavyPointsOnNet(endPoints, categories);

    // The queue is seeded before the same-link case is checked, so seeding runs even when that
    // case returns.
    initialize(heavyStartPoints, heavyEndPoints, PQ, analysisInfo, totalAnalysisInfo, 1);
    // Special case where a start and end point are both on the same link.
    // Start and end points occur anywhere on link, including each end.
    HeavyPointOnNet[] startEndPair = getPointsWithCommonLink(heavyStartPoints, heavyEndPoints);
    if(startEndPair != null) {
      return createSingleLinkSubPath(startEndPair, categories);
    }
    long previousID = Long.MIN_VALUE;
    int count = 0;
    // Fetch the elements from the priority queue one by one to expand
    // and finish when queue becomes empty.
    VisitedNode currentState = null;
    // Each round removes the element with the lowest cost 0 label; an empty queue ends the search
    // with null.
    while ((currentState = (VisitedNode)PQ.deleteMin()) != null) {
      ++count;
      long nodeID = currentState.getId();
      // Kept only for the log message when no path is found.
      previousID = nodeID;
      logger.finest(String.valueOf(nodeID));
      // End points are tested when an element leaves the queue, not when it is inserted, so a
      // match returns the cheapest label queued at that moment.
      HeavyPointOnNet endPoint = getMatchedEndPoint(heavyEndPoints, currentState, categories, analysisInfo, totalAnalysisInfo, constraint, 1);
      if (endPoint != null) {
        // When destination node is reached, then generate the
        // path which is a subpath.
        logger.debug(PointArrayToString(startPoints) + " - " + endPoint +
          ": Total number of rounds is " + count, "LabelSettingAlgorithm", "shorestPath");
        for (int i = 1; i <= nLinkLevels; ++i) {
          logger.debug("Number of expansions on link level " + i + " is "
                          + stats.getNumExpansions(i), "LabelSettingAlgorithm", "shorestPath");
        }
        return (LogicalSubPath)prepareSubPath(heavyStartPoints, endPoint, currentState, 1, true);
      }
      // Expand the node from which this element started.
      expand(currentState, heavyEndPoints, PQ, map, categories,
             analysisInfo, totalAnalysisInfo,
             constraint,
             1, stats);
    }
    // No path found.
    logger.info("No path found from " + PointArrayToString(startPoints) +
            " to " + PointArrayToString(endPoints) + ". Last node at round " + count +
            " is: " + previousID, "LabelSettingAlgorithm", "shorestPath");
    return null;
  }
  /**
   * Pairs an input point with a link; both fields are assigned as passed.
   */
  protected class PointOnNetWithLink
  {
    protected PointOnNet point;
    protected LogicalLink link;

    protected PointOnNetWithLink(PointOnNet point, LogicalLink link)
    {
      this.point = point;
      this.link = link;
    }
  }
  /**
   * Counts expansions per link level in an array indexed by level minus 1. Levels below 1 are
   * counted as level 1, and a level above the count passed to the constructor indexes past the
   * array and throws ArrayIndexOutOfBoundsException.
   */
  protected class Statistics
  {
    protected int[] numExpansions;

    protected Statistics(int numLinkLevels)
    {
      this.numExpansions = new int[numLinkLevels];
    }

    protected int getNumExpansions(int linkLevel)
    {
      if (linkLevel < 1) linkLevel = 1;
      return numExpansions[linkLevel-1];
    }

    /**
     * Sums the counts over all levels, giving 0 when there are no levels.
     */
    protected int getNumExpansions()
    {
      int num = 0;
      if (numExpansions != null) {
        for (int i = 0; i < numExpansions.length; ++i) {
          num += numExpansions[i];
        }
      }
      return num;
    }

    protected void incNumExpansions(int linkLevel)
    {
      if (linkLevel < 1) linkLevel = 1;
      ++numExpansions[linkLevel-1];
    }
  }
}
