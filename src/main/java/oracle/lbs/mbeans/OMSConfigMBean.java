package oracle.lbs.mbeans;

/** Management interface of OMSConfig: run time statistics of the map server.
 */
public interface OMSConfigMBean
{
    public String getLoggingLevel();

    public String getVersion();

    public String getGeometryCacheSize();

    public long getNumberOfMapRequests();

    public long getNumberOfInfoRequests();

    public long getNumberOfAdminRequests();

    public long getNumberOfFOIRequests();
}
