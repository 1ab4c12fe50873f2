/*
 * Keeps one network node in memory: its active flag, cost, duration, LRS geometry id and measure,
 * hierarchy level and parent, and its incoming and outgoing links. The setters of cost, duration,
 * geometry id, measure, hierarchy level and parent call changed() after storing the value.
 * setPartitionID only stores it. The link arrays given to the constructor are copied into vectors,
 * and the getters hand out new arrays.
 */
package oracle.spatial.network;

import java.util.Arrays;
import java.util.Vector;

import oracle.spatial.geometry.JGeometry;

/**
 * A node of a network in memory.
 */
public class NodeImpl extends ElementImpl implements Node {
  private final boolean active;
  private double cost, duration, measure;
  /**
   * geomID starts at -1 and level at 1 until a setter changes them.
   */
  private int geomID = -1, level = 1, partitionID;
  Node parent;
  Integer parentID;
  /**
   * These are package-visible rather than private, so other classes of this package can reach
   * these vectors directly.
   */
  final Vector<Link> inLinks = new Vector<Link>(), outLinks = new Vector<Link>();

  public NodeImpl(int id, String name, boolean active, double cost, Link[] inLinks, Link[] outLinks,
                  JGeometry geometry) {
    super(id, name);
    this.active = active;
    this.cost = cost;
    this.geometry = geometry;
    // A null array leaves that link list empty instead of failing.
    if (inLinks != null)
      this.inLinks.addAll(Arrays.asList(inLinks));
    if (outLinks != null)
      this.outLinks.addAll(Arrays.asList(outLinks));
  }

  /** The parent node by id (resolved by the network) or, when known, itself. */
  void setHierarchyInfo(Integer parentID, Node parent) {
    this.parentID = parentID;
    this.parent = parent;
  }

  public boolean getState() {
    return active;
  }

  public double getCost() {
    return cost;
  }

  public void setCost(double cost) {
    this.cost = cost;
    changed();
  }

  public double getDuration() {
    return duration;
  }

  public void setDuration(double duration) {
    this.duration = duration;
    changed();
  }

  public int getGeomID() {
    return geomID;
  }

  public void setGeomID(int geomID) {
    this.geomID = geomID;
    changed();
  }

  public double getMeasure() {
    return measure;
  }

  public void setMeasure(double measure) {
    this.measure = measure;
    changed();
  }

  public int getHierarchyLevel() {
    return level;
  }

  public void setHierarchyLevel(int level) {
    this.level = level;
    changed();
  }

  /**
   * Unlike the other setters here, this one does not call changed().
   */
  public void setPartitionID(int partitionID) {
    this.partitionID = partitionID;
  }

  public Node getParentNode() {
    return parent;
  }

  public void setParentNode(Node parent) {
    this.parent = parent;
    // Keeps parentID in step with parent. Passing null clears both.
    parentID = parent == null ? null : parent.getID();
    changed();
  }

  public boolean isTemporary() {
    return false;
  }

  public Link[] getInLinks() {
    // toArray fills a new array of exactly the list size, so changing the returned array does not
    // change the node's links.
    return inLinks.toArray(new Link[inLinks.size()]);
  }

  public Link[] getOutLinks() {
    return outLinks.toArray(new Link[outLinks.size()]);
  }
}
