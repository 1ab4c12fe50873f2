/*
 * Writes the layout that RtreeEntryInputStream reads: writeHeader puts out 8888 and the key count,
 * and the write methods append after it. Output is buffered, so nothing is certain to reach the
 * file until close.
 */
package oracle.spatial.shape.rtree;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import oracle.spatial.shape.ShapeMBR;
import oracle.spatial.shape.bms.Record;
import oracle.spatial.shape.bms.RecordOutputStream;

public class RtreeEntryOutputStream extends RtreeEntryStream implements RecordOutputStream
{
  private DataOutputStream oStream;
  
  /**
   * Returns null if the file cannot be created.
   */
  public static RtreeEntryOutputStream createShpRecordOutputStream(String fileName){
    RtreeEntryOutputStream stream = null;
    try{
      stream = new RtreeEntryOutputStream(fileName);
    }catch (IOException ex){
      // the file could not be opened; no stream is returned
    }
    return (stream);
  }

  private RtreeEntryOutputStream(String fileName) throws IOException{
    this.oStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
  }
  /**
   * The key count must be set before this call, because it goes into the header.
   */
  @Override
  public void writeHeader() throws IOException{
      this.oStream.writeInt(8888);
      this.oStream.writeInt(this.numKeys);
  }

  /**
   * Writes a box alone, with no child ID in front of it.
   */
  public void write(ShapeMBR mbr) throws IOException{
      mbr.writeMBR(this.oStream);
  }
  /**
   * The record must be an RtreeEntry; any other Record type throws ClassCastException.
   */
  @Override
  public void write(Record record) throws IOException{
      ((RtreeEntry)record).writeEntry(this.oStream);
  }

  @Override
  public void close() throws IOException{
    this.oStream.close();
  }

}
