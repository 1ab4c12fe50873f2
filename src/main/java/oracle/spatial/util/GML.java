package oracle.spatial.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.spatial.geometry.JGeometry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads GML 2 (and the GML 3 forms pos, posList, exterior, interior, Envelope) geometry elements
 * into JGeometry objects. Element names are matched without prefix and case; the SRID is the
 * number at the end of the nearest srsName ("SDO:8307", "EPSG:4326"). A malformed element gives
 * an IllegalArgumentException.
 */
public class GML
{
  private static final Pattern SRID = Pattern.compile("(\\d+)\\s*$");

  /** A Point, LineString, Polygon, Box/Envelope, Multi* or collection element. */
  public static JGeometry fromNodeToGeometry(Node node)
  {
    Element e = element(node);
    ArrayList<int[]> info = new ArrayList<int[]>();
    ArrayList<double[]> ords = new ArrayList<double[]>();
    return build(parse(e, info, ords), srid(e), info, ords);
  }

  /**
   * The 2D geometry of a type (1 point ... 7 multipolygon) from its elements' etype and
   * interpretation (info) and ordinates (ords); WKT builds its geometries here too.
   */
  static JGeometry build(int type, int srid, ArrayList<int[]> info, ArrayList<double[]> ords)
  {
    if (type == 1)
      return new JGeometry(ords.get(0)[0], ords.get(0)[1], srid);
    int n = 0;
    for (double[] o : ords)
      n += o.length;
    int[] elemInfo = new int[info.size() * 3];
    double[] ordinates = new double[n];
    for (int i = 0, off = 0; i < info.size(); i++)
    {
      elemInfo[3 * i] = off + 1;
      elemInfo[3 * i + 1] = info.get(i)[0];
      elemInfo[3 * i + 2] = info.get(i)[1];
      System.arraycopy(ords.get(i), 0, ordinates, off, ords.get(i).length);
      off += ords.get(i).length;
    }
    return new JGeometry(2000 + type, srid, elemInfo, ordinates);
  }

  /** The rectangle of a Box or Envelope element (of any other geometry: its MBR). */
  public static JGeometry fromNodeToEnvelope(Node node)
  {
    JGeometry g = fromNodeToGeometry(node);
    double[] m = g.getMBR();
    return new JGeometry(m[0], m[1], m[2], m[3], g.getSRID());
  }

  /** Adds the elements of a geometry; returns its type (1 point ... 7 multipolygon). */
  private static int parse(Element e, ArrayList<int[]> info, ArrayList<double[]> ords)
  {
    String name = name(e);
    if (name.equals("point") || name.equals("linestring"))
    {
      double[] c = coords(e);
      boolean point = name.equals("point");
      if (c.length < (point ? 2 : 4))
        throw new IllegalArgumentException("too few coordinates in " + e.getNodeName());
      info.add(point ? new int[] { 1, 1 } : new int[] { 2, 1 });
      ords.add(point ? new double[] { c[0], c[1] } : c);
      return point ? 1 : 2;
    }
    if (name.equals("box") || name.equals("envelope"))
    {
      double[] c = coords(e);
      if (c.length != 4)
        throw new IllegalArgumentException("a box needs two corners");
      info.add(new int[] { 1003, 3 });
      ords.add(new double[] { Math.min(c[0], c[2]), Math.min(c[1], c[3]), Math.max(c[0], c[2]), Math.max(c[1], c[3]) });
      return 3;
    }
    if (name.equals("polygon"))
    {
      int rings = 0;
      for (Element b = first(e); b != null; b = next(b))
      {
        Element ring = first(b);
        boolean outer = name(b).equals("outerboundaryis") || name(b).equals("exterior");
        if (ring == null || !(outer || name(b).equals("innerboundaryis") || name(b).equals("interior")))
          continue;
        info.add(new int[] { outer ? 1003 : 2003, 1 });
        ords.add(coords(ring));
        rings++;
      }
      if (rings == 0)
        throw new IllegalArgumentException("a polygon needs an outer boundary");
      return 3;
    }
    // a multi geometry or collection: member elements holding geometries
    int type = 0;
    for (Element m = first(e); m != null; m = next(m))
      for (Element g = first(m); g != null; g = next(g))
      {
        int t = parse(g, info, ords), k = t > 3 ? 4 : t + 4;
        type = (type == 0 || type == k) ? k : 4;
      }
    if (type == 0)
      throw new IllegalArgumentException("not a GML geometry: " + e.getNodeName());
    return type;
  }

  /** The x,y coordinates of coordinates, coord, pos, posList or lower/upperCorner children. */
  private static double[] coords(Element e)
  {
    ArrayList<Double> v = new ArrayList<Double>();
    for (Element c = first(e); c != null; c = next(c))
    {
      String name = name(c), text = c.getTextContent().trim();
      if (name.equals("coordinates"))
      {
        String cs = attr(c, "cs", ","), ts = attr(c, "ts", " "), dec = attr(c, "decimal", ".");
        // tuples x,y[,z]; one run of numbers (the map request's box: "minx, miny, maxx, maxy") is
        // read as x,y pairs
        text = text.replaceAll("\\s*" + Pattern.quote(cs) + "\\s*", Matcher.quoteReplacement(cs));
        String tsre = ts.trim().length() == 0 ? "\\s+" : Pattern.quote(ts);
        String[] tuples = text.split(tsre);
        int dim = tuples[0].split(Pattern.quote(cs)).length;
        if (tuples.length == 1 && dim > 3)
          dim = 2;
        String[] xy = text.split(Pattern.quote(cs) + "|" + tsre);
        if (dim < 2 || xy.length % dim != 0)
          throw new IllegalArgumentException("bad coordinates: " + text);
        for (int i = 0; i < xy.length; i += dim)
        {
          v.add(Double.valueOf(xy[i].replace(dec, ".")));
          v.add(Double.valueOf(xy[i + 1].replace(dec, ".")));
        }
      }
      else if (name.equals("coord"))
      {
        for (Element xy = first(c); xy != null; xy = next(xy))
          if (name(xy).equals("x") || name(xy).equals("y"))
            v.add(Double.valueOf(xy.getTextContent().trim()));
      }
      else if (name.equals("pos") || name.equals("poslist") || name.endsWith("corner"))
      {
        int dim = Integer.parseInt(attr(c, "srsDimension", attr(c, "dimension", "2")));
        String[] s = text.split("\\s+");
        for (int i = 0; i + 1 < s.length; i += dim)
        {
          v.add(Double.valueOf(s[i]));
          v.add(Double.valueOf(s[i + 1]));
        }
      }
    }
    double[] r = new double[v.size()];
    for (int i = 0; i < r.length; i++)
      r[i] = v.get(i);
    return r;
  }

  private static int srid(Element e)
  {
    for (Node n = e; n instanceof Element; n = n.getParentNode())
    {
      Matcher m = SRID.matcher(((Element) n).getAttribute("srsName"));
      if (m.find())
        return Integer.parseInt(m.group(1));
    }
    return 0;
  }

  private static Element element(Node n)
  {
    while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
      n = n.getNextSibling();
    if (n == null)
      throw new IllegalArgumentException("no GML geometry element");
    return (Element) n;
  }

  private static Element first(Element e)
  {
    Node n = e.getFirstChild();
    return n == null ? null : n instanceof Element ? (Element) n : next(n);
  }

  private static Element next(Node e)
  {
    Node n = e.getNextSibling();
    while (n != null && !(n instanceof Element))
      n = n.getNextSibling();
    return (Element) n;
  }

  private static String name(Element e)
  {
    String n = e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    return n.substring(n.indexOf(':') + 1).toLowerCase();
  }

  private static String attr(Element e, String name, String def)
  {
    String v = e.getAttribute(name);
    return v == null || v.length() == 0 ? def : v;
  }
}
