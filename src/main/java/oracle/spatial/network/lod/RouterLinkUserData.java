/*
 * Holds the per-link values read by the router translator: speed limit, function class and
 * prohibited-turn ids, addressed by the USER_DATA_INDEX constants in
 * PartitionBlobTranslatorRouter. Only index access works; name lookups return null, name setters
 * do nothing, and unknown indices read null and are ignored on write.
 */
package oracle.spatial.network.lod;

import java.util.Map;

class RouterLinkUserData implements UserData 
{
  private double speedLimit;
  // The short values below represent integers, but Java doesn't have
  // unsigned data types, so they will be represented as shorts
  private short functionClass; // function class of the link

  private long[] prohibitedTurns;

  protected RouterLinkUserData(double speedLimit, short functionClass, long[] prohibitedTurns) 
  {
    this.speedLimit = speedLimit;
    this.functionClass = functionClass;
    this.prohibitedTurns = prohibitedTurns;
  }

  public Object get(int userDataInd) {

    switch (userDataInd)
    {
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_SPEED_LIMIT:
        // Scalars come back boxed; e.g. index 1 gives a Double speed limit.
        return new Double(speedLimit);
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_FUNC_CLASS:
        return new Short(functionClass);
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_PTURN:
        // Returns the array itself, which is null when the record had no turn list.
        return prohibitedTurns;
      default:
        return null;
    }
  }
  
  public void set(int userDataInd, Object obj) 
  {
    switch (userDataInd)
    {
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_SPEED_LIMIT:
        // obj must be a Double here and a Short for index 0, otherwise a ClassCastException is
        // thrown.
        speedLimit = ((Double)obj).doubleValue(); 
        break;
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_FUNC_CLASS:
        functionClass = ((Short)obj).shortValue(); 
        break;
      case PartitionBlobTranslatorRouter.USER_DATA_INDEX_PTURN:
        prohibitedTurns = (long[]) obj;
    }
  }

  public int getNumberOfUserData() 
  {
    return 3;
  }

  /**
   * Clones the user data.  
   */
  public Object clone() 
  {
    // The clone shares the prohibitedTurns array with this object.
    return new RouterLinkUserData(speedLimit, functionClass, prohibitedTurns);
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
