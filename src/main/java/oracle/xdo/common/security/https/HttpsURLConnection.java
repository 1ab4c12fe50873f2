/*
 * Sends one HTTP/1.0 request over a socket from HttpsURL.createConnection and buffers the whole
 * answer body in memory. setRequestMethod has to come before the first getInputStream, which
 * writes the request and reads status, headers and body; later calls return the same buffered
 * stream without network use, and disconnect closes the socket.
 */
package oracle.xdo.common.security.https;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An HTTP/1.0 request on a socket from HttpsURL.createConnection (plain or SSL, through the proxy
 * when one is set). getInputStream sends the request and gives the body of the answer; an answer
 * with status 400 or above throws IOException.
 */
public class HttpsURLConnection
{
  private final HttpsURL mURL;
  private String mMethod = "GET";
  private Socket mSocket;
  private InputStream mBody;

  public HttpsURLConnection(HttpsURL url)
  {
    mURL = url;
  }

  public void setRequestMethod(String method)
  {
    mMethod = method;
  }

  public InputStream getInputStream() throws IOException
  {
    if (mBody != null)
      return mBody;
    // With no explicit port the default is 443 for secure URLs and 80 otherwise, and the Host
    // header then carries no port.
    int port = (mURL.getPort() > 0) ? mURL.getPort() : (mURL.isSecure() ? 443 : 80);
    mSocket = HttpsURL.createConnection(mURL.getHost(), port, mURL.isSecure());
    OutputStream out = mSocket.getOutputStream();
    String host = mURL.getHost() + ((mURL.getPort() > 0) ? ":" + port : "");
    out.write((mMethod + " " + mURL.getFile() + " HTTP/1.0\r\nHost: " + host + "\r\nConnection: close\r\n\r\n")
                .getBytes("ISO-8859-1"));
    out.flush();

    InputStream in = mSocket.getInputStream();
    String status = readLine(in);
    String[] parts = status.split(" ");
    if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
      throw new IOException("Not an HTTP answer from " + host + ": " + status);
    long length = -1;
    // Headers end at the first empty line; only Content-Length is kept, so for a length of 1200
    // reading stops after 1200 bytes even if the socket stays open.
    for (String line = readLine(in); line.length() > 0; line = readLine(in))
    {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length"))
        length = Long.parseLong(line.substring(colon + 1).trim());
    }
    // The status is checked only after all headers are consumed.
    if (Integer.parseInt(parts[1]) >= 400)
      throw new IOException("HTTP " + status.substring(parts[0].length()).trim() + " for " + host + mURL.getFile());
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    // length -1 means unknown, so reading goes on to end of stream; otherwise each read asks for
    // at most the bytes still due and the loop ends when length reaches 0.
    for (int n; length != 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, length < 0 ? buf.length : length))) > 0; )
    {
      body.write(buf, 0, n);
      length -= (length > 0) ? n : 0;
    }
    mBody = new ByteArrayInputStream(body.toByteArray());
    return mBody;
  }

  public void disconnect()
  {
    try
    {
      if (mSocket != null)
        mSocket.close();
    }
    catch (IOException ex)
    {
      // closing only
    }
    mSocket = null;
  }

  // one header line without its CRLF
  private static String readLine(InputStream in) throws IOException
  {
    StringBuffer sb = new StringBuffer();
    // End of stream also ends a line, so a closed socket gives an empty string, which fails the
    // status check above.
    for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
      if (c != '\r')
        sb.append((char) c);
    return sb.toString();
  }
}
