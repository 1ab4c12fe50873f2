package oracle.xdo.common.util;

import java.util.Hashtable;

/**
 * A key of ContextCache that keeps its contexts in a table of its own.
 */
public interface ContextProvider
{
  public Hashtable getContext();
}
