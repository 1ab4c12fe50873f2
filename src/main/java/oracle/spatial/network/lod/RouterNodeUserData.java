/*
 * Holds a router node's x and y coordinates, addressed by USER_DATA_INDEX_X and USER_DATA_INDEX_Y.
 * Any other index reads null and is ignored on write, and name-based access returns null or does
 * nothing.
 */
package oracle.spatial.network.lod;

import java.util.Map;

class RouterNodeUserData implements UserData 
{
  private double x;
  private double y;

  protected RouterNodeUserData(double x, double y) 
  {
    this.x = x;
    this.y = y;
  }

  public Object get(int userDataInd) {

    switch (userDataInd)
    {
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_X:
        // Returns a new boxed Double each call, so callers get the value rather than a live field.
        return new Double(x);
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_Y:
          return new Double(y);
      default:
        return null;
    }      
  }
  
  public void set(int userDataInd, Object obj) 
  {
    switch (userDataInd)
    {
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_X:
        // obj must be a Double, otherwise a ClassCastException is thrown.
        x = ((Double)obj).doubleValue(); 
        break;
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_Y:
        y = ((Double)obj).doubleValue(); 
    }
  }

  public int getNumberOfUserData() 
  {
    return 2;
  }

  /**
   * Clones user data and returns a new object.
   */
  public Object clone() 
  {
    return new RouterNodeUserData(x, y);
  }

  public Object get(String userDataName) 
  {
    return null;
  }
  public void set(String userDataName, Object obj) 
  {
      //ignore
  }

  public Map<String, Integer> getNameIndexMap()
  {
    return null;
  }
  public void setNameIndexMap( Map<String, Integer> nameIndexMap)
  {
    // ignore
  }  
}
