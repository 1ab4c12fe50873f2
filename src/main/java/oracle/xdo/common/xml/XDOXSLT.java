/*
 * Defines the contract for running an XSLT transformation: the caller sets the processor,
 * configuration, error stream, security flag and entity resolver, then calls one of the transform
 * methods.
 */
package oracle.xdo.common.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;

import org.xml.sax.EntityResolver;

public interface XDOXSLT {
  public void setXSLProcessor(Object xslProcessor);
  public Hashtable getContextHash();
  public String getReleaseVersion();
  public void setConfig(Properties config);
  public void setErrorStream(OutputStream errorStream) throws Exception;
  public void setSecure(boolean isSecure);
  public void setEntityResolver(EntityResolver entityResolver);
  /**
   * The four transform overloads differ only in whether the XML and XSL inputs arrive as byte
   * streams or character readers; output is always bytes.
   */
  public void transform(InputStream xmlIn, InputStream xslIn, OutputStream xmlOut) throws Exception;
  public void transform(Reader xmlIn, Reader xslIn, OutputStream xmlOut) throws Exception;
  public void transform(InputStream xmlIn, Reader xslIn, OutputStream xmlOut) throws Exception;
  public void transform(Reader xmlIn, InputStream xslIn, OutputStream xmlOut) throws Exception;
}
