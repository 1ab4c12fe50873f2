/*
 * Downloads a feed, parses it with a namespace-aware DOM parser, and turns each RSS item and then
 * each Atom entry that carries a recognised location into a StyledFeature. The geometry comes from
 * the first matching location element, with lat-first text swapped into x, y order. When needed,
 * the geometry is converted to the requested SRID through the data source. Entries that throw
 * while being read are logged and skipped rather than failing the whole feed.
 */
package oracle.sdovis.georss;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the features of a GeoRSS feed (RSS items or Atom entries located by
 * georss:point, line, polygon or box, gml:pos, or geo:lat and geo:long):
 * their title as label and key, title, description and link as attributes.
 */
public class GeoFeedParser
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  /**
   * This SRID is given to every geometry read from the feed. A requested SRID equal to it, or not
   * positive, skips conversion.
   */
  private static final int WGS84 = 8307;

  /** the features of the feed, in the given SRID (transformed through the data source) */
  public static StyledFeature[] loadFeatures(String url, String ds, int srid) throws Exception
  {
    URLConnection c = new URL(url).openConnection();
    // Connect and read limits of 30 and 60 seconds keep a slow feed from blocking the call
    // indefinitely.
    c.setConnectTimeout(30000);
    c.setReadTimeout(60000);
    Document doc;
    try (InputStream in = c.getInputStream())
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      // These features stop the parser from loading the external entities and DTDs named in the
      // feed.
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      doc = f.newDocumentBuilder().parse(in);
    }
    ArrayList list = new ArrayList();
    // RSS items are read before Atom entries, so the fallback ids count across both kinds.
    for (String tag : new String[] { "item", "entry" })
    {
      // The * namespace matches the local name in any namespace or in none.
      NodeList items = doc.getElementsByTagNameNS("*", tag);
      for (int i = 0; i < items.getLength(); i++)
      {
        Element e = (Element) items.item(i);
        try
        {
          JGeometry g = geometry(e);
          if (g == null)
            continue;
          if (srid > 0 && srid != WGS84)
            g = Util.processSRIDConversion(ds, g, srid);
          StyledFeature sf = new StyledFeature();
          String title = text(e, "title");
          sf.setGeometry(JSDOGeometry.recast(g));
          // An entry with no title gets as its id the number of features kept so far; for example,
          // "3" for the fourth feature kept.
          sf.setID(title != null ? title : String.valueOf(list.size()));
          sf.setLabel(title);
          sf.setDataSource(ds);
          String link = text(e, "link");
          if (link == null && child(e, "link") != null)
            link = child(e, "link").getAttribute("href");
          // RSS description is preferred, and Atom summary is used only when no description
          // element is found.
          String desc = text(e, "description") != null ? text(e, "description") : text(e, "summary");
          Field[] attrs = { new Field("title", title), new Field("description", desc),
                            new Field("link", link) };
          sf.setIdentifiableAttributes(attrs);
          sf.setRenderableAttributes(attrs);
          list.add(sf);
        }
        catch (Exception ex)
        {
          // Entries whose parsing or SRID conversion throws are dropped and logged at FINE level.
          log.log(Level.FINE, "skipping a feed entry of " + url, ex);
        }
      }
    }
    return (StyledFeature[]) list.toArray(new StyledFeature[list.size()]);
  }

  private static Element child(Element e, String local)
  {
    // getElementsByTagNameNS searches all descendants, so the first match in document order may be
    // nested deeper than a direct child.
    NodeList l = e.getElementsByTagNameNS("*", local);
    return l.getLength() == 0 ? null : (Element) l.item(0);
  }

  private static String text(Element e, String local)
  {
    Element c = child(e, local);
    return c == null || c.getTextContent() == null ? null : c.getTextContent().trim();
  }

  /* "lat lon lat lon ..." as x, y ordinates */
  private static double[] latLon(String s)
  {
    String[] t = s.trim().split("[\\s,]+");
    // An odd token count drops the last token, because the length is rounded down to an even
    // number.
    double[] o = new double[t.length / 2 * 2];
    for (int i = 0; i + 1 < t.length; i += 2)
    {
      // The text gives latitude first, so each pair is swapped: "45.5 -122.6" becomes x -122.6, y
      // 45.5.
      o[i] = Double.parseDouble(t[i + 1]);
      o[i + 1] = Double.parseDouble(t[i]);
    }
    return o;
  }

  private static JGeometry geometry(Element e)
  {
    String s;
    // Elements are checked in the order point or pos, line or posList, polygon, box, then lat and
    // long. The first one present wins.
    if ((s = text(e, "point")) != null || (s = text(e, "pos")) != null)
    {
      double[] o = latLon(s);
      return new JGeometry(o[0], o[1], WGS84);
    }
    if ((s = text(e, "line")) != null || (s = text(e, "posList")) != null)
      return JGeometry.createLinearLineString(latLon(s), 2, WGS84);
    if ((s = text(e, "polygon")) != null)
      return new JGeometry(2003, WGS84, new int[] { 1, 1003, 1 }, latLon(s));
    if ((s = text(e, "box")) != null)
    {
      // A box lists the lower corner and then the upper one, giving min x, min y, max x and max y
      // after the swap.
      double[] o = latLon(s);
      return new JGeometry(o[0], o[1], o[2], o[3], WGS84);
    }
    String lat = text(e, "lat"), lon = text(e, "long");
    // Separate lat and long elements are read as plain numbers, with longitude used as x.
    if (lat != null && lon != null)
      return new JGeometry(Double.parseDouble(lon), Double.parseDouble(lat), WGS84);
    return null;
  }
}
