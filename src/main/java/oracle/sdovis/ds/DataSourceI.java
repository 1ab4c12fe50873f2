/*
 * Common contract for registered data sources: a name, a closed flag, and style and SRS caches.
 */
package oracle.sdovis.ds;

import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;

public interface DataSourceI
  {
    public String   getName();
    public void     close();
    public boolean  isClosed();
    public StyleCache   getStyleCache();
    public SRSCache     getSRSCache();
  }
