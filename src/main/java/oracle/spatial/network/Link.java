package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A link of a network, from its start node to its end node (both ways when bidirected). Changes
 * to a link of a stored network are written back by writeNetwork.
 */
public interface Link {
  int getID();

  String getName();

  String getType();

  void setType(String type);

  /** true when the link is active */
  boolean getState();

  double getCost();

  void setCost(double cost);

  double getDuration();

  void setDuration(double duration);

  int getLinkLevel();

  Node getStartNode();

  Node getEndNode();

  boolean isBidirected();

  /** The LRS geometry and the measures on it of the link of an LRS network. */
  int getGeomID();

  void setGeomID(int geomID);

  double getStartMeasure();

  double getEndMeasure();

  void setMeasure(double startMeasure, double endMeasure);

  JGeometry getGeometry();

  void setGeometry(JGeometry geometry);

  Link getParentLink();

  void setParentLink(Link parent);

  Object getUserData(String name);

  void setUserData(String name, Object data);
}
