package oracle.sdovis.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.mapviewer.share.util.LogFactory;

/**
 * Loading, waiting for and copying images.
 */
public class ImageUtils
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  private static final Component observer = new Component() { };
  private static final MediaTracker tracker = new MediaTracker(observer);

  /** the image at the URL, fully loaded, or null */
  public static Image blockingLoad(URL url)
  {
    try
    {
      URLConnection c = url.openConnection();
      c.setConnectTimeout(30000);
      c.setReadTimeout(60000);
      try (InputStream in = c.getInputStream())
      {
        BufferedImage img = ImageIO.read(in);
        if (img == null)
          log.warning("not an image: " + url);
        return img;
      }
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot load image from " + url, e);
      return null;
    }
  }

  /** the image in the file, fully loaded, or null */
  public static Image blockingLoad(String file)
  {
    try
    {
      return ImageIO.read(new File(file));
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot load image from " + file, e);
      return null;
    }
  }

  /** the image in base64 encoded image data */
  public static Image loadFromBase64(String data)
  {
    try
    {
      return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot decode image data", e);
      return null;
    }
  }

  /** waits until an image (of the toolkit) is loaded */
  public static void waitForImage(Image img)
  {
    if (img == null || img instanceof BufferedImage)
      return;
    synchronized (tracker)
    {
      tracker.addImage(img, 0);
      try
      {
        tracker.waitForID(0, 60000);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      tracker.removeImage(img);
    }
  }

  public static void removeImageFromTracker(Image img)
  {
    if (img != null)
      synchronized (tracker)
      {
        tracker.removeImage(img);
      }
  }

  public static BufferedImage makeBufferedImage(Image img)
  {
    return makeBufferedImage(img, BufferedImage.TYPE_INT_ARGB);
  }

  /** a copy of the image as a BufferedImage of the type */
  public static BufferedImage makeBufferedImage(Image img, int type)
  {
    waitForImage(img);
    BufferedImage b = new BufferedImage(Math.max(1, img.getWidth(null)),
                                        Math.max(1, img.getHeight(null)), type);
    Graphics2D g = b.createGraphics();
    g.drawImage(img, 0, 0, null);
    g.dispose();
    return b;
  }

  /** a copy of the top left w by h part of the image (keeping its type) */
  public static BufferedImage duplicateBufferedImage(BufferedImage img, int w, int h)
  {
    if (img == null)
      return null;
    int type = img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();
    IndexColorModel cm = type == BufferedImage.TYPE_BYTE_INDEXED || type == BufferedImage.TYPE_BYTE_BINARY
                         ? (IndexColorModel) img.getColorModel() : null;
    BufferedImage b = cm != null ? new BufferedImage(w, h, type, cm) : new BufferedImage(w, h, type);
    Graphics2D g = b.createGraphics();
    if (cm != null)
      b.getRaster().setRect(img.getRaster());
    else
      g.drawImage(img, 0, 0, null);
    g.dispose();
    return b;
  }

  /** the ARGB pixels of the top left w by h part of the image, row by row */
  public static int[] grabPixels(Image img, int w, int h)
  {
    int[] px = new int[w * h];
    if (img instanceof BufferedImage)
    {
      ((BufferedImage) img).getRGB(0, 0, w, h, px, 0, w);
      return px;
    }
    try
    {
      new PixelGrabber(img, 0, 0, w, h, px, 0, w).grabPixels();
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    return px;
  }

}
