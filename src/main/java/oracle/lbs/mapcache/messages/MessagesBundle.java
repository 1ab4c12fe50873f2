package oracle.lbs.mapcache.messages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * The messages of the map tile server (MAPVIEWER-06017 on) in the client's language, for the
 * client to show: a JSON object from message code to text.
 */
public class MessagesBundle
{
  private static final String BUNDLE = "oracle.lbs.mapserver.core.Messages";

  public static String getInfoMessages(Locale locale)
  {
    ResourceBundle b = ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale);
    TreeMap m = new TreeMap();
    for (Enumeration e = b.getKeys(); e.hasMoreElements(); )
    {
      String k = (String) e.nextElement();
      if (k.startsWith("MAPVIEWER-06") && k.compareTo("MAPVIEWER-06017") >= 0)
        m.put(k, b.getString(k));
    }
    StringBuffer sb = new StringBuffer("{");
    for (Object k : m.keySet())
      sb.append(sb.length() > 1 ? "," : "").append('"').append(k).append("\":\"")
        .append(((String) m.get(k)).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
    return sb.append('}').toString();
  }
}
