package oracle.xdo.generator.graphics2d.impl.math;

import java.awt.Dimension;
import java.awt.geom.Point2D;

/**
 * An ellipse by its center, its radii (width, height; a negative height makes angles run
 * counter-clockwise on a y-down device, as Java arcs do) and a rotation in radians.
 */
public class Ellipse {
  private double mCx, mCy, mRx, mRy, mCos, mSin;

  public Ellipse(Point2D center, Dimension radii, double rotation) {
    mCx = center.getX();
    mCy = center.getY();
    mRx = radii.getWidth();
    mRy = radii.getHeight();
    mCos = Math.cos(rotation);
    mSin = Math.sin(rotation);
  }

  /**
   * The arc from startDeg over arcDeg degrees as quadratic Bezier segments: start x, y, then
   * control x, y and end x, y of each segment. segments 0 takes one segment per 30 degrees at most.
   */
  public float[] getArcCoords(int segments, int startDeg, int arcDeg) {
    int n = (segments > 0) ? segments : Math.max(1, (int)Math.ceil(Math.abs(arcDeg) / 30.0));
    double a = Math.toRadians(startDeg);
    double step = Math.toRadians(arcDeg) / n;
    float[] c = new float[2 + 4 * n];
    put(c, 0, a, 1);
    for (int i = 0; i < n; i++, a += step) {
      put(c, 2 + 4 * i, a + step / 2, 1 / Math.cos(step / 2));
      put(c, 4 + 4 * i, a + step, 1);
    }
    return c;
  }

  private void put(float[] c, int i, double angle, double scale) {
    double x = mRx * Math.cos(angle) * scale;
    double y = mRy * Math.sin(angle) * scale;
    c[i] = (float)(mCx + x * mCos - y * mSin);
    c[i + 1] = (float)(mCy + x * mSin + y * mCos);
  }
}
