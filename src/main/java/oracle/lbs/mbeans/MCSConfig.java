/*
 * Publishes three read-only request counters of the map cache servlet through JMX. The constructor
 * registers the MCSConfigMBean interface with StandardMBean, whose getters serve attribute reads,
 * while the overridden getMBeanInfo supplies the descriptions that clients see. Each getter
 * returns a public static counter held on MCSServlet at the moment of the read, so the values
 * reflect whatever that servlet has counted so far.
 */
package oracle.lbs.mbeans;

import java.lang.reflect.Constructor;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

import oracle.lbs.mapcache.MCSServlet;

/** MBean exposing the request statistics of the Map Cache Servlet
 * 
 *
 */
public class MCSConfig extends StandardMBean implements MCSConfigMBean
{

    /** Constructor
     * @throws NotCompliantMBeanException
     */
    public MCSConfig() throws NotCompliantMBeanException
    {
        super(MCSConfigMBean.class);
    }

    /** Returns the MBean info
     * 
     */
    public MBeanInfo getMBeanInfo()
    {
        MBeanAttributeInfo[] attrs = new MBeanAttributeInfo[3];    
        // Attribute names must match the interface getters without their "get" prefix; the three
        // booleans mark each attribute readable, not writable and not an "is" getter.
        attrs[0] = new MBeanAttributeInfo("NumberOfTileURLRequests", "java.lang.Long",
                "Total # of requests for cached map tile URLs.", true, false, false);
        attrs[1] = new MBeanAttributeInfo("NumberOfTileImageRequests", "java.lang.Long",
                "Total # of requests for cached map tile images.", true, false, false);
        attrs[2] = new MBeanAttributeInfo("NumberOfClientConfigRequests", "java.lang.Long",
                "Total # of requests for client configs.", true, false, false);
        MBeanOperationInfo[] opers = null;
        // expose constructor 
        Constructor[] constructors = this.getClass().getConstructors();
        MBeanConstructorInfo[] ctors = new MBeanConstructorInfo[1];
        // The class declares one public constructor, so index 0 of getConstructors is that
        // no-argument constructor.
        ctors[0] = new MBeanConstructorInfo("The default constructor", constructors[0]);
        MBeanInfo bean = new MBeanInfo(this.getClass().getName(), "Management insights into the 'Oracle Maps' map cache server.", attrs, ctors, opers, null);
        return bean;
    }



    /**
     * Returns the total no. of Tile URL requests
     */
    public long getNumberOfTileURLRequests()
    {
        return MCSServlet.numTileUrlRequests;
    }

    /**
     * Returns the total no. of Tile image requests
     */    
    public long getNumberOfTileImageRequests()
    {
        return MCSServlet.numTileImageRequests;
    }

    /**
     * Returns the total no. of client configuration requests
     */    
    public long getNumberOfClientConfigRequests()
    {        
        return MCSServlet.numClientCfgRequests;
    }
}
