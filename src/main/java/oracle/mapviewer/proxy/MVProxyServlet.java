/*
 * Relays a GET or POST to the http or https URL in the rtarget parameter and returns the fetched
 * body with the upstream content type. init loads outbound proxy settings and the allowed_hosts
 * list. process checks the target with isAllowedTarget and rebuilds the other parameters into a
 * URL-encoded query. That query goes in the URL for GET or in the body for POST, and the whole
 * reply is buffered in memory before it is written out. A disallowed target gets 403 before any
 * connection is made, and any exception while fetching gets 502.
 */
package oracle.mapviewer.proxy;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.mapserver.core.OMSException;

public class MVProxyServlet extends HttpServlet 
{
  /**
   * Outbound proxy host and port from the init parameters web_proxy_host and web_proxy_port; init
   * leaves system properties alone if either is null.
   */
  java.lang.String httpProxyHost;
  java.lang.String httpProxyPort;
  /** Hosts besides this server that may be relayed to: the init parameter allowed_hosts. */
  Set<String> allowedHosts = new HashSet<String>();
 
  public MVProxyServlet()  { 
    super();
  }

  /**
   * Load proxy server properties from the servlet init parameters
   * and install them as system properties.
   */
  public void init() throws javax.servlet.ServletException
  {
    ServletConfig config = getServletConfig();
    httpProxyHost = config.getInitParameter("web_proxy_host");
    httpProxyPort = config.getInitParameter("web_proxy_port");
    String hosts = config.getInitParameter("allowed_hosts");
    if (hosts != null)
      allowedHosts.addAll(Arrays.asList(hosts.toLowerCase().split("\\s*,\\s*")));
    // The proxy is installed only when both values are set and the host is longer than four
    // characters. System.setProperties replaces the properties of the whole JVM, while the
    // previous ones stay reachable as defaults of the new Properties.
    if (httpProxyHost != null && httpProxyPort != null && httpProxyHost.length() > 4) {
      Properties sysProps = new Properties(System.getProperties());
      sysProps.put("proxySet", "true");
      sysProps.put("proxyHost", httpProxyHost);
      sysProps.put("proxyPort", httpProxyPort);
      System.setProperties(sysProps);
    }
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) 
    throws javax.servlet.ServletException, java.io.IOException 
  {
    process(request, response, true);
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws java.io.IOException, javax.servlet.ServletException 
  {
    process(request, response, false);
  }

  
  public void process(HttpServletRequest request, HttpServletResponse response, boolean isGetMethod) 
    throws java.io.IOException, javax.servlet.ServletException 
  {
    // The request encoding has to be set before the first getParameter call, otherwise parameters
    // are already decoded with the container's default.
    request.setCharacterEncoding("UTF-8");
    String rtarget = request.getParameter("rtarget");
    // Missing or short targets throw an unchecked exception that reaches the container, not a
    // status code like the checks below.
    if (rtarget == null || rtarget.length() < 4)
      throw new IllegalArgumentException("required prameter 'rtarget' not specified.");
    if (!isAllowedTarget(rtarget, request)) {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
      return;
    }

    // encode the remaining name, value pairs into a single query string.
    Enumeration pNames = request.getParameterNames();

    String pValue;
    String pNameValues="";
    String pName;

    // Every parameter except rtarget (matched in any case) is emitted once per value, with the
    // name as is and the value URL-encoded in UTF-8. For example, a=1, a=2 and b="x y" yield
    // "a=1&a=2&b=x+y", in the order the container enumerates them.
    while (pNames.hasMoreElements()) {
      pName = (String)pNames.nextElement();
      if ("rtarget".equalsIgnoreCase(pName))
        continue;
      String[] pValues = request.getParameterValues(pName);
      for (int i = 0; i < pValues.length; i++) {
        pValue = pValues[i];
        if (pNameValues.length() > 0) 
          pNameValues += "&";
        pNameValues += pName+"="+java.net.URLEncoder.encode(pValue, "UTF-8");
      }
    }

    PrintWriter ogc_outs = null;
    java.io.BufferedInputStream ogc_inStream = null;
  
    byte[] outData = null;
    String contentType = null;
    try {
      // pass the parameters to the server specified at rtarget
      // and save the output into byte buffer
      String fURL = rtarget;
      if (isGetMethod)
        fURL += "?" + pNameValues; // required for doGet()
      java.net.URL u = new java.net.URL(fURL);
      java.net.HttpURLConnection ogc_con = (java.net.HttpURLConnection) u.openConnection();
      if (isGetMethod)
        ogc_con.connect(); // open the connection for GET.
      else {
        // setDoOutput must precede getOutputStream. The body is flushed and closed before the
        // response is read, and nulling the writer keeps the finally block from closing it again.
        ogc_con.setDoOutput(true);
        ogc_outs = new PrintWriter(ogc_con.getOutputStream());
        ogc_outs.print(pNameValues);
        ogc_outs.flush();
        ogc_outs.close();
        ogc_outs = null;
      }
      
      contentType = ogc_con.getContentType();

      // HttpURLConnection throws an IOException here for an error status, which the outer catch
      // turns into 502.
      ogc_inStream = 
        new java.io.BufferedInputStream(ogc_con.getInputStream());

      int readlen=0;
      byte[] tmpdata=null;
      try {
        java.io.ByteArrayOutputStream bout = 
                      new java.io.ByteArrayOutputStream();
        byte[] imgbuff = new byte[2048];
        // Copies in 2048-byte chunks until read returns -1 at end of stream (or 0), so the whole
        // reply sits in memory before anything is sent.
        while (0 < (readlen = ogc_inStream.read(imgbuff)))
          bout.write (imgbuff, 0, readlen);
        bout.close();
        tmpdata = bout.toByteArray();
      } catch (java.io.IOException ioex) {
        throw new OMSException(ioex);
      }

      outData = tmpdata;
      ogc_inStream.close();
      ogc_inStream = null;
    }
    catch (Exception errexception) {
      errexception.printStackTrace();
      // if any error occurs, report a gateway error status to the client
      response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
    }
    finally {
      if (ogc_inStream != null)
        ogc_inStream.close();
      if (ogc_outs != null)
        ogc_outs.close();
    }

    // write the fetched data to the client
    ServletOutputStream outStream = null;
    try {
      // An empty or missing body leaves the response without content, and the content type is then
      // not set.
      if (outData !=null && outData.length>0) {
        response.setContentType(contentType);
        response.setCharacterEncoding("UTF-8");

        outStream = response.getOutputStream();
        outStream.write(outData);
      }
    } catch (java.io.IOException e) {
      // do nothing 
    } finally {
      try {
        if (outStream != null)
          outStream.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * An http or https address on this server (the address and port the request came in on, or
   * loopback on that port) or on one of the allowed hosts.
   */
  private boolean isAllowedTarget(String target, HttpServletRequest request)
  {
    try {
      // Malformed URLs and unknown hosts raise IOException subclasses, so they count as not
      // allowed. Hosts in allowedHosts pass on their text alone, with no DNS lookup or port match.
      java.net.URL u = new java.net.URL(target);
      if (!u.getProtocol().equalsIgnoreCase("http") && !u.getProtocol().equalsIgnoreCase("https"))
        return false;
      if (allowedHosts.contains(u.getHost().toLowerCase()))
        return true;
      InetAddress a = InetAddress.getByName(u.getHost());
      int port = u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
      // Besides the port, the resolved address must be loopback or equal to the local address the
      // request came in on.
      return port == request.getLocalPort() &&
             (a.isLoopbackAddress() || a.equals(InetAddress.getByName(request.getLocalAddr())));
    } catch (java.io.IOException e) {
      return false;
    }
  }
}
