/*
 * Serves user and client requests for the map tile server and owns the process-wide server
 * instance that AdminServlet also reads. init resolves the web root, creates its tilecache folder,
 * starts a ColdStart thread that builds the MapCacheServer and loads admin tasks, and registers a
 * configuration MBean; until that thread assigns the static server field, every request is
 * answered with an error. doPost parses each request into a MapCacheRequest, increments a static
 * per-type counter and dispatches on the request type to image streaming, status, client
 * configuration, tile URL, coordinate transformation or info messages. Failures go through the
 * static reportError and reportException helpers, which AdminServlet also uses.
 */
package oracle.lbs.mapcache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.foi.foiUtil;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapcache.messages.MessagesBundle;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.InfoWorker;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mbeans.MCSConfig;
import oracle.mapviewer.share.util.LogFactory;
import oracle.spatial.geometry.JGeometry;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * <code>MCSServlet</code> is the java servlet that provides user and client
 * functionality to the MapTile Server. This includes servicing rendering and
 * status requests but not administrative requests. These are handled by
 * <code>AdminServlet</code>.
 * <p>
 * Responsible for routing user requests to the underlying map tile system through
 * the <code>MapCacheServer</code> object.
 * 
 * @see AdminServlet
 */
public class MCSServlet extends HttpServlet {
    private static Logger log =
        LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
    private static Logger accessLog = LogFactory.getLogger(LogFactory.LoggerEnum.ACCESS);

  /**
   * Static, assigned in init and read by ColdStart when it constructs the server; init makes it
   * end with the platform file separator.
   */
  static String webRootPath = null; // File system folder of web application

  /**
   * Captured from the first request that reaches doPost's initialisation step and kept for the
   * life of the class.
   */
  static public String baseURL = null; // URL of web application

  String nlStr = null;

  /**
   * Null until ColdStart succeeds; both servlets test it to decide whether a request can be
   * served.
   */
  public static MapCacheServer server = null;

  /**
   * Per-type request counters, public and static so other code can read them; each is incremented
   * in doPost before the request is handled, so requests that later fail are counted too.
   */
  public static long numTileUrlRequests = 0L;
  public static long numTileImageRequests = 0L;
  public static long numClientCfgRequests = 0L;
  public static long numCacheStatusRequests = 0L;
  public static long numCSTransformRequests = 0L;
  public static long numInfoMessagesRequests = 0L;

  /**
   * Creates the <code>MapCacheServer</code> and loads the admin tasks in a
   * separate thread, so that servlet initialization is not blocked.
   */
  static class ColdStart implements Runnable {
    public void run() {
      try {

        // The field is assigned only after the constructor returns, so a failed construction
        // leaves it null and every later request gets the not-started error.
        MCSServlet.server = new MapCacheServer(MCSServlet.webRootPath);
        // Runs only after the server has been assigned; if the constructor throws, task loading is
        // skipped.
        TileAdminTaskManager.loadTasks();
        log.info("*** Oracle MapTileServer started. ***");
      } catch (OMSException e) {
        // An OMSException is only logged; nothing retries the start.
        log.severe("!!! Oracle MapTileServer FAILED to start. !!!"); // just a
                                                                     // note,
                                                                     // can't
        // deal with a crash at this
        // point.
      }
    }
  }

  /**
   * Called by web container when starting the web application, the
   * <code>MCSServlet</code> web-app. Not called each time a request is made
   * but let's our initialization takes place.
   */
  public void init(ServletConfig config) throws ServletException {
    // Must run first so the servlet's config and context are available to the lines below and to
    // later calls.
    super.init(config);
                    
    
    // Web root path is the file system path of the web folder,
    // normally kept in mapviewer.war/
    webRootPath = config.getServletContext().getRealPath("/");

    // Guarantees a trailing separator so paths can be built by plain concatenation, e.g. where the
    // separator is "/" a root of /app becomes /app/ and the cache folder /app/tilecache.
    if (!webRootPath.endsWith(File.separator)) {
      webRootPath += File.separator;
    }

      log.info("MapTileServer root path:  " + webRootPath);

    // Create tilecache directory in web root
    String _cachePath = webRootPath + "tilecache";

    try {
      Util.createDirectory(_cachePath);
    } catch (OMSException me) {
        log.log(Level.SEVERE, "Map tile server failed to start!", me);

      // Returning here means ColdStart never runs, so the server stays null for the life of the
      // application and no MBean is registered.
      return;
    }

    this.nlStr = System.getProperty("line.separator");

    // Started on its own thread so init returns without waiting for the server to be built.
    new Thread(new ColdStart()).start();
      
    // Any Throwable from registration, e.g. an existing MBean under the same name, is only logged
    // as a warning and does not stop the tile server.
    try {
        MBeanServer mBeanServer = java.lang.management.ManagementFactory.getPlatformMBeanServer();
        MCSConfig mcsConfig = new MCSConfig();
        System.out.println("mbean domain: " + mBeanServer.getDefaultDomain());
        mBeanServer.registerMBean(mcsConfig,
                                  new ObjectName(mBeanServer.getDefaultDomain() + 
                                                 ":name=MCSConfig"));
        log.info("MCSConfig mbean regisred.");
      } catch (Throwable t) {
          log.warning(t.getMessage());
      }      
  }

  /**
   * Called when servlet is destroyed.
   * <p>
   * Logs the shutdown of the server.
   */
  public void destroy() {
    // Only logs; the static server and the counters are left as they are.
    if (server == null) {
        log.severe("No server instance found. MapTileServer didnt start properly?");
    }

    log.severe("!!! Oracle MapTileServer destroyed. !!!");
  }

  /**
   * Here all map tile requests are processed, which all begin with:
   * http://host:port/location_of_mcs/mcserver?request_type=srcrequest&optional_parameters
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    doPost(request, response);
  }

  /**
   * Main entry point for all user and client side requests.
   */
  public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // Escaped as HTML and read before the server check, so even the not-started error can be
    // wrapped for the caller's callback.
    String jsCallBackId =  StringEscapeUtils.escapeHtml(request.getParameter("callback_id"));

    // make sure the case initialization has worked
    if (server == null) {
      reportError(response, 
                  MSBundle.getMsg("MAPVIEWER-06036"),
                  jsCallBackId);
      return;
    }

    request.setCharacterEncoding("UTF-8");

    // Computed once from the first request and never refreshed, so later requests through another
    // host name or port still see the first value.
    if (baseURL == null) {
      baseURL = getBaseURL(request);
    }
   
    MapCacheRequest tileRequest = null;

    try {
      tileRequest = new MapCacheRequest(request);
        String requestLogStr = tileRequest.toXMLString();
        // The access log gets at most the first 15 characters of the request XML, e.g. a
        // 200-character string is cut to 15; the full text goes to the FINER diagnostic log.
        int len = 0;
        if (requestLogStr != null) {
            len = requestLogStr.length();
            if (len > 15)
                len = 15;
        }
        accessLog.finer("[mcs] recevied request: " + 
                        (requestLogStr != null ? requestLogStr.substring(0, len) : "null") + 
                        " ...");
        log.finer(requestLogStr);
      // Types handled only by AdminServlet, such as 2 to 4 or 6 to 9, match no case here and the
      // response is left without a body.
      switch (tileRequest.requestType) {
      case 0:
      case 1:
          numTileImageRequests++;
        // The server supplies the tile as an input stream, which streamImageData copies to the
        // response and closes.
        streamImageData(response, server.getMapImageStream(tileRequest), 
                        tileRequest);
        break;
      
      case 10:
          numCacheStatusRequests++;
        AdminServlet.sendTextResponse(foiUtil.getJSWrapper(server.getStatus(), 
                                                           tileRequest.jsCallBackId), 
                                      response);
        break;
        
      case 12:
          numClientCfgRequests++;
          String clientConfig = 
            server.getClientConfig(tileRequest.mapSourceList, 
                                   tileRequest.clientConfigFormat,
                                   tileRequest.requestURL);
          // Only format 4 is passed through the callback wrapper; every format is sent as
          // text/plain here, unlike AdminServlet, which puts some formats in its XML wrapper.
          if (tileRequest.clientConfigFormat == 4)
            clientConfig = foiUtil.getJSWrapper(clientConfig, 
                                                tileRequest.jsCallBackId);

          AdminServlet.sendTextResponse(clientConfig, 
                                        response);
        break;
        
      case 13:
        numTileUrlRequests++;
        AdminServlet.sendTextResponse(server.getTileURL(tileRequest), 
                                      response);
          break;
          
        case 16:
            numCSTransformRequests++;
            AdminServlet.sendTextResponse(transformCS(tileRequest), response);
          break;
          
      case 23:
          numInfoMessagesRequests++;
          AdminServlet.sendTextResponse(foiUtil.getJSWrapper(MessagesBundle.getInfoMessages(tileRequest.locale),
                                                             tileRequest.jsCallBackId), 
                                        response);
          break;
    
      }

      } catch (OMSException e1) {
          // Both catch branches pass the parsed request's callback id; if the MapCacheRequest
          // constructor itself threw, tileRequest is still null and no callback id is used.
          reportException(response, 
                            e1, log, tileRequest == null ? null : tileRequest.jsCallBackId);
      } catch (Exception e2) {
          // Exceptions other than OMSException are also logged at SEVERE before being reported.
          log.severe(e2.getMessage()); 
          reportException(response, 
                            e2, log, tileRequest == null ? null : tileRequest.jsCallBackId);
      }
  }

  /** Writes text to response as HTML. */
  private void sendHTMLResponse(String content, HttpServletResponse response) throws IOException {
    response.setContentType("text/html");
    
    PrintWriter pw = response.getWriter();
    pw.println(content);
    pw.close();
  }

  /**
   * Reports an error message back to the caller.
   */
  public static void reportError(HttpServletResponse response, 
                                 String errorMessage,
                                 String jsCallBackId) {
      try {
          // Errors go out as text/html through getJSWrapper with no error status set; a failure
          // while writing is printed to standard error, so this method never throws.
          response.setContentType("text/html");
          PrintWriter pw = response.getWriter();
          pw.print(foiUtil.getJSWrapper(errorMessage, jsCallBackId));
          pw.close();
      } catch (Exception exc) {
          exc.printStackTrace(System.err);
      }
  }
  
  public static void reportException(HttpServletResponse response, Exception e, Logger logger,
                                     String jsCallBackId) {

      PrintWriter pw = null;
      response.setContentType("text/xml");

      // The client sees the root cause's message, falling back to the exception itself when it has
      // no cause; the full stack trace is logged only at FINEST.
      String fullStackTrace = ExceptionUtils.getFullStackTrace(e);
      Throwable rootThrowable = ExceptionUtils.getRootCause(e);
      rootThrowable = rootThrowable == null ? e : rootThrowable;
      String errorMessage = "MCSServlet:" + rootThrowable.getMessage();

      try {
          pw = response.getWriter();
          if (errorMessage == null || errorMessage.length() == 0)
              errorMessage = "Cannot determine root cause. Please check MapViewer server log files.";
          
          // The message is placed unescaped inside an mcs_error element, and the whole document is
          // then passed through getJSWrapper with the callback id.
          String resp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><mcs_error>" + errorMessage + 
                          "</mcs_error>";
          resp = foiUtil.getJSWrapper(resp, jsCallBackId);
          pw.println(resp);
          // Logging is skipped entirely when the caller passes no logger.
          if (logger != null) {
              if (logger.isLoggable(Level.WARNING))
                  logger.log(Level.WARNING, resp);
              if (logger.isLoggable(Level.FINEST))
                  logger.log(Level.FINEST, fullStackTrace);
          }
          
      }  catch (Exception exc) {
          exc.printStackTrace(System.err);
    } finally {
      if (pw != null)
        pw.close();
    }
    
  }

 
  /**
   * Streams or pipes the content of the <code>InputStream</code> to the output
   * stream of the response. Normally used to transfer gif, png or jpeg images.
   */
  private void streamImageData(HttpServletResponse response,
                               InputStream is, MapCacheRequest tileRequest) {
    // Only the PNG, PNG8, JPEG and GIF stream formats are served; any other format closes the
    // input and returns without writing a body.
    int format = tileRequest.imageFormat;
    OutputStream os = null;
    // set right content type for the response
    switch (format) {
    case MapRequest.PNG_STREAM:
    case MapRequest.PNG8_STREAM:
      response.setContentType("image/png");
      break;
    case MapRequest.JPEG_STREAM:
      response.setContentType("image/jpeg");
      break;
    case MapRequest.GIF_STREAM:
      response.setContentType("image/gif");
      break;
    default:
      log.severe("cannot stream image data with unknown format");
      try {
        is.close();
      } catch (Exception e) {
      }
      return;
    }

    // httpHeaderExpires counts hours: a positive value sets Expires that many hours ahead, e.g. 2
    // gives now plus 7,200,000 ms; zero forbids caching with no-cache and an Expires date in the
    // past; a negative value adds no caching headers.
    if (tileRequest.httpHeaderExpires > 0)
      response.setDateHeader("Expires", System.currentTimeMillis() + (long) (tileRequest.httpHeaderExpires * 3600 * 1000));
    else if (tileRequest.httpHeaderExpires == 0) {
      response.addHeader("Cache-Control", "no-cache");
      response.addHeader("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
    }
    
    try {
      // writing out the content of stream to output stream
      os = response.getOutputStream();
      byte[] buf = new byte[2048];
      // Copies in 2048-byte chunks until read returns zero or the end-of-stream value -1.
      for (int len = is.read(buf); len > 0; len = is.read(buf))
        os.write(buf, 0, len);
    } catch (IndexOutOfBoundsException ie) {
      // ignored
    } catch (IOException e) {
        // Write failures, such as a client dropping the connection, are logged only at FINER;
        // unexpected exceptions at SEVERE.
        log.finer(e.getMessage());
    } catch (Exception e2) {
        log.severe(e2.getMessage());
    } finally {
      // Each close and flush sits in its own try so a failure in one still lets the others run;
      // the input is closed first, then the output is flushed and closed.
      try {
        is.close();
      } catch (Exception e) {
      }
      ;
      try {
        if (os != null)
          os.flush();
      } catch (Exception e) {
      }
      ;
      try {
        if (os != null)
          os.close();
      } catch (Exception e) {
      }
      ;
    }

  }

  /**
   * Returns the base URL of the web application's URL http://base_server/map
   */

  String getBaseURL(HttpServletRequest request) {
    // The scheme is always http whatever scheme the request used, and the port is always included
    // even when it is the default.
    return "http://" + request.getServerName() + ":" + 
      request.getServerPort() + request.getContextPath();
  }

  public static String transformCS(MapCacheRequest tileRequest) 
      throws OMSException {
      // Converts the request's geometry to the destination SRID through InfoWorker using the
      // request's data source; the text from geometryToString is wrapped for a callback only when
      // the request carries a callback id.
      JGeometry g = InfoWorker.processSRIDConversion(tileRequest.dataSource, 
                                                     tileRequest.geometry, 
                                                     tileRequest.dstSrid);        
      if (tileRequest.jsCallBackId == null)
          return foiUtil.geometryToString(g);
      else
          return foiUtil.getJSWrapper(foiUtil.geometryToString(g), tileRequest.jsCallBackId);
  }            
}
