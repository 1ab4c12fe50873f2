package oracle.lbs.mapserver.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.vecmath.Vector3d;

import oracle.lbs.mapcommon.GeoFeature;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapcommon.NsDpInfo;
import oracle.lbs.mapcommon.StyleImageRequest;
import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.MapBounds;
import oracle.mapviewer.share.ScaleBar;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.BaseMap;
import oracle.sdovis.CustomGeomTheme;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.DataException;
import oracle.sdovis.GeoRasterTheme;
import oracle.sdovis.ImageTheme;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.Legend;
import oracle.sdovis.LiveFeature;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.MapCacheTheme;
import oracle.sdovis.NetworkTheme;
import oracle.sdovis.NsDpHandler;
import oracle.sdovis.Proj;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.ShadedReliefTheme;
import oracle.sdovis.StyleCache;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.ThemeList;
import oracle.sdovis.VisContext;
import oracle.sdovis.VisException;
import oracle.sdovis.WFSTheme;
import oracle.sdovis.WMSMapTheme;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleText;
import oracle.sdovis.svg.SVGUtil;
import oracle.sdovis.theme.AnnotationTextThemeDefinition;
import oracle.sdovis.theme.CustomGeomThemeDefinition;
import oracle.sdovis.theme.CustomGeomThemeProducer;
import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.GeoRasterThemeDefinition;
import oracle.sdovis.theme.GeoRasterThemeProducer;
import oracle.sdovis.theme.ImageThemeDefinition;
import oracle.sdovis.theme.NetworkThemeDefinition;
import oracle.sdovis.theme.ShadedReliefThemeDefinition;
import oracle.sdovis.theme.TopologyThemeDefinition;
import oracle.sdovis.util.GIFMaker;
import oracle.sdovis.util.ImageUtils;
import oracle.sdovis.util.JPEGMaker;
import oracle.sdovis.util.PNGMaker;
import oracle.sdovis.util.Quantizer;
import oracle.sdovis.util.Util;
import oracle.xdo.generator.graphics2d.XDOGraphics2D;
import oracle.xdo.generator.graphics2d.XDOGraphics2DFactory;

/**
 * Handles map request and produce the image and all associated information.
 */
public class RealWorker {

  private static Logger log = LogFactory
      .getLogger(LogFactory.LoggerEnum.MAPVIEWER);

  /**
   * The common mapper configuration
   */
  protected static MapperConfig config = null;

  /**
   * The seed is the current time modulo 1000, so it is one of 1000 values. The generator only
   * supplies the refresh query value appended to each returned file URL, so the URL string differs
   * between calls even when a request reuses a fixed map file name.
   */
  protected static Random rnd = new Random(System.currentTimeMillis() % 1000);

  /**
   * Counts calls to process only; callers that invoke generateMapImage directly do not add to it.
   * getTotalRequest reports the value.
   */
  protected static int nRequests = 0;

  // ...........................................................
  // MAIN METHOD
  // ...........................................................
  /**
   * Utility method for generating map image as specified in the map request.
   * The result will be returned inside the map response.
   * 
   * @param request
   *          MapRequest
   * @return MapResponse
   * @exception OMSException
   */
  public static final MapResponse process(MapRequest request)
      throws OMSException {
    nRequests++;
    MapResponse response = new MapResponse();
    int result = 0;
    // Passing a null map maker and a null Graphics2D makes generateMapImage borrow a pooled map
    // maker and reset it afterwards, and create its own PDF graphics for PDF formats. The int it
    // returns is ignored; failures arrive as OMSException, and the response is returned as filled
    // in.
    generateMapImage(request, response, null, null);
    return response;
  }

  /**
   * Generate the map image
   * 
   * @param mapreq
   *          MapRequest
   * @param mapRes
   *          MapResponse
   * @param mapmaker
   *          DBMapMaker, or null to take one from the pool
   * @param g2d
   *          Graphics2D used for PDF output, may be null
   * @return int
   * @exception OMSException
   */
  public static final int generateMapImage(MapRequest mapreq,
      MapResponse mapRes, DBMapMaker mapmaker, Graphics2D g2d)
      throws OMSException {
    // The four timestamps split the request into preparation (up to time2), querying and rendering
    // (up to time3) and packing (up to time4). They are logged at finer level at the end, and only
    // when no exception escapes.
    long time1 = System.currentTimeMillis(); // time
    long time2 = 0;
    long time3 = 0;
    long time4 = 0;

    String basemap = mapreq.getBaseMap();
    String mapDataSource = mapreq.getMapDataSource();

    // the URL formats need a place to save the images
    if ((mapreq.getImageFormat() == MapRequest.GIF_URL || mapreq.getImageFormat() == MapRequest.PNG_URL
        || mapreq.getImageFormat() == MapRequest.JPEG_URL)
        && config.saveImagesAt == null) {
      // URL formats write a file under config.saveImagesAt and return its URL, so without that
      // folder the request is refused before any map maker is taken from the pool.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00006"));
    }

    DBMapMaker mapper = null;
    // Records whether the map maker came from the pool. Only then does the finally block reset it
    // and give it back; a caller that passes its own map maker keeps this request's settings on it
    // and owns its cleanup.
    boolean getDefaultMapper = true;
    if (mapmaker != null) {
      mapper = mapmaker;
      getDefaultMapper = false;
    } else {
      mapper = getFreeMapMaker(mapDataSource);
    }

    // A null map maker stops the request with a status and an exception. This check is outside the
    // try, so the finally cleanup does not run for it.
    if (mapper == null) {
      mapRes.setStatus(MSBundle.getMsg("MAPVIEWER-00002"));
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00002"));
    }
    VisContext vctx = mapper.getVisContext();
    // THINGS THAT WILL NEED TO BE RESTORED LATER ON
    Color originalBgColor = mapper.getBackgroundColor();
    // The background color, anti-aliasing flag and background image are read before the try so the
    // finally block can put them back on a pooled map maker.
    boolean originalAntiAliasing = mapper.getAntiAliasing();
    Image originalBackgroundImage = mapper.getBackgroundImage(); // save the pattern image
    try {
    // The query window is cleared so a window left on this vis context does not constrain the new
    // render. renderSVGRasterImages later treats a null window as a reason to compute one from the
    // bounding themes.
    vctx.setQueryWindow(null);
    vctx.setQueryWindowConstraint(mapreq.getQueryWindowConstraint());
    vctx.setUserIdentity(mapreq.getUserIdentity());
    vctx.setMapFileName(mapreq.getMapFileName()); // may be null
    vctx.setTransparent(mapreq.isBgTransparent());
    vctx.setScaleBar(mapreq.getScaleBar());
    vctx.setKeepThemesOrder(mapreq.getKeepThemesOrder());
    // Tile labeling and tile requests both mark the context as a tile request. BUFFERED_IMAGE sets
    // the flag further down, and the flag then feeds the image-type choice.
    vctx.setIsTileRequest(mapreq.isTileLabeling() || mapreq.isTileRequest());
    vctx.setSVGZoomLevels(mapreq.getSVGZoomLevels());
    vctx.setSVGZoomFactor(mapreq.getSVGZoomFactor());
    vctx.setSVGInitScale(mapreq.getSVGInitScale());
    vctx.setSVGShowNavigationBar(mapreq.getSVGShowNavigationBar());
    vctx.setSVGShowInfo(mapreq.getShowSVGInfo());
    vctx.setSVGOnClick(mapreq.getSVGOnClick());
    vctx.setSVGOnMouseMove(mapreq.getSVGOnMouseMove());
    vctx.setSVGLayersOnly(mapreq.renderSVGLayersOnly());
    vctx.setSVGStyles(mapreq.renderSVGStyles());
    vctx.setSVGLabels(mapreq.renderSVGLabels());
    vctx.setSVGInDevCoordSys(mapreq.getSVGInDevCoordSys());
    vctx.setRenderRasterBaseMapInSVG(mapreq.renderRasterBaseMapInSVG());
    vctx.setSVGOnRectangleSelect(mapreq.getOnRectangleSelect());
    vctx.setSVGOnPolygonSelect(mapreq.getOnPolygonSelect());
    vctx.setSVGInfoFont(mapreq.getSVGInfoFont());
    vctx.setDisableMapPieces(mapreq.isDisableMapPieces());
    // && binds tighter than ||, so the cached base map is disabled when the request does not want
    // it, or when it is an SVG request that does not render the raster base map. For example, an
    // SVG request with useCachedBaseMap and renderRasterBaseMapInSVG both true keeps the cache
    // enabled for the named basemap.
    if (!mapreq.useCachedBaseMap() || mapreq.isSVGRequest()
        && !mapreq.renderRasterBaseMapInSVG()) {
      vctx.disableCachedBaseMap();
    } else {
      vctx.enableCachedBaseMap(basemap);
      vctx.setSnapToCachedZoomLevel(mapreq.snapToCachedZoomLevel());
    }

    // Bounding themes are set only when the request names some. The finally block clears them by
    // passing null together with this request's margin and aspect-ratio flag.
    if (mapreq.getBoundingThemes() != null) {
      vctx.setBoundingThemes(mapreq.getBoundingThemes(), mapreq
          .getBorderMarginForBoundingThemes(), mapreq
          .boundingThemesRespectAspectRatio());
      vctx.setBoundingThemesSizeHint(mapreq.getBoundingThemesSizeHint());
    }
    // BUFFERED_IMAGE forces the tile-request flag. This must happen before the image-type choice
    // below so that a transparent BUFFERED_IMAGE request gets an ARGB image.
    if (mapreq.getImageFormat() == MapRequest.BUFFERED_IMAGE) {
      vctx.setIsTileRequest(true);
    }
    try {
      // TYPE_INT_ARGB is chosen only for transparent tile requests in the listed Java-image and
      // PNG formats; every other case uses the vis context default type. A VisException from
      // setImageType is treated as an allocation failure.
      if (vctx.isTileRequest()
          && mapreq.isBgTransparent()
          && (mapreq.getImageFormat() == MapRequest.BUFFERED_IMAGE
              || mapreq.getImageFormat() == MapRequest.JAVA_IMAGE
              || mapreq.getImageFormat() == MapRequest.JAVA_IMAGE_COMPRESSED
              || mapreq.getImageFormat() == MapRequest.PNG_STREAM || mapreq
              .getImageFormat() == MapRequest.PNG_URL)) {
        vctx.setImageType(BufferedImage.TYPE_INT_ARGB);
      } else {
        vctx.setImageType(VisContext.getDefaultImageType());
      }
    } catch (VisException e) {
      // Before throwing, the device is set to 5 by 5 pixels, so the map maker does not keep the
      // size that failed.
      mapper.setDeviceSize(0, 0, 5, 5);
      throw new OMSException(
          "Cannot allocate enough memory for the map image", e);
    }

    // RECORD THE REQUESTED ROTATION ANGLE
    vctx.setRotation(mapreq.getRotation());

    // SET THE SRID (SPATIAL REF SYSTEM)
    int SRID = mapreq.getSRID();
    // The master data source and SRID go onto the map maker. The SRID is also written to the
    // response now and overwritten after rendering with the map maker's master SRID.
    mapper.setMasterDataSource(mapDataSource);
    mapper.setMasterSRID(SRID);
    mapRes.setSRID(SRID);

    // SET THE QUERY WINDOW AND THE CENTER
    double[] aQW = mapreq.getQueryWindow();
    // aImage holds the painted Java image. It stays null for SVG and PDF output, which is why only
    // the raster formats reach the image encoders.
    Image aImage = null;
    String imageURL = null;
    Point2D center = null;

    // DEVICE SIZE
    int originalWidth = mapper.getDeviceWidth();
    int originalHeight = mapper.getDeviceHeight();
    // The device is resized only when the request size differs from the map maker's current width
    // or height; a pooled map maker already at 500x375 that gets a 500x375 request is left as it
    // is. A request without a size keeps the current device size and sends no size back, although
    // the PDF, BUFFERED_IMAGE and basemap-scale code later reads the request size without a null
    // check.
    Dimension origSize = mapreq.getDeviceSize();
    if (origSize != null) {
      if (origSize.getWidth() != originalWidth
          || origSize.getHeight() != originalHeight) {
        try {
          mapper.setDeviceSize2(0, 0, origSize.getWidth(), origSize
              .getHeight());
        } catch (VisException e) {
          // Same fallback as for the image type: the device shrinks to 5 by 5 before the
          // allocation failure is reported.
          mapper.setDeviceSize(0, 0, 5, 5);
          throw new OMSException(
              "Cannot allocate enough memory for the map image", e);
        }
      }
      mapRes.setDeviceSize(origSize);
    }

    // --------------------------------------------------------

    Color currBgColor = mapreq.getBackgroundColor(); // current settings

    // ---------------------------------------------------------
    // APPLY OPTIONS SPECIFIED IN THE MAP REQUEST
    // ---------------------------------------------------------

    vctx.setTitle(mapreq.getTitle());
    vctx.setTitleStyleName(mapreq.getTitleStyleName());
    vctx.setFootnote(mapreq.getFootnote());
    vctx.setFootnoteStyleName(mapreq.getFootnoteStyleName());
    // A request color replaces the map maker's. With no color, a BUFFERED_IMAGE request clears the
    // background to null, while other formats keep whatever color the map maker already has.
    if (currBgColor != null) {
      mapper.setBackgroundColor(currBgColor);
    } else if (mapreq.getImageFormat() == MapRequest.BUFFERED_IMAGE) {
      mapper.setBackgroundColor(null);
    }
    // Anti-aliasing is restored in finally from the saved value. Image scaling is not saved;
    // finally turns it back on unconditionally.
    mapper.setAntiAliasing(mapreq.getAntiAliasing());
    mapper.setImageScaling(mapreq.getImageScaling());
    // add a background image, if requested
    String imageName = mapreq.getBackgroundImageURL();
    // always notify the theme
    vctx.setBgImageUrl(imageName);

    // Raster background images are disabled for SVG requests
    if ((imageName != null) && !mapreq.isSVGRequest()) {
      // A null image or any exception is only logged, and rendering continues without a background
      // image. SVG requests never load one, but the URL was still handed to the vis context.
      try {
        Image sysImage = ImageUtils.blockingLoad(new URL(imageName));
        if (sysImage == null) {
          log.warning("cannot load background image from: " + imageName);
        } else {
          // The loaded image replaces the map maker's current one. The finally block untracks and
          // flushes it and then restores the saved original.
          mapper.setBackgroundImage(sysImage);
        }
      } catch (Exception e) {
        log.severe(e.getMessage());
      }
    }

    // Extract the dynamic styles from the original XMLRequest
    // and load them to the mapper or a do the overwriting of
    // the styles
    Hashtable styleDefMap = XMLHelper4Mapper.extractDynamicStyles(mapreq
        .getOriginalXMLRequest());
    // Dynamic styles come from the raw XML of the request. Old dynamic styles are cleared before
    // the new ones are created under the master data source name, and the finally block clears
    // them again.
    if (styleDefMap != null && styleDefMap.size() > 0) {
      // clear old dynamic styles then add the new
      vctx.clearDynamicStyles();
      StyleFactory.createDynamicStyles(styleDefMap, vctx
          .getMasterDataSourceName(), vctx);
    }

    Legend legend = mapreq.getLegend();
    // The legend is prepared against the vis context right after being set on the map maker, so it
    // sees this request's settings. The finally block sets it back to null.
    if (legend != null) {
      mapper.setLegend(legend);
      legend.prepare(vctx);
    }

    // SETUP THE NORTH ARROW STYLE
    vctx.setNorthArrow(mapreq.getNorthArrow());

    // --------------------------------------------------------------
    // THEMES
    // --------------------------------------------------------------

      // ---------------------
      // insert base-map first
      // ---------------------
      addRequestedThemes(mapreq, mapRes, mapper, basemap, mapDataSource);

      // Namespace data providers are registered after all themes have been added. The finally
      // block removes every handler from the vis context.
      addNsDataProviders(mapreq, mapper);

      // time2 ends preparation; querying and rendering are timed from here.
      time2 = System.currentTimeMillis();

      // ----------------------------------------------
      // create the image (renders here)
      // ----------------------------------------------
      if (mapreq.getCenter() != null)
        center = mapreq.getCenter().getCenterAsPoint2D();

      // render raster theme images separately if requested
      if (mapreq.isSVGRequest()
          && (vctx.hasRasterThemes() || mapreq.renderRasterBaseMapInSVG())) {
        // SVG output cannot embed painted rasters directly. The raster themes, and optionally the
        // base map, are rendered first into separate PNG files whose names are stored on the vis
        // context for the SVG writer, so this must run before renderSVGMap.
        renderSVGRasterImages(mapper, mapreq, vctx, center, aQW);
      }

      // ------------------------------------------------
      // if SVG map requested, write out the SVG stream
      // ------------------------------------------------
      String svgURL = null;
      // svgBuffer is either a ByteArrayOutputStream holding gzipped SVG (SVGZ_STREAM) or the
      // StringBuffer behind a StringWriter (SVG and SVG tiny streams). The packing step casts it
      // by format, so both places must agree on which format uses which type.
      Object svgBuffer = null;
      String flashString = null;
      String pdfURL = null; // Used with server generated PDF.
      // pdfOS is set only for PDF_STREAM. For PDF_URL the bytes go to a file and pdfURL carries
      // its link.
      OutputStream pdfOS = null; // Used for PDF generation on client.

      try {
        if (mapreq.isSVGRequest()) {
          // catch the svg output
          Writer writer = null;
          String fname = null;
          // Both tiny formats, URL and stream, ask the renderer for SVG tiny output.
          boolean tiny = false;
          if (mapreq.getImageFormat() == MapRequest.SVGTINY_URL
              || mapreq.getImageFormat() == MapRequest.SVGTINY_STREAM)
            tiny = true;

          // URL formats write straight to a file named by getNextImageFileName inside the image
          // folder; the SVGZ variant wraps the file stream in gzip.
          if (mapreq.getImageFormat() == MapRequest.SVG_URL
              || mapreq.getImageFormat() == MapRequest.SVGTINY_URL
              || mapreq.getImageFormat() == MapRequest.SVGZ_URL) {
            fname = getNextImageFileName(mapreq.getImageFormat(), vctx);
            String s = config.saveImagesAt.trim() + fname;
            if (mapreq.getImageFormat() == MapRequest.SVGZ_URL) {
              writer = new OutputStreamWriter(new GZIPOutputStream(
                  new FileOutputStream(s)));
            } else
              writer = new FileWriter(s);
          }

          else if (mapreq.getImageFormat() == MapRequest.SVGZ_STREAM) {
            // The gzipped SVG for SVGZ_STREAM stays in memory, starting with a 256 KB buffer.
            svgBuffer = new ByteArrayOutputStream(256 * 1024);
            writer = new OutputStreamWriter(new GZIPOutputStream(
                (ByteArrayOutputStream) svgBuffer));
          } else {
            // SVG_STREAM and SVGTINY_STREAM collect the text in memory; its StringBuffer becomes
            // the response data.
            writer = new StringWriter(256 * 1024);
          }

          try {
            // rectangular custom region
            MapBounds mb = mapreq.getMapBounds();
            // The extent is chosen in the same order in all three render paths: explicit map
            // bounds, then a center with the request size, then the four-value query window, then
            // the full extent.
            if (mb != null) {
              mapper.renderSVGMap(writer, mb, tiny);
            }

            else if (center != null) {
              // rendersvg map based on center point
              mapper.renderSVGMap(writer, center.getX(), center.getY(),
                  mapreq.getSize(), tiny);
            } else if (aQW != null) {
              // rendersvg map based on a query window
              mapper.renderSVGMap(writer, aQW[0], aQW[1], aQW[2], aQW[3],
                  tiny);
            } else {
              // default is complete extent
              mapper.renderSVGMap(writer, tiny);
            }
            // Flush and close must both happen before the output is used. Closing a gzip stream
            // writes its trailer, so the SVGZ byte count read later covers complete data.
            writer.flush();
            writer.close();
          } catch (Exception e) {
            // On a render failure the writer is closed quietly to release the file or stream, then
            // the error is logged and rethrown wrapped.
            closeQuietly(writer);
            log.severe(e.getMessage());
            aImage = null;
            throw new OMSException(e);
          }

          if (mapreq.getImageFormat() == MapRequest.SVG_URL
              || mapreq.getImageFormat() == MapRequest.SVGTINY_URL
              || mapreq.getImageFormat() == MapRequest.SVGZ_URL) {
            // The URL is the image base URL, the file name and a random refresh value; a base B
            // and the file map7.svg give B + "map7.svg?refresh=" followed by a random long.
            svgURL = config.imageBaseURL + fname + "?refresh="
                + rnd.nextLong();
          }

          else if (mapreq.getImageFormat() == MapRequest.SVG_STREAM
              || mapreq.getImageFormat() == MapRequest.SVGTINY_STREAM) {
            // For uncompressed streams the StringWriter's backing StringBuffer is kept; its length
            // later becomes the reported size.
            svgBuffer = ((StringWriter) writer).getBuffer();
          }
          aImage = null; // not a painted Java image
        } // end if SVG request
        else if (mapreq.isPDFRequest()) {
          // render out the map using PDF graphics primitives.
          vctx.setPDFformatRequest(true);

          // PDF Support.
          XDOGraphics2D xdoGraphics = null;
          // os is the stream the PDF graphics write to. It is created here only when the caller
          // supplied no Graphics2D.
          OutputStream os = null;
          // With a caller-supplied Graphics2D, which must be an XDOGraphics2D, no file is created
          // and pdfURL stays null in the response.
          if (mapreq.getImageFormat() == MapRequest.PDF_URL) {
            // We'll create a file on the server, and give the URL to the
            // client
            if (g2d != null) {
              xdoGraphics = (XDOGraphics2D) g2d;
            } else {
              // Create the file
              String fname = getNextImageFileName(
                  mapreq.getImageFormat(), vctx);
              String s = config.saveImagesAt.trim() + fname;
              // The PDF file sits in the image folder, and its URL is built like the other file
              // URLs with a random refresh value.
              os = new FileOutputStream(s);
              // Set the PDF URL
              pdfURL = config.imageBaseURL + fname + "?refresh="
                  + rnd.nextLong();
              // Open the XDOGraphics2D
              xdoGraphics = (XDOGraphics2D) XDOGraphics2DFactory.create(
                  1, os, (int) origSize.getWidth(),
                  (int) origSize.getHeight());
            }
          } else if (mapreq.getImageFormat() == MapRequest.PDF_STREAM) {
            // Create a stream, and store the PDF bytes in the
            // MapResponse.
            if (g2d != null) {
              xdoGraphics = (XDOGraphics2D) g2d;
            } else {
              // Open the XDOGraphics2D
              os = new ByteArrayOutputStream(256 * 1024);
              // PDF_STREAM collects the document in memory, starting with a 256 KB buffer, and
              // keeps the stream as pdfOS for the response.
              xdoGraphics = (XDOGraphics2D) XDOGraphics2DFactory.create(
                  1, os, (int) origSize.getWidth(),
                  (int) origSize.getHeight());
            }
            // Save the stream
            pdfOS = os;
          }

          // xdoGraphics stays null only when the format is neither PDF variant; nothing is
          // rendered then.
          if (xdoGraphics != null) {
            try {
            // rectangular custom region
            MapBounds mb = mapreq.getMapBounds();
            if (mb != null) {
              mapper.renderMap(mb, xdoGraphics);
            } else if (center != null) {
              // render map based on center point
              mapper.renderMap(center.getX(), center.getY(), mapreq
                  .getSize(), xdoGraphics);
            } else if (aQW != null) {
              // render map based on a query window
              mapper.renderMap(aQW[0], aQW[1], aQW[2], aQW[3], xdoGraphics);
            } else {
              // default is using current query window size
              // and top-left corner as the center
              mapper.renderMap(xdoGraphics);
            }

            } finally {
            // Close the graphics and the stream if necessary.
            if (g2d == null) {
              // Dispose and close run only for graphics created here, finishing the PDF into its
              // file or byte stream. Graphics passed in by the caller stay open for the caller.
              xdoGraphics.dispose();
              os.close();
            }
            }
          }
        }

        else { // generate a painted Java map image
          if (mapreq.getImageFormat() == MapRequest.FLASH_XML) {
            // Flash output is refused with an exception, so flashString never gets a value on this
            // path.
            throw new OMSException("Flash map is no longer supported.");
          } else {
            // rectangular custom region
            MapBounds mb = mapreq.getMapBounds();
            if (mb != null) {
              // renderMap returns the painted image, which the encoders later cast to
              // BufferedImage.
              aImage = mapper.renderMap(mb);
            } else if (center != null) {
              // render map based on center point
              aImage = mapper.renderMap(center.getX(), center.getY(),
                  mapreq.getSize());
            } else if (aQW != null) {
              // render map based on a query window
              aImage = mapper.renderMap(aQW[0], aQW[1], aQW[2], aQW[3]);
            } else {
              // default is using current query window size
              // and top-left corner as the center
              aImage = mapper.renderMap();
            }
          }
        }
      } catch (Exception e) {
        // Any exception from the three render paths, OMSExceptions included, is logged and wrapped
        // once more in a new OMSException.
        log.severe(e.getMessage());
        throw new OMSException(e);
      }

      // ------------------------------------------------------------
      // set Response's properties, ready for image return to client
      // ------------------------------------------------------------
      time3 = System.currentTimeMillis();

      try {
        // The response receives the inverse of the map maker's affine transform. A missing or
        // non-invertible transform leaves null.
        AffineTransform at = mapper.getAffineTransform();
        if (at != null) {
          mapRes.setAffineTransform(at.createInverse());
        } else {
          mapRes.setAffineTransform(null);
        }
      } catch (NoninvertibleTransformException e) {
        log.severe(e.getMessage());
        mapRes.setAffineTransform(null);
      }

      Proj mproj = vctx.getProjection();
      if (mproj != null) {
        // Projection parameters are saved into the response only when the vis context holds a
        // projection.
        mapRes.setMapProjectionParams(mproj.save());
      }
      // The MBR is stored as minX, minY, maxX, maxY of the map maker's query window. Without a
      // window the response keeps whatever MBR it already had.
      double[] mbr = new double[4];
      Rectangle2D rect = mapper.getQueryWindow();
      if (rect != null) {
        mbr[0] = rect.getMinX();
        mbr[1] = rect.getMinY();
        mbr[2] = rect.getMaxX();
        mbr[3] = rect.getMaxY();
        mapRes.setMbr(mbr);
      }
      // After rendering, the SRID is re-read from the map maker and replaces the request SRID set
      // earlier.
      mapRes.setSRID(mapper.getMasterSrid());
      
      // Status is set before packing. An OMSException thrown during packing leaves this status in
      // place, because that catch branch does not change the status.
      mapRes.setStatus("SUCCESS");
      mapRes.setImageFormat(mapreq.getImageFormat());

      // grab image pixels and prepare for postMultipart
      if (mapreq.getImageFormat() == MapRequest.GIF
          || mapreq.getImageFormat() == MapRequest.GIF_STREAM) {
        // GIF and GIF_STREAM are handled in a stand-alone if outside the else-if chain below, so
        // neither matches any later branch.
        byte[] gifImageData = grabGIFBytes(aImage, currBgColor);
        mapRes.setImageData(gifImageData);
        mapRes.setImageSize(gifImageData.length);
      }

      // grab image pixels and prepare for postMultipart
      if (mapreq.getImageFormat() == MapRequest.PNG_STREAM) {
        // A transparent color is passed only for a transparent request that has a background
        // color; a transparent request without a color passes null.
        byte[] pngImageData = grabPNGBytes(aImage,
            (mapreq.isBgTransparent() && (currBgColor != null)) ? currBgColor
                : null);
        mapRes.setImageData(pngImageData);
        mapRes.setImageSize(pngImageData.length);
      }
      
      // The else-if chain starting here picks at most one format. PNG_STREAM was handled above and
      // matches none of its branches.
      if (mapreq.getImageFormat() == MapRequest.PNG8_STREAM) {
        // PNG8 passes the raw background color and the transparency flag to the quantizer, which
        // decides how to use them.
        byte[] pngImageData = grabPNG8Bytes(aImage,
            currBgColor, mapreq.isBgTransparent());
        mapRes.setImageData(pngImageData);
        mapRes.setImageSize(pngImageData.length);
      } 
      else if (mapreq.getImageFormat() == MapRequest.GIF_URL) {
        // we have to save the byte array as a file, and return
        // a URL to it.
        imageURL = saveGIFImage(aImage, currBgColor, vctx);
        mapRes.setImageData(imageURL);
        mapRes.setImageSize(0);
      }
      
      // grab image pixels and prepare for postMultipart
      else if (mapreq.getImageFormat() == MapRequest.PNG_URL) {
        // we have to save the byte array as a file, and return
        // a URL to it.
        Color bgColor = (mapreq.isBgTransparent() && (currBgColor != null)) ? currBgColor
            : null;
        imageURL = savePNGImage(aImage, bgColor, vctx);
        mapRes.setImageData(imageURL);
        mapRes.setImageSize(0);
      }

      else if (mapreq.getImageFormat() == MapRequest.PNG8_URL) {
        // we have to save the byte array as a file, and return
        // a URL to it.
        Color bgColor = (mapreq.isBgTransparent() && (currBgColor != null)) ? currBgColor
            : null;
        // Same arguments as PNG8_STREAM, but the result is written to a file and its URL returned.
        imageURL = savePNG8Image(aImage, currBgColor, mapreq.isBgTransparent(), vctx);
        mapRes.setImageData(imageURL);
        mapRes.setImageSize(0);
      }
      
      // grab image pixels and prepare for JPEG
      else if (mapreq.getImageFormat() == MapRequest.JPEG_URL) {
        // we have to save the byte array as a file, and return
        // a URL to it.
        imageURL = saveJPEGImage(aImage, vctx);
        mapRes.setImageData(imageURL);
        mapRes.setImageSize(0);
      }

      // return a byte-array containing jpeg bytes if 'jpeg
      else if (mapreq.getImageFormat() == MapRequest.JPEG_STREAM) {
        byte[] jpegImageData = grabJPEGBytes(aImage);
        mapRes.setImageData(jpegImageData);
        mapRes.setImageSize(jpegImageData.length);
      }

      // just return a byte-array of the pixels if 'java'
      else if (mapreq.getImageFormat() == MapRequest.JAVA_IMAGE) {
        // The size counts 4 bytes per int pixel, so a 256x256 map gives 65536 ints and a size of
        // 262144.
        int[] im = ImageUtils.grabPixels(aImage, mapper.getDeviceWidth(),
            mapper.getDeviceHeight());
        mapRes.setImageData(im);
        mapRes.setImageSize(im.length * 4);
      }

      // return a byte-array of the pixels if 'r+gz'
      else if (mapreq.getImageFormat() == MapRequest.JAVA_IMAGE_COMPRESSED) {
        int[] im = ImageUtils.grabPixels(aImage, mapper.getDeviceWidth(),
            mapper.getDeviceHeight());
        try {
          // The pixel array is zipped for the response, but the size still reports the
          // uncompressed byte count, length times 4.
          mapRes.setImageData(MapResponse.zipIntArray(im));
        } catch (IOException e) {
          log.severe(e.getMessage());
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00005"));
        }
        mapRes.setImageSize(im.length * 4);
      }

      // just return the gzipped SVG map stream
      else if (mapreq.getImageFormat() == MapRequest.SVGZ_STREAM) {
        mapRes.setImageData(svgBuffer);
        // This is the gzipped byte count, complete because the writer was closed after rendering.
        mapRes.setImageSize(((ByteArrayOutputStream) svgBuffer).size());
      }

      // return URL to SVG map string if 'svg_url'
      else if (mapreq.getImageFormat() == MapRequest.SVG_URL
          || mapreq.getImageFormat() == MapRequest.SVGTINY_URL
          || mapreq.getImageFormat() == MapRequest.SVGZ_URL) {
        mapRes.setImageData(svgURL);
        mapRes.setImageSize(0);
      }

      // return the SVG map string if 'svg_inline'
      else if (mapreq.getImageFormat() == MapRequest.SVG_STREAM
          || mapreq.getImageFormat() == MapRequest.SVGTINY_STREAM) {
        mapRes.setImageData(svgBuffer);
        // The size is the character count of the SVG text.
        mapRes.setImageSize(((StringBuffer) svgBuffer).length());
        svgURL = null;
      }

      // return FLASH if requested
      else if (mapreq.getImageFormat() == MapRequest.FLASH_XML) {
        mapRes.setImageData(flashString);
        mapRes.setImageSize(0);
      }
      // Return the image without a format conversion.
      else if (mapreq.getImageFormat() == MapRequest.BUFFERED_IMAGE) {
        // Copy any buffer
        mapRes.setImageData(ImageUtils.duplicateBufferedImage(
            (BufferedImage) aImage, (int) mapreq.getDeviceSize()
                .getWidth(), (int) mapreq.getDeviceSize().getHeight()));
        mapRes.setImageSize(0);
        aImage.flush();
        aImage = null;
      }

      // Set PDF stuff if needed.
      else if (mapreq.getImageFormat() == MapRequest.PDF_URL) {
        mapRes.setImageData(pdfURL);
        mapRes.setImageSize(0);
      } else if (mapreq.getImageFormat() == MapRequest.PDF_STREAM) {
        // For a stream created here the size is the byte count; with a caller-supplied Graphics2D
        // pdfOS is null, so the response data is null and no size is set.
        mapRes.setImageData(pdfOS);
        if (g2d == null && pdfOS != null) { // if internal case.
          mapRes.setImageSize(((ByteArrayOutputStream) pdfOS).size());
        }
        pdfOS = null;
      }

      // Live features collected while rendering are copied into an array for the response and then
      // cleared from the map maker, so a later render does not return them again.
      Vector liveFeaturesVector = mapper.getLiveFeatureVector();
      if ((liveFeaturesVector != null) && (liveFeaturesVector.size() > 0)) {
        log.finest("Mapper has live features: number="
            + liveFeaturesVector.size());
        LiveFeature[] lftrArray = new LiveFeature[liveFeaturesVector.size()];
        lftrArray = (LiveFeature[]) liveFeaturesVector
            .toArray(lftrArray);
        mapRes.setLiveFeatures(lftrArray);
        mapper.clearLiveFeatures();
      }

      // The names are encoded in place within the returned array before it is handed to the
      // response.
      String[] renderedThemeNames = mapper.getRenderedThemes(false);
      // Encode the theme names for use in SVG.
      if (renderedThemeNames != null && renderedThemeNames.length > 0) {
        for (int i = 0; i < renderedThemeNames.length; i++) {
          renderedThemeNames[i] = SVGUtil.UTFEncode(
              renderedThemeNames[i], true);
        }
        mapRes.setThemeNames(renderedThemeNames);
      }

      // --------------
      // Set the angle
      // --------------
      mapRes.setRotation(mapreq.getRotation());

    } // try to generate map

    catch (SQLException e) {
      // SQL errors get their own message and status. An OutOfMemoryError is logged with its stack
      // trace and becomes an OMSException. OMSExceptions are logged and rethrown unchanged. Any
      // other exception sets a generic status and becomes a generic OMSException.
      log.severe(e.getMessage());
      mapRes.setStatus(MSBundle.getMsg("MAPVIEWER-00003"));
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00003"), e);
    } catch (OutOfMemoryError e) {
      log
          .log(Level.SEVERE,
              "Out of memory while processing map request.", e);
      throw new OMSException("Out of memory while processing map request.");
    } catch (OMSException oe) {
      log.severe(oe.getMessage());
      throw oe;
    } catch (Exception e) {
      log.severe(e.getMessage());
      mapRes.setStatus("Exception while processing map request.");
      throw new OMSException("Exception while processing map request.");
    } finally {
      // Cleanup of a pooled map maker runs on success and on failure. Producers of GeoRaster and
      // shaded-relief themes are destroyed while the themes are still reachable through the theme
      // list, before removeAllThemes empties it.
      if (getDefaultMapper && mapper != null) {
        Vector aVect = mapper.getThemes(); // available themes
        if (aVect != null) {
          for (int i = 0; i < aVect.size(); i++) {
            Theme aTheme = (Theme) aVect.get(i);
            if (aTheme instanceof GeoRasterTheme) {
              aTheme.getProducer().destroy();
            }
            if (aTheme instanceof ShadedReliefTheme) {
              aTheme.getProducer().destroy();
            }

          } // end for each available theme
        }

        // reset theme/style parameters
        mapper.removeAllThemes();
        mapper.setMapTitle(null);
        mapper.setBackgroundColor(originalBgColor);
        mapper.setAntiAliasing(originalAntiAliasing);
        // The current background image is the request's image if one was loaded, or otherwise the
        // saved original. It is untracked and flushed before the original is set back.
        Image sysImage = mapper.getBackgroundImage();
        if (sysImage != null) {
          ImageUtils.removeImageFromTracker(sysImage);
          sysImage.flush();
          sysImage = null;
        }
        mapper.setBackgroundImage(originalBackgroundImage);
        mapper.setLegend(null);
        // Image scaling is set to true, not to a saved value.
        mapper.setImageScaling(true); // on by default
        vctx.setRenderRasterOnly(false);
        vctx.setRenderRasterBaseMapInSVG(false);
        // Passing null clears the bounding themes; the margin and aspect-ratio arguments are taken
        // from this request.
        vctx.setBoundingThemes(null, mapreq
            .getBorderMarginForBoundingThemes(), mapreq
            .boundingThemesRespectAspectRatio());
        vctx.setProjection(null);
        // This removes every namespace data-provider handler, including the ones
        // addNsDataProviders added for this request.
        vctx.removeAllNsDpHandlers();
        vctx.clearDynamicStyles();
        vctx.setTitleStyle(null);
        vctx.setTitleStyleName(null);
        vctx.setFootnoteStyle(null);
        vctx.setFootnoteStyleName(null);
        mapper.clearRotation();
        vctx.setNorthArrow(null);
        vctx.setPDFformatRequest(false);
        // The map maker goes back to the pool only after every per-request setting above has been
        // reset.
        freeMapMaker(mapper); // return mapmaker to pool

      } // end if getDefaultMapper
    } // end finally clause
    // Reached only when no exception escaped; failures leave through the catch blocks without the
    // timing log.
    time4 = System.currentTimeMillis();

    log.finer("[RealWorker] preparation time: " + (time2 - time1) + "ms");
    log.finer("[RealWorker] querying/rendering time: " + (time3 - time2) + "ms");
    log.finer("[RealWorker] packing time: " + (time4 - time3) + "ms");
    log.finer("[RealWorker] --------------- total time: " + (time4 - time1) + "ms");

    // Returns 1 whenever it returns at all; failures are reported only as exceptions.
    return 1;
  }

  public void destroy() {
    // Acts on the static config, so calling it on any instance affects every user of this class.
    config.destroy();
  }

  // ...........................................................
  // UTILITIES
  // ...........................................................

  /*
   * Takes a free map maker from the pool
   */
  public static DBMapMaker getFreeMapMaker(String datasource) {
    // if datasource is null, return any kind of mapper
    if (datasource == null) {
      // With no data source any pooled map maker is accepted; otherwise one for that data source
      // is requested. Either call may return null, which generateMapImage treats as a failure.
      return config.pool.getAnyMapper(0);
    }
    return config.pool.getMapper(0, datasource); // 0, custom params
  }

  /*
   * Returns a map maker to the pool
   */
  public static void freeMapMaker(DBMapMaker mapper) {
    // Each map maker taken with getFreeMapMaker must come back through this method, after its
    // per-request state has been reset.
    config.pool.freeMapper(mapper);// return mapmaker to pool
  }

  // ...........................................................
  // ADD THEMES TO MAP LAYERS
  // ...........................................................

  // ---------------------------------------------
  // Add the namespace data providers of the request
  // ---------------------------------------------
  private static void addNsDataProviders(MapRequest mapreq,
      DBMapMaker aMapMaker) {

    // Handlers are added in the order of the request's list; a null or empty list adds nothing.
    VisContext vctx = aMapMaker.getVisContext();

    Vector nsDps = mapreq.getNsDps();
    if (nsDps != null && nsDps.size() != 0) {
      // load dps into mapper ctx
      for (int dpidx = 0; dpidx < nsDps.size(); dpidx++) {
        NsDpInfo nsDpInfo = (NsDpInfo) nsDps.get(dpidx);
        NsDpHandler nsDpHandler = new NsDpHandler(nsDpInfo);
        vctx.addNsDpHandler(nsDpHandler);
      }
    }
  }

  // ---------------------------------------------
  // Add the basemap and user-specified map layers
  // ---------------------------------------------
  private static void addRequestedThemes(MapRequest mapreq,
      MapResponse mapRes, DBMapMaker mapper, String basemap,
      String mapDataSource) throws OMSException, SQLException {
    // ---------------------
    // insert base-map
    // ---------------------
    if (basemap != null) {
      BaseMap bmap = null;

      // The data source is cast to AbstractDBDataSource, so a basemap request needs a
      // database-backed map data source. The basemap definition comes from that data source's
      // shared cache and is loaded there on first use.
      AbstractDBDataSource ds = ((AbstractDBDataSource) DSManager
          .get(mapDataSource));

      // retrieve the basemap object from the shared cache
      bmap = ds.getBasemapCache().getOrLoadBasemap(basemap);
      // A missing basemap is only logged. Request themes and geo-features are still added, and the
      // response gets no current scale.
      if (bmap == null) {
        log.warning("cannot load basemap definition ("
            + basemap + ").");
      } else {
        // ------------------------------------------------------
        // add the basemap to the map maker using its definition
        // ------------------------------------------------------
        double aCurrentScale = DBMapMaker.computeScale(mapreq
            .getSize(), (int) mapreq.getDeviceSize().getHeight());
        // The scale is computed from the request size and the device height and placed on the vis
        // context before the basemap themes are added, so it is available while they are added.
        // This reads the request device size without a null check.
        mapper.getVisContext().setCurrentScale(aCurrentScale);
        
        // The theme descriptors are read before the basemap is added; their names are then used to
        // look up the themes the map maker created.
        BaseMap.PredefinedThemeDesc[] mapthemes = bmap.getThemes();
        bmap.addMapToMapMaker(mapper);

        // Verify theme modifiers.
        if (mapthemes != null) {
          // Theme modifiers, keyed by upper-case theme name, are applied to each basemap theme. A
          // name that the map maker cannot find gives null, which verifyThemeModifiers skips.
          if (mapreq.getThemeModifiers().size() > 0) {
            for (int i = 0; i < mapthemes.length; i++) {
              Theme theMapTheme = mapper
                  .getTheme(mapthemes[i].name);
              if (mapreq.getThemeModifiers().size() > 0) {
                verifyThemeModifiers(theMapTheme, mapreq);
              }
            }
          }
        }

        // return current scale back to the user
        mapRes.setCurrentScale(aCurrentScale);
      }
    } // end basemap

    // ---------------------------------------
    // Render non-base themes (i.e., from client)
    // ---------------------------------------
    if (mapreq.hasThemes()) {
      try {
        // Request themes come after the basemap themes; addAdditionalThemes offsets their indexes
        // by the number of themes already on the map maker.
        addAdditionalThemes(mapper, mapreq);
      } catch (OMSException e) {
        log.severe(e.getMessage());
        throw e;
      }
    }

    // render the geo-features for display if there are any
    GeoFeature[] geoFeatures = mapreq.getGeoFeatures();
    // All geo-features become one local theme appended last. Any failure sets a FAILURE status,
    // clears the response image and throws with a fixed message, dropping the cause.
    if (geoFeatures != null && geoFeatures.length > 0) {
      try {
        addLocalThemeFromGeoFeatures(mapreq, mapper, geoFeatures);
      } catch (Exception e) {
        mapRes.setStatus("FAILURE:" + MSBundle.getMsg("MAPVIEWER-00008"));
        mapRes.clearImage();
        log.severe(e.getMessage());
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00008"));
      }
    }
  } // end addRequestedThemes


  public static MapperConfig getConfig() {
    // Returns the shared configuration set by setConfig; it is null until then.
    return config;
  }

  public static void setConfig(MapperConfig config) {
    // Must be called before the first request, since the pool, the image folder and the URL base
    // are all read from this object.
    RealWorker.config = config;
  }

  // ..........................................................
  /**
   * Adds a predefined theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addPredefinedTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    // Adds a named predefined theme at the given index, then overrides selected processing options
    // on it from the descriptor.
    log.finest("adding a predefined theme " + aType.name);
    try {
      // A null result means the theme was not added. The OMSException thrown for it is caught
      // below and rewrapped under the MAPVIEWER-00004 message, as are all other failures here.
      if (mapper.addPredefinedTheme(aType.name,
          aType.dataSource, index, aType, aType.bindingParameters,
          aType.templateTheme) == null)
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00003"));

      // --------------------------------
      // OVERWRITE PROCESSING OPTIONS
      // --------------------------------
      // retrieve theme
      Theme theTheme = mapper.getTheme(aType.name);
      // GeoRaster producers receive the requested image operations and bitmap masks when present;
      // custom geometry producers receive the runtime properties. Other theme kinds keep their
      // stored options.
      if (theTheme != null) {
        if (theTheme instanceof GeoRasterTheme) {
          GeoRasterThemeProducer ptr = (GeoRasterThemeProducer) theTheme
              .getProducer();
          if (aType.operationNames != null)
            ptr.OverwriteImageProcess(aType.operationNames,
                aType.operationParameters);
          if (aType.bitmapMasks != null)
            ptr.OverwriteBitmapMasks(aType.bitmapMasks);
        }
        // Pass down theme options to the Custom Geometry Theme
        else if (theTheme instanceof CustomGeomTheme) {
          CustomGeomThemeProducer cgProducer = (CustomGeomThemeProducer) theTheme
              .getProducer();
          cgProducer.setRuntimeProperties(aType.providerRuntimeProperties);
        }
      }

      // The index passed in is returned unchanged; addAdditionalThemes ignores the value.
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00004"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  public static int addJDBCTheme(DBMapMaker mapper, ThemeDescriptor aType,
      int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Theme: " + aType);
    try {
      // The SRID is passed as a string built from the descriptor's number, and the theme is
      // inserted at index.
      mapper.addJDBCTheme(aType.name, aType.dataSource, aType.query,
          aType.spatialColumn, "" + aType.SRID, aType.renderStyleName,
          aType.labelColumn, aType.labelStyleName, aType.passThrough,
          index, aType.hiddenInfoColumns, aType.hiddenInfoNames,
          aType.minDistBetweenPoints, aType.labelAlwaysOn,
          aType.fixedSVGLabel);
      // The new theme is read back by position, so this relies on the map maker placing it at
      // exactly index.
      theTheme = (Theme) (mapper.getThemes().get(index));
      theTheme.setDecorator(aType);
      if (aType.keyColumn != null) {
        ((DynGeomThemeDefinition) theTheme.getDefinition())
            .setKeyColumn(aType.keyColumn);
      }
      // Only the first rendering rule is used. Point columns are set on every JDBC theme, even
      // when both columns are null.
      if (aType.renderRules != null) {
        ((DynGeomThemeDefinition) theTheme.getDefinition())
            .setRenderingRules(aType.renderRules[0]);
      }
      ((DynGeomThemeDefinition) theTheme.getDefinition()).setPointColumns(
          aType.xColumn, aType.yColumn);

      return index;
    } catch (Exception e) {
      // Every failure in this method, including class-cast errors on the definition, becomes an
      // OMSException with the MAPVIEWER-00009 message.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC annotation theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  public static int addJDBCAnnotationTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Annotation Theme: " + aType);
    try {
      // Annotation themes reuse the descriptor's renderStyleName as the leader-line style of their
      // definition.
      mapper.addJDBCAnnotationTheme(aType.name, aType.dataSource,
          aType.query, aType.featureTableName, aType.spatialColumn,
          aType.labelColumn, aType.SRID, aType.passThrough, index);
      // Read back by index, as for JDBC themes, so the map maker must have inserted the theme at
      // index.
      theTheme = (Theme) (mapper.getThemes().get(index));
      theTheme.setDecorator(aType);
      ((AnnotationTextThemeDefinition) theTheme.getDefinition())
          .setLeaderLineStyle(aType.renderStyleName);
      if (aType.keyColumn != null) {
        ((AnnotationTextThemeDefinition) theTheme.getDefinition())
            .setKeyColumn(aType.keyColumn);
      }

      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC Topology theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addJDBCTopologyTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Topology Theme: " + aType);
    try {
      // LINK-LEVEL TOPOLOGY
      if (!aType.isDebugTheme) {
        // Debug themes draw nodes, edges and faces with their own styles; other topology themes
        // use the feature query like a JDBC theme.
        mapper.addJDBCTopologyTheme(aType.name, aType.dataSource,
            aType.query, aType.topologyName, aType.featureTableName,
            "" + aType.SRID, aType.spatialColumn,
            aType.renderStyleName, aType.labelColumn,
            aType.labelStyleName, aType.passThrough, index,
            aType.hiddenInfoColumns, aType.hiddenInfoNames,
            aType.minDistBetweenPoints, aType.labelAlwaysOn);
      }
      // NODE/FACE-LEVEL TOPOLOGY
      else {
        mapper.addJDBCTopologyDebugTheme(aType.name, aType.dataSource,
            aType.topologyName, aType.featureTableName, ""
                + aType.SRID, aType.linkStyle, aType.directionStyle,
            (int) aType.directionMarkerSize, aType.edgeLabelStyle,
            aType.nodeStyle, aType.nodeLabelStyle, aType.faceStyle,
            aType.faceLabelStyle, aType.passThrough, index);
      }

      // Topology view parameters go onto the definition of the theme found at index, for both
      // kinds of topology theme.
      theTheme = (Theme) (mapper.getThemes().get(index));

      // Topology view parameters
      ((TopologyThemeDefinition) theTheme.getDefinition())
          .setTopoViewParameters(aType.topoView, aType.topoViewColumn);

      theTheme.setDecorator(aType);
      // As with JDBC themes, only the first rendering rule is applied.
      if (aType.renderRules != null) {
        ((TopologyThemeDefinition) theTheme.getDefinition())
            .setRenderingRules(aType.renderRules[0]);
      }

      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC Image theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addJDBCImageTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Image Theme: " + aType);
    try {
      // Unlike JDBC themes, image themes are built here from a fresh definition and then handed to
      // the map maker.
      ImageThemeDefinition def = new ImageThemeDefinition();
      def.setDataSourceName(aType.dataSource);
      def.setName(aType.name);
      def.setImageColumn(aType.imageColumn);
      def.setMBRColumn(aType.imageMBRColumn);
      def.setASIS(aType.passThrough);
      def.setImageFormat(aType.imageFormat);
      def.setSrid(aType.SRID);
      def.setAlpha(aType.imageAlpha);
      def.setImageQuery(aType.query);

      // Resolution is applied only with a unit and a positive value. A unit the definition rejects
      // is logged, and the theme is still added without it.
      if (aType.imageResUnit != null && aType.imageResolution > 0) {
        try {
          def.setImageResolution(aType.imageResUnit,
              aType.imageResolution);
        } catch (IllegalArgumentException e) {
          log.warning(e.getMessage());
        }
      }

      ImageTheme theme = new ImageTheme(def);
      theme.setDecorator(aType);
      mapper.addTheme(theme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC shaded relief theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addJDBCShadedReliefTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Shaded Relief Theme: " + aType);
    try {
      // Builds the same GeoRaster definition as addJDBCGeoRasterTheme and then wraps it in a
      // shaded-relief definition.
      GeoRasterThemeDefinition def = new GeoRasterThemeDefinition(
          aType.name, aType.dataSource, aType.geoRasterTable,
          aType.geoRasterColumn, aType.rasterID, aType.rasterTable,
          aType.pyramidLevel, aType.query);
      def.setGeoRasterColumn(aType.geoRasterColumn);
      def.setRasterTable(aType.rasterTable);
      def.setRasterId(aType.rasterID);
      def.setPyramidLevel(aType.pyramidLevel);
      def.setBands(aType.bands);
      def.setASIS(aType.passThrough);
      def.setSrid(aType.SRID);
      // A polygon mask SRID of zero or less falls back to the theme SRID.
      if (aType.polygonMaskSRID > 0) {
        def.setPolygonMask(aType.polygonMask, aType.polygonMaskSRID);
      } else {
        def.setPolygonMask(aType.polygonMask, aType.SRID);
      }
      def.setAlpha(aType.imageAlpha);
      def
          .setImageProcess(aType.operationNames,
              aType.operationParameters);

      if (aType.imageResUnit != null && aType.imageResolution > 0) {
        try {
          def.setImageResolution(aType.imageResUnit,
              aType.imageResolution);
        } catch (IllegalArgumentException e) {
          log.warning(e.getMessage());
        }
      }
      def.setBitmapMasks(aType.bitmapMasks);

      // Build a ShadedReliefThemeDefinition object from the
      // existing GeoRasterThemeDefinition object.
      double vec[] = new double[3];
      vec[0] = aType.camLocX;
      vec[1] = aType.camLocY;
      vec[2] = aType.camLocZ;
      // The camera location is the x, y, z vector from the descriptor.
      Vector3d loc = new Vector3d(vec);

      // The map maker's current device size goes into the definition, so the request size must
      // already be set; generateMapImage sets it before adding themes.
      int dx = mapper.getDeviceWidth();
      int dy = mapper.getDeviceHeight();
      double az = aType.camAngle; // azimuth

      ShadedReliefThemeDefinition srtd = new ShadedReliefThemeDefinition(
          aType.name, def, loc, az, dx, dy, 1, 1);
      ShadedReliefTheme theme = new ShadedReliefTheme(srtd);
      theme.setDecorator(aType);
      mapper.addTheme(theme, index);
      return index;

    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC georaster theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addJDBCGeoRasterTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC GeoRaster Theme: " + aType);
    try {
      // The constructor already receives table, column, raster id, pyramid level and query; the
      // setters repeat some of these values on the definition.
      GeoRasterThemeDefinition def = new GeoRasterThemeDefinition(
          aType.name, aType.dataSource, aType.geoRasterTable,
          aType.geoRasterColumn, aType.rasterID, aType.rasterTable,
          aType.pyramidLevel, aType.query);
      def.setGeoRasterColumn(aType.geoRasterColumn);
      def.setRasterTable(aType.rasterTable);
      def.setRasterId(aType.rasterID);
      def.setPyramidLevel(aType.pyramidLevel);
      def.setBands(aType.bands);
      def.setASIS(aType.passThrough);
      def.setSrid(aType.SRID);
      // A polygon mask SRID of zero or less falls back to the theme SRID.
      if (aType.polygonMaskSRID > 0) {
        def.setPolygonMask(aType.polygonMask, aType.polygonMaskSRID);
      } else {
        def.setPolygonMask(aType.polygonMask, aType.SRID);
      }
      def.setAlpha(aType.imageAlpha);
      def
          .setImageProcess(aType.operationNames,
              aType.operationParameters);

      if (aType.imageResUnit != null && aType.imageResolution > 0) {
        try {
          def.setImageResolution(aType.imageResUnit,
              aType.imageResolution);
        } catch (IllegalArgumentException e) {
          log.warning(e.getMessage());
        }
      }
      def.setBitmapMasks(aType.bitmapMasks);

      // GeoRaster themes added here are the ones whose producers the generateMapImage finally
      // block destroys.
      GeoRasterTheme theme = new GeoRasterTheme(def);
      theme.setDecorator(aType);
      mapper.addTheme(theme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a JDBC network theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addJDBCNetworkTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a JDBC Network Theme: " + aType);
    try {
      NetworkThemeDefinition def = null;
      // Three kinds of network theme. No algorithm draws the network with links, nodes and paths.
      // DIJKSTRA or ASEARCH, in any letter case, gives a path between the start and end nodes. Any
      // other value uses the start node, a path style and a cost column.
      if (aType.spAlgorithm == null) {
        def = new NetworkThemeDefinition(aType.name, aType.dataSource,
            aType.networkName, aType.linkStyle, aType.directionStyle,
            aType.directionPosition, (int) aType.directionMarkerSize,
            aType.nodeStyle, (int) aType.nodeMarkerSize, aType.pathIds,
            aType.pathStyles, aType.networkLevel, aType.passThrough);
        def.setNetworkThemeLabels(aType.linksLabelStyle,
            aType.linksLabelColumn, aType.nodesLabelStyle,
            aType.nodesLabelColumn, aType.pathsLabelStyle,
            aType.pathsLabelColumn);
        def.setBiDirectionStyle(aType.bidirectionStyle);
        def.setMultipleDirectionMarkers(aType.multipleMarker);
        // The constructor received the marker sizes cast to int. Here the exact values are set
        // again with their units, so 7.5 reaches the constructor as 7 but the size definition as
        // 7.5.
        def.setDirectionStyleSize(new SizeDefinition(
            aType.directionMarkerSize, aType.directionMarkerSizeUnit));
        def.setNodeStyleSize(new SizeDefinition(aType.nodeMarkerSize,
            aType.nodeMarkerSizeUnit));
      }
      else if (aType.spAlgorithm.equalsIgnoreCase("DIJKSTRA")
          || aType.spAlgorithm.equalsIgnoreCase("ASEARCH")) {
        def = new NetworkThemeDefinition(aType.name, aType.dataSource,
            aType.networkName, aType.spAlgorithm, aType.spStartNode,
            aType.spEndNode, aType.spStyle, aType.spStartStyle,
            aType.spEndStyle, aType.networkLevel, aType.passThrough);
      } else {
        def = new NetworkThemeDefinition(aType.name, aType.dataSource,
            aType.networkName, aType.spStartNode, aType.spStartStyle,
            aType.spStyle, // path style
            aType.spCost, // cost column
            aType.networkLevel, aType.passThrough);
      }
      // The SRID is set on the definition for all three kinds.
      def.setSrid(aType.SRID);
      NetworkTheme theTheme = new NetworkTheme(def);
      theTheme.setDecorator(aType);
      mapper.addTheme(theTheme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a WMS map theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addWMSTheme(DBMapMaker mapper, ThemeDescriptor aType,
      int index) throws OMSException {
    log.finest("adding a WMS Theme: " + aType);
    try {
      // The vendor-specific parameters are cast to String[][] as they are passed; a descriptor
      // holding another type fails here and becomes an OMSException.
      WMSMapTheme theme = new WMSMapTheme(aType.name,
          aType.WMS_ServiceURLPrefix, aType.WMS_Version,
          aType.WMS_Layers, aType.WMS_Styles, aType.WMS_SRS,
          aType.WMS_Format, aType.WMS_Transparent,
          aType.WMS_BgColor, aType.WMS_Exceptions,
          (String[][]) aType.WMS_VendorSpecificParameters);
      theme.setDecorator(aType);
      theme.setIsBackgroundImage(aType.WMS_IsBackgroundImage);
      theme.setUseURLEncoding(aType.WMS_UseURLEncoding);
      mapper.addTheme(theme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a WFS map theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addWFSTheme(DBMapMaker mapper, ThemeDescriptor aType,
      int index) throws OMSException {
    log.finest("adding a WFS Theme: " + aType);
    try {
      Theme theTheme = null;
      // Without feature ids the theme uses the query condition; with them it uses the id list.
      // Both constructors take their SRS from the WMS_SRS field.
      if (aType.WFS_featureIds == null) {
        theTheme = new WFSTheme(aType.name, aType.dataSource,
            aType.WFS_url, aType.WMS_SRS, aType.featureTableName,
            aType.spatialColumn, aType.renderStyleName,
            aType.labelColumn, aType.labelStyleName,
            aType.WFS_attributeList, aType.renderStyleAttributes,
            aType.WFS_queryCondition);
      } else {
        theTheme = new WFSTheme(aType.name, aType.dataSource,
            aType.WFS_url, aType.WMS_SRS, aType.featureTableName,
            aType.spatialColumn, aType.renderStyleName,
            aType.labelColumn, aType.labelStyleName,
            aType.WFS_attributeList, aType.renderStyleAttributes,
            aType.WFS_featureIds);
      }
      theTheme.setDecorator(aType);
      mapper.addTheme(theTheme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a local theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param index
   *          int
   * @param aLocalTheme
   *          LocalTheme
   * @throws OMSException
   */
  private static int addLocalTheme(DBMapMaker mapper, int index,
      LocalTheme aLocalTheme) throws OMSException {
    log.finest("adding a local theme");
    try {
      // The prebuilt local theme is inserted at index; any failure is reported with the
      // MAPVIEWER-00008 message instead of the theme message.
      mapper.addTheme(aLocalTheme, index);
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00008"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a map cache theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  private static int addMapCacheTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    log.finest("adding a map cache Theme: " + aType);
    try {
      MapCacheTheme theme = new MapCacheTheme(aType.name,
          aType.dataSource, aType.cacheMapSource,
          aType.snapToCacheScale, aType.externalMapViewerURL);
      // The theme is added only when the cache instance exists or an external map server URL is
      // given. Otherwise two warnings are logged and nothing is added, but index is still
      // returned.
      if (!theme.cacheInstanceExists()
          && theme.getExternalMapViewerURL() == null) {
        log.warning("Cannot find map cache instance for "
            + aType.cacheMapSource + "!");
        log.warning("Cannot add map cache theme " + aType.name + "!");
      } else {
        theme.setDecorator(aType);
        mapper.addTheme(theme, index);
      }
      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ..........................................................
  /**
   * Adds a Custom Geometry theme
   * 
   * @param mapper
   *          DBMapMaker
   * @param aType
   *          ThemeDescriptor
   * @param index
   *          int
   * @throws OMSException
   */
  public static int addCustomGeomTheme(DBMapMaker mapper,
      ThemeDescriptor aType, int index) throws OMSException {
    Theme theTheme; // theme retrieved from mapper
    Vector aRuleArray = null;
    log.finest("adding a Custom Geom Theme: " + aType);
    try {
      // The descriptor's WFS attribute list also serves as the attribute list of the custom
      // geometry theme.
      mapper.addCustomGeomTheme(aType.name, aType.providerId,
          aType.providerRuntimeProperties, aType.spatialColumn,
          "" + aType.SRID, aType.renderStyleName,
          aType.labelColumn, aType.labelStyleName,
          aType.hiddenInfoColumns, aType.hiddenInfoNames,
          aType.WFS_attributeList, index);
      // Read back by index, so the map maker must have inserted the theme at index.
      theTheme = (Theme) (mapper.getThemes().get(index));
      theTheme.setDecorator(aType);
      if (aType.keyColumn != null) {
        ((CustomGeomThemeDefinition) theTheme.getDefinition())
            .setKeyColumn(aType.keyColumn);
      }
      if (aType.renderRules != null) {
        ((CustomGeomThemeDefinition) theTheme.getDefinition())
            .setRenderingRules(aType.renderRules[0]);
      }
      ((CustomGeomThemeDefinition) theTheme.getDefinition())
          .setDataSourceName(aType.dataSource);

      return index;
    } catch (Exception e) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00009"), e);
    }
  }

  // ---------------------------------------
  // Encodes the image as GIF bytes
  // ---------------------------------------
  private static byte[] grabGIFBytes(Image anImage,
      Color transparencyColor) {
    // Encodes in memory; the image must be a BufferedImage. The buffered stream is flushed before
    // the bytes are taken so they all reach the byte array. An IOException returns null instead of
    // throwing.
    ByteArrayOutputStream bAOut = null;
    BufferedOutputStream bOut = null;
    byte aBufArr[] = null;
    try {
      BufferedImage image = (BufferedImage) anImage;
      bAOut = new ByteArrayOutputStream();
      bOut = new BufferedOutputStream(bAOut);
      GIFMaker gifMaker = new GIFMaker(bOut);
      gifMaker.encode(image, transparencyColor);
      bOut.flush();
      aBufArr = bAOut.toByteArray();
      bOut.close();
    } catch (IOException ioe) {
      log.warning(ioe.getMessage());
      return null;
    }
    long l1 = System.currentTimeMillis();
    // The timestamp is logged at finest after encoding.
    log.finest("Timestamp on grabing pixels: " + l1);
    return aBufArr;
  }

  /**
   * Same in-memory pattern as the GIF encoder, without a transparency color; an IOException
   * returns null.
   */
  private static byte[] grabJPEGBytes(Image anImage) {
    ByteArrayOutputStream bAOut = null;
    BufferedOutputStream bOut = null;
    byte aBufArr[] = null;
    try {
      BufferedImage image = (BufferedImage) anImage;
      bAOut = new ByteArrayOutputStream();
      bOut = new BufferedOutputStream(bAOut);
      JPEGMaker jpegMaker = new JPEGMaker(bOut);
      jpegMaker.encode(image);
      bOut.flush();
      aBufArr = bAOut.toByteArray();
      bOut.close();
    } catch (IOException ioe) {
      log.warning(ioe.getMessage());
      return null;
    }
    return aBufArr;
  }

  private static byte[] grabPNGBytes(Image anImage,
      Color transparentColor) {
    ByteArrayOutputStream bAOut = null;
    BufferedOutputStream bOut = null;
    byte aBufArr[] = null;
    try {
      BufferedImage image = (BufferedImage) anImage;
      bAOut = new ByteArrayOutputStream();
      bOut = new BufferedOutputStream(bAOut);
      PNGMaker pNGMaker = new PNGMaker(bOut);
      // The transparent color is set even when it is null.
      pNGMaker.setTransparentColor( transparentColor );
      pNGMaker.encode(image);
      bOut.flush();
      aBufArr = bAOut.toByteArray();
      bOut.close();
    } catch (IOException ioe) {
      log.warning(ioe.getMessage());
      return null;
    }
    return aBufArr;
  }
  
  private static byte[] grabPNG8Bytes(Image anImage,
		  Color transparentColor, boolean keepTransparency) {
	    ByteArrayOutputStream bAOut = null;
	    BufferedOutputStream bOut = null;
	    byte aBufArr[] = null;
	    try {
	      // The 24-bit image is first reduced to 8 bits using the transparent color and the flag.
	      // The PNG maker then gets no transparent color of its own.
	      BufferedImage image = (BufferedImage) Quantizer.rgb24to8((BufferedImage) anImage, 
	    		  transparentColor, keepTransparency);
	      System.out.println("grabbed png8 bytes.");
	      bAOut = new ByteArrayOutputStream();
	      bOut = new BufferedOutputStream(bAOut);
	      PNGMaker pNGMaker = new PNGMaker(bOut);
	      pNGMaker.encode(image);
	      bOut.flush();
	      aBufArr = bAOut.toByteArray();
	      bOut.close();
	    } catch (IOException ioe) {
	      log.warning(ioe.getMessage());
	      return null;
	    }
	    return aBufArr;
	  } 

  /**
   * Returns the theme descriptors for a given base-map.
   * 
   * @param conn
   *          Connection
   * @param basemap
   *          String
   * @param mapDataSource
   *          String
   * @return ThemeDescriptor[]
   */
  private static ThemeDescriptor[] getMapThemes(Connection conn,
      String basemap, String mapDataSource) {
    // Reads a basemap's theme names and scale limits from the data source's map table, ordered by
    // display priority ascending. The table name comes from config and is concatenated into the
    // query, while the basemap name is bound as a parameter.
    ArrayList aList = new ArrayList(); // bucket to hold
    // themeDescriptors
    PreparedStatement ps = null;
    ResultSet rs = null;
    String query = null;
    double currScale = 1000000d;
    double aWidth = 1d;
    int count = 0;
    ThemeDescriptor[] themeDescArr = null;

    query = "SELECT theme, minscale, maxscale from "
        + config.getMapTableName(mapDataSource)
        + " where basemap = ? order by display_priority asc";
    log.finer("querying map themes: " + query);

    try {
      ps = conn.prepareStatement(query);
      ps.setString(1, basemap);
      rs = ps.executeQuery();
      while (rs.next()) {
        String themeName = rs.getString(1);
        double minScale = rs.getDouble(2);
        double maxScale = rs.getDouble(3);
        count++;
        // create a themeDescriptor object for this theme
        ThemeDescriptor td = new ThemeDescriptor();
        td.name = themeName;
        td.minScale = minScale;
        td.maxScale = maxScale;
        aList.add(td);
      }
      // count equals the list size, so the array is filled exactly.
      themeDescArr = new ThemeDescriptor[count];
      for (int i = 0; i < aList.size(); i++) {
        themeDescArr[i] = (ThemeDescriptor) aList.get(i);
      }

    } catch (SQLException sqle) {
      // On an SQLException the method returns null. Close failures in finally, including a null
      // result set when the query failed, are swallowed.
      log.warning(sqle.getMessage());
    } finally {
      try {
        rs.close();
        ps.close();
      } catch (Exception e) {
      }
    }
    return themeDescArr;
  }

  /**
   * Method for adding extra themes to the map such as ad-hoc themes
   */
  private static void addAdditionalThemes(DBMapMaker mapper, MapRequest mapreq)
      throws OMSException {
    ThemeDescriptor aType = null;
    LocalTheme localTheme = null;
    Theme aTheme = null;
    Vector allThemes = null;
    int numThemes = 0;
    int index2 = 0;

    // numThemes is the count before any request theme is added, usually the basemap themes, and
    // offsets the positional indexes below.
    if (mapper.getThemes() != null) {
      numThemes = mapper.getThemes().size();
    }
    ThemeDescriptor[] themes = mapreq.getMapDefinition().getThemes();
    if (themes != null) {
      for (int i = 0; i < themes.length; i++) {
        aType = themes[i];
        // Most kinds go to index i + numThemes. For example, with 3 basemap themes and a request
        // of JDBC, WMS, GeoRaster with keepThemesOrder off, the JDBC theme gets index 3, the WMS
        // theme index 0 and the GeoRaster theme index 1.
        switch (aType.type) {
        case ThemeDescriptor.PREDEFINED:
          addPredefinedTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.JDBC:
          addJDBCTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.LOCAL:
          localTheme = aType.localTheme;
          // A LOCAL descriptor without a local theme is skipped, but its position still counts in
          // i for later themes.
          if (localTheme != null) {
            addLocalTheme(mapper, i + numThemes, localTheme);
          }
          break;
        case ThemeDescriptor.JDBC_IMAGE:
          // With keepThemesOrder off, image, GeoRaster, WMS and shaded-relief themes take the
          // lowest indexes in request order through index2, ahead of the basemap themes. With it
          // on, they keep their position in the request.
          if (!mapreq.getKeepThemesOrder()) {
            addJDBCImageTheme(mapper, aType, index2);
            index2++;
          } else {
            addJDBCImageTheme(mapper, aType, i + numThemes);
          }
          break;
        case ThemeDescriptor.JDBC_GEORASTER:
          if (!mapreq.getKeepThemesOrder()) {
            addJDBCGeoRasterTheme(mapper, aType, index2);
            index2++;
          } else {
            addJDBCGeoRasterTheme(mapper, aType, i + numThemes);
          }
          break;
        case ThemeDescriptor.JDBC_NETWORK:
          addJDBCNetworkTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.JDBC_TOPOLOGY:
          addJDBCTopologyTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.WMS:
          if (!mapreq.getKeepThemesOrder()) {
            addWMSTheme(mapper, aType, index2);
            index2++;
          } else {
            addWMSTheme(mapper, aType, i + numThemes);
          }
          break;
        case ThemeDescriptor.MAP_CACHE:
          addMapCacheTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.WFS:
          addWFSTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.CUSTOM_GEOM:
          addCustomGeomTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.JDBC_ANNOTATION:
          addJDBCAnnotationTheme(mapper, aType, i + numThemes);
          break;
        case ThemeDescriptor.JDBC_SHADED_RELIEF:
          if (!mapreq.getKeepThemesOrder()) {
            addJDBCShadedReliefTheme(mapper, aType, index2);
            index2++;
          } else {
            addJDBCShadedReliefTheme(mapper, aType, i + numThemes);
          }
          break;
        // Unknown descriptor types are ignored.
        default:
          // no other types...
        }
      }
    }
  }

  // ------------------------------------------------------------
  // Build a Local Theme out of any provided Geofeatures
  // ------------------------------------------------------------
  private static void addLocalThemeFromGeoFeatures(MapRequest mapreq,
      DBMapMaker mapper, GeoFeature[] geoFeatures) throws SQLException,
      Exception {
    ThemeDescriptor aType = null;
    LocalTheme localTheme = null;
    Theme aTheme = null;
    Vector allThemes = null;
    int numThemes = 0;
    int index2 = 0;
    // numThemes is the current theme count, so the geo-feature theme is added at the end of the
    // list.
    if (mapper.getThemes() != null) {
      numThemes = mapper.getThemes().size();
    }
    if (geoFeatures != null) {
      // The local theme is built against the map maker's master data source; null comes back only
      // when there are no features.
      localTheme = createLocalThemeFromGeoFeatures(mapreq, geoFeatures,
          mapper.getMasterDataSource());
      if (localTheme != null) {
        addLocalTheme(mapper, numThemes, localTheme);
      }
    }
  }

  private static LocalTheme createLocalThemeFromGeoFeatures(
      MapRequest mapreq, GeoFeature[] geoFeatures, String dataSrcName) {
    // The name comes from the clock, so two themes created in the same millisecond share a name.
    String themeName = "tmp" + System.currentTimeMillis();
    int SRIDvalue = 0, SRIDreq = 0;
    JSDOGeometry jGeo = null;
    LocalTheme theTheme = null;
    int i = 0;
    Connection conn = null;
    boolean selectableInSVG = false;
    if (geoFeatures != null && geoFeatures.length > 0) {
      // -------------------------------------------------------------
      // Create a Local Theme from the provided geoFeatures
      // -------------------------------------------------------------
      StyledFeature[] stylix = new StyledFeature[geoFeatures.length];
      // Each GeoFeature is copied into a StyledFeature with its label, id, geometry, styles,
      // radius, hidden info, SVG options, event handlers, orientation and attributes.
      for (i = 0; i < stylix.length; i++) {
        StyledFeature styleFtr = new StyledFeature();
        styleFtr.setDataSource(dataSrcName);
        styleFtr.setLabel(geoFeatures[i].getLabel());
        styleFtr.setID("" + geoFeatures[i].getID());
        jGeo = geoFeatures[i].getGeometry();
        // In case the SRIDs dont match, transform
        SRIDvalue = jGeo.getSRID();
        SRIDreq = mapreq.getSRID();
        // A transform happens only when both SRIDs are non-zero and differ. One connection is
        // opened lazily and reused for every feature; if it cannot be obtained the error is logged
        // and the geometries keep their own SRID.
        if (SRIDvalue != 0 && SRIDreq != 0 && SRIDvalue != SRIDreq) {
          if (conn == null) {
            try {
              conn = DSUtil.getDBConnection(dataSrcName, null);
            } catch (Exception e) {
              log
                  .severe("cannot get connection for: "
                      + dataSrcName);
              log.severe(e.getMessage());
              conn = null;
            }
          }
          if (conn != null) {
            jGeo = Util.transform(conn, jGeo, SRIDvalue, SRIDreq);
          }
        }
        styleFtr.setGeometry(jGeo);
        styleFtr.setFeatureStyleName(geoFeatures[i].getRenderStyleName());
        styleFtr.setLabelStyleName(geoFeatures[i].getLabelStyleName());
        styleFtr.setMarkerStyleSize(geoFeatures[i].getMarkerStyleSize());
        styleFtr.setRadius(geoFeatures[i].getRadius());
        styleFtr.setOriginalRadius(geoFeatures[i].getOriginalRadius());

        double[] ra = geoFeatures[i].getOriginalRadius();
        // Radius conversion needs an original radius and differing non-zero SRIDs. A geodetic
        // target keeps the radius as given; otherwise each value is divided by the target SRS
        // conversion factor.
        if (ra != null && SRIDvalue != 0 && SRIDvalue != SRIDreq
            && SRIDreq != 0) {
          SRS srs = DSManager.getSRSCache(dataSrcName).get(SRIDreq);
          if (srs.isGeodetic()) {
            styleFtr.setRadius(geoFeatures[i].getRadius());
            styleFtr.setOriginalRadius(geoFeatures[i]
                .getOriginalRadius());
          } else {
            // convert the radius to the units of the requested SRS
            for (int ir = 0; ir < ra.length; ir++) {
              // For example, a radius of 1500 with a conversion factor of 0.3048 becomes about
              // 4921.
              ra[ir] /= srs.getConversionFactor();
            }
            styleFtr.setRadius(ra);
            styleFtr.setOriginalRadius(geoFeatures[i]
                .getOriginalRadius());
          }
        }

        if (geoFeatures[i].getHiddenInfo() != null) {
          styleFtr.setInfoStr(geoFeatures[i].getHiddenInfo());
        }
        styleFtr.setForceLabel(geoFeatures[i].forcedLabeling());
        styleFtr.setFixedSVGLabel(geoFeatures[i].fixedSVGLabel());
        styleFtr.setSelectableInSVG(geoFeatures[i].selectableInSVG());
        if (geoFeatures[i].selectableInSVG()) {
          selectableInSVG = true;
        }
        styleFtr.setOnClick(geoFeatures[i].getOnClick());
        styleFtr.setOnMouseMove(geoFeatures[i].getOnMouseMove());
        styleFtr.setOnMouseOver(geoFeatures[i].getOnMouseOver());
        styleFtr.setOnMouseOut(geoFeatures[i].getOnMouseOut());
        styleFtr.setMarkerStyleOrientation(geoFeatures[i]
            .getOrientationX(), geoFeatures[i].getOrientationY(),
            geoFeatures[i].getOrientationZ());

        // Each attribute is wrapped in a Field in order, so attribute k of the feature becomes
        // renderable attribute k.
        if (geoFeatures[i].getAttrs() != null) {
          Vector attrs = new Vector();
          for (int ax = 0; ax < geoFeatures[i].getAttrs().length; ax++) {
            attrs.add(new Field((String) geoFeatures[i].getAttrs()[ax]));
          }
          Field[] fields = (Field[]) attrs.toArray(new Field[attrs.size()]);
          styleFtr.setRenderableAttributes(fields);
        }

        stylix[i] = styleFtr;
      }

      try {
        // The shared connection is closed once, after all features are processed; a close failure
        // is only logged.
        if (conn != null) {
          conn.close();
        }
      } catch (Exception e) {
        log.warning(e.getMessage());
      }

      // -------------------------------
      // Create the local theme
      // -------------------------------
      theTheme = new LocalTheme(themeName, stylix);
      // The theme SRID is the first feature's SRID, replaced by the request SRID when a transform
      // could apply. conn is already closed here, but a non-null value shows a connection had been
      // obtained.
      SRIDvalue = geoFeatures[0].getGeometry().getSRID();
      if (SRIDvalue != 0 && SRIDreq != 0 && SRIDvalue != SRIDreq
          && conn != null) {
        SRIDvalue = SRIDreq;
      }
      theTheme.setSRID(SRIDvalue);
      // The theme is selectable in SVG if any single feature is.
      theTheme.getDecorator().setSelectableInSVG(selectableInSVG);
      log.fine("created a local theme out of "
          + geoFeatures.length + " geo-features [name="
          + theTheme.getName() + ", srid=" + SRIDvalue + "]");
    }

    return theTheme;
  }

  // ..........................................................
  /**
   * This function returns the selected features of a theme as a local theme
   * 
   * @param mapDataSource
   *          String
   * @param themeDeco
   *          ThemeDescriptor
   * @param selectionName
   *          String
   * @param window
   *          Rectangle2D.Double
   * @throws OMSException
   * @return LocalTheme
   */
  public static LocalTheme getSelectedFeaturesAsTheme(String mapDataSource,
      ThemeDescriptor themeDeco, String selectionName,
      Rectangle2D.Double window) throws OMSException {
    Connection conn = null;
    LocalTheme aTheme = null;

    // Takes a map maker from the pool directly, without the per-request setup of generateMapImage.
    DBMapMaker mapper = config.pool.getMapper(0,
        mapDataSource); // 0, custom params

    if (mapper == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00002"));
    }

    try {
      // theme doesn't exist. Need to add theme
      if (themeDeco.type == ThemeDescriptor.PREDEFINED) {
        // A predefined theme is appended at the current theme count with infinite scale arguments.
        // A JDBC theme first registers its data source from the descriptor's connection fields.
        mapper.addPredefinedTheme(themeDeco.name, mapper
            .getNumThemes(), Double.POSITIVE_INFINITY,
            Double.NEGATIVE_INFINITY);
      } else if (themeDeco.type == ThemeDescriptor.JDBC) {
        // register the data source
        XMLHelper4Mapper.getOrRegisterDS(themeDeco.host, themeDeco.port,
            themeDeco.sid, themeDeco.user, themeDeco.passwd,
            themeDeco.mode);
        mapper.addJDBCTheme(themeDeco.name, themeDeco.dataSource,
            themeDeco.query, themeDeco.spatialColumn,
            "" + themeDeco.SRID, themeDeco.renderStyleName,
            themeDeco.labelColumn, themeDeco.labelStyleName,
            themeDeco.hiddenInfoColumns, themeDeco.hiddenInfoNames,
            themeDeco.minDistBetweenPoints, themeDeco.labelAlwaysOn);
      }
      // A theme that was not added returns null; the finally block still frees the map maker.
      Theme theTheme = mapper.getTheme(themeDeco.name);
      if (theTheme == null)
        return null;
      if (themeDeco.type == ThemeDescriptor.JDBC)
        ((DynGeomThemeDefinition) theTheme.getDefinition())
            .setPointColumns(themeDeco.xColumn, themeDeco.yColumn);

      mapper.getSRS();

      // Data is prepared for a copy of the selection window, and the features chosen under
      // selectionName are returned as a local theme.
      theTheme.prepareData(new Rectangle2D.Double(window.getX(), window
          .getY(), window.getWidth(), window.getHeight()), mapper
          .getVisContext());

      aTheme = theTheme.getSelectedFeaturesAsTheme(window,
          selectionName);
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      // detach theme from mapmaker
      // return mapmaker to pool
      mapper.clear();
      // Runs on every exit, including the null return and errors, so the map maker goes back to
      // the pool without its themes or title.
      mapper.removeAllThemes();
      mapper.setMapTitle(null);
      config.pool.freeMapper(mapper);
      try {
        if (conn != null)
          conn.close();
      } catch (SQLException sqle) {
        throw new OMSException(sqle);
      }
    }
    return aTheme;
  }

  /**
   * Track the process ID (for Islands)
   */
  static int islandProcessID = -1;

  public static void setIslandProcessID(int i) {
    // A value above 0 is appended as a suffix to every server-generated file name; the default of
    // -1 adds nothing.
    islandProcessID = i;
  }

  public static int getIslandProcessID() {
    return islandProcessID;
  }

  /**
   * Counter for server created images.
   */

  static int serverImageCounter = 0;

  public static void resetImageCounter() {
    // Restarting at 0 lets later counter-based names reuse earlier ones, so the files they name
    // can be overwritten.
    serverImageCounter = 0;
  }

  /**
   * Returns the next image file name for the given format.
   * 
   * @return String
   */
  protected static final String getNextImageFileName(int format,
      VisContext ctx) throws OMSException {
    // Builds the next file name: a requested map file name or prefix plus counter, then an island
    // suffix, a containment check and an extension chosen by format.
    if (config.saveImagesAt == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00006"));
    String fName = null;

    // If map file name convention was given, use it.
    if (ctx != null && ctx.getMapFileName() != null) {
      // A map file name from the request is used as given, so repeated requests with it reuse the
      // same file; checkImageFileName still validates it.
      fName = ctx.getMapFileName();
    } else {
      // Otherwise use server monitored filenames
      synchronized (RealWorker.class) {
        // The increment and read happen under the class lock, so concurrent requests get distinct
        // numbers. For example, prefix "map", counter 41 and island id 3 give "map42_3" and, for
        // PNG_URL, "map42_3.png".
        serverImageCounter++;
        fName = config.imageFilePrefix + serverImageCounter;
      }
    }
    // Supports Island configurations
    if (islandProcessID > 0) {
      fName += "_" + islandProcessID;
    }
    // The check runs on the name before the extension is added.
    checkImageFileName(fName);
    // GIF_URL and any format not listed fall through to ".gif"; PNG and PNG8 share ".png", and SVG
    // and SVG tiny share ".svg".
    switch (format) {
    case MapRequest.FLASH_XML:
      return fName + ".xml";
    case MapRequest.PNG_URL:
    case MapRequest.PNG8_URL:
      return fName + ".png";
    case MapRequest.SVG_URL:
    case MapRequest.SVGTINY_URL:
      return fName + ".svg";
    case MapRequest.JPEG_URL:
      return fName + ".jpg";
    case MapRequest.SVGZ_URL:
      return fName + ".svgz";
    case MapRequest.PDF_URL:
      return fName + ".pdf";
    default:
      return fName + ".gif";
    }
  }

  /**
   * Ensures that the given image file name resolves to a file inside the
   * image folder.
   */
  private static void checkImageFileName(String fName) throws OMSException {
    // Files are opened at the plain concatenation of the folder and the name. The check
    // canonicalizes both and requires the file path to start with the folder path plus a
    // separator, so "../x" is rejected. A folder of "/tmp/img" without a trailing separator is
    // rejected as well, because "/tmp/imgmap1" does not start with "/tmp/img/".
    String base = config.saveImagesAt.trim();
    try {
      String dir = new File(base).getCanonicalPath();
      String prefix = dir.endsWith(File.separator) ? dir : dir
          + File.separator;
      String target = new File(base + fName).getCanonicalPath();
      if (!target.startsWith(prefix)) {
        throw new OMSException("Invalid map file name: " + fName);
      }
    } catch (IOException e) {
      // A canonicalization failure is reported as an OMSException, the same as a name outside the
      // folder.
      throw new OMSException(e);
    }
  }

  /**
   * Saves a GIF Image.
   * 
   * @param img
   *          Image
   * @param transparencyColor
   *          Color
   * @return String
   * @exception OMSException
   */
  protected static final String saveGIFImage(Image img, Color transparencyColor,
      VisContext ctx)
      throws OMSException {
    // A null image is refused. The file is named by the shared generator, written with the GIF
    // encoder, and its URL returned with a random refresh value.
    if (img == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00007"));
    String fname = getNextImageFileName(MapRequest.GIF_URL, ctx);
    String s = config.saveImagesAt.trim() + fname;
    FileOutputStream fout = null;
    try {
      BufferedImage im = (BufferedImage) img;
      fout = new FileOutputStream(s);
      GIFMaker gifMaker = new GIFMaker(fout);
      gifMaker.encode(im, transparencyColor);
      fout.flush();
      fout.close();
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      // The stream was already closed on success; closing it again here only matters when encoding
      // failed part way.
      closeQuietly(fout);
    }
    // The URL is the configured base URL plus the file name, so it points into the folder the file
    // was written to.
    return config.imageBaseURL + fname + "?refresh=" + rnd.nextLong();
  }

  /**
   * Saves a PNG Image.
   * 
   * @param img
   *          Image
   * @return String
   * @exception OMSException
   */
  protected static final String savePNGImage(Image img,
      Color transparentColor, VisContext ctx) throws OMSException {
    // Same steps as the GIF saver; a transparent color is set on the PNG maker only when one is
    // given.
    if (img == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00007"));
    }
    String fname = getNextImageFileName(MapRequest.PNG_URL, ctx);
    String s = config.saveImagesAt.trim() + fname;
    FileOutputStream fout = null;
    try {
      BufferedImage im = (BufferedImage) img;
      fout = new FileOutputStream(s);
      PNGMaker maker = new PNGMaker(fout);
      if ( transparentColor != null ) {
	      maker.setTransparentColor( transparentColor );
      }
      maker.encode(im);
      fout.flush();
      fout.close();
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      closeQuietly(fout);
    }
    return config.imageBaseURL + fname + "?refresh=" + rnd.nextLong();
  }

  /**
   * Closes the given stream, logging any failure.
   */
  private static void closeQuietly(Closeable c) {
    // A null stream is ignored, and a close failure is logged instead of thrown, so callers can
    // use this from finally blocks and error paths.
    if (c == null) {
      return;
    }
    try {
      c.close();
    } catch (IOException e) {
      log.warning(e.getMessage());
    }
  }

  /**
   * Saves an 8-bit PNG Image.
   */
  protected static final String savePNG8Image(Image img,
      Color transparentColor, boolean keepTransparency, VisContext ctx) throws OMSException {
    // A null image is refused. The image is quantized to 8 bits with the transparent color and
    // flag before encoding, and no transparent color is set on the PNG maker.
    if (img == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00007"));
    }
    String fname = getNextImageFileName(MapRequest.PNG8_URL, ctx);
    String s = config.saveImagesAt.trim() + fname;
    FileOutputStream fout = null;
    try {
      BufferedImage im = (BufferedImage) Quantizer.rgb24to8((BufferedImage) img, 
    		  transparentColor, keepTransparency);
      fout = new FileOutputStream(s);
      PNGMaker maker = new PNGMaker(fout);
      maker.encode(im);
      fout.flush();
      fout.close();
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      closeQuietly(fout);
    }
    return config.imageBaseURL + fname + "?refresh=" + rnd.nextLong();
  }
  
  /**
   * Saves a JPEG Image.
   * 
   * @param img
   *          Image
   * @return String
   * @exception OMSException
   */
  protected static final String saveJPEGImage(Image img, VisContext ctx)
      throws OMSException {
    if (img == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00007"));
    }
    // JPEG output takes no transparency color; the image is encoded as is.
    String fname = getNextImageFileName(MapRequest.JPEG_URL, ctx);
    String s = config.saveImagesAt.trim() + fname;
    FileOutputStream fout = null;
    try {
      BufferedImage im = (BufferedImage) img;
      fout = new FileOutputStream(s);
      JPEGMaker jpegmaker = new JPEGMaker(fout);
      jpegmaker.encode(im);
      fout.flush();
      fout.close();
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      closeQuietly(fout);
    }
    return config.imageBaseURL + fname + "?refresh=" + rnd.nextLong();
  }

  public static int getTotalRequest() {
    // Reports the number of process calls since class load.
    return nRequests;
  }

  public static int getAverageResponse() {
    // Returns the constant 0.
    return 0;
  }

  // Saves the flash file
  protected static final String saveFlash(String xml, VisContext ctx)
      throws OMSException {
    // Writes the XML text to a ".xml" file named by the shared generator and returns its URL. A
    // null string is refused before any name is used up.
    if (xml == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00007"));
    String fname = getNextImageFileName(MapRequest.FLASH_XML, ctx);
    String s = config.saveImagesAt.trim() + fname;
    BufferedWriter fout = null;
    try {
      fout = new BufferedWriter(new FileWriter(s));
      fout.write(xml);
      fout.flush();
      fout.close();
    } catch (Exception e) {
      throw new OMSException(e);
    } finally {
      closeQuietly(fout);
    }
    return config.imageBaseURL + fname + "?refresh=" + rnd.nextLong();
  }

  /**
   * Verifies (and updates) theme decorators.
   */
  private static void verifyThemeModifiers(Theme aTheme, MapRequest mapreq) {
    // Applies theme modifiers from the request to one theme's decorator. It returns early when the
    // theme, the modifier map or the theme name is missing.
    if (aTheme == null)
      return;
    if (mapreq.getThemeModifiers().size() < 1)
      return;
    if (aTheme.getName() == null)
      return;

    // Modifiers are keyed by the theme name in upper case, so the request must store them under
    // upper-case keys to match.
    Hashtable decorations = (Hashtable) mapreq.getThemeModifiers().get(
        aTheme.getName().toUpperCase());
    if (decorations == null) {
      log.info("No theme decorations for "
          + aTheme.getName().toUpperCase());
      return;
    }
    // theme-decorations --------------------------------------

    // MIN SCALE
    String sVal = (String) decorations.get("min_scale");
    if (sVal != null) {
      // Each value is parsed from text as it is read; a non-numeric min_scale throws
      // NumberFormatException out of this method, and later keys are then not applied.
      aTheme.getDecorator().setMinScale(Double.parseDouble(sVal));
    }

    // MAX SCALE
    sVal = (String) decorations.get("max_scale");
    if (sVal != null) {
      aTheme.getDecorator().setMaxScale(Double.parseDouble(sVal));
    }

    // LABEL MIN SCALE
    sVal = (String) decorations.get("label_min_scale");
    if (sVal != null) {
      aTheme.getDecorator().setLabelMinScale(Double.parseDouble(sVal));
    }

    // LABEL MAX SCALE
    sVal = (String) decorations.get("label_max_scale");
    if (sVal != null) {
      aTheme.getDecorator().setLabelMaxScale(Double.parseDouble(sVal));
    }

    // SCALE MODE
    sVal = (String) decorations.get("scale_mode");
    if (sVal != null && sVal.trim().length() > 0) {
      // Only RATIO, in any letter case and with surrounding spaces trimmed, changes the scale
      // type; any other value leaves the decorator unchanged.
      if ("RATIO".equalsIgnoreCase(sVal.trim())) {
        aTheme.getDecorator().setScaleType("RATIO");
      }
    }

    // LABEL ALWAYS ON
    sVal = (String) decorations.get("label_always_on");
    if (sVal != null) {
      // Boolean.parseBoolean yields true only for "true" in any letter case, so values such as
      // "yes" or "1" turn the flag off.
      aTheme.getDecorator().labelAlwaysOn = Boolean.parseBoolean(sVal);
    }

    // FAST UNPICKLE
    sVal = (String) decorations.get("fast_unpickle");
    if (sVal != null) {
      aTheme.getDecorator().setFastUnpickle(Boolean.parseBoolean(sVal));
    }

    // REORIENT LINES
    sVal = (String) decorations.get("reorient_lines");
    if (sVal != null) {
      aTheme.getDecorator().setReorientLines(Boolean.parseBoolean(sVal));
    }

    // MIN DISTANCE BETWEEN POINTS
    sVal = (String) decorations.get("min_dist");
    if (sVal != null) {
      aTheme.getDecorator().setMinDistBetweenPoints(
          Double.parseDouble(sVal));
    }

    // FIXED SVG LABEL
    sVal = (String) decorations.get("fixed_svglabel");
    if (sVal != null) {
      aTheme.getDecorator().setFixedSVGLabel(Boolean.parseBoolean(sVal));
    }

    // SELECTABLE IN SVG
    sVal = (String) decorations.get("selectable_in_svg");
    if (sVal != null) {
      aTheme.getDecorator().setSelectableInSVG(Boolean.parseBoolean(sVal));
    }

    // JAVASCRIPT ACTIONS (ON CLICK & ON MOUSE OVER)
    sVal = (String) decorations.get("onclick");
    if (sVal != null) {
      aTheme.getDecorator().setOnClickInSVG(sVal);
    }
    sVal = (String) decorations.get("onmousemove");
    if (sVal != null) {
      aTheme.getDecorator().setOnMouseMoveInSVG(sVal);
    }
    sVal = (String) decorations.get("onmouseover");
    if (sVal != null) {
      aTheme.getDecorator().setOnMouseOverInSVG(sVal);
    }
    sVal = (String) decorations.get("onmouseout");
    if (sVal != null) {
      aTheme.getDecorator().setOnMouseOutInSVG(sVal);
    }

    // /+++ Workspace +++/
    sVal = (String) decorations.get("workspace_name");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceName(sVal);
    }
    sVal = (String) decorations.get("workspace_savepoint");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceSavedPoint(sVal);
    }
    sVal = (String) decorations.get("workspace_date");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceDate(sVal);
    }
    sVal = (String) decorations.get("workspace_date_format");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceDateFormat(sVal);
    }
    sVal = (String) decorations
        .get("workspace_date_nlsparam");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceDateNlsParam(sVal);
    }
    sVal = (String) decorations.get("workspace_date_tswtz");
    if (sVal != null) {
      aTheme.getDecorator().setWorkspaceDateTsWtz(Boolean.parseBoolean(sVal));
    }

    // Adds a minimum feature dimension in pixels.
    sVal = (String) decorations.get("minimum_pixels");
    if (sVal != null) {
      // Parsed as an int; a fractional value such as "2.5" throws.
      aTheme.getDecorator().minimumFeatureSizePx = Integer
          .parseInt(sVal);
    }

    sVal = (String) decorations.get("transparency");
    if (sVal != null) {
      // The transparency value is stored unchanged as the decorator opacity.
      aTheme.getDecorator().opacity = Float.parseFloat(sVal);
    }

    // SIMPLIFY GEOMETRIES
    sVal = (String) decorations.get("simplify_shapes");
    if (sVal != null) {
      // Any value except "false", in any letter case, turns simplification on.
      aTheme.getDecorator().setSimplifiedShapes(
          !"false".equalsIgnoreCase(sVal));
    }

    // FETCH SIZE
    sVal = (String) decorations.get("fetch_size");
    if (sVal != null) {
      aTheme.getDecorator().setFetchSize(Integer.parseInt(sVal));
    }
  }

  /**
   * looks at map to see if contains rasters and renders them separately. note
   * that this method gets called before the actual map rendering only if there
   * are rasters in the map.
   */
  private static final void renderSVGRasterImages(DBMapMaker mapper,
      MapRequest mapReq, VisContext vctx, Point2D center, double[] bbox)
      throws DataException, OMSException {
    // When bounding themes exist, no extent was given and the query window is null or unbounded on
    // any side, the extent is computed from the bounding themes first. The rasters then use the
    // same extent as the SVG.
    Rectangle2D qw = vctx.getQueryWindow();
    // must first establish the BBOX of all feature themes
    // contained within the bounding themes list.
    if (vctx.getBoundingThemes() != null && center == null
        && bbox == null && // no custom extents
        mapReq.getMapBounds() == null && // no custom extents
        (qw == null || qw.getMinX() == Double.NEGATIVE_INFINITY
            || qw.getMinY() == Double.NEGATIVE_INFINITY
            || qw.getMaxX() == Double.POSITIVE_INFINITY
            || qw.getMaxY() == Double.POSITIVE_INFINITY)
        && !vctx.getNoQuery()) {

      // first compute the query window
      if (qw == null) {
        // Rectangle2D.Double takes x, y, width and height, so this window starts at negative
        // infinity and is infinitely wide and tall; a copy goes on the vis context before the
        // scale is computed from it.
        qw = new Rectangle2D.Double(Double.NEGATIVE_INFINITY,
            Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
            Double.POSITIVE_INFINITY);
        vctx.setQueryWindow((Rectangle2D) qw.clone());
        // compute scale for meta bounds
        vctx.setScale(qw, vctx.getDeviceWindow());
      }

      // Without meta bounds no extent can be derived, so a DataException stops the request.
      Rectangle2D metaBounds = mapper.prepareBoundingThemes(vctx);
      if (metaBounds == null) {
        log.info(RSBundle.getMsg("MAPVIEWER-01004"));
        throw new DataException(RSBundle.getMsg("MAPVIEWER-01004"));
      }
      // compute the metabounds of the bounding themes
      // must compute a bbox unless one was sent
      if (bbox == null) {
        // A new array is needed only when no query window was passed; its corners are the
        // meta-bounds minX, minY, maxX, maxY.
        bbox = new double[4];
      }
      bbox[0] = metaBounds.getMinX();
      bbox[1] = metaBounds.getMinY();
      bbox[2] = metaBounds.getMaxX();
      bbox[3] = metaBounds.getMaxY();
    }

    Image aImage = null;

    // render raster layers
    vctx.setRenderRasterOnly(true);

    if (mapReq.renderRasterBaseMapInSVG()) {
      // base map themes are rendered into a separate png which
      // is then linked in the returned svg string.
      vctx.setRenderRasterBaseMapInSVG(true);
    }
    MapBounds mapBounds = mapReq.getMapBounds();

    String imageName = null;

    ThemeList themeList = vctx.getThemeList();

    Vector themes = themeList.getThemes();
    // The live vector is edited below as themes are rendered; this clone restores the full list
    // afterwards.
    Vector themesOrig = (Vector) themes.clone();

    ThemeList basemapThemeList = null;
    // The two vectors grow in step: entry k of the theme names matches entry k of the PNG names.
    Vector rasterImageNames = new Vector(30);
    Vector rasterThemeNames = new Vector(30);

    // Save the scale bar
    ScaleBar scalebar = vctx.getScaleBar();
    // Now turn it off ...
    vctx.setScaleBar(null);

    if (vctx.renderRasterBaseMapInSVG()) {
      Vector rasterThemes = new Vector(30);
      Theme aTheme;
      // Basemap themes are moved into their own list. After each removal the scan restarts at 0,
      // so every theme is checked against the shortened vector.
      for (int i = 0; i < themes.size();) {
        aTheme = themeList.getTheme(i);
        if (aTheme.getDecorator().isPartOfBaseMap()) {
          rasterThemes.add(aTheme);
          themes.remove(i);
          i = 0;
        } else
          i++;
      }
      if (rasterThemes.size() > 0) {
        basemapThemeList = new ThemeList();
        basemapThemeList.setThemes(rasterThemes);
      }
    }

    // All basemap themes go into one PNG, recorded under the basemap name.
    if (basemapThemeList != null) {
      // -----------------------------------------------------
      // Now render the basemap image and store image file name
      // ------------------------------------------------------
      vctx.setThemeList(basemapThemeList);
      if (mapBounds != null) {
        aImage = mapper.renderMap(mapBounds);
      } else if (center != null) {
        // render map based on center point
        aImage = mapper.renderMap(center.getX(), center.getY(), mapReq
            .getSize());
      } else if (bbox != null) {
        // render map based on a query window or custom extents
        aImage = mapper.renderMap(bbox[0], bbox[1], bbox[2], bbox[3]);
      } else {
        // default is using current query window size
        // and top-left corner as the center
        aImage = mapper.renderMap();
      }

      // The PNG is saved without a vis context, so it gets a counter-based name even when the
      // request named its map file.
      imageName = savePNGImage(aImage, null, null);
      rasterThemeNames.add(mapReq.getBaseMap());
      rasterImageNames.add(imageName);

    }

    // -----------------------------------------------------------
    // render individual raster themes
    // -----------------------------------------------------------
    Theme aTheme;
    // Each image, GeoRaster, shaded-relief and WMS theme is rendered alone into its own PNG and
    // removed from the working list; the scan then restarts at 0.
    for (int i = 0; i < themes.size();) {
      aTheme = themeList.getTheme(i);
      if ((aTheme instanceof ImageTheme)
          || (aTheme instanceof GeoRasterTheme)
          || (aTheme instanceof ShadedReliefTheme)
          || aTheme instanceof WMSMapTheme) {
        // render a theme list holding ONLY this raster theme

        ThemeList themeOnlyList = new ThemeList();
        Vector themeOnlyVector = new Vector(1);
        themeOnlyVector.add(aTheme);
        themeOnlyList.setThemes(themeOnlyVector);
        vctx.setThemeList(themeOnlyList);
        if (mapBounds != null) {
          aImage = mapper.renderMap(mapBounds);
        } else if (center != null) {
          // render map based on center point
          aImage = mapper.renderMap(center.getX(), center.getY(),
              mapReq.getSize());
        } else if (bbox != null) {
          // render map based on a query window or custom extents
          aImage = mapper.renderMap(bbox[0], bbox[1], bbox[2], bbox[3]);
        } else {
          // default is using current query window size
          // and top-left corner as the center
          aImage = mapper.renderMap();
        }

        // Uses the same extent order as the basemap render above, and the file name is again
        // counter-based.
        imageName = savePNGImage(aImage, null, null);
        rasterThemeNames.add(aTheme.getName());
        rasterImageNames.add(imageName);
        // remove theme from the master list
        themes.remove(i);
        i = 0;
      } else {
        i++;
      }
    }

    aTheme = null;
    vctx.setRenderRasterOnly(false);
    // The original theme list is restored so the SVG render that follows sees every theme, raster
    // ones included.
    themeList.setThemes(themesOrig);
    // reset back all themes
    vctx.setThemeList(themeList);

    // Names are handed to the vis context only when at least one raster was rendered; otherwise
    // the context keeps what it already had.
    if (rasterThemeNames.size() > 0) {
      String temp[] = new String[rasterThemeNames.size()];
      String temp2[] = new String[rasterThemeNames.size()]; // PNG names
      vctx.setRasterThemeNames((String[]) rasterThemeNames.toArray(temp));
      vctx.setRasterImageNames((String[]) rasterImageNames.toArray(temp2));
    }
    // Restore scalebar
    vctx.setScaleBar(scalebar);
  }

  private static final String getFileName(String s) {
    // Returns the text after the last '/', so "a/b/c.png" gives "c.png" and a string with no slash
    // is returned unchanged.
    if (s.lastIndexOf("/") < 0) {
      return s;
    }
    return s.substring(s.lastIndexOf("/") + 1);
  }

  public static final byte[] processStyleImageRequest(StyleImageRequest ir)
      throws OMSException {

    // Renders one named style into a small image. A request without a data source falls back to
    // the configured default data source.
    String datasrc = ir.getDataSource();
    if (datasrc == null && config != null && config.getDefaultDataSource() != null)
      datasrc = config.getDefaultDataSource().name;

    if (datasrc == null) {
      throw new OMSException("cannot process style image req: datasrc is null");
    }

    StyleCache stcache = DSManager.getStyleCache(datasrc);

    if (stcache == null)
      throw new OMSException("No style cached found.");

    // The style is looked up in the data source's style cache, and references to other styles are
    // resolved before drawing.
    Style style = stcache.get(ir.getStyleName());

    if (style == null)
      throw new OMSException("style not found");

    // Try to resolve style references if any
    style.resolveStyles(stcache, null);

    // Text styles narrower than 25 pixels are widened to 80x30, because a text sample needs more
    // room than a swatch.
    if (style instanceof StyleText && ir.getW() < 25) {
      ir.setW(80);
      ir.setH(30);
    }

    // The ARGB image is filled with the request's background color before the style is drawn.
    BufferedImage bim = new BufferedImage((int) ir.getW(), (int) ir.getH(),
        BufferedImage.TYPE_INT_ARGB);

    Graphics2D g2d = (Graphics2D) bim.getGraphics();

    if (ir.isAa()) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);
    }

    g2d.setColor(ir.getBg());
    g2d.fillRect(0, 0, (int) ir.getW(), (int) ir.getH());

    try {
      // The style draws inside a 2-pixel margin on every side, so a 40x20 image gets a drawing
      // area of 36x16 starting at (2, 2).
      float canvasMarginX = 2;
      float canvasMarginY = 2;

      oracle.sdovis.style.StyleModifiers outerscale = style.convertToPixelSize(null);

      style.apply(g2d, new Rectangle2D.Float(canvasMarginX, 
          canvasMarginY, ir.getW() - canvasMarginX * 2, 
          ir.getH() - canvasMarginY * 2), outerscale);

      // The format string maps to PNG_URL, GIF_STREAM or GIF_URL, in any letter case; any other
      // value, null included, gives PNG_STREAM.
      int iFormat = MapRequest.PNG_STREAM;

      if ("png_url".equalsIgnoreCase(ir.getFormat())) {
        iFormat = MapRequest.PNG_URL;
      } else if ("gif".equalsIgnoreCase(ir.getFormat())) {
        iFormat = MapRequest.GIF_STREAM;
      } else if ("gif_url".equalsIgnoreCase(ir.getFormat())) {
        iFormat = MapRequest.GIF_URL;
      }

      byte[] result = null;
      String url = null;
      ByteArrayOutputStream baos;

      switch (iFormat) {
      case MapRequest.GIF_URL:
        url = saveGIFImage(bim, ir.getBg(), null);
        // URL formats return the URL text as bytes in the platform default charset rather than the
        // image itself.
        result = url.getBytes();
        break;
      case MapRequest.PNG_URL:
        url = savePNGImage(bim, null, null);
        result = url.getBytes();
        break;
      case MapRequest.PNG_STREAM:
        baos = new ByteArrayOutputStream(4096);
        PNGMaker pm = new PNGMaker(baos);
        pm.encode(bim);
        baos.flush();
        baos.close();
        result = baos.toByteArray();
        break;
      // GIF_STREAM has no break, but it falls into default, which only breaks.
      case MapRequest.GIF_STREAM:
        baos = new ByteArrayOutputStream(4096);
        GIFMaker gm = new GIFMaker(baos);
        gm.encode(bim, ir.getBg());
        baos.flush();
        baos.close();
        result = baos.toByteArray();
      default:
        break;
      }

      return result;
    } catch (Exception e) {
      throw new OMSException("error generating style image", e);
    } finally {
      // The graphics are disposed and the image flushed on every exit, including errors.
      g2d.dispose();
      bim.flush();
      bim = null;
      g2d = null;
    }

  }

}
