package oracle.spatial.util;

import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.spatial.geometry.JGeometry;

/**
 * Writes geometries as GML 2 (KML2 writes KML with the same code). Arcs and circles are written
 * as short straight segments; the SRID becomes srsName "SDO:srid".
 */
public class GML2
{
  public static String to_GMLGeometry(JGeometry geom)
  {
    return write(geom, false);
  }

  /**
   * The geometry as GML 2 (kml false) or KML: one Point, LineString or Polygon, or a multi
   * geometry of them.
   */
  static String write(JGeometry geom, boolean kml)
  {
    String p = kml ? "" : "gml:";
    String top = kml ? "" : " xmlns:gml=\"http://www.opengis.net/gml\""
                            + (geom.getSRID() == 0 ? "" : " srsName=\"SDO:" + geom.getSRID() + "\"");
    ArrayList<Object[]> parts = new ArrayList<Object[]>();
    for (JGeometry e : geom.getElements())
      parts(e, parts);
    int type = geom.getType();
    StringBuilder sb = new StringBuilder();
    if (parts.size() == 1 && type <= 3)
      return part(sb, p, parts.get(0), top).toString();
    String multi = kml ? "MultiGeometry" : type == 5 ? "MultiPoint" : type == 6 ? "MultiLineString" : type == 7 ? "MultiPolygon" : "MultiGeometry";
    String member = type == 5 ? "pointMember" : type == 6 ? "lineStringMember" : type == 7 ? "polygonMember" : "geometryMember";
    sb.append('<').append(p).append(multi).append(top).append('>');
    for (Object[] part : parts)
    {
      if (!kml)
        sb.append("<gml:").append(member).append('>');
      part(sb, p, part, "");
      if (!kml)
        sb.append("</gml:").append(member).append('>');
    }
    return sb.append("</").append(p).append(multi).append('>').toString();
  }

  /** Writes one part: {Integer kind (1 point, 2 line, 3 polygon), ArrayList of runs, Integer dims}. */
  @SuppressWarnings("unchecked")
  private static StringBuilder part(StringBuilder sb, String p, Object[] part, String top)
  {
    int kind = (Integer) part[0];
    ArrayList<double[]> runs = (ArrayList<double[]>) part[1];
    String name = kind == 1 ? "Point" : kind == 2 ? "LineString" : "Polygon";
    sb.append('<').append(p).append(name).append(top).append('>');
    for (int i = 0; i < runs.size(); i++)
    {
      String b = i == 0 ? "outerBoundaryIs" : "innerBoundaryIs";
      if (kind == 3)
        sb.append('<').append(p).append(b).append("><").append(p).append("LinearRing>");
      sb.append('<').append(p).append(p.length() > 0 ? "coordinates decimal=\".\" cs=\",\" ts=\" \">" : "coordinates>");
      double[] o = runs.get(i);
      int d = (Integer) part[2];
      for (int j = 0; j + d <= o.length; j += d)
      {
        if (j > 0)
          sb.append(' ');
        for (int k = 0; k < d; k++)
          sb.append(k > 0 ? "," : "").append(o[j + k]);
      }
      sb.append("</").append(p).append("coordinates>");
      if (kind == 3)
        sb.append("</").append(p).append("LinearRing></").append(p).append(b).append('>');
    }
    return sb.append("</").append(p).append(name).append('>');
  }

  /**
   * Adds the parts of one element of a geometry (a point cluster gives a part per point). Rings
   * and lines of straight segments keep their ordinates; others are flattened in 2D.
   */
  private static void parts(JGeometry e, ArrayList<Object[]> parts)
  {
    int dim = e.getDimensions(), type = e.getType();
    int[] ei = e.getElemInfo();
    double[] o = e.getOrdinatesArray();
    if (ei == null || ei.length < 3)
    {
      double[] pt = e.getPoint();
      if (pt != null)
        parts.add(new Object[] { 1, runs(pt), pt.length });
      return;
    }
    if (type == 1 || type == 5)
    {
      // a point's orientation vector is left out
      for (int i = ei[0] - 1; i + dim <= (type == 1 ? dim : o.length); i += dim)
        parts.add(new Object[] { 1, runs(Arrays.copyOfRange(o, i, i + dim)), dim });
      return;
    }
    ArrayList<double[]> runs = new ArrayList<double[]>();
    boolean straight = true;
    for (int t = 2; t < ei.length; t += 3)
      straight &= ei[t] == 1 && ei[t - 1] % 1000 != 5 && ei[t - 1] != 4;
    if (straight)
      for (int t = 0; t < ei.length; t += 3)
        runs.add(Arrays.copyOfRange(o, ei[t] - 1, t + 3 < ei.length ? ei[t + 3] - 1 : o.length));
    else
    {
      // flattened to within a thousandth of the geometry's extent
      double[] m = e.getMBR();
      PathIterator pi = e.createShape().getPathIterator(null, Math.max(m[2] - m[0], m[3] - m[1]) / 1000);
      double[] c = new double[6], run = new double[16];
      int n = 0;
      for (; !pi.isDone(); pi.next())
      {
        int seg = pi.currentSegment(c);
        if (seg == PathIterator.SEG_MOVETO && n > 0)
          runs.add(Arrays.copyOf(run, n));
        if (seg == PathIterator.SEG_MOVETO)
          n = 0;
        else if (seg == PathIterator.SEG_CLOSE && run[n - 2] == run[0] && run[n - 1] == run[1])
          continue;
        else if (seg == PathIterator.SEG_CLOSE)
          System.arraycopy(run, 0, c, 0, 2);
        if (n + 2 > run.length)
          run = Arrays.copyOf(run, 2 * run.length);
        run[n++] = c[0];
        run[n++] = c[1];
      }
      if (n > 0)
        runs.add(Arrays.copyOf(run, n));
      dim = 2;
    }
    parts.add(new Object[] { type == 2 ? 2 : 3, runs, dim });
  }

  private static ArrayList<double[]> runs(double[] run)
  {
    ArrayList<double[]> l = new ArrayList<double[]>();
    l.add(run);
    return l;
  }
}
