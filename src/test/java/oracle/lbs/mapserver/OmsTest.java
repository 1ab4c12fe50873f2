/*
 * Covers the /omserver requests open to any user: the version and system info GET requests, style
 * images, base and feature maps, and info requests, each checked by status, content type or
 * decoded pixels. count gives exact colour matches. BASE_MAP_REQUEST is shared with OmsAdminTest.
 * One test inserts two style rows into the database before asking for that style's image, and
 * another checks that failed map requests hand their mappers back.
 */
package oracle.lbs.mapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import harness.WebApp;
import harness.WebApp.Reply;
import oracle.lbs.mapserver.core.InfoWorker;
import oracle.lbs.mapserver.core.RealWorker;

import org.junit.ClassRule;
import org.junit.Test;

/** The requests of the map server that need no admin role, sent to /omserver. */
public class OmsTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /** A map request of the base map DEMO_MAP around the four towns. */
  static final String BASE_MAP_REQUEST =
    "<map_request datasource=\"mvdemo\" basemap=\"DEMO_MAP\" width=\"300\" height=\"200\" " +
    "bgcolor=\"#ffffff\" format=\"PNG_STREAM\"><center size=\"5\"><geoFeature><geometricProperty>" +
    "<Point srsName=\"SDO:8307\"><coordinates>-106.5,39.2</coordinates></Point>" +
    "</geometricProperty></geoFeature></center></map_request>";

  @Test
  public void version() throws Exception
  {
    Reply r = app.get("omserver?getv=1");
    assertEquals(200, r.status);
    assertTrue(r.toString(), r.text().contains("11.1.1"));
  }

  @Test
  public void builtInLogoDecodedAtStart() throws Exception
  {
    // Reads the logo from the config of the running server and checks its decoded width.
    assertEquals(116, RealWorker.getConfig().logoImage.getWidth(null));
  }

  @Test
  public void systemInfoShowsPathsToAdminsOnly() throws Exception
  {
    String open = app.get("omserver?getsysinfo=1").text();
    assertTrue(open.contains("java.version"));
    assertFalse(open.contains("java.home"));
    // The admin form posts getsysinfo to /mapadmin, whose reply must include the java.home path
    // that the open reply hides.
    assertTrue(app.postAsAdmin("mapadmin", "getsysinfo", "1").text().contains("java.home"));
  }

  @Test
  public void styleImageAsStreamAndAsURL() throws Exception
  {
    // The _url formats reply with text holding a URL, and the image is then fetched from it; the
    // stream formats carry the image itself with an image content type.
    for (String f : new String[] { "png", "gif", "png_url", "gif_url" })
    {
      Reply r = app.get("omserver?sty=M.CITY&ds=mvdemo&w=30&h=20&bg=ffffff&f=" + f);
      BufferedImage im;
      if (f.endsWith("_url"))
      {
        assertTrue(r.contentType, r.contentType.startsWith("text/plain"));
        im = ImageIO.read(new URL(r.text().trim()));
      }
      else
      {
        assertEquals("image/" + f, r.contentType);
        im = ImageIO.read(new ByteArrayInputStream(r.body));
      }
      assertEquals(f, 30, im.getWidth());
      assertTrue(f, count(im, 0xFF0000) > 0);
    }
  }

  /** A marker style drawing glyph 'A' (a filled shape) of a TrueType font stored as a TTF row. */
  @Test
  public void markerStyleWithTrueTypeFontFromDatabase() throws Exception
  {
    try (Connection c = app.db.connection(); PreparedStatement ps = c.prepareStatement(
           "INSERT INTO USER_SDO_STYLES (NAME, TYPE, DEFINITION, IMAGE) VALUES (?, ?, ?, ?)"))
    {
      ps.setString(1, "F.TINY");
      ps.setString(2, "TTF");
      // The font row has no definition, only the TTF bytes in IMAGE.
      ps.setString(3, null);
      ps.setBytes(4, Files.readAllBytes(Paths.get("src/test/resources/oracle/xdo/generator/pdf/tiny.ttf")));
      ps.executeUpdate();
      ps.setString(1, "M.TINY_A");
      ps.setString(2, "MARKER");
      // The marker draws character code 65 of F.TINY at 20 x 20 in blue.
      ps.setString(3, "<svg width=\"1in\" height=\"1in\"><g class=\"marker\" style=\"width:20;height:20;" +
        "fill:#0000FF\"><ttfSymbol fontName=\"F.TINY\" charCode=\"65\"/></g></svg>");
      // The statement is reused, and JDBC keeps earlier parameter values bound, so the image must
      // be set to null or the second row would get the font bytes.
      ps.setBytes(4, null);
      ps.executeUpdate();
    }
    Reply r = app.get("omserver?sty=M.TINY_A&ds=mvdemo&w=30&h=30&bg=ffffff&f=png");
    assertEquals(r.toString(), "image/png", r.contentType);
    // More than 100 of the 900 pixels must be blue, which a filled glyph gives.
    assertTrue("the glyph's blue pixels", count(ImageIO.read(new ByteArrayInputStream(r.body)), 0x0000FF) > 100);
  }

  @Test
  public void baseMapAsPNGStream() throws Exception
  {
    Reply r = app.post("omserver", "xml_request", BASE_MAP_REQUEST);
    assertEquals(r.toString(), "image/png", r.contentType);
    BufferedImage im = ImageIO.read(new ByteArrayInputStream(r.body));
    assertEquals(300, im.getWidth());
    assertEquals(200, im.getHeight());
    assertTrue("the towns' red markers", count(im, 0xFF0000) > 20);
  }

  /** A map image too large to be made gives an error, and its mapper goes back to the pool. */
  @Test
  public void mapperFreedWhenTheImageCannotBeMade() throws Exception
  {
    // Three failing requests followed by an expected count of 3 mean that a mapper kept by any
    // failure would show up as a lower count.
    String big = BASE_MAP_REQUEST.replace("width=\"300\" height=\"200\"", "width=\"50000\" height=\"50000\"");
    for (int i = 0; i < 3; i++)
      assertTrue(app.post("omserver", "xml_request", big).text().contains("<oms_error>"));
    assertTrue(app.post("omserver", "xml_request", "<non_map_request><number_available_mappers " +
      "data_source=\"mvdemo\"/></non_map_request>").text().contains("count=\"3\""));
  }

  @Test
  public void geoFeatureWithInlineStyleAsPNGURL() throws Exception
  {
    Reply r = app.post("omserver", "xml_request",
      "<map_request datasource=\"mvdemo\" width=\"300\" height=\"200\" bgcolor=\"#ffffff\" " +
      "format=\"PNG_URL\"><box srsName=\"SDO:8307\"><coordinates>-110,37 -103,41</coordinates></box>" +
      "<geoFeature render_style=\"V.GREEN\"><geometricProperty><Polygon srsName=\"SDO:8307\">" +
      "<outerBoundaryIs><LinearRing><coordinates>-108,38 -105,38 -105,40 -108,40 -108,38</coordinates>" +
      "</LinearRing></outerBoundaryIs></Polygon></geometricProperty></geoFeature>" +
      "<styles><style name=\"V.GREEN\"><svg width=\"1in\" height=\"1in\"><g class=\"color\" " +
      "style=\"stroke:#000000;fill:#00FF00\"><rect width=\"50\" height=\"50\"/></g></svg></style></styles>" +
      "</map_request>");
    // PNG_URL replies with a map_response whose url attribute points at the image; &amp; is
    // unescaped because the URL sits inside an XML attribute.
    Matcher m = Pattern.compile("url=\"([^\"]+)\"").matcher(r.text());
    assertTrue(r.toString(), r.text().contains("<map_response") && m.find());
    BufferedImage im = ImageIO.read(new URL(m.group(1).replace("&amp;", "&")));
    assertTrue("the green polygon", count(im, 0x00FF00) > 3000);
  }

  @Test
  public void infoRequestBySQLAndByRadius() throws Exception
  {
    // &gt; is escaped because the SQL sits inside XML; with a bound of 100000, Boulder and Pueblo
    // must come back and Grand Junction must not.
    String sql = app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\">" +
      "select city, pop from cities where pop &gt; 100000 order by city</info_request>").text();
    assertTrue(sql, sql.contains("<ROWSET") && sql.contains("Boulder") && sql.contains("Pueblo"));
    assertFalse(sql.contains("Grand Junction"));

    // Within 50 km of -105.1, 39.9 lie Denver and Boulder, but not Pueblo.
    String near = app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\" type=\"spatial\">" +
      "<theme name=\"THEME_CITIES\" attr_columns=\"city\"/>" +
      "<query_within_radius radius=\"50\" unit=\"km\">-105.1,39.9</query_within_radius></info_request>").text();
    assertTrue(near, near.contains("Denver") && near.contains("Boulder"));
    assertFalse(near.contains("Pueblo"));

    // the workspace of a request stays with it: a later query on the data source runs in LIVE
    String ws = app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\" workspace_name=\"PLAN\">" +
      "select dbms_wm.getworkspace() ws from dual</info_request>").text();
    assertTrue(ws, ws.contains("PLAN"));
    // Run directly on the same data source, the query's result at row 1, column 0 must be LIVE.
    assertEquals("LIVE", InfoWorker.processDirectInfoRequest("mvdemo", "select dbms_wm.getworkspace() from dual", null)[1][0]);
  }

  /** The pixels of an RGB colour. */
  static int count(BufferedImage im, int rgb)
  {
    // Matches only the low 24 bits, so alpha is ignored, and a pixel counts only on an exact
    // colour match.
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
        if ((im.getRGB(x, y) & 0xFFFFFF) == rgb)
          n++;
    return n;
  }
}
