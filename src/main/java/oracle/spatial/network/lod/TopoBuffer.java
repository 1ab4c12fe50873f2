package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Topo Buffer
 * <li>Contains a set of nodes, links and their costs from/to center point(s).
 */

public class TopoBuffer {

  /**
   * Every cost array in this buffer is indexed by cost entry, and entry i of node and link costs
   * refers to the same cost.
   */
  private TopoElements elements;
  private double radius;
  private LongHashMap<double[]> nodeCosts; //key: nodeId, value: costs from the central point(s)
  private LongHashMap<double[]> forwardLinkCosts; // key: linkId, value: link costs from link start to link end
  private LongHashMap<double[]> backwardLinkCosts;// key: linkId, value: link costs from link end to link start

  // TopoBuffer might contain multiple central points and the center point can be on the same link		
  private LongHashSet centralNodes; //the central nodes
  /**
   * A link may hold several central points. Each is stored once as the fraction of the link where
   * it lies.
   */
  private LongHashMap<ArrayList<Double>> centralPointsOnLink; //the central points on a link, save it as linkId -> Percentages of the point	

  public TopoBuffer(double radius) {
    super();
    this.radius = radius;
    this.elements = new TopoElements();
    this.nodeCosts = new LongHashMap<>();
    this.forwardLinkCosts = new LongHashMap<>();
    this.backwardLinkCosts = new LongHashMap<>();
    // Initial capacity 1 because buffers usually have only one or a few centers.
    this.centralNodes = new LongHashSet(1); //expect few central points
    this.centralPointsOnLink = new LongHashMap<>(1);
  }

  public double getRadius() {
    return this.radius;
  }

  /**
   * add a central point into a topology buffer
   */
  public void addCentralPoint(PointOnNet point) {
    if (point.isNode()) {
      this.centralNodes.add(point.getNodeId());
    } else {
      long linkId = point.getLinkId();
      ArrayList<Double> linkPoints = this.centralPointsOnLink.get(linkId);
      if (linkPoints == null) {
        linkPoints = new ArrayList<>();
        this.centralPointsOnLink.put(linkId, linkPoints);
      } else {
        // A percentage already recorded for this link is skipped, so repeated adds do not create
        // duplicate centers.
        for (int l = 0; l < linkPoints.size(); l++)
          if (linkPoints.get(l) == point.getPercentage())
            return;
      }
      linkPoints.add(point.getPercentage());
    }
  }

  /**
   * Get the central points from a buffer
   */
  public PointOnNet[] getCentralPoints() {
    ArrayList<PointOnNet> rtn = new ArrayList<>();
    if (this.centralNodes != null) {
      long nodes[] = centralNodes.toArray();
      for (int i = 0; i < nodes.length; i++) {
        long id = nodes[i];
        rtn.add(new PointOnNet(id));
      }
    }
    if (this.centralPointsOnLink != null) {
      long[] linkids = this.centralPointsOnLink.keys();
      for (int l = 0; l < linkids.length; l++) {
        long linkId = linkids[l];
        ArrayList<Double> linkPoints = this.centralPointsOnLink.get(linkId);
        for (double percentage : linkPoints) {
          rtn.add(new PointOnNet(linkId, percentage));
        }
      }
    }
    // Node centers come first, followed by on-link centers grouped by link.
    return rtn.toArray(new PointOnNet[0]);
  }

  /**
   * Remove a central point from a topology buffer
   */
  public void removeCentralPoint(PointOnNet point) {
    if (point.isNode()) {
      this.centralNodes.remove(point.getNodeId());
    } else {
      long linkId = point.getLinkId();
      ArrayList<Double> linkPoints = this.centralPointsOnLink.get(linkId);
      if (linkPoints != null) {
        for (int l = 0; l < linkPoints.size(); l++) {
          if (linkPoints.get(l) == point.getPercentage())
            linkPoints.remove(l);
        }
        // The link entry is dropped once its last central point is gone, so keys() only lists
        // links that still have centers.
        if (linkPoints.size() == 0)
          this.centralPointsOnLink.remove(linkId);
      }
    }
  }

  /**
   * Add LinkIntervals into topology buffer, including link intervals, forward and backward link costs
   * @param forwardCosts costs when traveling from start to end
   * @param backwardCosts costs when traveling from end to start
   */
  public void addLinkIntervals(LinkIntervals linkIntervals, double[] forwardCosts, double[] backwardCosts) {
    elements.addLinkIntervals(linkIntervals);
    long linkId = linkIntervals.getLink().getId();
    if (forwardCosts != null)
      forwardLinkCosts.put(linkId, forwardCosts);
    if (backwardCosts != null)
      backwardLinkCosts.put(linkId, backwardCosts);
  }

  /**
   * get costs to a given interval
   * @param linkId link id 
   * @return costs [costToIntervalStart, costToIntervalEnd] for each cost entry
   */
  public DoubleInterval[] getLinkIntervalCosts(long linkId, DoubleInterval interval) {
    double[] linkCosts = null, nodeCosts = null;

    DoubleInterval[] rtn = null;
    // The link must already have been added through addLinkIntervals.
    LogicalLink link = this.elements.getLinkIntervals(linkId).getLink();
    double[] forwardLinkCosts = this.forwardLinkCosts.get(linkId);
    double[] backwardLinkCosts = this.backwardLinkCosts.get(linkId);
    double startPosition = 0, endPosition = 0;
    if (interval.isForward()) {
      linkCosts = forwardLinkCosts;
      nodeCosts = this.getNodeCosts(link.getStartNodeId());
      startPosition = interval.start;
      endPosition = interval.end;
    } else {
      linkCosts = backwardLinkCosts;
      nodeCosts = this.getNodeCosts(link.getEndNodeId());
      // A backward interval is measured from the end node, so its fractions are flipped. For
      // example, start 0.8 and end 0.3 become 0.2 and 0.7 from the end node.
      startPosition = (1 - interval.start);
      endPosition = (1 - interval.end);
    }
    if (linkCosts != null) {
      rtn = new DoubleInterval[linkCosts.length];
      // Node costs for the entry node exist only when that node was reached from a central node.
      // Otherwise the center lies on this link.
      if (nodeCosts != null) { //center point is node
        for (int i = 0; i < linkCosts.length; i++) {
          // Node cost plus the traveled share of the link cost. For example, node cost 10, link
          // cost 20 and position 0.25 give 15.
          double costToStart = nodeCosts[i] + linkCosts[i] * startPosition;
          double costToEnd = nodeCosts[i] + linkCosts[i] * endPosition;
          rtn[i] = new DoubleInterval(costToStart, costToEnd);
        }
      } else {// center point on link       
        // pick the central point on this link that is cheapest to reach the interval start from,
        // then add the cost of traveling along the interval
        double centerStartPos = interval.start, centerEndPos = interval.end;
        // With no central point on this link, the interval start acts as the center, which gives a
        // start cost of zero.
        double minCost = Double.MAX_VALUE, centerPosition = centerStartPos; //centerPosition is the position point of center point
        ArrayList<Double> splitPoints = this.centralPointsOnLink.get(linkId);
        if (splitPoints != null) {
          for (double point : splitPoints) {
            // A center exactly at the interval start costs nothing to reach, so no other center
            // can be cheaper.
            if (point == centerStartPos) {
              centerPosition = point;
              minCost = 0;
              break;
            } else if (point > centerStartPos) {
              if (backwardLinkCosts != null) {
                // A center past the start reaches it by traveling backward. Only cost entry 0
                // decides which center is nearest.
                double centerCostOnB = backwardLinkCosts[0] * (point - centerStartPos);
                if (centerCostOnB < minCost) {
                  minCost = centerCostOnB;
                  centerPosition = point; //only record the center point when a smaller cost is calculated
                }
              }
            } else if (forwardLinkCosts != null) {
              // A center before the start reaches it by traveling forward.
              double centerCostOnF = forwardLinkCosts[0] * (centerStartPos - point);
              if (centerCostOnF < minCost) {
                minCost = centerCostOnF;
                centerPosition = point; //only record the center point when a smaller cost is calculated
              }
            }
          }
        }
        for (int i = 0; i < linkCosts.length; i++) {
          double centerCostOnF = 0;
          // The direction from the chosen center to the interval start decides whether forward or
          // backward costs apply for every entry.
          if (centerPosition <= centerStartPos) //distance from center to start on link, calculating cost on f            
            centerCostOnF = centerPosition == centerStartPos ? 0 : forwardLinkCosts[i] * (centerStartPos - centerPosition);
          else //distance from center to start on link, calculating cost on b
            centerCostOnF = backwardLinkCosts[i] * (centerPosition - centerStartPos);
          // The end cost adds the interval length at this interval's direction cost.
          double centerCostOnB = centerCostOnF + linkCosts[i] * Math.abs(centerEndPos - centerStartPos);
          rtn[i] = new DoubleInterval(centerCostOnF, centerCostOnB);
        }
      }
    }
    return rtn;
  }

  /**
   * Add logical node into the buffer.
   * @param costs the costs to central point(s)
   */
  public void addNode(LogicalNode node, double[] costs) {
    //avoid to add duplicated node
    if (this.elements.hasNode(node.getId()))
      return;
    this.elements.addNode(node);
    // The array is stored as given, so later changes by the caller show up here.
    this.nodeCosts.put(node.getId(), costs);
  }

  /**
   * get node costs
   */
  public double[] getNodeCosts(long nodeId) {
    return this.nodeCosts.get(nodeId);
  }

  public TopoElements getTopoElements() {
    return this.elements;
  }

  /**
   * Remove a link and its costs from a topology buffer
   */
  public void removeLink(long linkId) {
    this.elements.removeLink(linkId);
    this.forwardLinkCosts.remove(linkId);
    this.backwardLinkCosts.remove(linkId);
  }

  /**
   * Remove a node and its costs from a topology buffer
   */
  public void removeNode(long nodeId) {
    this.elements.removeNode(nodeId);
    this.nodeCosts.remove(nodeId);
  }

  /**
   * <li>Get a sub-set of the current topology buffer with a new given radius
   * <li>The sub set is generated from the current buffer.
   * @param radius limited by the original topology buffer radius
   * @return the sub set topology buffer with the given radius
   */
  public TopoBuffer subSet(double radius) {
    TopoBuffer subBuffer = new TopoBuffer(radius);
    LogicalNode[] allnodes = elements.getNodes();
    if (allnodes != null) {
      for (int i = 0; i < allnodes.length; i++) {
        LogicalNode cnode = allnodes[i];
        long nodeId = cnode.getId();
        // 1. get node cost
        double[] cc = this.nodeCosts.get(nodeId);
        // 2. build the sub smart node
        if (cc[0] < radius) {
          LogicalNodeImpl node = new LogicalNodeImpl(cnode.getId(), cnode.getCost(), cnode.isActive(), cnode.getMaxLinkLevel(),
              cnode.getCategorizedUserData());
          double[] costs = new double[cc.length];
          // The sub buffer gets its own copy, so edits to it never touch this buffer's costs.
          System.arraycopy(cc, 0, costs, 0, cc.length);
          //3. add node and node costs into the sub buffer
          subBuffer.addNode(node, costs);
        }
      }
    }

    LinkIntervals[] alllinks = this.elements.getLinkIntervals(); //get all smart links
    for (int i = 0; i < alllinks.length; i++) {
      LinkIntervals cintervals = alllinks[i];
      long clinkId = cintervals.getLink().getId();
      // 1. get link cost
      double[] forwardCosts = cloneArray(this.forwardLinkCosts.get(clinkId));
      double[] backwardCosts = cloneArray(this.backwardLinkCosts.get(clinkId));
      // 2. get link intervals
      DoubleInterval[] intervals = cintervals.getIntervals();
      ArrayList<DoubleInterval> subintervals = new ArrayList<>();
      //get value interval which is in the range of the sub topo buffer
      for (int j = 0; j < intervals.length; j++) {
        DoubleInterval cinterval = intervals[j];
        // Costs are looked up in this buffer, so the order in which the sub buffer is filled does
        // not matter.
        DoubleInterval[] nintervals = this.getLinkIntervalCosts(clinkId, cinterval);
        // As with nodes, only cost entry 0 is used to clip intervals.
        double startCost = nintervals[0].start;
        double endCost = nintervals[0].end;
        //if the start cost is larger than the new sub buffer radius, then the interval is out of the sub topo buffer                
        if (startCost >= radius)
          continue;
        if (nintervals[0].end <= radius) // if the end cost is no larger than the new sub buffer, then the full interval is in the sub topo buffer
          subintervals.add(new DoubleInterval(cinterval.start, cinterval.end));
        else { // else the interval is cut at the sub buffer radius
          //calculate the new interval for the boundary link	
          double newIntervalEnd = cinterval.start + (radius - startCost) / (endCost - startCost) * (cinterval.end - cinterval.start);
          DoubleInterval newinterval = new DoubleInterval(cinterval.start, newIntervalEnd);
          subintervals.add(newinterval);
        }
      }
      // Links with no interval inside the new radius are left out entirely.
      if (subintervals.size() > 0) {
        LinkIntervals newlinkIntervals = new LinkIntervals(cintervals.getLink(), subintervals.toArray(new DoubleInterval[0]));
        subBuffer.addLinkIntervals(newlinkIntervals, forwardCosts, backwardCosts);
      }
    }
    return subBuffer;
  }

  private double[] cloneArray(double[] origin) {
    if (origin == null)
      return null;
    double[] rtn = new double[origin.length];
    System.arraycopy(origin, 0, rtn, 0, origin.length);
    return rtn;
  }

  /**
   * Holds the nodes and links of a buffer, keyed by id, with at most one entry per id.
   */
  public static class TopoElements {
    private Map<Long, LogicalNode> nodes;
    private Map<Long, LinkIntervals> links;

    public TopoElements() {
      super();
      this.nodes = new HashMap<>();
      this.links = new HashMap<>();
    }

    public void addLinkIntervals(LinkIntervals linkIntervals) {
      long linkId = linkIntervals.getLink().getId();
      // A link added again has its new intervals merged into the existing entry rather than
      // replaced, and exact duplicates are dropped.
      LinkIntervals oldIntervals = this.links.get(linkId);
      if (oldIntervals != null) {
        oldIntervals.addIntervals(linkIntervals.getIntervals());
        linkIntervals = oldIntervals;
      }
      this.links.put(linkId, linkIntervals);
    }

    public void addNode(LogicalNode node) {
      this.nodes.put(node.getId(), node);
    }

    public LinkIntervals[] getLinkIntervals() {
      if (links == null)
        return null;
      else
        return links.values().toArray(new LinkIntervals[0]);
    }

    public LinkIntervals getLinkIntervals(long linkId) {
      return this.links.get(linkId);
    }

    public LogicalNode[] getNodes() {
      if (nodes == null)
        return null;
      else
        return nodes.values().toArray(new LogicalNode[0]);
    }

    public LogicalNode getNode(long nodeid) {
      return nodes.get(nodeid);
    }

    public int getNumberOfNodes() {
      if (nodes != null)
        return nodes.size();
      else
        return 0;
    }

    public int getNumberOfLinks() {
      if (links != null)
        return links.size();
      else
        return 0;
    }

    public boolean hasLink(long linkId) {
      return links.containsKey(linkId);
    }

    public boolean hasNode(long nodeId) {
      return nodes.containsKey(nodeId);
    }

    public void removeLink(long linkId) {
      this.links.remove(linkId);
    }

    public void removeNode(long nodeId) {
      this.nodes.remove(nodeId);
    }
  }

  public static class LinkIntervals {
    LogicalLink link;
    ArrayList<DoubleInterval> intervals = null;

    /**
     * A null or empty array leaves intervals null, and getIntervals then returns null.
     */
    public LinkIntervals(LogicalLink link, DoubleInterval intervals[]) {
      super();
      this.link = link;
      if (intervals != null && intervals.length > 0) {
        this.intervals = new ArrayList<>(intervals.length);
        for (int i = 0; i < intervals.length; i++)
          this.intervals.add(intervals[i]);
      }
    }

    /**
     * Get link of the intervals
     * @return link
     */
    public LogicalLink getLink() {
      return link;
    }

    /**
     * Get all intervals on a link
     * @return intervals
     */
    public DoubleInterval[] getIntervals() {
      if (intervals == null)
        return null;
      else
        return intervals.toArray(new DoubleInterval[0]);
    }

    /**
     * add a set of intervals into the links
     * each interval's percentage value is within [0,1]
     * @param newIntervals new intervals
     */
    public void addIntervals(DoubleInterval[] newIntervals) {
      if (newIntervals == null)
        return;
      // The list is created on first use, so later hasInterval calls have a list to scan.
      if (this.intervals == null)
        this.intervals = new ArrayList<>();
      for (int i = 0; i < newIntervals.length; i++) {
        if (!this.hasInterval(newIntervals[i]))
          this.intervals.add(newIntervals[i]);
      }
    }

    /**
     * check if the interval is already added into the link
     * @return true means the new interval exists, no need to re-add it
     */
    public boolean hasInterval(DoubleInterval newinterval) {
      for (DoubleInterval interval : intervals) {
        // Only exact start and end matches count as the same interval. Overlapping intervals are
        // both kept.
        if (interval.start == newinterval.start && interval.end == newinterval.end)
          return true;
      }
      return false;
    }
  }

  /**
   * A data structure used between Topo Buffer and intervals 
   * Note: the start value may be larger than the end value; such an interval is not forward.
   **/
  public static class DoubleInterval {
    private double start, end;

    public DoubleInterval(double start, double end) {
      super();
      this.start = start;
      this.end = end;
    }

    /**
     * Get start value of the interval
     * @return start value
     */
    public double getStart() {
      return start;
    }

    /**
     * Get end value of the interval
     * @return end value
     */
    public double getEnd() {
      return end;
    }

    /**
     * Length of the interval
     */
    public double length() {
      return Math.abs(end - start);
    }

    /**
     * Indicates if the interval is forward or not
     * @return check if the interval goes from start to end
     */
    public boolean isForward() {
      // A zero-length interval counts as forward.
      return end >= start;
    }
  }
}
