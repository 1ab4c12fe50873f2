/*
 * Reads a file of R-tree entries: a header of two ints (the value 8888, then the key count),
 * followed by entries in RtreeEntry's layout. readHeader must run before the first read. It
 * consumes the header bytes, which would otherwise be parsed as an entry, and it replaces the key
 * count set by the caller with the one in the file.
 */
package oracle.spatial.shape.rtree;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import oracle.spatial.shape.bms.Record;
import oracle.spatial.shape.bms.RecordInputStream;

class RtreeEntryInputStream extends RtreeEntryStream implements RecordInputStream
{

  private DataInputStream iStream;

  /**
   * Returns null if the file cannot be opened.
   */
  public static RtreeEntryInputStream createShapeRecordInputStream(String fileName){
    RtreeEntryInputStream stream = null;
    try{
      stream = new RtreeEntryInputStream(fileName);
    }catch (IOException ex){
      // the file could not be opened; no stream is returned
    }
    return (stream);
  }
  
  private RtreeEntryInputStream(String fileName) throws IOException{
    this.iStream = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
  }
  /**
   * Returns null at end of input or when an entry fails validation.
   */
  @Override
  public Record read(){
      return(RtreeEntry.readEntry(this.iStream, this.numKeys));
  }
  
  @Override
  public boolean readHeader(){
    // The header is valid only if the first int is 8888 and the key count is 1 to 3. On a read
    // failure the stream is closed here; an out-of-range value leaves it open for the caller.
    boolean isValid = true;
    try {
      int magicValue = this.iStream.readInt();
      if(magicValue != 8888)
        isValid = false;
      this.numKeys=this.iStream.readInt();
      if(this.numKeys < 1 || this.numKeys > 3){
        isValid = false;
      }
    }catch (IOException ex){
      isValid = false;
      try{
        if (this.iStream != null){
          this.iStream.close();
        }
      }catch (IOException ex1){
        // ignored while closing after a failed read
     }
   }
   return(isValid);
  }
  @Override
    public void close() throws IOException{
      this.iStream.close();
    }

  @Override
  public int getNumberKeys(){
    return (numKeys);
  }
}
