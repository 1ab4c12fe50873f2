package oracle.xdo.common.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import oracle.xdo.common.log.Logger;

/**
 * Reads an image for the PDF generator. Baseline or progressive JPEG data with 1 or 3 components
 * is kept as it is (format 0, passed through as DCT data); the RAW form of RAWImageEncoder and
 * anything ImageIO reads are decoded into gray or RGB samples (format 1). Fully transparent
 * pixels, and pixels of the given mask colors, are given one key color that getTransparentColors
 * reports.
 */
public class ImageReader {
  private int mFormat;
  private int mWidth;
  private int mHeight;
  private int mComponents;
  private int mXRes = 72;
  private int mYRes = 72;
  private byte[] mBytes;
  private byte[] mSamples;
  private int[] mTransparentColors;

  /** Loads the image from a file path or a URL. */
  public boolean load(String uri) {
    try {
      File f = new File(uri);
      InputStream in = f.isFile() ? new FileInputStream(f) : new URL(uri).openStream();
      try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return load(out.toByteArray(), null);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      Logger.log("Cannot read the image " + uri + ": " + e, Logger.EXCEPTION);
      return false;
    }
  }

  public boolean load(byte[] data, int[] maskColors) {
    if (data == null || data.length < 12) {
      return false;
    }
    try {
      if ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 && readJPEGHeader(data)) {
        mFormat = 0;
        mBytes = data;
        mTransparentColors = null;
        return true;
      }
      int w, h;
      int[] px;
      boolean gray = false;
      if (data[0] == 'X' && data[1] == 'R' && data[2] == 'A' && data[3] == 'W') {
        w = int32(data, 4);
        h = int32(data, 8);
        px = new int[w * h];
        for (int i = 0; i < px.length; i++) px[i] = int32(data, 12 + i * 4);
      } else {
        BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
        if (bi == null) {
          return false;
        }
        w = bi.getWidth();
        h = bi.getHeight();
        px = bi.getRGB(0, 0, w, h, null, 0, w);
        gray = bi.getType() == BufferedImage.TYPE_BYTE_GRAY;
      }
      setSamples(w, h, px, gray, maskColors);
      return true;
    } catch (IOException e) {
      Logger.log(e, Logger.EXCEPTION);
      return false;
    }
  }

  private static int int32(byte[] b, int p) {
    return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
  }

  private static int int16(byte[] b, int p) {
    return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
  }

  // reads size, components and density from the markers; false when the data is not usable as is
  private boolean readJPEGHeader(byte[] b) {
    int p = 2;
    while (p + 9 < b.length && (b[p] & 0xff) == 0xFF) {
      int m = b[p + 1] & 0xff;
      int len = int16(b, p + 2);
      if (m == 0xE0 && b[p + 4] == 'J' && b[p + 5] == 'F' && b[p + 6] == 'I' && b[p + 7] == 'F' && b[p + 11] == 1) {
        mXRes = int16(b, p + 12);
        mYRes = int16(b, p + 14);
      } else if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
        mHeight = int16(b, p + 5);
        mWidth = int16(b, p + 7);
        mComponents = b[p + 9] & 0xff;
        return m <= 0xC2 && (b[p + 4] == 8) && (mComponents == 1 || mComponents == 3);
      }
      p += 2 + len;
    }
    return false;
  }

  private void setSamples(int w, int h, int[] px, boolean gray, int[] maskColors) {
    mFormat = 1;
    mWidth = w;
    mHeight = h;
    mComponents = gray ? 1 : 3;
    mTransparentColors = null;
    int key = -1;
    for (int i = 0; i < px.length; i++) {
      if (isTransparent(px[i], maskColors)) {
        key = px[i] & 0xffffff;
        break;
      }
    }
    if (key >= 0) {
      // the key color must not be one of the visible pixels
      for (boolean used = true; used; ) {
        used = false;
        for (int i = 0; i < px.length && !used; i++) {
          used = !isTransparent(px[i], maskColors) && (px[i] & 0xffffff) == key;
        }
        if (used) key = (key + 0x010101) & 0xffffff;
      }
      for (int i = 0; i < px.length; i++) {
        if (isTransparent(px[i], maskColors)) px[i] = key;
      }
      mComponents = 3;
      mTransparentColors = new int[] {key};
    }
    mSamples = new byte[px.length * mComponents];
    for (int i = 0, p = 0; i < px.length; i++) {
      if (mComponents == 1) {
        mSamples[p++] = (byte)px[i];
      } else {
        mSamples[p++] = (byte)(px[i] >> 16);
        mSamples[p++] = (byte)(px[i] >> 8);
        mSamples[p++] = (byte)px[i];
      }
    }
  }

  private static boolean isTransparent(int argb, int[] maskColors) {
    if ((argb >>> 24) == 0) {
      return true;
    }
    for (int i = 0; maskColors != null && i < maskColors.length; i++) {
      if ((argb & 0xffffff) == (maskColors[i] & 0xffffff)) return true;
    }
    return false;
  }

  /** 0 for JPEG data kept as it is, 1 for decoded samples. */
  public int getFormat() { return mFormat; }

  public int getWidth() { return mWidth; }

  public int getHeight() { return mHeight; }

  public int getNumberOfComponents() { return mComponents; }

  /** The key color (0xRRGGBB) of the transparent pixels, or null. */
  public int[] getTransparentColors() { return mTransparentColors; }

  /** The JPEG data (format 0). */
  public byte[] getBytes() { return mBytes; }

  public byte[] getGrayData() { return mSamples; }

  public byte[] getRGBData() { return mSamples; }

  public int getXResolution() { return mXRes; }

  public int getYResolution() { return mYRes; }
}
