/*
 * Sends WMS 1.1.1 and 1.3.0 requests to the wms servlet of a class-wide WebApp, over the mvdemo
 * data source and its base map DEMO_MAP. It checks the replies by content type, XML structure or
 * image pixels. XML replies go through valid, which checks 1.3.0 text against bundled OGC schemas
 * and then parses it, validating 1.1.1 text against its DTD; every reference resolves to a copy on
 * the class path. xpath then queries the parsed document. Images are decoded with ImageIO and
 * checked for width, corner colour and, through count, the number of pure red pixels.
 */
package oracle.lbs.webmapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.imageio.ImageIO;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import harness.WebApp;
import harness.WebApp.Reply;

import org.junit.ClassRule;
import org.junit.Test;
import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/** WMS requests sent to /wms, as a WMS client sends them, over the base map DEMO_MAP. */
public class WMSServletFilterTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /**
   * The shared GetMap prefix asks for THEME_CITIES at 350 by 200 pixels with default styles. Each
   * test appends BBOX, SRS and FORMAT.
   */
  static final String MAP = "wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&DATASOURCE=mvdemo&LAYERS=THEME_CITIES"
      + "&STYLES=&WIDTH=350&HEIGHT=200";

  /** An XML reply, parsed, and checked against the public OGC DTD (1.1.1) or schemas (1.3.0). */
  static Document valid(String xml, boolean v130) throws Exception
  {
    // Both 1.3.0 schemas go into one Schema, so a capabilities document and an exception report
    // both validate. A failure throws here, before any parsing.
    if (v130)
    {
      SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      sf.setResourceResolver((type, ns, publicId, systemId, base) -> new DOMInputImpl(publicId,
          ClassLoader.getSystemResource(systemId.replace("http://www.w3.org/", "w3c/")).toString(), base));
      sf.newSchema(new StreamSource[] { new StreamSource(ogc("1.3.0/capabilities_1_3_0.xsd")),
                                        new StreamSource(ogc("1.3.0/exceptions_1_3_0.xsd")) })
        .newValidator().validate(new StreamSource(new StringReader(xml)));
    }
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // DTD validation is on only for 1.1.1, because 1.3.0 text was already checked by schema.
    // Namespace awareness stays on for both versions.
    f.setValidating(!v130);
    f.setNamespaceAware(true);
    DocumentBuilder b = f.newDocumentBuilder();
    // The default handler ignores validation errors; rethrowing them here makes any DTD violation
    // fail the test.
    b.setErrorHandler(new DefaultHandler() {
      public void error(SAXParseException e) throws SAXParseException { throw e; }
    });
    // A DTD is found by the last segment of its systemId: one ending in "/x.dtd" is read from
    // ogc/wms/1.1.1/x.dtd.
    b.setEntityResolver((publicId, systemId) ->
        new InputSource(ogc("1.1.1/" + systemId.substring(systemId.lastIndexOf('/') + 1))));
    return b.parse(new InputSource(new StringReader(xml)));
  }

  static String ogc(String file)
  {
    // Returns the resource's URL as a string, the form that both StreamSource and InputSource
    // accept as a system id.
    return ClassLoader.getSystemResource("ogc/wms/" + file).toString();
  }

  static String xpath(Document d, String path) throws Exception
  {
    // Evaluates to a string. For a node path, this is the text of the first matching node in
    // document order, or "" when nothing matches.
    return XPathFactory.newInstance().newXPath().evaluate(path, d);
  }

  @Test
  public void capabilities111AlsoAsAdminRequestOfOms() throws Exception
  {
    Reply r = app.get("wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetCapabilities");
    assertTrue(r.toString(), r.contentType.startsWith("text/xml"));
    Document d = valid(r.text(), false);
    // The layer tree must nest the queryable THEME_CITIES inside DEMO_MAP, which sits inside the
    // data source layer mvdemo.
    assertEquals("THEME_CITIES", xpath(d, "//Layer[Name='mvdemo']/Layer[Name='DEMO_MAP']/Layer[@queryable='1']/Name"));
    assertEquals("EPSG:4326", xpath(d, "//Layer[Name='DEMO_MAP']/SRS"));
    // The href is matched by local name, whatever namespace the attribute carries.
    assertTrue(xpath(d, "//GetMap/DCPType/HTTP/Get/OnlineResource/@*[local-name()='href']").endsWith("/mapviewer/wms?"));

    // The same capabilities, requested from omserver as a non-map request, must list the same
    // layer under DEMO_MAP.
    d = valid(app.post("omserver", "xml_request",
        "<non_map_request><wms_capabilities_request version=\"1.1.1\"/></non_map_request>").text(), false);
    assertEquals("THEME_CITIES", xpath(d, "//Layer[Name='DEMO_MAP']/Layer/Name"));
  }

  @Test
  public void capabilities130() throws Exception
  {
    Reply r = app.get("wms?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetCapabilities");
    assertTrue(r.toString(), r.contentType.startsWith("text/xml"));
    Document d = valid(r.text(), true);
    // Every step matches on local-name() because WMS 1.3.0 elements are in the OGC WMS namespace,
    // which this XPath has no prefix for.
    assertEquals("THEME_CITIES", xpath(d, "//*[*[local-name()='Name']='DEMO_MAP']/*[local-name()='Layer']/*[local-name()='Name']"));
  }

  @Test
  public void getMapInFormatsWithBackgroundTransparencyAndCodes() throws Exception
  {
    // The corner pixel must be opaque green from BGCOLOR, fully transparent with TRANSPARENT=TRUE
    // (toHexString(0) is "0"), and opaque white for JPEG. The GIF corner is left unchecked.
    String[][] cases = { // FORMAT and more, content type, corner pixel (ARGB, hex)
        { "image/png&SRS=EPSG:4326&BGCOLOR=0x00FF00", "image/png", "ff00ff00" },
        { "image/png&SRS=SDO:8307&TRANSPARENT=TRUE", "image/png", "0" },
        { "image/jpeg&SRS=EPSG:4326", "image/jpeg", "ffffffff" },
        { "image/gif&SRS=EPSG:4326", "image/gif", null } };
    for (String[] c : cases)
    {
      // This BBOX maps 7 degrees onto 350 pixels and 4 degrees onto 200, so both axes run at 50
      // pixels per degree.
      Reply r = app.get(MAP + "&BBOX=-109,37,-102,41&FORMAT=" + c[0]);
      assertEquals(r.toString(), c[1], r.contentType);
      BufferedImage im = ImageIO.read(new ByteArrayInputStream(r.body));
      assertEquals(350, im.getWidth());
      if (c[2] != null)
        assertEquals(c[0], c[2], Integer.toHexString(im.getRGB(0, 0)));
      // JPEG is lossy, so its pixels need not hold the exact 0xFF0000 that count matches.
      if (!c[1].equals("image/jpeg"))
        assertTrue(c[0] + ": the towns' red markers", count(im, 0xFF0000) > 20);
    }
    // With no FORMAT given, the reply must still be PNG.
    Reply r = app.get(MAP + "&BBOX=-109,37,-102,41&SRS=EPSG:4326");
    assertEquals("no FORMAT: " + r, "image/png", r.contentType);
  }

  @Test
  public void getFeatureInfoAtAPoint() throws Exception
  {
    // Denver (-104.99, 39.74, ID 1) lies at pixel (201, 63) of the map; Boulder (ID 2) 40 km away
    String r = app.get(MAP.replace("GetMap", "GetFeatureInfo") + "&BBOX=-109,37,-102,41&SRS=EPSG:4326"
        + "&QUERY_LAYERS=THEME_CITIES&X=201&Y=63&INFO_FORMAT=text/xml&QUERY_TYPE=within_radius&RADIUS=20000").text();
    // At 50 pixels per degree, X=201 gives -109 + 4.02 = -104.98 and Y=63 gives 41 - 1.26 = 39.74.
    // The query point is therefore Denver itself, and only its ID may come back.
    assertTrue(r, r.contains("<GetFeatureInfo_Result>") && r.contains("<ID>1</ID>"));
    assertFalse(r, r.contains("<ID>2</ID>"));
  }

  @Test
  public void xmlRequestPassedThrough() throws Exception
  {
    // A native map_request posted to wms as XML_REQUEST must be answered with a PNG of the
    // requested 300-pixel width.
    Reply r = app.post("wms", "XML_REQUEST", "<map_request datasource=\"mvdemo\" basemap=\"DEMO_MAP\" width=\"300\" "
        + "height=\"200\" format=\"PNG_STREAM\"><center size=\"5\"><geoFeature><geometricProperty>"
        + "<Point srsName=\"SDO:8307\"><coordinates>-106.5,39.2</coordinates></Point></geometricProperty>"
        + "</geoFeature></center></map_request>");
    assertEquals(r.toString(), "image/png", r.contentType);
    assertEquals(300, ImageIO.read(new ByteArrayInputStream(r.body)).getWidth());
  }

  @Test
  public void errorsAsServiceExceptionReports() throws Exception
  {
    // The cases are a BBOX whose minimum x (-102) exceeds its maximum (-109), a GetStyles request,
    // and an unknown layer. The unknown layer is matched by its code, not by a message.
    String[][] cases = { // request, expected code or text
        { MAP + "&FORMAT=image/png&SRS=EPSG:4326&BBOX=-102,37,-109,41", WMSBundle.getMsg("MAPVIEWER-04517") },
        { "wms?SERVICE=WMS&VERSION=1.1.1&REQUEST=GetStyles", WMSBundle.getMsg("MAPVIEWER-04513") },
        { MAP.replace("THEME_CITIES", "NO_SUCH_THEME") + "&FORMAT=image/png&SRS=EPSG:4326&BBOX=-109,37,-102,41",
          "LayerNotDefined" } };
    for (String[] c : cases)
    {
      Reply r = app.get(c[0]);
      assertTrue(r.toString(), r.contentType.startsWith("application/vnd.ogc.se_xml"));
      // The first code attribute is concatenated with the first ServiceException text, so one
      // contains check matches either a code or a message.
      assertTrue(r.toString(), xpath(valid(r.text(), false), "concat(//@code, //ServiceException)").contains(c[1]));
    }
    // A 1.3.0 GetMap with a non-numeric BBOX. Its report is schema-checked and matched by local
    // name.
    String r = app.get("wms?SERVICE=WMS&VERSION=1.3.0&REQUEST=GetMap&LAYERS=THEME_CITIES&CRS=EPSG:4326&BBOX=a,b,c,d").text();
    assertTrue(r, xpath(valid(r, true), "//*[local-name()='ServiceException']").contains(WMSBundle.getMsg("MAPVIEWER-04502")));
  }

  /**
   * Counts pixels whose RGB, with alpha masked off, equals rgb exactly. The result is 0 when no
   * pixel matches.
   */
  static int count(BufferedImage im, int rgb)
  {
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
        if ((im.getRGB(x, y) & 0xFFFFFF) == rgb)
          n++;
    return n;
  }
}
