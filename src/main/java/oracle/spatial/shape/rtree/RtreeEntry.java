/*
 * Holds one R-tree node entry, which is an int child block ID paired with a bounding box. The
 * factory method and both readEntry overloads return null instead of throwing when the box fails
 * validation or a read fails. writeEntry writes the same layout that readEntry reads: the int
 * child first, then the box.
 */
package oracle.spatial.shape.rtree;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.spatial.shape.ShapeMBR;
import oracle.spatial.shape.bms.Record;

public class RtreeEntry implements Record
{
  private int child; // The parent node's entry refers to index block ID of the child node.
  private ShapeMBR mbr = null;
  
  /**
   * Returns null when validateMBR rejects mbr, so every caller must check the result.
   */
  public static RtreeEntry createShapeRtreeEntry(int child, ShapeMBR mbr){
    RtreeEntry entry = null;
    if(ShapeMBR.validateMBR(mbr)){
      entry = new RtreeEntry(child, mbr);
    }
    return(entry);
  }
  /**
   * Reads the child ID, then a box of numKeys dimensions. Reading past the end throws
   * EOFException, an IOException, so null here also means the input is used up.
   */
  public static RtreeEntry readEntry(DataInputStream dataInput, int numKeys){
    RtreeEntry entry = null;
    try{
      int child = dataInput.readInt();
      ShapeMBR mbr = ShapeMBR.readMBR(dataInput, numKeys);
      if(mbr != null){
        entry = createShapeRtreeEntry(child, mbr);
      }
    }catch(IOException ex){
      // a read failure yields no entry
    }
    return(entry);

  }
  /**
   * Same as the stream version, reading from the file's current position.
   */
  public static RtreeEntry readEntry(RandomAccessFile dataInput, int numKeys){
    RtreeEntry entry = null;
    try{
      int child = dataInput.readInt();
      ShapeMBR mbr = ShapeMBR.readMBR(dataInput, numKeys);
      if(mbr != null){
        entry = createShapeRtreeEntry(child, mbr);
      }
    }catch(IOException ex){
      // a read failure yields no entry
    }
    return(entry);

  }

  public void writeEntry(DataOutputStream dataOutput) throws IOException {
          dataOutput.writeInt(child);
          mbr.writeMBR(dataOutput);
  }
  public void writeEntry(RandomAccessFile dataOutput) throws IOException {
          dataOutput.writeInt(child);
          mbr.writeMBR(dataOutput);
  }

  private RtreeEntry(int child, ShapeMBR mbr){
    this.child = child;
    this.mbr = mbr;
  }
  public int getChildID(){
    return(this.child);
  }
  /**
   * The dimension count comes from the box and is the numKeys needed to read the entry back.
   */
  public int getNumKeys(){
    return(this.mbr.getNumDimensions());
  }
  public ShapeMBR getMBR(){
    return(this.mbr);
  }
  /**
   * Two entries are equal only when both the child ID and the box match; a null argument gives
   * false.
   */
  public boolean equals(RtreeEntry entry){
    boolean isEqual = true;
    if(entry == null){
      isEqual = false;
    }else if(this.child != entry.getChildID()){
      isEqual = false;
    } else if(!this.mbr.equals(entry.getMBR())){ 
      isEqual = false;
    }
    return(isEqual);
  }
  public boolean intersect(double[][] mbrs, double tolerance){
    return(this.mbr.intersect(mbrs, tolerance));
  }
  public String toString(){
    StringBuilder sb=new StringBuilder();
    sb.append("\n Child ID=");
    sb.append(this.child);
    sb.append("\t");
    sb.append(this.mbr.toString());
    return(sb.toString());
  }
  /**
   * The sort key for a dimension is the box midpoint in that dimension, which RtreeEntryComparator
   * compares.
   */
  public double getKey(int index){
    double key = this.mbr.getMidPoint(index);
    return(key);
  }
  /**
   * The child block ID also serves as the record ID.
   */
  public int getRecordID(){
    return (getChildID());
  }
}
