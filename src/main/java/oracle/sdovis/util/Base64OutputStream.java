package oracle.sdovis.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the bytes given to it as base64 text. flush() ends the encoding (pads the last group),
 * so the text is complete after flush or close.
 */
public class Base64OutputStream extends FilterOutputStream
{
  private static final char[] ALPHABET =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  private int[] group = new int[3];
  private int count = 0;
  private int column = 0;
  private boolean lineBreaks;

  public Base64OutputStream(OutputStream out)
  {
    this(out, false);
  }

  /**
   * @param lineBreaks when true a line break follows every 76 characters
   */
  public Base64OutputStream(OutputStream out, boolean lineBreaks)
  {
    super(out);
    this.lineBreaks = lineBreaks;
  }

  public void write(int b) throws IOException
  {
    group[count++] = b & 0xff;
    if (count == 3)
      encodeGroup();
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    for (int i = 0; i < len; i++)
      write(b[off + i]);
  }

  private void encodeGroup() throws IOException
  {
    int n = (group[0] << 16) | ((count > 1 ? group[1] : 0) << 8) | (count > 2 ? group[2] : 0);
    char[] c = new char[4];
    c[0] = ALPHABET[(n >> 18) & 63];
    c[1] = ALPHABET[(n >> 12) & 63];
    c[2] = count > 1 ? ALPHABET[(n >> 6) & 63] : '=';
    c[3] = count > 2 ? ALPHABET[n & 63] : '=';
    for (int i = 0; i < 4; i++)
      out.write(c[i]);
    count = 0;
    column += 4;
    if (lineBreaks && column >= 76)
    {
      out.write('\n');
      column = 0;
    }
  }

  public void flush() throws IOException
  {
    if (count > 0)
      encodeGroup();
    out.flush();
  }

  public void close() throws IOException
  {
    flush();
    out.close();
  }
}
