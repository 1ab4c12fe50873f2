/*
 * Stand-in for the vendor geometry API's oracle.spatial.geometry.JGeometry (see README).
 * A geometry as the database keeps it in MDSYS.SDO_GEOMETRY: gtype (DLTT), srid, the
 * SDO_POINT (x, y, z), element info triplets (offset, etype, interpretation) and ordinates.
 * Shapes are built with java.awt.geom; spatial relations are answered with JTS.
 */
package oracle.spatial.geometry;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.Datum;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.IntersectionMatrix;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.operation.relateng.RelateNG;

public class JGeometry implements java.io.Serializable {
  /** Full gtype: dimensions * 1000 + LRS dimension * 100 + type (1 point ... 7 multipolygon). */
  protected int gtype;
  protected int srid;
  /** The SDO_POINT; NaN when absent. */
  protected double x, y, z;
  protected int[] elemInfo;
  protected double[] ordinates;

  /** A gtype without its dimension digit (1 to 7) means a 2D geometry. */
  public JGeometry(int gtype, int srid, double x, double y, double z, int[] elemInfo, double[] ordinates) {
    this.gtype = gtype < 1000 ? 2000 + gtype : gtype;
    this.srid = srid;
    this.x = x;
    this.y = y;
    this.z = z;
    this.elemInfo = elemInfo;
    this.ordinates = ordinates;
  }

  public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    this(gtype, srid, Double.NaN, Double.NaN, Double.NaN, elemInfo, ordinates);
  }

  /** A 2D point kept in the SDO_POINT. */
  public JGeometry(double x, double y, int srid) {
    this(2001, srid, x, y, Double.NaN, null, null);
  }

  /** An optimized rectangle (etype 1003, interpretation 3). */
  public JGeometry(double minX, double minY, double maxX, double maxY, int srid) {
    this(2003, srid, new int[] { 1, 1003, 3 }, new double[] { minX, minY, maxX, maxY });
  }

  public static JGeometry createPoint(double[] coords, int dim, int srid) {
    return new JGeometry(dim * 1000 + 1, srid, coords[0], coords[1], dim > 2 ? coords[2] : Double.NaN, null, null);
  }

  public static JGeometry createLinearLineString(double[] coords, int dim, int srid) {
    return new JGeometry(dim * 1000 + 2, srid, new int[] { 1, 2, 1 }, coords);
  }

  // ---- accessors

  /** The geometry type: 1 point, 2 line, 3 polygon, 4 collection, 5 multipoint, 6 multiline, 7 multipolygon. */
  public int getType() {
    return gtype % 100;
  }

  public int getDimensions() {
    return gtype / 1000;
  }

  /** The measure dimension of an LRS geometry (the L digit of the gtype), 0 if none. */
  public int getLRMDimension() {
    return gtype / 100 % 10;
  }

  public int getSRID() {
    return srid;
  }

  public void setSRID(int srid) {
    this.srid = srid;
  }

  public int[] getElemInfo() {
    return elemInfo;
  }

  public double[] getOrdinatesArray() {
    return ordinates;
  }

  public boolean isPoint() {
    return getType() == 1;
  }

  /** The point of a point geometry: its SDO_POINT or its first vertex. */
  public double[] getPoint() {
    if (!Double.isNaN(x))
      return getLabelPointXYZ();
    if (isPoint() && ordinates != null && ordinates.length >= getDimensions())
      return Arrays.copyOf(ordinates, getDimensions());
    return null;
  }

  /** The SDO_POINT (x, y or x, y, z), null if absent. */
  public double[] getLabelPointXYZ() {
    if (Double.isNaN(x))
      return null;
    return Double.isNaN(z) ? new double[] { x, y } : new double[] { x, y, z };
  }

  /** The points of a point or multipoint geometry (orientation vectors left out). */
  public Point2D[] getJavaPoints() {
    List<Point2D> l = new ArrayList<>();
    if (elemInfo == null || elemInfo.length < 3) {
      if (!Double.isNaN(x))
        l.add(new Point2D.Double(x, y));
    } else {
      int d = getDimensions();
      for (int t = 0; t < elemInfo.length / 3; t++)
        if (etype(t) == 1 && interp(t) > 0)
          for (int i = off(t); i + 1 < end(t); i += d)
            l.add(new Point2D.Double(ordinates[i], ordinates[i + 1]));
    }
    return l.toArray(new Point2D[0]);
  }

  public boolean isCircle() {
    return elemInfo != null && elemInfo.length == 3 && etype(0) % 1000 == 3 && interp(0) == 4;
  }

  /** A point followed by its orientation vector (element 1, interpretation 0). */
  public boolean isOrientedPoint() {
    return isPoint() && elemInfo != null && elemInfo.length >= 6 && elemInfo[4] == 1 && elemInfo[5] == 0;
  }

  public boolean isOrientedMultiPoint() {
    if (getType() != 5 || elemInfo == null)
      return false;
    for (int t = 0; t < elemInfo.length / 3; t++)
      if (etype(t) == 1 && interp(t) == 0)
        return true;
    return false;
  }

  // ---- element info

  private int off(int t) {
    return elemInfo[3 * t] - 1;
  }

  private int etype(int t) {
    return elemInfo[3 * t + 1];
  }

  private int interp(int t) {
    return elemInfo[3 * t + 2];
  }

  /** End (exclusive) of the ordinates of triplet t: where the next triplet starts. */
  private int end(int t) {
    int n = ordinates == null ? 0 : ordinates.length;
    return 3 * (t + 1) < elemInfo.length ? Math.min(n, off(t + 1)) : n;
  }

  private boolean compound(int t) {
    return etype(t) == 4 || etype(t) % 1000 == 5;
  }

  /** The triplet of the element after the one at t (a compound element spans its parts). */
  private int next(int t) {
    return t + 1 + (compound(t) ? interp(t) : 0);
  }

  /** The elements: each point, line or polygon (with its holes) as a geometry of its own. */
  public JGeometry[] getElements() {
    if (elemInfo == null || elemInfo.length < 3)
      return new JGeometry[] { new JGeometry(gtype, srid, x, y, z, null, null) };
    List<JGeometry> l = new ArrayList<>();
    int n = elemInfo.length / 3;
    for (int t = 0; t < n;) {
      int e = etype(t) % 1000, t1 = next(t);
      // holes follow their polygon, an orientation follows its point
      while (t1 < n && (e == 3 || e == 5 ? etype(t1) / 1000 == 2 : e == 1 && etype(t1) == 1 && interp(t1) == 0))
        t1 = next(t1);
      if (e != 0) {
        int base = off(t), tt = e == 1 ? (interp(t) > 1 ? 5 : 1) : e == 2 || e == 4 ? 2 : 3;
        int[] ei = Arrays.copyOfRange(elemInfo, 3 * t, 3 * t1);
        for (int i = 0; i < ei.length; i += 3)
          ei[i] -= base;
        l.add(new JGeometry(gtype / 100 * 100 + tt, srid, ei, Arrays.copyOfRange(ordinates, base, end(t1 - 1))));
      }
      t = t1;
    }
    return l.toArray(new JGeometry[0]);
  }

  // ---- shapes

  /** The shape in data coordinates: points as one move-to each, lines and rings as paths. */
  public Shape createShape() {
    int t0 = getType();
    if (t0 == 1 || t0 == 5) {
      Point2D[] p = getJavaPoints();
      double[] xy = new double[2 * p.length];
      for (int i = 0; i < p.length; i++) {
        xy[2 * i] = p[i].getX();
        xy[2 * i + 1] = p[i].getY();
      }
      return new Points(xy);
    }
    Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD);
    if (elemInfo != null)
      for (int t = 0; t < elemInfo.length / 3; t = next(t))
        appendElement(p, t);
    return p;
  }

  public Shape createShape(AffineTransform at) {
    Shape s = createShape();
    if (at == null)
      return s;
    if (s instanceof Points) {
      Points p = (Points) s;
      at.transform(p.xy, 0, p.xy, 0, p.xy.length / 2);
    } else
      ((Path2D) s).transform(at);
    return s;
  }

  private void appendElement(Path2D p, int t) {
    int e = etype(t), i = interp(t), d = getDimensions();
    if (compound(t)) {
      for (int k = 1; k <= i; k++) {
        int s = t + k;
        appendRun(p, off(s), k < i ? off(s + 1) + d : end(t + i), interp(s) == 2, k == 1);
      }
      if (e != 4)
        p.closePath();
    } else if (e == 1 && i > 0) {
      for (int j = off(t); j + 1 < end(t); j += d)
        p.moveTo(ordinates[j], ordinates[j + 1]);
    } else if (e % 1000 == 3 && i == 3) {
      double[] o = ordinates;
      int j = off(t);
      p.append(new Rectangle2D.Double(Math.min(o[j], o[j + d]), Math.min(o[j + 1], o[j + d + 1]),
                                      Math.abs(o[j + d] - o[j]), Math.abs(o[j + d + 1] - o[j + 1])), false);
    } else if (e % 1000 == 3 && i == 4) {
      int j = off(t);
      double[] c = circle(ordinates, j, j + d, j + 2 * d);
      if (c != null)
        p.append(new Ellipse2D.Double(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2]), false);
    } else if (e == 2 || e % 1000 == 3) {
      appendRun(p, off(t), end(t), i == 2, true);
      if (e != 2)
        p.closePath();
    }
  }

  /** Vertices from..to (exclusive) as straight segments or as arcs through vertex triples. */
  private void appendRun(Path2D p, int from, int to, boolean arcs, boolean start) {
    double[] o = ordinates;
    int d = getDimensions();
    if (to - from < 2)
      return;
    if (start)
      p.moveTo(o[from], o[from + 1]);
    for (int j = from + d; j + 1 < to; j += arcs ? 2 * d : d) {
      if (!arcs || j + d + 1 >= to) {
        p.lineTo(o[j], o[j + 1]);
        continue;
      }
      double[] c = circle(o, j - d, j, j + d);
      if (c == null) {
        p.lineTo(o[j], o[j + 1]);
        p.lineTo(o[j + d], o[j + d + 1]);
        continue;
      }
      double a0 = Math.atan2(o[j - d + 1] - c[1], o[j - d] - c[0]);
      double am = norm(Math.atan2(o[j + 1] - c[1], o[j] - c[0]) - a0);
      double ext = norm(Math.atan2(o[j + d + 1] - c[1], o[j + d] - c[0]) - a0);
      if (am > ext)
        ext -= 2 * Math.PI; // clockwise through the middle vertex
      // Arc2D angles turn the other way round than angles in data coordinates (y up)
      p.append(new Arc2D.Double(c[0] - c[2], c[1] - c[2], 2 * c[2], 2 * c[2], -Math.toDegrees(a0),
                                -Math.toDegrees(ext), Arc2D.OPEN), true);
    }
  }

  private static double norm(double a) {
    a %= 2 * Math.PI;
    return a < 0 ? a + 2 * Math.PI : a;
  }

  /** Center x, y and radius of the circle through three vertices; null if they are collinear. */
  private static double[] circle(double[] o, int i, int j, int k) {
    double ax = o[i], ay = o[i + 1], bx = o[j], by = o[j + 1], cx = o[k], cy = o[k + 1];
    double det = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
    if (Math.abs(det) < 1e-12 * (1 + Math.abs(ax) + Math.abs(by)))
      return null;
    double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
    double ux = (a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / det;
    double uy = (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / det;
    return new double[] { ux, uy, Math.hypot(ax - ux, ay - uy) };
  }

  /**
   * The MBR: minX, minY, maxX, maxY for 2D (minX, minY, minZ, maxX, maxY, maxZ for 3D; an LRS
   * measure is not part of it). Arcs and circles count with their curves. Null when empty.
   */
  public double[] getMBR() {
    int d = getDimensions(), sd = d - (getLRMDimension() > 0 ? 1 : 0);
    double[] m = new double[2 * sd];
    Arrays.fill(m, 0, sd, Double.POSITIVE_INFINITY);
    Arrays.fill(m, sd, 2 * sd, Double.NEGATIVE_INFINITY);
    boolean curves = false;
    if (elemInfo == null || elemInfo.length < 3 || ordinates == null) {
      double[] p = getLabelPointXYZ();
      if (p == null)
        return null;
      for (int k = 0; k < sd && k < p.length; k++)
        m[k] = m[k + sd] = p[k];
      return m;
    }
    for (int t = 0; t < elemInfo.length / 3; t++) {
      if (etype(t) == 0 || etype(t) == 1 && interp(t) == 0)
        continue; // orientation vectors are no positions
      curves |= interp(t) == 2 || etype(t) % 1000 == 3 && interp(t) == 4;
      for (int j = off(t); j + d <= end(t); j += d)
        for (int k = 0; k < sd; k++) {
          m[k] = Math.min(m[k], ordinates[j + k]);
          m[k + sd] = Math.max(m[k + sd], ordinates[j + k]);
        }
    }
    if (m[0] > m[sd])
      return null;
    if (curves) {
      // only where a curve bulges out of the vertices (Arc2D end points carry rounding noise)
      Rectangle2D b = bounds(createShape());
      double e = 1e-9 * Math.max(m[sd] - m[0], m[sd + 1] - m[1]);
      m[0] = b.getMinX() < m[0] - e ? b.getMinX() : m[0];
      m[1] = b.getMinY() < m[1] - e ? b.getMinY() : m[1];
      m[sd] = b.getMaxX() > m[sd] + e ? b.getMaxX() : m[sd];
      m[sd + 1] = b.getMaxY() > m[sd + 1] + e ? b.getMaxY() : m[sd + 1];
    }
    return m;
  }

  /** Bounds of the shape's curves flattened finely (Path2D bounds would take control points). */
  private static Rectangle2D bounds(Shape s) {
    Rectangle2D r = s.getBounds2D();
    double[] c = new double[6];
    Rectangle2D.Double b = null;
    for (PathIterator pi = s.getPathIterator(null, 1e-6 * Math.max(r.getWidth(), r.getHeight())); !pi.isDone(); pi.next())
      if (pi.currentSegment(c) != PathIterator.SEG_CLOSE) {
        if (b == null)
          b = new Rectangle2D.Double(c[0], c[1], 0, 0);
        else
          b.add(c[0], c[1]);
      }
    return b == null ? r : b;
  }

  // ---- the database form

  /** Reads an MDSYS.SDO_GEOMETRY value; null gives null. */
  public static JGeometry load(STRUCT st) throws SQLException {
    if (st == null)
      return null;
    Object[] a = st.getAttributes();
    double px = Double.NaN, py = Double.NaN, pz = Double.NaN;
    if (a[2] instanceof STRUCT) {
      Object[] p = ((STRUCT) a[2]).getAttributes();
      px = num(p[0]);
      py = num(p[1]);
      pz = p.length > 2 ? num(p[2]) : Double.NaN;
    }
    double g = num(a[0]), s = num(a[1]);
    return new JGeometry(Double.isNaN(g) ? 0 : (int) g, Double.isNaN(s) ? 0 : (int) s, px, py, pz,
                         a[3] == null ? null : ((ARRAY) a[3]).getIntArray(),
                         a[4] == null ? null : ((ARRAY) a[4]).getDoubleArray());
  }

  private static double num(Object o) throws SQLException {
    return o instanceof Number ? ((Number) o).doubleValue() : o instanceof Datum ? ((Datum) o).doubleValue() : Double.NaN;
  }

  public static STRUCT store(JGeometry g, Connection conn) throws SQLException {
    return store(g, conn, new Object[0]);
  }

  /**
   * Makes the MDSYS.SDO_GEOMETRY value. Descriptors given (StructDescriptor / ArrayDescriptor of
   * the geometry, point, element info and ordinate types) are used; missing ones are made by name.
   */
  public static STRUCT store(JGeometry g, Connection conn, Object... descriptors) throws SQLException {
    if (g == null)
      return null;
    STRUCT point = null;
    if (!Double.isNaN(g.x))
      point = new STRUCT((StructDescriptor) descriptor(descriptors, "MDSYS.SDO_POINT_TYPE", conn), conn,
                         new Object[] { dec(g.x), dec(g.y), dec(g.z) });
    ARRAY ei = null, ords = null;
    if (g.elemInfo != null)
      ei = new ARRAY((ArrayDescriptor) descriptor(descriptors, "MDSYS.SDO_ELEM_INFO_ARRAY", conn), conn, g.elemInfo);
    if (g.ordinates != null) {
      Object[] o = new Object[g.ordinates.length];
      for (int i = 0; i < o.length; i++)
        o[i] = dec(g.ordinates[i]);
      ords = new ARRAY((ArrayDescriptor) descriptor(descriptors, "MDSYS.SDO_ORDINATE_ARRAY", conn), conn, o);
    }
    return new STRUCT((StructDescriptor) descriptor(descriptors, "MDSYS.SDO_GEOMETRY", conn), conn,
                      new Object[] { BigDecimal.valueOf(g.gtype), g.srid == 0 ? null : BigDecimal.valueOf(g.srid),
                                     point, ei, ords });
  }

  private static BigDecimal dec(double v) {
    return Double.isNaN(v) ? null : BigDecimal.valueOf(v);
  }

  private static Object descriptor(Object[] ds, String name, Connection conn) throws SQLException {
    boolean struct = !name.endsWith("_ARRAY");
    for (Object d : ds)
      if (struct && d instanceof StructDescriptor && ((StructDescriptor) d).getName().equals(name)
          || !struct && d instanceof ArrayDescriptor && ((ArrayDescriptor) d).getName().equals(name))
        return d;
    return struct ? StructDescriptor.createDescriptor(name, conn) : ArrayDescriptor.createDescriptor(name, conn);
  }

  // ---- spatial relations (JTS; arcs and circles are flattened)

  public double distance(JGeometry g) {
    return toJTS().distance(g.toJTS());
  }

  /**
   * Whether this geometry stands to g in one of the relations of the mask, e.g. "ANYINTERACT" or
   * "INSIDE+COVEREDBY" (also DISJOINT, TOUCH, EQUAL, CONTAINS, COVERS, ON, OVERLAPBDYINTERSECT,
   * OVERLAPBDYDISJOINT).
   */
  public boolean relate(JGeometry g, String mask) {
    Geometry a = toJTS(), b = g.toJTS();
    IntersectionMatrix im = RelateNG.relate(a, b);
    boolean eq = im.isEquals(a.getDimension(), b.getDimension());
    for (String m : mask.trim().toUpperCase().split("\\+")) {
      boolean r;
      switch (m) {
        case "ANYINTERACT": r = im.isIntersects(); break;
        case "DISJOINT": r = im.isDisjoint(); break;
        case "TOUCH": r = im.isTouches(a.getDimension(), b.getDimension()); break;
        case "EQUAL": r = eq; break;
        case "INSIDE": r = im.matches("TFF*FF***"); break;
        case "CONTAINS": r = im.matches("T**FF*FF*"); break;
        case "COVEREDBY": r = im.isCoveredBy() && !im.matches("TFF*FF***") && !eq; break;
        case "COVERS": r = im.isCovers() && !im.matches("T**FF*FF*") && !eq; break;
        case "ON": r = im.matches("FTFF*F***"); break;
        case "OVERLAPBDYINTERSECT": r = im.matches("T*T***T**") && im.matches("****T****"); break;
        case "OVERLAPBDYDISJOINT": r = im.matches("T*T***T**") && im.matches("****F****"); break;
        default: throw new IllegalArgumentException("Unknown mask " + m);
      }
      if (r)
        return true;
    }
    return false;
  }

  private Geometry toJTS() {
    GeometryFactory f = new GeometryFactory();
    List<Geometry> parts = new ArrayList<>();
    if (elemInfo == null || elemInfo.length < 3) {
      if (!Double.isNaN(x))
        parts.add(f.createPoint(new Coordinate(x, y)));
      return f.buildGeometry(parts);
    }
    LinearRing shell = null;
    List<LinearRing> holes = new ArrayList<>();
    for (int t = 0; t < elemInfo.length / 3; t = next(t)) {
      int e = etype(t) % 1000;
      if (e == 0 || e == 1 && interp(t) == 0)
        continue;
      Path2D.Double p = new Path2D.Double();
      appendElement(p, t);
      Coordinate[] c = coordinates(p, e != 1 && e != 2 && e != 4);
      if (e == 1)
        for (Coordinate ci : c)
          parts.add(f.createPoint(ci));
      else if (e == 2 || e == 4)
        parts.add(f.createLineString(c));
      else if (etype(t) / 1000 == 2 && shell != null)
        holes.add(f.createLinearRing(c));
      else {
        if (shell != null)
          parts.add(f.createPolygon(shell, holes.toArray(new LinearRing[0])));
        shell = f.createLinearRing(c);
        holes.clear();
      }
    }
    if (shell != null)
      parts.add(f.createPolygon(shell, holes.toArray(new LinearRing[0])));
    return f.buildGeometry(parts);
  }

  private static Coordinate[] coordinates(Path2D p, boolean ring) {
    Rectangle2D r = p.getBounds2D();
    List<Coordinate> l = new ArrayList<>();
    double[] c = new double[6];
    for (PathIterator pi = p.getPathIterator(null, 1e-4 * Math.max(r.getWidth(), r.getHeight())); !pi.isDone(); pi.next())
      if (pi.currentSegment(c) != PathIterator.SEG_CLOSE)
        l.add(new Coordinate(c[0], c[1]));
    if (ring && !l.isEmpty() && !l.get(0).equals2D(l.get(l.size() - 1)))
      l.add(new Coordinate(l.get(0)));
    return l.toArray(new Coordinate[0]);
  }

  /** Points as a shape: one move-to per point. */
  private static class Points implements Shape {
    final double[] xy;

    Points(double[] xy) {
      this.xy = xy;
    }

    public Rectangle getBounds() {
      return getBounds2D().getBounds();
    }

    public Rectangle2D getBounds2D() {
      Rectangle2D.Double b = new Rectangle2D.Double();
      for (int i = 0; i < xy.length; i += 2)
        if (i == 0)
          b.setRect(xy[0], xy[1], 0, 0);
        else
          b.add(xy[i], xy[i + 1]);
      return b;
    }

    public boolean contains(double x, double y) {
      return false;
    }

    public boolean contains(Point2D p) {
      return false;
    }

    public boolean intersects(double x, double y, double w, double h) {
      for (int i = 0; i < xy.length; i += 2)
        if (xy[i] >= x && xy[i] <= x + w && xy[i + 1] >= y && xy[i + 1] <= y + h)
          return true;
      return false;
    }

    public boolean intersects(Rectangle2D r) {
      return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    public boolean contains(double x, double y, double w, double h) {
      return false;
    }

    public boolean contains(Rectangle2D r) {
      return false;
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
      return getPathIterator(at);
    }

    public PathIterator getPathIterator(final AffineTransform at) {
      return new PathIterator() {
        int i;

        public int getWindingRule() {
          return WIND_NON_ZERO;
        }

        public boolean isDone() {
          return i >= xy.length;
        }

        public void next() {
          i += 2;
        }

        public int currentSegment(float[] c) {
          double[] d = new double[2];
          currentSegment(d);
          c[0] = (float) d[0];
          c[1] = (float) d[1];
          return SEG_MOVETO;
        }

        public int currentSegment(double[] c) {
          c[0] = xy[i];
          c[1] = xy[i + 1];
          if (at != null)
            at.transform(c, 0, c, 0, 1);
          return SEG_MOVETO;
        }
      };
    }
  }
}
