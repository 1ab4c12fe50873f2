/*
 * Loads an XLIFF message dictionary from a SawDataSource catalog. It builds the item path from
 * basePath, the dictionary name with dots turned into slashes, an optional locale suffix and the
 * .xlf extension. setDataSource must be called before getNewDictionary.
 */
package oracle.xdo.common.lang;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;

import oracle.xdo.common.log.Logger;
import oracle.xdo.service.report.saw.SawUtil;
import oracle.xdo.servlet.data.DataSource;
import oracle.xdo.servlet.data.SawDataSource;

public class SawDictionarySource implements DictionarySource {

	private SawDataSource dataSource = null;
	private String basePath = null;

    public SawDictionarySource(String path){
    	basePath = path;
    }	
	
    public MessageDictionary getNewDictionary(String name, Locale locale, java.lang.ClassLoader loader)
        throws MissingResourceException {
          	
        if (dataSource == null) {
            throw new IllegalStateException("SawDictionarySourceV5: data source is null");
        }
          	
    	// Example: name a.b.msgs with locale fr_FR under base /x becomes /x/a/b/msgs_fr_FR.xlf.
    	StringBuffer fileName = new StringBuffer(name.replace('.', '/'));
    	
        if (locale != null) {
        	fileName.append("_" + locale);
        }
        
        fileName.append(".xlf");
        
        try {
			String path = basePath + "/" + fileName.toString();
			
        	InputStream is = SawUtil.getContent(dataSource, path);
        		
            // Missing content yields an empty dictionary rather than null.
            if (is == null) {
               //Create an empty XLF input stream to return an empty dictionary
            	is = new ByteArrayInputStream("<xliff version=\"1.0\"></xliff>".getBytes());
            }

            return new XLIFFDictionary(is);

        } catch (Exception e){
            // Any failure while fetching or parsing is logged, and the method returns null instead
            // of throwing.
            Logger.log(e.getClass() + ": " + e.getMessage(), Logger.EXCEPTION);
        }

        return null;
          	
    }

    public void setDataSource(DataSource dataSource) {
    	if (dataSource == null) {
            throw new NullPointerException("SawDictionarySourceV5: data source is null");
        }
        
        if (dataSource instanceof SawDataSource) {
            this.dataSource = (SawDataSource) dataSource;
        } else {
            throw new IllegalArgumentException("Invalid data source type: " + dataSource.getClass());
        }

    }    
    
}
