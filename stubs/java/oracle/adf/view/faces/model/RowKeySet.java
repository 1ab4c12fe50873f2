/*
 * Stand-in for the maker's web UI kit's RowKeySet: the keys of the selected rows of a table.
 */
package oracle.adf.view.faces.model;

import java.util.LinkedHashSet;
import java.util.Set;

public class RowKeySet
{
  private final Set keys = new LinkedHashSet();

  /** the selected row keys (the row index as a String), in table order */
  public Set getKeySet()
  {
    return keys;
  }
}
