/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLParser, the base of DOMParser.
 */
package oracle.xml.parser.v2;

public abstract class XMLParser
{
  public static final int NONVALIDATING = 0;
  public static final int DTD_VALIDATION = 2;
  public static final int SCHEMA_VALIDATION = 3;

  /** Names this stand-in and the Xerces release it runs on. */
  public static String getReleaseVersion()
  {
    return "XML kit stand-in on " + org.apache.xerces.impl.Version.getVersion();
  }
}
