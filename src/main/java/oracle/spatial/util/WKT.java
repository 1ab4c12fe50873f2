/*
 * Parses well-known text with the JTS WKTReader and turns the result into the element-info and
 * ordinate lists passed to GML.build, always with SRID 0. The recursive add walks collections
 * depth-first, so each element adds one info pair and one ordinate array to the two lists in the
 * same order. Only the top-level geometry type picks the type code.
 */
package oracle.spatial.util;

import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

/**
 * Reads well-known text (POINT, LINESTRING, POLYGON, their MULTI forms, GEOMETRYCOLLECTION) into
 * 2D geometries without SRID.
 */
public class WKT
{
  public JGeometry toJGeometry(byte[] wkt) throws ParseException
  {
    Geometry g = new WKTReader().read(new String(wkt));
    // Checked here so that empty input such as "POINT EMPTY" never reaches add or the builder.
    if (g.isEmpty())
      throw new ParseException("empty geometry: " + new String(wkt));
    ArrayList<int[]> info = new ArrayList<int[]>();
    ArrayList<double[]> ords = new ArrayList<double[]>();
    add(g, info, ords);
    String t = g.getGeometryType();
    // Only the outermost type counts: a GEOMETRYCOLLECTION, or any name not listed, gets 4 even
    // when all its members are points.
    int type = t.equals("Point") ? 1 : t.equals("LineString") || t.equals("LinearRing") ? 2 : t.equals("Polygon") ? 3
             : t.equals("MultiPoint") ? 5 : t.equals("MultiLineString") ? 6 : t.equals("MultiPolygon") ? 7 : 4;
    return GML.build(type, 0, info, ords);
  }

  private static void add(Geometry g, ArrayList<int[]> info, ArrayList<double[]> ords)
  {
    if (g instanceof GeometryCollection)
      for (int i = 0; i < g.getNumGeometries(); i++)
        add(g.getGeometryN(i), info, ords);
    else if (g instanceof Polygon)
    {
      Polygon p = (Polygon) g;
      info.add(new int[] { 1003, 1 });
      ords.add(xy(p.getExteriorRing().getCoordinates()));
      for (int i = 0; i < p.getNumInteriorRing(); i++)
      {
        info.add(new int[] { 2003, 1 });
        ords.add(xy(p.getInteriorRingN(i).getCoordinates()));
      }
    }
    else if (!g.isEmpty())
    {
      info.add(new int[] { g instanceof Point ? 1 : 2, 1 });
      ords.add(xy(g.getCoordinates()));
    }
  }

  private static double[] xy(Coordinate[] c)
  {
    // Only x and y are kept, so a Z value is dropped: (1,2),(3,4) becomes [1,2,3,4].
    double[] o = new double[2 * c.length];
    for (int i = 0; i < c.length; i++)
    {
      o[2 * i] = c[i].x;
      o[2 * i + 1] = c[i].y;
    }
    return o;
  }
}
