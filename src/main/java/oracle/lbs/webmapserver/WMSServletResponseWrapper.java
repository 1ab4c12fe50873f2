/*
 * Buffers everything a downstream servlet writes so a filter can read it back before it reaches
 * the client. Bytes from getOutputStream and from the lazily created writer both go into one
 * in-memory buffer, and getData flushes the writer before copying that buffer out. Content type
 * and length are recorded locally and also passed on to the wrapped response.
 */
package oracle.lbs.webmapserver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.mapviewer.share.util.LogFactory;

public class WMSServletResponseWrapper extends HttpServletResponseWrapper
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);
  private ByteArrayOutputStream output;
  private int contentLength;
  private String contentType;
  private boolean contentLengthSet = false;
  private PrintWriter writer;

  public WMSServletResponseWrapper (HttpServletResponse response)
  {
    super(response);

    output = new ByteArrayOutputStream();
  }

  public byte[] getData()
  {
    if (writer != null)
      writer.flush();
    return output.toByteArray();
  }

  public String getContentType()
  {
    return contentType;
  }

  public void setContentType( String ct )
  {
    contentType = ct;
    super.setContentType(ct);
  }

  public int getContentLength()
  {
    return contentLength;
  }

  public void setContentLength(int ct)
  {
    contentLength = ct;
    contentLengthSet = true;
    super.setContentLength(ct);
  }

  public ServletOutputStream getOutputStream()
  {
    // Each call returns a new stream object, but all of them write into the same buffer.
    return new WMSServletOutputStream(output);
  }

  public PrintWriter getWriter()
  {
    // Autoflush is on, and the response character encoding is used.
    if (writer == null)
    {
      // The writer is created once per wrapper over that buffer, using the response encoding or
      // the platform default charset when none is set. Autoflush acts only on println, printf and
      // format, which is why getData flushes before reading.
      String enc = getCharacterEncoding();
      Charset cs = (enc == null) ? Charset.defaultCharset() : Charset.forName(enc);
      writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), cs), true);
    }
    return writer;
  }
}
