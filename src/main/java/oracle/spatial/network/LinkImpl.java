/*
 * Holds a network link whose end nodes, active state and level are fixed at construction, while
 * cost, duration, LRS geometry id, measures, direction and parent can change. The setters for
 * cost, duration, geometry id, measures and parent call changed(), which records the link in a
 * stored network's cache for writeNetwork. setBidirected and setHierarchyInfo record no change.
 */
package oracle.spatial.network;

import java.util.Vector;

import oracle.spatial.geometry.JGeometry;

/**
 * A link of a network in memory.
 */
public class LinkImpl extends ElementImpl implements Link {
  private final Node start, end;
  private final boolean active;
  private final int level;
  private double cost, duration, startMeasure, endMeasure;
  /**
   * -1 until setGeomID gives an LRS geometry id.
   */
  private int geomID = -1;
  private boolean bidirected;
  Link parent;
  /**
   * The parent's id is kept beside the parent object, so a parent given only by id can be resolved
   * by the network later.
   */
  Integer parentID;
  final Vector<Path> paths = new Vector<Path>();

  public LinkImpl(int id, String name, Node start, Node end, boolean active, double cost, int level,
                  JGeometry geometry) {
    super(id, name);
    this.start = start;
    this.end = end;
    this.active = active;
    this.cost = cost;
    this.level = level;
    // Assigned directly instead of through setGeometry, so building a link records no change.
    this.geometry = geometry;
  }

  public void setBidirected(boolean bidirected) {
    this.bidirected = bidirected;
  }

  /** The parent link by id (resolved by the network) or, when known, itself. */
  void setHierarchyInfo(Integer parentID, Link parent) {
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

  public int getLinkLevel() {
    return level;
  }

  public Node getStartNode() {
    return start;
  }

  public Node getEndNode() {
    return end;
  }

  public boolean isBidirected() {
    return bidirected;
  }

  public int getGeomID() {
    return geomID;
  }

  public void setGeomID(int geomID) {
    this.geomID = geomID;
    changed();
  }

  public double getStartMeasure() {
    return startMeasure;
  }

  public double getEndMeasure() {
    return endMeasure;
  }

  public void setMeasure(double startMeasure, double endMeasure) {
    this.startMeasure = startMeasure;
    this.endMeasure = endMeasure;
    changed();
  }

  public Link getParentLink() {
    return parent;
  }

  public void setParentLink(Link parent) {
    this.parent = parent;
    // Keeps parentID in step with parent; a null parent clears both.
    parentID = parent == null ? null : parent.getID();
    changed();
  }
}
