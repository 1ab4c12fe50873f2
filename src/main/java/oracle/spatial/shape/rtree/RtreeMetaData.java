/*
 * Adapts the R-tree entry file format to the MetaData interface. keyIdx picks the dimension to
 * sort on, and numKeys is the number of box dimensions. The stream factories open files and pass
 * numKeys on to them, and the comparator sorts on keyIdx.
 */
package oracle.spatial.shape.rtree;

import java.io.IOException;
import java.util.Comparator;

import oracle.spatial.shape.bms.MetaData;
import oracle.spatial.shape.bms.Record;
import oracle.spatial.shape.bms.RecordInputStream;
import oracle.spatial.shape.bms.RecordOutputStream;

public class RtreeMetaData implements MetaData{
  private int keyIdx;
  private int numKeys;

  public static RtreeMetaData createShapeMetaData(int keyIdx, int numKeys){
    return(new RtreeMetaData(keyIdx, numKeys));
  }
  private RtreeMetaData(int keyIdx, int numKeys){
    this.keyIdx = keyIdx;
    this.numKeys = numKeys;

  }
  /**
   * Turns the null returned by the stream factory into an IOException, so callers get a failure
   * instead of a null stream.
   */
  @Override
  public RecordInputStream createRecordInputStream(String fileName) throws IOException{
    RtreeEntryInputStream rtreeEntryIStream = RtreeEntryInputStream.createShapeRecordInputStream(fileName);
    if (rtreeEntryIStream == null) {
      throw new IOException("Cannot open input stream for " + fileName);
    }
    // This is only the expected count; readHeader later replaces it with the value stored in the
    // file.
    rtreeEntryIStream.setNumberKeys(this.numKeys);
    return(rtreeEntryIStream);
  }
  @Override
  public RecordOutputStream createRecordOutputStream(String fileName) throws IOException{
    RtreeEntryOutputStream rtreeEntryOStream = RtreeEntryOutputStream.createShpRecordOutputStream(fileName);
    if (rtreeEntryOStream == null) {
      throw new IOException("Cannot create output stream for " + fileName);
    }
    // The header and every written box use this count.
    rtreeEntryOStream.setNumberKeys(this.numKeys);
    return(rtreeEntryOStream);
  }
  /**
   * Returns null when keyIdx is outside 0..3.
   */
  @Override
  public Comparator<Record> getComparator(){
    return(RtreeEntryComparator.createShpRecordCompator(this.keyIdx));
  }
  @Override
  public int getKeyIdx(){
    return (this.keyIdx);
  }
  @Override
  public int getNumKeys(){
    return (this.numKeys);
  }

  /**
   * Affects only comparators obtained after the change.
   */
  public void setKeyIdx(int keyIdx){
    this.keyIdx = keyIdx;
  }
  /**
   * Affects only streams created after the change.
   */
  public void setNumberKeys(int numKeys){
    this.numKeys = numKeys;
  }
}
