package oracle.xdo.common.util;

import java.util.Vector;

/**
 * A Vector class that expands automatically. The {@link #setAt} method 
 * can be used to add object to specified index.
 */
public class AutoExpandVector extends Vector
{
  public static final String RCS_ID =
    "$Header$";
          
  /**
   * Sets the value at the specified index, padding the vector with nulls
   * when the index is beyond its current size.
   * @param index the index to set
   * @param val the value to store
   */
  public void setAt(int index, Object val)
  {
    int size = size();
    
    // Example: with size 2, setAt(4, x) adds three nulls, making size 5, then stores x at index 4.
    if (size <= index) 
    {
      for (int i = 0; i < index - size + 1; i++) addElement(null);
    }
    
    setElementAt(val, index);   
  }
  
  
  /**
   * Shrink trailing nulls in the vector.
   */ 
  public void shrink()
  {
    int last;
    
    if (size() == 0) return;
    
    // A vector holding only nulls ends up empty.
    do
    {
      last = size() - 1;
      Object o = elementAt(last);
      
      if (o != null) return; // the last element is not null 
      else removeElementAt(last);
    } while (last > 0);
  }
}
