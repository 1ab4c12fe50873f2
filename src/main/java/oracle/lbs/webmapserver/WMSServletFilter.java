/*
 * Routes each WMS request through four stages: parse, rewrite, forward and post-process. doFilter
 * wraps the request and response, then turns the query parameters into a WMSMapRequest through
 * parse and WMSParser. handleRequest then stores that request's XML form as an added xml_request
 * parameter before the rest of the chain runs. Downstream output lands in the buffering response
 * wrapper, so when the chain returns doFilter can inspect it and either copy it to the real
 * response or replace an embedded oms_error with a WMS service exception report. Parse failures
 * skip the chain and are answered by reportException or, for version 1.3.0, by
 * WMSCapabilities_130.
 */
package oracle.lbs.webmapserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.XMLHelper4Mapper;
import oracle.lbs.webmapserver.dtdelements.ServiceException;
import oracle.lbs.webmapserver.dtdelements.ServiceExceptionReport;
import oracle.lbs.webmapserver.v130.WMSCapabilities_130;
import oracle.mapviewer.share.util.LogFactory;

public class WMSServletFilter implements Filter
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);
  private static Logger accessLog =
    LogFactory.getLogger(LogFactory.LoggerEnum.ACCESS);
  // Map Request types.
  public static final int    GET_MAP = 1;
  public static final int    GET_CAPABILITIES = 2;
  public static final int    GET_FEATURE_INFO = 3;
  public static final int    GET_STYLES = 4;
  public static final int    UNKNOWN = 16;

  /**
   * Static and public, so every filter instance shares it and outside code can set it; getRootPath
   * only returns it.
   */
  public static String rootPath = null;
  // Name of the OracleMapViewer configuration file.
  public static String configFile = null;

  // Filter configuration instance.  Used to obtain init parameters, etc.

  private FilterConfig filterConfig = null;

  // Content Type definitions
  private static final String HTML_CTYPE     = "text/html;charset=UTF-8";
  private static final String XML_CTYPE      = "text/xml;charset=UTF-8";
  private static final String SEXML_CTYPE    =
                                 "application/vnd.ogc.se_xml;charset=UTF-8";
  private static final String CAPXML_CTYPE    =
                                 "application/vnd.ogc.wms_xml;charset=UTF-8";

  // Query Parameters.
  // Query Param - WMS version.  Used to determine how to parse the
  // query string
  public static final String WMS_VERSION             = "VERSION";
  public static final String WMS_OLD_VERSION         = "WMTVER";
  public static final String WMS_VERSION_DEFAULT     = "1.1.1";
  public static final String WMS_VERSION_100         = "1.0.0";
  public static final String WMS_VERSION_110         = "1.1.0";
  public static final String WMS_VERSION_111         = "1.1.1";

  public static final String WMS_VERSION_130         = "1.3.0";

  // Special version parameters.  I.e., 1.1 should default to 1.1.1.
  public static final String WMS_VERSION_11x          = "1.1";
  public static final String WMS_VERSION_13x          = "1.3";

  private static final String UTF8 = "UTF-8";


  public void init (FilterConfig filterConfig) throws ServletException
  {
    this.filterConfig = filterConfig;
  }

  public void destroy()
  {
    log.severe("!!! Oracle Web Map Server destroyed. !!!");
  }

  @SuppressWarnings("unchecked")
  public void doFilter (ServletRequest  req,
                        ServletResponse resp,
                        FilterChain     chain) throws ServletException,
                                                      IOException
  {
    // Both wrappers are created per request. The request wrapper lets handleRequest add
    // parameters, and the response wrapper buffers everything downstream writes so it can be
    // rewritten below.
    WMSServletRequestWrapper requestWrapper =
                new WMSServletRequestWrapper((HttpServletRequest) req);

    WMSServletResponseWrapper responseWrapper =
                new
                WMSServletResponseWrapper((HttpServletResponse) resp);

    accessLog.finer("[wms] received a request.");

    Enumeration enumeration;
    String paramName, paramValue;
    WMSMapRequest  newReq =  null;


    log.finest("In WMSServlet Filter");
    log.finest("request.getRemoteUser = " + ((HttpServletRequest) req).getRemoteUser());

    log.finest("request is " + requestWrapper.getQueryString());

    // Kept only to choose the error format. The name match ignores case, but the value must be
    // exactly "1.3.0" to get the 1.3.0 format. If the request has several spellings of the name,
    // the last one enumerated wins. WMTVER is not consulted here, unlike in parse.
    String wmsVer = null;

    // Get the WMS version from the request parameters.
    enumeration = req.getParameterNames();
    while (enumeration.hasMoreElements())
    {
      paramName = (String) enumeration.nextElement();
      paramValue = req.getParameter(paramName);

      if (paramName != null && paramValue != null &&
          paramName.equalsIgnoreCase(WMSServletFilter.WMS_VERSION))
      {
        wmsVer = paramValue;
      }
    }

    // Since there may be errors parsing the query string, we need
    // to instantiate this outside the try/catch clause.
    try {
      // On failure the method returns before the chain runs, so no downstream component sees a
      // request that could not be parsed.
      newReq = parse(requestWrapper, responseWrapper);
    } catch (OMSException omse) {
      // If there are errors parsing the MapRequest object, handle them
      // here.
      log.severe("Error processing request parameters");
      // Report the error in the 1.3.0 format
      if (wmsVer != null && wmsVer.equals(WMSServletFilter.WMS_VERSION_130)) {
        try {
          String serviceException = WMSCapabilities_130.ReportServiceException(omse, null);
          // The error goes straight to the unwrapped response; any exception while writing it is
          // swallowed, which can leave the response empty.
          resp.setContentType(XML_CTYPE);
          OutputStream os = resp.getOutputStream();
          os.write(serviceException.getBytes("UTF-8"));
          os.flush();
        } catch (Exception e ) {
          // Ignored
        }
      }
      else
        reportException(resp, omse);

      return;
    }

    // Must run before chain.doFilter so the xml_request parameter is already present when
    // downstream code reads the request.
    handleRequest((ServletRequest) requestWrapper, responseWrapper, newReq);

    // Downstream writes go into the wrapper's in-memory buffer, not to the client; nothing reaches
    // resp until the branches below copy or replace it.
    chain.doFilter(requestWrapper, responseWrapper);

    log.finer("Response Content-Type: " + responseWrapper.getContentType());

    log.finest(responseWrapper.getCharacterEncoding() + " winding up with WMSServletFilter");
    OutputStream os =   resp.getOutputStream();

    // The buffered content type decides the handling. Image types are copied unchanged, text types
    // are scanned for an embedded oms_error element, and any other type is copied unchanged with
    // its lengths logged.
    if (responseWrapper.getContentType().startsWith("image"))
    {
      resp.setContentType(responseWrapper.getContentType());
      os.write(responseWrapper.getData());
    }
    else
    if (responseWrapper.getContentType().startsWith("text"))
    {
      // The bytes are decoded with the wrapper's character encoding so the search below works on
      // characters rather than raw bytes.
      StringBuffer respStr=
        new StringBuffer(new String(responseWrapper.getData(), responseWrapper.getCharacterEncoding()));

      int errStartIdx = respStr.indexOf("<oms_error>");
      int errEndIdx = 0;
      String errMsg = null;

      if ( errStartIdx > 0 )
      {
        String errProcStr = null;
        String interpStr  = MSBundle.getMsg("MAPVIEWER-00003");
        // The end index adds 12, the length of "</oms_error>", so the extracted message keeps both
        // tags; for example, a closing tag starting at index 100 gives an end index of 112.
        errMsg = respStr.substring(errStartIdx, respStr.indexOf("</oms_error>")+12);

        log.finer("Error message is :" + errMsg);

        // If the error text contains the localized MAPVIEWER-00003 message, the report carries the
        // code LayerNotDefined; otherwise it has no code.
        if ( errMsg.indexOf(interpStr) > 0)
        {
          errProcStr = "LayerNotDefined";
        }

        // Report the error in the 1.3.0 format
        if (wmsVer != null && wmsVer.equals("1.3.0"))
        {
          try {
            String serviceException;
            // When a code was found, the 1.3.0 report uses the MAPVIEWER-04528 message instead of
            // the raw error text. No content type is set in this branch, so the one downstream set
            // on the wrapper, which passed it on to resp, stays in place.
            if (errProcStr != null)
              serviceException = WMSCapabilities_130.ReportServiceException(new OMSException(WMSBundle.getMsg("MAPVIEWER-04528")), errProcStr);
            else
              serviceException = WMSCapabilities_130.ReportServiceException(new OMSException(errMsg), null);
            os.write(serviceException.getBytes("UTF-8"));
          } catch (Exception e ) {
            // Ignored
          }
        }
        else
        {
          try
          {
            // Older versions get a ServiceExceptionReport typed as application/vnd.ogc.se_xml,
            // whose exception holds the oms_error text as CDATA.
            resp.setContentType(SEXML_CTYPE);

            ServiceExceptionReport report = new ServiceExceptionReport();
            ServiceException excep = new ServiceException();

            excep.addCDATASection(errMsg);
            if (errProcStr != null)
              excep.setCode(errProcStr);
            report.setServiceException(excep);
            report.print(os, UTF8);
          }
          catch (Exception exc)
          {
            log.log(Level.FINER, exc.getMessage(), exc);

            // If building or printing the report throws, the original buffered bytes are written
            // instead.
            os.write(responseWrapper.getData());
          }
        }
      }
      else
      {
        resp.setContentType(responseWrapper.getContentType());
        os.write(responseWrapper.getData());
      }
    }
    else
    {
      resp.setContentType(responseWrapper.getContentType());
      os.write(responseWrapper.getData());
      log.finer("Wrote resp of type:" + responseWrapper.getContentType() +
                " and len:" + responseWrapper.getContentLength() +
                " data length:" + responseWrapper.getData().length);
    }

    // Closing the real output stream ends the response body, so nothing after this filter can add
    // to it.
    os.flush();
    os.close();
  }

  /**
    Takes a wms request and parses it into a structured MapRequest object.

    @param   req request from browser
    @param   resp response to browser

    @return  newly created MapRequest object
  */
  @SuppressWarnings("unchecked")
  public static WMSMapRequest parse (ServletRequest req,
                                     ServletResponse resp
                                    ) throws OMSException
  {

    Properties         properties = new Properties();
    Enumeration        paramnames = req.getParameterNames();
    WMSMapRequest      result = null;
    String             key = null;
    String             val = null;
    WMSParser ps = null;

    // Parameter names are upper-cased as keys, so VERSION, version and Version all land on one
    // key; when more than one occurs, the one enumerated last overwrites the others.
    while (paramnames.hasMoreElements())
    {
      key = (String)paramnames.nextElement();
      val = req.getParameter(key);

      log.finest("req.ParamName = " + key + " req.ParamValue = " + val);

      if (key != null)
        properties.put(key.toUpperCase(), val);
    }
    try
    {
      // Create a parser object based on the WMS version being used.
      if (properties != null)
      {
        log.finest("Num parameters = " + properties.size());
      }
      else
      {
        log.finer("Null parameter string");
      }

      // The version is taken from VERSION, then from the older WMTVER, and defaults to 1.1.1 when
      // neither is present.
      String ver = properties.getProperty(WMS_VERSION);

      if ( ver == null )
      {
        ver = properties.getProperty(WMS_OLD_VERSION);
        if ( ver == null )
          ver = WMS_VERSION_DEFAULT;
      }

      log.finest("WMS Version = " + ver);

      // Only the short form "1.1" is widened here; for example VERSION=1.3 matches none of the
      // values below and is parsed as 1.1.1.
      if ( ver.equals(WMS_VERSION_11x) ) {
        ver = WMS_VERSION_111;
      }

      // Any version outside the four listed values, such as 1.2.0, gets a 1.1.1 parser rather than
      // an error.
      if (ver.equals(WMS_VERSION_100) ||
          ver.equals(WMS_VERSION_110) ||
          ver.equals(WMS_VERSION_111) ||
          ver.equals(WMS_VERSION_130) )
        ps = new WMSParser(ver);
      else
        ps = new WMSParser(WMS_VERSION_DEFAULT);

      if (ps != null)
      {
        result = ps.getMapRequest(properties);
        log.finest("Done parsing map request");
        if (result == null)
          log.finer(" null WMSMapRequest after parsing");
        else
          log.finer("Instantiated a WMSMapRequest object");
      }
    }
    catch (OMSException omse)
    {
      log.log(Level.SEVERE, omse.getMessage(), omse);
      throw omse;
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, e.getMessage(), e);
      // Every other failure is logged and rethrown wrapped in an OMSException, so callers handle
      // one exception type; doFilter catches only OMSException to produce its error report.
      throw new OMSException(e.getMessage(), e);
    }

    return result;
  }

  /**
    Sends an error message to the output stream.

    @param  response response output stream
    @param  error error message
  */
  public static void reportError(HttpServletResponse response, String error)
  {
    try
    {
      response.setContentType(XML_CTYPE);
      PrintWriter out = response.getWriter();
      // Writes the message inside an oms_error element after an XML declaration, through the
      // response writer. Any failure is printed to standard error rather than thrown.
      out.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> "+
                "<oms_error> " + error + "</oms_error>");
    }
    catch(Exception e)
    {
      e.printStackTrace(System.err);
    }
  }

  public static void reportException(ServletResponse resp, Exception e)
  {
    // The full stack trace, not just the message, is printed into this in-memory writer and
    // becomes the report text.
    StringWriter _writer   = new StringWriter(4096);
    PrintWriter  _iowriter = new PrintWriter(_writer);

    String       errXML = null;

    OutputStream out = null;

    String       errCodePN = null;
    String       errCodeFI = null;

    errCodePN = WMSBundle.getMsg("WMS-160-SRIDERR");
    errCodeFI = WMSBundle.getMsg("WMS-161-FRMTERR");

    resp.setContentType(SEXML_CTYPE);
    try
    {
      out = resp.getOutputStream();
      e.printStackTrace(_iowriter);

      // Are we able to determine if the error is a wrong srid or format.
      String errCode = null;
      String errStr = e.getMessage();
      // A code is set only when the message equals one of the two bundle messages exactly; the
      // format check runs second, so it would win if both matched.
      if (errStr != null)
      {
        if (errStr.equals(errCodePN))
          errCode = errCodePN;
        if (errStr.equals(errCodeFI))
          errCode = errCodeFI;
      }

      errXML = null;

      // Entity removal runs on the whole stack trace text. Only OMSException instances get that
      // text wrapped in oms_error; for any other exception errXML stays null.
      StringBuffer sbStr = XMLHelper4Mapper.removeXMLEntities(new StringBuffer( _writer.toString()));

      if (e instanceof OMSException)
      {
        errXML = "<oms_error>" + sbStr.toString() + "</oms_error>";
      }

      ServiceExceptionReport report = new ServiceExceptionReport();
      ServiceException excep = new ServiceException();

      excep.addCDATASection(errXML);
      if (errCode != null)
        excep.setCode(errCode);
      report.setServiceException(excep);
      report.print(out, UTF8);
    }
    catch(Exception exc)
    {
      exc.printStackTrace(System.err);
    }
    finally
    {
      // Errors while closing are swallowed, including the case where out is still null because
      // getOutputStream failed.
      try
      {
        out.close();
         _writer.close();
        _iowriter.close();
      }
      catch (Exception exc)
      {
        // Ignore any errors closing streams.
      }
    }
  }

  /**
   *
   * @param   response    response to send the XML to
   * @param   xml         XML document
   * @throws  IOException
   */
  private void sendXMLResponse(String xml, HttpServletResponse response)
    throws IOException
  {
    // The writer is closed after one println, so later writes through it are lost.
    response.setContentType(XML_CTYPE);
    PrintWriter out = response.getWriter();
    out.println(xml);
    out.close();
  }

  public static String getRootPath()
  {
    return rootPath;
  }

  String getBaseURL(HttpServletRequest req)
  {

    // The URL always uses the http scheme with the server name, port and context path; the servlet
    // path and query string are left out.
    return "http://" + req.getServerName() + ":" + req.getServerPort() +
    req.getContextPath();
  }

  void sendPlainInfoResponse( String msg,
                              HttpServletResponse response
                             ) throws IOException
  {
    // Sends msg as UTF-8 HTML and closes the writer, ending the response body.
    response.setContentType(HTML_CTYPE);

    PrintWriter out = response.getWriter();

    out.println(msg);
    out.close();
  }

  /**
  * For a request with parameters set get the MapRequest object in XML
  * and add it to the httpRequest so that MapController can extract it as a
  * parameter by the name: xml_request
  *
  *     @param req request from browser
  *     @param resp response to browser
  *     @param mapReq Map request object
  */
  static void handleRequest (
                      ServletRequest req,
                      ServletResponse resp,
                      WMSMapRequest mapReq)
  {
    // Picks the converter from the parsed request. Requests for which isMVRequest is true supply
    // their XML directly, and GET_MAP and GET_FEATURE_INFO match ignoring case. GET_CAPABILITIES
    // matches as a case-sensitive prefix, and any other request type leaves xml_str null, so no
    // parameter is added. The req argument must be a WMSServletRequestWrapper, because the
    // parameter is added through that cast.
    String xml_str = null;

    if (mapReq != null)
    {
      if (mapReq.isMVRequest())
      {
        xml_str = mapReq.getMVXMLRequest();
      }
      else
      {
        if (mapReq.getRequest().equalsIgnoreCase("GET_MAP"))
        {
          log.finest("Calling toXMLMapRequest");
          xml_str = mapReq.toXMLMapRequest();
        }
        else
        {
          if (mapReq.getRequest().startsWith("GET_CAPABILITIES"))
          {
            log.finest("Calling toXMLCapabilitiesRequest");
            xml_str = mapReq.toXMLCapabilitiesRequest();
          }
          else
          {
            if (mapReq.getRequest().equalsIgnoreCase("GET_FEATURE_INFO"))
            {
              log.finest("Calling toXMLFeatureInfoRequest");
              xml_str = mapReq.toXMLFeatureInfoRequest();
            }
          }
        }
      }
    }

    // If we created an xml string, add it as a parameter
    if (xml_str != null)
    {
      // Add the map request object to the httpServletRequest
      ((WMSServletRequestWrapper) req).addParameter(
                                   "xml_request",
                                   xml_str);

      log.finest("Added xml_request parameter" + xml_str);
    }
    else
    {
      log.finer("Null xml_request returned by toXML*Request");
    }
  }
}
