/*
 * Holds the settings of a WMS endpoint as plain mutable properties with no validation, and derives
 * the request URL from the protocol, host, port and context path. Values stay null until set,
 * except protocol, contextPath and the text/xml flag, which start with defaults.
 */
package oracle.lbs.mapserver.core;

public class WMSConfig{
    
    private String title=null;
    private String abstractTxt=null;    
    private String host=null;
    private String port=null;
    private String protocol="http";
    private String defaultDatasource=null;
	
    private String contextPath="/mapviewer"; // default
    /**
     * The array is stored and returned by reference, so a caller that changes it later changes
     * what this object reports.
     */
    private String[] keywordList=null;
    private String sdoEpsgMapFile=null;
    private boolean useTextXMLAsMimeType=true;
    
    /**
     * Starts as null and shares its array by reference, the same way keywordList does.
     */
    private String[] publicDatasources = null;
    
    public WMSConfig(){}
    
    public void setTitle(String title){
        this.title=title;
    }
    public String getTitle(){
        return title;
    }
    
    public void setAbstractTxt(String abstractTxt){
        this.abstractTxt=abstractTxt;
    }
    
    public String getAbstractTxt(){
        return abstractTxt;
    }
    
    public void setHost(String host){
        this.host=host;
    }
    
    public String getHost(){
        return host;
    }
    
    public void setPort(String port){
        this.port=port;
    }
    
    public String getPort(){
        return port;
    }
    
    public void setKeywordList(String[] keywordList){
        this.keywordList=keywordList;
    }
    
    public String[] getKeywordList(){
        return keywordList;
    }

    /**
     * Returns null unless both host and port are set. A null protocol falls back to http, but an
     * empty one is used as it is. The parts are joined as protocol, then "://", host, ":", port,
     * contextPath and "/wms" with nothing in between, so contextPath needs its leading slash. With
     * the default context, the URL always ends in /mapviewer/wms.
     */
    public String getRequestUrl() {
        if (host == null || port == null) {
            return null;
        } else if ( protocol == null ) {
            return "http://"+host+":"+port+contextPath+"/wms";
        } else {
            return protocol + "://"+host+":"+port+contextPath+"/wms";            
        }
    }
    
    public void setSdoEpsgMapFile(String sdoEpsgMapFile){
        this.sdoEpsgMapFile = sdoEpsgMapFile;
    }
    
    public String getSdoEpsgMapFile(){
        return sdoEpsgMapFile;
    }
    
    public void setContextPath(String contextPath){
        this.contextPath = contextPath;
    }
    
    public String getContextPath() {
        return contextPath;
    }
    
    public void setUseTextXMLAsMimeType(boolean useTextXMLAsMimeType) {
        this.useTextXMLAsMimeType = useTextXMLAsMimeType;
    }
    
    public boolean isUseTextXMLAsMimeType() {
        return useTextXMLAsMimeType;
    }    

    public String getProtocol() {
        return protocol;
    }
    
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }	

    public String getDefaultDataSource() {
        return defaultDatasource;
    }
    
    public void setDefaultDataSource(String defaultDatasource) {
        this.defaultDatasource = defaultDatasource;
    }
    
    public String[] getPublicDatasources() {
        return publicDatasources;
    }
    
    public void setPublicDatasources(String[] publicDatasources) {
        this.publicDatasources = publicDatasources;
    }
}
