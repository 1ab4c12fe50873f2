package oracle.xdo.common.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a java.awt.Image in the library's RAW form, which ImageReader reads back: the bytes
 * "XRAW", the width and height, then one ARGB int per pixel, row by row (all big-endian).
 */
public class RAWImageEncoder {
  static final byte[] MAGIC = {'X', 'R', 'A', 'W'};

  private OutputStream mOut;

  public RAWImageEncoder(OutputStream out) {
    mOut = out;
  }

  public void encode(Image img) throws IOException {
    BufferedImage bi;
    if (img instanceof BufferedImage) {
      bi = (BufferedImage)img;
    } else {
      img = new javax.swing.ImageIcon(img).getImage(); // waits until the pixels are loaded
      bi = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = bi.createGraphics();
      g.drawImage(img, 0, 0, null);
      g.dispose();
    }
    int w = bi.getWidth();
    int h = bi.getHeight();
    int[] px = bi.getRGB(0, 0, w, h, null, 0, w);
    DataOutputStream out = new DataOutputStream(mOut);
    out.write(MAGIC);
    out.writeInt(w);
    out.writeInt(h);
    byte[] row = new byte[w * 4];
    for (int y = 0; y < h; y++) {
      for (int x = 0, p = 0; x < w; x++) {
        int c = px[y * w + x];
        row[p++] = (byte)(c >>> 24);
        row[p++] = (byte)(c >> 16);
        row[p++] = (byte)(c >> 8);
        row[p++] = (byte)c;
      }
      out.write(row);
    }
    out.flush();
  }
}
