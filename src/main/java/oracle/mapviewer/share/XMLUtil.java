package oracle.mapviewer.share;

/**
 * XML text helpers.
 */
public class XMLUtil
{
  /**
   * Replaces the characters that XML reserves (&amp; &lt; &gt; &quot; &apos;) by their entities.
   */
  public static String replaceXMLEntities(String s)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
