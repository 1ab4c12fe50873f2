package oracle.spatial.network;

import oracle.spatial.geometry.JGeometry;

/**
 * A part of a path: from a percentage of the length of one of its links (by index in the path) to
 * a percentage of another.
 */
public interface SubPath {
  int getID();

  String getName();

  void setName(String name);

  String getType();

  void setType(String type);

  Path getReferencePath();

  int getStartLinkIndex();

  double getStartPercentage();

  int getEndLinkIndex();

  double getEndPercentage();

  /** The cost of the part of the reference path it covers. */
  double getCost();

  JGeometry getGeometry();

  void setUserData(String name, Object data);
}
