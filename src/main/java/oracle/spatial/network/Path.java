package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A path of a network: a sequence of links from a start node to an end node.
 */
public interface Path {
  int getID();

  String getName();

  void setName(String name);

  String getType();

  void setType(String type);

  /** The sum of the costs of its links. */
  double getCost();

  /** true when no node is visited twice */
  boolean isSimple();

  Node getStartNode();

  Node getEndNode();

  Link[] getLinkArray();

  JGeometry getGeometry();

  void setGeometry(JGeometry geometry);

  /** Makes the geometry of the path from those of its links (or nodes), in path order. */
  void computeGeometry(double tolerance);

  Object getUserData(String name);

  void setUserData(String name, Object data);
}
