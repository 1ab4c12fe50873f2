package oracle.lbs.mapcache.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;

import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.CoordinateSystem;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.sdovis.SRS;
import oracle.sdovis.util.GIFMaker;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.JPEGMaker;
import oracle.sdovis.util.PNGMaker;
import oracle.sdovis.util.Quantizer;

/**
 * File, image and unit helpers of the map tile server.
 */
public class Util
{
  public static void createDirectory(String dir) throws OMSException
  {
    File f = new File(dir);
    if (!f.isDirectory() && !f.mkdirs() && !f.isDirectory())
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06045") + dir);
  }

  /** Deletes the directory with all its content. */
  public static void deleteDir(String dir)
  {
    deleteDir(dir, null);
  }

  /** The same; stops (leaving the rest) when the task should stop. */
  public static void deleteDir(String dir, TileAdminTask task)
  {
    if (delete(new File(dir), task))
      new File(dir).delete();
  }

  /** Deletes everything inside the directory. */
  public static void deleteAllFiles(String dir)
  {
    delete(new File(dir), null);
  }

  private static boolean delete(File dir, TileAdminTask task)
  {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (task != null && task.shouldStop())
        return false;
      if (files[i].isDirectory() && !delete(files[i], task))
        return false;
      files[i].delete();
    }
    return true;
  }

  public static void copyFile(String from, String to) throws IOException
  {
    Files.copy(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** Whether the file holds an image that can be read. */
  public static boolean validateTileImageFile(String path)
  {
    try
    {
      return ImageIO.read(new File(path)) != null;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /** GIF_STREAM for GIF, JPEG_STREAM for JPEG, PNG8_STREAM for PNG8, PNG_STREAM for anything else. */
  public static int getImageFormat(String format)
  {
    if (format == null)
      return MapRequest.PNG_STREAM;
    format = format.trim().toUpperCase();
    if (format.equals("GIF"))
      return MapRequest.GIF_STREAM;
    if (format.equals("JPEG") || format.equals("JPG"))
      return MapRequest.JPEG_STREAM;
    if (format.equals("PNG8"))
      return MapRequest.PNG8_STREAM;
    return MapRequest.PNG_STREAM;
  }

  /** The BufferedImage type for the tiles of the layer. */
  public static int getJavaImageFormat(CacheInstanceConfig config)
  {
    return config.isTransparent() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
  }

  /** The image encoded in the format (GIF_STREAM, PNG_STREAM, JPEG_STREAM or PNG8_STREAM). */
  public static InputStream convertImageToStream(Image image, int format) throws OMSException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream(20000);
    try
    {
      write(toBufferedImage(image), out, format, null, null, true);
    }
    catch (IOException e)
    {
      throw new OMSException("Cannot encode the image.", e);
    }
    return new ByteArrayInputStream(out.toByteArray());
  }

  /** The image drawn on a width by height ARGB image (the image itself when it is one already). */
  public static BufferedImage getGIFEncodableImage(Image image, int width, int height)
  {
    if (image instanceof BufferedImage && ((BufferedImage) image).getType() == BufferedImage.TYPE_INT_ARGB
        && image.getWidth(null) == width && image.getHeight(null) == height)
      return (BufferedImage) image;
    BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = b.createGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    return b;
  }

  /** Transparent pixels stay transparent. */
  public static void saveGIFImage(Image image, String path, Color bg) throws OMSException
  {
    save(image, path, 7, null, null, true);
  }

  public static void saveJPEGImage(Image image, String path) throws OMSException
  {
    save(image, path, 22, null, null, true);
  }

  /** Pixels of the transparent background color, if given, become transparent. */
  public static void savePNGImage(Image image, Color transparentBG, String path) throws OMSException
  {
    save(image, path, 14, transparentBG, null, true);
  }

  /** An 8-bit PNG; with transparent, transparent pixels (and those of the color) stay so. */
  public static void savePNG8Image(Image image, Color color, String path, boolean transparent)
    throws OMSException
  {
    save(image, path, 26, null, color, transparent);
  }

  private static void save(Image image, String path, int format, Color pngTransparent,
                           Color png8Color, boolean keepTransparency) throws OMSException
  {
    try (OutputStream out = new FileOutputStream(path))
    {
      write(toBufferedImage(image), out, format, pngTransparent, png8Color, keepTransparency);
    }
    catch (IOException e)
    {
      throw new OMSException("Failed to save tile image " + path, e);
    }
  }

  private static void write(BufferedImage img, OutputStream out, int format, Color pngTransparent,
                            Color png8Color, boolean keepTransparency) throws IOException
  {
    switch (format)
    {
      case MapRequest.GIF_STREAM:
        new GIFMaker(out).encode(img);
        break;
      case MapRequest.JPEG_STREAM:
        new JPEGMaker(out).encode(img);
        break;
      case MapRequest.PNG8_STREAM:
        if (!ImageIO.write(Quantizer.rgb24to8(img, png8Color, keepTransparency), "png", out))
          throw new IOException("no PNG writer");
        break;
      default:
        PNGMaker png = new PNGMaker(out);
        png.setTransparentColor(pngTransparent);
        png.encode(img);
    }
  }

  private static BufferedImage toBufferedImage(Image image)
  {
    return image instanceof BufferedImage ? (BufferedImage) image : ImageUtils.makeBufferedImage(image);
  }

  /** Inches of ground in one unit of the coordinate system; 0 when it has no SRS. */
  public static double getInchesPerUnit(CoordinateSystem cs, SRS srs)
  {
    return srs == null ? 0 : srs.getRatioScale(1, null);
  }
}
