/*
 * Translates a parsed XML map request into a MapRequest, and turns MapResponse data back into XML
 * text. convert reads the root attributes first, because later steps read the image format and
 * data source they set. It then walks the root's children in document order and hands each known
 * element to a parse method that fills the same MapRequest. Each theme element becomes a
 * ThemeDescriptor whose first child element picks a kind-specific parser; shared helpers then scan
 * the sibling elements for rendering rules, raster operations, bitmap masks, binding parameters
 * and provider parameters. Data sources given only as raw JDBC connection attributes are looked up
 * or registered while holding a lock on the shared random generator, and the remaining string
 * helpers build or scan XML text without a DOM.
 */
package oracle.lbs.mapserver.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.lbs.foi.foiUtil;
import oracle.lbs.mapcommon.GeoFeature;
import oracle.lbs.mapcommon.MapDefinition;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapcommon.NsDpInfo;
import oracle.lbs.mapcommon.SphereCG;
import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.lbs.mapcommon.ThemeIdentify;
import oracle.mapviewer.share.ArrayParameter;
import oracle.mapviewer.share.GeoRasterBitmapMask;
import oracle.mapviewer.share.MapBounds;
import oracle.mapviewer.share.NorthArrow;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.ScaleBar;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.style.StyleUtils;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.Legend;
import oracle.sdovis.LegendEntry;
import oracle.sdovis.SRSCache;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLText;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members, so no instance is needed. The shared state is the logger, the
 * input-address switch, the random generator used to name data sources, and the XML header string.
 */
public class XMLHelper4Mapper
{
  /**
   * Shared logger for the whole class. Most invalid optional values are reported here at info or
   * warning level and then replaced by a default, so the request does not fail.
   */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPVIEWER);

  /**
   * Process-wide switch read only by parseGeoFeature when a geofeature carries an input_address
   * child. It is public, static and non-final, so a change made anywhere affects every later
   * request.
   */
  public static boolean allowInputAddress = false;

  /**
   * Takes the first map_request element found anywhere in the document. When there is none,
   * item(0) yields null and the Node overload fails on its first attribute access; that failure is
   * reported as its generic OMSException.
   */
  public static MapRequest convert(Document _doc, HttpServletRequest _req)
    throws OMSException
  {
    Node _root_node = _doc.getElementsByTagName("map_request").item(0);
    return convert(_root_node, _req);
  }

  /**
   * Builds a fresh MapRequest from the root element's attributes and then from each child element
   * in document order. Because children are handled in order, a later CENTER or BOX replaces the
   * window set by an earlier one, and repeated single-valued elements such as LEGEND or SCALE_BAR
   * keep the last. Every exception raised inside, including the OMSExceptions thrown on purpose
   * below, is rewrapped into one OMSException that carries the original as its cause.
   */
  public static MapRequest convert(Node _root_node, HttpServletRequest _req)
    throws OMSException
  {
    MapRequest _mr = new MapRequest();

    // Read only after parseRootAttributes has run, because that call stores the data source.
    // parseGeoFeature needs this name to find the SRS cache used for radius conversion.
    String _oms_datasrc = null;
    // Collects the features drawn on the map, both from top-level GEOFEATURE elements and from
    // styled CENTER features. It is created lazily with room for 64 entries and turned into an
    // array once the loop ends.
    ArrayList _gf_list = null;
    GeoFeature _gf = null;
    try
    {
      parseRootAttributes(_root_node, _mr);

      _oms_datasrc = _mr.getMapDataSource();

      NodeList _map_nodes = _root_node.getChildNodes();
      for (int _m = 0; _m < _map_nodes.getLength(); _m++) {
        Node _node = _map_nodes.item(_m);
        // Upper-casing makes element matching case-insensitive. Text and comment nodes report
        // names such as #text and fall through every branch untouched.
        String _nn = _node.getNodeName().toUpperCase();

        if (_nn.equals("CENTER"))
        {
          // Clearing the query window lets a CENTER override any BOX seen earlier. The BOX branch
          // does the reverse by clearing the center and the size.
          _mr.setQueryWindow(null);

          NamedNodeMap _node_attrs = _node.getAttributes();
          String _size_text = null;
          String _scale_text = null;
          // _use_scale is a 0/1 flag that marks a scale-driven request. In that case _msize stays
          // zero and is still passed to setCenterAndSize below.
          int _use_scale = 0;
          long _mscale = 9223372036854775807L;
          double _msize = 0.0D;

          // The scale attribute is read only when size is absent, so size wins when both are
          // given.
          if (_node_attrs.getNamedItem("size") == null)
          {
            if (_node_attrs.getNamedItem("scale") != null) {
              try {
                _scale_text = _node_attrs.getNamedItem("scale").getNodeValue();

                // Long.valueOf accepts only whole numbers. "25000" gives a scale of 25000, while
                // "25000.5" or "1:25000" fails, is logged, and leads to the rejection just below.
                // setMapScale receives the absolute value, so "-25000" is stored as 25000.
                _mscale = Long.valueOf(_scale_text).longValue();
                _mr.setMapScale(Math.abs(_mscale));

                _use_scale = 1;
              }
              catch (Exception _ex)
              {
                log.info("Invalid scale value. Scale ignored.");
                _use_scale = 0;
              }
            }

            // With no size and no usable scale, the center cannot define a window, so the request
            // is rejected.
            if (_use_scale == 0) {
              throw new OMSException(MSBundle.getMsg("MAPVIEWER-00108"));
            }

          }

          // Reached when size is present, in which case scale was never read. The value must parse
          // as a double and be positive. "0" or "-3" is rejected, and a non-numeric value fails in
          // Double.valueOf and is wrapped by the outer catch.
          if (_use_scale == 0) {
            _size_text = _node_attrs.getNamedItem("size").getNodeValue();
            _msize = Double.valueOf(_size_text).doubleValue();

            if (_msize <= 0.0D) {
              throw new OMSException(MSBundle.getMsg("MAPVIEWER-00109"));
            }

            _mr.setSize(_msize);
          }

          NodeList _geofeature_nodes = _node.getChildNodes();
          Node _fc = null;

          // Scans every child without stopping early, so when several geofeature children exist
          // the last one is used. Names are trimmed and compared ignoring case.
          for (int _n = 0; _n < _geofeature_nodes.getLength(); _n++) {
            String _fname = _geofeature_nodes.item(_n).getNodeName().trim();
            if (_fname.equalsIgnoreCase("geofeature")) {
              _fc = _geofeature_nodes.item(_n);
            }

          }

          // _fc is set only on a name match, so this fires when CENTER has no geofeature child;
          // the message then reports fc = null.
          if ((_fc == null) || 
            (!_fc.getNodeName().trim().equalsIgnoreCase("geofeature"))) {
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-00107") + 
              " fc = " + (_fc == null ? "null" : "empty"));
          }

          // The request's data source is passed so that a radius on the center feature can be
          // converted using that source's SRS cache.
          _gf = parseGeoFeature(_fc, _oms_datasrc);

          if (_gf == null) {
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-00101"));
          }

          JGeometry _jgeom_center = null;
          int _ll_srid = -1;
          // A feature given only by address is stored as the center itself. A feature with a
          // geometry gets a center computed from the midpoint of its bounding box instead. A
          // feature with neither leaves the center unset.
          if ((_gf.getGeometry() == null) && (_gf.getAddress() != null))
          {
            _mr.setCenter(_gf);
          } else {
            if (_gf.getGeometry() != null) {
              _jgeom_center = _gf.getGeometry();
              double[] _mbr_coords = _jgeom_center.getMBR();

              // getMBR returns minx, miny, maxx, maxy, so a box from (0,0) to (10,20) gives the
              // center (5,10).
              double _center_x = (_mbr_coords[0] + _mbr_coords[2]) / 2.0D;
              double _center_y = (_mbr_coords[1] + _mbr_coords[3]) / 2.0D;

              _ll_srid = _jgeom_center.getSRID();
              _mr.setCenterAndSize(_center_x, _center_y, _msize);
              // MapBounds is built from the size in size mode and from the scale value in scale
              // mode, in both cases with the geometry's SRID.
              if (_use_scale == 0)
                _mr.setMapBounds(new MapBounds(_center_x, _center_y, _msize, _ll_srid));
              else {
                _mr.setMapBounds(new MapBounds(_center_x, _center_y, _mscale, _ll_srid));
              }
            }
          }

          // A center feature that also has a render style and a geometry is drawn as well. It is
          // added to the same list as standalone geofeatures, and _gf is cleared so the loop
          // starts fresh.
          if ((_gf.getRenderStyleName() != null) && (_gf.getGeometry() != null))
          {
            if (_gf_list == null) {
              _gf_list = new ArrayList(64);
            }
            _gf_list.add(_gf);
            _gf = null;
          }
        } else if (_nn.equals("BOX"))
        {
          _mr.setCenter(null);
          _mr.setSize(0.0D);

          // GML.fromNodeToEnvelope turns the box element's coordinates into a geometry whose MBR
          // gives the window as minx, miny, maxx, maxy.
          JGeometry _jgeom = GML.fromNodeToEnvelope(_node);

          double[] _mbr_coords = _jgeom.getMBR();
          if (_mbr_coords == null) {
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-00102"));
          }

          boolean _preserve_aspect = false;
          NamedNodeMap _node_attrs = _node.getAttributes();
          String _mcv_text = null;

          // Aspect preservation is off by default. Only the value true, trimmed and ignoring case,
          // switches it on.
          if (_node_attrs.getNamedItem("preserve_aspect_ratio") != null) {
            _mcv_text = _node_attrs.getNamedItem("preserve_aspect_ratio").getNodeValue();
          }
          if ((_mcv_text != null) && (_mcv_text.trim().equalsIgnoreCase("true"))) {
            _preserve_aspect = true;
          }

          // The same four MBR values feed both the query window and the MapBounds. MapBounds also
          // receives the box's SRID and the aspect flag.
          _mr.setQueryWindow(_mbr_coords[0], _mbr_coords[1], _mbr_coords[2], _mbr_coords[3]);

          _mr.setMapBounds(new MapBounds(_mbr_coords[0], _mbr_coords[1], _mbr_coords[2], _mbr_coords[3], _jgeom.getSRID(), _preserve_aspect));
        }
        else if (_nn.equals("SRS")) {
          // The SRS element's whole text content is stored as is, without trimming.
          _mr.setSRS(_node.getTextContent());
        }
        else if (_nn.equals("GEOFEATURE"))
        {
          // Each GEOFEATURE is appended to the shared feature list in document order. A feature
          // that parseGeoFeature rejects throws, which aborts the whole request.
          _gf = parseGeoFeature(_node, _oms_datasrc);
          if (_gf != null) {
            if (_gf_list == null) {
              _gf_list = new ArrayList(64);
            }
            _gf_list.add(_gf);
            _gf = null;
          }

        }
        else if (_nn.equals("THEMES"))
        {
          parseThemes(_node, _mr);
        }
        else if (_nn.equals("LEGEND"))
        {
          Legend _legend = parseMapLegend(_node);

          _mr.setLegend(_legend);
        }
        else if (_nn.equals("SCALE_BAR"))
        {
          ScaleBar _scalebar = parseScaleBar(_node);

          _mr.setScaleBar(_scalebar);
        }
        else if (_nn.equals("STYLES"))
        {
          parseDynamicStyles(_node, _mr);
        }
        else if (_nn.equals("IDENTIFY"))
        {
          // parseThemeIdentify sets a single ThemeIdentify on the request, so a later IDENTIFY
          // element carrying a theme attribute replaces an earlier one.
          parseThemeIdentify(_node, _mr);
        }
        else if (_nn.equals("NS_DATA_PROVIDER"))
        {
          // Each NS_DATA_PROVIDER adds one provider entry. The servlet request is passed on so
          // that it and its session can be given to the provider as context objects.
          parseNsDp(_node, _mr, _req);
        }
        else if (_nn.equals("THEME_MODIFIERS"))
        {
          // Theme modifiers are stored as name/key/value strings on the request through
          // addThemeModifier, separate from the ThemeDescriptors built by parseThemes.
          parseThemeModifiers(_node, _mr);
        }
        else if (_nn.equals("NORTH_ARROW")) {
          // parseNorthArrow returns null when the element lacks a style; that null is passed
          // straight to setNorthArrow.
          NorthArrow northArrow = parseNorthArrow(_node);
          _mr.setNorthArrow(northArrow);
        }
      }

      // Bounding themes are read after the loop by a direct child lookup, so their position among
      // the children does not matter.
      parseBoundingThemes(_root_node, _mr);

      // A request with neither center nor box is only logged here; it is not rejected.
      if ((_mr.getCenter() == null) && (_mr.getQueryWindow() == null)) {
        log.info("no center or box specified in map request.");
      }
      // Features reach the request only if at least one was collected, so setGeoFeatures is never
      // called with an empty array.
      if ((_gf_list != null) && (_gf_list.size() > 0))
      {
        GeoFeature[] _gfs = (GeoFeature[])_gf_list.toArray(new GeoFeature[_gf_list.size()]);
        _mr.setGeoFeatures(_gfs);
        _gfs = null;
        _gf_list = null;
      }

      return _mr;
    } catch (Exception _ex) {
      // Every failure above, including deliberate OMSExceptions with their own messages, surfaces
      // under this one generic message. The specific cause is kept as the chained exception.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00018"), _ex);
    }
  }

  /**
   * Copies the root element's attributes onto the request. The datasource attribute is required,
   * and most attributes after the format are read only inside that branch; a request without a
   * datasource is rejected at the end. The format is set here before any theme is parsed, because
   * parseTheme and parseThemeDecorations read it.
   */
  public static void parseRootAttributes(Node _root_node, MapRequest _mr)
    throws Exception
  {
    NamedNodeMap _node_attrs = _root_node.getAttributes();

    // Title and footnote text and their style names are copied verbatim when present. Nothing here
    // checks that the styles exist.
    if (_node_attrs.getNamedItem("title") != null) {
      String _mr_title = _node_attrs.getNamedItem("title").getNodeValue();
      _mr.setTitle(_mr_title);
    }
    if (_node_attrs.getNamedItem("title_style") != null) {
      String _mr_ts = _node_attrs.getNamedItem("title_style").getNodeValue();
      _mr.setTitleStyleName(_mr_ts);
    }
    if (_node_attrs.getNamedItem("footnote") != null) {
      String _mr_footnote = _node_attrs.getNamedItem("footnote").getNodeValue();
      _mr.setFootnote(_mr_footnote);
    }
    if (_node_attrs.getNamedItem("footnote_style") != null) {
      String _mr_footstyle = _node_attrs.getNamedItem("footnote_style").getNodeValue();
      _mr.setFootnoteStyleName(_mr_footstyle);
    }

    if (_node_attrs.getNamedItem("srid") != null) {
      String _mr_mcs = _node_attrs.getNamedItem("srid").getNodeValue();
      // Parsing as a double and casting accepts decimals and truncates them, so "4326.0" and
      // "4326.9" both give 4326. A non-numeric value throws NumberFormatException, which convert
      // wraps.
      int _mr_srid = (int)Double.parseDouble(_mr_mcs);
      _mr.setSRID(_mr_srid);
    }

    // Device size is applied only when both width and height are given. Each value is truncated
    // the same way, so a width of "600.7" becomes 600. A result of zero or less in either
    // dimension rejects the request.
    if ((_node_attrs.getNamedItem("width") != null) && 
      (_node_attrs.getNamedItem("height") != null)) {
      String _mr_w = _node_attrs.getNamedItem("width")
        .getNodeValue();
      String _mr_h = _node_attrs.getNamedItem("height")
        .getNodeValue();
      int _mr_w_i = (int)Double.parseDouble(_mr_w);
      int _mr_h_i = (int)Double.parseDouble(_mr_h);

      if ((_mr_w_i <= 0) || (_mr_h_i <= 0)) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00110"));
      }

      _mr.setDeviceSize(new Dimension(_mr_w_i, _mr_h_i));
    }

    if (_node_attrs.getNamedItem("keepthemesorder") != null) {
      try {
        // Only true, ignoring case and surrounding blanks, turns theme-order keeping on. Any other
        // value turns it off, and an unexpected failure also falls back to off.
        if ("TRUE".equalsIgnoreCase(_node_attrs.getNamedItem("keepthemesorder")
          .getNodeValue().trim()))
        {
          _mr.setKeepThemesOrder(true);
        } else {
          _mr.setKeepThemesOrder(false);
        }
      } catch (Exception _ex) {
        log.warning("invalid keep theme orders setting.");
        _mr.setKeepThemesOrder(false);
      }

    }

    if (_node_attrs.getNamedItem("transparent") != null) {
      try {
        // Read before the datasource branch, so the tile-request background logic further down
        // already sees this flag.
        if ("TRUE".equalsIgnoreCase(_node_attrs.getNamedItem("transparent")
          .getNodeValue().trim()))
        {
          _mr.setBgTransparent(true);
        } else {
          _mr.setBgTransparent(false);
        }
      } catch (Exception _ex) {
        log.warning("invalid transparent setting.");
        _mr.setBgTransparent(false);
      }

    }

    // Rotation is taken as a double exactly as written. A value that does not parse leaves the
    // rotation at 0 with a warning, so the request still renders.
    if (_node_attrs.getNamedItem("rotation") != null) {
      double _rotate = 0.0D;
      String _radian_text = _node_attrs.getNamedItem("rotation").getNodeValue().trim();
      try {
        _rotate = Double.parseDouble(_radian_text);
      }
      catch (Exception _ex)
      {
        log.warning("Invalid map rotation value. Ignored.");
        _rotate = 0.0D;
      }

      _mr.setRotation(_rotate);
    }

    if (_node_attrs.getNamedItem("format") != null) {
      // The format name is upper-cased first, so png_url and PNG_URL match alike. GIF_IMAGE maps
      // to the GIF_STREAM constant, and the JPG spellings map to the JPEG constants. An unknown
      // name falls back to GIF_URL with a warning, and a missing attribute gives GIF_URL silently.
      String _mr_format = _node_attrs.getNamedItem("format")
        .getNodeValue().toUpperCase();

      if (_mr_format.equals("GIF")) {
        _mr.setImageFormat(MapRequest.GIF);
      }
      else if (_mr_format.equals("GIF_STREAM")) {
        _mr.setImageFormat(MapRequest.GIF_STREAM);
      }
      else if (_mr_format.equals("GIF_IMAGE")) {
        _mr.setImageFormat(MapRequest.GIF_STREAM);
      }
      else if (_mr_format.equals("JAVA_IMAGE")) {
        _mr.setImageFormat(MapRequest.JAVA_IMAGE);
      }
      else if (_mr_format.equals("JAVA_IMAGE_COMPRESSED")) {
        _mr.setImageFormat(MapRequest.JAVA_IMAGE_COMPRESSED);
      }
      else if (_mr_format.equals("BMP")) {
        _mr.setImageFormat(MapRequest.BMP);
      }
      else if (_mr_format.equals("GIF_URL")) {
        _mr.setImageFormat(MapRequest.GIF_URL);
      }
      else if (_mr_format.equals("PNG_URL")) {
        _mr.setImageFormat(MapRequest.PNG_URL);
      }
      else if (_mr_format.equals("PNG_STREAM")) {
        _mr.setImageFormat(MapRequest.PNG_STREAM);
      }
      else if (_mr_format.equals("PNG8_URL")) {
        _mr.setImageFormat(MapRequest.PNG8_URL);
      }
      else if (_mr_format.equals("PNG8_STREAM")) {
        _mr.setImageFormat(MapRequest.PNG8_STREAM);
      }
      else if ((_mr_format.equals("JPEG_URL")) || (_mr_format.equals("JPG_URL"))) {
        _mr.setImageFormat(MapRequest.JPEG_URL);
      }
      else if ((_mr_format.equals("JPEG_STREAM")) || (_mr_format.equals("JPG_STREAM"))) {
        _mr.setImageFormat(MapRequest.JPEG_STREAM);
      }
      else if (_mr_format.equals("SVG_URL")) {
        _mr.setImageFormat(MapRequest.SVG_URL);
      }
      else if (_mr_format.equals("SVGZ_URL")) {
        _mr.setImageFormat(MapRequest.SVGZ_URL);
      }
      else if (_mr_format.equals("SVG_STREAM")) {
        _mr.setImageFormat(MapRequest.SVG_STREAM);
      }
      else if (_mr_format.equals("SVGZ_STREAM")) {
        _mr.setImageFormat(MapRequest.SVGZ_STREAM);
      }
      else if (_mr_format.equals("SVGTINY_URL")) {
        _mr.setImageFormat(MapRequest.SVGTINY_URL);
      }
      else if (_mr_format.equals("SVGTINY_STREAM")) {
        _mr.setImageFormat(MapRequest.SVGTINY_STREAM);
      }
      else if (_mr_format.equals("BMP_URL")) {
        _mr.setImageFormat(MapRequest.BMP_URL);
      }
      else if (_mr_format.equals("FLASH_XML")) {
        _mr.setImageFormat(MapRequest.FLASH_XML);
      }
      else if (_mr_format.equals("PDF_URL")) {
        _mr.setImageFormat(MapRequest.PDF_URL);
      }
      else if (_mr_format.equals("PDF_STREAM")) {
        _mr.setImageFormat(MapRequest.PDF_STREAM);
      }
      else {
        log.warning("unknown image format in map request. using GIF_URL.");
        _mr.setImageFormat(MapRequest.GIF_URL);
      }
    } else {
      _mr.setImageFormat(MapRequest.GIF_URL);
    }

    if (_node_attrs.getNamedItem("datasource") != null) {
      String _datasrc = _node_attrs.getNamedItem("datasource")
        .getNodeValue();
      // A new MapDefinition holding the data source name replaces whatever the request had.
      // parseThemes later adds its themes to this same object.
      _mr.setMapDefinition(new MapDefinition());
      _mr.getMapDefinition().setMapDataSource(_datasrc);

      if (_node_attrs.getNamedItem("basemap") != null) {
        String _basem = _node_attrs.getNamedItem("basemap")
          .getNodeValue();
        _mr.getMapDefinition().setBaseMap(_basem);
      }

      // antialiase is checked first; when it is present, antialiasing is not read at all. Only
      // TRUE switches anti-aliasing on, and nothing here switches it off.
      if (_node_attrs.getNamedItem("antialiase") != null) {
        String _aa = _node_attrs.getNamedItem("antialiase").getNodeValue().toUpperCase();

        if (_aa.equals("TRUE")) {
          _mr.setAntiAliasing(true);
        }
      } else if (_node_attrs.getNamedItem("antialiasing") != null) {
        String _aa = _node_attrs.getNamedItem("antialiasing").getNodeValue().toUpperCase();

        if (_aa.equals("TRUE")) {
          _mr.setAntiAliasing(true);
        }
      }

      // The tile-request flag is true only for the value true, ignoring case. It is read before
      // bgcolor because the background fallback below depends on it.
      if (_node_attrs.getNamedItem("istilereq") != null) {
        String istilereq = _node_attrs.getNamedItem("istilereq").getNodeValue();
        _mr.setIsTileRequest("TRUE".equalsIgnoreCase(istilereq));
      }

      // Integer.decode accepts decimal, 0x, # or leading-zero octal forms, so "0xFF0000" and
      // "#FF0000" both give red. The one-argument Color constructor ignores the top byte, so the
      // background is opaque. A non-numeric value throws NumberFormatException out to convert.
      if (_node_attrs.getNamedItem("bgcolor") != null) {
        Integer rgb_value = Integer.decode(_node_attrs
          .getNamedItem("bgcolor").getNodeValue());
        Color bgcolor = new Color(rgb_value.intValue());
        _mr.setBackgroundColor(bgcolor);
      } else if (_mr.isTileRequest())
      {
        // With no explicit bgcolor, a tile request that asked for transparency gets a null
        // background. This relies on the transparent and istilereq flags having been read above.
        if (_mr.isBgTransparent())
          _mr.setBackgroundColor(null);
      }
      // The background image URL and the map file name are stored as given, without checks.
      if (_node_attrs.getNamedItem("bgimage") != null) {
        String bgimage = _node_attrs.getNamedItem("bgimage").getNodeValue();
        _mr.setBackgroundImageURL(bgimage);
      }
      if (_node_attrs.getNamedItem("mapfilename") != null) {
        _mr.setMapFileName(_node_attrs.getNamedItem("mapfilename").getNodeValue());
      }
      // Image scaling is only ever turned off here, by the value FALSE. Any other value leaves the
      // request's default.
      if ((_node_attrs.getNamedItem("imagescaling") != null) && 
        (_node_attrs.getNamedItem("imagescaling").getNodeValue().toUpperCase().equals("FALSE")))
      {
        _mr.setImageScaling(false);
      }

      if (_node_attrs.getNamedItem("use_cached_basemap") != null) {
        String cachemap = _node_attrs.getNamedItem("use_cached_basemap").getNodeValue();

        _mr.setUseCachedBaseMap("true".equalsIgnoreCase(cachemap));
      }

      // Both snap attributes drive the same setter. snap_to_tile_scale is read second, so its
      // value wins when both are present.
      if (_node_attrs.getNamedItem("snap_to_cache_scale") != null) {
        String snap = _node_attrs.getNamedItem("snap_to_cache_scale").getNodeValue();
        _mr.setSnapToCachedZoomLevel("true".equalsIgnoreCase(snap));
      }
      if (_node_attrs.getNamedItem("snap_to_tile_scale") != null) {
        String snap = _node_attrs.getNamedItem("snap_to_tile_scale").getNodeValue();
        _mr.setSnapToCachedZoomLevel("true".equalsIgnoreCase(snap));
      }

      // Reset to false before the optional attribute is read, so only an explicit TRUE disables
      // map pieces. A failure while reading the attribute is swallowed and leaves it false.
      _mr.setDisableMapPieces(false);
      if (_node_attrs.getNamedItem("disablemappieces") != null) {
        int _step = 0;
        try {
          String _disable_maps = _node_attrs.getNamedItem("disablemappieces").getNodeValue();
          if ("TRUE".equalsIgnoreCase(_disable_maps)) {
            _mr.setDisableMapPieces(true);
          }
        }
        catch (Exception _ex)
        {
        }
      }

      if (_node_attrs.getNamedItem("tilelabeling") != null) {
        String _tile_labeling = _node_attrs.getNamedItem("tilelabeling").getNodeValue();
        _mr.setTileLabeling("TRUE".equalsIgnoreCase(_tile_labeling));
      }

      // The SVG-only attributes below are read only when the chosen format is an SVG one. Each
      // sits in its own try block, so a bad value is dropped silently while the others are still
      // applied.
      if (_mr.isSVGRequest()) {
        if (_node_attrs.getNamedItem("zoomlevels") != null) {
          try {
            String _zlevels = _node_attrs.getNamedItem("zoomlevels").getNodeValue();
            // Zoom levels go through a double and are truncated, so "4.0" gives 4 and "4.8" also
            // gives 4.
            int _zl = (int)Double.parseDouble(_zlevels);
            _mr.setSVGZoomLevels(_zl);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("zoomfactor") != null) {
          try {
            String _zoomfactor = _node_attrs.getNamedItem("zoomfactor").getNodeValue();
            double _zf = Double.parseDouble(_zoomfactor);
            _mr.setSVGZoomFactor(_zf);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("zoomratio") != null) {
          try {
            String _zoomratio = _node_attrs.getNamedItem("zoomratio").getNodeValue();
            double _zr = Double.parseDouble(_zoomratio);
            _mr.setSVGInitScale(_zr);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("navbar") != null) {
          try {
            String _navbar = _node_attrs.getNamedItem("navbar").getNodeValue();
            _mr.setSVGNavigationBar(_navbar);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("infoon") != null) {
          try {
            String _infoon = _node_attrs.getNamedItem("infoon").getNodeValue();
            _mr.setShowSVGInfo(_infoon);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("svginfofont") != null) {
          try {
            String _font = _node_attrs.getNamedItem("svginfofont").getNodeValue();
            _mr.setSVGInfoFont(_font);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("onclick") != null) {
          try {
            String _onclick = _node_attrs.getNamedItem("onclick").getNodeValue();
            _mr.setSVGOnClick(_onclick);
          } catch (Exception _ex) {
          }
        }
        if (_node_attrs.getNamedItem("onmousemove") != null) {
          try {
            String _onmousemove = _node_attrs.getNamedItem("onmousemove").getNodeValue();
            _mr.setSVGOnMouseMove(_onmousemove);
          } catch (Exception _ex) {
          }
        }
        // The fragment type is read only for SVG_STREAM. SVG URL formats ignore svgfragmenttype.
        if (_mr.getImageFormat() == MapRequest.SVG_STREAM)
        {
          if (_node_attrs.getNamedItem("svgfragmenttype") != null) {
            String _type = _node_attrs.getNamedItem("svgfragmenttype").getNodeValue();
            _mr.setSVGType(_type);
          }
        }

        if (_node_attrs.getNamedItem("devicecoord") != null) {
          _mr.setSVGInDevCoordSys(_node_attrs.getNamedItem("devicecoord").getNodeValue());
        }
        if (_node_attrs.getNamedItem("rasterbasemap") != null) {
          _mr.setRenderRasterBaseMapInSVG("true".equalsIgnoreCase(_node_attrs.getNamedItem("rasterbasemap")
            .getNodeValue()));
        }
        if (_node_attrs.getNamedItem("onrectselect") != null) {
          _mr.setOnRectangleSelect(_node_attrs.getNamedItem("onrectselect").getNodeValue());
        }
        if (_node_attrs.getNamedItem("onpolyselect") != null)
          _mr.setOnPolygonSelect(_node_attrs.getNamedItem("onpolyselect").getNodeValue());
      }
    }
    else {
      // A missing datasource rejects the whole request; convert wraps this in its generic message.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00021"));
    }
  }

  /**
   * Reads an optional bounding_themes child whose text is a comma list of theme names, plus its
   * margin, aspect and size-hint attributes, and passes them to the request. Returns without
   * changing anything when the element or its list is missing or empty.
   */
  public static void parseBoundingThemes(Node _map_request, MapRequest _mr)
  {
    Node _bt = XMLDOMParser.getSubElement(_map_request, "bounding_themes");
    if (_bt == null) {
      return;
    }

    String _bt_value = XMLDOMParser.getElementValue(_bt);
    String[] _theme_list = null;
    if ((_bt_value != null) && (_bt_value.length() > 0)) {
      // The text is trimmed, split on commas, and each name is trimmed again, so " roads , parks"
      // becomes roads and parks.
      ArrayList _a = Util.splitBy(_bt_value.trim(), ",");
      if ((_a != null) && (_a.size() > 0)) {
        _theme_list = (String[])_a.toArray(new String[_a.size()]);
        _a = null;
      }
      for (int i = 0; i < _theme_list.length; i++) {
        _theme_list[i] = _theme_list[i].trim();
      }
    }
    if ((_theme_list == null) || (_theme_list.length == 0)) {
      return;
    }

    // The margin defaults to 0.05. An empty or non-numeric border_margin keeps that default
    // without a message.
    float _margin = 0.05F;
    try {
      String _m = XMLDOMParser.getAttribute(_bt, "border_margin");
      if ((_m != null) && (_m.length() > 0))
        _margin = Float.parseFloat(_m);
    }
    catch (Exception _ex)
    {
    }

    boolean _keep_aspect = true;
    try {
      // preserve_aspect_ratio takes precedence; keep_aspect_ratio is read only when the first is
      // absent or empty. Aspect is kept by default, and any value other than TRUE turns it off.
      String _m = XMLDOMParser.getAttribute(_bt, "preserve_aspect_ratio");
      if ((_m == null) || (_m.length() == 0)) {
        _m = XMLDOMParser.getAttribute(_bt, "keep_aspect_ratio");
      }
      if ((_m != null) && (_m.length() > 0))
        _keep_aspect = _m.equalsIgnoreCase("TRUE");
    }
    catch (Exception _ex)
    {
    }

    // A missing or unparsable size_hint leaves 0.0.
    double _size_hint = 0.0D;
    try {
      String _m = XMLDOMParser.getAttribute(_bt, "size_hint");
      if ((_m != null) && (_m.length() > 0)) {
        _size_hint = Double.parseDouble(_m);
      }
    }
    catch (Exception _ex) {
      _size_hint = 0.0D;
    }

    _mr.setBoundingThemes(_theme_list, _margin, _keep_aspect);
    _mr.setBoundingThemesSizeHint(_size_hint);
  }

  /**
   * Passes each theme_decorations child to parseThemeDecorations and skips all other children.
   * Matching nodes are cast to XMLElement, so they must be the parser's own element class.
   */
  protected static void parseThemeModifiers(Node _map_request, MapRequest _mr)
  {
    NodeList _mod_nodes = _map_request.getChildNodes();

    if (_mod_nodes.getLength() <= 0) {
      return;
    }
    for (int _t = 0; _t < _mod_nodes.getLength(); _t++) {
      String _mnn = _mod_nodes.item(_t).getNodeName().trim();
      if (_mnn.equalsIgnoreCase("theme_decorations")) {
        parseThemeDecorations((XMLElement)_mod_nodes.item(_t), _mr);
      }
    }
  }

  /**
   * Records per-theme overrides on the request as string key/value pairs through addThemeModifier,
   * keyed by the theme name. Numeric values are parsed only to check them; a valid one is stored
   * as the trimmed attribute text rather than as a number, and an invalid one is logged and left
   * out.
   */
  private static void parseThemeDecorations(XMLElement _tm_node, MapRequest _mr)
  {
    String _tm_name = _tm_node.getAttribute("name");
    // Without a usable name, the modifiers are still stored, but under the fixed placeholder name
    // MV_NONAME_IGNORED.
    if ((_tm_name == null) || (_tm_name.trim().length() < 1))
    {
      log.info("parserDecoration: Name is null - ignored.");
      _tm_name = "MV_NONAME_IGNORED";
    }
    String _s = null;

    _s = _tm_node.getAttribute("label_always_on");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "label_always_on", _s.trim());
    }

    _s = _tm_node.getAttribute("max_scale");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        // Parsing only validates the number. Double.parseDouble tolerates surrounding blanks, so "
        // 5000 " passes and is stored as "5000". The min, label max and label min scales below
        // follow the same pattern.
        double _v = Double.parseDouble(_s);
        _mr.addThemeModifier(_tm_name, "max_scale", _s.trim());
      } catch (Exception _ex) {
        log.info("Invalid max_scale value - ignored.");
      }
    }

    _s = _tm_node.getAttribute("min_scale");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        double _v = Double.parseDouble(_s);
        _mr.addThemeModifier(_tm_name, "min_scale", _s.trim());
      } catch (Exception _ex) {
        log.info("Invalid min_scale value - ignored.");
      }
    }

    _s = _tm_node.getAttribute("label_max_scale");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        double _v = Double.parseDouble(_s);
        _mr.addThemeModifier(_tm_name, "label_max_scale", _s.trim());
      }
      catch (Exception _ex) {
        log.info("Invalid label_max_scale value - ignored.");
      }
    }

    _s = _tm_node.getAttribute("label_min_scale");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        double _v = Double.parseDouble(_s);
        _mr.addThemeModifier(_tm_name, "label_min_scale", _s.trim());
      }
      catch (Exception _ex) {
        log.info("Invalid label_min_scale value - ignored.");
      }
    }

    _s = _tm_node.getAttribute("scale_mode");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "scale_mode", _s.trim());
    }

    // Online mode means an SVG stream limited to layers. It changes how fast_unpickle is recorded
    // just below, using the same rule as parseTheme.
    int _online_mode = 0;
    if ((_mr.getImageFormat() == MapRequest.SVG_STREAM) && (_mr.getSVGLayersOnly())) {
      _online_mode = 1;
    }

    // The value false is always recorded and true is recorded only in online mode. Any other value
    // records nothing.
    String _bool = _tm_node.getAttribute("fast_unpickle");
    if ((_bool != null) && (_bool.trim().length() > 0))
      if (_bool.equalsIgnoreCase("FALSE")) {
        _mr.addThemeModifier(_tm_name, "fast_unpickle", "false");
      }
      else if ((_online_mode != 0) && (_bool.equalsIgnoreCase("TRUE")))
      {
        _mr.addThemeModifier(_tm_name, "fast_unpickle", "true");
      }
    // Only false is recorded; other values leave the theme's default line orientation in place.
    _bool = _tm_node.getAttribute("reorient_lines");
    if ((_bool != null) && (_bool.trim().length() > 0) && 
      (_bool.equalsIgnoreCase("FALSE"))) {
      _mr.addThemeModifier(_tm_name, "reorient_lines", "false");
    }

    _s = _tm_node.getAttribute("min_dist");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        double _dist = Double.parseDouble(_tm_node.getAttribute("min_dist"));
        _mr.addThemeModifier(_tm_name, "min_dist", _s.trim());
      }
      catch (Exception _ex) {
        log.info("Invalid minimum distande parameter - ignored.");
      }
    }

    _s = _tm_node.getAttribute("fixed_svglabel");
    if ((_s != null) && (_s.trim().length() > 0) && 
      (_s.equalsIgnoreCase("true"))) {
      _mr.addThemeModifier(_tm_name, "fixed_svglabel", "true");
    }

    _s = _tm_node.getAttribute("selectable_in_svg");
    if ((_s != null) && (_s.trim().length() > 0) && 
      (_s.trim().equalsIgnoreCase("true"))) {
      _mr.addThemeModifier(_tm_name, "selectable_in_svg", "true");
    }

    _s = _tm_node.getAttribute("onclick");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "onclick", _s.trim());
    }
    _s = _tm_node.getAttribute("onmousemove");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "onmousemove", _s.trim());
    }
    _s = _tm_node.getAttribute("onmouseover");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "onmouseover", _s.trim());
    }
    _s = _tm_node.getAttribute("onmouseout");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "onmouseout", _s.trim());
    }

    _s = _tm_node.getAttribute("workspace_name");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "workspace_name", _s.trim());
    }

    _s = _tm_node.getAttribute("workspace_savepoint");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "workspace_savepoint", _s.trim());
    }

    _s = _tm_node.getAttribute("workspace_date");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "workspace_date", _s.trim());
    }

    _s = _tm_node.getAttribute("workspace_date_format");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "workspace_date_format", _s.trim());
    }

    _s = _tm_node.getAttribute("workspace_date_nlsparam");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "workspace_date_nlsparam", _s.trim());
    }

    boolean _tswtz = false;
    _s = _tm_node.getAttribute("workspace_date_tswtz");
    if ((_s != null) && (_s.length() > 0) && 
      (_s.trim().equalsIgnoreCase("true"))) {
      _mr.addThemeModifier(_tm_name, "workspace_date_tswtz", "true");
    }

    _s = _tm_node.getAttribute("minimum_pixels");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        // Integer.parseInt does not trim, so " 5" is rejected with a log line. Only values above
        // zero are recorded.
        int _mp = Integer.parseInt(_s);
        if (_mp > 0)
          _mr.addThemeModifier(_tm_name, "minimum_pixels", _s.trim());
      }
      catch (Exception _ex)
      {
        log.info("Invalid generalized pixel parameter - ignored.");
      }

    }

    _s = _tm_node.getAttribute("transparency");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        float _a = Float.parseFloat(_s);
        // The accepted range is 0 inclusive to 1 exclusive, so "0.5" is recorded while "1" is
        // dropped silently. parseTheme itself accepts values up to and including 1.
        if ((_a >= 0.0F) && (_a < 1.0F))
          _mr.addThemeModifier(_tm_name, "transparency", _s.trim());
      }
      catch (Exception _ex)
      {
      }

    }

    _s = _tm_node.getAttribute("simplify_shapes");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _mr.addThemeModifier(_tm_name, "simplify_shapes", _s.trim());
    }

    // The parsed number is recorded rather than the text, so "0200" is stored as "200". Zero,
    // negatives and non-numbers are dropped without a message.
    int _fetchsize = 100;
    _s = _tm_node.getAttribute("fetch_size");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        _fetchsize = Integer.parseInt(_s);
        if (_fetchsize > 0)
          _mr.addThemeModifier(_tm_name, "fetch_size", String.valueOf(_fetchsize));
      }
      catch (Exception _ex)
      {
      }

    }

    // The value is compared untrimmed, so only an exact true in any case is recorded. The same
    // holds for false on allow_naked_points just below.
    _s = _tm_node.getAttribute("no_repetitive_label");
    if ((_s != null) && (_s.trim().length() > 0) && 
      ("true".equalsIgnoreCase(_s))) {
      _mr.addThemeModifier(_tm_name, "no_repetitive_label", _s.trim());
    }

    _s = _tm_node.getAttribute("allow_naked_points");
    if ((_s != null) && (_s.trim().length() > 0) && 
      ("false".equalsIgnoreCase(_s)))
      _mr.addThemeModifier(_tm_name, "allow_naked_points", _s.trim());
  }

  /**
   * Builds a NorthArrow from its style, location and size children. Returns null when the node is
   * absent, has another name, or yields no style. Location and size text is split at the first
   * comma into two integers, so "10, 20" gives 10 and 20. A value without a comma is ignored, and
   * a non-integer part is logged and ignored.
   */
  public static NorthArrow parseNorthArrow(Node _north_arrow)
  {
    if ((_north_arrow == null) || 
      (_north_arrow.getNodeName() == null)) {
      return null;
    }
    if (!_north_arrow.getNodeName().equalsIgnoreCase("NORTH_ARROW"))
      return null;
    NodeList _nl = _north_arrow.getChildNodes();
    if (_nl == null)
      return null;
    NorthArrow _na = new NorthArrow();
    for (int i = 0; i < _nl.getLength(); i++) {
      Node _n = _nl.item(i);
      // Child text is read from the first child node, so each element must contain its text
      // directly. The style name is trimmed.
      if ((_n.getNodeName().equalsIgnoreCase("style")) && 
        (_n.getFirstChild() != null))
        _na.setStyle(_n.getFirstChild().getNodeValue().trim());
      else if ((_n.getNodeName().equalsIgnoreCase("location")) && 
        (_n.getFirstChild() != null)) {
        String _t = _n.getFirstChild().getNodeValue();
        if (_t != null) {
          int _fpos = _t.indexOf(",");
          if (_fpos > -1) {
            String _x = _t.substring(0, _fpos).trim();
            String _y = _t.substring(_fpos + 1, _t.length()).trim();
            try {
              _na.setLocation(Integer.parseInt(_x), Integer.parseInt(_y));
            }
            catch (Exception _ex) {
              log.warning("Invalid north arrow location.");
            }
          }
        }
      }
      else if ((_n.getNodeName().equalsIgnoreCase("size")) && 
        (_n.getFirstChild() != null)) {
        String _t = _n.getFirstChild().getNodeValue();
        if (_t != null) {
          int _fpos = _t.indexOf(",");
          if (_fpos > -1) {
            String _x = _t.substring(0, _fpos).trim();
            String _y = _t.substring(_fpos + 1, _t.length()).trim();
            try {
              _na.setSize(Integer.parseInt(_x), Integer.parseInt(_y));
            }
            catch (Exception _ex) {
              log.warning("Invalid north arrow size.");
            }
          }
        }
      }
    }

    // The style is mandatory. Without it the whole arrow is dropped, even when location and size
    // parsed.
    if (_na.getStyle() == null) {
      log.warning("North arrow style must be defined. Ignored.");
      return null;
    }
    return _na;
  }

  /**
   * Builds a ScaleBar from the element's attributes. Every attribute is optional, and a bad value
   * leaves the ScaleBar's own default in place. Offsets are accepted only when above zero, and
   * each color may take a separate 0-255 opacity.
   */
  public static ScaleBar parseScaleBar(Node _scale_bar_node)
    throws OMSException
  {
    ScaleBar _scalebar = new ScaleBar();

    NamedNodeMap _node_attrs = _scale_bar_node.getAttributes();

    String _att = XMLDOMParser.getAttribute(_scale_bar_node, "mode");
    if ((_att != null) && (_att.length() > 0)) {
      _scalebar.setMode(_att);
    }
    _att = XMLDOMParser.getAttribute(_scale_bar_node, "position");
    if ((_att != null) && (_att.length() > 0)) {
      _scalebar.setPosition(_att);
    }
    _att = XMLDOMParser.getAttribute(_scale_bar_node, "label_position");
    if ((_att != null) && (_att.length() > 0)) {
      _scalebar.setLabelPosition(_att);
    }
    // Zero, negative values and non-integers are ignored silently, keeping the default offset.
    // offset_y below works the same way.
    _att = XMLDOMParser.getAttribute(_scale_bar_node, "offset_x");
    if ((_att != null) && (_att.length() > 0)) {
      try {
        int _off = Integer.parseInt(_att);
        if (_off > 0)
          _scalebar.setOffsetX(_off);
      }
      catch (Exception _ex)
      {
      }

    }

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "offset_y");
    if ((_att != null) && (_att.length() > 0)) {
      try {
        int _off = Integer.parseInt(_att);
        if (_off > 0)
          _scalebar.setOffsetY(_off);
      }
      catch (Exception _ex)
      {
      }

    }

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "length_hint");
    if ((_att != null) && (_att.length() > 0)) {
      try {
        _scalebar.setLengthHint(Integer.parseInt(_att));
      }
      catch (Exception _ex) {
        log.warning("invalid scale bar length specification.");
      }
    }

    // A label font is built only when both the family and the size are given. Style and weight are
    // optional.
    _att = XMLDOMParser.getAttribute(_scale_bar_node, "label_font_family");
    if ((_att != null) && (_att.length() > 0)) {
      String _fs = XMLDOMParser.getAttribute(_scale_bar_node, "label_font_style");

      String _fss = XMLDOMParser.getAttribute(_scale_bar_node, "label_font_size");

      String _fw = XMLDOMParser.getAttribute(_scale_bar_node, "label_font_weight");

      if ((_fss != null) && (_fss.length() > 0)) {
        int _fsize = 12;
        int _fst = 0;
        int _fwt = 0;
        try {
          // An invalid size keeps 12 and logs a warning.
          _fsize = Integer.parseInt(_fss);
        } catch (Exception _ex) {
          log.warning("invalid scale bar font size specification.");
        }
        if ((_fs != null) && (_fs.length() > 0) && ("ITALIC".equalsIgnoreCase(_fs))) {
          _fst = 1;
        }
        if ((_fw != null) && (_fw.length() > 0) && ("BOLD".equalsIgnoreCase(_fw))) {
          _fwt = 1;
        }
        // Maps onto the java.awt.Font constants PLAIN 0, BOLD 1 and ITALIC 2. Italic alone gives
        // 2, bold alone gives 1, and both give 2 | 1 = 3, which is BOLD|ITALIC.
        int _font_style = 0;
        if (_fst != 0) _font_style = 2;
        if (_fwt != 0) {
          if (_fst == 0) _font_style = 1; else
            _font_style |= 1;
        }
        Font _font = new Font(_att, _font_style, _fsize);
        _scalebar.setLabelFont(_font);
        _font = null;
      }
    }

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "label_halo_size");
    if ((_att != null) && (_att.length() > 0)) {
      try {
        _scalebar.setLabelHaloSize(Float.parseFloat(_att));
      }
      catch (Exception _ex)
      {
      }

    }

    Color _color = null;

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "color1");
    if ((_att != null) && (_att.length() > 0)) {
      // StyleUtils.getColor turns the attribute text into a Color. The same steps repeat for
      // color2 and label_color.
      _color = StyleUtils.getColor(_att);

      _att = XMLDOMParser.getAttribute(_scale_bar_node, "color1_opacity");
      if ((_att != null) && (_att.length() > 0)) {
        try {
          // The opacity becomes the alpha component, so 128 gives a half-transparent version of
          // the color. A value outside 0-255 makes the Color constructor throw
          // IllegalArgumentException; that exception is swallowed and the color stays opaque.
          int _oi = Integer.parseInt(_att);
          _color = new Color(_color.getRed(), _color.getGreen(), _color.getBlue(), _oi);
        }
        catch (Exception _ex) {
        }
      }
      _scalebar.setColor1(_color);
    }

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "color2");
    if ((_att != null) && (_att.length() > 0)) {
      _color = StyleUtils.getColor(_att);
      _att = XMLDOMParser.getAttribute(_scale_bar_node, "color2_opacity");
      if ((_att != null) && (_att.length() > 0)) {
        try {
          int _oi = Integer.parseInt(_att);
          _color = new Color(_color.getRed(), _color.getGreen(), _color.getBlue(), _oi);
        }
        catch (Exception _ex) {
        }
      }
      _scalebar.setColor2(_color);
    }

    _att = XMLDOMParser.getAttribute(_scale_bar_node, "label_color");
    if ((_att != null) && (_att.length() > 0)) {
      _color = StyleUtils.getColor(_att);
      _att = XMLDOMParser.getAttribute(_scale_bar_node, "label_color_opacity");
      if ((_att != null) && (_att.length() > 0)) {
        try {
          int _oi = Integer.parseInt(_att);
          _color = new Color(_color.getRed(), _color.getGreen(), _color.getBlue(), _oi);
        }
        catch (Exception _ex) {
        }
      }
      _scalebar.setLabelColor(_color);
    }

    return _scalebar;
  }

  /**
   * Builds a GeoFeature from the element's attributes and its geometricproperty child. The data
   * source name is used only to decide, through its SRS cache, whether a radius must be converted
   * for a geodetic coordinate system. The element must have at least one child node. An unparsable
   * geometry or an address child is rejected with an OMSException.
   */
  public static GeoFeature parseGeoFeature(Node _gf_node, String _dds_name)
    throws OMSException
  {
    NodeList _param_list = _gf_node.getChildNodes();
    GeoFeature _gf = new GeoFeature();

    double[] _rad_m = null;

    NamedNodeMap _node_attrs = _gf_node.getAttributes();

    // id, label, the style names and the hidden info are copied verbatim when present.
    if (_node_attrs.getNamedItem("id") != null) {
      _gf.setID(_node_attrs.getNamedItem("id").getNodeValue());
    }

    if (_node_attrs.getNamedItem("label") != null) {
      _gf.setLabel(_node_attrs.getNamedItem("label").getNodeValue());
    }

    if (_node_attrs.getNamedItem("render_style") != null) {
      _gf.setRenderStyleName(_node_attrs.getNamedItem("render_style")
        .getNodeValue());
    }

    // label_style is read after text_style, so it wins when both are given.
    if (_node_attrs.getNamedItem("text_style") != null) {
      _gf.setLabelStyleName(_node_attrs.getNamedItem("text_style")
        .getNodeValue());
    }

    if (_node_attrs.getNamedItem("label_style") != null) {
      _gf.setLabelStyleName(_node_attrs.getNamedItem("label_style")
        .getNodeValue());
    }

    if (_node_attrs.getNamedItem("label_always_on") != null) {
      _gf.setForcedLabeling(_node_attrs.getNamedItem("label_always_on")
        .getNodeValue().equalsIgnoreCase("TRUE"));
    }

    if (_node_attrs.getNamedItem("fixed_svglabel") != null) {
      _gf.setFixedSVGLabel(_node_attrs.getNamedItem("fixed_svglabel")
        .getNodeValue().equalsIgnoreCase("true"));
    }

    if (_node_attrs.getNamedItem("radius") != null) {
      String _t = _node_attrs.getNamedItem("radius")
        .getNodeValue();
      // Util.convert turns the radius text into an array of numbers. The radius is applied only
      // after the geometry is known, further down.
      _rad_m = Util.convert(_t);
    }

    if (_node_attrs.getNamedItem("marker_size") != null) {
      String _t = _node_attrs.getNamedItem(
        "marker_size").getNodeValue();

      // Integer.parseInt throws NumberFormatException on a non-integer size. That exception leaves
      // this method unwrapped, and convert wraps it.
      _gf.setMarkerStyleSize(Integer.parseInt(_t));
    }

    if (_node_attrs.getNamedItem("hidden_info") != null) {
      _gf.setHiddenInfo(_node_attrs.getNamedItem("hidden_info")
        .getNodeValue());
    }

    // The SVG interaction settings on the feature are stored as given; only selectable_in_svg is
    // reduced to a boolean.
    if (_node_attrs.getNamedItem("selectable_in_svg") != null) {
      _gf.setSelectableInSVG("true".equalsIgnoreCase(_node_attrs.getNamedItem("selectable_in_svg").getNodeValue()));
    }

    if (_node_attrs.getNamedItem("onclick") != null) {
      _gf.setOnClick(_node_attrs.getNamedItem("onclick").getNodeValue());
    }
    if (_node_attrs.getNamedItem("onmousemove") != null) {
      _gf.setOnMouseMove(_node_attrs.getNamedItem("onmousemove").getNodeValue());
    }
    if (_node_attrs.getNamedItem("onmouseover") != null) {
      _gf.setOnMouseOver(_node_attrs.getNamedItem("onmouseover").getNodeValue());
    }
    if (_node_attrs.getNamedItem("onmouseout") != null) {
      _gf.setOnMouseOut(_node_attrs.getNamedItem("onmouseout").getNodeValue());
    }

    double _x = 0.0D;
    double _y = 0.0D;
    double _z = 0.0D;
    // Each orientation component defaults to 0 and falls back to 0 when it cannot be parsed. All
    // three are always passed on, so a feature that sets none of them gets (0,0,0).
    if (_node_attrs.getNamedItem("orient_x") != null) {
      try {
        _x = Double.parseDouble(_node_attrs.getNamedItem("orient_x").getNodeValue());
      }
      catch (Exception _ex)
      {
        _x = 0.0D;
      }
    }

    if (_node_attrs.getNamedItem("orient_y") != null) {
      try {
        _y = Double.parseDouble(_node_attrs.getNamedItem("orient_y").getNodeValue());
      }
      catch (Exception _ex)
      {
        _y = 0.0D;
      }
    }

    if (_node_attrs.getNamedItem("orient_z") != null) {
      try {
        _z = Double.parseDouble(_node_attrs.getNamedItem("orient_z").getNodeValue());
      }
      catch (Exception _ex) {
        _z = 0.0D;
      }
    }
    _gf.setMarkerOrientation(_x, _y, _z);

    if (_node_attrs.getNamedItem("attribute_values") != null) {
      String _attv = _node_attrs.getNamedItem("attribute_values").getNodeValue();

      // Values are split on commas and trimmed, so "a, b ,c" gives the three strings a, b and c.
      // They stay strings inside the Object array.
      ArrayList _av_list = Util.splitBy(_attv, ",");
      Object[] _av = new Object[_av_list.size()];
      for (int i = 0; i < _av_list.size(); i++) {
        _av[i] = ((String)_av_list.get(i)).trim();
      }

      _gf.setAttrs(_av);
    }

    // Checked after the attributes, so even a feature described only by attributes needs a child
    // node, which may be plain text.
    if ((_param_list == null) || (_param_list.getLength() == 0)) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00103"));
    }

    for (int _m = 0; _m < _param_list.getLength(); _m++) {
      Node _node = _param_list.item(_m);
      String _nn = _node.getNodeName().toLowerCase();

      if (_nn.equals("geometricproperty")) {
        try {
          // The geometry is the first non-text child of geometricproperty, converted from GML and
          // recast by JSDOGeometry. Any failure is reported as an OMSException with the cause
          // attached.
          JGeometry _geom = GML.fromNodeToGeometry(XMLDOMParser.getFirstRealChildNode(_node));

          _gf.setGeometry(JSDOGeometry.recast(_geom));
        } catch (Exception _ex) {
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00104"), _ex);
        }

      }
      else if (_nn.equals("input_address")) {
        if (!allowInputAddress) {
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00105"));
        }
        throw new OMSException("Cannot accept postal addresses here.");
      }

    }

    int _ll_srid = 0;
    // Any failure while reading the SRID leaves it at 0.
    try {
      _ll_srid = _gf.getGeometry().getSRID();
    } catch (Exception _ex) {
    }
    if (_rad_m != null) {
      log.finest("srid specified in srsName is: " + _ll_srid);
      SRSCache _srsc = DSManager.getSRSCache(_dds_name);
      // For a geodetic SRID, the requested radius is kept as the original and converted by
      // SphereCG around the feature's center, or around (0,0) when there is no center. Otherwise
      // the radius is used unchanged, which also covers a data source without an SRS cache.
      if ((_srsc != null) && (_srsc.isGeodetic(_ll_srid)))
      {
        _gf.setOriginalRadius(_rad_m);
        Point2D _ctr = _gf.getCenterAsPoint2D();
        if (_ctr != null)
          _gf.setRadius(SphereCG.convertRadius(_ctr.getX(), _ctr.getY(), _rad_m));
        else
          _gf.setRadius(SphereCG.convertRadius(0.0D, 0.0D, _rad_m));
      }
      else {
        _gf.setRadius(_rad_m);
      }
    }

    return _gf;
  }

  /**
   * Builds a Legend from the legend element: appearance attributes first, then every column child
   * with its entries, then the names listed under any themes children. The node must be the
   * parser's XMLElement class, and so must every entry and theme child, because each is cast
   * before its attributes are read.
   */
  protected static Legend parseMapLegend(Node _map_request)
  {
    int _profile = 0;
    int _p = -1;

    // The profile starts at 1, the medium value. SMALL gives 0 and LARGE gives 2. An unknown name
    // logs a warning and still sets the medium value, and a missing attribute leaves the Legend's
    // own profile.
    _profile = 1;

    Legend _legend = new Legend();

    XMLElement _xml_elm = (XMLElement)_map_request;

    String _bgstyle = _xml_elm.getAttribute("bgstyle");
    Color _lg_bg = null;
    Color _lg_b = null;
    if ((_bgstyle != null) && (_bgstyle.length() > 0)) {
      // One style string supplies both the fill, used as the background, and the stroke, used as
      // the border color.
      _lg_bg = StyleUtils.getColor("fill", _bgstyle);
      _lg_b = StyleUtils.getColor("stroke", _bgstyle);
    }
    if (_lg_bg != null)
      _legend.setBackground(_lg_bg);
    if (_lg_b != null) {
      _legend.setBorderColor(_lg_b);
    }
    String _lg_font = _xml_elm.getAttribute("font");
    if ((_lg_font != null) && (_lg_font.length() > 0)) {
      _legend.setFontFamily(_lg_font);
    }

    String _profile_opt = _xml_elm.getAttribute("profile");
    if ((_profile_opt != null) && (_profile_opt.length() > 0)) {
      if ("SMALL".equalsIgnoreCase(_profile_opt))
        _profile = 0;
      else if ("LARGE".equalsIgnoreCase(_profile_opt)) {
        _profile = 2;
      }
      else if (!"MEDIUM".equalsIgnoreCase(_profile_opt))
      {
        log.warning("unknown legend profile specified.");
      }
      _legend.setProfile(_profile);
    }

    String _position = _xml_elm.getAttribute("position");
    if ((_position != null) && (_position.length() > 0)) {
      _legend.setPositionHint(_position);
    }

    int _x = -1;
    int _y = -1;

    String _x_txt = _xml_elm.getAttribute("location_x");
    if ((_x_txt != null) && (_x_txt.trim().length() > 0)) {
      try {
        _x = Integer.parseInt(_x_txt.trim());
      } catch (Exception _ex) {
        _x = -1;
      }
    }

    String _y_txt = _xml_elm.getAttribute("location_y");
    if ((_y_txt != null) && (_y_txt.trim().length() > 0)) {
      try {
        _y = Integer.parseInt(_y_txt.trim());
      } catch (Exception _ex) {
        _y = -1;
      }
    }

    // A fixed location is set only when both coordinates parsed to zero or more. Otherwise the
    // position hint and the offsets decide placement.
    if ((_x > -1) && (_y > -1)) {
      Point _loc = new Point(_x, _y);
      _legend.setLocation(_loc);
    }

    // Offsets default to 10 and fall back to 10 when they cannot be parsed. Unlike the location,
    // they are always set.
    int _offset_x = 10;
    int _offset_y = 10;

    _x_txt = _xml_elm.getAttribute("offset_x");
    if ((_x_txt != null) && (_x_txt.trim().length() > 0)) {
      try {
        _offset_x = Integer.parseInt(_x_txt.trim());
      } catch (Exception _ex) {
        _offset_x = 10;
      }
    }

    _y_txt = _xml_elm.getAttribute("offset_y");
    if ((_y_txt != null) && (_y_txt.trim().length() > 0)) {
      try {
        _offset_y = Integer.parseInt(_y_txt.trim());
      } catch (Exception _ex) {
        _offset_y = 10;
      }
    }

    _legend.setOffsetX(_offset_x);
    _legend.setOffsetY(_offset_y);

    // The same child list is walked twice, first for columns and then for themes, so the two kinds
    // of element may appear in any order.
    NodeList _legend_node_list = _map_request.getChildNodes();

    if (_legend_node_list.getLength() <= 0) {
      return _legend;
    }

    for (int i = 0; i < _legend_node_list.getLength(); i++) {
      String _nn = _legend_node_list.item(i).getNodeName().trim();
      if (_nn.equalsIgnoreCase("column"))
      {
        // Each column child opens a new legend column, and its entries are added to that column.
        _legend.addColumn();

        NodeList _entries = ((XMLElement)_legend_node_list.item(i)).getChildNodes();

        for (int j = 0; j < _entries.getLength(); j++) {
          // Every entry node inside a column is cast to XMLElement, so columns must contain only
          // elements.
          XMLElement _le = (XMLElement)_entries.item(j);
          String _text = null;
          String _style = null;
          String _is_title = "false";
          String _tab = "0";
          String _is_separator = "false";

          _text = _le.getAttribute("text");
          _style = _le.getAttribute("style");
          _is_title = _le.getAttribute("is_title");
          _tab = _le.getAttribute("tab");
          _is_separator = _le.getAttribute("is_separator");

          int _width = -1;
          int _height = -1;
          String _ws = _le.getAttribute("width");
          String _hs = _le.getAttribute("height");

          if ((_ws != null) && (_ws.length() > 0)) {
            try {
              _width = Integer.parseInt(_ws);
            }
            catch (Exception _ex) {
              log.warning("cannot parse width in legend entry.");
            }
          }
          if ((_hs != null) && (_hs.length() > 0)) {
            try {
              _height = Integer.parseInt(_hs);
            }
            catch (Exception _ex) {
              log.warning("cannot parse height in legend entry.");
            }
          }

          int _text_size = 0;
          String _ts = _le.getAttribute("text_size");
          if ((_ts != null) && (_ts.length() > 0)) {
            try {
              _text_size = Integer.parseInt(_ts);
            } catch (Exception _ex) {
              _text_size = 0;
            }
          }
          // Precedence is separator, then title, then ordinary style entry, so an entry marked as
          // both separator and title becomes a separator.
          if ("true".equalsIgnoreCase(_is_separator)) {
            _legend.addSeparator();
          }
          else if ("true".equalsIgnoreCase(_is_title)) {
            // A title entry sets the legend title instead of adding a style sample, and its text
            // size is applied to the current column's entry at the same index.
            _legend.setTitle(_text);
            _legend.getCurrentLegendColumn().getEntry(j).setTextSize(_text_size);
          } else {
            int _tab_stops = 0;
            LegendEntry _le1 = _legend.addStyle(_style, _text);

            // A custom size is applied when either width or height parsed to a positive value; the
            // other dimension stays -1.
            if ((_width > 0) || (_height > 0)) {
              _le1.setUserSpcifiedDimensioin(_width, _height);
            }
            _le1.setTextSize(_text_size);

            // tab gives the indent level, so "2" adds two tabs to the entry. An unparsable value
            // logs a warning and adds none.
            if ((_tab != null) && (_tab.length() > 0)) {
              _tab_stops = 0;
              try {
                _tab_stops = Integer.parseInt(_tab);
              } catch (Exception _ex) {
                log.warning("invalid numeric format for legend entry tab");
              }

              for (int k = 0; k < _tab_stops; k++) {
                _le1.addTab();
              }
            }
          }

        }

      }

    }

    // Theme names from every themes child are gathered in document order. They are set on the
    // legend only when at least one was found.
    ArrayList _themes = new ArrayList();
    for (int i = 0; i < _legend_node_list.getLength(); i++) {
      String _nn = _legend_node_list.item(i).getNodeName().trim();
      if (_nn.equalsIgnoreCase("themes"))
      {
        XMLElement _themes_node = (XMLElement)_legend_node_list.item(i);
        NodeList _theme_nodes = _themes_node.getChildNodes();

        if (_theme_nodes != null)
        {
          for (int j = 0; j < _theme_nodes.getLength(); j++) {
            XMLElement _th = (XMLElement)_theme_nodes.item(j);
            String _th_name = _th.getAttribute("name");
            if (_th_name != null)
            {
              _themes.add(_th_name);
            }
          }
        }
      }
    }
    if (_themes.size() > 0) {
      String[] _ths = (String[])_themes.toArray(new String[_themes.size()]);
      _legend.setThemes(_ths);
    }
    return _legend;
  }

  /**
   * Adds one ThemeDescriptor per theme child to the request's map definition, creating the
   * definition if there is none. Non-theme children are ignored.
   */
  protected static void parseThemes(Node _map_request, MapRequest _mr)
    throws OMSException
  {
    NodeList _theme_node_list = _map_request.getChildNodes();

    if (_theme_node_list.getLength() <= 0) {
      return;
    }
    if (_mr.getMapDefinition() == null) {
      _mr.setMapDefinition(new MapDefinition());
    }

    for (int i = 0; i < _theme_node_list.getLength(); i++) {
      String _nn = _theme_node_list.item(i).getNodeName().trim();
      if (_nn.equalsIgnoreCase("theme")) {
        parseTheme((XMLElement)_theme_node_list.item(i), _mr);
      }
    }
  }

  /**
   * Reads the theme element's attributes into a new ThemeDescriptor and checks its scale ranges.
   * The first child element then decides the theme kind and which sub-parser fills in the rest.
   * Optional attributes fall back to defaults on bad input; only unparsable or inverted scale
   * ranges and an unknown first child reject the theme with an OMSException.
   */
  public static void parseTheme(XMLElement _theme_node, MapRequest _mr)
    throws OMSException
  {
    String _scale_type = null;

    boolean _fast_unpickle = false;
    boolean _reorient_lines = true;
    long _request_timeout = 0L;

    String _tmp_theme_name = _theme_node.getAttribute("name");

    // All attributes are read up front. Under the DOM contract a missing attribute reads as an
    // empty string, which the checks below treat as unset.
    String _drdsrc = _theme_node.getAttribute("datasource");
    String _default_drdsrc = _mr.getMapDataSource();

    String _label_always_on = _theme_node.getAttribute("label_always_on");
    String _part_of_basemap = _theme_node.getAttribute("part_of_basemap");

    String _srv_scale = _theme_node.getAttribute("max_scale");
    String _cli_scale = _theme_node.getAttribute("min_scale");

    String _label_srv_scale = _theme_node.getAttribute("label_max_scale");
    String _label_cli_scale = _theme_node.getAttribute("label_min_scale");

    String _req_timeout_str = _theme_node.getAttribute("timeout");
    String _render_labels = _theme_node.getAttribute("render_labels");
    String _seqs = _theme_node.getAttribute("marker_sequence");
    String _render_style_name = _theme_node.getAttribute("render_style");
    try
    {
      // A non-numeric timeout falls back to 0 silently.
      if ((_req_timeout_str != null) && (_req_timeout_str.length() > 0)) {
        _request_timeout = Long.parseLong(_req_timeout_str);
      }
    }
    catch (Exception _ex)
    {
      _request_timeout = 0L;
    }

    // Unset bounds are open. The max_scale threshold defaults to negative infinity and min_scale
    // to positive infinity, so a theme that gives only one of them always passes the range check
    // below. The label bounds follow the same rule.
    double _resolution_threshold = Double.NEGATIVE_INFINITY;
    double _resolution_min = Double.POSITIVE_INFINITY;

    double _resolution_label_threshold = Double.NEGATIVE_INFINITY;
    double _resolution_label_min = Double.POSITIVE_INFINITY;

    boolean _feature_clickable = false;

    // Online mode, an SVG stream restricted to layers, changes the fast_unpickle and min_dist
    // defaults below.
    int _online_mode = 0;
    if ((_mr.getImageFormat() == MapRequest.SVG_STREAM) && (_mr.getSVGLayersOnly())) {
      _online_mode = 1;
    }

    String _feature_clickable_text = _theme_node.getAttribute("user_clickable");
    try
    {
      if ((_feature_clickable_text != null) && (_feature_clickable_text.length() > 0))
      {
        // Boolean.valueOf yields true only for true, ignoring case.
        _feature_clickable = Boolean.valueOf(_feature_clickable_text).booleanValue();
      }
    }
    catch (Exception _ex) {
    }
    // Clickability survives only for GIF, BMP and the two Java image formats. Every other output
    // format forces it off.
    if ((_mr.getImageFormat() != MapRequest.GIF) && (_mr.getImageFormat() != MapRequest.BMP) && (_mr.getImageFormat() != MapRequest.JAVA_IMAGE) && (_mr.getImageFormat() != MapRequest.JAVA_IMAGE_COMPRESSED))
    {
      _feature_clickable = false;
    }

    if ((_srv_scale != null) && (_srv_scale.length() > 0)) {
      try {
        _resolution_threshold = Double.parseDouble(_srv_scale);
      } catch (Exception _ex) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"), _ex);
      }
    }
    if ((_cli_scale != null) && (_cli_scale.length() > 0)) {
      try {
        _resolution_min = Double.parseDouble(_cli_scale);
      }
      catch (Exception _ex)
      {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"), _ex);
      }

    }

    // max_scale must not exceed min_scale. max_scale 1000 with min_scale 50000 passes, while 50000
    // with 1000 rejects the theme. A non-numeric bound is rejected above with the same message.
    if (_resolution_threshold > _resolution_min) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"));
    }

    if ((_label_srv_scale != null) && (_label_srv_scale.length() > 0)) {
      try {
        _resolution_label_threshold = Double.parseDouble(_label_srv_scale);
      }
      catch (Exception _ex) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"), _ex);
      }
    }

    if ((_label_cli_scale != null) && (_label_cli_scale.length() > 0)) {
      try {
        _resolution_label_min = Double.parseDouble(_label_cli_scale);
      }
      catch (Exception _ex) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"), _ex);
      }
    }

    if (_resolution_label_threshold > _resolution_label_min)
    {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00111"));
    }

    // RATIO in any case is normalized to RATIO. Any other non-blank value is kept as written, and
    // a blank or missing one gives the native mode string.
    _scale_type = _theme_node.getAttribute("scale_mode");
    if ((_scale_type != null) && (_scale_type.trim().length() > 0)) {
      if (_scale_type.trim().equalsIgnoreCase("RATIO"))
        _scale_type = "RATIO";
    }
    else {
      _scale_type = "MAPVIEWER_NATIVE";
    }

    // Fast unpickling is on by default except in online mode. An explicit false always turns it
    // off. An explicit true matters only in online mode, since elsewhere it is already on.
    _fast_unpickle = _online_mode == 0;

    String _bool = _theme_node.getAttribute("fast_unpickle");
    if ((_bool != null) && (_bool.trim().length() > 0))
      if (_bool.equalsIgnoreCase("FALSE"))
        _fast_unpickle = false;
      else if ((_online_mode != 0) && (_bool.equalsIgnoreCase("TRUE")))
      {
        _fast_unpickle = true;
      }
    _bool = _theme_node.getAttribute("reorient_lines");
    if ((_bool != null) && (_bool.trim().length() > 0)) {
      if (_bool.equalsIgnoreCase("FALSE")) _reorient_lines = false;
    }

    // The minimum point distance defaults to 0.5, or to 0 in online mode. A parsable min_dist
    // replaces it, and a missing or bad one keeps the default silently.
    double _min_dist = 0.5D;
    if (_online_mode != 0) {
      _min_dist = 0.0D;
    }
    boolean _fixed_svglabel = false;
    boolean _visible_in_svg = true;

    boolean _p_selectable_in_svg = false;
    String _p_onclick = null;
    String _p_onmousemove = null;
    String _p_onmouseover = null;
    String _p_onmouseout = null;

    String _s = null;
    try {
      _min_dist = Double.parseDouble(_theme_node.getAttribute("min_dist"));
    }
    catch (Exception _ex) {
    }
    _s = _theme_node.getAttribute("fixed_svglabel");
    if ((_s != null) && (_s.equalsIgnoreCase("true"))) {
      _fixed_svglabel = true;
    }
    _s = _theme_node.getAttribute("visible_in_svg");
    if ((_s != null) && (_s.equalsIgnoreCase("false"))) {
      _visible_in_svg = false;
    }
    _p_selectable_in_svg = "true".equalsIgnoreCase(_theme_node.getAttribute("selectable_in_svg"));

    // Blank SVG event handlers are stored as null, so later code sees either a script or nothing.
    // The next three handlers follow the same rule.
    _s = _theme_node.getAttribute("onclick");
    if ((_s != null) && (_s.trim().length() == 0)) {
      _s = null;
    }
    _p_onclick = _s;

    _s = _theme_node.getAttribute("onmousemove");
    if ((_s != null) && (_s.trim().length() == 0)) {
      _s = null;
    }
    _p_onmousemove = _s;

    _s = _theme_node.getAttribute("onmouseover");
    if ((_s != null) && (_s.trim().length() == 0)) {
      _s = null;
    }
    _p_onmouseover = _s;

    _s = _theme_node.getAttribute("onmouseout");
    if ((_s != null) && (_s.trim().length() == 0)) {
      _s = null;
    }
    _p_onmouseout = _s;

    boolean _tdbg = false;
    // The debug flag must be set here, before any sub-parser runs, because parseJDBCTopologyTheme
    // relaxes its query requirement for debug themes.
    _s = _theme_node.getAttribute("mode");
    if ((_s != null) && (_s.trim().length() > 0) && 
      (_s.equalsIgnoreCase("debug"))) {
      _tdbg = true;
    }

    String _wsn = _theme_node.getAttribute("workspace_name");
    if ((_wsn != null) && (_wsn.trim().length() < 1)) {
      _wsn = null;
    }
    String _sp = _theme_node.getAttribute("workspace_savepoint");
    if ((_sp != null) && (_sp.trim().length() < 1)) {
      _sp = null;
    }
    String _dtime = _theme_node.getAttribute("workspace_date");
    if ((_dtime != null) && (_dtime.trim().length() < 1)) {
      _dtime = null;
    }
    // Under the DOM empty-string rule, a missing workspace_date_format gets this fixed default
    // pattern, while the other workspace attributes become null.
    String _dformat = _theme_node.getAttribute("workspace_date_format");
    if ((_dformat != null) && (_dformat.trim().length() < 1)) {
      _dformat = "mmddyyyyhh24miss";
    }
    String _dnlsp = _theme_node.getAttribute("workspace_date_nlsparam");
    if ((_dnlsp != null) && (_dnlsp.trim().length() < 1)) {
      _dnlsp = null;
    }
    boolean _tswtz = false;
    _s = _theme_node.getAttribute("workspace_date_tswtz");
    if ((_s != null) && (_s.length() > 0) && 
      (_s.trim().equalsIgnoreCase("true"))) {
      _tswtz = true;
    }
    int _min_feature_size = 0;
    _s = _theme_node.getAttribute("minimum_pixels");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        // Negative and unparsable minimum pixel sizes become 0.
        _min_feature_size = Integer.parseInt(_s);
        if (_min_feature_size < 0)
          _min_feature_size = 0;
      }
      catch (Exception _ex)
      {
        _min_feature_size = 0;
      }

    }

    float _alpha = 1.0F;
    _s = _theme_node.getAttribute("transparency");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        // Opacity must lie between 0 and 1 inclusive. Anything else, or an unparsable value, gives
        // fully opaque 1.0.
        _alpha = Float.parseFloat(_s);
        if ((_alpha < 0.0F) || (_alpha > 1.0F))
          _alpha = 1.0F;
      }
      catch (Exception _ex)
      {
        _alpha = 1.0F;
      }

    }

    boolean _simplify_shape = true;
    _s = _theme_node.getAttribute("simplify_shapes");
    if ((_s != null) && (_s.trim().length() > 0)) {
      // Shape simplification stays on unless the value is exactly false, ignoring case and
      // surrounding blanks.
      _simplify_shape = !"false".equalsIgnoreCase(_s.trim());
    }

    String _t_tmpl = _theme_node.getAttribute("template_theme");
    if ((_t_tmpl != null) && (_t_tmpl.trim().length() < 1)) {
      _t_tmpl = null;
    }

    int _fetch_size = 100;
    _s = _theme_node.getAttribute("fetch_size");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        // A negative fetch size falls back to 100; zero is kept as given.
        _fetch_size = Integer.parseInt(_s);
        if (_fetch_size < 0)
          _fetch_size = 100;
      }
      catch (Exception _ex)
      {
        _fetch_size = 100;
      }

    }

    boolean _norptlabel = false;
    _s = _theme_node.getAttribute("no_repetitive_label");
    if ((_s != null) && (_s.trim().length() > 0) && 
      ("true".equalsIgnoreCase(_s.trim()))) {
      _norptlabel = true;
    }

    boolean _allow_naked_points = true;
    _s = _theme_node.getAttribute("allow_naked_points");
    if ((_s != null) && (_s.trim().length() > 0) && 
      ("false".equalsIgnoreCase(_s.trim())))
      _allow_naked_points = false;
    // Everything gathered above is copied onto a new descriptor before the child elements are
    // examined. Sub-parsers can therefore override fields such as the render style, data source
    // and minimum distance.
    ThemeDescriptor _tm = new ThemeDescriptor();
    _tm.name = _tmp_theme_name;
    _tm.templateTheme = _t_tmpl;

    // A theme without its own datasource uses the request's data source.
    if ((_drdsrc == null) || (_drdsrc.length() <= 0))
      _tm.dataSource = _default_drdsrc;
    else {
      _tm.dataSource = _drdsrc;
    }

    _tm.maxScale = _resolution_threshold;
    _tm.minScale = _resolution_min;

    _tm.maxLabelScale = _resolution_label_threshold;
    _tm.minLabelScale = _resolution_label_min;

    _tm.scaleType = _scale_type;

    _tm.fastUnpickle = _fast_unpickle;

    _tm.reorientLines = _reorient_lines;

    _tm.clickable = _feature_clickable;

    if ((_label_always_on != null) && (_label_always_on.equalsIgnoreCase("TRUE"))) {
      _tm.labelAlwaysOn = true;
    }
    if ((_render_labels != null) && (_render_labels.equalsIgnoreCase("FALSE")))
    {
      _tm.renderLabels = false;
    }
    _tm.minDistBetweenPoints = _min_dist;
    _tm.fixedSVGLabel = _fixed_svglabel;
    _tm.isDebugTheme = _tdbg;
    _tm.visibleInSVG = _visible_in_svg;
    _tm.selectableInSVG = _p_selectable_in_svg;
    _tm.onClickInSVG = _p_onclick;
    _tm.onMouseMoveInSVG = _p_onmousemove;
    _tm.onMouseOverInSVG = _p_onmouseover;
    _tm.onMouseOutInSVG = _p_onmouseout;
    // part_of_basemap is honored only when the request asks for the raster base map in SVG output.
    if (("TRUE".equalsIgnoreCase(_part_of_basemap)) && (_mr.renderRasterBaseMapInSVG()))
    {
      _tm.partOfBaseMap = true;
    }

    _tm.workspaceName = _wsn;
    _tm.workspaceSavedPoint = _sp;
    _tm.workspaceDate = _dtime;
    _tm.workspaceDateFormat = _dformat;
    _tm.workspaceDateNlsParam = _dnlsp;
    _tm.workspaceDateTsWtz = _tswtz;

    _tm.requestTimeout = _request_timeout;
    _tm.minimumFeatureSizePx = _min_feature_size;
    _tm.opacity = _alpha;
    _tm.simplifiedShapes = _simplify_shape;
    _tm.fetchSize = _fetch_size;
    _tm.noRepetitiveLabel = _norptlabel;
    _tm.allowNakedPoints = _allow_naked_points;
    _tm.setMarkerSequence(_seqs);

    // A non-blank render_style on the theme element is only the starting value; several
    // sub-parsers may replace it from their own attributes.
    if ((_render_style_name != null) && (_render_style_name.trim().length() > 0)) {
      _tm.renderStyleName = _render_style_name;
    }

    NodeList _param_list = _theme_node.getChildNodes();

    // A theme element with no children names a predefined theme. An unnamed one is dropped
    // silently.
    if (_param_list.getLength() <= 0) {
      if ((_tmp_theme_name == null) || (_tmp_theme_name.trim().length() == 0)) return;
      _tm.type = ThemeDescriptor.PREDEFINED;
      _mr.getMapDefinition().addTheme(_tm);
      return;
    }

    // The first child node is cast to XMLElement, so it must be an element. Its lower-cased tag
    // selects the theme kind.
    XMLElement _theme_node_param = (XMLElement)_param_list.item(0);
    String _param_node_name = _theme_node_param.getTagName() != null ? _theme_node_param.getTagName().toLowerCase() : "";

    // For the JDBC, image, raster, shaded-relief and network kinds, the theme is added only when
    // the sub-parser reports success, which fails when an ad hoc data source cannot be registered.
    // The other kinds are added whenever their parser returns.
    if (_param_node_name.equals("jdbc_query")) {
      if (parseJDBCTheme(_theme_node_param, _tm)) {
        _mr.getMapDefinition().addTheme(_tm);
      }
      // Rendering rules are collected from every rendering sibling, not only from the first child.
      parserAllRenderingRules(_param_list, _tm);
    }
    else if (_param_node_name.equals("jdbc_image_query")) {
      if (parseJDBCImageTheme(_theme_node_param, _tm))
        _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("jdbc_georaster_query"))
    {
      if (parseJDBCGeoRasterTheme(_theme_node_param, _tm))
        _mr.getMapDefinition().addTheme(_tm);
      parseGeoRasterImageOperations(_param_list, _tm);
      parseGeoRasterBitmapMasks(_param_list, _tm);
    }
    else if (_param_node_name.equals("jdbc_shadedrelief_query"))
    {
      if (parseJDBCShadedReliefTheme(_theme_node_param, _tm))
        _mr.getMapDefinition().addTheme(_tm);
      parseGeoRasterImageOperations(_param_list, _tm);
      parseGeoRasterBitmapMasks(_param_list, _tm);
    }
    else if (_param_node_name.equals("jdbc_network_query")) {
      if (parseJDBCNetworkTheme(_theme_node_param, _tm) != null)
        _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("jdbc_topology_query")) {
      parseJDBCTopologyTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parserAllRenderingRules(_param_list, _tm);
    }
    else if (_param_node_name.equals("jdbc_annotation_query")) {
      parseJDBCAnnotationTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("wms_getmap_request")) {
      log.finer("Parsing WMS theme");
      parseWMSTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("wfs_feature_request")) {
      log.finer("Parsing WFS theme");
      parseWFSTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("map_cache_theme")) {
      log.finer("Parsing map tile theme");
      parseMapCacheTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("map_tile_theme")) {
      log.finer("Parsing map tile theme");
      parseMapCacheTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
    }
    else if (_param_node_name.equals("custom_geom_theme"))
    {
      parseCustomTheme(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parserAllRenderingRules(_param_list, _tm);
    }
    else if (_param_node_name.equals("binding_parameters")) {
      log.finer("Parsing predefined dynamic theme parameters");
      _tm.type = ThemeDescriptor.PREDEFINED;
      parsePredDynamicParameters(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parseGeoRasterImageOperations(_param_list, _tm);
      parseGeoRasterBitmapMasks(_param_list, _tm);
      parserAllRenderingRules(_param_list, _tm);
      parseSpatialProviderParameters(_param_list, _tm);
    } else if (_param_node_name.equals("operations")) {
      _tm.type = ThemeDescriptor.PREDEFINED;
      parseThemeOperations(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parsePredDynamicParameters(_param_list, _tm);
      parserAllRenderingRules(_param_list, _tm);
      parseGeoRasterBitmapMasks(_param_list, _tm);
      parseSpatialProviderParameters(_param_list, _tm);
    } else if (_param_node_name.equals("bitmap_masks")) {
      _tm.type = ThemeDescriptor.PREDEFINED;
      parseGeoRasterThemeBitmapMasks(_theme_node_param, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parsePredDynamicParameters(_param_list, _tm);
      parserAllRenderingRules(_param_list, _tm);
      parseGeoRasterImageOperations(_param_list, _tm);
      parseSpatialProviderParameters(_param_list, _tm);
    } else if (_param_node_name.equals("rendering")) {
      _tm.type = ThemeDescriptor.PREDEFINED;
      parserAllRenderingRules(_param_list, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parsePredDynamicParameters(_param_list, _tm);
      parseGeoRasterImageOperations(_param_list, _tm);
      parseGeoRasterBitmapMasks(_param_list, _tm);
      parseSpatialProviderParameters(_param_list, _tm);
    } else if (_param_node_name.equals("sprovider_parameters")) {
      _tm.type = ThemeDescriptor.PREDEFINED;
      parseSpatialProviderParameters(_param_list, _tm);
      _mr.getMapDefinition().addTheme(_tm);
      parsePredDynamicParameters(_param_list, _tm);
      parserAllRenderingRules(_param_list, _tm);
      parseGeoRasterImageOperations(_param_list, _tm);

      parseGeoRasterBitmapMasks(_param_list, _tm);
      parseSpatialProviderParameters(_param_list, _tm);
    } else {
      // An unrecognized first child rejects the theme and, through convert, the whole request.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00106"));
    }
  }

  /**
   * Applies the first operations element among the theme's children and stops. Every child is cast
   * to XMLElement during the search, so all of them must be elements.
   */
  private static void parseGeoRasterImageOperations(NodeList params, ThemeDescriptor _tm)
  {
    if ((params == null) || (_tm == null)) return;

    for (int i = 0; i < params.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)params.item(i);
      String tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("operations"))
      {
        parseThemeOperations(_xml_elm, _tm);
        return;
      }
    }
  }

  /**
   * Runs the same search as for operations, but for the first bitmap_masks element.
   */
  private static void parseGeoRasterBitmapMasks(NodeList params, ThemeDescriptor _tm)
  {
    if ((params == null) || (_tm == null)) return;

    for (int i = 0; i < params.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)params.item(i);
      String tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("bitmap_masks"))
      {
        parseGeoRasterThemeBitmapMasks(_xml_elm, _tm);
        return;
      }
    }
  }

  /**
   * Gathers the rules of every rendering child in document order into a jagged array, one row per
   * rendering element. Elements with no style children add no row. When none yield rules, the
   * descriptor's existing renderRules stay unchanged.
   */
  public static void parserAllRenderingRules(NodeList params, ThemeDescriptor _tm)
  {
    if ((params == null) || (_tm == null)) return;

    ArrayList _rules = new ArrayList();
    for (int i = 0; i < params.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)params.item(i);
      String tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";

      if (tag_name.equals("rendering")) {
        RenderingRule[] _rendering_rules = parseRenderingRules(_xml_elm);
        if (_rendering_rules != null)
          _rules.add(_rendering_rules);
      }
    }
    if (_rules.size() > 0) {
      _tm.renderRules = new RenderingRule[_rules.size()][];
      for (int i = 0; i < _rules.size(); i++)
      {
        _tm.renderRules[i] = ((RenderingRule[])(RenderingRule[])_rules.get(i));
      }
    }
  }

  /**
   * Builds one non-spatial data provider entry from the element's children and adds it to the
   * request. Every sub-element is optional. Parameters become Properties, and the HTTP request and
   * any existing session are passed on as context objects.
   */
  private static void parseNsDp(Node _np_node, MapRequest _mr, HttpServletRequest _req)
    throws OMSException
  {
    NsDpInfo _ndp = new NsDpInfo();

    String _dp_id = XMLDOMParser.getAttribute(_np_node, "provider_id");
    _ndp.setDpId(_dp_id);

    // for_theme names the theme the provider entry is attached to.
    Node _theme_node = XMLDOMParser.getSubElement(_np_node, "for_theme");
    if (_theme_node != null) {
      String _tname = XMLDOMParser.getAttribute(_theme_node, "name");
      _ndp.setTheme(_tname);
    }

    Node _render_style = XMLDOMParser.getSubElement(_np_node, "custom_rendering_style");

    if (_render_style != null) {
      String _srname = XMLDOMParser.getAttribute(_render_style, "name");
      _ndp.setCustomRenderStyle(_srname);
    }

    Node _show_unhit = XMLDOMParser.getSubElement(_np_node, "display_unmatched_features");

    if (_show_unhit != null) {
      String _bval = XMLDOMParser.getElementValue(_show_unhit);
      // Unmatched features are shown only when the element's text is TRUE, ignoring case.
      boolean _tval = "TRUE".equalsIgnoreCase(_bval);
      _ndp.setShowUnmatched(_tval);
    }

    Node _join = XMLDOMParser.getSubElement(_np_node, "join");
    if (_join != null) {
      String _ckey = XMLDOMParser.getAttribute(_join, "spatial_key_column");
      _ndp.setJoinColumnSpatial(_ckey);
    }

    Node _params = XMLDOMParser.getSubElement(_np_node, "parameters");
    if (_params != null) {
      ArrayList _param_list = XMLDOMParser.getSubElements(_params, "parameter");
      Properties _props = new Properties();

      for (int i = 0; i < _param_list.size(); i++) {
        Node _prop = (Node)_param_list.get(i);
        String _pname = XMLDOMParser.getAttribute(_prop, "name");
        // A parameter's value comes from its value attribute or, when that lookup yields null,
        // from the element's text.
        String _pval = XMLDOMParser.getAttribute(_prop, "value");
        if (_pval == null)
          _pval = XMLDOMParser.getElementValue(_prop);
        _props.put(_pname, _pval);
      }

      _ndp.setDpParams(_props);
    }

    Hashtable _context_objs = new Hashtable(7);
    // getSession(false) never creates a session, so the session entry is present only if the
    // client already had one.
    if (_req != null) {
      _context_objs.put("mv-oms-request", _req);
      HttpSession _sess = _req.getSession(false);
      if (_sess != null) {
        _context_objs.put("mv-http-session", _sess);
      }
    }
    _ndp.setContextObjects(_context_objs);

    _mr.addNsDp(_ndp);
  }

  /**
   * Fills a JDBC theme. The first non-blank text child is the SQL query, other children may supply
   * hidden_info columns, and attributes give the columns, connection and styles. The query is
   * required. Returns false, so that parseTheme skips the theme, only when an ad hoc data source
   * cannot be found or registered.
   */
  public static boolean parseJDBCTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC;
    _tm.query = null;

    NodeList _l = _theme_node_param.getChildNodes();
    if (_l != null) {
      String _n = null;
      for (int n = 0; n < _l.getLength(); n++) {
        Node _node = _l.item(n);

        // Once the query is found, every later child, including further text, goes to
        // parseHiddenInfo, which ignores everything except hidden_info elements.
        if ((_tm.query == null) && ((_node instanceof XMLText))) {
          _n = _node.getNodeValue();
          if ((_n != null) && (_n.trim().length() > 0)) {
            _tm.query = _n;
          }
        }
        else {
          parseHiddenInfo(_node, _tm);
        }
      }
    }
    if (_tm.query == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00106"));
    }

    _tm.query = _tm.query.trim();

    // asis set to true, ignoring case, marks the query for pass-through. Nothing here resets the
    // flag for other values.
    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }

    _tm.spatialColumn = _theme_node_param.getAttribute("spatial_column");

    _tm.labelColumn = _theme_node_param.getAttribute("label_column");

    _tm.keyColumn = _theme_node_param.getAttribute("key_column");

    _tm.xColumn = _theme_node_param.getAttribute("x_column");
    _tm.yColumn = _theme_node_param.getAttribute("y_column");

    String _sla = _theme_node_param.getAttribute("label_always_on");

    if ((_sla != null) && ((_sla.equalsIgnoreCase("YES")) || (_sla.equalsIgnoreCase("true"))))
    {
      _tm.labelAlwaysOn = true;
    }
    try
    {
      // Integer.parseInt rejects decimals, so "0.5" fails and the double set earlier by parseTheme
      // stays.
      _tm.minDistBetweenPoints = Integer.parseInt(_theme_node_param.getAttribute("min_dist"));
    }
    catch (Exception _ex) {
    }
    String _dds_name = _theme_node_param.getAttribute("datasource");
    // Without a named datasource, the theme's own jdbc_* attributes identify a connection.
    // getOrRegisterDS reuses a matching data source or registers one under a generated name.
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
        return false;
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      // An unparsable jdbc_srid prints its stack trace and leaves the SRID unchanged.
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    String _ls = null;
    String _rs = null;
    _ls = _theme_node_param.getAttribute("label_style");
    if (_ls != null) _tm.labelStyleName = _ls;
    _rs = _theme_node_param.getAttribute("render_style");
    if (_rs != null) _tm.renderStyleName = _rs;

    return true;
  }

  /**
   * Fills an annotation theme the same way as a JDBC theme. The table and column come from
   * annotation_table and annotation_column, the label from textexpr_column, and the render style
   * from leaderline_style.
   */
  public static boolean parseJDBCAnnotationTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC_ANNOTATION;
    _tm.query = null;

    NodeList _l = _theme_node_param.getChildNodes();
    if (_l != null) {
      String _n = null;
      for (int n = 0; n < _l.getLength(); n++) {
        Node _node = _l.item(n);

        if ((_tm.query == null) && ((_node instanceof XMLText))) {
          _n = _node.getNodeValue();
          if ((_n != null) && (_n.trim().length() > 0)) {
            _tm.query = _n;
          }
        }
        else {
          parseHiddenInfo(_node, _tm);
        }
      }
    }
    if (_tm.query == null) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00106"));
    }

    _tm.query = _tm.query.trim();

    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }
    _tm.featureTableName = _theme_node_param.getAttribute("annotation_table");
    _tm.spatialColumn = _theme_node_param.getAttribute("annotation_column");
    _tm.keyColumn = _theme_node_param.getAttribute("key_column");
    _tm.labelColumn = _theme_node_param.getAttribute("textexpr_column");

    String _dds_name = _theme_node_param.getAttribute("datasource");
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
        return false;
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    String _ls = null;
    _ls = _theme_node_param.getAttribute("leaderline_style");
    if (_ls != null) _tm.renderStyleName = _ls;

    return true;
  }

  /**
   * Fills an image theme from a query text child and image attributes. The element must have a
   * first child, because its node value is read directly. Unlike the JDBC parser, it reads no
   * hidden_info children.
   */
  private static boolean parseJDBCImageTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC_IMAGE;
    if (((_tm.query = _theme_node_param.getFirstChild().getNodeValue()) == null)) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00106"));
    }

    _tm.query = _tm.query.trim();

    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }

    _tm.imageFormat = _theme_node_param.getAttribute("image_format");

    _tm.imageColumn = _theme_node_param.getAttribute("image_column");

    _tm.imageMBRColumn = _theme_node_param.getAttribute("image_mbr_column");

    String _a = _theme_node_param.getAttribute("image_alpha");
    if ((_a != null) && (_a.length() > 0)) {
      try {
        _tm.imageAlpha = Float.parseFloat(_a);
      }
      catch (Exception _ex) {
        log.warning("cannot parse image_alpha.");
      }
    }

    // A resolution unit counts only when image_resolution parses. Otherwise the unit is cleared,
    // so no resolution is applied.
    _tm.imageResUnit = _theme_node_param.getAttribute("image_unit");
    if ((_tm.imageResUnit != null) && (_tm.imageResUnit.length() > 0)) {
      try {
        _tm.imageResolution = Double.parseDouble(_theme_node_param.getAttribute("image_resolution"));
      }
      catch (Exception _ex) {
        log.warning("cannot find/parse \"image_resolution\" in ImageTheme.");
        _tm.imageResUnit = null;
      }
    }
    String _dds_name = _theme_node_param.getAttribute("datasource");
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
        return false;
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Parses the element as a raster theme first, then changes its type to shaded relief and reads
   * the camera position and angle.
   */
  private static boolean parseJDBCShadedReliefTheme(XMLElement _ip, ThemeDescriptor _tm)
    throws OMSException
  {
    if (!parseJDBCGeoRasterTheme(_ip, _tm)) {
      return false;
    }
    _tm.type = ThemeDescriptor.JDBC_SHADED_RELIEF;

    // A blank camera attribute, which under the DOM contract includes a missing one, gives 0. A
    // non-numeric value throws NumberFormatException out of parseTheme.
    String _cx = _ip.getAttribute("camera_coordinate_x");
    if ((_cx != null) && (_cx.trim().length() < 1))
      _tm.camLocX = 0.0D;
    else
      _tm.camLocX = Double.parseDouble(_cx);
    String _cy = _ip.getAttribute("camera_coordinate_y");
    if ((_cy != null) && (_cy.trim().length() < 1))
      _tm.camLocY = 0.0D;
    else
      _tm.camLocY = Double.parseDouble(_cy);
    String _cz = _ip.getAttribute("camera_coordinate_z");
    if ((_cz != null) && (_cz.trim().length() < 1))
      _tm.camLocZ = 0.0D;
    else
      _tm.camLocZ = Double.parseDouble(_cz);
    String _ca = _ip.getAttribute("camera_degrees");
    if ((_ca != null) && (_ca.trim().length() < 1))
      _tm.camAngle = 0.0D;
    else
      _tm.camAngle = Double.parseDouble(_ca);
    return true;
  }

  /**
   * Fills a raster theme. The query text is optional and becomes null when empty. Table, column,
   * raster id, pyramid level and bands come from attributes, and blank values become null.
   */
  private static boolean parseJDBCGeoRasterTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC_GEORASTER;
    String _gr_query = null;
    if (_theme_node_param.getFirstChild() != null) {
      _gr_query = _theme_node_param.getFirstChild().getNodeValue();
      _tm.query = _gr_query;
      if (_gr_query != null) {
        if (_gr_query.length() > 0)
          _tm.query = _gr_query.trim();
        else
          _tm.query = null;
      }
    }
    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }
    _tm.geoRasterTable = _theme_node_param.getAttribute("georaster_table");
    _tm.geoRasterColumn = _theme_node_param.getAttribute("georaster_column");

    _tm.rasterTable = _theme_node_param.getAttribute("raster_table");
    if ((_tm.rasterTable != null) && (_tm.rasterTable.trim().length() < 1)) {
      _tm.rasterTable = null;
    }

    _tm.rasterID = _theme_node_param.getAttribute("raster_id");
    if ((_tm.rasterID != null) && (_tm.rasterID.trim().length() < 1)) {
      _tm.rasterID = null;
    }
    _tm.pyramidLevel = _theme_node_param.getAttribute("raster_pyramid");
    if ((_tm.pyramidLevel != null) && (_tm.pyramidLevel.trim().length() < 1)) {
      _tm.pyramidLevel = null;
    }
    _tm.bands = _theme_node_param.getAttribute("raster_bands");
    if ((_tm.bands != null) && (_tm.bands.trim().length() < 1)) {
      _tm.bands = null;
    }

    String _mask = _theme_node_param.getAttribute("polygon_mask");
    if ((_mask != null) && (_mask.trim().length() >= 1)) {
      // polygon_mask is a flat comma list of numbers, so "0,0,10,0,10,10,0,10,0,0" gives ten
      // doubles. One bad entry discards the whole mask.
      ArrayList _coords_list = Util.splitBy(_mask, ",");
      _tm.polygonMask = new double[_coords_list.size()];
      for (int i = 0; i < _coords_list.size(); i++) {
        try {
          _tm.polygonMask[i] = Double.parseDouble((String)_coords_list
            .get(i));
        } catch (Exception _ex) {
          log.warning("Invalid GeoRaster polygon mask coordinates.");
          _tm.polygonMask = null;
          break;
        }
      }
    } else {
      _tm.polygonMask = null;
    }

    String _mask_srid = _theme_node_param.getAttribute("polygon_mask_srid");
    if ((_mask_srid != null) && (_mask_srid.trim().length() > 0)) {
      try {
        _tm.polygonMaskSRID = Integer.parseInt(_mask_srid);
      } catch (Exception _ex) {
        // An unparsable mask SRID becomes 0.
        _tm.polygonMaskSRID = 0;
      }
    }

    String _a = _theme_node_param.getAttribute("image_alpha");
    if ((_a != null) && (_a.length() > 0)) {
      try {
        _tm.imageAlpha = Float.parseFloat(_a);
      }
      catch (Exception _ex) {
        log.warning("cannot parse image_alpha.");
      }
    }

    _tm.imageResUnit = _theme_node_param.getAttribute("image_unit");
    if ((_tm.imageResUnit != null) && (_tm.imageResUnit.length() > 0)) {
      try {
        _tm.imageResolution = Double.parseDouble(_theme_node_param.getAttribute("image_resolution"));
      }
      catch (Exception _ex) {
        log.warning("cannot find/parse \"image_resolution\" in GeoRasterTheme.");
        _tm.imageResUnit = null;
      }
    }

    String _dds_name = _theme_node_param.getAttribute("datasource");
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
        return false;
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return true;
  }

  /**
   * Fills a network theme from attributes only. Returns null, which makes parseTheme skip the
   * theme, only when the ad hoc data source cannot be registered; otherwise it returns the same
   * descriptor.
   */
  private static ThemeDescriptor parseJDBCNetworkTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC_NETWORK;

    _tm.query = null;
    boolean _ds_failed = false;

    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }
    String _s = null;

    String _dds_name = _theme_node_param.getAttribute("datasource");
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
        _ds_failed = true;
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }
    if (_ds_failed) {
      return null;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    _s = null;
    _s = _theme_node_param.getAttribute("network_name");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.networkName = _s;
    }

    _s = null;
    _s = _theme_node_param.getAttribute("network_level");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        _tm.networkLevel = Integer.parseInt(_s);
      } catch (Exception _ex) {
        log.warning("Invalid network level parameter.");

        // An invalid network level falls back to 3.
        _tm.networkLevel = 3;
      }
    }
    _s = null;
    _s = _theme_node_param.getAttribute("link_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.linkStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("direction_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.directionStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("bidirection_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.bidirectionStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("direction_position");
    if ((_s != null) && (_s.trim().length() > 0)) {
      try {
        _tm.directionPosition = Double.parseDouble(_s);
      } catch (Exception _ex) {
        log.warning("Invalid direction position parameter (0.85 assigned).");

        _tm.directionPosition = 0.85D;
      }
    }
    _s = null;
    _s = _theme_node_param.getAttribute("direction_markersize");
    if ((_s != null) && (_s.trim().length() > 0)) {
      // SizeDefinition.parse splits a size into a value and a unit. When it cannot, the direction
      // marker gets 8 with no unit; node markers below get 3 the same way.
      SizeDefinition sd = SizeDefinition.parse(_s.trim());
      if (sd == null)
      {
        _tm.directionMarkerSize = 8.0D;
        _tm.directionMarkerSizeUnit = null;
      } else {
        _tm.directionMarkerSize = sd.getValue();
        _tm.directionMarkerSizeUnit = sd.getUnit();
      }
    }

    _s = null;
    _s = _theme_node_param.getAttribute("direction_multimarker");
    if ((_s != null) && (_s.trim().length() > 0) && 
      (_s.trim().equalsIgnoreCase("true"))) {
      _tm.multipleMarker = true;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("node_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.nodeStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("node_markersize");
    if ((_s != null) && (_s.trim().length() > 0)) {
      SizeDefinition sd = SizeDefinition.parse(_s.trim());
      if (sd == null)
      {
        _tm.nodeMarkerSize = 3.0D;
        _tm.nodeMarkerSizeUnit = null;
      } else {
        _tm.nodeMarkerSize = sd.getValue();
        _tm.nodeMarkerSizeUnit = sd.getUnit();
      }
    }

    _s = null;
    _s = _theme_node_param.getAttribute("path_ids");
    // Path ids and path styles are kept as the raw attribute text and are not split here.
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.pathIds = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("path_styles");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.pathStyles = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("link_labelstyle");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.linksLabelStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("link_labelcolumn");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.linksLabelColumn = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("node_labelstyle");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.nodesLabelStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("node_labelcolumn");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.nodesLabelColumn = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("path_labelstyle");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.pathsLabelStyle = _s;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("path_labelcolumn");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.pathsLabelColumn = _s;
    }

    _s = null;
    _s = _theme_node_param.getAttribute("analysis_algorithm");
    // DIJKSTRA and ASEARCH read the shortestpath_* attributes, WITHINCOST reads the withincost_*
    // ones, and any other name only logs a warning. Missing or bad node numbers and cost become 0
    // with a log line, so the theme is still added.
    if ((_s != null) && (_s.trim().length() > 0))
      if ((_s.trim().equalsIgnoreCase("DIJKSTRA")) || (_s.trim().equalsIgnoreCase("ASEARCH")))
      {
        _tm.spAlgorithm = _s.trim();

        _s = null;
        _s = _theme_node_param.getAttribute("shortestpath_style");
        if ((_s != null) && (_s.trim().length() > 0)) {
          _tm.spStyle = _s;
        }
        else {
          log.warning("Shortest path style has not been defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("shortestpath_startstyle");
        if ((_s != null) && (_s.trim().length() > 0)) {
          _tm.spStartStyle = _s;
        }
        else {
          log.warning("Shortest path start node style has not been defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("shortestpath_endstyle");
        if ((_s != null) && (_s.trim().length() > 0)) {
          _tm.spEndStyle = _s;
        }
        else {
          log.warning("Shortest path end node style has not been defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("shortestpath_startnode");
        if ((_s != null) && (_s.trim().length() > 0)) {
          try {
            _tm.spStartNode = Integer.parseInt(_s);
          } catch (Exception _ex) {
            log.warning("Invalid start node parameter.");

            _tm.spStartNode = 0;
          }
        } else {
          _tm.spStartNode = 0;
          log.severe("Shortest path start node must be defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("shortestpath_endnode");
        if ((_s != null) && (_s.trim().length() > 0)) {
          try {
            _tm.spEndNode = Integer.parseInt(_s);
          } catch (Exception _ex) {
            log.warning("Invalid start node parameter.");

            _tm.spEndNode = 0;
          }
        } else {
          _tm.spEndNode = 0;
          log.warning("Shortest path end node must be defined.");
        }
      } else if (_s.trim().equalsIgnoreCase("WITHINCOST"))
      {
        _tm.spAlgorithm = _s.trim();

        _s = null;
        _s = _theme_node_param.getAttribute("withincost_style");
        if ((_s != null) && (_s.trim().length() > 0)) {
          _tm.spStyle = _s;
        } else {
          log.warning("Within cost style has not been defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("withincost_startnode");
        if ((_s != null) && (_s.trim().length() > 0)) {
          try {
            _tm.spStartNode = Integer.parseInt(_s);
          } catch (Exception _ex) {
            log.warning("Invalid start node parameter.");

            _tm.spStartNode = 0;
          }
        } else {
          _tm.spStartNode = 0;
          log.warning("Start node for within cost analysis must be defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("withincost_cost");
        if ((_s != null) && (_s.trim().length() > 0)) {
          try {
            _tm.spCost = Double.parseDouble(_s);
          } catch (Exception _ex) {
            log.warning("Invalid cost node parameter.");

            _tm.spCost = 0.0D;
          }
        } else {
          _tm.spCost = 0.0D;
          log.warning("Start node for within cost analysis must be defined.");
        }

        _s = null;
        _s = _theme_node_param.getAttribute("withincost_startstyle");
        if ((_s != null) && (_s.trim().length() > 0)) {
          _tm.spStartStyle = _s;
        } else {
          log.warning("Within cost start node style has not been defined.");
        }
      }
      else {
        log.warning("Invalid analysis algorithm.");
      }
    return _tm;
  }

  /**
   * Fills a topology theme. The query is required only for non-debug themes, which relies on
   * parseTheme having set isDebugTheme from the mode attribute first. A failed data source
   * registration is only logged, and parseTheme adds the theme anyway.
   */
  private static ThemeDescriptor parseJDBCTopologyTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.JDBC_TOPOLOGY;
    _tm.query = null;

    String _s = null;
    NodeList _l = _theme_node_param.getChildNodes();
    if (_l != null) {
      String _n = null;
      for (int n = 0; n < _l.getLength(); n++) {
        Node _node = _l.item(n);

        if ((_tm.query == null) && ((_node instanceof XMLText))) {
          _n = _node.getNodeValue();
          if ((_n != null) && (_n.trim().length() > 0)) {
            _tm.query = _n;
          }
        }
        else {
          parseHiddenInfo(_node, _tm);
        }
      }
    }
    if (!_tm.isDebugTheme) {
      if (_tm.query == null) {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00106"));
      }

      _tm.query = _tm.query.trim();
    }
    if ((_theme_node_param.getAttribute("asis") != null) && 
      (_theme_node_param.getAttribute("asis").toLowerCase().equals("true"))) {
      _tm.passThrough = true;
    }
    _tm.topologyName = _theme_node_param.getAttribute("topology_name");
    if ((_tm.topologyName != null) && (_tm.topologyName.trim().length() < 1)) {
      _tm.topologyName = null;
    }
    _tm.featureTableName = _theme_node_param.getAttribute("feature_table");
    if ((_tm.featureTableName != null) && (_tm.featureTableName.trim().length() < 1)) {
      _tm.featureTableName = null;
    }
    _tm.spatialColumn = _theme_node_param.getAttribute("spatial_column");
    if ((_tm.spatialColumn != null) && (_tm.spatialColumn.trim().length() < 1)) {
      _tm.spatialColumn = null;
    }
    _tm.labelColumn = _theme_node_param.getAttribute("label_column");
    if ((_tm.labelColumn != null) && (_tm.labelColumn.trim().length() < 1)) {
      _tm.labelColumn = null;
    }
    String _sla = _theme_node_param.getAttribute("label_always_on");

    if ((_sla != null) && ((_sla.equalsIgnoreCase("YES")) || (_sla.equalsIgnoreCase("true"))))
    {
      _tm.labelAlwaysOn = true;
    }
    try
    {
      _tm.minDistBetweenPoints = Integer.parseInt(_theme_node_param.getAttribute("min_dist"));
    }
    catch (Exception _ex) {
    }
    String _dds_name = _theme_node_param.getAttribute("datasource");
    if ((_dds_name == null) || (_dds_name.length() <= 0)) {
      _tm.host = _theme_node_param.getAttribute("jdbc_host");
      _tm.port = _theme_node_param.getAttribute("jdbc_port");
      _tm.sid = _theme_node_param.getAttribute("jdbc_sid");
      _tm.user = _theme_node_param.getAttribute("jdbc_user");
      _tm.passwd = _theme_node_param.getAttribute("jdbc_password");
      if (_theme_node_param.getAttribute("jdbc_mode") != null) {
        _tm.mode = _theme_node_param.getAttribute("jdbc_mode");
      }

      try
      {
        _tm.dataSource = getOrRegisterDS(_tm.host, _tm.port, _tm.sid, _tm.user, _tm.passwd, _tm.mode);
      }
      catch (Exception _ex)
      {
        log.log(Level.SEVERE, "Cannot register data source.", _ex);
      }
    }
    else {
      _tm.dataSource = _dds_name;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("jdbc_srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    _s = null;
    _s = _theme_node_param.getAttribute("label_style");
    if (_s != null) _tm.labelStyleName = _s;
    _s = null;
    _s = _theme_node_param.getAttribute("render_style");
    if (_s != null) _tm.renderStyleName = _s;

    _tm.topoView = _theme_node_param.getAttribute("view_name");
    if ((_tm.topoView != null) && (_tm.topoView.trim().length() < 1)) {
      _tm.topoView = null;
    }

    _tm.topoViewColumn = _theme_node_param.getAttribute("view_column");
    if ((_tm.topoViewColumn != null) && (_tm.topoViewColumn.trim().length() < 1)) {
      _tm.topoViewColumn = null;
    }
    // The edge, node and face styles and their label styles are read only for debug themes.
    if (_tm.isDebugTheme) {
      _tm.linkStyle = _theme_node_param.getAttribute("edge_style");
      if ((_tm.linkStyle != null) && (_tm.linkStyle.trim().length() < 1)) {
        _tm.linkStyle = null;
      }
      _tm.edgeLabelStyle = _theme_node_param.getAttribute("edge_label_style");
      if ((_tm.edgeLabelStyle != null) && (_tm.edgeLabelStyle.trim().length() < 1)) {
        _tm.edgeLabelStyle = null;
      }
      _tm.directionStyle = _theme_node_param.getAttribute("edge_marker_style");
      if ((_tm.directionStyle != null) && (_tm.directionStyle.trim().length() < 1)) {
        _tm.directionStyle = null;
      }
      else {
        // edge_marker_size is read only when an edge marker style is set. A non-integer value
        // gives 8.
        try {
          String _ms_string = _theme_node_param.getAttribute("edge_marker_size");
          if ((_ms_string != null) && (_ms_string.trim().length() > 0))
            _tm.directionMarkerSize = Integer.parseInt(_ms_string);
        }
        catch (Exception e) {
          _tm.directionMarkerSize = 8.0D;
        }
      }

      _tm.nodeStyle = _theme_node_param.getAttribute("node_style");
      if ((_tm.nodeStyle != null) && (_tm.nodeStyle.trim().length() < 1)) {
        _tm.nodeStyle = null;
      }
      _tm.nodeLabelStyle = _theme_node_param.getAttribute("node_label_style");
      if ((_tm.nodeLabelStyle != null) && (_tm.nodeLabelStyle.trim().length() < 1)) {
        _tm.nodeLabelStyle = null;
      }
      _tm.faceStyle = _theme_node_param.getAttribute("face_style");
      if ((_tm.faceStyle != null) && (_tm.faceStyle.trim().length() < 1)) {
        _tm.faceStyle = null;
      }
      _tm.faceLabelStyle = _theme_node_param.getAttribute("face_label_style");
      if ((_tm.faceLabelStyle != null) && (_tm.faceLabelStyle.trim().length() < 1)) {
        _tm.faceLabelStyle = null;
      }
    }
    return _tm;
  }

  /**
   * Fills a WMS theme from its child elements, starting from fixed defaults: GetMap, version
   * 1.1.1, EPSG:4326, image/png, a white background, transparency on and in-image exceptions. At
   * least two real child nodes are required, and service_url and layers, when present, must not be
   * blank.
   */
  private static boolean parseWMSTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.WMS;

    ArrayList _param_v = XMLDOMParser.getRealChildNodes(_theme_node_param);
    String _t_format_mime_type = null;
    String _t_layer_source = null;
    String _t_exception_mime_type = null;
    String _t_bgcolor = null;
    String _t_transparent = null;
    String _t_srs = null;
    String[] _tl_layers = null;
    String[] _ts_styles = null;
    String[][] _vendorParams = (String[][])null;

    String _s = XMLDOMParser.getAttribute(_theme_node_param, "isBackgroundTheme");

    // new Boolean(String) is true only for true, ignoring case, so any other value sets false.
    // encodeParams and the transparent child below behave the same way.
    if (_s != null)
      _tm.WMS_IsBackgroundImage = new Boolean(_s);
    String _use_url_encoding = XMLDOMParser.getAttribute(_theme_node_param, "encodeParams");

    if (_use_url_encoding != null) {
      _tm.WMS_UseURLEncoding = new Boolean(_use_url_encoding);
    }

    if ((_param_v == null) || (_param_v.size() < 2)) {
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-00112"));
    }

    _tm.WMS_Request = "GetMap";
    _tm.WMS_Version = "1.1.1";

    _tm.WMS_Transparent = true;
    _tm.WMS_SRS = "EPSG:4326";
    _tm.WMS_Format = "image/png";
    _tm.WMS_BgColor = "0xffffff";
    _tm.WMS_Exceptions = "application/vnd.ogc.se_inimage";
    _tm.WMS_VendorSpecificParameters = _vendorParams;
    _tm.WMS_Styles = _ts_styles;
    _tm.WMS_Layers = _tl_layers;
    // Children are matched by name ignoring case. Each known child replaces its default, a blank
    // value keeps the default except for service_url and layers, and unknown children are skipped.
    for (int i = 0; i < _param_v.size(); i++) {
      Node _node = (Node)_param_v.get(i);
      if (_node.getNodeName().equalsIgnoreCase("service_url")) {
        _t_layer_source = XMLDOMParser.getElementValue(_node);
        log.finer("Service URL = " + _t_layer_source);
        if ((_t_layer_source == null) || (_t_layer_source.trim().length() <= 0)) {
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00112"));
        }

        _tm.WMS_ServiceURLPrefix = _t_layer_source;
        _t_layer_source = null;
      }
      else if (_node.getNodeName().equalsIgnoreCase("version")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        log.finer("Version = " + _temp_val);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
          _tm.WMS_Version = _temp_val;
      }
      else if (_node.getNodeName().equalsIgnoreCase("format")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        log.finer("Format = " + _temp_val);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
          _tm.WMS_Format = _temp_val;
      }
      else if (_node.getNodeName().equalsIgnoreCase("srs")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        log.finer("SRS = " + _temp_val);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
        {
          _tm.WMS_SRS = _temp_val;
          log.finer("Setting SRS to " + _tm.WMS_SRS);
        }
      }
      else if (_node.getNodeName().equalsIgnoreCase("transparent")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        log.finer("Transparent = " + _temp_val);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
          _tm.WMS_Transparent = new Boolean(_temp_val);
      }
      else if (_node.getNodeName().equalsIgnoreCase("exceptions")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
          _tm.WMS_Exceptions = _temp_val;
      }
      else if (_node.getNodeName().equalsIgnoreCase("bgcolor")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0))
          _tm.WMS_BgColor = _temp_val;
      }
      else if (_node.getNodeName().equalsIgnoreCase("layers")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        log.finer("Layers = " + _temp_val);
        if ((_temp_val == null) || (_temp_val.trim().length() <= 0)) {
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00112"));
        }
        // Layers and styles are comma lists that are split and trimmed, so "roads, rivers" gives
        // two layer names.
        _tl_layers = parseCommaSeparatedList(_temp_val);
        if (_tl_layers != null)
          _tm.WMS_Layers = _tl_layers;
        _tl_layers = null;
      }
      else if (_node.getNodeName().equalsIgnoreCase("styles")) {
        String _temp_val = XMLDOMParser.getElementValue(_node);
        if ((_temp_val != null) && (_temp_val.trim().length() > 0)) {
          _ts_styles = parseCommaSeparatedList(_temp_val);
        }

        if (_ts_styles != null)
          _tm.WMS_Styles = _ts_styles;
        _ts_styles = null;
      } else {
        if (!_node.getNodeName().equalsIgnoreCase("vendor_specific_parameters")) {
          continue;
        }

        log.finer("Processing Vendor Specific Parameters");

        ArrayList _vp_v = XMLDOMParser.getRealChildNodes(_node);
        if (_vp_v != null) {
          // Vendor parameters form two rows: row 0 holds names and row 1 holds values, with column
          // j for the j-th child. A blank name or value is stored as an empty string, so both rows
          // keep equal length.
          _vendorParams = new String[2][_vp_v.size()];
          log.finer("Num VSPs = " + _vp_v.size());
          for (int j = 0; j < _vp_v.size(); j++) {
            Node _param = (Node)_vp_v.get(j);
            // Each vendor parameter child gives its name and value as the text of its name and
            // value sub-elements.
            String _name_text = XMLDOMParser.getElementValue(XMLDOMParser.getSubElement(_param, "name"));

            String _value_text = XMLDOMParser.getElementValue(XMLDOMParser.getSubElement(_param, "value"));

            log.finer("Param " + j + " Name=" + _name_text + " Value=" + _value_text);
            if ((_name_text != null) && (_name_text.trim().length() > 0)) {
              _vendorParams[0][j] = _name_text;
            }
            else _vendorParams[0][j] = "";

            if ((_value_text != null) && (_value_text.trim().length() > 0)) {
              _vendorParams[1][j] = _value_text;
            }
            else _vendorParams[1][j] = "";
          }
        }

        if (_vendorParams != null)
          _tm.WMS_VendorSpecificParameters = _vendorParams;
        _vendorParams = (String[][])null;
      }
    }

    return true;
  }

  /**
   * Fills a WFS theme from attributes only, trimming each value. The SRS is stored in the same
   * field the WMS parser uses. The attribute and feature id lists are split on commas without
   * trimming each entry.
   */
  private static boolean parseWFSTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.WFS;

    String _s = null;
    _s = _theme_node_param.getAttribute("service_url");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.WFS_url = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("srs");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.WMS_SRS = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("feature_name");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.featureTableName = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("spatial_column");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.spatialColumn = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("render_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.renderStyleName = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("label_column");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.labelColumn = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("label_style");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.labelStyleName = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("feature_attributes");
    if ((_s != null) && (_s.trim().length() > 0)) {
      ArrayList _v = Util.splitBy(_s.trim(), ",");
      _tm.WFS_attributeList = ((String[])_v.toArray(new String[_v.size()]));
      _v = null;
    }
    _s = null;
    _s = _theme_node_param.getAttribute("query_condition");
    if ((_s != null) && (_s.trim().length() > 0)) {
      _tm.WFS_queryCondition = _s.trim();
    }
    _s = null;
    _s = _theme_node_param.getAttribute("feature_ids");
    if ((_s != null) && (_s.trim().length() > 0)) {
      ArrayList _v = Util.splitBy(_s.trim(), ",");
      _tm.WFS_featureIds = ((String[])_v.toArray(new String[_v.size()]));
      _v = null;
    }

    NodeList _theme_nl = null;
    // Hidden info for a WFS theme comes only from the first hidden_info child.
    _theme_nl = _theme_node_param.getChildrenByTagName("hidden_info");
    if ((_theme_nl != null) && (_theme_nl.getLength() > 0)) {
      parseHiddenInfo(_theme_nl.item(0), _tm);
    }

    return true;
  }

  /**
   * Fills a map tile theme. map_tile_layer is preferred and map_cache_name is the fallback; with
   * neither, the theme is rejected. Snapping follows the same preference order and is on only for
   * true.
   */
  private static boolean parseMapCacheTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.MAP_CACHE;
    String _ldr = _theme_node_param.getAttribute("map_tile_layer");

    if ((_ldr != null) && (_ldr.length() > 0))
      _tm.cacheMapSource = _ldr.trim();
    else {
      _ldr = _theme_node_param.getAttribute("map_cache_name");
      if ((_ldr != null) && (_ldr.length() > 0))
        _tm.cacheMapSource = _ldr.trim();
      else {
        throw new OMSException(MSBundle.getMsg("MAPVIEWER-00112"));
      }
    }
    _ldr = _theme_node_param.getAttribute("snap_to_tile_scale");
    if ((_ldr == null) || (_ldr.length() == 0))
      _ldr = _theme_node_param.getAttribute("snap_to_cache_scale");
    _tm.snapToCacheScale = "true".equalsIgnoreCase(_ldr);

    _ldr = _theme_node_param.getAttribute("mapviewer_url");
    if ((_ldr != null) && (_ldr.trim().length() > 0)) {
      _tm.externalMapViewerURL = _ldr;
    }
    return true;
  }

  /**
   * Fills a custom geometry theme. Unlike the JDBC parser, the query is optional, the SRID comes
   * from srid, and a datasource attribute here overrides the one chosen by parseTheme. Provider
   * parameters need a non-blank name and value, are trimmed, and are set only when at least one
   * remains.
   */
  public static boolean parseCustomTheme(XMLElement _theme_node_param, ThemeDescriptor _tm)
    throws OMSException
  {
    _tm.type = ThemeDescriptor.CUSTOM_GEOM;

    _tm.query = null;

    NodeList _l = _theme_node_param.getChildNodes();
    if (_l != null) {
      String _n = null;
      for (int n = 0; n < _l.getLength(); n++) {
        Node _node = _l.item(n);

        if ((_tm.query == null) && ((_node instanceof XMLText))) {
          _n = _node.getNodeValue();
          if ((_n != null) && (_n.trim().length() > 0)) {
            _tm.query = _n;
          }
        }
        else {
          parseHiddenInfo(_node, _tm);
        }
      }
    }

    String _s = null;
    _tm.spatialColumn = _theme_node_param.getAttribute("spatial_column");
    _tm.labelColumn = _theme_node_param.getAttribute("label_column");
    _tm.keyColumn = _theme_node_param.getAttribute("key_column");

    String _sla = _theme_node_param.getAttribute("label_always_on");

    if ((_sla != null) && ((_sla.equalsIgnoreCase("YES")) || (_sla.equalsIgnoreCase("true"))))
    {
      _tm.labelAlwaysOn = true;
    }

    try
    {
      String _mcs_string = _theme_node_param.getAttribute("srid");
      if ((_mcs_string != null) && (_mcs_string.trim().length() > 0)) {
        _tm.SRID = Integer.parseInt(_mcs_string);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    _s = null;
    _s = _theme_node_param.getAttribute("label_style");
    if (_s != null) _tm.labelStyleName = _s;
    _s = null;
    _s = _theme_node_param.getAttribute("render_style");
    if (_s != null) _tm.renderStyleName = _s;

    _s = null;
    _s = _theme_node_param.getAttribute("datasource");
    if ((_s != null) && (_s.trim().length() > 0)) _tm.dataSource = _s.trim();

    _s = null;
    _s = _theme_node_param.getAttribute("feature_attributes");
    if ((_s != null) && (_s.trim().length() > 0)) {
      ArrayList _v = Util.splitBy(_s.trim(), ",");
      _tm.WFS_attributeList = ((String[])_v.toArray(new String[_v.size()]));
      _v = null;
    }
    _s = null;
    _tm.providerId = _theme_node_param.getAttribute("provider_id");
    Node _param_root = XMLDOMParser.getSubElement(_theme_node_param, "parameters");
    if (_param_root != null) {
      ArrayList _sn_list = XMLDOMParser.getSubElements(_param_root, "parameter");

      if (_sn_list != null) {
        Properties _props = new Properties();
        for (int i = 0; i < _sn_list.size(); i++) {
          Node _pv_node = (Node)_sn_list.get(i);
          String _name = XMLDOMParser.getAttribute(_pv_node, "name");
          String _value = XMLDOMParser.getAttribute(_pv_node, "value");
          System.out.println("name: " + _name + " value: " + _value);
          if ((_name != null) && (_name.trim().length() > 0) && (_value != null) && (_value.trim().length() > 0))
          {
            _props.put(_name.trim(), _value.trim());
          }
        }
        if (_props.size() > 0) _tm.providerRuntimeProperties = _props;
      }
    }

    return true;
  }

  /**
   * Collects name/value pairs from sprovider_parameters children into Properties. A pair with a
   * blank name or value is logged and skipped. Each non-empty sprovider_parameters element
   * replaces the properties set by an earlier one, so only the last one counts.
   */
  public static boolean parseSpatialProviderParameters(NodeList _item_list, ThemeDescriptor _tm)
  {
    if ((_item_list == null) || (_tm == null)) return false;

    NodeList _children = null;
    String tag_name = null;
    for (int i = 0; i < _item_list.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)_item_list.item(i);
      tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("sprovider_parameters"))
      {
        _children = _item_list.item(i).getChildNodes();
        if ((_children == null) || (_children.getLength() <= 0)) continue;
        Properties _provider_params = new Properties();
        for (int j = 0; j < _children.getLength(); j++) {
          XMLElement _xml_elm_child = (XMLElement)_children.item(j);
          tag_name = _xml_elm_child.getTagName() != null ? _xml_elm_child.getTagName().toLowerCase() : "";
          if (tag_name.equals("parameter")) {
            String _n_temp = _xml_elm_child.getAttribute("name");
            if ((_n_temp == null) || (_n_temp.trim().length() < 1)) {
              log.info("Parameter name must be defined (Index: " + j + ").");
              continue;
            }
            String _t_value = _xml_elm_child.getAttribute("value");
            if ((_t_value == null) || (_t_value.trim().length() < 1)) {
              log.info("Parameter value must be defined (Index: " + j + ").");
              continue;
            }
            _provider_params.put(_n_temp.trim(), _t_value.trim());
          }
        }
        _tm.providerRuntimeProperties = _provider_params;
      }
    }

    return true;
  }

  /**
   * Reads each operation child. Its trimmed name is appended to operationNames in order, and its
   * parameters go into a table keyed by that name. Parameter names are trimmed and lower-cased and
   * values are trimmed; blank ones are logged and skipped. Returns false only for null input or an
   * element without children.
   */
  public static boolean parseThemeOperations(XMLElement _item, ThemeDescriptor _tm)
  {
    if ((_item == null) || (_tm == null)) return false;

    NodeList _item_list = _item.getChildNodes();
    if ((_item_list == null) || (_item_list.getLength() <= 0)) {
      return false;
    }

    String tag_name = null;
    Vector _operation_names = new Vector();
    for (int i = 0; i < _item_list.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)_item_list.item(i);
      tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("operation"))
      {
        String _n_temp = _xml_elm.getAttribute("name");

        if ((_n_temp == null) || (_n_temp.trim().length() < 1))
        {
          log.info("Operation (" + i + ") name should be defined.");
        } else {
          _operation_names.add(_n_temp.trim());

          // The table of per-operation parameters is created on first use and never reset here. A
          // repeated operation name replaces its earlier parameters but appears twice in the name
          // list.
          if (_tm.operationParameters == null) {
            _tm.operationParameters = new Hashtable();
          }
          Hashtable _operation_params = new Hashtable();
          _tm.operationParameters.put(_n_temp.trim(), _operation_params);

          NodeList _params = _xml_elm.getChildNodes();
          if ((_params != null) && (_params.getLength() > 0))
          {
            for (int j = 0; j < _params.getLength(); j++) {
              XMLElement _xml_elm_params = (XMLElement)_params.item(j);
              tag_name = _xml_elm_params.getTagName() != null ? _xml_elm_params.getTagName().toLowerCase() : "";
              if (tag_name.equals("parameter"))
              {
                String _temp = _xml_elm_params.getAttribute("name");
                if ((_temp == null) || (_temp.trim().length() < 1))
                {
                  log.info("Parameter name must be defined (Index: " + j + ").");
                }
                else {
                  String _value_temp = _xml_elm_params.getAttribute("value");
                  if ((_value_temp == null) || (_value_temp.trim().length() < 1))
                  {
                    log.info("Parameter value must be defined (Index: " + j + ").");
                  }
                  else {
                    _operation_params.put(_temp.trim().toLowerCase(), _value_temp.trim());
                  }
                }
              }
            }
          }
        }
      }
    }if (_operation_names.size() > 0) {
      _tm.operationNames = ((String[])_operation_names.toArray(new String[_operation_names.size()]));
    }
    _operation_names = null;
    return true;
  }

  /**
   * Reads each mask child into a GeoRasterBitmapMask, in document order. raster_id must be an
   * integer, and raster_table and layers must be given; otherwise the mask is skipped with a
   * warning. The zero and one mappings default to 0 and 255.
   */
  public static boolean parseGeoRasterThemeBitmapMasks(XMLElement _item, ThemeDescriptor _tm)
  {
    if ((_item == null) || (_tm == null)) return false;

    NodeList _item_list = _item.getChildNodes();
    if ((_item_list == null) || (_item_list.getLength() <= 0)) {
      return false;
    }

    String tag_name = null;
    Vector _operation_names = new Vector();
    for (int i = 0; i < _item_list.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)_item_list.item(i);
      tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("mask"))
      {
        String _n_temp = null;
        String _t_temp = null;
        int _r_temp = -1;

        _n_temp = _xml_elm.getAttribute("raster_id");

        if ((_n_temp == null) || (_n_temp.trim().length() < 1))
        {
          log.warning("Mask raster ID must be defined. Mask ignored");
        } else {
          try {
            _r_temp = Integer.parseInt(_n_temp.trim());
          } catch (Exception _ex) {
            log.warning("Mask raster ID must be numeric. Mask ignored.");
            // continue skips only this mask; later masks are still read.
            continue;
          }
          _n_temp = _xml_elm.getAttribute("raster_table");
          if ((_n_temp == null) || (_n_temp.trim().length() < 1))
          {
            log.warning("Mask raster data table name must be defined. Mask ignored.");
          }
          else
          {
            GeoRasterBitmapMask _mask_item = new GeoRasterBitmapMask();
            _mask_item.setRasterId(_r_temp);
            _mask_item.setRasterDataTableName(_n_temp.trim());

            int[] _layers = (int[])null;

            int _zero = 0;
            int _one = 255;
            _n_temp = _xml_elm.getAttribute("layers");
            if ((_n_temp == null) || (_n_temp.trim().length() <= 0)) {
              log.warning("Mask layers must be defined. Mask ignored.");
            } else {
              // layers is a comma list of integers such as "1,2,3". Any bad entry drops the whole
              // mask.
              ArrayList _layers_list = Util.splitBy(_n_temp, ",");
              _layers = new int[_layers_list.size()];
              for (int k = 0; k < _layers_list.size(); k++) {
                try {
                  _layers[k] = Integer.parseInt((String)_layers_list
                    .get(k));
                } catch (Exception _ex) {
                  log.warning("Invalid GeoRaster image mask layers.");
                  _layers = (int[])null;
                  break;
                }
              }

              if (_layers == null) {
                log.warning("Mask layers must be defined. Mask ignored.");
              }
              else
              {
                _n_temp = _xml_elm.getAttribute("zeromapping");
                if ((_n_temp != null) && (_n_temp.trim().length() > 0)) {
                  try {
                    _zero = Integer.parseInt(_n_temp);
                    // Mapping values outside 0-255, or ones that do not parse, are replaced with a
                    // warning: 0 for zeromapping and 255 for onemapping.
                    if ((_zero < 0) || (_zero > 255)) {
                      log.warning("Invalid zero mapping value. Must be between 0-255. Assuming value equal 0.");
                      _zero = 0;
                    }
                  }
                  catch (Exception _ex) {
                    log.warning("Invalid zero mapping value. Assuming value equal 0.");
                    _zero = 0;
                  }
                }

                _n_temp = _xml_elm.getAttribute("onemapping");
                if ((_n_temp != null) && (_n_temp.trim().length() > 0)) {
                  try {
                    _one = Integer.parseInt(_n_temp);
                    if ((_one < 0) || (_one > 255)) {
                      log.warning("Invalid one mapping value. Must be between 0-255. Assuming value equal 255.");
                      _one = 255;
                    }
                  }
                  catch (Exception _ex) {
                    log.warning("Invalid one mapping value. Assuming value equal 255.");
                    _one = 255;
                  }
                }

                _mask_item.setLayers(_layers);
                _mask_item.setZeroMapping(_zero);
                _mask_item.setOneMapping(_one);

                _operation_names.add(_mask_item);
              }
            }
          }
        }
      }
    }if (_operation_names.size() > 0) {
      _tm.bitmapMasks = ((GeoRasterBitmapMask[])_operation_names.toArray(new GeoRasterBitmapMask[_operation_names.size()]));
    }

    _operation_names = null;
    return true;
  }

  /**
   * Turns each style child into a RenderingRule with its name and trimmed value_columns, plus the
   * name, columns and changes of its first substyle. Returns null for a missing element, an
   * element without children, or one without style children, and parserAllRenderingRules skips
   * such results.
   */
  public static RenderingRule[] parseRenderingRules(XMLElement _item)
  {
    if (_item == null) return null;

    NodeList _item_list = _item.getChildNodes();
    if ((_item_list == null) || (_item_list.getLength() <= 0)) {
      return null;
    }

    String tag_name = null;
    String _t_temp1 = null;
    ArrayList _rr_temp = new ArrayList();
    for (int i = 0; i < _item_list.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)_item_list.item(i);
      tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("style"))
      {
        RenderingRule _temp_rule = new RenderingRule();
        _t_temp1 = _xml_elm.getAttribute("name");
        if ((_t_temp1 != null) && (_t_temp1.trim().length() > 0)) {
          _temp_rule.setStyleName(_t_temp1.trim());
        }
        _t_temp1 = _xml_elm.getAttribute("value_columns");
        if ((_t_temp1 != null) && (_t_temp1.trim().length() > 0)) {
          // value_columns is split on commas and each name is trimmed, so "pop, area" gives pop
          // and area. The substyle columns below are handled the same way.
          ArrayList _temp_columns_list = Util.splitBy(_t_temp1, ",");
          String[] _temp_columns = (String[])_temp_columns_list.toArray(new String[_temp_columns_list.size()]);
          if (_temp_columns != null) {
            for (int k = 0; k < _temp_columns.length; k++) {
              _temp_columns[k] = _temp_columns[k].trim();
            }
          }
          _temp_rule.setStyleColumns(_temp_columns);
        }

        NodeList _sub_nodes = _xml_elm.getChildrenByTagName("substyle");
        if ((_sub_nodes != null) && (_sub_nodes.getLength() > 0)) {
          XMLElement _sub_node = (XMLElement)_sub_nodes.item(0);
          _t_temp1 = _sub_node.getAttribute("name");
          if ((_t_temp1 != null) && (_t_temp1.trim().length() > 0)) {
            _temp_rule.setSubStyleName(_t_temp1.trim());
          }
          _t_temp1 = _sub_node.getAttribute("value_columns");
          if ((_t_temp1 != null) && (_t_temp1.trim().length() > 0)) {
            ArrayList _temp_columns_list = Util.splitBy(_t_temp1, ",");
            String[] _temp_columns = (String[])_temp_columns_list.toArray(new String[_temp_columns_list.size()]);
            if (_temp_columns != null) {
              for (int k = 0; k < _temp_columns.length; k++) {
                _temp_columns[k] = _temp_columns[k].trim();
              }
            }
            _temp_rule.setSubStyleColumns(_temp_columns);
          }

          _t_temp1 = _sub_node.getAttribute("changes");
          if ((_t_temp1 != null) && (_t_temp1.trim().length() > 0)) {
            _temp_rule.setSubStyleChangeProperty(_t_temp1.trim());
          }
        }

        _rr_temp.add(_temp_rule);
      }
    }
    if (_rr_temp.size() > 0)
      return (RenderingRule[])_rr_temp.toArray(new RenderingRule[_rr_temp.size()]);
    return null;
  }

  private static void parseDynamicStyles(Node _ds_node, MapRequest _mr)
  {
  }

  /**
   * Sets a ThemeIdentify on the request only when a theme attribute is present. The highlight
   * style, select list and click coordinates are optional. A non-integer in user_click throws
   * NumberFormatException, which convert wraps.
   */
  protected static void parseThemeIdentify(Node _ti_node, MapRequest _mr)
    throws OMSException
  {
    ThemeIdentify _theme_identify = new ThemeIdentify();
    NamedNodeMap _node_attrs = _ti_node.getAttributes();
    String _tn = null;

    if (_node_attrs.getNamedItem("theme") != null) {
      _tn = _node_attrs.getNamedItem("theme").getNodeValue();
      _theme_identify.themeName = _tn;

      if (_node_attrs.getNamedItem("feature_style") != null) {
        _theme_identify.highlightFeatureStyleName = _node_attrs.getNamedItem("feature_style").getNodeValue();
      }

      if (_node_attrs.getNamedItem("select_list") != null) {
        _theme_identify.selectList = getSelectList(_node_attrs.getNamedItem("select_list").getNodeValue());
      }

      if (_node_attrs.getNamedItem("user_click") != null) {
        _theme_identify.userClick = getUserClick(_node_attrs.getNamedItem("user_click").getNodeValue());
      }

      _mr.setThemeIdentify(_theme_identify);
    }
  }

  /**
   * Splits on commas and whitespace, and runs of delimiters collapse, so "name, pop  area" gives
   * three columns. Null or empty input gives an empty array.
   */
  private static String[] getSelectList(String list)
  {
    if ((list == null) || (list.length() == 0)) return new String[0];

    StringTokenizer st = new StringTokenizer(list, ", \n\t\r\f");
    String[] str_list = new String[st.countTokens()];
    int i = 0;

    while (st.hasMoreTokens()) {
      str_list[(i++)] = st.nextToken();
    }
    return str_list;
  }

  /**
   * Splits the same way as getSelectList and parses each token as an int, so "120, 85" gives 120
   * and 85.
   */
  private static int[] getUserClick(String list)
  {
    if ((list == null) || (list.length() == 0)) return new int[0];

    StringTokenizer st = new StringTokenizer(list, ", \n\t\r\f");
    int[] user_click = new int[st.countTokens()];
    int i = 0;

    while (st.hasMoreTokens())
      user_click[(i++)] = Integer.parseInt(st.nextToken().trim());
    return user_click;
  }

  /**
   * Returns a themes XML fragment with one theme element per response theme name, or an empty
   * string when the response has no names.
   */
  public static String getThemeNamesAsString(MapResponse _mr)
  {
    String _trst = "";

    String[] _ths = _mr.getThemeNames();
    if (_ths != null) {
      StringBuffer _v_trst = new StringBuffer("  <themes>\n");
      for (int th = 0; th < _ths.length; th++) {
        _v_trst.append("     <theme name=\"" + _ths[th] + "\" />\n");
      }

      _v_trst.append("  </themes>\n");
      _trst = _v_trst.toString();
      _v_trst = null;
    }

    return _trst;
  }

  /**
   * Writes the XML map response: image URL, bounding box, theme names, device transform, optional
   * rotation and status code. getImageData must hold a String here, because it is cast directly.
   */
  public static String reverse(MapResponse _mr)
  {
    // Starts as the identity transform in AffineTransform.getMatrix order (m00, m10, m01, m11,
    // m02, m12), that is 1 0 0 1 0 0. This is what gets written when the response has no
    // transform.
    double[] _coords = new double[6];
    _coords[3] = (_coords[0] = 1.0D);

    AffineTransform _m = _mr.getAffineTransform();
    if (_m != null) _m.getMatrix(_coords);
    double[] _xfm = _mr.getMapProjectionParams();
    // Projection parameters, when present, add four more numbers after the six matrix values in
    // the xfm matrix attribute.
    String _xfmstr = _xfm == null ? "" : " " + _xfm[0] + " " + _xfm[1] + " " + _xfm[2] + " " + _xfm[3];

    // SRID 0 is written as srsName "default", and any other value as "sdo:" followed by the
    // number.
    String _srs = _mr.getSRID() == 0 ? "\"default\"" : "\"sdo:" + _mr.getSRID() + "\"";

    String _d = 
      new StringBuilder().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map_response>\n <map_image>\n").append("  <map_content url=\"").append((String)_mr.getImageData()).append("\" /> \n").append("  <box srsName=").append(_srs).append("> \n").append("     <coordinates>\n").append(_mr.getMBR() == null ? null : new StringBuilder().append(_mr.getMBR()[0]).append(",").append(_mr.getMBR()[1]).append("  ").append(_mr.getMBR()[2]).append(",").append(_mr.getMBR()[3]).toString()).append("     </coordinates>\n").append("  </box>\n").append(getThemeNamesAsString(_mr)).append("  <xfm matrix=\"").append(_coords[0]).append(" ").append(_coords[1]).append(" ").append(_coords[2]).append(" ").append(_coords[3]).append(" ").append(_coords[4]).append(" ").append(_coords[5]).append(_xfmstr).append("\" />\n").append(_mr.getRotation() == 0.0D ? "" : new StringBuilder().append("  <rotation angle=\"").append(_mr.getRotation()).append("\" />\n").toString()).append("  <WMTException version=\"1.0.0\" error_code=\"").append(_mr.getStatus()).append("\">\n").append("  </WMTException>\n").append(" </map_image>\n").append("</map_response>\n").toString();

    return _d;
  }

  /**
   * Drops everything up to and including the first ?>, so "<?xml ?><a/>" gives "<a/>". Text with
   * no ?>, or with ?> at index 0, is returned unchanged.
   */
  public static String stripXMLHeader(String xml)
  {
    int n = xml.indexOf("?>");
    if (n > 0)
      return xml.substring(n + 2, xml.length());
    return xml;
  }

  /**
   * Replaces <, >, double quotes and single quotes with their XML entities in the given buffer,
   * and returns that buffer. Each loop rescans the text after every replacement. No entity
   * contains the character being replaced, so each loop ends; for example a<'b' becomes
   * a&lt;&apos;b&apos;.
   */
  public static StringBuffer removeXMLEntities(StringBuffer sb)
  {
    int n = 0;

    String s = sb.toString();
    while ((n = s.indexOf("<")) >= 0) {
      sb = sb.replace(n, n + 1, "&lt;");
      s = sb.toString();
    }

    while ((n = s.indexOf(">")) >= 0) {
      sb = sb.replace(n, n + 1, "&gt;");
      s = sb.toString();
    }

    while ((n = s.indexOf("\"")) >= 0) {
      sb = sb.replace(n, n + 1, "&quot;");
      s = sb.toString();
    }

    while ((n = s.indexOf("'")) >= 0) {
      sb = sb.replace(n, n + 1, "&apos;");
      s = sb.toString();
    }
    return sb;
  }

  /**
   * Shared random generator. It also serves as the lock that makes find-or-register in
   * getOrRegisterDS atomic across threads.
   */
  static Random rand = new Random();

  /**
   * Returns the registered name of a data source that matches the connection parameters,
   * registering one under a fresh random name when none exists. The lock is held throughout, so
   * two concurrent requests cannot both register the same connection.
   */
  public static String getOrRegisterDS(String host, String port, String sid, String user, String passwd, String mode)
    throws Exception
  {
    synchronized (rand) {
    String _reg_name = DSManager.findOracleJdbcDS(host, port, sid, user, passwd, mode);

    if (_reg_name != null) {
      return _reg_name;
    }

    // The generator is reseeded from the clock on each registration, and names are drawn until one
    // is not yet registered, so a generated name never collides with an existing source.
    rand.setSeed(System.currentTimeMillis());
    // pick a temporary name that is not yet registered
    do {
      _reg_name = "MvDS_tmp_" + Math.abs(rand.nextLong());
    } while (DSManager.get(_reg_name) != null);
    DSManager.registerOracleJdbcDS(_reg_name, host, port, sid, user, passwd, mode, 1);

    return _reg_name;
    }
  }

  /**
   * Prefixed to each style definition extracted by getDynamicStyleDefs, so each stored value
   * stands alone as an XML document.
   */
  private static String xml_hdr = "<?xml version=\"1.0\" standalone=\"yes\"?>\n";

  /**
   * Scans the raw request text, without a DOM, for every <styles>...</styles> block and passes
   * each block's content to getDynamicStyleDefs. Returns null when there is no <styles> tag;
   * otherwise returns a table from style name to XML text, shared across all blocks.
   */
  public static Hashtable extractDynamicStyles(String req)
  {
    Hashtable _ht_styles = null;

    int _begin_style_group = req.indexOf("<styles>");
    if (_begin_style_group < 0)
      return null;
    int _end_style_group = req.indexOf("</styles>", _begin_style_group);
    int _styles_def_index1 = _begin_style_group;
    int _styles_def_index2 = _end_style_group;
    while ((_styles_def_index1 >= 0) && (_styles_def_index2 > _styles_def_index1)) {
      // Adding 8, the length of <styles>, skips the opening tag.
      String _single_style_group_str = req.substring(_styles_def_index1 + 8, _styles_def_index2);

      if (_ht_styles == null) _ht_styles = new Hashtable(7);
      getDynamicStyleDefs(_single_style_group_str, _ht_styles);

      // The next search starts after the last closing tag. The loop stops when no further <styles>
      // follows or no closing tag comes after it.
      _styles_def_index1 = req.indexOf("<styles>", _end_style_group);
      _end_style_group = req.indexOf("</styles>", _styles_def_index1);

      _styles_def_index2 = _end_style_group;
    }
    return _ht_styles;
  }

  /**
   * Splits one styles block into its style elements and stores each one under its name attribute.
   * The stored value is the header plus the text from the first tag inside the style up to
   * </style>, so <style name="red"><svg/></style> stores the header followed by <svg/> under red.
   * Returns how many were stored; a repeated name overwrites the earlier entry but is counted
   * again.
   */
  private static int getDynamicStyleDefs(String style_groupstr, Hashtable _styles_ht)
  {
    int nstyle = 0;

    int _begin_style = -1;
    int _end_style = -1;

    _begin_style = style_groupstr.indexOf("<style");
    if (_begin_style < 0)
      return 0;
    _end_style = style_groupstr.indexOf("</style>", _begin_style);

    int _styles_def_index1 = _begin_style;
    int _styles_def_index2 = _end_style;

    while ((_styles_def_index1 >= 0) && (_styles_def_index2 > _styles_def_index1)) {
      // The key is the text between the first name=" at or after the style's start and the next
      // quote.
      int _key_index1 = style_groupstr.indexOf("name=\"", _styles_def_index1) + 6;
      int _key_index2 = style_groupstr.indexOf("\"", _key_index1);
      if ((_key_index1 > 0) && (_key_index2 > _key_index1)) {
        String _style_name = style_groupstr.substring(_key_index1, _key_index2);
        // Skipping 6 characters passes <style, so the next < found is the first tag inside the
        // definition.
        int _true_def_beg = style_groupstr.indexOf("<", _styles_def_index1 + 6);
        String _single_style = style_groupstr.substring(_true_def_beg, _styles_def_index2);

        _styles_ht.put(_style_name, xml_hdr + _single_style);

        nstyle++;
      }

      // The string is cut just after </style>, which is 8 characters long, and the search restarts
      // from its front.
      style_groupstr = style_groupstr.substring(_styles_def_index2 + 8, style_groupstr.length());
      _styles_def_index1 = style_groupstr.indexOf("<style");
      _styles_def_index2 = style_groupstr.indexOf("</style>", _styles_def_index1);
    }

    return nstyle;
  }

  /**
   * Splits on commas and trims each entry, so " a , b" gives a and b. Null or empty input gives
   * null.
   */
  private static String[] parseCommaSeparatedList(String _t)
  {
    String[] _s = null;

    if ((_t != null) && (_t.length() > 0)) {
      ArrayList _a = Util.splitBy(_t.trim(), ",");
      if ((_a != null) && (_a.size() > 0)) {
        _s = (String[])_a.toArray(new String[_a.size()]);
        _a = null;
      }

      for (int i = 0; i < _s.length; i++)
        _s[i] = _s[i].trim();
    }
    return _s;
  }

  /**
   * Writes only the box and xfm fragment of a response. It uses the same identity default and
   * projection parameters as reverse, but always writes srsName default.
   */
  public static String getBoundingBoxMatrixAsString(MapResponse _mr)
  {
    double[] _coords = new double[6];
    _coords[3] = (_coords[0] = 1.0D);

    AffineTransform _m = _mr.getAffineTransform();
    if (_m != null) _m.getMatrix(_coords);
    double[] _xfm = _mr.getMapProjectionParams();
    String _xfmstr = _xfm == null ? "" : " " + _xfm[0] + " " + _xfm[1] + " " + _xfm[2] + " " + _xfm[3];

    String _d = 
      new StringBuilder().append("<box srsName=\"default\"> \n").append("  <coordinates>\n").append(_mr.getMBR() == null ? null : new StringBuilder().append(_mr.getMBR()[0]).append(",").append(_mr.getMBR()[1]).append("  ").append(_mr.getMBR()[2]).append(",").append(_mr.getMBR()[3]).toString()).append("  </coordinates>\n").append("</box>\n").append("<xfm matrix=\"").append(_coords[0]).append(" ").append(_coords[1]).append(" ").append(_coords[2]).append(" ").append(_coords[3]).append(" ").append(_coords[4]).append(" ").append(_coords[5]).append(_xfmstr).append("\" />\n").toString();

    return _d;
  }

  /**
   * Turns each parameter child into a Java value in document order and stores the array as the
   * theme's binding parameters. type selects the conversion, ignoring case: no type keeps the raw
   * string, scalar names parse the value attribute, geometry converts the first child from GML,
   * and any other name is treated as an array type. Any conversion failure becomes an
   * OMSException.
   */
  private static void parsePredDynamicParameters(XMLElement _ip, ThemeDescriptor _tm)
    throws OMSException
  {
    int i = 0;
    String _p_type = null;
    String _p_value = null;

    NodeList _pl = _ip.getChildrenByTagName("parameter");
    if ((_pl != null) && (_pl.getLength() > 0)) {
      // _a has one slot per parameter child, so each position matches the order of the parameter
      // elements.
      Object[] _a = new Object[_pl.getLength()];
      for (i = 0; i < _pl.getLength(); i++) {
        _p_type = ((XMLElement)_pl.item(i)).getAttribute("type");
        _p_value = ((XMLElement)_pl.item(i)).getAttribute("value");

        Object _p_value_obj = null;
        if ((_p_type == null) || (_p_type.trim().length() == 0)) {
          _p_value_obj = _p_value;
        } else {
          try
          {
            // Time.valueOf expects hh:mm:ss, and Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss
            // with optional fractional seconds. Date uses its legacy string constructor.
            if (_p_type.equalsIgnoreCase("String"))
              _p_value_obj = _p_value;
            else if (_p_type.equalsIgnoreCase("int"))
              _p_value_obj = new Integer(_p_value);
            else if (_p_type.equalsIgnoreCase("integer"))
              _p_value_obj = new Integer(_p_value);
            else if (_p_type.equalsIgnoreCase("long"))
              _p_value_obj = new Long(_p_value);
            else if (_p_type.equalsIgnoreCase("double"))
              _p_value_obj = new Double(_p_value);
            else if (_p_type.equalsIgnoreCase("float"))
              _p_value_obj = new Float(_p_value);
            else if (_p_type.equalsIgnoreCase("Date"))
              _p_value_obj = new Date(_p_value);
            else if (_p_type.equalsIgnoreCase("Time"))
              _p_value_obj = Time.valueOf(_p_value);
            else if (_p_type.equalsIgnoreCase("Timestamp"))
              _p_value_obj = Timestamp.valueOf(_p_value);
            else if (_p_type.equalsIgnoreCase("geometry")) {
              _p_value_obj = 
                GML.fromNodeToGeometry(((XMLElement)_pl.item(i)).getFirstChild());
            }
            else if (_p_type != null) {
              // Array types take their element type from elemtype, which defaults to String. elem
              // children are preferred; without them, the comma-separated value attribute is
              // parsed the legacy way.
              XMLElement _pe = (XMLElement)_pl.item(i);
              String _p_elem_type = _pe.getAttribute("elemtype");
              String _tp = "String";
              if ((_p_elem_type != null) && (_p_elem_type.trim().length() > 0))
                _tp = _p_elem_type.trim();
              NodeList _plist = _pe.getChildrenByTagName("elem");
              if ((_plist != null) && (_plist.getLength() > 0))
                _p_value_obj = parseArrayValue(_plist, _p_type, _tp);
              else
                _p_value_obj = parseLegacyArrayValue(_p_value, _p_type, _tp);
            }
            else {
              throw new OMSException(MSBundle.getMsg("MAPVIEWER-00114"));
            }
          }
          catch (Exception _ex)
          {
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-00114"), _ex);
          }
        }

        _a[i] = _p_value_obj;
      }

      _tm.bindingParameters = _a;
    }
  }

  /**
   * Finds the first binding_parameters sibling and parses it. A failure is rethrown as a new
   * OMSException without the original cause.
   */
  private static void parsePredDynamicParameters(NodeList _item_list, ThemeDescriptor _tm)
    throws OMSException
  {
    if ((_item_list == null) || (_tm == null)) return;

    String tag_name = null;
    for (int i = 0; i < _item_list.getLength(); i++) {
      XMLElement _xml_elm = (XMLElement)_item_list.item(i);
      tag_name = _xml_elm.getTagName() != null ? _xml_elm.getTagName().toLowerCase() : "";
      if (tag_name.equals("binding_parameters"))
      {
        try {
          parsePredDynamicParameters(_xml_elm, _tm);
          return;
        } catch (Exception _ex) {
          throw new OMSException(MSBundle.getMsg("MAPVIEWER-00114"));
        }
      }
    }
  }

  /**
   * Builds an array parameter from a comma list, labeled with the upper-cased type name. int and
   * Integer elements go through foiUtil.getIntArray, double through getDoubleArray, and any other
   * element type is split on commas by Util.splitBy with no trimming here.
   */
  private static ArrayParameter parseLegacyArrayValue(String _value, String _type, String _tp)
    throws OMSException
  {
    ArrayParameter _ap = null;

    _value = _value.trim();

    if ((_tp.equalsIgnoreCase("int")) || (_tp.equalsIgnoreCase("Integer"))) {
      _ap = new ArrayParameter(_type.toUpperCase(), foiUtil.getIntArray(_value));
    }
    else if (_tp.equalsIgnoreCase("double")) {
      _ap = new ArrayParameter(_type.toUpperCase(), foiUtil.getDoubleArray(_value));
    }
    else {
      ArrayList _a = Util.splitBy(_value, ",");
      String[] _s = null;
      if ((_a == null) || (_a.size() == 0))
        _s = new String[0];
      else {
        _s = new String[_a.size()];
        for (int j = 0; j < _a.size(); j++) {
          _s[j] = ((String)_a.get(j));
        }
      }
      _ap = new ArrayParameter(_type.toUpperCase(), _s);
      _s = null;
    }

    return _ap;
  }

  /**
   * Builds an array parameter from elem children, each of which must have a text child. Numeric
   * entries that do not parse stay 0, so the elems 1, x and 3 give 1, 0 and 3.
   */
  private static ArrayParameter parseArrayValue(NodeList _list, String _type, String _tp)
    throws OMSException
  {
    Object _array = null;

    if ((_tp.equalsIgnoreCase("int")) || (_tp.equalsIgnoreCase("Integer")))
      _array = new int[_list.getLength()];
    else if (_tp.equalsIgnoreCase("double"))
      _array = new double[_list.getLength()];
    else {
      _array = new String[_list.getLength()];
    }

    for (int i = 0; i < _list.getLength(); i++) {
      String _value = ((XMLElement)_list.item(i)).getFirstChild().getNodeValue();
      if ((_tp.equalsIgnoreCase("int")) || (_tp.equalsIgnoreCase("Integer"))) {
        try {
          ((int[])_array)[i] = Integer.parseInt(_value);
        }
        catch (Exception _ex)
        {
        }
      }
      else if (_tp.equalsIgnoreCase("double")) {
        try {
          ((double[])_array)[i] = Double.parseDouble(_value);
        }
        catch (Exception ex)
        {
        }
      }
      else ((String[])_array)[i] = _value;
    }

    return new ArrayParameter(_type.toUpperCase(), _array);
  }

  /**
   * Acts only on hidden_info elements, whose children give parallel column and display-name
   * arrays; a child without a name is shown under its column name. Each call replaces any earlier
   * hidden-info arrays on the descriptor. Every child is cast to XMLElement, so it must be an
   * element.
   */
  private static void parseHiddenInfo(Node _node, ThemeDescriptor _tm)
  {
    if (_node.getNodeName().equalsIgnoreCase("hidden_info")) {
      NodeList _hl = _node.getChildNodes();
      if (_hl.getLength() > 0) {
        String[] _columns = new String[_hl.getLength()];
        String[] _names = new String[_hl.getLength()];
        for (int k = 0; k < _hl.getLength(); k++) {
          XMLElement _hv = (XMLElement)_hl.item(k);
          _columns[k] = _hv.getAttribute("column");
          _names[k] = _hv.getAttribute("name");
          if ((_names[k] == null) || (_names[k].length() == 0))
            _names[k] = _columns[k];
        }
        _tm.hiddenInfoColumns = _columns;
        _tm.hiddenInfoNames = _names;
      }
    }
  }
}
