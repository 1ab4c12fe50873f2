/*
 * Picks an XSLT engine at run time by loading processor and handler class pairs by reflection, and
 * runs transformations through the chosen XDOXSLT handler. The constructors choose the handler
 * first. setConfig then passes properties to it, including secure mode and currency masks. Each
 * transform call routes the engine's error stream into one shared buffer and logs what it
 * collects. getContextHash and the transform methods use mXSLT without a null check, so a handler
 * must have loaded before they are called.
 */
package oracle.xdo.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;

public class XSLTWrapper
{
    /**
     * Each row pairs a processor class with the handler class that drives it, and rows are tried
     * in order from index 0.
     */
    String[][] mXSLTClasses = { { "oracle.xdo.parser.v2.XSLProcessor", "oracle.xdo.common.xml.XSLT10gR1"},
                                { "oracle.xml.parser.v2.XSLProcessor", "oracle.xdo.common.xml.XSLTClassic"} };
    /**
     * Stays null until some processor and handler pair loads, and is set at most once, since the
     * fallback loop stops as soon as it is non-null.
     */
    XDOXSLT mXSLT;
    /**
     * Reused by every transform call; it is emptied before each run and after each log so one
     * run's messages never appear in another's log.
     */
    ByteArrayOutputStream mErrorOutputStream = new ByteArrayOutputStream();

    public XSLTWrapper()
    {
        initDefaultXSLProcessor(true);
    }

    public XSLTWrapper(Properties prop) {
        // check property "xslt-xdoparser" ("true" by default)
        // to decide initDefaultXSLProcessor(true) or initDefaultXSLProcessor(false) accordingly.
        if(prop != null && 
                    prop.getProperty("xslt-xdoparser", "true")
                                                .equalsIgnoreCase("false"))
            initDefaultXSLProcessor(false);
        else 
        initDefaultXSLProcessor(true);
        // Must come after the handler is chosen, because setConfig returns at once while mXSLT is
        // null; a null prop also makes it return at once.
        setConfig(prop);
    }

    /**
     * Set XSLProcessor class to use. If className could not be loaded,
     * use default classes.
     * @param className  XSLProcessor class
     * @param xsltHandler  XDOXSLT class to use the XSLProcessor
     */
    public XSLTWrapper(String className, String xsltHandler)
    {
        Object xslProcessor = null;
        int i = 0;
        int len = mXSLTClasses.length;

        try
        {
            // try to use xslprocessor explicitly specified
            xslProcessor = Class.forName(className).newInstance();
            // If the processor loads but this handler class does not, mXSLT stays null and the
            // default list below is tried.
            mXSLT = (XDOXSLT) Class.forName(xsltHandler).newInstance();
            mXSLT.setXSLProcessor(xslProcessor);
        }
        catch (IllegalAccessException e)
        {
        }
        catch (InstantiationException e)
        {
        }
        catch (ClassNotFoundException e)
        {
        }
        // Has no effect when the explicit pair loaded, because the loop in initDefaultXSLProcessor
        // only runs while mXSLT is null.
        initDefaultXSLProcessor(true);
    }
    
    public void setConfig(Properties prop) {
      if( mXSLT == null || prop == null )
        return;
      // Changes the caller's Properties in place, so the derived currency key is already present
      // when mXSLT.setConfig reads them.
      convertCurrencyProperties(prop);
      // Secure mode is on only when the value equals "true" in any case; a missing key counts as
      // "false".
      boolean isSecure = "true".equalsIgnoreCase(prop.getProperty("xdk-secure-io-mode", "false"));
      mXSLT.setSecure(isSecure);
      if( isSecure ) {
        // create SecureEntityResolver for external entity access protection.
        mXSLT.setEntityResolver(
            new SecureEntityResolver(true, prop)
            );
      }
      mXSLT.setConfig(prop);
    }
    
    /**
     * Unlike getReleaseVersion, this does not check mXSLT for null.
     */
    public Hashtable getContextHash() {
      return mXSLT.getContextHash();
    }
    
    public String getReleaseVersion() {
      if( mXSLT != null )
        return mXSLT.getReleaseVersion();
      else
        return null;
    }

    /**
     * With firstTrial false, the loop starts at row 1 and skips row 0. For example, if row 0's
     * processor class is absent, its ClassNotFoundException is swallowed, i becomes 1 and row 1 is
     * tried; if every row fails, mXSLT stays null.
     */
    private void initDefaultXSLProcessor(boolean firstTrial)
    {
        int i = 0;
        int len = mXSLTClasses.length;
        Object xslProcessor = null;
        
        if(!firstTrial) i++;

        for( ; mXSLT == null && i < len ; i++)
        {
            try
            {
                // A processor that loads is dropped when its handler class then fails, and the
                // next row is tried.
                xslProcessor = Class.forName(mXSLTClasses[i][0]).newInstance();
                mXSLT = (XDOXSLT) Class.forName(mXSLTClasses[i][1]).newInstance();
                mXSLT.setXSLProcessor(xslProcessor);
            }
            catch (IllegalAccessException e)
            {
            }
            catch (InstantiationException e)
            {
            }
            catch (ClassNotFoundException e)
            {
            }
        }
    }

    /**
     * Do XSL Transformation.
     * throw <code>Exception</code> if an error occured.
     *
     * @param xml XML input.
     * @param xsl XSLT.
     * @param out Result output.
     */
    public void transform(InputStream xml, InputStream xsl,
                          OutputStream out) throws Exception
    {
        try
        {
            // Clears leftovers so the buffer holds only this run's messages.
            this.mErrorOutputStream.reset();
            mXSLT.setErrorStream(this.mErrorOutputStream);
            mXSLT.transform(xml, xsl, out);
        }
        catch (Exception ex)
        {
            // On failure, captured text is logged at level 5 and the original exception is
            // rethrown unchanged.
            if (this.mErrorOutputStream.size() > 0)
            {
                Logger.log(this, "XSL error:\n" + this.mErrorOutputStream.toString(),
                           5);
                this.mErrorOutputStream.reset();
            }
            
            throw ex;
        }
        
        // On success, any text the engine still wrote is logged at level 4 as warnings.
        if (this.mErrorOutputStream.size() > 0)
        {
            Logger.log(this, "XSL error/warning:\n" + this.mErrorOutputStream.toString(),
                       4);
            this.mErrorOutputStream.reset();
        }
    }
    
    /**
     * Do XSL Transformation.
     * throw <code>Exception</code> if an error occured.
     *
     * @param xml XML input.
     * @param xsl XSLT.
     * @param out Result output.
     */
    public void transform(Reader xml, Reader xsl,
                          OutputStream out) throws Exception
    {
        // Same capture, log and rethrow sequence as the InputStream overload, with both inputs
        // given as Readers.
        try
        {
            this.mErrorOutputStream.reset();
            mXSLT.setErrorStream(this.mErrorOutputStream);
            mXSLT.transform(xml, xsl, out);
        }
        catch (Exception ex)
        {
            if (this.mErrorOutputStream.size() > 0)
            {
                Logger.log(this, "XSL error:\n" + this.mErrorOutputStream.toString(),
                           5);
                this.mErrorOutputStream.reset();
            }
            
            throw ex;
        }
        
        if (this.mErrorOutputStream.size() > 0)
        {
            Logger.log(this, "XSL error/warning:\n" + this.mErrorOutputStream.toString(),
                       4);
            this.mErrorOutputStream.reset();
        }
    }

    /**
     * Do XSL Transformation.
     * throw <code>Exception</code> if an error occured.
     *
     * @param xml XML input.
     * @param xsl XSLT.
     * @param out Result output.
     */
    public void transform(InputStream xml, Reader xsl,
                          OutputStream out) throws Exception
    {
        // Same sequence, with the XML given as a stream and the stylesheet as a Reader.
        try
        {
            this.mErrorOutputStream.reset();
            mXSLT.setErrorStream(this.mErrorOutputStream);
            mXSLT.transform(xml, xsl, out);
        }
        catch (Exception ex)
        {
            if (this.mErrorOutputStream.size() > 0)
            {
                Logger.log(this, "XSL error:\n" + this.mErrorOutputStream.toString(),
                           5);
                this.mErrorOutputStream.reset();
            }
            
            throw ex;
        }
        
        if (this.mErrorOutputStream.size() > 0)
        {
            Logger.log(this, "XSL error/warning:\n" + this.mErrorOutputStream.toString(),
                       4);
            this.mErrorOutputStream.reset();
        }
    }
    
    /**
     * Do XSL Transformation.
     * throw <code>Exception</code> if an error occured.
     *
     * @param xml XML input.
     * @param xsl XSLT.
     * @param out Result output.
     */
    public void transform(Reader xml, InputStream xsl,
                          OutputStream out) throws Exception
    {
        // Same sequence, with the XML given as a Reader and the stylesheet as a stream.
        try
        {
            this.mErrorOutputStream.reset();
            mXSLT.setErrorStream(this.mErrorOutputStream);
            mXSLT.transform(xml, xsl, out);
        }
        catch (Exception ex)
        {
            if (this.mErrorOutputStream.size() > 0)
            {
                Logger.log(this, "XSL error:\n" + this.mErrorOutputStream.toString(),
                           5);
                this.mErrorOutputStream.reset();
            }
            
            throw ex;
        }
        
        if (this.mErrorOutputStream.size() > 0)
        {
            Logger.log(this, "XSL error/warning:\n" + this.mErrorOutputStream.toString(),
                       4);
            this.mErrorOutputStream.reset();
        }
    }
    
    /**
     * Joins every "currency-format.<name>" entry into "name:value" pairs separated by ';', wraps
     * the result in single quotes and stores it under "xslt._XDOCURMASKS". For example,
     * currency-format.USD=#0.00 and currency-format.EUR=#0 give 'USD:#0.00;EUR:#0', with pair
     * order following the Hashtable's enumeration order.
     */
    private static void convertCurrencyProperties(Properties props) {
      StringBuffer sb = new StringBuffer();
      Enumeration e = props.keys();
      while( e.hasMoreElements() ) {
        String key = (String) e.nextElement();
        if( key.startsWith( "currency-format." ) ) {
          String val = String.valueOf( props.get( key ) );
          String currencyName = key.substring( "currency-format.".length() );
          if( sb.length() > 0 )
            sb.append( ';' );
          sb.append( currencyName );
          sb.append( ':' );
          sb.append( val );
        }
      }
      // With no currency keys the properties are left unchanged.
      if( sb.length() > 0 )
        props.put( "xslt._XDOCURMASKS", "'" + sb.toString() + "'" );
    }
    
    /**
     * Copies only the entries stored directly in src, since Hashtable.keys() does not include
     * defaults; a null src gives an empty Properties, and values are shared with src, not cloned.
     */
    static final Properties copyProperties(Properties src) {
      Properties newprop = new Properties();
      if( src != null ) {
        Enumeration enu = src.keys();
        while( enu.hasMoreElements() ) {
          Object key = enu.nextElement();
          newprop.put(key, src.get(key));
        }
      }
      return newprop;
    }

} // XSLTWrapper
