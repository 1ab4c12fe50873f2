package oracle.spatial.network;

import java.lang.reflect.Array;
import java.util.Vector;

/**
 * The changes of a network not yet written, in the order they were made. When all are of one
 * kind (all adds, all deletes or all modifications) writeNetwork writes them table by table, in
 * the order the references between the tables need (the batch modes); otherwise one by one.
 */
public class NetworkCache {
  private final Vector<NetworkCacheItem> items = new Vector<NetworkCacheItem>();

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public int size() {
    return items.size();
  }

  public NetworkCacheItem getCacheItem(int i) {
    return items.get(i);
  }

  public void clear() {
    items.clear();
  }

  private boolean all(int mode) {
    for (NetworkCacheItem item : items)
      if (item.mode != mode)
        return false;
    return !items.isEmpty();
  }

  public boolean isBatchAddingMode() {
    return all(NetworkCacheItem.ADD);
  }

  public boolean isBatchDeletingMode() {
    return all(NetworkCacheItem.DELETE);
  }

  public boolean isBatchModifyingMode() {
    return all(NetworkCacheItem.MODIFY);
  }

  private NetworkCacheItem find(Object o) {
    for (NetworkCacheItem item : items)
      if (item.getObject() == o)
        return item;
    return null;
  }

  void add(Object o) {
    items.add(new NetworkCacheItem(o, NetworkCacheItem.ADD));
  }

  /** A change of an element added or modified before is written with that change. */
  void modify(Object o) {
    if (find(o) == null)
      items.add(new NetworkCacheItem(o, NetworkCacheItem.MODIFY));
  }

  /** The delete of an element added before undoes its add. */
  void delete(Object o) {
    NetworkCacheItem item = find(o);
    items.remove(item);
    if (item == null || item.mode != NetworkCacheItem.ADD)
      items.add(new NetworkCacheItem(o, NetworkCacheItem.DELETE));
  }

  /** The elements of a kind with pending changes of a mode; null when there are none. */
  private Object array(int mode, Class<?> kind) {
    Vector<Object> v = new Vector<Object>();
    for (NetworkCacheItem item : items)
      if (item.mode == mode && kind.isInstance(item.getObject()))
        v.add(item.getObject());
    return v.isEmpty() ? null : v.toArray((Object[]) Array.newInstance(kind, v.size()));
  }

  public NetworkMetadata[] getAddMetadataArray() {
    return (NetworkMetadata[]) array(NetworkCacheItem.ADD, NetworkMetadata.class);
  }

  public Node[] getAddNodeArray() {
    return (Node[]) array(NetworkCacheItem.ADD, Node.class);
  }

  public Link[] getAddLinkArray() {
    return (Link[]) array(NetworkCacheItem.ADD, Link.class);
  }

  public Path[] getAddPathArray() {
    return (Path[]) array(NetworkCacheItem.ADD, Path.class);
  }

  public SubPath[] getAddSubPathArray() {
    return (SubPath[]) array(NetworkCacheItem.ADD, SubPath.class);
  }

  public UserDataEntry[] getAddUserDataEntryArray() {
    return (UserDataEntry[]) array(NetworkCacheItem.ADD, UserDataEntry.class);
  }

  public NetworkMetadata[] getDeleteMetadataArray() {
    return (NetworkMetadata[]) array(NetworkCacheItem.DELETE, NetworkMetadata.class);
  }

  public Node[] getDeleteNodeArray() {
    return (Node[]) array(NetworkCacheItem.DELETE, Node.class);
  }

  public Link[] getDeleteLinkArray() {
    return (Link[]) array(NetworkCacheItem.DELETE, Link.class);
  }

  public Path[] getDeletePathArray() {
    return (Path[]) array(NetworkCacheItem.DELETE, Path.class);
  }

  public SubPath[] getDeleteSubPathArray() {
    return (SubPath[]) array(NetworkCacheItem.DELETE, SubPath.class);
  }

  public UserDataEntry[] getDeleteUserDataEntryArray() {
    return (UserDataEntry[]) array(NetworkCacheItem.DELETE, UserDataEntry.class);
  }

  public NetworkMetadata[] getModifyMetadataArray() {
    return (NetworkMetadata[]) array(NetworkCacheItem.MODIFY, NetworkMetadata.class);
  }

  public Node[] getModifyNodeArray() {
    return (Node[]) array(NetworkCacheItem.MODIFY, Node.class);
  }

  public Link[] getModifyLinkArray() {
    return (Link[]) array(NetworkCacheItem.MODIFY, Link.class);
  }

  public Path[] getModifyPathArray() {
    return (Path[]) array(NetworkCacheItem.MODIFY, Path.class);
  }
}
