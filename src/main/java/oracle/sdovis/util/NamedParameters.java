package oracle.sdovis.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is to store a list of name and values.
 * The name part is a string, the value part could be a string
 * or an object. The set if name is assumed small and normally
 * execution speed is not an issue.
 */

public class NamedParameters
{
  /**
   * Keys are strings and values may be any object. Hashtable rejects null keys and null values.
   */
  Hashtable hm;

  public NamedParameters()
  {
    hm = new Hashtable(23);
  }

  /**
   * Entries from params replace same-named entries here. Every value in params must be a String,
   * because each one is read back through get.
   */
  public void add(NamedParameters params)
  {
    Enumeration enums = params.hm.keys();
    while(enums.hasMoreElements())
    {
      String key = (String)enums.nextElement(); 
      remove(key); // to avoid duplicates
      add(key, params.get(key));  
    }
  }

  public void add(String key, String value)
  {
    hm.put(key, value);
  }

  public void addObject(String key, Object value)
  {
    hm.put(key, value);
  }

  public void remove(String key)
  {
    hm.remove(key);
  }

  public int size()
  {
    return(hm.size());
  }

  /**
   * Throws ClassCastException if the value was stored through addObject as a non-String.
   */
  public String get(String key)
  {
    Object value = hm.get(key);
    if (value != null)
      return((String)value);
    else
      return(null);
  }

  public Object getObject(String key)
  {
    return((Object)(hm.get(key)));
  }


  public void removeAll()
  {
    hm.clear();
  }
}
