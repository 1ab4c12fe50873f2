package oracle.spatial.network;

import java.util.Vector;

import oracle.spatial.geometry.JGeometry;

/**
 * A path of a network in memory.
 */
public class PathImpl extends ElementImpl implements Path {
  private final Node start, end;
  private final boolean simple;
  private Vector<Link> links = new Vector<Link>();
  final Vector<SubPath> subPaths = new Vector<SubPath>();

  public PathImpl(int id, Node start, Node end, boolean simple) {
    super(id, null);
    this.start = start;
    this.end = end;
    this.simple = simple;
  }

  /** The links of the path in order; null for none. */
  public void setPathLinks(Vector<Link> links) {
    this.links = links == null ? new Vector<Link>() : links;
  }

  public double getCost() {
    double cost = 0;
    for (Link l : links)
      cost += l.getCost();
    return cost;
  }

  public boolean isSimple() {
    return simple;
  }

  public Node getStartNode() {
    return start;
  }

  public Node getEndNode() {
    return end;
  }

  public Link[] getLinkArray() {
    return links.toArray(new Link[links.size()]);
  }

  /**
   * Joins the link geometries (a line between the node points for a link without one), each
   * turned the way the path runs; a vertex within tolerance of the previous one is left out.
   */
  public void computeGeometry(double tolerance) {
    Vector<Double> ords = new Vector<Double>();
    int dim = 2, srid = 0;
    Node at = start;
    for (Link l : links) {
      boolean forward = l.getStartNode().getID() == at.getID();
      Node next = forward ? l.getEndNode() : l.getStartNode();
      JGeometry g = l.getGeometry();
      double[] o;
      if (g != null && g.getOrdinatesArray() != null) {
        o = g.getOrdinatesArray();
        dim = g.getDimensions();
        srid = g.getSRID();
      } else if (at.getGeometry() != null && next.getGeometry() != null) {
        double[] a = at.getGeometry().getPoint(), b = next.getGeometry().getPoint();
        o = new double[] { a[0], a[1], b[0], b[1] };
        dim = 2;
        srid = at.getGeometry().getSRID();
        forward = true;
      } else
        o = new double[0];
      for (int k = 0; k < o.length; k += dim) {
        int v = forward ? k : o.length - dim - k, n = ords.size();
        boolean same = n >= dim;
        for (int d = 0; d < dim && same; d++)
          same = Math.abs(ords.get(n - dim + d) - o[v + d]) <= tolerance;
        for (int d = 0; d < dim && !same; d++)
          ords.add(o[v + d]);
      }
      at = next;
    }
    double[] o = new double[ords.size()];
    for (int i = 0; i < o.length; i++)
      o[i] = ords.get(i);
    geometry = o.length < 2 * dim ? null : JGeometry.createLinearLineString(o, dim, srid);
  }
}
