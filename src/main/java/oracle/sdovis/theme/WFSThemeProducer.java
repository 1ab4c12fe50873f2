/*
 * Sends a WFS 1.0.0 GetFeature request for the window and turns each featureMember of the
 * namespace-aware DOM reply into a styled feature. prepareData picks the constraint: feature ids,
 * an XML filter or a bounding box converted to the data SRID. A database connection is opened only
 * for that conversion, is passed to each feature's geometry mapping and is given back when
 * prepareData ends.
 */
package oracle.sdovis.theme;

import java.awt.geom.Rectangle2D;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.lbs.webmapserver.EPSG2SDO;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.MapMaker;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.WFSTheme;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the features of a WFS theme: a GetFeature request (by window, filter
 * or feature ids) to the server, its GML features turned into styled features.
 */
public class WFSThemeProducer extends AbstractFeatureDataProducer
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private final WFSTheme theme;
  private final WFSThemeDefinition def;

  public WFSThemeProducer(Theme owner)
  {
    super(owner);
    theme = (WFSTheme) owner;
    def = (WFSThemeDefinition) owner.getDefinition();
  }

  /** the SRID of the theme's SRS name (EPSG:n or SDO:n) */
  private int dataSrid()
  {
    String srs = def.getSrs();
    if (srs == null)
      return def.getSrid();
    // The code is the text after the last colon, so "EPSG:4326" and "urn:ogc:def:crs:EPSG::4326"
    // both give "4326". Only a name starting with EPSG goes through EPSG2SDO, and a null result
    // from it keeps the code. A null SRS or a non-numeric code falls back to the definition's
    // SRID.
    String code = srs.substring(srs.lastIndexOf(':') + 1).trim();
    try
    {
      if (srs.toUpperCase().startsWith("EPSG"))
      {
        String s = EPSG2SDO.EPSGtoSDO(code);
        return Integer.parseInt(s != null ? s : code);
      }
      return Integer.parseInt(code);
    }
    catch (NumberFormatException e)
    {
      return def.getSrid();
    }
  }

  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException
  {
    // Cleared first so that an earlier abort does not cut this load short.
    aborted = false;
    // Outside the theme's scale range the result is an empty feature set and no request is sent.
    if (!owner.checkScale(ctx))
      return setFeatures(new java.util.ArrayList());
    int srid = dataSrid(), master = ctx.getMasterSRID();
    String url = def.getServiceUrl();
    StringBuffer sb = new StringBuffer(url).append(url.indexOf('?') < 0 ? "?" : "&");
    Connection conn = null;
    try
    {
      sb.append("SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=")
        .append(URLEncoder.encode(def.getBaseTable(), "UTF-8"));
      // Feature ids take precedence over the query condition, which is used only when it starts
      // with "<" (an XML filter). A special window adds no BBOX, so no spatial constraint is sent.
      if (def.getFeatureIds() != null)
        sb.append("&FEATUREID=").append(URLEncoder.encode(String.join(",", def.getFeatureIds()), "UTF-8"));
      else if (theme.getQueryCondition() != null && theme.getQueryCondition().trim().startsWith("<"))
        sb.append("&FILTER=").append(URLEncoder.encode(theme.getQueryCondition(), "UTF-8"));
      else if (!MapMaker.isSpecial(window.getMinX(), window.getMinY(), window.getMaxX(), window.getMaxY()))
      {
        double[] w = { window.getMinX(), window.getMinY(), window.getMaxX(), window.getMaxY() };
        // The window is in the master SRID. It is converted only when both SRIDs are positive and
        // differ, which is also the only case that takes a connection.
        if (srid > 0 && master > 0 && srid != master)
        {
          conn = DSUtil.getDBConnection(ctx.getMasterDataSourceName(), ctx);
          w = Util.convertMBR(w, master, srid, conn);
        }
        sb.append("&BBOX=").append(w[0]).append(',').append(w[1]).append(',').append(w[2])
          .append(',').append(w[3]);
      }
      log.finer("WFS request: " + sb);
      URLConnection uc = new URL(sb.toString()).openConnection();
      // Caps the connect wait at 30 s and each read at 60 s, so a stalled server fails the
      // request.
      uc.setConnectTimeout(30000);
      uc.setReadTimeout(60000);
      Document doc;
      try (InputStream in = uc.getInputStream())
      {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        // External entities and DTDs are not fetched while the reply is parsed.
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        doc = f.newDocumentBuilder().parse(in);
      }
      ArrayList list = new ArrayList();
      // The "*" namespace matches featureMember in any namespace, and the abort flag is checked
      // before each member.
      NodeList members = doc.getElementsByTagNameNS("*", "featureMember");
      for (int i = 0; i < members.getLength() && !aborted; i++)
      {
        Element fe = firstElement(members.item(i));
        StyledFeature sf = fe == null ? null : feature(fe, srid, ctx, conn);
        if (sf != null)
          list.add(sf);
      }
      return setFeatures(list);
    }
    catch (Exception e)
    {
      // Any failure, including parse and I/O errors, becomes a DataException that carries the
      // request URL.
      throw new DataException("WFS request failed: " + sb, e);
    }
    finally
    {
      if (conn != null)
        DSUtil.closeDBConnection(conn, ctx.getMasterDataSourceName());
    }
  }

  /**
   * Skips the text and comment nodes between elements, and returns null when n has no element
   * child.
   */
  private static Element firstElement(Node n)
  {
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE)
        return (Element) c;
    return null;
  }

  /* a styled feature of a GML feature element */
  private StyledFeature feature(Element fe, int srid, VisContext ctx, Connection conn) throws Exception
  {
    StyledFeature sf = new StyledFeature();
    String fid = fe.getAttribute("fid");
    // getAttribute returns an empty string when fid is missing, so the GML id attribute is tried
    // next.
    if (fid.length() == 0)
      fid = fe.getAttributeNS("http://www.opengis.net/gml", "id");
    sf.setID(fid);
    String[] attrs = theme.getAttributes();
    Field[] fields = attrs == null ? null : new Field[attrs.length];
    JGeometry g = null;
    for (Node c = fe.getFirstChild(); c != null; c = c.getNextSibling())
    {
      if (c.getNodeType() != Node.ELEMENT_NODE)
        continue;
      String name = c.getLocalName() != null ? c.getLocalName() : c.getNodeName();
      Element ge = firstElement(c);
      // The first child that wraps an element and matches the geometry column becomes the
      // geometry; when no column is set, any such child matches. The other children are read as
      // properties.
      if (g == null && ge != null && (def.getGeomColumn() == null || name.equalsIgnoreCase(def.getGeomColumn())))
      {
        g = GML.fromNodeToGeometry(ge);
        continue;
      }
      String text = c.getTextContent() == null ? null : c.getTextContent().trim();
      // A property can be both the label and an attribute. Attributes are matched
      // case-insensitively and keep the theme's order, and unmatched ones stay null.
      if (name.equalsIgnoreCase(theme.getLabelColumn()))
        sf.setLabel(text);
      for (int i = 0; attrs != null && i < attrs.length; i++)
        if (name.equalsIgnoreCase(attrs[i]))
          fields[i] = new Field(attrs[i], text);
    }
    JSDOGeometry jg = toMap(g, srid, ctx, conn);
    // Features for which toMap returns null are dropped.
    if (jg == null)
      return null;
    sf.setGeometry(jg);
    sf.setDataSource(ctx.getMasterDataSourceName());
    sf.setFeatureStyleName(theme.getFeatureStyleName());
    sf.setLabelStyleName(theme.getLabelStyleName());
    sf.setRenderableAttributes(fields);
    sf.setIdentifiableAttributes(fields);
    sf.setAllowNakedPoints(owner.getDecorator().allowNakedPoints);
    return sf;
  }
}
