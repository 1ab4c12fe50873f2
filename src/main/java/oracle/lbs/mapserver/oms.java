/*
 * Serves map, metadata and administration requests over HTTP. doGet forwards to doPost, which
 * answers the getv, getsysinfo and sty parameters directly and otherwise parses the xml_request
 * parameter. Element names in that document pick the path: map_request is rendered by the shared
 * MapServer, info_request and wms_feature_info_request go to worker classes, and non_map_request
 * children map through getRequestType to a code whose handler returns an XML string. The static
 * server field is shared state: init and restart build it on a background ColdStart thread,
 * destroyMV clears it, and doPost refuses every request while it is null. Failures become
 * oms_error XML.
 */
package oracle.lbs.mapserver;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.foi.FOIServlet;
import oracle.lbs.foi.foiUtil;
import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.cache.MapCache;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapcommon.StyleImageRequest;
import oracle.lbs.mapserver.core.FeatureInfoWorker;
import oracle.lbs.mapserver.core.InfoWorker;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.MapperConfig;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.core.WMSConfig;
import oracle.lbs.mapserver.core.XMLHelper4Mapper;
import oracle.lbs.mbeans.OMSConfig;
import oracle.lbs.util.IPMonitor;
import oracle.lbs.webmapserver.WMSCapabilities;
import oracle.lbs.webmapserver.v130.WMSCapabilities_130;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ThemeStyleInfo;
import oracle.sdovis.util.TopThemeQueries;
import oracle.sdovis.util.UserIdentity;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
*  MapViewer servlet. Handles version and system info requests, style image
*  requests, XML map requests, info requests, WMS GetFeatureInfo requests
*  and the non-map (admin) requests sent in the <code>xml_request</code>
*  parameter.
*/
public class oms extends HttpServlet{
	/**
	 * Main logger for startup, shutdown and error stack traces; accessLog records at FINER level
	 * which kind of request arrived, including the first 80 characters of each XML request.
	 */
	public static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);
	public static Logger accessLog = LogFactory.getLogger(LogFactory.LoggerEnum.ACCESS);

	/**
	 * Codes for the child element of a non_map_request, as returned by getRequestType and switched
	 * on in doPost; the numbering has gaps, so code must compare against these constants rather
	 * than rely on a contiguous range.
	 */
	public final static int DATA_SOURCE_EXISTS		= 1;
	public final static int ADD_DATA_SOURCE			= 2;
	public final static int ADD_IMAGE_MARKER		= 3;
	public final static int MARKER_STYLE_EXISTS		= 4;
	public final static int SET_MAP_SERVER_VERBOSE	= 5;
	public final static int ADD_STYLE				= 6;
	public final static int CLEAR_CACHE				= 7;
	public final static int REDEFINE_DATA_SOURCE	= 8;
	public final static int LIST_DATA_SOURCES		= 9;
	public final static int REMOVE_DATA_SOURCE		= 10;
	public final static int LIST_MAPS				= 11;
	public final static int LIST_PREDEFINED_THEMES	= 12;
	public final static int LIST_STYLES				= 13;
	public final static int ADD_IMAGE_AREA			= 14;
	public final static int LIST_THEME_STYLES       = 15;
	public final static int LIST_THEME_COLUMNS      = 16;
	public final static int GET_THEME_INFO          = 17;
	public final static int INFO_REQUEST			= 21;
	public final static int GET_CAPABILITIES_REQUEST = 22;
	public final static int CLEAR_THEME_CACHE		= 23;
	public final static int DELETE_STYLE            = 24;
	public final static int EDIT_CONFIG_FILE        = 27;
	public final static int ACCEPT_CONFIG_FILE      = 28;
	public final static int LIST_WORKSPACE_NAME     = 29;
	public final static int LIST_WORKSPACE_SESSION  = 30;
	public final static int NUMBER_AVAILABLE_MAPPERS = 31;
	public final static int GET_STATS               = 32;
	public final static int GET_TOP_THEMES          = 33;
	public final static int RESET_TOP_THEMES        = 34;
	public final static int METADATA_CHANGED        = 35;
	
	/**
	 * Code for the restart element, handled by restart() and allowed in doPost only for admin
	 * callers.
	 */
	public final static int RESTART				    = 99;

	/**
	 * The live map server shared by every request and by the static helpers; it is null until a
	 * ColdStart run succeeds, and destroyMV and restart set it back to null, so doPost checks it
	 * before reading any parameter.
	 */
	public static MapServer server = null;
	/**
	 * Root directory of the web application: the web_root_path init parameter if given and
	 * non-empty, otherwise the real path of the servlet context root; exposed through
	 * getWebRootPath.
	 */
	public static String webRootPath = null;
	/**
	 * Value of the oms_config init parameter, passed unchanged to MapServerImpl by ColdStart; when
	 * it is null or empty, init only logs that the default location is used.
	 */
	public static String configFile = null;

	/**
	 * All content types declare UTF-8, matching the request encoding that doPost sets before
	 * reading parameters.
	 */
	private final static String HTML_CTYPE = "text/html;charset=UTF-8";
	private final static String XML_CTYPE  = "text/xml;charset=UTF-8";
	private final static String TEXT_CTYPE = "text/plain;charset=UTF-8";

	/**
	 * Management bean registered under "<default domain>:name=OMSConfig" in init and unregistered
	 * in destroy; it is null before registration and after destroy.
	 */
	private OMSConfig mbean=null;
	private final static String WMS_CAPABILITIES_REQUEST = "wms_capabilities_request";

	/**
	 * Media type for WMS capabilities documents, used unless the WMS configuration asks for
	 * text/xml instead.
	 */
	private final static String CAPXML_CTYPE = "application/vnd.ogc.wms_xml;charset=UTF-8";

	/**
	 * Platform line separator, read once in init.
	 */
	private static String nlStr;

	/**
	 * Builds the map server from configFile off the request thread and publishes it in the static
	 * server field only on success. If construction throws OMSException, server stays null and
	 * every request keeps getting the MAPVIEWER-00017 error until a later restart succeeds.
	 */
	static class ColdStart implements Runnable{
		public void run(){
			try{
				server = new MapServerImpl(configFile);
				log.info("*** Oracle MapViewer started. ***");
			}
			catch(OMSException e){
				log.severe("!!! Oracle MapViewer FAILED to start. !!!");
			}
		}
	}

	/**
	 * Startup order matters: the root path and config file name must be set before ColdStart reads
	 * configFile, and any previous server is torn down before a new one starts. The method returns
	 * without waiting for ColdStart, so early requests can still find server null. MBean
	 * registration comes last, and a failure there is only logged, so it does not stop the servlet
	 * from starting.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
        webRootPath = config.getInitParameter("web_root_path");
        if (webRootPath == null || webRootPath.length() == 0)
            webRootPath = config.getServletContext().getRealPath("/");
        log.info("oms root path:  " + webRootPath);

		oms.configFile = config.getInitParameter("oms_config");
		if (oms.configFile == null || oms.configFile.length() == 0)
			log.config("Using config file at the default location.");

		nlStr = System.getProperty("line.separator");

		// The static server outlives a servlet instance, so a second init in the same class loader
		// first stops the old server and its socket listener.
		if (server != null)
			destroyMV();

		// the configuration is loaded and parsed on a separate thread
		Thread ct = new Thread(new ColdStart());
		// start() returns at once; the new server appears in the static field only when the thread
		// finishes.
		ct.start();

		try
		{
			// Registers in the platform MBean server's default domain; destroy rebuilds the
			// identical name to find it again. Registering a name already in use throws, which the
			// Throwable handler turns into a warning.
			MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();
			mbean = new OMSConfig();
			System.out.println("mbean domain: " + mbs.getDefaultDomain());
			ObjectName oname = new ObjectName(mbs.getDefaultDomain() +":name=OMSConfig"); // Object Name
			mbs.registerMBean(mbean, oname);
			log.info("OMSConfig mbean regisred.");
		}
		catch (Throwable e)
		{
			log.log(Level.WARNING, "Cannot register OMSConfig mbean.", e);
		}
	}

	/**
	 * Shuts the map server down first, then unregisters the management bean if this instance
	 * registered one.
	 */
	public void destroy()
	{
		destroyMV();
		if (mbean != null)
		{
			try
			{
				MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();
				ObjectName oname = new ObjectName(mbs.getDefaultDomain() +":name=OMSConfig");
				// Checking isRegistered first avoids an exception when init failed to register the
				// bean or it was removed elsewhere.
				if (mbs.isRegistered(oname))
					mbs.unregisterMBean(oname);
			}
			catch (Throwable e)
			{
				log.log(Level.WARNING, "Cannot unregister OMSConfig mbean.", e);
			}
			mbean = null;
		}
	}

	/**
	 * Static teardown shared by init, destroy and restart: destroys the current configuration,
	 * stops the socket listener and clears server. With no live server only an error is logged;
	 * the shut-down warning is logged in both cases.
	 */
	public static void destroyMV()
	{
		if (server == null)
		{
			log.severe("No live server instance to destroy. ");
		}
		else
		{
			// getConfig can be null when no configuration was loaded, so the destroy call is
			// guarded.
			if (RealWorker.getConfig() != null)
				RealWorker.getConfig().destroy();
			server.stopSocketListener(); // stop the socket listener if any
			server = null;
		}
		log.warning("Oracle MapViewer shut down.");
	}

	/**
	 * GET and POST requests carry the same parameters and are handled identically.
	 */
	public void doGet(HttpServletRequest request,
	HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	/**
	 * Dispatches in a fixed precedence: getv, then getsysinfo, then sty, then the xml_request
	 * document, so a request carrying both getv and sty gets only the version string. Within the
	 * document, map_request wins over info_request, which wins over wms_feature_info_request; only
	 * after those come the IP filter and the non_map_request codes. Each branch writes its own
	 * response and returns.
	 */
	public void doPost(HttpServletRequest request,
	HttpServletResponse response) throws ServletException, IOException
	{
		String ctxPath = request.getContextPath();
		UserIdentity uids = null;
		MapRequest mr = null;
		MapResponse mresponse = null;
		int type = -1;
		String requestString = null;
		XMLDocument xmlDoc;
		String callbackID = null;

		// Placeholder; the real admin flag is computed after the parameter-based requests have
		// been answered.
		boolean isAdmin = true;

		// Checked before anything else, including the version request, because every branch below
		// reads the server or its configuration.
		if (server == null)
		{
			reportError(response, MSBundle.getMsg("MAPVIEWER-00017"));
			return;
		}

		// Must run before the first getParameter call, since the container fixes the parameter
		// decoding when parameters are first read.
		request.setCharacterEncoding("UTF-8");

		// process server info requests

		String getv = request.getParameter("getv");
		if (getv != null && getv.length() > 0)
		{
			accessLog.finer("[oms] received request: 'getv'.");
			sendHTMLResponse(RealWorker.getConfig().versionString, response);
			return;
		}

		String gets = request.getParameter("getsysinfo");
		if (gets != null && gets.length() > 0)
		{
			// Users in the map_admin role see every system property; everyone else gets the
			// filtered list from getPublicSystemInfo.
			accessLog.finer("[oms] received request: 'getsysinfo'.");
			// output mapviewer config info
			if (request.isUserInRole("map_admin"))
				sendHTMLResponse(getSystemInfo(), response);
			else
				sendHTMLResponse(getPublicSystemInfo(), response);
			return;
		}

		// process style image requests
		String requestSty = request.getParameter("sty");
		if (requestSty != null && requestSty.length() > 0)
		{
			accessLog.finer("[oms] received request: 'sty'.");
			try
			{
				processStyleImageRequest(  requestSty, request, response );
			}
			catch( OMSException e )
			{
				reportException(response, e, log);
			}
			return;
		}

		// Determine specific authenticated user ID info if any
		uids = getAuthenticatedUserIds(request, log);
		
		// check admin role
		final String contextObject = "/mapadmin";
		String ro =  request.getRequestURI();
		// When role enforcement is off, every caller counts as admin. Otherwise the user needs the
		// map_admin role and a URI containing the context path followed by /mapadmin; for context
		// "/mv", "/mv/mapadmin/omserver" qualifies while "/mv/omserver" does not.
		isAdmin = !MapperConfig.getEnforceSecurityRoleFlag() ||
			(request.isUserInRole("map_admin") && ro.lastIndexOf(ctxPath + contextObject) >= 0);

		try
		{
			// One-element array used as an out-parameter so getXMLDocument can hand back both the
			// parsed document and the trimmed raw XML text, which the map request, ADD_STYLE and
			// ACCEPT_CONFIG_FILE need.
			String[] requestStrArr = new String[1];
			// Throws OMSException when xml_request is missing, empty or unparsable; the outer
			// handler turns that into an oms_error response.
			xmlDoc = getXMLDocument(request, requestStrArr);
			requestString = requestStrArr[0];
			// To enhance logging
			if (requestString != null)
			{
				int len = requestString.length();
				// Only a prefix is logged: a 200-character request logs characters 0 to 79
				// followed by " ...", while a 30-character one is logged whole.
				if (len >= 80)
					len = 80;
				accessLog.finer("[oms] received request: " + requestString.substring(0, len) + " ...");
			}

			callbackID = request.getParameter("callback_id");
			// A blank callback_id is treated as absent, so the map response is sent as plain XML
			// rather than wrapped for script.
			if (callbackID != null && callbackID.trim().length() == 0)
				callbackID = null;

			if(isMapRequest(xmlDoc)) // process spatial data retrieval request
			{
				// Filled in lazily from the first request that needs it, using that request's
				// host, port and context path; later requests reuse the stored value even if they
				// arrive under another host name.
				if (RealWorker.getConfig().imageBaseURL == null)
				{
					// Try to fill in
					RealWorker.getConfig().imageBaseURL = getBaseURL(request) + "/images/";
				}

				mr = getMapRequest(xmlDoc, request);
				mr.setOriginalXMLRequest(requestString);
				// uids is null when no user name was found; the identity is attached only to map
				// requests.
				mr.setUserIdentity(uids);

				// render the map
				try
				{
					// Unknown data sources are rejected before rendering, with the MAPVIEWER-00019
					// message.
					if (!server.mapDataSourceExists(mr.getMapDataSource()) )
						throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));

					try
					{
						// The counter is incremented before rendering, so failed renderings are
						// counted too.
						RealWorker.getConfig().numMapRequests ++;
						mresponse = server.renderMap(mr);
					}
					catch (OMSException e)
					{
						reportException(response, e, log);
						return;
					}
				}
				catch (OMSException e)
				{
					reportException(response, e, log);
					return;
				}

				// Stream it back to the client
				switch (mr.getImageFormat())
				{
					// serialized response object
					case MapRequest.JAVA_IMAGE:
					case MapRequest.GIF:
					case MapRequest.BMP:
					case MapRequest.JAVA_IMAGE_COMPRESSED:
						// Writes the whole MapResponse as a Java serialized object, so the client
						// must deserialize it with compatible classes.
						sendMapResponseAsObject(mresponse, response);
						break;

					// XML (or JavaScript-wrapped) response
					case MapRequest.GIF_URL:
					case MapRequest.BMP_URL:
					case MapRequest.FLASH_XML:
					case MapRequest.PNG_URL:
					case MapRequest.SVG_URL:
					case MapRequest.SVGTINY_URL:
					case MapRequest.JPEG_URL:
					case MapRequest.PNG8_URL:
					case MapRequest.SVGZ_URL:
					case MapRequest.PDF_URL:
						// URL formats return an XML description of the rendered map; with a
						// callback_id it is wrapped as script text.
						sendMapResponseAsXML(mresponse, response, callbackID);
						break;

					// raw image data
					case MapRequest.GIF_STREAM:
					case MapRequest.PNG_STREAM:
					case MapRequest.SVG_STREAM:
					case MapRequest.SVGTINY_STREAM:
					case MapRequest.JPEG_STREAM:
					case MapRequest.PNG8_STREAM:
					case MapRequest.SVGZ_STREAM:
					case MapRequest.PDF_STREAM:
						// Stream formats send the image content itself, with a content type chosen
						// in streamImageData.
						streamImageData(mresponse,response);
						break;
					// An unrecognised image format leaves the response body empty.
					default:
						break;
					}  // end of switch

					return; // get out
			}  // end of processing map_request

			// non-map request, such as data source exists
			if (isInfoRequest(xmlDoc))
			{
				try
				{
					RealWorker.getConfig().numInfoRequests ++;
					// Any exception from the info worker, not only OMSException, becomes an
					// oms_error response.
					processInfoRequest(xmlDoc, response);
				}
				catch (Exception e)
				{
					reportException(response, e, log);
				}
				return;
			}

            if( isWMSGetFeatureInfoRequest(xmlDoc) )
            {
              try
              {
					processWMSGetFeatureInfoRequest(xmlDoc,response) ;
              }
              catch( Exception e )
              {
					reportException(response, e, log);
              }
              return;
            }

            // The address filter applies only to non_map_request documents; map, info and
            // feature-info requests have already returned above.
            if( !IPMonitor.allow( request.getRemoteAddr() ) )
			{
				reportError( response, "Your IP address is not allowed for admin request." ) ;
				return;
			}

			String ans = null;
			// Throws for an unrecognised element, and that OMSException reaches the outer handler;
			// a code with no case below leaves ans null, so nothing is written.
			type = getRequestType( xmlDoc );
			try
			{
				switch (type)
				{
					case DATA_SOURCE_EXISTS:
						ans = dataSourceExists( xmlDoc );
					break;

					case ADD_DATA_SOURCE:
						// The admin-request counter is bumped whether or not the caller is allowed
						// to proceed.
						RealWorker.getConfig().numAdminRequests++;
						// When denied, reportError has already written the response and ans stays
						// null, so the tail of doPost writes nothing more; the other admin-only
						// cases follow the same pattern.
						if (isAdmin)
							ans = addDataSource( xmlDoc );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;

					case ADD_IMAGE_MARKER:
						// The admin flag is passed down because non-admin callers may only
						// register images given by a server-relative URL.
						ans = addImageMarker( xmlDoc, request, isAdmin );
					break;

					case ADD_IMAGE_AREA:
						ans = addImageArea( xmlDoc, request, isAdmin );
					break;

					case MARKER_STYLE_EXISTS:
						ans = markerStyleExists( xmlDoc );
					break;

					case SET_MAP_SERVER_VERBOSE:
						ans = setMapServerVerbose( xmlDoc );
					break;

					case ADD_STYLE:
                        ans = addStyle( xmlDoc, requestStrArr[0] );
					break;

					case CLEAR_CACHE:
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = clearCache( xmlDoc );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;
		
					case CLEAR_THEME_CACHE:
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = clearThemeCache(xmlDoc);
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;
					
					case REDEFINE_DATA_SOURCE:
					{
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = redefineDataSource( xmlDoc );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					}
					break;

					case LIST_DATA_SOURCES:
						RealWorker.getConfig().numAdminRequests++;
						// Non-admin callers get the list with connection details removed by
						// listDataSources.
						if (isAdmin)
							ans = listDataSources( xmlDoc, true );
						else
							ans = listDataSources( xmlDoc, false );
					break;

					case REMOVE_DATA_SOURCE:
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = removeDataSource( xmlDoc );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;

                	case EDIT_CONFIG_FILE:
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = startEditConfigFile( ctxPath );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;

					case ACCEPT_CONFIG_FILE:
						RealWorker.getConfig().numAdminRequests++;
						// The whole trimmed xml_request text, whose root is MapperConfig, becomes
						// the new configuration file content.
						if (isAdmin)
							ans = acceptConfigFile( requestStrArr[0] );
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));							
					break;

					case LIST_MAPS:
						ans = listMaps( xmlDoc );
					break;

					case LIST_PREDEFINED_THEMES:
						ans = listPredefinedThemes( xmlDoc );
					break;

					case LIST_THEME_STYLES:
						ans = listThemeStyles(xmlDoc);
					break;

					case LIST_THEME_COLUMNS:
						ans = listThemeColumns(xmlDoc);
					break;

					case GET_THEME_INFO:
						ans = getThemeInfo(xmlDoc);
					break;

					case LIST_STYLES:
						ans = listStyles( xmlDoc );
					break;

					case RESTART:
						RealWorker.getConfig().numAdminRequests++;
						if (isAdmin)
							ans = restart();
						else
							reportError(response, MSBundle.getMsg("MAPVIEWER-00113"));
					break;

					case GET_CAPABILITIES_REQUEST:
						// The request URL is passed so the capabilities document can refer back to
						// this service.
						ans = wmsGetCapabilities( xmlDoc,server,request.getRequestURL() );
					break;

					case LIST_WORKSPACE_NAME:
						ans = listWorkspaceName(xmlDoc);
					break;

					case LIST_WORKSPACE_SESSION:
						ans = listWorkspaceSession(xmlDoc);
					break;

					case NUMBER_AVAILABLE_MAPPERS:
						ans = getNumberOfAvailableMappers(xmlDoc);
					break;

					case GET_STATS:
						// These handlers check isAdmin themselves and answer non-admin callers
						// with a message inside a normal response instead of an error.
						ans = getStats(xmlDoc, isAdmin);
					break;

					case GET_TOP_THEMES:
						ans = getTopThemeQueries(xmlDoc, isAdmin);
					break;
					
					case RESET_TOP_THEMES:
						ans = resetTopThemeQueries(xmlDoc, isAdmin);
					break;

					case METADATA_CHANGED:
						ans = metadataChanged(xmlDoc, isAdmin);
					break;
					
					case DELETE_STYLE:
						ans = deleteStyle(xmlDoc);
					break;

				}// end switch type
			}
			catch (Exception e)
			{
				reportException(response, e, log);
				return;
			}

			// ans is null when a handler was denied or the code matched no case; the response is
			// then either already written or left empty.
			if (ans != null)
			{
				// The config editor is a whole HTML page built by startEditConfigFile, so it is
				// not sent as XML.
				if ( type == EDIT_CONFIG_FILE )
					sendHTMLResponse(ans,response);
				else if(type== GET_CAPABILITIES_REQUEST)
				{

					WMSConfig vwmsConfig = RealWorker.getConfig().wmsConfig;
					// Capabilities use the WMS media type unless no WMS configuration exists or it
					// asks for text/xml.
					if( (vwmsConfig != null) && !vwmsConfig.isUseTextXMLAsMimeType() )
						sendCAPXMLResponse(ans, response);
					else
						sendXMLResponse(ans, response);
				}
				else
				{
					sendXMLResponse(ans, response);
				}
			}
		}
		catch (OMSException e)
		{
			reportException(response, e, log);
		}
	}

	/*
	 * Collects the authenticated user names of a request: the J2EE remote
	 * user, the Osso-User-Dn header and the cookies whose names match the
	 * configured web user types.
	 *
	 * @doc:param: request  the current HttpServletRequest
	 *
	 * @doc:param: log for debugging messages
	 *
	 * @doc:return: the user identity, or null if no user name was found
	 */
	public static UserIdentity getAuthenticatedUserIds( HttpServletRequest request, Logger log  )
	{
		UserIdentity result = null ;
		String strJ2EE = null ;
		String strOSSO = null ;
		Hashtable<String, String> ht = null;
		String[] webUserTypes = null;
		String tmpUserName;
		String tmpUserType;
		String tmpStr = null;
		int i, j;
		
		// Collect J2EE user
		strJ2EE = request.getRemoteUser( );

		// Collect OSSO user
		strOSSO = request.getHeader("Osso-User-Dn");

		// Header values are logged at FINEST for diagnosis only; of them, only Osso-User-Dn is
		// stored in the identity.
		log.finest("J2EE user: " + request.getRemoteUser());
		log.finest("Osso-User-Dn: " + request.getHeader("Osso-User-Dn"));
		log.finest("Osso-User-Guid: " + request.getHeader("Osso-User-Guid"));
		log.finest("Osso-Subscriber: " + request.getHeader("Osso-Subscriber"));
		log.finest("Osso-Subscriber-Dn: " + request.getHeader("Osso-Subscriber-Dn"));
		log.finest("Osso-Subscriber-Guid: " + request.getHeader("Osso-Subscriber-Guid"));
		log.finest("Lang/Territory: " + request.getHeader("Accept-Language"));

		// getSession() without an argument creates a session when none exists, so this diagnostic
		// step can start a new HTTP session.
		if (request.getSession() != null)
		{
			log.finest("Session USER_NAME:" + request.getSession().getAttribute("USER_NAME"));
		}

		result = new UserIdentity();

		// Keys are UserIdentity.J2EE_USER, UserIdentity.OSSO_USER and the configured cookie type
		// names; a later matching cookie of the same type overwrites an earlier one.
		ht = new Hashtable<String, String>(17);		

		if (strJ2EE != null)
			ht.put(UserIdentity.J2EE_USER, strJ2EE);

		if (strOSSO != null)
			ht.put(UserIdentity.OSSO_USER, strOSSO);

		// Cookies are consulted only when the configuration names web user types; with none
		// configured, only the container user and the header are used.
		webUserTypes = RealWorker.getConfig().getCookieWebUserTypes();
		if (webUserTypes != null && webUserTypes.length > 0)
		{
			Cookie[] cookies;
			Cookie cookie;
			
			cookies = request.getCookies();
			// getCookies returns null when the request has no cookies, so an empty array keeps the
			// loop uniform.
			if (cookies == null)
				cookies = new Cookie[0];
			for (i = 0; i < cookies.length; i ++)
			{
				cookie = cookies[i] ;
				tmpUserType = cookie.getName();
				tmpUserName = cookie.getValue();

				// check if name is MV sepcified
				for (j = 0; j < webUserTypes.length; j++)
				{
					tmpStr = webUserTypes[j];
					// Cookie names match case-insensitively but are stored under the configured
					// spelling: with type "MV_USER" configured, a cookie "mv_user=u1" is stored as
					// MV_USER -> u1. The inner loop stops at the first matching type.
					if (tmpUserType.equalsIgnoreCase(tmpStr))
					{
						ht.put(tmpStr, tmpUserName);
						log.finest("User name stored in cookie [" + tmpUserType + "] : " + tmpUserName);
						break;
					}
				}
			}
		}

		// An empty table yields null rather than an identity with no names, so callers can test
		// for null.
		if (ht.size() == 0)
			return null;
		else
		{
			result.setUserNames((Hashtable) ht);
		}

		return result ;
	}  // end getAuthenticatedUserIds

    /**
     * Builds the HTML configuration editor. It reads the current configuration file as UTF-8 and
     * loads the editConfig.html template from this class's package. It then replaces the context
     * tag with the context path, the first file-name tag with the file's path, and finally the
     * first content tag with the file's text. Because the content goes in last, tag-like text
     * inside the configuration is not substituted. Any failure is logged and rethrown as
     * OMSException with a fixed message.
     */
    private String startEditConfigFile( String ctxPath ) throws OMSException
    {
        final String _MV_CONFIG_FILE_TAG = "#MAPVIEWER_CONFIG_FILE";
        final String _CONFIG_FILE_TAG    = "#mapViewerConfig.xml";
        final String _MV_CTX_TAG         = "#MVCTX";

        byte[] b = null;
        String result = null;

        String ctxVal = ctxPath;
        String configVal = RealWorker.getConfig().getConfigFileName();
		String configFileContent;
        try
        {
			// Reading the file first means a missing or unreadable file fails before any template
			// work.
			configFileContent = new String(Util.readFile(configVal), "UTF-8");
			configFileContent.length();
        }
        catch (Exception e)
        {
            log.severe(e.getMessage());
            throw new OMSException("cannot access mapViewerConfig.xml");
        }

        try
        {
            b = Util.readBinaryFromURL(this.getClass().getResource ("editConfig.html"));
            // new String(byte[]) decodes the template with the platform default charset.
            result = new String(b); // template html content

            String firstPart, secondPart;
            int idx;

            // replace context
            idx = result.indexOf(_MV_CTX_TAG);
            // Each pass searches again from the start after splicing in the context path,
            // replacing the tag wherever it is found.
            while (idx > 0)
            {
                firstPart = result.substring(0, idx);
                secondPart = result.substring(idx+_MV_CTX_TAG.length());
                result = firstPart + ctxVal + secondPart;
                idx = result.indexOf(_MV_CTX_TAG);
            }

            // replace the config file name , assuming there is always a tag
            idx = result.indexOf(_CONFIG_FILE_TAG);
            // Only the first occurrence of the file-name tag is replaced.
            firstPart = result.substring(0, idx);
            secondPart = result.substring(idx+_CONFIG_FILE_TAG.length());
            result = firstPart + configVal + secondPart;

            // replace the content of mapviewerConfig.xml, assuming there is always a tag
            idx = result.indexOf(_MV_CONFIG_FILE_TAG);
            // The configuration text is inserted last and only at the first content tag.
            firstPart = result.substring(0, idx);
            secondPart = result.substring(idx+_MV_CONFIG_FILE_TAG.length());
            result =  firstPart + configFileContent +  secondPart;
            return result;
        }
        catch (Exception e)
        {
            log.severe(e.getMessage());
            throw new OMSException("error accessing editConfig.html");
        }
    }

    /**
     * Synchronized on the servlet instance, so two concurrent submissions cannot interleave their
     * writes. The file is overwritten with the UTF-8 bytes of the submitted text, and the stream
     * is closed even when the write fails; the running server is not reloaded here.
     */
    private synchronized String acceptConfigFile( String newConfigXML )throws OMSException
    {
        String configVal = RealWorker.getConfig().getConfigFileName();
        try
        {
            FileOutputStream os = new FileOutputStream(configVal);
            try
            {
                os.write( newConfigXML.getBytes("UTF-8") );
            }
            finally
            {
                os.close();
            }
        }
        catch (Exception e)
        {
            log.severe(e.getMessage());
            throw new OMSException("Error writing mapViewerConfig.xml file.");
        }
        return "<?xml version=\"1.0\"?><non_map_response><edit_config succeed=\"true\" /></non_map_response>";
    }
    
	/**
	 * Tears down the current server, resets the image counter and starts a fresh ColdStart thread,
	 * then restarts the map-cache and FOI servers. It returns the success document at once, before
	 * the new map server is ready, so requests arriving in the meantime get the MAPVIEWER-00017
	 * error.
	 */
	public static String restart() throws OMSException
	{
		destroyMV();
		server = null;
		RealWorker.resetImageCounter();

		Thread ct = new Thread(new ColdStart());
		ct.start();

		// The other servers are restarted only when their static references are set.
		if (MCSServlet.server != null)
		{
			MCSServlet.server.restart();
		}
		if (FOIServlet.getFOIServer() != null)
		{
			FOIServlet.getFOIServer().restart();
		}
		
		return "<?xml version=\"1.0\"?><non_map_response><restart succeed=\"true\" /></non_map_response>";
	}
	
	/**
	 * Parses a request string into a DOM document without validation and with whitespace-only text
	 * dropped; any parser error is wrapped in OMSException with the MAPVIEWER-00018 message and
	 * the original exception as cause.
	 */
	public static XMLDocument parse(String xmlStr) throws OMSException
	{
		XMLDocument		result   = null;
		DOMParser		parser   = new DOMParser();
		StringReader	reader   = new StringReader( xmlStr );

		// non-validating
		parser.setValidationMode(0);
		parser.setPreserveWhitespace(false);
		// external entities and DTDs resolve to empty content
		parser.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(""));
			}
		});

		try
		{
			parser.parse( reader );
			result = parser.getDocument();
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00018"), e);
		}
		finally
		{
			// Closed in finally, so the reader is released whether parsing succeeds or fails.
			reader.close();
		}

		return result;
	}

	/**
	 * Writes a minimal oms_error document as UTF-8 XML, placing the error text in the element as
	 * given; callers pass bundle messages or fixed text. Write failures are only printed to
	 * standard error.
	 */
	public static void reportError(HttpServletResponse response, String error)
	{
		try
		{
			response.setContentType(XML_CTYPE);
			PrintWriter ps = response.getWriter();

			ps.print("<?xml version=\"1.0\" encoding=\"UTF-8\" ?> " +
				     "<oms_error> " + error + "</oms_error>");

			ps.close();
		}
		catch (Exception ex2)
		{
			ex2.printStackTrace(System.err);
		}
	}

	/**
	 * Reports the innermost cause: getRootCause returns null when e has no nested cause, and then
	 * e itself is used. The message is wrapped in CDATA so angle brackets in it keep the response
	 * well formed, and the full stack trace of e is logged at SEVERE.
	 */
	public static void reportException(HttpServletResponse response,
		Exception e, Logger logger )
	{
		PrintWriter ps = null;
		Throwable cause;

        // Set before getWriter is called, so the writer encodes the body as UTF-8.
        response.setContentType(XML_CTYPE);
		String stackTrace = ExceptionUtils.getFullStackTrace(e);
        cause = ExceptionUtils.getRootCause(e);
        if (cause == null)
		{
	        cause = e;
		}
		String msg = "OMS: " +  cause.getMessage();

		try
		{
			ps = response.getWriter();
			if (msg == null || msg.length() == 0)
				msg = "Cannot determine root cause. Please check MapViewer server log files.";
			ps.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                       "<oms_error> \n<![CDATA[\n" + msg + "\n]]>\n</oms_error>");

			if (logger != null)
				log.severe(stackTrace);
		}
		catch (Exception ex2)
		{
            log.severe(ex2.getMessage());
		}
		finally
		{
			if (ps != null)
			{
				ps.close();
			}
		}
	}

	/**
	 * Conversion of the parsed document into a MapRequest is left entirely to XMLHelper4Mapper,
	 * which also receives the HTTP request.
	 */
	private MapRequest getMapRequest(XMLDocument xmlDoc,
							HttpServletRequest request)	throws OMSException
    {
		return XMLHelper4Mapper.convert(xmlDoc, request);
	}

	/**
	 * Converts the response back to XML. With a callback id, foiUtil wraps the XML in a script
	 * call and it is labelled text/plain; otherwise it goes out as text/xml.
	 */
	private void sendMapResponseAsXML(MapResponse mapResponse,
										HttpServletResponse response, String callbackID)
	throws IOException
	{
	    String xmlStr = XMLHelper4Mapper.reverse(mapResponse);
		if (callbackID != null)
		{
			xmlStr = foiUtil.getJSWrapper(xmlStr, callbackID);
			response.setContentType(TEXT_CTYPE);
		}
		else
		{
			response.setContentType(XML_CTYPE);
		}
        PrintWriter ps = response.getWriter();
		ps.println(xmlStr);
		ps.close();
	}

	/**
	 * Unlike the other senders, it flushes without closing the writer. It skips the flush when the
	 * writer already reports an error and logs the whole document instead.
	 */
	private void sendXMLResponse( String xmlStr, HttpServletResponse response)
	throws IOException
	{
		response.setContentType(XML_CTYPE);

	    PrintWriter ps = response.getWriter();
		ps.print(xmlStr);
		if( ps.checkError() )
		{
		  log.severe( "Error writing xml response\n"+xmlStr+"\n to output stream");
		}
		else
		{
		  ps.flush();
		}
	}

	 /**
	  * Same as sendXMLResponse but with the WMS capabilities media type, a trailing line break and
	  * a final close.
	  */
	 private void sendCAPXMLResponse( String xmlStr, HttpServletResponse response)
	    throws IOException
	    {
		        response.setContentType(CAPXML_CTYPE);
		        PrintWriter ps = response.getWriter();
		        log.finer("Sending xml response of length:" + xmlStr.length());
		        ps.println(xmlStr);
		        if( ps.checkError() )
		        {
		          log.severe( "Error writing xml response\n"+xmlStr+"\n to output stream");
		        }
		        else
		        {
		        	log.finer("XML response written");
		          ps.flush();
		        }
		        ps.close();
	  }

	private void sendHTMLResponse( String xmlStr, HttpServletResponse response)
	throws IOException
	{
		response.setContentType(HTML_CTYPE);
	    PrintWriter ps = response.getWriter();
		ps.println( xmlStr );
		ps.close();
	}

	/**
	 * Closing the object stream also closes the response output stream, so nothing can be written
	 * after it.
	 */
	private void sendMapResponseAsObject(MapResponse mapResponse,
		HttpServletResponse response) throws IOException
	{
		ObjectOutputStream oos = new ObjectOutputStream(response.getOutputStream());
		oos.writeObject(mapResponse);
		oos.close();
	}

   /**
   	*   Streams the image data of a map response to the client, with a
   	*   content type chosen from the image format.
   	*
   	* 	 @param mapResponse the <code>MapResponse</code> object
   	* 	 @param response    HTTP response
   	*/
	private void streamImageData(MapResponse mapResponse,
		HttpServletResponse response) throws IOException
	{
		// The SVG fragment test runs before the general SVG test, so a fragment is labelled
		// text/plain while a full SVG document gets image/svg+xml; PNG8 shares image/png.
		if (mapResponse.getImageFormat() == MapRequest.GIF_STREAM)
		{
			response.setContentType("image/gif");
		}
		else if (mapResponse.getImageFormat() == MapRequest.PNG_STREAM ||
				 mapResponse.getImageFormat() == MapRequest.PNG8_STREAM )
		{
			response.setContentType("image/png");
		}
		else if (mapResponse.getImageFormat() == MapRequest.JPEG_STREAM)
		{
			response.setContentType("image/jpeg");
		}
		else if (mapResponse.getImageFormat() == MapRequest.SVG_STREAM &&
					responseIsSVGFragmentStream(mapResponse))
		{
			response.setContentType("text/plain");
		}
		else if (mapResponse.getImageFormat() == MapRequest.SVG_STREAM ||
				 mapResponse.getImageFormat() == MapRequest.SVGTINY_STREAM ||
				 mapResponse.getImageFormat() == MapRequest.SVGZ_STREAM)
		{
			response.setContentType("image/svg+xml");
		}
		else if (mapResponse.getImageFormat() == MapRequest.PDF_STREAM)
		{
			response.setContentType("application/pdf");
		}
		else
		{
			// Any other format is logged and nothing is written, leaving an empty body.
			log.severe("cannot stream image data with unknown format");
			return;
		}

		OutputStream os = response.getOutputStream();

		// The image data type depends on the format: SVG and SVG Tiny carry a StringBuffer, SVGZ
		// and PDF a ByteArrayOutputStream, and the raster formats a byte array; each branch casts
		// accordingly.
		if (mapResponse.getImageFormat() == MapRequest.SVG_STREAM ||
			mapResponse.getImageFormat() == MapRequest.SVGTINY_STREAM)
		{
			StringBuffer result = (StringBuffer) mapResponse.getImageData();
			// OutputStreamWriter without a charset encodes the SVG text with the platform default.
			BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(os));
			if (responseIsSVGFragmentStream(mapResponse))
			{
				// A fragment is preceded by the bounding-box matrix string and the theme-names
				// string, written back to back before the SVG text.
				String boundingBoxMatrix = XMLHelper4Mapper.getBoundingBoxMatrixAsString(mapResponse);
				String themeNames = XMLHelper4Mapper.getThemeNamesAsString(mapResponse);
				bos.write(boundingBoxMatrix+themeNames);
			}
			bos.write(result.toString());
			bos.flush();
			bos.close();
			// The StringBuffer is released once written, so the response object no longer holds
			// the SVG text.
			mapResponse.setImageData(null);
		}
		else if (mapResponse.getImageFormat() == MapRequest.SVGZ_STREAM
				|| mapResponse.getImageFormat() == MapRequest.PDF_STREAM)
		{
			// writing directly to the OutputStream
			ByteArrayOutputStream result = (ByteArrayOutputStream) mapResponse.getImageData();
			// writeTo copies the buffered bytes straight to the response without building an
			// intermediate array.
			result.writeTo(os);
			result.close();
		}
        else
        {
			// Raster formats hold a byte array that is written in one call before the stream is
			// closed.
			os.write( (byte[]) mapResponse.getImageData());
			os.close();
		}
	}

	/**
	 * Reads only the xml_request parameter, which must be present and non-empty. The value is
	 * trimmed, stored in requestHolder[0] and then parsed; a missing or empty value raises
	 * MAPVIEWER-00001.
	 */
	private XMLDocument getXMLDocument(HttpServletRequest request, String[] requestHolder)
		throws OMSException
	{
		String param;

		String inputStr, requestStr = null;

		param= "xml_request";
		inputStr = request.getParameter(param);
		log.finest("request= " + inputStr);
		if (inputStr != null && inputStr.length() > 0)
			requestStr = inputStr.trim();
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00001"));

		requestHolder[0] = requestStr;
		
		return parse( requestStr );
	}

	/**
	 * The element may appear anywhere in the document, not only as its root; the same holds for
	 * the next two checks.
	 */
	private static boolean isMapRequest(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;

        rootList = xmlDoc.getElementsByTagName("map_request");
		if (rootList != null && rootList.getLength() > 0)
		{
	    	return true;
		}

		return false;
	}

	private static boolean isInfoRequest(XMLDocument xmlDoc)
	{
		NodeList rootList = null;

        rootList = xmlDoc.getElementsByTagName("info_request");
		if (rootList != null && rootList.getLength() > 0)
		{
	    	return true;
		}

		return false;
	}

	private static boolean isWMSGetFeatureInfoRequest(XMLDocument xmlDoc)
	{
		NodeList rootList = null;

                rootList = xmlDoc.getElementsByTagName("wms_feature_info_request");
		if (rootList != null && rootList.getLength() > 0)
		{
	    	return true;
		}

		return false;
	}


	/**
	 * Takes the first child of the first non_map_request element, as chosen by
	 * XMLDOMParser.getFirstRealChildNode, and maps its trimmed name to a code. Names compare
	 * case-insensitively, so List_Maps yields LIST_MAPS; MapperConfig alone must match exactly. A
	 * document with no non_map_request but a MapperConfig element anywhere yields
	 * ACCEPT_CONFIG_FILE. An empty request or an unknown name throws MAPVIEWER-00020.
	 */
	private static int getRequestType(XMLDocument xmlDoc) throws OMSException
	{
    	NodeList rootList = null;

        rootList = xmlDoc.getElementsByTagName("non_map_request");
		if (rootList != null && rootList.getLength() > 0)
		{
			Node requestNode = XMLDOMParser.getFirstRealChildNode(rootList.item(0));
			// No child element means the request names no operation.
			if (requestNode == null)
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

			String nodeName = requestNode.getNodeName().trim();
			log.finest("getRequestType: nodeName=" + nodeName);


			// Let's use if then else this time
			if (nodeName.equalsIgnoreCase("delete_style"))
			{
				return DELETE_STYLE;
			}
			
			if (nodeName.equalsIgnoreCase("data_source_exists"))
			{
				return DATA_SOURCE_EXISTS;
			}
			else if (nodeName.equalsIgnoreCase("add_data_source"))
			{
				return ADD_DATA_SOURCE;
			}
			else if (nodeName.equalsIgnoreCase("add_image_marker"))
			{
				return ADD_IMAGE_MARKER;
			}
			else if (nodeName.equalsIgnoreCase("marker_style_exists"))
			{
				return MARKER_STYLE_EXISTS;
			}
			else if (nodeName.equalsIgnoreCase("set_map_server_verbose"))
			{
				return SET_MAP_SERVER_VERBOSE;
			}
			else if (nodeName.equalsIgnoreCase("add_style"))
			{
                return ADD_STYLE;
			}
			else if (nodeName.equalsIgnoreCase("clear_cache"))
			{
				return CLEAR_CACHE;
			}
			else if (nodeName.equalsIgnoreCase("clear_theme_cache"))
			{
				return CLEAR_THEME_CACHE;
			}
			else if (nodeName.equalsIgnoreCase("redefine_data_source"))
			{
				return REDEFINE_DATA_SOURCE;
			}
			else if (nodeName.equalsIgnoreCase("list_data_sources"))
			{
				return LIST_DATA_SOURCES;
			}
			else if (nodeName.equalsIgnoreCase("remove_data_source"))
			{
				return REMOVE_DATA_SOURCE;
			}
            else if (nodeName.equalsIgnoreCase("edit_config_file") )
            {
                return EDIT_CONFIG_FILE;
            }
            else if (nodeName.equals("MapperConfig") )
            {
				// Reached only by an exact-case match, unlike every other name in this chain.
				return ACCEPT_CONFIG_FILE;
            }
			else if (nodeName.equalsIgnoreCase("list_maps"))
			{
				return LIST_MAPS;
			}
			else if (nodeName.equalsIgnoreCase("list_predefined_themes"))
			{
				return LIST_PREDEFINED_THEMES;
			}
			else if (nodeName.equalsIgnoreCase("list_styles"))
			{
				return LIST_STYLES;
			}
			else if (nodeName.equalsIgnoreCase("list_theme_styles"))
			{
				return LIST_THEME_STYLES;
			}
			else if (nodeName.equalsIgnoreCase("get_theme_info"))
			{
				return GET_THEME_INFO;
			}
			else if (nodeName.equalsIgnoreCase("list_theme_columns"))
			{
				return LIST_THEME_COLUMNS;
			}
			else if (nodeName.equalsIgnoreCase("add_image_area"))
			{
				return ADD_IMAGE_AREA;
			}
			else if (nodeName.equalsIgnoreCase("restart"))
			{
				return RESTART;
			}
			else if (nodeName.equalsIgnoreCase("wms_capabilities_request"))
			{
				return GET_CAPABILITIES_REQUEST;
			}
			else if (nodeName.equalsIgnoreCase("list_workspace_name"))
			{
				return LIST_WORKSPACE_NAME;
			}
			else if (nodeName.equalsIgnoreCase("list_workspace_session"))
			{
				return LIST_WORKSPACE_SESSION;
			}
			else if (nodeName.equalsIgnoreCase("number_available_mappers"))
			{
				return NUMBER_AVAILABLE_MAPPERS;
			}
			else if (nodeName.equalsIgnoreCase("get_stats"))
			{
				return GET_STATS;
			}

			else if (nodeName.equalsIgnoreCase("top_theme_queries"))
			{
				return GET_TOP_THEMES;
			}
			else if (nodeName.equalsIgnoreCase("reset_top_theme_queries"))
			{
				return RESET_TOP_THEMES;
			}
			else if (nodeName.equalsIgnoreCase("metadata_changed"))
			{
				return METADATA_CHANGED;
			}
		}
		else 
		{
			// A submitted configuration file has MapperConfig as its own root rather than under
			// non_map_request.
			rootList = xmlDoc.getElementsByTagName("MapperConfig");
			if (rootList != null && rootList.getLength() > 0)
			{
				return ACCEPT_CONFIG_FILE;
			}
		}

		throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

	/**
	 * Answers with exists="true" or "false" for the data_source attribute of the first
	 * data_source_exists element; a missing attribute raises MAPVIEWER-00021 and a missing element
	 * MAPVIEWER-00020.
	 */
	private String dataSourceExists(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;

		try
		{
			rootList = xmlDoc.getElementsByTagName("data_source_exists");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") != null)
			{
				String attrVal = attrs.getNamedItem("data_source").getNodeValue();

				return "<?xml version=\"1.0\"?><non_map_response>" +
					   "<data_source_exists succeed=\"true\" exists=\"" +
					   server.mapDataSourceExists(attrVal) +
					   "\"/>" + "</non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00021"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

	/**
	 * Rejects every delete_style request with an OMSException, which doPost turns into an
	 * oms_error response.
	 */
	private String deleteStyle(XMLDocument xmlDoc) throws OMSException
	{
		throw new OMSException("This request type has been disabled.");
	}

	/**
	 * Like dataSourceExists but for the marker_style attribute; here a missing attribute raises
	 * MAPVIEWER-00020.
	 */
	private String markerStyleExists(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;

		try
		{
			rootList = xmlDoc.getElementsByTagName("marker_style_exists");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("marker_style") != null)
			{
				String attrVal = attrs.getNamedItem("marker_style").getNodeValue();

				return "<?xml version=\"1.0\"?><non_map_response>" +
					   "<marker_style_exists succeed=\"true\" exists=\"" +
					   server.markerStyleExists(attrVal) + "\"/>" +
					   "</non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
	}

	/**
	 * Adds a data source described by attributes of the first add_data_source element, and an
	 * existing name returns success with a comment and changes nothing. Unset strings stay null,
	 * max_connections defaults to 0 and number_of_mappers to 3. allow_jdbc_theme_based_foi counts
	 * as true only for the text "true" in any case.
	 */
	private String addDataSource( XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;

		final int defMaxConnections = 0;

		String dsName  = null;
		String jdbcHost = null;
		String jdbcPort = null;
		String jdbcSid = null;
		String username = null;
		String password = null;
		String jdbcMode = null;
		String jdbcTnsName = null;
		String containerDsName = null;
		String allowJdbcThemeBasedFoi = null;
		int maxConnections = defMaxConnections;
		int numMappers = 3;

		try
		{
			rootList = xmlDoc.getElementsByTagName("add_data_source");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("name") != null)
				dsName = attrs.getNamedItem("name").getNodeValue();

			if (server.mapDataSourceExists(dsName))
			{
				return "<?xml version=\"1.0\"?>"+
					   "<non_map_response>" +
					   "<add_data_source succeed=\"true\" "+
					   "comment=\"data source already exists\" />"+
					   "</non_map_response>";
			}

			// check individual nodes under data_source

			if (attrs.getNamedItem("jdbc_host") != null)
				jdbcHost = attrs.getNamedItem("jdbc_host").getNodeValue();
			if (attrs.getNamedItem("jdbc_port") != null)
				jdbcPort = attrs.getNamedItem("jdbc_port").getNodeValue();
			if (attrs.getNamedItem("jdbc_sid") != null)
				jdbcSid = attrs.getNamedItem("jdbc_sid").getNodeValue();
			if (attrs.getNamedItem("jdbc_user") != null)
				username = attrs.getNamedItem("jdbc_user").getNodeValue();
            if (attrs.getNamedItem("jdbc_password") != null)
				password = attrs.getNamedItem("jdbc_password").getNodeValue();
			if (attrs.getNamedItem("jdbc_mode") != null)
				jdbcMode = attrs.getNamedItem("jdbc_mode").getNodeValue();

			// TNS name
			if (attrs.getNamedItem("tns_name") != null)
				jdbcTnsName = attrs.getNamedItem("tns_name").getNodeValue();
			// tns_name takes precedence; jdbc_tns_name is read only when tns_name is absent.
			if (jdbcTnsName == null)
			{
				if (attrs.getNamedItem("jdbc_tns_name") != null)
				jdbcTnsName = attrs.getNamedItem("jdbc_tns_name").getNodeValue();
			}

			if (attrs.getNamedItem("container_ds") != null)
				containerDsName = attrs.getNamedItem("container_ds").getNodeValue();

			// FOI JDBC themes allow or not
			if (attrs.getNamedItem("allow_jdbc_theme_based_foi") != null)
				allowJdbcThemeBasedFoi = attrs.getNamedItem("allow_jdbc_theme_based_foi").getNodeValue();

			// A non-numeric max_connections gets its own message, while a bad number_of_mappers
			// below gets the generic MAPVIEWER-00020.
			try
			{
				if (attrs.getNamedItem("max_connections") != null)
					maxConnections = Integer.parseInt(attrs.getNamedItem("max_connections").getNodeValue());
			}
			catch (Exception e)
			{
				throw new OMSException("Invalid value specified for max_connections.");
			}

			try
			{
				if (attrs.getNamedItem("number_of_mappers") != null)
					numMappers = Integer.parseInt(
					attrs.getNamedItem("number_of_mappers").getNodeValue());
			}
			catch (Exception e)
			{
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			}

			// at this point, we have collected all data source properties
			if (dsName != null && username != null && password != null ||
				containerDsName != null)
			{
				// The preceding test groups as (name and user and password) or container_ds,
				// because && binds tighter than ||. A request with only container_ds="jdbc/x"
				// passes; one with name and user but no password and no container_ds falls through
				// to MAPVIEWER-00020.
				server.addMapDataSource(dsName, containerDsName, username, password,
					jdbcTnsName, jdbcHost, jdbcPort, jdbcSid, jdbcMode,
					maxConnections, numMappers, "true".equalsIgnoreCase(allowJdbcThemeBasedFoi));
				return "<?xml version=\"1.0\"?><non_map_response><add_data_source succeed=\"true\"" +
						"/></non_map_response>";
			}
		}  // end rootList null

		throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

	private String addImageMarker(XMLDocument xmlDoc, HttpServletRequest request, boolean isAdmin) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;

		String markerName = null;
		String markerURL = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("add_image_marker");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();

			if (attrs.getNamedItem("image_marker") != null)
				markerName = attrs.getNamedItem("image_marker").getNodeValue();

			// The existence check runs before the url attribute is read, so a duplicate name
			// succeeds even without a url.
			if (server.markerStyleExists(markerName) )
			{
				return  "<?xml version=\"1.0\"?><non_map_response>"+
						"<add_image_marker succeed=\"true\" "+
						"comment=\"marker style already exists\"/>"+
						"</non_map_response>";
			}

			if (attrs.getNamedItem("url") != null)
				markerURL = attrs.getNamedItem("url").getNodeValue();

			if (markerName != null && markerURL != null)
			{
				// The scheme is always http, built from the request's server name and port.
				if (markerURL.startsWith("/"))
				{
					markerURL = "http://" + request.getServerName() + ":" + request.getServerPort() + markerURL;
				}
				else if (!isAdmin)
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00113"));

				server.addImageMarkerFromURL(markerURL, markerName);
				return  "<?xml version=\"1.0\"?>" + "<non_map_response>"+
						"<add_image_marker succeed=\"true\"/>"+
						"</non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

	// Same as addImageMarker, for area styles
	private String addImageArea(XMLDocument xmlDoc, HttpServletRequest request, boolean isAdmin) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;
		String markerName = null;
		String markerURL = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("add_image_area");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();

			if (attrs.getNamedItem("image_area") != null)
				markerName = attrs.getNamedItem("image_area").getNodeValue();

			// Area images share the marker-style namespace: existence is checked with
			// markerStyleExists and the image is registered through addImageMarkerFromURL.
			if (server.markerStyleExists(markerName) )
			{
				return  "<?xml version=\"1.0\"?><non_map_response>"+
						"<add_image_area succeed=\"true\" "+
						"comment=\"area style already exists\"/>"+
						"</non_map_response>";
			}

			if (attrs.getNamedItem("url") != null)
				markerURL = attrs.getNamedItem("url").getNodeValue();

			if (markerName != null && markerURL != null)
			{
				if (markerURL.startsWith("/"))
				{
					markerURL = "http://" + request.getServerName() + ":" + request.getServerPort() + markerURL;
				}
				else if (!isAdmin)
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00113"));

				server.addImageMarkerFromURL(markerURL, markerName);
				return  "<?xml version=\"1.0\"?>" + "<non_map_response>"+
						"<add_image_area succeed=\"true\"/>"+
						"</non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

	/**
	 * Any verbose value other than "true", in any case, turns verbose mode off; "yes", for
	 * example, switches it off.
	 */
	private String setMapServerVerbose(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;
		String verboseVal = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("set_map_server_verbose");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("verbose") != null)
			{
				verboseVal = attrs.getNamedItem("verbose").getNodeValue();
				// Case-insensitive comparison, so "TRUE" and "True" both enable verbose output.
				if (verboseVal.equalsIgnoreCase("true"))
					server.setMapServerVerbose(true);
				else
					server.setMapServerVerbose(false);

				return "<?xml version=\"1.0\"?><non_map_response>" +
					   "<set_map_server_verbose succeed=\"true\" />" +
					   "</non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
	}

    /**
     * Rejects every add_style request with an OMSException.
     */
    private String addStyle( XMLDocument xmlDoc, String requestStr) throws OMSException
    {
		throw new OMSException("This request type has been disabled.");
    }



	/**
	 * Clears the cached data of one existing data source named by the data_source attribute; an
	 * unknown source raises MAPVIEWER-00019, and a missing attribute or element raises
	 * MAPVIEWER-00020.
	 */
	private String clearCache(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;
		String attrVal = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("clear_cache");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") != null)
			{
				attrVal = attrs.getNamedItem("data_source").getNodeValue();

				// The existence check keeps an unknown name from reaching the server's cache
				// logic.
				if (server.mapDataSourceExists(attrVal) )
				{
					server.clearCache(attrVal);
				}
				else
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		return "<?xml version=\"1.0\"?><non_map_response><clear_cache succeed=\"true\" />" +
				"</non_map_response>";
	}

	/**
	 * Like clearCache but limited to the theme named by the theme attribute, which is read only
	 * after the data source is found to exist.
	 */
	private String clearThemeCache(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;
		String attrVal = null;
		String themeName;

		try
		{
			rootList = xmlDoc.getElementsByTagName("clear_theme_cache");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") != null)
			{
				attrVal = attrs.getNamedItem("data_source").getNodeValue();

				if (server.mapDataSourceExists(attrVal) )
				{
					themeName = attrs.getNamedItem("theme").getNodeValue();
					server.clearThemeDataCache(attrVal, themeName);
				}
				else
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00019"));
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		return "<?xml version=\"1.0\"?><non_map_response><clear_theme_cache succeed=\"true\" />" +
			"</non_map_response>";
	}

	/**
	 * Replaces a data source definition, reading the same attributes as addDataSource with two
	 * differences: there is no early return when the name exists, and only jdbc_tns_name is read,
	 * not tns_name. After the server accepts the new definition, tile-cache instances for that
	 * source are redefined when the map cache server is running.
	 */
	private String redefineDataSource(XMLDocument xmlDoc) throws OMSException
	{
		NodeList rootList = null;
		NamedNodeMap attrs;
		final int defMaxConnections = 0;

		String dsName = null;
		String jdbcHost = null;
		String jdbcPort = null;
		String jdbcSid = null;
		String username = null;
		String password = null;
		String jdbcMode = null;
		String jdbcTnsName = null;
		String containerDsName = null;
		String allowJdbcThemeBasedFoi = null;		
		int maxConnections = defMaxConnections;
		int numMappers = 3;

		try
		{
			rootList = xmlDoc.getElementsByTagName("redefine_data_source");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();

			if (attrs.getNamedItem("name") != null)
				dsName = attrs.getNamedItem("name").getNodeValue();

			if (attrs.getNamedItem("jdbc_host") != null)
				jdbcHost = attrs.getNamedItem("jdbc_host").getNodeValue();

			if (attrs.getNamedItem("jdbc_port") != null)
				jdbcPort = attrs.getNamedItem("jdbc_port").getNodeValue();

			if (attrs.getNamedItem("jdbc_sid") != null)
				jdbcSid = attrs.getNamedItem("jdbc_sid").getNodeValue();

			if (attrs.getNamedItem("jdbc_user") != null)
				username = attrs.getNamedItem("jdbc_user").getNodeValue();

			if (attrs.getNamedItem("jdbc_password") != null)
				password = attrs.getNamedItem("jdbc_password").getNodeValue();

			if (attrs.getNamedItem("jdbc_mode") != null)
				jdbcMode = attrs.getNamedItem("jdbc_mode").getNodeValue();

			if (attrs.getNamedItem("jdbc_tns_name") != null)
				jdbcTnsName = attrs.getNamedItem("jdbc_tns_name").getNodeValue();

			if (attrs.getNamedItem("container_ds") != null)
				containerDsName = attrs.getNamedItem("container_ds").getNodeValue();

			// JDBC-based FOI allowed?
			if (attrs.getNamedItem("allow_jdbc_theme_based_foi") != null)
				allowJdbcThemeBasedFoi = attrs.getNamedItem("allow_jdbc_theme_based_foi").getNodeValue();		

			try
			{
				if (attrs.getNamedItem("max_connections") != null)
					maxConnections = Integer.parseInt(attrs.getNamedItem("max_connections").getNodeValue());
			}
			catch (Exception e)
			{
				throw new OMSException("Invalid value specified for max_connections.");
			}

			try
			{
				if (attrs.getNamedItem("number_of_mappers") != null)
					numMappers = Integer.parseInt(attrs.getNamedItem("number_of_mappers").getNodeValue());
			}
			catch (Exception e)
			{
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			}

			// at this point, we have retireved all predef data sources values
			if (dsName != null && username != null && password != null ||
				containerDsName != null)
			{
				// Reached under the same grouping as in addDataSource: name, user and password
				// together, or container_ds alone.
				server.redefineDataSource(dsName, containerDsName, username, password,
					jdbcTnsName, jdbcHost, jdbcPort, jdbcSid, jdbcMode,
					maxConnections, numMappers, "true".equalsIgnoreCase(allowJdbcThemeBasedFoi));
				if (MCSServlet.server != null)
				{
					MCSServlet.server.redefineCacheInstancesForDataSource(dsName);
				}

				return "<?xml version=\"1.0\"?><non_map_response><redefine_data_source succeed=\"true\"" +
						"/></non_map_response>";
			}
			else
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			}  // end rootList null
			else // (rootList == null)
			{
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			}
	}

	/**
	 * Admins get the server's data-source XML unchanged. For others, each map_data_source element
	 * is cut from its host= attribute, or container_ds= when host is absent, up to its closing
	 * "/>", and " />" is put back; <map_data_source name="d" host="h" port="1" /> becomes
	 * <map_data_source name="d"  />. The next search starts just past the current element name.
	 */
	private String listDataSources( XMLDocument xmlDoc, boolean isAdmin ) throws OMSException
	{
		String config = server.listDataSources();
		if (isAdmin)
			return "<?xml version=\"1.0\"?><non_map_response>\n" +
			config + "</non_map_response>";
		else
		{
			// trim off host string
			int idx = config.indexOf("<map_data_source name=");
			int k;
			while(idx > 0)
			{
				k = config.indexOf("host=", idx);
				if (k < 0)
					k = config.indexOf("container_ds=", idx); // use container_ds in case host not specified
				int idx2 = config.indexOf("/>", idx);
				config = config.substring(0, k) + " />" + config.substring(idx2+2);
				idx = config.indexOf("<map_data_source name=", idx + "<map_data_source name=".length());
			}
			return "<?xml version=\"1.0\"?><non_map_response>\n" +
					config + "</non_map_response>";
		}
	}

	/**
	 * Pool statistics for admins; others get a plain sentence inside non_map_response.
	 */
	private String getStats( XMLDocument xmlDoc, boolean isAdmin ) throws OMSException
	{
		String result;
		if (isAdmin)
			 result = RealWorker.getConfig().getPool().getStats();
		else
			 result = "Only admin user can see MapViewer stats.";
		return "<?xml version=\"1.0\"?><non_map_response>\n" +
				result + "</non_map_response>";
	}

	/**
	 * Top-theme report for admins; others get a plain sentence in its place.
	 */
	private String getTopThemeQueries(XMLDocument xmlDoc, boolean isAdmin) throws OMSException
	{
		String result;
		if (isAdmin) 
			 result = TopThemeQueries.reportAsXML();
		else
			 result = "Only admin user can see top theme queries.";
		return "<?xml version=\"1.0\"?><non_map_response>\n" +
				result + "</non_map_response>";
	}

	/**
	 * Clears the collected top-theme statistics only for admins; both paths answer with a
	 * top_theme_queries element.
	 */
	private String resetTopThemeQueries(XMLDocument xmlDoc, boolean isAdmin) throws OMSException
	{
		String result;
		if (isAdmin)
		{
			TopThemeQueries.reset();
			result = "<top_theme_queries>Information has been reset.</top_theme_queries>\n";
		}
		else
			 result = "<top_theme_queries>Only admin user can reset top theme queries.</top_theme_queries>";
		return "<?xml version=\"1.0\"?><non_map_response>\n" + result + "</non_map_response>";
	}

	/**
	 * Needs data_source and schema attributes and checks the schema against the configured one,
	 * ignoring case. It then clears the data cache and, when clear_map_tiles holds TRUE, the tiles
	 * of each affected_basemap. For example, <metadata_changed data_source="d"
	 * schema="S"><clear_map_tiles>true</clear_map_tiles><affected_basemap>B1</affected_basemap></metadata_changed>
	 * clears the data cache of d and the tiles of B1.
	 */
	private String metadataChanged(XMLDocument xmlDoc, boolean isAdmin) throws OMSException
	{
		if (!isAdmin)
			return "<?xml version=\"1.0\"?><non_map_response>\n" +
				"Only admin user can perform this operation." +
				"</non_map_response>";
		// The element exists here because getRequestType found it as the request's child.
		Node node = xmlDoc.getElementsByTagName("metadata_changed").item(0);
		
		String dataSource = XMLDOMParser.getAttribute(node, "data_source");
		if (dataSource == null)
		{
			throw new OMSException("Missing data_source attr in <metadata_changed>.");
		}
		String schema = XMLDOMParser.getAttribute(node, "schema");
		if (schema == null)
		{
			throw new OMSException("Missing schema attr in <metadata_changed>.");
		}
		
		boolean clearBaseMap = false;
		Node tmpNode = XMLDOMParser.getSubElement(node, "clear_map_tiles");
		if (tmpNode != null)
		{
			clearBaseMap = "TRUE".equalsIgnoreCase(XMLDOMParser.getElementValue(tmpNode));
		}
		
		String[] dsInfo = RealWorker.getConfig().getDataSourceInfo(dataSource);
		if (dsInfo == null || dsInfo.length == 0)
		{
			throw new OMSException("Could not find specified data source: " + dataSource + ".");
		}

		// Element 3 of the data-source info array is compared with the schema attribute; a
		// mismatch stops before any cache is touched.
		if (!schema.equalsIgnoreCase(dsInfo[3]))
		{
			throw new OMSException("Schema specified did not match the target data source!");
		}

		// clear data cache first
		server.clearCache(dataSource);

		// clear tiles as necessary
		if (clearBaseMap)
		{
			ArrayList<Node> bmNodes = XMLDOMParser.getSubElements(node, "affected_basemap");
			if (bmNodes != null)
			{
				for (int i = 0; i < bmNodes.size(); i++)
				{
					tmpNode = (Node) bmNodes.get(i);
					// Tiles are cleared only when the map cache server exists; otherwise the names
					// are read and nothing else happens.
					String bmName = XMLDOMParser.getElementValue(tmpNode);
					// clear cache
					if (MCSServlet.server != null)
						MCSServlet.server.clearCacheByBaseMap(dataSource, bmName);
				}
			}
		}
		
		return "<?xml version=\"1.0\"?><non_map_response>" +
				"<metadata_changed succeed=\"true\" cleared=\"true\"/>" +
				"</non_map_response>";
	}

	/**
	 * Needs both data_source and jdbc_password. The removed attribute reports the server's
	 * boolean, while succeed is true whenever the call returns.
	 */
	private String removeDataSource(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;

        String attrVal = null;
		String passwordVal = null;
		NodeList rootList = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("remove_data_source");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0 )
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

        if (attrs.getNamedItem("data_source") == null ||
			attrs.getNamedItem("jdbc_password") == null)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
		attrVal = attrs.getNamedItem("data_source").getNodeValue();
		passwordVal = attrs.getNamedItem("jdbc_password").getNodeValue();
		// The password goes to the server with the name; the server decides whether the removal
		// happens.
		boolean removed = server.removeDataSource(attrVal, passwordVal);
		return "<?xml version=\"1.0\"?><non_map_response>" +
			   "<remove_data_source succeed=\"true\" removed=\"" +
			   removed + "\" />" + "</non_map_response>";
	}

	/**
	 * Lists the map names of the data source given by the data_source attribute; a missing
	 * attribute or element raises MAPVIEWER-00020.
	 */
	private String listMaps(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String attrVal;

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_maps");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

		if (attrs.getNamedItem("data_source") != null)
		{
			attrVal = attrs.getNamedItem("data_source").getNodeValue();
			String[] mapNames = server.listMaps( attrVal );

			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>" +
										"<non_map_response>"+
										"\n<map_list succeed=\"true\" >");
			// One map element per name, in the order the server returned them.
			for(int i=0; i<mapNames.length; i++)
			{
				sb.append("\n<map name=\"" + mapNames[i] + "\" />");
			}
			sb.append("</map_list>\n</non_map_response>");
			return sb.toString();
		}
  		else
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
	}

	/**
	 * Returns the pool's count of available mappers for the data_source attribute; unlike most
	 * handlers, errors here carry literal messages instead of bundle codes.
	 */
	private String getNumberOfAvailableMappers(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String attrVal;

		try
		{
			rootList = xmlDoc.getElementsByTagName("number_available_mappers");
		}
		catch(Exception e)
		{
			throw new OMSException(e.getMessage());
		}
		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException("<number_available_mappers> element not found.");

		attrs = rootList.item(0).getAttributes();

		int numAvailableMappers = 0;
		if (attrs.getNamedItem("data_source") != null)
		{
			attrVal = attrs.getNamedItem("data_source").getNodeValue();
			// The count comes from the mapper pool in the shared configuration, not from the
			// MapServer.
			numAvailableMappers = RealWorker.getConfig().getPool().getNumberOfAvailableMappers( attrVal );

			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>" + "\n<non_map_response>" +
										"\n  <number_available_mappers succeed=\"true\" ");
			sb.append("data_source=\"" + attrVal +"\"");
			sb.append(" count=\"" + numAvailableMappers + "\"/>\n");
			sb.append("</non_map_response>");
			return sb.toString();
		}
		else
		{
			throw new OMSException("data_source attribute must be defined.");
		}
	}

	/**
	 * Without map or map_tile_layer, lists theme names only. With map, or with a tile layer
	 * resolved through the map cache to its base map, lists detailed records from
	 * listPredefinedThemesScales; map wins when both are given. themes_like keeps only themes that
	 * share the base table of the named theme, and zoom levels are added only for a tile layer.
	 */
	private String listPredefinedThemes(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String mapBase = null;
		String mapTileLayer = null;
		String[][] mapRecs = null;
		String layerName = null;
		MapCache cache;

		String dsName = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_predefined_themes");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

		if (attrs.getNamedItem("data_source") != null)
			dsName = attrs.getNamedItem("data_source").getNodeValue();
		else
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00021"));

		if (attrs.getNamedItem("map") != null)
			mapBase = attrs.getNamedItem("map").getNodeValue();
		else if (attrs.getNamedItem("map_tile_layer") != null)
			mapTileLayer = attrs.getNamedItem("map_tile_layer").getNodeValue();

		if (attrs.getNamedItem("themes_like") != null)
			layerName = attrs.getNamedItem("themes_like").getNodeValue();


		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>"+
										"<non_map_response>"+
										"\n<predefined_theme_list succeed=\"true\" >");

		if (mapBase == null && mapTileLayer == null)
		{
			// The original tag
			String[] mapStrArry = server.listPredefinedThemes(dsName);
			for(int i=0; i<mapStrArry.length; i++)
			{
				sb.append("\n<predefined_theme name=\"" + mapStrArry[i] + "\" />");
			}
		}
		else  // base map name or tile layer name specified
		{
			if (mapBase == null)
			{
				// The tile layer is looked up by data source and name; an unknown layer raises
				// MAPVIEWER-00116 and one without a base map MAPVIEWER-00115, both suffixed with
				// "(ds.layer)".
				cache = MCSServlet.server.getMapCacheByName(dsName, mapTileLayer);
				if (cache == null)
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00116") + "(" + dsName + "." + mapTileLayer + ")");
				// The base map configured for the tile layer becomes mapBase, so the detailed
				// listing covers that map.
				mapBase = cache.getConfig().getBaseMap();
				if (mapBase == null)
					throw new OMSException(MSBundle.getMsg("MAPVIEWER-00115") + "(" + dsName + "." + mapTileLayer + ")");
			}
			else
				cache = null;

			// The advanced tag
			mapRecs = server.listPredefinedThemesScales(dsName, mapBase);

			// need to get base table type
			String baseTable = null;
			int i;

			if (layerName != null)
			{
				try
				{
					// Finds the named theme, ignoring case, and takes entry 36 of its record as
					// the filter; if none matches, or the lookup throws, baseTable stays null and
					// every theme is listed.
					for (i = 0; i < mapRecs.length; i ++)
					{
						String[] mapRec = (String[]) mapRecs[i];

						if (((String) mapRec[0]).equalsIgnoreCase(layerName))
						{
							baseTable = (String)(mapRec[36]);

							break;
						}
					}
				}
				catch (Exception ex)
				{   // ignore base table retrieval error
				}

				log.finest("Base table for themes like '" + layerName + "': " + baseTable);

			}  // end layerName is specified

			// now go through each layer
			for(i=0; i<mapRecs.length; i++)
			{
				// With a base table set, a theme passes only when its entry 36 equals it, ignoring
				// case.
				if(baseTable == null || baseTable.equalsIgnoreCase((mapRecs[i])[36]))
				{
					int[] mapRec = null;
					if (cache != null)
					{
						// Entries 1 and 2 are the minimum and maximum scale, as
						// getPredefinedThemeElement writes them. Unparsable values fall back to
						// positive infinity and 0, and entry 15, the scale mode, goes along to the
						// cache's zoom-range calculation.
						double minRatio = Double.POSITIVE_INFINITY, maxRatio = 0.0;
						try
						{
							minRatio = Double.parseDouble((mapRecs[i])[1]);
						}
						catch(Exception e){}
						try
						{
							maxRatio = Double.parseDouble((mapRecs[i])[2]);
						}
						catch(Exception e){}
						mapRec=cache.getVisibleZoomLevelRange(minRatio, maxRatio, (mapRecs[i])[15]);
					}
					// mapRec is null without a tile layer, so no zoom attributes are written then.
					sb.append(getPredefinedThemeElement((mapRecs[i]), mapRec));
				}
			}

		} // end else - base map or map tile layer name specified

		sb.append("\n</predefined_theme_list>"+
				  "\n</non_map_response>");

		return sb.toString();
	}

	/**
	 * Needs both data_source and theme. A null result from the configuration yields an empty
	 * list_theme_styles element marked as succeeded; otherwise there is one line per style from
	 * toXMLString.
	 */
	private String listThemeStyles(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String dataSource = null;
		String theme = null;

		/*
		<list_theme_styles data_source="mvdemo" theme="PARCEL_POLYGON"/>
		*/

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_theme_styles");
		}
		catch(Exception e)
		{
			throw new OMSException("invalid list_theme_styles request.");
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") == null)
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			dataSource = attrs.getNamedItem("data_source").getNodeValue();
			if (attrs.getNamedItem("theme") != null)
				theme = attrs.getNamedItem("theme").getNodeValue();
		}

		// Also covers the case where no list_theme_styles element was found, since both values
		// then stay null.
		if (dataSource == null || theme == null)
			throw new OMSException("Invalid data source or theme in list_theme_styles request.");

		// Styles come from the shared configuration for the theme.
		ThemeStyleInfo[] results = RealWorker.getConfig().listPredefinedThemeStyles(dataSource, theme);

		if (results == null)
			return "<?xml version=\"1.0\"?>\n<non_map_response>\n"+
				   " <list_theme_styles succeed=\"true\" />\n</non_map_response>";
		StringBuffer xml = new StringBuffer(1024);

		xml.append("<?xml version=\"1.0\"?>\n<non_map_response>\n");

		xml.append(" <list_theme_styles succeed=\"true\">\n");

		ThemeStyleInfo style;
		for (int i = 0; i < results.length; i ++)
		{
			style = results[i];
		  xml.append("  " + style.toXMLString() + "\n");
		}
		xml.append(" </list_theme_styles>\n</non_map_response>");

		return xml.toString();
	}


	/**
	 * Same validation as listThemeStyles; the configuration's XML for the theme is then wrapped in
	 * non_map_response unchanged.
	 */
	private String getThemeInfo(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String dataSource = null;
		String theme = null;

		/*
		<get_theme_info data_source="mvdemo" theme="PARCEL_POLYGON"/>
		*/

		try
		{
			rootList = xmlDoc.getElementsByTagName("get_theme_info");
		}
		catch(Exception e)
		{
			throw new OMSException("invalid get_theme_info request.");
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") == null)
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			dataSource = attrs.getNamedItem("data_source").getNodeValue();
			if (attrs.getNamedItem("theme") != null)
				theme = attrs.getNamedItem("theme").getNodeValue();
		}

		if (dataSource == null || theme == null)
			throw new OMSException("Invalid data source or theme in list_theme_styles request.");

		String xmlRes = RealWorker.getConfig().getThemeInfo(dataSource, theme);
		StringBuffer xml = new StringBuffer(1024);

		xml.append("<?xml version=\"1.0\"?>\n<non_map_response>\n");
		xml.append(xmlRes);
		xml.append("</non_map_response>");

		return xml.toString();

	}

	/**
	 * Each column entry is a String array of name and type, written as a column element; a null
	 * result gives an empty non_map_response.
	 */
	private String listThemeColumns(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String dataSource = null;
		String theme = null;

		/*
		<list_theme_columns data_source="mvdemo" theme="PARCEL_POLYGON"/>
		*/

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_theme_columns");
		}
		catch(Exception e)
		{
			throw new OMSException("invalid list_theme_columns request.");
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("data_source") == null)
				throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
			dataSource = attrs.getNamedItem("data_source").getNodeValue();
			if (attrs.getNamedItem("theme") != null)
				theme = attrs.getNamedItem("theme").getNodeValue();
		}

		if (dataSource == null || theme == null)
			throw new OMSException("Invalid data source or theme in list_theme_styles request.");

		Vector cols = RealWorker.getConfig().listPredefinedThemeColumns(dataSource, theme);

		if (cols == null)
			return "<?xml version=\"1.0\"?><non_map_response />";
		StringBuffer xml = new StringBuffer(1024);

		xml.append("<?xml version=\"1.0\"?>\n<non_map_response>\n");

		String[] colInfo;
		for (int i = 0; i < cols.size(); i ++)
		{
			colInfo = (String[]) cols.get(i);
		  // Only entries 0 and 1 of each column array are used.
		  xml.append("<column name=\"" + colInfo[0] + "\" type=\"" + colInfo[1] + "\" />\n");
		}
		xml.append("</non_map_response>");

		return xml.toString();
	}

	/**
	 * style_type is optional; when absent, a null pattern is passed to the server.
	 */
	private String listStyles(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String attrVal;
		String pattern = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_styles");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

		if (attrs.getNamedItem("data_source") != null)
		{
			attrVal = attrs.getNamedItem("data_source").getNodeValue();
			if (attrs.getNamedItem("style_type") != null)
				pattern = attrs.getNamedItem("style_type").getNodeValue();

			String[] styleNames = server.listStyles(attrVal, pattern);

			StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>" +
										"<non_map_response>"+
										"\n<style_list succeed=\"true\" >");
			for (int i=0; i<styleNames.length; i++)
			{
				sb.append("\n<style name=\"" + styleNames[i] + "\" ");
				sb.append("/>");
			}
			sb.append("\n</style_list>\n</non_map_response>");
			return sb.toString();
		}
  		else
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
	}


	/**
	*  Returns the name of the workspace which is currently attached to a data source
	* 	 Create and return XML representation of workspace name
	*/
	private String listWorkspaceName(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String attrVal;
		StringBuffer sb;

		String workspaceName = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_workspace_name");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

		if (attrs.getNamedItem("data_source") != null)
		{
			attrVal = attrs.getNamedItem("data_source").getNodeValue();

			workspaceName = server.listWorkspaceName( attrVal );

			sb = new StringBuffer("<?xml version=\"1.0\"?>" +"<non_map_response>"+
				"\n<workspace_name");
			// A null workspace name gives succeed="false" with no name attribute.
			if (workspaceName != null)
			{
				sb.append(" succeed=\"true\" ");
				sb.append("name=\"" + workspaceName + "\"");
			}
			else
				sb.append(" succeed=\"false\" ");
			sb.append("/>");

			sb.append("\n</non_map_response>");
			return sb.toString();
		}
  		else
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
	}

	/**
	*  Returns the current workspace session. The session is described by the name
	*  of the workspace which is attached, the workspace context at the moment of
	*  attachement and the type of this context (Latest or Savepoint)
	*  Create and return XML representation of workspace's session information
	*/
	private String listWorkspaceSession(XMLDocument xmlDoc) throws OMSException
	{
		NamedNodeMap attrs;
		NodeList rootList = null;
		String attrVal;
		StringBuffer sb;

		String[] workspaceSession = null;

		try
		{
			rootList = xmlDoc.getElementsByTagName("list_workspace_session");
		}
		catch(Exception e)
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}

		if (rootList == null || rootList.getLength() <= 0)
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));

		attrs = rootList.item(0).getAttributes();

		if (attrs.getNamedItem("data_source") != null)
		{
			attrVal = attrs.getNamedItem("data_source").getNodeValue();

			workspaceSession = server.listWorkspaceSession( attrVal );

			sb = new StringBuffer("<?xml version=\"1.0\"?>" +"<non_map_response>"+
				"\n<workspace_session");
			// Entries 0 to 2 are written as name, context and context_type; a null array gives
			// succeed="false" only.
			if (workspaceSession != null)
			{
				sb.append(" succeed=\"true\" ");
				sb.append("name=\"" + workspaceSession[0] + "\" ");
				sb.append("context=\"" + workspaceSession[1] + "\" ");
				sb.append("context_type=\"" + workspaceSession[2] + "\"");
			}
			else
				sb.append(" succeed=\"false\" ");
			sb.append("/>");
			sb.append("\n</non_map_response>");
			return sb.toString();
		}
  		else
		{
			throw new OMSException(MSBundle.getMsg("MAPVIEWER-00020"));
		}
	}

	/*
		Obtain the WMS metadata about this map service
	*/
	private String wmsGetCapabilities( XMLDocument xmlDoc,MapServer server, StringBuffer requestURL) 
		throws OMSException 
	{
		NamedNodeMap attrs;
		NodeList  rootList = null;
		// Defaults to version 1.1.1; only the exact text "1.3.0" selects the 1.3.0 generator, so
		// "1.3" or an absent attribute uses the default one.
		String attrVal = "1.1.1";

		try
		{
			rootList = xmlDoc.getElementsByTagName("wms_capabilities_request");
		}
		catch(Exception e)
		{
			// An empty string is still non-null, so doPost sends it as an empty response body.
			return "";
		}

		if (rootList != null && rootList.getLength() > 0)
		{
			attrs = rootList.item(0).getAttributes();
			if (attrs.getNamedItem("version") != null)
					attrVal = attrs.getNamedItem("version").getNodeValue();
		}

		if (attrVal != null && attrVal.equals("1.3.0"))
			return WMSCapabilities_130.GetCapabilities( xmlDoc, server, requestURL, 
				RealWorker.getConfig().wmsConfig);
		
		return WMSCapabilities.GetCapabilities( xmlDoc, server, requestURL, 
			RealWorker.getConfig().wmsConfig); 
	 }
	 
	public static String getWebRootPath()
	{
		return webRootPath;
	}

	String getBaseURL(HttpServletRequest request)
	{
		return "http://" + request.getServerName() + ":"
            + request.getServerPort() + request.getContextPath();
	}


	/**
	 * A result containing "<ROWSET" is sent as XML and anything else as HTML text; a null result
	 * is logged and replaced by a fixed message.
	 */
	void processInfoRequest(XMLDocument xmlDoc, HttpServletResponse response)
			throws OMSException, IOException
	{
		String result = InfoWorker.process(xmlDoc);
		if (result != null)
		{
			if (result.indexOf("<ROWSET") >= 0)
				sendXMLResponse(result, response);
			else
				sendPlainInfoResponse(result, response);
		}
		else
		{
			log.severe("Encountered empty response to info_request");
			sendPlainInfoResponse("Encountered empty response to info_request", response);
		}
	}
    
    /**
     * Same routing as processInfoRequest, using the WMS feature-info worker.
     */
    void processWMSGetFeatureInfoRequest(XMLDocument xmlDoc, HttpServletResponse response)
			throws OMSException, IOException
	{
		String result = FeatureInfoWorker.process(xmlDoc);
		if (result != null)
		{
			if (result.indexOf("<ROWSET") >= 0)
				sendXMLResponse(result, response);
			else
				sendPlainInfoResponse(result, response);
		}
		else
		{
			log.severe("Encountered empty response to GetFeatureInfo request");
			sendPlainInfoResponse("Encountered empty response to GetFeatureInfo request", response);
		}
	}

	/**
	 * Sent as text/html, the content type used for non-XML info results.
	 */
	void sendPlainInfoResponse(String infoStr, HttpServletResponse response)
	throws IOException
	{
		response.setContentType(HTML_CTYPE);
	    PrintWriter ps = response.getWriter();
		ps.println( infoStr );
		ps.close();
	}

	/**
	*  Returns true if this <code>MapResponse</code> represents an SVG
	* 	 fragment stream. False otherwise.
	*/
	boolean responseIsSVGFragmentStream(MapResponse mapResponse)
	{
		Object so = mapResponse.getImageData();

		// Only SVG stream responses whose image data is a StringBuffer can be fragments. A full
		// document starts with "<?xml" and is longer than five characters, so "<?xml version=..."
		// gives false, while "<svg ...>" or a buffer of five characters or fewer gives true.
		if (so == null || !(so instanceof StringBuffer))
			return false;

		if (mapResponse.getImageFormat() == MapRequest.SVG_STREAM )
		{
			StringBuffer sb = (StringBuffer) so;
			if (sb.length() > 5 && sb.charAt(0) == '<' && sb.charAt(1) == '?'
				&& sb.charAt(2) == 'x' && sb.charAt(3) == 'm' && sb.charAt(4)=='l')
				return false;
			else
				return true;
		}
		else
			return false;
	}

	/** Process a style image request.
	 * @param requestSty request parameter value. This value is the style name.
	 * @param request the servlet request
	 * @param response the servlet response.
	 * @exception IOException I/O error in reading or writing.
	 */
	private void processStyleImageRequest( String requestSty,
		HttpServletRequest request, HttpServletResponse response )
		throws OMSException, IOException
	{
		 // Fills the image base URL from this request when it is unset, as map requests do.
		 if (RealWorker.getConfig().imageBaseURL == null)
         {
			// Try to fill in
			RealWorker.getConfig().imageBaseURL = getBaseURL(request) + "/images/";
         }

		String param;
		// Parameters are ds for the data source, f for the format, w and h for the size, bg for
		// the background and aa for antialiasing; absent or empty ones keep the StyleImageRequest
		// defaults.
		StyleImageRequest sir = new StyleImageRequest();
		sir.setStyleName( requestSty );

		param = request.getParameter("ds");
		if( param != null && param.length() > 0 )
		{
			sir.setDataSource( param );
		}

		param = request.getParameter("f");
		if( param != null && param.length() > 0 )
		{
			sir.setFormat( param );
		}

		param = request.getParameter("w");
		if (param != null && param.length() > 0)
		{
			// A size is applied only when it lies in 1 to 999. A non-numeric value leaves the
			// fallback 20, which is in range, so "w=abc" sets width 20, while "w=1000" or "w=0" is
			// ignored; height works the same way.
			int iv = 20;
			try
			{
				iv = Integer.parseInt(param);
			}
			catch (Exception e)
			{
			}
			if (iv > 0 && iv < 1000)
				sir.setW( iv );
		}

		param = request.getParameter("h");
		if (param != null && param.length() > 0)
		{
			int iv = 20;
			try
			{
				iv = Integer.parseInt(param);
			}
			catch (Exception e)
			{
			}
			if (iv > 0 && iv < 1000)
				sir.setH( iv );
		}

		param = request.getParameter("bg");
		if( param != null && param.length() > 0 )
		{
			Color vColor = null;
			// A "0x" prefix is added if missing, and a value of ten or more characters is read as
			// two alpha hex digits followed by the colour. "80ff0000" becomes alpha "0x80" (128)
			// and colour "0xff0000", while "ff0000" becomes an opaque "0xff0000". A bad colour
			// raises OMSException; a bad alpha is logged and the opaque colour is kept.
			String cv = param.toLowerCase();
			if( !cv.startsWith("0x") )
			{
				cv = "0x" + cv;
			}
			String al = null;
			if (cv.length() >= 10)
			{
				al = cv.substring(0, 4); // 0xAAXX
				cv = "0x" + cv.substring(4);
			}
			try
			{
				vColor = Color.decode( cv );
			}
			catch (NumberFormatException e)
			{
				throw new OMSException("Invalid bg parameter value.", e);
			}
			if (al != null)
			{
				try
				{
					int ai = Integer.decode(al).intValue();
					vColor = new Color(vColor.getRed(), vColor.getGreen(),
						vColor.getBlue(), ai);

				}
				catch (Exception e)
				{
					log.warning("error decoding alpha value: " + cv);
				}
			}
			sir.setBg( vColor );
		}

		param = request.getParameter("aa");
		// Any value other than "true", in any case, turns antialiasing off.
		if( param != null && param.length() > 0 )
		{
			sir.setAa( "true".equalsIgnoreCase( param ) );
		}

		// The worker returns null when it cannot draw the style, which becomes an OMSException
		// reported by doPost.
		byte[] imgBytes = RealWorker.processStyleImageRequest( sir );
		if( imgBytes == null )
		{
			throw new OMSException( "style image request cannot be handled." );
		}

		// png and gif get image content types, and png_url and gif_url get text/plain; for any
		// other format no content type is set before the bytes are written.
		if( "png".equalsIgnoreCase( sir.getFormat() ) )
		{
			response.setContentType("image/png");
		}
		else if( "gif".equalsIgnoreCase( sir.getFormat() ) )
		{
			response.setContentType("image/gif");
		}

		if( "png_url".equalsIgnoreCase( sir.getFormat() ) )
		{
			response.setContentType("text/plain");
		}
		else if( "gif_url".equalsIgnoreCase( sir.getFormat() ) )
		{
			response.setContentType("text/plain");
		}

		OutputStream os = response.getOutputStream();
		os.write( imgBytes );
		os.close();
	}

	/**
	 * Lists every system property in an HTML table, with keys starting with "oracle" in red;
	 * values are written as they are.
	 */
	private static String getSystemInfo()
	{
		Properties props = System.getProperties();
		StringBuffer sb = new StringBuffer(4096);

		sb.append("<HTML><BODY><TABLE><TR><TD>key</TD><TD>value</TD></TR>\n");
		String key, val;
		for (Enumeration enums = props.keys(); enums.hasMoreElements();)
		{
			key = (String) enums.nextElement();
			val = props.getProperty(key);
			if (key.startsWith("oracle"))
			{
				sb.append("<TR><TD><font color=\"#ff0000\">" + key + "</font></TD><TD>" + val + "</TD></TR>\n");
			}
			else
			{
				sb.append("<TR><TD>" + key + "</TD><TD>" + val + "</TD></TR>\n");
			}
		}

		sb.append("</TABLE></BODY></HTML>");
		return sb.toString();
	}

	/**
	 * Filters before listing: keys with "home" or "path" after the first character, or with
	 * "security" or ".dir" anywhere, are skipped, and of the rest only keys starting with "oracle"
	 * or "java" appear. So "java.home" is skipped, "java.version" is listed and "user.name" is
	 * omitted.
	 */
	private static String getPublicSystemInfo()
	{
		Properties props = System.getProperties();
		StringBuffer sb = new StringBuffer(4096);

		sb.append("<HTML><BODY><TABLE><TR><TD>key</TD><TD>value</TD></TR>\n");
		String key, val;
		for (Enumeration enums = props.keys(); enums.hasMoreElements();)
		{
			key = (String) enums.nextElement();
			val = props.getProperty(key);
			if( key.indexOf("home") > 0 || key.indexOf("path") > 0
				|| key.indexOf("security") >= 0	|| key.indexOf(".dir") >= 0 ) continue;
			if (key.startsWith("oracle") || key.startsWith("java"))
			{
				if (key.startsWith("oracle"))
				{
					sb.append("<TR><TD><font color=\"#ff0000\">" + key + "</font></TD><TD>" + val + "</TD></TR>\n");
				}
				else
				{
					sb.append("<TR><TD>" + key + "</TD><TD>" + val + "</TD></TR>\n");
				}
			}
		}

		sb.append("</TABLE></BODY></HTML>");
		return sb.toString();
	}

	/**
	 * Builds one predefined_theme element from fixed positions in a theme record, writing each
	 * attribute only when its entry is non-null. scale_mode appears only with a min or max scale,
	 * and the zoom levels, taken from zoomRange entries 0 and 1, only when zoomRange is given.
	 */
	private StringBuffer getPredefinedThemeElement(String[] mapRec, int[] zoomRange)
	{
		StringBuffer sb = new StringBuffer(100);

		sb.append("\n<predefined_theme name=\"" + mapRec[0] + "\"");
		if (mapRec[1] != null)
			sb.append(" min_scale=\"" + mapRec[1] + "\"");
		if (mapRec[2] != null)
			sb.append(" max_scale=\"" + mapRec[2] + "\"");
		if (mapRec[15] != null && (mapRec[1] != null || mapRec[2] != null))
			sb.append(" scale_mode=\"" + mapRec[15] + "\"");

		// add info_columns
		if (mapRec[3] != null)
			sb.append(" info_columns=\"" + mapRec[3] + "\"");

		// the rest
		if (mapRec[4] != null)
			sb.append(" label_always_on=\"" + mapRec[4] + "\"");
		if (mapRec[12] != null)
			sb.append(" min_dist=\"" + mapRec[12] + "\"");
		if (mapRec[16] != null)
			sb.append(" fast_unpickle=\"" + mapRec[16] + "\"");
		if (mapRec[17] != null)
			sb.append(" minimum_pixels=\"" + mapRec[17] + "\"");
		if (mapRec[18] != null)
			sb.append(" transparency=\"" + mapRec[18] + "\"");
		if (mapRec[19] != null)
			sb.append(" simplify_shapes=\"" + mapRec[19] + "\"");
		if (mapRec[20] != null)
			sb.append(" fetch_size=\"" + mapRec[20] + "\"");
		if (mapRec[21] != null)
			sb.append(" timeout=\"" + mapRec[21] + "\"");

		// SVG related
		if (mapRec[13] != null)
			sb.append(" selectable_in_svg=\"" + mapRec[13] + "\"");

		if (mapRec[22] != null)
			sb.append(" fixed_svglabel=\"" + mapRec[22] + "\"");
		if (mapRec[14] != null)
			sb.append(" onclick=\"" + mapRec[14] + "\"");
		if (mapRec[23] != null)
			sb.append(" onmouseover=\"" + mapRec[23] + "\"");
		if (mapRec[24] != null)
			sb.append(" onmousemove=\"" + mapRec[24] + "\"");
		if (mapRec[25] != null)
			sb.append(" onmouseout=\"" + mapRec[25] + "\"");

		// workspace support
		if (mapRec[26] != null)
			sb.append(" workspace_name=\"" + mapRec[26] + "\"");
		if (mapRec[27] != null)
			sb.append(" workspace_savepoint=\"" + mapRec[27] + "\"");
		if (mapRec[28] != null)
			sb.append(" workspace_date=\"" + mapRec[28] + "\"");
		if (mapRec[29] != null)
			sb.append(" workspace_date_format=\"" + mapRec[29] + "\"");
		if (mapRec[30] != null)
			sb.append(" workspace_date_nlsparam=\"" + mapRec[30] + "\"");
		if (mapRec[31] != null)
			sb.append(" workspace_date_tswtz=\"" + mapRec[31] + "\"");


		// new labeling support
		if (mapRec[32] != null)
			sb.append(" no_repetitive_label=\"" + mapRec[32] + "\"");
		if (mapRec[33] != null)
			sb.append(" label_min_scale=\"" + mapRec[33] + "\"");
		if (mapRec[34] != null)
			sb.append(" label_max_scale=\"" + mapRec[34] + "\"");
			
		if (mapRec[35] != null)
			sb.append(" allow_naked_points=\"" + mapRec[35] + "\"");

		if (zoomRange != null)
		{
			sb.append(" min_zoom_level=\"" + (zoomRange[0]) + "\"");
			sb.append(" max_zoom_level=\"" + (zoomRange[1]) + "\"");
		}

		// ending
		sb.append(" />");

		// return
		return sb;
	}
}
