package oracle.sdovis.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads base64 text from the underlying stream and returns the decoded bytes. Characters outside
 * the base64 alphabet (line breaks, blanks) are skipped; '=' ends the data.
 */
public class Base64InputStream extends FilterInputStream
{
  private int[] decoded = new int[3];
  private int avail = 0;
  private int pos = 0;
  private boolean eof = false;

  public Base64InputStream(InputStream in)
  {
    super(in);
  }

  private static int value(int c)
  {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
  }

  private void fill() throws IOException
  {
    int[] q = new int[4];
    int n = 0;
    while (n < 4 && !eof)
    {
      int c = in.read();
      if (c < 0 || c == '=')
        eof = true;
      else if (value(c) >= 0)
        q[n++] = value(c);
    }
    int bits = (q[0] << 18) | (q[1] << 12) | (q[2] << 6) | q[3];
    decoded[0] = (bits >> 16) & 0xff;
    decoded[1] = (bits >> 8) & 0xff;
    decoded[2] = bits & 0xff;
    avail = (n < 2) ? 0 : n - 1;
    pos = 0;
  }

  public int read() throws IOException
  {
    if (pos >= avail)
    {
      if (eof) return -1;
      fill();
      if (avail == 0) return -1;
    }
    return decoded[pos++];
  }

  /** Reads as many bytes as are available up to len, until the data ends. */
  public int read(byte[] b, int off, int len) throws IOException
  {
    int i = 0;
    for (; i < len; i++)
    {
      int c = read();
      if (c < 0) break;
      b[off + i] = (byte) c;
    }
    return (i == 0 && len > 0) ? -1 : i;
  }

  public long skip(long n) throws IOException
  {
    long i = 0;
    while (i < n && read() >= 0) i++;
    return i;
  }

  public int available() throws IOException
  {
    return avail - pos;
  }

  public boolean markSupported()
  {
    return false;
  }
}
