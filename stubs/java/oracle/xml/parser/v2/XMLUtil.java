/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLUtil (name helpers).
 */
package oracle.xml.parser.v2;

public class XMLUtil
{
  /** The prefix of a qualified name, or "" when it has none. */
  public static String getPrefix(String qname)
  {
    int i = qname.indexOf(':');
    return i < 0 ? "" : qname.substring(0, i);
  }
}
