/*
 * Parses <allow> elements into rules and checks a tile request against them in order, allowing it
 * on the first rule that matches; with no rules nothing is allowed. Users match getRemoteUser or
 * the given name exactly, and roles are checked with isUserInRole only when a request is given.
 * The constructor also rebuilds an XML copy keeping only non-blank attributes, which toXMLString
 * returns.
 */
package oracle.lbs.mapcache.config;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * Who may get which tiles of a layer:
 * <pre>
 * &lt;security_constraint&gt;
 *   &lt;allow users="scott,adam" roles="map_user" zoom_levels="0-5,8" bound="minX,minY,maxX,maxY"/&gt;
 * &lt;/security_constraint&gt;
 * </pre>
 * A tile is allowed when an allow element matches the user (or one of the roles), the zoom
 * level and the tile's area; a missing attribute matches everything. Other tiles are blank.
 */
public class CacheInstanceSecurityConstraint
{
  private ArrayList rules = new ArrayList();
  private String xml;

  private static class Rule
  {
    String[] users, roles;
    /**
     * Indexed by zoom level with levelCount entries; null means every level.
     */
    boolean[] levels;
    Rectangle2D bound;
  }

  public CacheInstanceSecurityConstraint(XMLElement e, int levelCount)
  {
    StringBuffer sb = new StringBuffer("<security_constraint>");
    NodeList l = e.getChildrenByTagName("allow");
    for (int i = 0; i < l.getLength(); i++)
    {
      XMLElement a = (XMLElement) l.item(i);
      Rule r = new Rule();
      r.users = list(a.getAttribute("users"));
      r.roles = list(a.getAttribute("roles"));
      String[] z = list(a.getAttribute("zoom_levels"));
      if (z != null)
      {
        r.levels = new boolean[levelCount];
        for (int k = 0; k < z.length; k++)
        {
          // Each item is "a-b" or one level: with 10 levels "0-5,8" sets 0 to 5 and 8, a level of
          // 10 or more sets nothing, and a non-number throws from the constructor.
          String[] ab = z[k].split("-");
          int from = Integer.parseInt(ab[0].trim()), to = Integer.parseInt(ab[ab.length - 1].trim());
          for (int lv = Math.max(0, from); lv <= to && lv < levelCount; lv++)
            r.levels[lv] = true;
        }
      }
      String[] b = list(a.getAttribute("bound"));
      // Needs exactly four numbers minX,minY,maxX,maxY, turned into x, y, width, height
      // ("0,0,10,5" gives width 10, height 5); any other count leaves bound null, matching every
      // area.
      if (b != null && b.length == 4)
      {
        double x1 = Double.parseDouble(b[0]), y1 = Double.parseDouble(b[1]);
        r.bound = new Rectangle2D.Double(x1, y1, Double.parseDouble(b[2]) - x1, Double.parseDouble(b[3]) - y1);
      }
      rules.add(r);
      sb.append("<allow");
      // Each non-blank attribute is copied as written, not in its parsed form.
      for (String n : new String[] { "users", "roles", "zoom_levels", "bound" })
        if (list(a.getAttribute(n)) != null)
          sb.append(" " + n + "=\"" + a.getAttribute(n) + "\"");
      sb.append("/>");
    }
    xml = sb.append("</security_constraint>").toString();
  }

  private static String[] list(String s)
  {
    if (s == null || s.trim().length() == 0)
      return null;
    // Commas and spaces both separate, so "scott, adam" gives two names; a blank value gives null,
    // meaning no restriction.
    StringTokenizer st = new StringTokenizer(s, ", ");
    String[] r = new String[st.countTokens()];
    for (int i = 0; i < r.length; i++)
      r[i] = st.nextToken();
    return r;
  }

  public boolean isEmpty()
  {
    return rules.isEmpty();
  }

  public boolean isAllowed(HttpServletRequest req, int zoomLevel, Rectangle2D tile)
  {
    // A null request gives a null user, so only rules without users and roles can match.
    return isAllowed(req == null ? null : req.getRemoteUser(), req, zoomLevel, tile);
  }

  public boolean isAllowed(String user, int zoomLevel, Rectangle2D tile)
  {
    return isAllowed(user, null, zoomLevel, tile);
  }

  private boolean isAllowed(String user, HttpServletRequest req, int zoomLevel, Rectangle2D tile)
  {
    for (int i = 0; i < rules.size(); i++)
    {
      Rule r = (Rule) rules.get(i);
      // A rule naming neither users nor roles matches anyone; names compare case-sensitively.
      boolean who = r.users == null && r.roles == null;
      for (int k = 0; !who && r.users != null && k < r.users.length; k++)
        who = r.users[k].equals(user);
      for (int k = 0; !who && req != null && r.roles != null && k < r.roles.length; k++)
        who = req.isUserInRole(r.roles[k]);
      // A zoom level outside the array fails a level-restricted rule, a null tile skips the area
      // test, and partial overlap with the bound is enough.
      if (who && (r.levels == null || (zoomLevel >= 0 && zoomLevel < r.levels.length && r.levels[zoomLevel]))
          && (r.bound == null || tile == null || r.bound.intersects(tile)))
        return true;
    }
    return false;
  }

  public String toXMLString()
  {
    return xml;
  }
}
