package oracle.xdo.common.xml;

import java.io.StringReader;
import java.util.Properties;

import oracle.xdo.common.log.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Guards the external entities, imports and documents an XML or XSL file reads. In secure mode
 * only locations starting with one of the prefixes of "xdk-secure-allow-access" (separated by ';'
 * or ',') and with none of "xdk-secure-prohibit-access" are read; any other reads as empty.
 */
public class SecureEntityResolver implements EntityResolver
{
  private final boolean mSecure;
  private final String[] mAllow;
  private final String[] mProhibit;

  public SecureEntityResolver(boolean secure, Properties props)
  {
    mSecure = secure;
    mAllow = list(props, "xdk-secure-allow-access");
    mProhibit = list(props, "xdk-secure-prohibit-access");
  }

  private static String[] list(Properties props, String key)
  {
    String s = (props == null) ? null : props.getProperty(key);
    return (s == null || s.trim().length() == 0) ? new String[0] : s.trim().split("\\s*[;,]\\s*");
  }

  private static boolean matches(String[] prefixes, String systemId)
  {
    for (int i = 0; i < prefixes.length; i++)
      if (systemId.startsWith(prefixes[i]))
        return true;
    return false;
  }

  /**
   * null (read as usual) for an allowed location, else an empty source.
   */
  public InputSource resolveEntity(String publicId, String systemId)
  {
    if (!mSecure || (systemId != null && matches(mAllow, systemId) && !matches(mProhibit, systemId)))
      return null;
    Logger.log(this, "Access to '" + systemId + "' is not allowed in secure mode.", 4);
    return new InputSource(new StringReader(""));
  }
}
