/*
 * Builds graticule lines as 2002 line strings: get walks the meridians and parallels, and line
 * projects each sample point and splits the line wherever the projection returns null.
 */
package oracle.sdovis;

import java.util.ArrayList;

import oracle.sdovis.style.Style;

/**
 * The meridians and parallels of a globular projection: lines every step
 * degrees, sampled every sample degrees, cut where they go behind the globe.
 */
public class Graticule
{
  private final Proj proj;
  private final double step, sample;
  private final int srid;

  public Graticule(Proj proj, double cx, double cy, double step, double sample, int srid)
  {
    this.proj = proj;
    // A step or sample of zero or less falls back to 15 and 3 degrees.
    this.step = step > 0 ? step : 15;
    this.sample = sample > 0 ? sample : 3;
    this.srid = srid;
  }

  public static Style getStyle()
  {
    return BuiltinStyles.get(BuiltinStyles.graticuleStyleName);
  }

  /** the projected visible pieces of the lines */
  public JSDOGeometry[] get()
  {
    ArrayList out = new ArrayList();
    for (double lon = -180; lon < 180; lon += step)
      line(out, lon, -90, 0, sample, 180 / sample);
    // Parallels start one step above -90 and stop below 90, so no parallel is drawn at either
    // pole.
    for (double lat = -90 + step; lat < 90; lat += step)
      line(out, -180, lat, sample, 0, 360 / sample);
    return (JSDOGeometry[]) out.toArray(new JSDOGeometry[out.size()]);
  }

  private void line(ArrayList out, double x, double y, double dx, double dy, double n)
  {
    ArrayList pts = new ArrayList();
    for (int i = 0; i <= n; i++)
    {
      Proj.P2 p = proj.forward(x + i * dx, y + i * dy);
      if (p != null)
        pts.add(p);
      // A run ends at an unprojectable point or at the last sample; a run of a single point is
      // dropped, since a line needs two.
      if ((p == null || i == (int) n) && pts.size() > 1)
      {
        double[] o = new double[2 * pts.size()];
        for (int k = 0; k < pts.size(); k++)
        {
          o[2 * k] = ((Proj.P2) pts.get(k)).x;
          o[2 * k + 1] = ((Proj.P2) pts.get(k)).y;
        }
        out.add(new JSDOGeometry(2002, srid, new int[] { 1, 2, 1 }, o));
      }
      if (p == null || i == (int) n)
        pts.clear();
    }
  }
}
