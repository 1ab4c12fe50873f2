package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A node of a network. Changes to a node of a stored network are written back by writeNetwork.
 */
public interface Node {
  int getID();

  String getName();

  String getType();

  void setType(String type);

  /** true when the node is active */
  boolean getState();

  double getCost();

  void setCost(double cost);

  double getDuration();

  void setDuration(double duration);

  /** The LRS geometry and the measure on it of the node of an LRS network. */
  int getGeomID();

  void setGeomID(int geomID);

  double getMeasure();

  void setMeasure(double measure);

  int getHierarchyLevel();

  void setHierarchyLevel(int level);

  void setPartitionID(int partitionID);

  JGeometry getGeometry();

  void setGeometry(JGeometry geometry);

  Node getParentNode();

  void setParentNode(Node parent);

  Object getUserData(String name);

  void setUserData(String name, Object data);

  /** true for a node that exists only in memory and is never stored */
  boolean isTemporary();

  /** The links that end at this node. */
  Link[] getInLinks();

  /** The links that start at this node. */
  Link[] getOutLinks();
}
