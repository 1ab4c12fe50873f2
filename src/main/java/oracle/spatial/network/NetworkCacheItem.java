package oracle.spatial.network;

/**
 * A change of a network not yet written: an element (metadata, node, link, path, subpath or user
 * data entry) added, deleted or modified.
 */
public class NetworkCacheItem {
  static final int ADD = 0, DELETE = 1, MODIFY = 2;
  private final Object object;
  final int mode;

  NetworkCacheItem(Object object, int mode) {
    this.object = object;
    this.mode = mode;
  }

  public Object getObject() {
    return object;
  }

  public boolean isAddingMode() {
    return mode == ADD;
  }

  public boolean isDeletingMode() {
    return mode == DELETE;
  }

  public boolean isModifyingMode() {
    return mode == MODIFY;
  }

  public boolean isMetadata() {
    return object instanceof NetworkMetadata;
  }

  public boolean isNode() {
    return object instanceof Node;
  }

  public boolean isLink() {
    return object instanceof Link;
  }

  public boolean isPath() {
    return object instanceof Path;
  }

  public boolean isSubPath() {
    return object instanceof SubPath;
  }

  public boolean isUserDataEntry() {
    return object instanceof UserDataEntry;
  }
}
