package oracle.sdovis;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * The viewport transform: maps a window in data units (y up) onto a window on
 * the device (y down). A strict viewport fills the device window exactly (x and
 * y scaled apart); otherwise one scale is used and the data is centered.
 */
public class XFViewPort
{
  private Rectangle2D dataView = new Rectangle2D.Double(0, 0, 1, 1);
  private Rectangle2D deviceView = new Rectangle2D.Double(0, 0, 1, 1);
  private boolean strict = false;
  private double dataScaleOnX = 1.0;
  private AffineTransform af;

  public XFViewPort()
  {
  }

  public void setDataView(Rectangle2D r)
  {
    dataView = (Rectangle2D) r.clone();
    af = null;
  }

  public Rectangle2D getDataView() { return dataView; }

  public void setDeviceView(Rectangle2D r)
  {
    deviceView = (Rectangle2D) r.clone();
    af = null;
  }

  public Rectangle2D getDeviceView() { return deviceView; }

  public void setStrict(boolean b)
  {
    strict = b;
    af = null;
  }

  /** how much wider than y a data unit in x is drawn (non-strict viewports) */
  public void setDataScaleOnX(double s)
  {
    dataScaleOnX = s > 0 ? s : 1.0;
    af = null;
  }

  public AffineTransform getAffineTransform()
  {
    if (af != null)
      return af;
    double dw = dataView.getWidth(), dh = dataView.getHeight();
    double sx = dw > 0 ? deviceView.getWidth() / dw : 1;
    double sy = dh > 0 ? deviceView.getHeight() / dh : 1;
    double ox = 0, oy = 0;
    if (!strict)
    {
      double s = Math.min(sx / dataScaleOnX, sy);
      sx = s * dataScaleOnX;
      sy = s;
      ox = (deviceView.getWidth() - dw * sx) / 2;
      oy = (deviceView.getHeight() - dh * sy) / 2;
    }
    af = new AffineTransform(sx, 0, 0, -sy,
                             deviceView.getX() + ox - dataView.getMinX() * sx,
                             deviceView.getY() + oy + dataView.getMaxY() * sy);
    return af;
  }

  /** device point to data point */
  public void inverse(int[] device, double[] data)
  {
    try
    {
      Point2D p = getAffineTransform().inverseTransform(
          new Point2D.Double(device[0], device[1]), null);
      data[0] = p.getX();
      data[1] = p.getY();
    }
    catch (NoninvertibleTransformException e)
    {
      data[0] = data[1] = Double.NaN;
    }
  }

  /** data point to device point */
  public void transform(double[] data, int[] device)
  {
    Point2D p = getAffineTransform().transform(new Point2D.Double(data[0], data[1]), null);
    device[0] = (int) Math.round(p.getX());
    device[1] = (int) Math.round(p.getY());
  }
}
