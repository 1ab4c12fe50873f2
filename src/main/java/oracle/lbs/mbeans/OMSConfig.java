/*
 * Publishes MapViewer run-time figures through JMX: the logging level, the version, geometry cache
 * usage and four request counters. Attribute reads go to the getters of OMSConfigMBean through
 * StandardMBean, and getMBeanInfo only supplies their descriptions. The getters read state held
 * elsewhere: the config object from RealWorker.getConfig(), a static counter on FOIServlet, the
 * cache size from CacheMgr2 and the level of the MAPVIEWER logger. Nothing is cached here, so each
 * read shows the current value.
 */
package oracle.lbs.mbeans;

import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

import oracle.lbs.foi.FOIServlet;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.CacheMgr2;

/** MBean exposing run time statistics of the Oracle Mapserver
 * 
 *
 */
public class OMSConfig extends StandardMBean implements OMSConfigMBean
{

    /**
     * getLoggingLevel reports this logger's own level, so changing the level of the MAPVIEWER
     * logger changes that attribute.
     */
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);


    public OMSConfig() throws NotCompliantMBeanException
    {
        super(OMSConfigMBean.class);
    }

    /** Returns the MBean info
     * 
     */
    public MBeanInfo getMBeanInfo()
    {
        MBeanAttributeInfo[] attrs = new MBeanAttributeInfo[7];    
        // Seven read-only entries; each name must match a getter minus "get" for reads to reach
        // it.
        attrs[0] = new MBeanAttributeInfo("LoggingLevel", "java.lang.String",
                                "Current logging level for MapViewer", true, false, false);
        attrs[1] = new MBeanAttributeInfo("Version", "java.lang.String",
                                "MapViewer server version and build.", true, false, false);
        attrs[2] = new MBeanAttributeInfo("GeometryCacheSize", "java.lang.String",
                                "Current size (usage) of the global geometry cache.", true, false, false);
        attrs[3] = new MBeanAttributeInfo("NumberOfAdminRequests", "java.lang.Long",
                                "Total number of administrative requests made to this MapViewer server", true, false, false);
        attrs[4] = new MBeanAttributeInfo("NumberOfInfoRequests", "java.lang.Long",
                                "Totoal number of info requests made to this MapViewer server", true, false, false);
        attrs[5] = new MBeanAttributeInfo("NumberOfMapRequests", "java.lang.Long",
                                "Totoal number of map requests made to this MapViewer server", true, false, false);
        attrs[6] = new MBeanAttributeInfo("NumberOfFOIRequests", "java.lang.Long",
                                "Totoal number of FOI (Feature of Interest) requests made to this MapViewer server", true, false, false);
        MBeanOperationInfo[] opers = null;
        // expose constructor 
        Constructor[] constructors = this.getClass().getConstructors();
        MBeanConstructorInfo[] ctors = new MBeanConstructorInfo[1];
        // Only the public no-argument constructor exists, so it is the first element.
        ctors[0] = new MBeanConstructorInfo("The default constructor", constructors[0]);
        MBeanInfo bean = new MBeanInfo(this.getClass().getName(), "Provides essential statistics and run time insights into the MapViewer server.", attrs, ctors, opers, null);
        return bean;
    }

    /**
     * Get the current logging level.
     */
    public String getLoggingLevel()
    {
        // Compares the numeric value against each standard level and returns its lowercase name;
        // ALL, OFF or a custom level falls through to "unknown".
        int lv = log.getLevel().intValue();
        if (lv == Level.FINER.intValue())
        {
            return "finer";
        }
        if (lv == Level.SEVERE.intValue())
        {
            return "severe";
        }
        if (lv == Level.CONFIG.intValue())
        {
            return "config";
        }
        if (lv == Level.FINE.intValue())
        {
            return "fine";
        }
        if (lv == Level.FINEST.intValue())
        {
            return "finest";
        }
        if (lv == Level.INFO.intValue())
        {
            return "info";
        }
        if (lv == Level.WARNING.intValue())
        {
            return "warning";
        }

        return "unknown";
    }

    /**
     * Get the version of Oracle MapViewer server
     */
    public String getVersion()
    {
        return RealWorker.getConfig().versionString;
    }

    /**
     * Get the current size of the geometry cache
     */
    public String getGeometryCacheSize()
    {
        // Dividing by 1024 and labelling the result KB treats the cache size as bytes. Below 10000
        // KB it reports KB, otherwise it divides again with integer division: 5,000,000 gives
        // "4882 KB", while 20,000,000 gives 19531 KB and so "19 MB".
        long curSize = CacheMgr2.getCurrentSize() / 1024;
        if (curSize < 10000)
            return "" + curSize + " KB";
        return "" + curSize / 1024 + " MB";
    }

    /**
     * Returns the total number of map requests since startup
     */
    public long getNumberOfMapRequests()
    {
        return RealWorker.getConfig().numMapRequests;
    }

    /**
     * Returns the total number of info requests since startup
     */    
    public long getNumberOfInfoRequests()
    {
        return RealWorker.getConfig().numInfoRequests;
    }

    /**
     * Returns the total number of administrative requests since startup
     */    
    public long getNumberOfAdminRequests()
    {        
        return RealWorker.getConfig().numAdminRequests;
    }

    /**
     * Returns the total number of FOI requests since startup
     */    
    public long getNumberOfFOIRequests()
    {        
        // Unlike the other counters, this one is a static field on FOIServlet rather than part of
        // the RealWorker config.
        return FOIServlet.numFOIRequests;
    }

}
