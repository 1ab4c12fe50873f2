/*
 * Handles administrative HTTP requests for the map tile server. GET is forwarded to POST, which
 * first checks that the shared server held in MCSServlet.server exists and that the caller passes
 * the optional role check, then parses the request into a MapCacheRequest and dispatches on its
 * numeric request type. Task-related types go through the static methods of TileAdminTaskManager,
 * while cache-instance and status types call the shared server directly. A branch that leaves the
 * response body null produces a fixed success reply; a body it does set is either wrapped in a
 * map_tile_server_response XML element or, for some client-configuration formats, sent as plain
 * text.
 */
package oracle.lbs.mapcache;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.mapcache.admin.AdminRequestTable;
import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.MapperConfig;
import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.util.LogFactory;

/**
 * The <code>AdminServlet</code> class is responsible to process admin requests.
 */

public class AdminServlet extends HttpServlet {

  private final static Logger log =
    LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  /**
   * Public and static, so every instance shares one access logger; for admin requests it records
   * only that a request arrived, at FINER level.
   */
  public static Logger accessLog = LogFactory.getLogger(LogFactory.LoggerEnum.ACCESS);

  // the actual file system path of the root of web-app
  String webRootPath = null;

  String nlStr = null;

  // hold all admin requests and their tasks
  public static AdminRequestTable requestTable = new AdminRequestTable();
    
    /**
     * Here all admin requests can be tested: 
     * http://host:port/mcs/admin?request_type=srcrequest&optional_parameters
     */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // GET and POST are handled identically, so every admin operation can be driven from a plain
    // URL.
    doPost(request, response);
  }

  /**
   * Here all admin requests are processed, which all begin with:
   * http://host:port/location_of_mcs/admin?request_type=srcrequest&optional_parameters
   * Errors raised while processing the request are reported back in the response.
   */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    // only works is this server has been correctly initialized
    MapCacheServer server = MCSServlet.server;

    // The server is built asynchronously by MCSServlet's start-up thread, so it is null until that
    // finishes and stays null if the start failed; requests arriving meanwhile get an error
    // message instead of reaching the switch.
    if (server == null) {
      MCSServlet.reportError(response, 
                             MSBundle.getMsg("MAPVIEWER-06036"),
                             null);
      return;
    }
    
    accessLog.finer("[mcs admin] recevied a request.");

    log.finest("request.getRemoteUser = " + request.getRemoteUser());
    // check admin role is configured and allowed
    boolean enforceRole = MapperConfig.getEnforceSecurityRoleFlag();
    // With role enforcement off every caller counts as admin; with it on, the container must place
    // the caller in the map_admin role.
    boolean isAdmin = enforceRole ? request.isUserInRole("map_admin") : true;
    if (!isAdmin) {
      MCSServlet.reportError(response, 
                             MSBundle.getMsg("MAPVIEWER-06037"),
                             null);
      return;
    }

    // Set before MapCacheRequest reads any parameter, because the servlet API applies the encoding
    // only to parameters read after this call.
    request.setCharacterEncoding("UTF-8");

    try {
      // process the request parameters
      MapCacheRequest tileRequest = new MapCacheRequest(request);

      // response message to admin request
      String responseMessageBody = null;
      // Request types not listed fall to default and leave the body null, so they get the generic
      // success reply without any action being taken.
      switch(tileRequest.requestType) {
        // Types 2, 3 and 4 all create a new task; the reply carries its id, which the later
        // lookup, remove, resume, stop, restart and estimate branches expect as adminRequestId,
        // followed by its estimates.
        case 2:
        case 3:
        case 4:
          // this returns a TileAdminTask
          // object containing the information on the new task
          TileAdminTask newTask = TileAdminTaskManager.createNewTask(tileRequest);
          responseMessageBody = "<request_status>Submitted</request_status>\n" + 
                                "<request_id>" + newTask.id + "</request_id>\n" + 
                                newTask.getEstimatesAsXML();
          break;
          
        case 6:
          // Restarts the shared server and then empties the static request table; both are
          // process-wide, so the effect reaches every servlet that uses them.
          MCSServlet.server.restart();
          requestTable.clear();
          break;
          
        case 7:
          // This branch and the redefine, remove, offline and online branches leave the body null,
          // so success is reported only when the server call returns without throwing
          // OMSException.
          MCSServlet.server.createCacheInstance(tileRequest);
          break;
    
        case 8:
          MCSServlet.server.redefineCacheInstance(tileRequest);
          break;
    
        case 9:
          MCSServlet.server.removeCacheInstance(tileRequest);
          break;
    
        case 10:
          responseMessageBody = MCSServlet.server.getStatus();
          break;
    
          case 11:
            // Starts as an empty string rather than null so the loop below can append to it, and
            // so an unknown id or a layer without tasks yields an empty response element rather
            // than the generic success reply.
            responseMessageBody = "";
            // A non-negative id selects one task; otherwise every task of the layer named by data
            // source and map source name is listed, e.g. two tasks give two task XML fragments
            // back to back.
            if (tileRequest.adminRequestId >= 0) {
                TileAdminTask task = TileAdminTaskManager.getTask(tileRequest.adminRequestId);
                if (task != null)
                    responseMessageBody = task.toXMLString();
            }
            else {
                TileAdminTask[] t = // returns a TileAdminTask object array  
                    TileAdminTaskManager.getTasksForTileLayer(tileRequest.dataSource, 
                                                  tileRequest.mapSourceName);
                // generate the response
                if (t != null) {
                    for (int i = 0; i < t.length; i++) 
                        responseMessageBody += t[i].toXMLString();
                }
            }
            break;
            
        case 12:
            responseMessageBody = 
                server.getClientConfig(tileRequest.mapSourceList, 
                                       tileRequest.clientConfigFormat,
                                       tileRequest.requestURL);
          break;
        
        case 14:
          server.takeCacheOffline(tileRequest.dataSource, 
                                  tileRequest.mapSourceName);
          break;
          
        case 15:
          server.bringCacheOnline(tileRequest.dataSource, 
                                  tileRequest.mapSourceName);
          break;
          
        case 18:
          // This and the resume, stop and restart branches answer "Succeeded." only when the id is
          // non-negative and the manager returns true; otherwise the not-found text is kept.
          responseMessageBody = "Request not found!";
          if (tileRequest.adminRequestId >= 0) {
            if (TileAdminTaskManager.removeTask(tileRequest.adminRequestId))
              responseMessageBody = "Succeeded.";
            else
              responseMessageBody = "Request not found!";
          }

          break;  
            
        case 19:
            responseMessageBody = "Request not found!";
            if (tileRequest.adminRequestId >= 0) {
                if (TileAdminTaskManager.resumeTask(tileRequest.adminRequestId))
                    responseMessageBody = "Succeeded.";
                else
                    responseMessageBody = "Request not found!";
            }
            
            break;  
            
        case 20:
        responseMessageBody = "Request not found!";
        if (tileRequest.adminRequestId >= 0) {
            if (TileAdminTaskManager.stopTask(tileRequest.adminRequestId))
                responseMessageBody = "Succeeded.";
            else
                responseMessageBody = "Request not found!";
        }       
            break;
            
        case 21:
          responseMessageBody = "Request not found!";
          if (tileRequest.adminRequestId >= 0) {
              if (TileAdminTaskManager.restartTask(tileRequest.adminRequestId))
                  responseMessageBody = "Succeeded.";
              else
                  responseMessageBody = "Request not found!";
          }           
              break;
            
        case 22:
        // Unlike type 11, an unknown or negative id here returns the not-found text rather than an
        // empty body.
        responseMessageBody = "Request not found!";
        if (tileRequest.adminRequestId >= 0) {
            TileAdminTask task = TileAdminTaskManager.getTask(tileRequest.adminRequestId);
            
            if (task != null)
                responseMessageBody = task.getEstimatesAsXML();
            else
                responseMessageBody = "Request not found!";
        }            
            break;
            
        default:
            break;
        }
            
       
        if (responseMessageBody == null)
            reportSucceeded(response);
        else {
            // Client configuration in formats 0 and 2 is sent as plain text; every other body,
            // including other client-configuration formats, goes inside the XML wrapper.
            if (tileRequest.requestType == 12 &&
                (tileRequest.clientConfigFormat == 0 ||
                 tileRequest.clientConfigFormat == 2))
               AdminServlet.sendTextResponse(responseMessageBody, response);
            else
                sendXMLResponse(responseMessageBody, response);
        }
    } catch (OMSException e1) {
        // Only OMSException is caught here; any other exception propagates to the container.
        MCSServlet.reportException(response, e1, log, null);
    }

  }

  private void reportSucceeded(HttpServletResponse response) throws IOException {
    sendXMLResponse("Succeeded!", response);
  }

  /**     
   * Sends the XML response back to the caller to report on the MapCacheRequest requests to
   * the administrator.
   */ 
  private void sendXMLResponse(String responseMessageBody, HttpServletResponse response) throws IOException {
    // The body is inserted without escaping between the root tags, so any markup it holds becomes
    // part of the returned document.
    response.setContentType("text/xml");
    
    PrintWriter pw = response.getWriter();
    pw.println("<map_tile_server_response>");
    pw.println(responseMessageBody);
    pw.println("</map_tile_server_response>");
    // Closing the writer commits the response, so nothing more can be written to it afterwards.
    pw.close();
  }
  
  /**
   * Public and static so that MCSServlet reuses it for its plain-text and callback-wrapped
   * replies.
   */
  public static void sendTextResponse(String str, HttpServletResponse response) throws IOException {
      response.setContentType("text/plain");
      
      PrintWriter pw = response.getWriter();
      pw.println(str);
      pw.close();
    }
  
}
