/*
 * In-memory data source that needs no database. The constructor builds a StyleCache and an
 * SRSCache, both under the source's name. close only sets a flag that isClosed reports, and both
 * caches stay reachable through their getters afterwards.
 */
package oracle.sdovis.ds;

import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;

/**
 * class for datasource that does not need a database connection
 */
public class BasicDataSource implements DataSourceI 
{
    String name = null;
    boolean closed = false;
    StyleCache styles = null;
    SRSCache srs      = null;
  
    public BasicDataSource (String name)
    {
        this.name = name;
        styles    = new StyleCache(name, 9999);
        srs       = new SRSCache(name);
    }
    
    public String getName(){
        return name;
        }
        
    public void close() {
        closed = true;
    }
    
    public boolean isClosed(){
        return closed;
        }
            
    public StyleCache getStyleCache(){
        return styles;
    }
    
    public SRSCache getSRSCache(){
        return srs;
    }

}
