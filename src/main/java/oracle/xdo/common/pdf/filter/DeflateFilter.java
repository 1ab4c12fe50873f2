/*
 * Compresses a whole byte array into zlib format in one call.
 */
package oracle.xdo.common.pdf.filter;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * FlateDecode (zlib) compression of stream data.
 */
public class DeflateFilter {
  public static byte[] deflate(byte[] data) {
    Deflater d = new Deflater(Deflater.DEFAULT_COMPRESSION);
    d.setInput(data);
    d.finish();
    ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 2 + 64);
    byte[] buf = new byte[8192];
    // Because finish() was already called, deflate drains the output in 8192-byte chunks until the
    // zlib trailer is written; end() then frees the native memory.
    while (!d.finished()) {
      out.write(buf, 0, d.deflate(buf));
    }
    d.end();
    return out.toByteArray();
  }
}
