/*
 * Orders Records ascending by their key at one fixed index, so entries can be sorted along a
 * single dimension.
 */
package oracle.spatial.shape.rtree;

import java.util.Comparator;

import oracle.spatial.shape.bms.Record;

public class RtreeEntryComparator implements Comparator<Record>{
  // 0 <=CompareKeyIdx<=3
  private int compareKeyIdx;

  /**
   * Returns null for an index outside 0..3.
   */
  public static RtreeEntryComparator createShpRecordCompator(int compareKeyIdx){
    RtreeEntryComparator shpRecordComp = null;
    if(compareKeyIdx >= 0 && compareKeyIdx <=3){
      shpRecordComp = new RtreeEntryComparator(compareKeyIdx);
    }
    return(shpRecordComp);
  }
  private RtreeEntryComparator(int compareKeyIdx){
    this.compareKeyIdx = compareKeyIdx;
  }
  /**
   * Gives 1, -1 or 0 from the sign of the key difference. If getKey throws, the stack trace is
   * printed and the pair counts as equal.
   */
  public int compare(Record a, Record b){
    int response = 0;
    try{
     double aKey = a.getKey(this.compareKeyIdx); 
     double bKey = b.getKey(this.compareKeyIdx); 
     if(aKey-bKey>0){
        response = 1;
      } else if(aKey-bKey<0){
        response = -1;
      } 
    }catch(Exception ex){
     ex.printStackTrace();
    }
    return(response);
   
  }

}
