package oracle.lbs.mbeans;

/** Management interface of MCSConfig: request statistics of the map cache servlet.
 */
public interface MCSConfigMBean
{
    public long getNumberOfTileURLRequests();

    public long getNumberOfTileImageRequests();

    public long getNumberOfClientConfigRequests();
}
