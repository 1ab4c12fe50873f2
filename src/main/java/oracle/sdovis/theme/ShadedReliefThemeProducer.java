/*
 * Turns elevation rasters into gray hillshade images. prepareData has a GeoRaster theme load the
 * tiles and their boxes. It takes the sun's altitude from the camera and its azimuth from the
 * definition, then shade lights each cell by its slope and aspect. abort also reaches the
 * elevation theme, whose loading runs inside prepareData.
 */
package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

import javax.vecmath.Vector3d;

import oracle.sdovis.DataException;
import oracle.sdovis.GeoRasterTheme;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;

/**
 * Loads the elevation images of a shaded relief theme through its GeoRaster
 * definition and shades them: each cell gets the cosine of the angle between
 * its surface normal and the light, which comes from the camera's azimuth
 * and elevation.
 */
public class ShadedReliefThemeProducer extends AbstractImageDataProducer
{
  private final ShadedReliefThemeDefinition def;
  /**
   * Loads the raw elevation tiles and is given this theme's decorator on each prepareData.
   */
  private final GeoRasterTheme elevations;

  public ShadedReliefThemeProducer(Theme owner)
  {
    super(owner);
    def = (ShadedReliefThemeDefinition) owner.getDefinition();
    elevations = new GeoRasterTheme(def.getGeoRasterThemeDefinition());
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    clearImages();
    elevations.setDecorator(owner.getDecorator());
    GeoRasterThemeProducer gp = (GeoRasterThemeProducer) elevations.getProducer();
    if (elevations.prepareData(window, ctx) <= 0)
      return 0;
    double[][] boxes = gp.getMBRs();
    Vector3d cam = def.getCameraPosition();
    double alt = Math.toRadians(45);
    // The altitude is the camera's angle above the ground plane: camera (3, 4, 5) gives atan2(5,
    // 5) = 45°, and a null or zero-length camera keeps 45°.
    if (cam != null && cam.length() > 0)
      alt = Math.atan2(cam.z, Math.hypot(cam.x, cam.y));
    double az = Math.toRadians(def.getAzimuth());
    boolean geodetic = ctx.getSrs() != null && ctx.getSrs().isGeodetic();
    // Geodetic boxes are in degrees and are multiplied by this constant; widths are also
    // multiplied by the cosine of the middle latitude. A 1° wide box at 60° latitude over 200
    // pixels gives 111319.49 × 0.5 / 200 ≈ 278.3 per cell.
    double unit = geodetic ? 111319.49 : 1;
    for (int i = 0; boxes != null && i < boxes.length && !aborted; i++)
    {
      RenderedImage ri = gp.getRenderedImage(i);
      // Tiles without a raster or a box are skipped, and each box is cloned so the image keeps its
      // own copy after the producer is destroyed.
      if (ri != null && boxes[i] != null)
        addImage(shade(ri.getData(), (boxes[i][2] - boxes[i][0]) * unit
                       * (geodetic ? Math.cos(Math.toRadians((boxes[i][1] + boxes[i][3]) / 2)) : 1) / ri.getWidth(),
                       (boxes[i][3] - boxes[i][1]) * unit / ri.getHeight(), az, alt),
                 boxes[i].clone());
    }
    gp.destroy();
    return size();
  }

  private static BufferedImage shade(Raster r, double cw, double ch, double az, double alt)
  {
    int w = r.getWidth(), h = r.getHeight(), x0 = r.getMinX(), y0 = r.getMinY();
    BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    double zen = Math.PI / 2 - alt;
    // the light direction in map terms (azimuth clockwise from north)
    double aspectOfLight = Math.PI / 2 - az;
    for (int y = 0; y < h; y++)
      for (int x = 0; x < w; x++)
      {
        double zl = z(r, x0 + Math.max(0, x - 1), y0 + y), zr = z(r, x0 + Math.min(w - 1, x + 1), y0 + y);
        double zu = z(r, x0 + x, y0 + Math.max(0, y - 1)), zd = z(r, x0 + x, y0 + Math.min(h - 1, y + 1));
        // Central differences over the neighbours, with indices clamped at the raster edge; rows
        // grow downward, so up minus down makes dzdy point north.
        double dzdx = (zr - zl) / (2 * cw), dzdy = (zu - zd) / (2 * ch);
        double slope = Math.atan(Math.hypot(dzdx, dzdy));
        // Aspect is the downhill direction as a counterclockwise angle from east, the same frame
        // aspectOfLight uses.
        double aspect = Math.atan2(-dzdy, -dzdx);
        double s = Math.cos(zen) * Math.cos(slope) +
                   Math.sin(zen) * Math.sin(slope) * Math.cos(aspectOfLight - aspect);
        // Lambert shading clamped to 0..1: a flat cell under a 45° sun gets s = 0.707, so v = 180.
        int v = (int) (255 * Math.max(0, Math.min(1, s)));
        out.setRGB(x, y, 0xff000000 | v << 16 | v << 8 | v);
      }
    return out;
  }

  private static double z(Raster r, int x, int y)
  {
    return r.getSampleDouble(x, y, 0);
  }

  public void abort()
  {
    super.abort();
    elevations.abortPreparation();
  }
}
