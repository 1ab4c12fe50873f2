package oracle.spatial.network;

import java.util.HashMap;

import oracle.spatial.geometry.JGeometry;

/**
 * What nodes, links, paths and subpaths have in common: id, name, type, geometry, user data and
 * the network they belong to, whose cache gets their changes once it is stored.
 */
abstract class ElementImpl {
  final int id;
  String name, type;
  JGeometry geometry;
  NetworkImpl network;
  private final HashMap<String, Object> userData = new HashMap<String, Object>();

  ElementImpl(int id, String name) {
    this.id = id;
    this.name = name;
  }

  /** Records a change of an element of a stored network for writeNetwork. */
  void changed() {
    if (network != null && network.isPersistent())
      network.getNetworkCache().modify(this);
  }

  public int getID() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    changed();
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
    changed();
  }

  public JGeometry getGeometry() {
    return geometry;
  }

  public void setGeometry(JGeometry geometry) {
    this.geometry = geometry;
    changed();
  }

  public Object getUserData(String name) {
    return userData.get(name);
  }

  public void setUserData(String name, Object data) {
    userData.put(name, data);
    changed();
  }
}
