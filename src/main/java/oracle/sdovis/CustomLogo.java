/*
 * Loads a logo image when it is built and fails with IllegalArgumentException if the name is
 * empty, is a malformed URL or yields no image; it also stores the map position to draw it at. The
 * image is held only weakly, so getLogo reloads it from the stored name once the garbage collector
 * has reclaimed it. Both loading paths use the same "HTTP:" prefix test to choose between URL and
 * file loading.
 */
package oracle.sdovis;

import java.awt.Image;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.util.ImageUtils;

/* custom logo image and its position on the map image */
class CustomLogo 
{
  private static Logger log = LogFactory.getLogger( LogFactory.LoggerEnum.SDOVIS );

  /**
   * Weak so the image can be reclaimed under memory pressure; file must stay set because getLogo
   * reloads from it.
   */
  private WeakReference logo;
  private String file;
  private String positionHint;

/* constants for custom logo image positions */
  public final static String NORTH      = "NORTH";
  public final static String EAST       = "EAST";
  public final static String SOUTH      = "SOUTH";
  public final static String WEST       = "WEST";
  public final static String NORTH_EAST = "NORTH_EAST";
  public final static String SOUTH_EAST = "SOUTH_EAST";
  public final static String SOUTH_WEST = "SOUTH_WEST";
  public final static String NORTH_WEST = "NORTH_WEST";
  public final static String CENTER     = "CENTER";
  /**
   * Accepted position values; validPosition compares case-sensitively, so "south_east" is rejected
   * and replaced by SOUTH_EAST.
   */
  static String POSITIONS[] = new String[] { NORTH, EAST, SOUTH, WEST, 
                                         NORTH_EAST, SOUTH_EAST, SOUTH_WEST, 
                                         NORTH_WEST, 
                                         CENTER };

  public CustomLogo(String logofile, String position)
  {
    if (logofile == null || logofile.length() == 0)
      throw new IllegalArgumentException("no such logo image file.");

    URL url = null;
    Image img = null;

    try
    {
      // Only names starting with "http:" in any letter case become URLs; everything else,
      // including other schemes, goes to the file-name overload.
      if (logofile.toUpperCase().startsWith("HTTP:"))
        url = new URL(logofile);
    }
    catch (MalformedURLException mex)
    {
      throw new IllegalArgumentException("malformed logo image url.");
    }

    img = (url != null) ? ImageUtils.blockingLoad(url)
                        : ImageUtils.blockingLoad(logofile);

    if (img == null)
    {
      log.severe("cannot load logo image from " + logofile);
      throw new IllegalArgumentException("no such logo image file.");
    }

    // Null or unknown positions fall back to SOUTH_EAST instead of failing.
    if (position == null || !validPosition(position))
      this.positionHint = SOUTH_EAST;
    else
      this.positionHint = position;

    this.file = logofile;
    this.logo = new WeakReference(img);
  }

  private boolean validPosition(String position)
  {
    for (int i = 0; i < POSITIONS.length; i++)
      if (POSITIONS[i].equals(position))
        return true;
    return false;
  }

  /**
   * Returns the live image, or reloads and re-wraps it; unlike the constructor, a failed reload
   * returns null rather than throwing.
   */
  public Image getLogo()
  {
    Image img = (Image)logo.get();
    if (img != null)
      return img;
    else
    {
      URL url = null;
      try
      {
        if (file.toUpperCase().startsWith("HTTP:"))
          url = new URL(file);
      }
      catch(MalformedURLException e)  
      {
        log.log(Level.SEVERE, e.getMessage(), e);  
        return null;
      }

      if (log.isLoggable(Level.FINEST))
        log.finest("reloading logo image...");

      img = (url != null) ? ImageUtils.blockingLoad(url)
                          : ImageUtils.blockingLoad(file);

      if (img != null)
      {
        logo = new WeakReference(img);
        return img;
      }
      else
      {
        log.severe("cannot load logo image from " + file);
        return null;
      }
    }
  }

  public String getPositionHint()
  {
    return positionHint;
  }
}
