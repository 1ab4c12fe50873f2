package oracle.lbs.mapcommon;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPOutputStream;

import oracle.sdovis.LiveFeature;

/**
 * The result of a map request: the image data (encoded bytes, pixels,
 * a URL, SVG text or a PDF/SVGZ stream, by format), the map box and
 * SRID, the device-to-map transform, the projection parameters, the
 * rendered theme names, the clickable (live) features and a status.
 */
public class MapResponse implements Serializable
{
  static final long serialVersionUID = 1L;

  private Object imageData;
  private int imageSize;
  private int imageFormat;
  private String status;
  private int srid;
  private Dimension deviceSize;
  private AffineTransform transform;
  private double[] projParams;
  private double[] mbr;
  private LiveFeature[] liveFeatures;
  private String[] themeNames;
  private double rotation;
  private double currentScale;

  /**
   * byte[] (GIF, PNG, JPEG bytes), int[] (pixels), String (URL),
   * StringBuffer (SVG), ByteArrayOutputStream (SVGZ, PDF) or an Image.
   */
  public Object getImageData() { return imageData; }
  public void setImageData(Object data) { imageData = data; }

  /** the image data when it is a Java image, else null */
  public Image getImage()
  {
    return (imageData instanceof Image) ? (Image) imageData : null;
  }

  /** size of the image data in bytes (0 for URLs) */
  public int getImageSize() { return imageSize; }
  public void setImageSize(int size) { imageSize = size; }

  /** the image format code of the request */
  public int getImageFormat() { return imageFormat; }
  public void setImageFormat(int f) { imageFormat = f; }

  public String getStatus() { return status; }
  public void setStatus(String s) { status = s; }

  public int getSRID() { return srid; }
  public void setSRID(int srid) { this.srid = srid; }

  public Dimension getDeviceSize() { return deviceSize; }
  public void setDeviceSize(Dimension d) { deviceSize = d; }

  /** transform from device to map coordinates */
  public AffineTransform getAffineTransform() { return transform; }
  public void setAffineTransform(AffineTransform at) { transform = at; }

  public double[] getMapProjectionParams() { return projParams; }
  public void setMapProjectionParams(double[] p) { projParams = p; }

  /** the map box: minx, miny, maxx, maxy */
  public double[] getMBR() { return mbr; }
  public void setMbr(double[] mbr) { this.mbr = mbr; }

  public LiveFeature[] getLiveFeatures() { return liveFeatures; }
  public void setLiveFeatures(LiveFeature[] f) { liveFeatures = f; }

  public String[] getThemeNames() { return themeNames; }
  public void setThemeNames(String[] names) { themeNames = names; }

  public double getRotation() { return rotation; }
  public void setRotation(double r) { rotation = r; }

  public double getCurrentScale() { return currentScale; }
  public void setCurrentScale(double s) { currentScale = s; }

  /** drops the image data */
  public void clearImage()
  {
    imageData = null;
    imageSize = 0;
  }

  /**
   * Compresses pixels: the ints, big-endian, in a GZIP stream.
   */
  public static byte[] zipIntArray(int[] pixels) throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream(pixels.length);
    DataOutputStream dos = new DataOutputStream(
      new BufferedOutputStream(new GZIPOutputStream(bos)));
    for (int i = 0; i < pixels.length; i++)
      dos.writeInt(pixels[i]);
    dos.close();
    return bos.toByteArray();
  }
}
