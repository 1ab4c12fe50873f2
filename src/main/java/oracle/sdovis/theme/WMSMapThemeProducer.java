/*
 * Fetches a map image from a remote WMS server for one theme and records the map window it covers.
 * prepareData drives everything: it works out the theme's SRID, moves the view window into that
 * SRID when it differs from the master SRID, rejects the theme if the scale is out of range,
 * widens the window for rotation, then builds the request with constructURL and loads the image.
 * It afterwards moves the window back, so getDataMBR and getWMSMap report the result in master
 * coordinates. Because prepareData overwrites the shared window fields and image, each call
 * replaces the previous result; destroy releases the image.
 */
package oracle.sdovis.theme;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.webmapserver.EPSG2SDO;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DataException;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.MapMaker;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.WMSMapTheme;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.TopThemeQueries;
import oracle.sdovis.util.Util;

public class WMSMapThemeProducer implements ThemeDataProducer
{
  /**
   * Shared by all instances; all diagnostics go through it.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  protected Theme owner;
  /**
   * Cast from the owner's definition in the constructor, so the owner must carry a
   * WMSMapThemeDefinition.
   */
  private WMSMapThemeDefinition def;
  /**
   * Holds the downloaded image, or a generated message image when the download returned null; null
   * until a prepareData succeeds or after destroyImage.
   */
  private Image wmsMap;
  /**
   * Current window; prepareData rewrites it in place, in the theme SRID while the request is built
   * and in the master SRID once it returns.
   */
  double xl,yl,xh,yh;
  boolean flag = false;

  public WMSMapThemeProducer(Theme theme)
  {
    owner = theme;
	def = (WMSMapThemeDefinition)owner.getDefinition();
  }

  public Theme getTheme()
  {
    return owner;
  }

  /**
   * One image stands for the whole theme, so the count is 0 or 1.
   */
  public int size()
  {
   return wmsMap == null ? 0 : 1;
  }

  public void setStyledFeatures(StyledFeature[] sf)
  {
  }

  /**
   * Returns 0 when the theme should not be drawn (no connection, failed window conversion, missing
   * SRS, scale out of range, no server prefix, load or conversion exception) and 1 when it reaches
   * the end.
   */
  public int prepareData(Rectangle2D viewPort, VisContext ctx)
                         throws DataException
  {
    flag = false;
    boolean converted = false;
    long tstart = System.currentTimeMillis();
    xl = viewPort.getMinX();
    yl = viewPort.getMinY();
    xh = viewPort.getMaxX();
    yh = viewPort.getMaxY();
    int dw = (int)ctx.getDeviceWindow().getWidth();
    int dh = (int)ctx.getDeviceWindow().getHeight();

	// keep the original window for the scale computation below
	double sx = xl;
	double sy = yl;
	double ex = xh;
	double ey = yh;
	double scale = ctx.getCurrentScale();
	int srid = 0;
	String srs =  def.getSrs();
	srid = def.getSrid();

	// Only a definition without a positive SRID, with a master data source and an SRS string,
	// derives the SRID; otherwise def.getSrid() is used as is.
	if ((srid<=0) && (ctx.getMasterDataSourceName()!= null) && (srs != null)) {
		// derive the SRID from the EPSG code in the SRS string

		String epsg = null;
		int code;
		int seq;

		// For "EPSG:4326" the text after the colon is "4326"; with no colon epsg stays null and
		// parseInt throws, which lands in the catch and leaves srid at 0.
		seq = srs.indexOf(":");
		if(seq > -1) {
			epsg = srs.substring(seq+1,srs.length());
		}
		int orastrid = 0;
		try {
			code = Integer.parseInt(epsg);
			// Only EPSG-prefixed SRS strings are mapped; any other prefix keeps srid at its
			// non-positive value.
			if (srs.toUpperCase().indexOf("EPSG:") > -1) {
				String sridcode = EPSG2SDO.EPSGtoSDO(epsg);
				if (sridcode != null)
				{
					srid = Integer.parseInt(sridcode);
					log.info("EPSG:" + epsg + " is mapped to SDO:" + srid);
				}
		  else{
					// Falls back to a lookup through the master data source when the built-in EPSG
					// table has no entry.
					srid = Util.EPSGsrid_To_Oraclesrid(ctx.getMasterDataSourceName(), code);
				}
			}
		 }
			catch(Exception e) {
			srid = 0;
		}
	}

    SRS srsobj = null;
    SRSCache cache = null;
    // srsobj may stay null here when the data source has no SRS cache; the RATIO branch below
    // depends on it.
    cache = DSManager.getSRSCache(ctx.getMasterDataSourceName());
    if (cache != null)
      srsobj = (SRS) cache.get(srid);
    // Conversion happens only when both SRIDs are positive and differ; converted then also forces
    // the reverse conversion at the end.
    if (ctx.getMasterSRID()>0 && srid>0 && srid != ctx.getMasterSRID() && ctx.getMasterDataSourceName()!= null)
    {
        converted = true;
        Connection conn = null;
        try
        {
          conn = DSUtil.getDBConnection(ctx.getMasterDataSourceName(), ctx);
        }
	    catch (Exception e)
        {
          log.info("Unable to get datasource connection to convert SRID");
          return 0;
        }
        // need to convert
        boolean isfullextent = true;
        // An infinite scale marks a full-extent request, whose window is not projected.
        if (scale == Double.POSITIVE_INFINITY || scale == Double.NEGATIVE_INFINITY)
           isfullextent = true;
        else
           isfullextent = false;

        if (!isfullextent)
        {
        double[] mbr = new double[4];
        mbr[0] = this.xl;
        mbr[1] = this.yl;
        mbr[2] = this.xh;
        mbr[3] = this.yh;
        // Projects the master-SRID window into the theme SRID so the BBOX sent to the server
        // matches the SRS parameter.
        double[] tmbr = oracle.sdovis.util.Util.convertMBR(mbr, ctx.getMasterSRID(), srid, conn);
        if (tmbr != null)
        {
           this.xl = tmbr[0];
           this.yl = tmbr[1];
           this.xh = tmbr[2];
           this.yh = tmbr[3];
        }
        else
        {
            log.severe(RSBundle.getMsg("MAPVIEWER-01024"));
            DSUtil.closeDBConnection(conn, ctx.getMasterDataSourceName());
            return 0;
        }
        }

        DSUtil.closeDBConnection(conn, ctx.getMasterDataSourceName());
    }

    if (scale!=Double.POSITIVE_INFINITY && scale!=Double.NEGATIVE_INFINITY)
    {
       // t compares the window heights after and before conversion, so the master scale is
       // restated in theme units: height 10 converted to 20 gives t = 2, and a scale of 1000
       // becomes 2000.
       double x1 = Math.abs(this.yh-this.yl);
       double x2 = Math.abs(ey-sy);
       double t = x1 / x2;
	   log.finer("[Master scale] "+scale+" [Theme scale factor] "+t);
       double themeScale = scale*t;
	   // A RATIO scale type needs a ratio scale computed at a point, so the limits are compared
	   // against the same kind of value.
	   if ("RATIO".equals(getTheme().getDecorator().getScaleType()))
	   {
          double midX = 0d;
		   double midY = 0d;

  if (ctx.getMasterSRID()>0 && srid>0 
                 && srid != ctx.getMasterSRID()
                 && ctx.isTileRequest()){
              // tile request: use the master SRS and the original window center
              srsobj = (cache != null) ? (SRS) cache.get(ctx.getMasterSRID()) : null;
              // Tile requests keep master-SRS units, so no height factor applies and the original
              // window center is used.
              t = 1;
              midX = (sx + ex)/2d;
              midY = (sy + ey)/2d;
          } else {
              midX = (this.xl + this.xh)/2d;
              midY = (this.yl + this.yh)/2d;
          }

          // For geodetic SRS tiles the ratio scale is taken at the origin rather than the window
          // center.
          if (ctx.isTileRequest() && srsobj != null && srsobj.isGeodetic())
          {
              midX = 0d;
              midY = 0d;
          }

          if (srsobj == null)
		   {
		     log.severe(RSBundle.getMsg("MAPVIEWER-01025"));
             return 0;
		   }

           // compare ratio scale against ratio scale
           themeScale = srsobj.getRatioScale(scale*t, new Point2D.Double(midX, midY));
		   log.finer("Ratio scale to compare: "+themeScale);
	   }

       // Out-of-range scales skip the server request entirely.
       if (!getTheme().getDecorator().withinScaleLimits(themeScale))
       {
          log.warning("Scale definition for theme "+getTheme().getName() + " is out of range.");
          return 0;
       }
    }

    // A special full-extent window is never rotated; rotation widening applies only to ordinary
    // windows.
    if (MapMaker.isSpecial(this.xl, this.yl, this.xh, this.yh) && ctx.getRotation() != 0.0d)
	  {
        log.warning("Rotation is currently ignored for full extent.");
    }
	else if (ctx.getRotation() != 0.0d && !MapMaker.isSpecial(this.xl, this.yl, this.xh, this.yh))
	{
		// Rotation angle has to be within [-360, 360]
		if ((ctx.getRotation() < -360d)||(ctx.getRotation() > 360d))
		{
		   log.warning("Rotation value must be in between -360 to 360 degrees. Ignored");
		}
		else
		{
	       // widen the search window to cover the rotated view
	       double[] tmbr = Util.rotateMBR(this.xl, this.yl, this.xh, this.yh, ctx.getRotation());
	       if (tmbr != null)
	       {
	          // Union of the original and rotated boxes, so the fetched image covers every corner
	          // of the rotated view.
	          this.xl = Math.min(tmbr[0], this.xl);
              this.yl = Math.min(tmbr[1], this.yl);
              this.xh = Math.max(tmbr[2], this.xh);
              this.yh = Math.max(tmbr[3], this.yh);
			  log.finest("Rotation angle: "+ctx.getRotation());
		      log.finest("Search window for rotation: "+this.xl + ","+this.yl + ","+ this.xh + ","+this.yh);
	       }
	       else
	       {
	         log.info("Rotated MBR is null. Rotation ignored.");
	       }
		}
	}

    String wmsRequest=constructURL(ctx);
	String serverUrlPrefix = def.getServerUrlPrefix();
	
	// Builds the same joined URL as below, only for the log, choosing "&", nothing or "?" as the
	// join.
	if (serverUrlPrefix != null)
	{
	if (serverUrlPrefix.indexOf('?')>0)
	{
		if (!serverUrlPrefix.endsWith("&"))
		   log.finest("WMS map url: "+ def.getServerUrlPrefix() + "&"+wmsRequest);
		else 
	       log.finest("WMS map url: "+ def.getServerUrlPrefix() +wmsRequest);
	}
	else
	   log.finest("WMS map url: "+ def.getServerUrlPrefix() + "?" +wmsRequest);
	}

    try
    {
      URL wmsURL = null;
      if (serverUrlPrefix == null)
      {
        log.severe(RSBundle.getMsg("MAPVIEWER-01047") + " [" + owner.getName() +"]");
        return 0;
      }
	  // Joins prefix and query with "&" when the prefix already has a query string not ending in
	  // "&", directly when it ends in "&", and with "?" otherwise.
	  if (serverUrlPrefix.indexOf('?')>0)
	  {
	    if (!serverUrlPrefix.endsWith("&"))
		   wmsURL = new URL(serverUrlPrefix+"&"+wmsRequest);
	    else 
          wmsURL = new URL(serverUrlPrefix+wmsRequest);
	  }
	  else
	      wmsURL = new URL(serverUrlPrefix+"?"+wmsRequest);
      // Blocks until the image is loaded, so the elapsed time recorded below includes the whole
      // download.
      wmsMap = ImageUtils.blockingLoad(wmsURL);

      // A null result still ends with a return of 1, so the theme draws a transparent image with a
      // red message instead of nothing.
      if (wmsMap == null)
      {
        log.severe(RSBundle.getMsg("MAPVIEWER-01048"));
        // draw an error message image instead
        initMapImage(ctx, "Failure accessing WMS theme "+ owner.getName());
      }
	  else
	  {
        long tend = System.currentTimeMillis();
        // Records the request duration under the theme, data source and server prefix.
        TopThemeQueries.add(tend - tstart, getTheme().getName(),
                            getTheme().getDataSourceName(), serverUrlPrefix,
                            "WMS request.");
	  }

    }
    catch (Exception e)
    {
      // Drops any image already loaded so size() reports 0 after a failure.
      log.log(Level.SEVERE, "Exception loading WMS map image", e);
      destroyImage();
      return 0;
    }

    // Returns the window to master coordinates so getDataMBR matches the map the image is placed
    // on.
    if (converted)
    {
       // convert the MBR back to the master SRID
       Connection conn = null;
       try
       {
          conn = DSUtil.getDBConnection(ctx.getMasterDataSourceName(), ctx);
          double[] mbr = new double[4];
          mbr[0] = this.xl;
          mbr[1] = this.yl;
          mbr[2] = this.xh;
          mbr[3] = this.yh;
          double[] tmbr = oracle.sdovis.util.Util.convertMBR(mbr, srid, ctx.getMasterSRID(), conn);
          if (tmbr != null)
          {
             this.xl = tmbr[0];
             this.yl = tmbr[1];
             this.xh = tmbr[2];
             this.yh = tmbr[3];
          }
       }
       catch (Exception e)
       {
          log.log(Level.SEVERE, "Exception converting WMS map window to master SRID", e);
          destroyImage();
          return 0;
       }
       finally
       {
          if (conn != null)
             DSUtil.closeDBConnection(conn, ctx.getMasterDataSourceName());
       }
    }
	return 1;
  }

  public void postPreparation(VisContext ctx)
  {
  }

  public StyledFeature getStyledFeature(int index)
  {
    return null;
  }

  /**
   * Returns a new array each call built from the window fields as prepareData left them.
   */
  public double[] getDataMBR()
  {
    return new double[]{this.xl, this.yl, this.xh, this.yh};
  }

  public StyledFeature[] getStyledFeatures()
  {
    return null;
  }

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D selRect, String themeName)
  {
    return null;
  }

  public StyledFeature[] getSelectedFeatures(Rectangle2D selRect)
  {
    return null;
  }

  public void destroy()
  {
    destroyImage();
  }

    public void abort()
    {
    }

  /**
   * Removes the image from the image tracker before flushing it, then clears the field so size()
   * drops to 0.
   */
  private void destroyImage()
  {
    if (this.wmsMap != null)
    {
        ImageUtils.removeImageFromTracker(this.wmsMap);
        this.wmsMap.flush();
        this.wmsMap = null;
    }
  }

  public Image getWMSMap()
  {
     return this.wmsMap;
  }

  /**
   * Reuses the current image only when its size equals the device window; otherwise allocates an
   * ARGB buffer of that size.
   */
  private void initMapImage(VisContext ctx, String msg)
  {
    int dw = (int)ctx.getDeviceWindow().getWidth();
    int dh = (int)ctx.getDeviceWindow().getHeight();
    try
    {
      if ((wmsMap == null) ||
          (wmsMap.getWidth(null) != dw) ||
          (wmsMap.getHeight(null) != dh))
      {
        destroyImage();
        wmsMap = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
      }
    }
    catch (OutOfMemoryError e)
    {
      // On allocation failure the message is not drawn and the field keeps whatever destroyImage
      // left.
      log.severe("Out of memory allocating buffer image for wms-map theme "+ def.getName());
      return;
    }
    // Alpha 0 makes the fill fully transparent, so only the red text shows over lower themes.
    Color c = new Color(255, 255, 255, 0);

    Graphics2D g = (Graphics2D)wmsMap.getGraphics();
    g.setColor(c);
    g.fillRect(0, 0, wmsMap.getWidth(null), wmsMap.getHeight(null));
    g.setFont(new Font("DialogInput", Font.BOLD, 18));
    g.setColor(Color.RED);
    // Text starts at one tenth of the width and height, e.g. (80, 60) in an 800x600 window.
    g.drawString(msg, wmsMap.getWidth(null)/10, wmsMap.getHeight(null)/10);
	g.dispose();
  }

  /**
   * Builds the query string only; prepareData joins it to the server prefix.
   */
  private String constructURL(VisContext ctx)
  {
    StringBuffer sb = new StringBuffer(1024);
    String version = def.getWmtVersion();
    // Version 1.0.0 uses the WMTVER key and REQUEST=Map; every other version, including null, uses
    // VERSION and REQUEST=GetMap.
    if ("1.0.0".equalsIgnoreCase(version))
    {
      sb.append("WMTVER="+ version);
      sb.append("&REQUEST=Map");
    }
    else
    {
      sb.append("VERSION="+ version);
      sb.append("&REQUEST=GetMap");
    }

	String SRS_CRS_Param = "SRS";
    // Version 1.3.0 names the coordinate system CRS and always asks for XML exceptions; earlier
    // versions use SRS and the definition's exception format.
    if ((version != null) && (version.equalsIgnoreCase("1.3.0")))
	   SRS_CRS_Param = "CRS";
    
	sb.append("&"+SRS_CRS_Param+"="+def.getSrs());
    // Uses the window as prepareData has adjusted it, so converted and rotation-widened bounds go
    // to the server.
    sb.append("&BBOX="+this.xl+","+this.yl+","+this.xh+","+this.yh);
    sb.append("&WIDTH="+(int)ctx.getDeviceWindow().getWidth());
    sb.append("&HEIGHT="+(int)ctx.getDeviceWindow().getHeight());
    sb.append("&FORMAT="+def.getFormat());
    sb.append("&BGCOLOR="+def.getBgColor());
    String transparent = "FALSE";
    if (def.isTransparent())
    {
      transparent = "TRUE";
    }
    sb.append("&TRANSPARENT="+transparent);

    log.finer("Added to URL. Version = "+ version +" " +
              SRS_CRS_Param + " = "+ def.getSrs() + " FORMAT = "+ def.getFormat()+
              " BGCOLOR = " + def.getBgColor());
    if (def.getLayers() != null)
    {
      String[] layers = def.getLayers();
      String styles[] = null;
      sb.append("&LAYERS=");
      // Joins layer names with commas, replacing spaces by "+"; the last name is appended outside
      // the loop to avoid a trailing comma.
      for (int i=0; i<layers.length-1; i++)
      {
        String l = layers[i].replace(' ', '+');
        sb.append(l+",");
      }
       sb.append(layers[layers.length-1].replace(' ', '+'));
    }
    if (def.getStyles() != null)
    {
      String[] str = def.getStyles();
      String styles[] = null;
      sb.append("&STYLES=");
      for (int i=0; i<str.length-1; i++)
      {
        String s = (String) str[i].replace(' ', '+');
        sb.append(s+",");
      }
      sb.append(str[str.length-1].replace(' ', '+'));
    }
    if ((version != null) && (version.equalsIgnoreCase("1.3.0")))
    {
    sb.append("&EXCEPTIONS=XML");
    }
	else
		sb.append("&EXCEPTIONS="+def.getExceptions());

	if (def.getVsps() != null)
	{
       log.finer("Adding VSPs to URL");
	   String[][] vsps = def.getVsps();	
       // Row 0 of the array holds parameter names and row 1 their values, paired by index.
       for (int i=0; i<vsps[0].length; i++)
       {
           String p = vsps[0][i];
           String v = vsps[1][i];
           sb.append("&"+ p+"="+v);
           log.finer("Appending &"+ p+"="+v);
       }
	}
	else
	   log.finer("No VendorSpecificParameters defined");

    // url encoding 
      String url = sb.toString();
      // When enabled, each parameter name and value is encoded separately.
      if (((WMSMapTheme) owner).getUseURLEncoding())
      {
         try
         {
            StringBuffer enc = new StringBuffer(url.length());
            // Splitting on "&" encodes each name and value apart while keeping the separators,
            // e.g. "LAYERS=a+b,c" becomes "LAYERS=a%2Bb%2Cc".
            String[] params = url.split("&");
            for (int i=0; i<params.length; i++)
            {
               if (i > 0)
                  enc.append('&');
               // A part without "=" is encoded whole; only the first "=" splits name from value.
               int eq = params[i].indexOf('=');
               if (eq < 0)
                  enc.append(URLEncoder.encode(params[i], "UTF-8"));
               else
                  enc.append(URLEncoder.encode(params[i].substring(0, eq), "UTF-8")).append('=')
                     .append(URLEncoder.encode(params[i].substring(eq+1), "UTF-8"));
            }
            return enc.toString();
         }
         catch (Exception e)
         {
            log.severe(e.getMessage());
            return url;
         }
      }
      else
        return url;
  }

  public StyledFeature getNewStyledFeatureInstance() {
      return null;
  }

}
