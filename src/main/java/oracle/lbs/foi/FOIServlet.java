/*
 * Serves map feature requests over HTTP and keeps one FOIServer shared by every servlet instance.
 * init first reserves a theme id prefix under a file lock in WEB-INF/conf, then starts a
 * background thread that builds the FOIServer. Until that build finishes, doPost answers with a
 * plain not-ready message. Once the server exists, doPost parses each request into a FoiRequest
 * and branches on its request type. It writes the result as text (gzipped, or wrapped in a
 * JavaScript callback when requested) or as a PNG image, and reports any failure through
 * oms.reportError.
 */
package oracle.lbs.foi;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.util.PNGMaker;
import oracle.sdovis.util.Quantizer;
import oracle.sdovis.util.UserIdentity;

import org.apache.commons.lang.exception.ExceptionUtils;

public class FOIServlet extends HttpServlet {

	/**
	 * Lowercased os.name value; it is set in init and shared by every instance.
	 */
	public static String OS = null;
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);
	private static Logger accessLog = LogFactory.getLogger(LogFactory.LoggerEnum.ACCESS);
	/**
	 * Stays null until the ColdStart thread's constructor call returns, and remains null if that
	 * call throws OMSException, so doPost keeps answering not-ready.
	 */
	static private FOIServer foiServer = null;

	static public Logger getLogger() {return log;}
	static public FOIServer getFOIServer() {return foiServer;}

	/**
	 * Platform line separator, read in init.
	 */
	String nlStr=null;

	/**
	 * Cold start thread, kick off the FOIServer intialization.
	 */
	class ColdStart implements Runnable {
		/**
		 * Runs on its own thread so that init returns without waiting for FOIServer construction.
		 */
		public void run() {
			try {
				foiServer = new FOIServer();
			} catch (OMSException e) {
				log.log(Level.SEVERE,"FOI server failed to start.", e);
			}
		}
	}

	public void init(ServletConfig config) throws ServletException {
		OS = System.getProperty("os.name").toLowerCase();
		super.init(config);
		nlStr = System.getProperty("line.separator");

		// make sure theme Id prefix is prepared
		setThemeIdPrefix(config.getServletContext().getRealPath("WEB-INF"));

		//start the cold start thread.
		Thread coldStart =  new Thread(new ColdStart());
		coldStart.start();
	}


	/**
	 * Handle GET request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}
	
	/**
	 * Counts only requests that parse as valid; it is incremented while holding the class lock, so
	 * concurrent requests are not lost.
	 */
	static public long numFOIRequests =0; // # of FOI requests we processed.

	/**
	 * Handle POST request.
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		// Must come before any parameter is read, which FoiRequest and dumpURLParams both do;
		// otherwise parameters are decoded with the container's default charset.
		req.setCharacterEncoding("UTF-8");
		if (foiServer==null) {
			sendResponse("foi server is not ready!", resp);
			return;
		}
		try {
			accessLog.finer("[foi] received request.");
			// Logger.getLevel returns null when the level is inherited, so the dump happens only
			// when FINEST is set on this logger itself.
			if (log.getLevel() == Level.FINEST)
				dumpURLParams(req, log);
			UserIdentity ids = oms.getAuthenticatedUserIds(req, log);
			FoiRequest foiReq = new FoiRequest(req,resp);
			// FoiRequest receives the response object; for an invalid request doPost writes
			// nothing further.
			if (!(foiReq.valid)){
				return;
			}
			foiReq.ids = ids;
			synchronized (FOIServlet.class) { numFOIRequests++; }
			if (foiReq.requestType==FoiRequest.REQUEST_GET_FOI) {
				double [] layer_mbr = {Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY,
						Double.NEGATIVE_INFINITY,Double.NEGATIVE_INFINITY};
				FOIData [] foiDataArray = foiServer.renderFOILayer(foiReq);
				String response;
				BufferedImage bigImg = null;
				// getAJAXResponse wraps the JSON in a callback only when the request carried a
				// callback id.
				response = getAJAXResponse(foiReq, foiUtil.foiArrayToJSON(foiDataArray, foiReq));
				log.finest("---- begin FOI response ----\n"+response+"\n---- end FOI response ----\n");
				if (foiReq.userAgendSupportsGzip) {
					sendGZippedResponse(response, resp);
				}
				else
					sendResponse(response, resp);
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_FIG) {
				sendResponse(getAJAXResponse(foiReq, foiUtil.foiToJSON(foiServer.renderFOI(foiReq))), resp);
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_FIG_IMAGE) {
				BufferedImage map = foiServer.renderFOIImage(foiReq);
				if (map==null) {
					log.severe(MSBundle.getMsg("MAPVIEWER-06007"));
					oms.reportError(resp, MSBundle.getMsg("MAPVIEWER-06007"));
				}
				else {
					sendImage(map, resp, foiReq);
					map.flush();
					map=null;
				}
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_POI_IMAGE) {
				// POI images are cached on disk under a name built from the data source, style,
				// width and height, so a repeat request with the same values streams the stored
				// file without rendering.
				String imgFileName = FOIServer.getPOIImageFileName
				(foiReq.dataSource, foiReq.poiStyle, foiReq.width, foiReq.height);
				File imgFile = new File(FOIServer.foiImageDir+imgFileName);
				if (imgFile.exists())
					sendImageFile(resp, imgFile);
				else {
					// When no cached file exists, the target file name is passed to
					// renderPOIImage.
					BufferedImage flagMap = foiServer.renderPOIImage(foiReq, imgFileName);
					if (flagMap==null) {
						log.severe(MSBundle.getMsg("MAPVIEWER-06008"));
						oms.reportError(resp, MSBundle.getMsg("MAPVIEWER-06008"));
					}
					else {
						sendImage(flagMap, resp, foiReq);
						flagMap.flush();
						flagMap=null;
					}
				}
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_LENGTH) {
				// The numeric result becomes text through string concatenation.
				sendResponse(getAJAXResponse(foiReq, ""+
					UtilRequestHandler.getLength(foiReq.geometry, foiReq.dataSource, foiReq.unit, foiReq.tranfromToGeodetic)), resp);
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_AREA) {
				sendResponse(getAJAXResponse(foiReq, ""+
					UtilRequestHandler.getArea(foiReq.geometry, foiReq.dataSource, foiReq.unit, foiReq.tranfromToGeodetic)), resp);
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_GET_THEME_ID) {
				sendResponse(getAJAXResponse(foiReq, ""+foiServer.getNextThemeId()), resp);
			}
			else if (foiReq.requestType==FoiRequest.REQUEST_ABORT_THEME) {
				// The reply is "aborted" whenever abortThemeRendering returns without throwing.
				foiServer.abortThemeRendering(foiReq.themeId);
				sendResponse(getAJAXResponse(foiReq, "aborted"), resp);
			}
			else {
				// Reached for any request type not matched above.
				log.severe(MSBundle.getMsg("MAPVIEWER-06011"));
				oms.reportError(resp, MSBundle.getMsg("MAPVIEWER-06011"));
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, MSBundle.getMsg("MAPVIEWER-06009"), e);
			// getRootCause returns null when e has no cause, so e itself is used; for example, a
			// ServletException wrapping an SQLException reports the SQLException's message.
			Throwable tt = ExceptionUtils.getRootCause(e);
			if (tt==null)
				tt =e;
			// A null message produces the generic text that points to the server logs.
			String err = tt.getMessage()==null ? null : "FOIServlet:"+tt.getMessage();
			if (err != null) {
				oms.reportError(resp, (MSBundle.getMsg("MAPVIEWER-06009")+"\nRoot cause:"+err));
			} else {
				oms.reportError(resp, (MSBundle.getMsg("MAPVIEWER-06009")+"\n Unknown root cause. Please check server log files."));
			}
		}
	}

	private void sendResponse(String response, HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
		// println appends the platform line separator, and close ends the response body.
		PrintWriter out = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), "UTF8"), true);
		out.println(response);
		out.close();
	}
	private void sendGZippedResponse(String response, HttpServletResponse resp)  {
		log.finest("Sending FOI response in gzip format.");
		GZIPOutputStream gzout=null;
		// The header is set before the body stream is opened so that it goes out with the response
		// headers. Errors in this method are only logged and are not reported to the client.
		resp.setHeader("Content-Encoding","gzip");
		resp.setContentType("text/plain");
		try {
			gzout = new GZIPOutputStream(resp.getOutputStream());
			gzout.write(response.getBytes("UTF8"));
			// close writes the gzip trailer; without it the client would receive a truncated
			// stream.
			gzout.close();
		} catch(Exception ioe) {
			log.log(Level.SEVERE,"Cannot send GZIP encoded response.", ioe);
		}
	}

	private void dumpURLParams(HttpServletRequest request, Logger log) {
		String value;
		StringBuffer buffer = new StringBuffer(512);
		buffer.append("  Servlet URL parameters (" + request.getServletPath() + "):\n");
		Enumeration namesEnum = request.getParameterNames();
		while (namesEnum.hasMoreElements()) {
			String name = (String) namesEnum.nextElement();
			value = request.getParameter(name);
			buffer.append("    [" + name + "] [" + value + "]\n");
		}
		buffer.append("  End of servlet URL parameters (" + request.getServletPath() + ").\n");
		log.finest(buffer.toString());
	}	

	/**
	 * Send the result as single image output.
	 * @param image - image to be sent.
	 * @param resp - server response.
	 * @param req - FoiRequest
	 * @throws IOException
	 */
	private void sendImage(BufferedImage image, HttpServletResponse resp, FoiRequest req) throws IOException {
		PNGMaker pngMaker = null;
		// The content type is set before the output stream is obtained and written.
		resp.setContentType("image/png");			
		OutputStream sout = resp.getOutputStream();
		// 8-bit format: reduce the image to a palette first
		if (req.format==MapRequest.PNG8_STREAM)
			image = (BufferedImage)Quantizer.rgb24to8(image, req.backgroundColor, true);
		pngMaker = new PNGMaker(sout);
		pngMaker.encode(image);
		sout.flush();
		sout.close();
		// The image is also flushed here, in addition to the caller's flush, which releases its
		// cached resources.
		image.flush();
	}

	/**
	 * Send the Colorflag image 
	 * @param resp - server response. 
	 * @param imgFile - cached image file.
	 */
	private void  sendImageFile(HttpServletResponse resp, File imgFile) {
		int len;
		byte [] buf = new byte[2048];
		FileInputStream in=null;
		try {
			resp.setContentType("image/png");
			in = new FileInputStream(imgFile);
			// Copies the file in 2048-byte chunks until read returns -1 at end of file.
			len = in.read(buf);
			while (len>0) {
				resp.getOutputStream().write(buf,0,len);
				len = in.read(buf);
			}
		} catch (Exception e) {
			log.severe(e.getMessage());
		} finally {
			// Both the file stream and the response stream are closed on every path, and errors
			// from closing are ignored.
			try {
				in.close();
			} catch (Exception e) {;}
			try {
				resp.getOutputStream().flush();
				resp.getOutputStream().close();
			} catch (Exception e) {;}
		}
	}

	/**
	 * Accepts names that begin with "poi_" in any letter case: "POI_a.png" is accepted and
	 * "flag_poi_a.png" is rejected. The directory argument is ignored.
	 */
	public class poiFilter implements FilenameFilter {
		public boolean isPoi(String name) {
	    	if (name.toLowerCase().startsWith("poi_"))
	    		return true;
	    	else
	    		return false;
		}
	    public boolean accept(File dir, String name) {
	    	return isPoi(name);
	    }
	}
	
	public void destroy() {
		// The server is destroyed only if cold start got far enough to build it.
		if (foiServer != null)
			foiServer.destroy();
		log.severe("!!! Oracle FOI server destroyed. !!!");
	}
	
	/*
	 * Make sure theme id does not duplicate.
	 */
	private void setThemeIdPrefix(String confDirName){
		// createNewFile is atomic, so only one process at a time creates foi_resolve.lk; the
		// others poll every 500 ms.
		String confDirFullName = confDirName+File.separator+"conf";
		File idFileName = new File(confDirFullName+File.separator+"foi_proc.id");
		File lockFileName = new File(confDirFullName+File.separator+"foi_resolve.lk");
		boolean locked = false;
		
		try {

			long waitStart = System.currentTimeMillis();
			while(!lockFileName.createNewFile()) {
				try {
					System.out.println("waiting on lock file "+lockFileName.toString()+" to disappear.");
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				// After 30000 ms (about 60 polls) the method returns without setting a prefix and
				// leaves the other holder's lock file in place.
				if (System.currentTimeMillis()-waitStart>30000) {
					log.severe("Timed out waiting on lock file foi_resolve.lock. Set theme id prefix to ''.");
					return;
				}
			}

			// Set only after this call has created the lock file, so the finally block deletes
			// only a lock this call owns.
			locked = true;
			int preTheme = -1;
			FileInputStream fis; 
			byte[] b = new byte[1024];
			// On the first run the id file is created and the prefix is 0.
			if (!idFileName.exists() ) {
				idFileName.createNewFile();
				preTheme = 0;
				FOIServer.setThemeCounterPrefix(preTheme);
			}
			else {
				fis = new FileInputStream(idFileName);
				int count;
				try {
					count = fis.read(b);
				} catch (IOException e) {
					fis.close();
					throw e;
				}
				// An empty or unparsable file leaves preTheme at -1, which the increment turns
				// into 0; a file containing "4" gives prefix 5.
				if (count>0) {
					try {
						preTheme = Integer.parseInt((new String(b,0,count)).trim());
					} catch(Exception e) {
						log.log(Level.WARNING, "cannot extract id from mv_proc.id file." , e);
					}
				}
				else {
					log.warning("found empty mv_proc.id file.");
				}
				preTheme++;
				FOIServer.setThemeCounterPrefix(preTheme);
				fis.close();
			}

			// The new prefix overwrites the id file, so the next startup gets the next value.
			FileOutputStream fos = new FileOutputStream(idFileName);			
			fos.write((new String(""+preTheme)).getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			log.severe(e.getMessage());
		}

		finally {
			// Runs on every exit path from the try block, so the lock file is removed whenever it was acquired.
			try {
					if (locked)
						lockFileName.delete();
			} catch (Exception e) {
				log.severe(e.getMessage());
			}
		}
	}	

	private String getAJAXResponse(FoiRequest foiRequest, String response) {
		// Without a callback id the text is returned unchanged; otherwise foiUtil.getJSWrapper
		// wraps it for the named callback.
		if (foiRequest.jsCallBackId == null) return response;
		return foiUtil.getJSWrapper(response, foiRequest.jsCallBackId);
	}
}
