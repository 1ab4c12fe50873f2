package oracle.spatial.shape.rtree;

/**
 * Base of the R-tree entry files: the number of MBR dimensions (keys) per entry.
 */
public abstract class RtreeEntryStream {
  protected int numKeys;

  public void setNumberKeys(int numKeys){
    this.numKeys = numKeys;
  }
}
