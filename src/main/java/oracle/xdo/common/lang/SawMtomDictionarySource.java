/*
 * Loads an XLIFF message dictionary through a SawCatalogService, using a session id obtained from
 * the SawDataSource, and logs that session off afterwards. Both setDataSource and
 * setCatalogService must be called first, or getNewDictionary throws IllegalStateException.
 */
package oracle.xdo.common.lang;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.service.report.saw.SawUtil;
import oracle.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.xdo.servlet.data.DataSource;
import oracle.xdo.servlet.data.SawDataSource;

public class SawMtomDictionarySource implements DictionarySource {

	private SawDataSource dataSource = null;
	private SawCatalogService catalogService = null; 
	private String basePath = null;

    public SawMtomDictionarySource(String path){
    	basePath = path;
    }
	
    public MessageDictionary getNewDictionary(String name, Locale locale, ClassLoader loader)
        throws MissingResourceException {
          	
        if (dataSource == null) {
            throw new IllegalStateException("SawDictionarySource: data source is null");
        }
        
        if (catalogService == null) {
        	throw new IllegalStateException("SawDictionarySource: catalog service is null");
        }
        
    	// The path is basePath/name-with-slashes[_locale].xlf; for example, base /x, name a.b.msgs
    	// and locale de give /x/a/b/msgs_de.xlf.
    	StringBuffer fileName = new StringBuffer(name.replace('.', '/'));
    	
        if (locale != null) {
        	fileName.append("_" + locale);
        }
        
        fileName.append(".xlf");
        
        // Declared outside the try so the finally block can log the session off; it stays null if
        // getSessionId fails.
        String sessionId = null;
        
        try {
			String path = basePath + "/" + fileName.toString();

			sessionId = SawUtil.getSessionId(dataSource);
			
        	InputStream is = SawUtil.getMtomContent(catalogService, path, sessionId);
        	
            // An absent item gives an empty dictionary instead of null.
            if (is == null) {  
               //Create an empty XLF input stream to return an empty dictionary
            	is = new ByteArrayInputStream("<xliff version=\"1.0\"></xliff>".getBytes());
            }

            return new XLIFFDictionary(is);

        } catch (Exception e){
            // Failures are logged, and null is returned.
            Logger.log(e.getClass() + ": " + e.getMessage(), Logger.EXCEPTION);
        }
        finally{
        	
        	// Runs on both success and failure, after the dictionary has been built from the
        	// stream.
        	SawUtil.logoffSession(dataSource, sessionId);
        }

        return null;
          	
    }

    public void setDataSource(DataSource dataSource) {
    	if (dataSource == null) {
            throw new NullPointerException("SawMtomDictionarySource: data source is null");
        }
        
        if (dataSource instanceof SawDataSource) {
            this.dataSource = (SawDataSource) dataSource;
        } else {
            throw new IllegalArgumentException("Invalid data source type: " + dataSource.getClass());
        }

    }    
    
    public void setCatalogService(SawCatalogService catalogService){
    	if (catalogService == null){
    		throw new NullPointerException("SawMtomDictionarySource: Catalog Service is null");
    	}
    	
    	this.catalogService = catalogService;
    }
    
}
