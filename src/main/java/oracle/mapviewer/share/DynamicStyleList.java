/*
 * Keeps StyleModel objects in a Hashtable created on the first put and keyed by upper-cased name,
 * so "Roads" and "ROADS" are the same entry. Before the first put, the count reads 0, lookups
 * return null, and getNames returns null rather than an empty enumeration.
 */
package oracle.mapviewer.share;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mapviewer.share.style.StyleModel;

/**
 * Holds dynamically defined styles keyed by their upper-cased names.
 **/
public class DynamicStyleList implements Serializable {
  static final long serialVersionUID = 7828040010781523444L;

  public  int getNumStyles() { return list == null? 0 : list.size(); }
  public StyleModel  putStyle(String name, StyleModel style)
  {
    if (list == null)
      list = new Hashtable();
    // Returns the style previously stored under that name, or null. A null name or style throws,
    // since Hashtable rejects nulls.
    return (StyleModel) list.put(name.toUpperCase(), style);
  }
  public StyleModel getStyle(String name) 
  {
    return list == null ? null : (StyleModel)list.get(name.toUpperCase());
  }
  public void removeAll() {if (list != null) list.clear(); }
  public Enumeration getNames() { return  list == null ? null : list.keys(); }
  Hashtable list;
}
