/*
 * Collects servlet output in a ByteArrayOutputStream supplied by the caller instead of sending it
 * to a client, so the bytes can be read back once the servlet has written them.
 */
package oracle.lbs.webmapserver;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Servlet output stream that writes into a memory buffer.
 */
public class WMSServletOutputStream extends ServletOutputStream
{
  private ByteArrayOutputStream buffer;

  public WMSServletOutputStream(ByteArrayOutputStream buffer)
  {
    this.buffer = buffer;
  }

  public void write(int b)
  {
    buffer.write(b);
  }

  public void write(byte[] b, int off, int len)
  {
    buffer.write(b, off, len);
  }

  /** A memory buffer never blocks. */
  public boolean isReady()
  {
    return true;
  }

  /**
   * Non-blocking writes belong only to asynchronous requests, so registering a listener is
   * refused.
   */
  public void setWriteListener(WriteListener listener)
  {
    throw new IllegalStateException("not an asynchronous request");
  }
}
