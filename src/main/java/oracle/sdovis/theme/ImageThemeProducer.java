/*
 * Loads an image theme's images in the window from the database. prepareData builds a query on the
 * image and extent columns, or takes the theme's own query, and wraps it in an SDO_FILTER window
 * test unless the theme is as-is or the window is special. Each row's image is decoded and stored
 * with its extent box. When the theme's SRID differs from the master SRID, the window is converted
 * into the theme's SRID and each box back into the master's.
 */
package oracle.sdovis.theme;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.CustomImageRenderer;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.MapMaker;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.Util;

/**
 * Loads the images of an image theme in the window: rows of an image column
 * (the encoded image) and an extent geometry column, from the theme's table
 * or query.
 */
public class ImageThemeProducer extends AbstractImageDataProducer
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private final ImageThemeDefinition def;

  public ImageThemeProducer(Theme owner)
  {
    super(owner);
    def = (ImageThemeDefinition) owner.getDefinition();
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    // The previous images are flushed first, so a load outside the scale range leaves none.
    clearImages();
    aborted = false;
    if (!owner.checkScale(ctx))
      return 0;
    String img = def.getImageColumn(), mbr = def.getMBRColumn() != null ? def.getMBRColumn() : def.getGeomColumn();
    String q = def.getImageQuery() != null ? def.getImageQuery()
                                           : "SELECT " + img + ", " + mbr + " FROM " + def.getBaseTable();
    // Checked on the unfiltered query, before any connection is taken.
    if (!Util.isQueryAllowed(q))
      throw new DataException("query not allowed: " + q);
    boolean filter = !def.getASIS() && !MapMaker.isSpecial(window.getMinX(), window.getMinY(),
                                                              window.getMaxX(), window.getMaxY());
    int srid = def.getSrid(), master = ctx.getMasterSRID();
    boolean convert = srid > 0 && master > 0 && srid != master;
    Connection conn = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try
    {
      conn = DSUtil.getDBConnection(def.getDataSourceName(), ctx);
      if (filter)
      {
        double[] w = { window.getMinX(), window.getMinY(), window.getMaxX(), window.getMaxY() };
        // The window is in the master SRID but the filter compares in the theme's SRID, so the
        // window is converted first.
        if (convert)
          w = Util.convertMBR(w, master, srid, conn);
        // The query is wrapped rather than edited, so a custom query is filtered too; parameter 1
        // is the SRID and parameters 2 to 5 are the window corners.
        q = "SELECT * FROM (" + q + ") WHERE MDSYS.SDO_FILTER(" + mbr +
            ", MDSYS.SDO_GEOMETRY(2003, ?, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1,1003,3), " +
            "MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)), 'querytype=WINDOW') = 'TRUE'";
        ps = conn.prepareStatement(q);
        ps.setInt(1, srid);
        for (int i = 0; i < 4; i++)
          ps.setDouble(i + 2, w[i]);
      }
      else
        ps = conn.prepareStatement(q);
      rs = ps.executeQuery();
      int ic = rs.findColumn(img), mc = rs.findColumn(mbr);
      while (!aborted && rs.next())
      {
        byte[] data = rs.getBytes(ic);
        JSDOGeometry g = JDBCUtil.loadGeometry(rs, mc, true);
        // Rows without image bytes or without an extent are skipped.
        if (data == null || g == null || g.getMBR() == null)
          continue;
        double[] m = g.getMBR();
        // The MBR holds the minimum ordinates and then the maximum ones, so half its length points
        // to the maximum x; for example, a 3D MBR of 6 values has its maximum x at index 3.
        int d = m.length / 2;
        double[] box = { m[0], m[1], m[d], m[d + 1] };
        if (convert)
          box = Util.convertMBR(box, srid, master, conn);
        addImage(decode(data), box);
      }
    }
    catch (DataException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new DataException("cannot load images of theme " + def.getName(), e);
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.close();
        if (ps != null)
          ps.close();
      }
      catch (Exception e)
      {
        log.finer(e.getMessage());
      }
      // Closed through the data source after the statement and the result set, even when the load
      // failed.
      if (conn != null)
        DSUtil.closeDBConnection(conn, def.getDataSourceName());
    }
    return size();
  }

  /* the image (through a custom renderer for its format, if one is registered), with the alpha */
  private Image decode(byte[] data) throws Exception
  {
    CustomImageRenderer cr = MapMaker.getCustomImageRenderer(def.getImageFormat());
    Image im = cr != null ? cr.decodeImage(data, def.getImageFormat())
                          : ImageIO.read(new ByteArrayInputStream(data));
    float a = def.getAlpha();
    // No alpha layer is drawn for an alpha of 1 or more, or of 0 or less; the image is returned as
    // decoded.
    if (im == null || a <= 0 || a >= 1)
      return im;
    BufferedImage bi = new BufferedImage(im.getWidth(null), im.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = bi.createGraphics();
    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
    g.drawImage(im, 0, 0, null);
    g.dispose();
    return bi;
  }
}
