/*
 * Drives the /foi endpoint of the embedded web application with form POSTs, the way its JavaScript
 * client does, and checks the JSON, text and image answers. One WebApp rule per class starts the
 * server over a database filled from the map and FOI scripts. A JDK HttpServer started in
 * @BeforeClass serves a GeoRSS feed, a WFS and a held-back copy of the feed on a free port. Small
 * helpers turn a reply into a JSON map, its foiarray, a sorted id list or a number, and each one
 * asserts status 200 before it parses. The abort test sets the two static latches that the
 * /slow.xml handler uses, so it must set them before that handler runs.
 */
package oracle.lbs.foi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import harness.WebApp;
import harness.WebApp.Reply;

import outside.FeatureServer;

import org.eclipse.jetty.util.ajax.JSON;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The requests of the features-of-interest server, sent to /foi as its JavaScript client sends them. */
public class FOIServletTest {
  /**
   * One web application and database serve every test of the class, so a data source added in one
   * test stays for the tests after it.
   */
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql", "oracle/lbs/foi/foi.sql");

  /** The outside servers' stand-in on the files here: /georss.xml (a GeoRSS feed), /wfs (towns.gml). */
  static HttpServer outside;
  /**
   * Null until themeIdsAndAbortingARunningTheme creates them; only that test asks for /slow.xml,
   * so the handler never sees them unset.
   */
  static CountDownLatch feedAsked, feedRelease;

  @BeforeClass
  public static void startOutsideServers() throws Exception {
    // The FOI server comes up after the web application, so this polls every 100 ms for up to 60
    // s; the assertion runs before each sleep and fails the class once the time is over.
    for (long until = System.currentTimeMillis() + 60000; FOIServlet.getFOIServer() == null; Thread.sleep(100))
      assertTrue("the FOI server did not start", System.currentTimeMillis() < until);
    // The folder is found through the georss.xml resource, so the outside server serves the test
    // resources wherever the build puts them; port 0 is read back later in outsideURL.
    Path folder = Paths.get(FOIServletTest.class.getResource("georss.xml").toURI()).getParent();
    outside = FeatureServer.start(0, folder);
    // Counts feedAsked so the test knows the theme is now waiting on the feed, then holds the
    // answer until feedRelease opens or 20 s pass; an interrupt only ends the wait early, and the
    // feed is still sent.
    outside.createContext("/slow.xml", ex -> { // georss.xml, once the test lets it
      feedAsked.countDown();
      try {
        feedRelease.await(20, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
      }
      byte[] body = Files.readAllBytes(folder.resolve("georss.xml"));
      // The length is given up front, so the body goes out with a fixed Content-Length rather than
      // chunked.
      ex.sendResponseHeaders(200, body.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(body);
      }
    });
  }

  @AfterClass
  public static void stopOutsideServers() {
    outside.stop(0);
  }

  static String outsideURL(String path) {
    return "http://localhost:" + outside.getAddress().getPort() + path;
  }

  /**
   * Parameters are name, value pairs, sent as a UTF-8 form body to /mapviewer/foi.
   */
  static Reply foi(String... params) throws Exception {
    return app.post("foi", params);
  }

  /**
   * Jetty's JSON parser gives objects as Map, arrays as Object[] and whole numbers as Long, which
   * is why the tests cast this way and compare gtype with 2001L.
   */
  static Map json(Reply r) {
    assertEquals(r.toString(), 200, r.status);
    return (Map)JSON.parse(r.text());
  }

  static Object[] fois(Reply r) {
    return (Object[])json(r).get("foiarray");
  }

  /**
   * Sorts the ids so the order of foiarray does not matter; for example ids "4", "1", "2" give
   * "1,2,4".
   */
  static String ids(Object[] fois) {
    String[] ids = new String[fois.length];
    for (int i = 0; i < ids.length; i++)
      ids[i] = (String)((Map)fois[i]).get("id");
    Arrays.sort(ids);
    return String.join(",", ids);
  }

  /**
   * Fetches the image URL from an answer directly, not through WebApp, because that URL is
   * absolute.
   */
  static BufferedImage image(String url) throws Exception {
    try (InputStream in = new URL(url).openStream()) {
      return ImageIO.read(in);
    }
  }

  static double number(Object o) {
    return ((Number)o).doubleValue();
  }

  @Test
  public void predefinedThemeOfPointsAndOfAreas() throws Exception {
    // The bbox is minX:minY:maxX:maxY in the coordinates of dstsrid, here longitude and latitude.
    Object[] towns = fois(foi("request", "getfoi", "theme", "mvdemo.THEME_CITIES", "bbox", "-109:38:-104.7:40.5",
                              "width", "430", "height", "250", "dstsrid", "8307"));
    assertEquals("1,2,4", ids(towns)); // Pueblo lies east of the window
    for (Object o : towns) {
      Map t = (Map)o;
      assertEquals(2001L, t.get("gtype"));
      BufferedImage marker = image((String)t.get("img"));
      // The answer's w must match the width of the marker image that its img URL serves.
      assertEquals(number(t.get("w")), marker.getWidth(), 0);
      if (t.get("id").equals("1"))
        assertArrayEquals(new double[] { -104.99, 39.74 }, new double[] { number(t.get("x")), number(t.get("y")) }, 1e-9);
    }

    Map parks = json(foi("request", "getfoi", "theme", "mvdemo.THEME_PARKS", "bbox", "-107:38.5:-105:41",
                         "width", "200", "height", "250", "dstsrid", "8307"));
    assertArrayEquals(new Object[] { "Park" }, (Object[])parks.get("attrnames"));
    Object[] areas = (Object[])parks.get("foiarray");
    assertEquals("1,2", ids(areas));
    // The two parks may come back in either order, so this picks whichever one has id 1.
    Map north = (Map)areas[((Map)areas[0]).get("id").equals("1") ? 0 : 1];
    assertArrayEquals(new Object[] { "North Park" }, (Object[])north.get("attrs"));
    // the image shows the area at 100 pixels a degree; the image map outlines it in the map's pixels
    BufferedImage img = image((String)north.get("img"));
    assertEquals(60, img.getWidth(), 3);
    assertEquals(50, img.getHeight(), 3);
    String[] xy = ((String)north.get("area")).split(",");
    // area lists x,y pairs: even indexes are x and must lie within 31 of 80, odd indexes are y and
    // must lie within 31 of 45.
    for (int i = 0; i < xy.length; i++)
      assertEquals(north.toString(), i % 2 == 0 ? 80 : 45, Integer.parseInt(xy[i]), 31);
  }

  @Test
  public void withoutDstsridTheAnswerDoesNotHangOnAnEarlierRequest() throws Exception {
    String[] plain = { "request", "getfoi", "theme", "mvdemo.THEME_CITIES", "bbox", "-109:38:-104:41",
                       "width", "500", "height", "300" };
    String towns = ids(fois(foi(plain)));
    assertEquals("1,2,3,4", towns);
    // A request in another coordinate system (3857, in metres) comes between the two plain ones;
    // the third answer must still give the same towns as the first.
    foi("request", "getfoi", "theme", "mvdemo.THEME_CITIES", "bbox", "-12100000:4400000:-11500000:5000000",
        "width", "300", "height", "300", "dstsrid", "3857");
    assertEquals(towns, ids(fois(foi(plain))));
  }

  @Test
  public void jdbcThemeOnlyWhereTheDataSourceAllowsIt() throws Exception {
    // The %s takes the data source name; &gt; is the escaped > inside the XML attribute text, so
    // the query keeps towns with POP over 100000.
    String theme = "<themes><theme name=\"BIG_TOWNS\"><jdbc_query datasource=\"%s\" spatial_column=\"LOCATION\" "
        + "key_column=\"ID\" render_style=\"M.CITY\" jdbc_srid=\"8307\">SELECT ID, CITY, LOCATION FROM CITIES "
        + "WHERE POP &gt; 100000</jdbc_query></theme></themes>";
    Reply refused = foi("request", "getfoi", "theme", String.format(theme, "mvdemo"), "bbox", "-110:37:-104:41",
                        "width", "600", "height", "400");
    assertTrue(refused.toString(), refused.text().contains("<oms_error>")
               && refused.text().contains("JDBC theme based FOI support is disabled"));

    // Adds a second data source over the same class database (its sid) with
    // allow_jdbc_theme_based_foi set to true, so the same theme through "open" is answered.
    String added = app.postAsAdmin("mapadmin", "xml_request", "<non_map_request><add_data_source name=\"open\" "
        + "jdbc_host=\"localhost\" jdbc_port=\"1521\" jdbc_sid=\"" + app.db.sid() + "\" jdbc_user=\"mvdemo\" "
        + "jdbc_password=\"mvdemo\" jdbc_mode=\"thin\" allow_jdbc_theme_based_foi=\"true\"/></non_map_request>").text();
    assertTrue(added, added.contains("succeed=\"true\""));
    assertEquals("1,2,3", ids(fois(foi("request", "getfoi", "theme", String.format(theme, "open"),
                                       "bbox", "-110:37:-104:41", "width", "600", "height", "400"))));
  }

  @Test
  public void highlightOnlyTheFeaturesTouchingAGeometry() throws Exception {
    // With hilite, param1 is read as a geometry: an SDO rectangle (interpretation 3) from
    // (-105.5,39.5) to (-104.5,40.5), so only the towns inside it come back.
    Object[] hits = fois(foi("request", "getfoi", "theme", "mvdemo.THEME_CITIES", "hilite", "yes",
                             "bbox", "-110:37:-104:41", "width", "600", "height", "400", "paramnum", "1",
                             "param1", "SDO_GEOMETRY(2003,8307,NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY(-105.5,39.5,-104.5,40.5))",
                             "paramtype1", "geometry"));
    assertEquals("1,2", ids(hits)); // Denver and Boulder
  }

  @Test
  public void boundingThemeRecentersOrZoomsToItsFeatures() throws Exception {
    // recenteronly keeps the 20 by 20 degree window and moves its centre to the centre of the
    // towns: (-108.55 + -104.61) / 2 = -106.58 and (38.25 + 40.01) / 2 = 39.13, giving
    // -116.58..-96.58 by 29.13..49.13.
    Map recentered = json(foi("request", "getfoi", "theme", "mvdemo.THEME_CITIES", "boundingtheme", "yes",
                              "recenteronly", "yes", "mapcache", "mvdemo.DEMO_TILES", "bbox", "-120:30:-100:50",
                              "width", "400", "height", "400"));
    // the window keeps its size, centered on the towns (-108.55..-104.61, 38.25..40.01)
    double[] mbr = new double[4];
    for (int i = 0; i < 4; i++)
      mbr[i] = number(((Object[])recentered.get("mbr"))[i]);
    assertArrayEquals(new double[] { -116.58, 29.13, -96.58, 49.13 }, mbr, 1e-9);

    Map zoomed = json(foi("request", "getfoi", "theme", "mvdemo.THEME_CITIES", "boundingtheme", "yes",
                          "mapcache", "mvdemo.DEMO_TILES", "mapwinwidth", "512", "mapwinheight", "512",
                          "bbox", "-120:30:-100:50", "width", "512", "height", "512"));
    // Without recenteronly the answer picks a zoom level of the map cache and an mbr that must
    // contain the towns' whole extent.
    int level = (int)number(zoomed.get("zoomlevel"));
    Object[] m = (Object[])zoomed.get("mbr");
    assertTrue(zoomed.toString(), level >= 0 && level < 3);
    assertTrue(zoomed.toString(), number(m[0]) <= -108.55 && number(m[1]) <= 38.25 && number(m[2]) >= -104.61
               && number(m[3]) >= 40.01);
    assertEquals(4, ((Object[])zoomed.get("foiarray")).length);
  }

  @Test
  public void figureAsSavedImageAndAsStream() throws Exception {
    // A closed ring of five vertices (interpretation 1), the one-degree square from -105,39 to
    // -104,40.
    String square = "SDO_GEOMETRY(2003,8307,NULL,SDO_ELEM_INFO_ARRAY(1,1003,1),"
        + "SDO_ORDINATE_ARRAY(-105,39,-104,39,-104,40,-105,40,-105,39))";
    Map fig = json(foi("request", "getfig", "figord", square, "figstyle", "mvdemo.C.BLUE", "width", "100",
                       "height", "50", "srcsrid", "8307", "dstsrid", "3857"));
    assertEquals(2003L, fig.get("gtype"));
    String img = (String)fig.get("img");
    assertTrue(fig.toString(), img.contains("/images/fig/" + fig.get("id") + ".png?"));
    assertEquals(number(fig.get("w")), image(img).getWidth(), 0);
    // the figure was converted to the map's coordinate system, and the answer says where it went
    String g = (String)fig.get("geometry");
    assertTrue(g, g.startsWith("SDO_GEOMETRY(2003,3857,"));
    // -105 degrees on the 3857 Mercator map is -105 × 111319.49 ≈ -11688546.5 metres, the square's
    // minimum x.
    assertEquals(-11688546.5, foiUtil.stringToGeometry(g).getMBR()[0], 1);

    // getfigimage streams the PNG in the reply itself instead of answering with a URL of a saved
    // image.
    Reply stream = foi("request", "getfigimage", "figord", square, "figstyle", "mvdemo.C.BLUE", "width", "100",
                       "height", "50", "format", "png8");
    assertEquals("image/png", stream.contentType);
    BufferedImage streamed = ImageIO.read(new ByteArrayInputStream(stream.body));
    assertTrue(streamed.getWidth() >= 100 && streamed.getHeight() >= 50);
    assertEquals(0xFF8080FF, streamed.getRGB(streamed.getWidth() / 2, streamed.getHeight() / 2)); // the fill
  }

  @Test
  public void pointSymbolRenderedOnceThenServedFromItsFile() throws Exception {
    // getpoiimage renders the style into a file under images/foi; the second request must give the
    // very same bytes back.
    Reply first = foi("request", "getpoiimage", "poistyle", "mvdemo.M.CITY", "width", "20", "height", "16");
    assertEquals("image/png", first.contentType);
    BufferedImage symbol = ImageIO.read(new ByteArrayInputStream(first.body));
    assertEquals(22, symbol.getWidth()); // with the marker's stroke on each side
    // Exactly one saved symbol file must have a name starting with p_20_16_S.
    String[] saved = app.root().resolve("images/foi").toFile().list((d, n) -> n.startsWith("p_20_16_S"));
    assertEquals(1, saved.length);
    assertArrayEquals(first.body, foi("request", "getpoiimage", "poistyle", "mvdemo.M.CITY", "width", "20",
                                      "height", "16").body);
  }

  @Test
  public void lengthAndArea() throws Exception {
    // Length of the line from (0,0) to (3,4): sqrt(9 + 16) = 5.
    assertEquals(5, number(foi("request", "getlength", "figord",
        "SDO_GEOMETRY(2002,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,2,1),SDO_ORDINATE_ARRAY(0,0,3,4))")), 1e-9);
    // The rectangle from (1,1) to (3,3) has area 2 × 2 = 4.
    assertEquals(4, number(foi("request", "getarea", "figord",
        "SDO_GEOMETRY(2003,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY(1,1,3,3))")), 1e-9);
    // one degree of the parallel at 60 degrees north, on a Mercator map: 111 km there, 56 km on earth
    String line = "SDO_GEOMETRY(2002,3857,NULL,SDO_ELEM_INFO_ARRAY(1,2,1),SDO_ORDINATE_ARRAY(0,8399737.89,111319.49,8399737.89))";
    assertEquals(111.32, number(foi("request", "getlength", "figord", line, "unit", "KM")), 0.01);
    assertEquals(55.8, number(foi("request", "getlength", "figord", line, "unit", "KM", "togeodetic", "yes")), 0.1);
    // A one-degree square at the equator on WGS 84: about 111.3 × 110.6 km, checked against 12308
    // with a tolerance of 10.
    assertEquals(12308, number(foi("request", "getarea", "unit", "SQ_KM", "figord",
        "SDO_GEOMETRY(2003,8307,NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY(0,0,1,1))")), 10);
  }

  /**
   * An overload for replies whose body is a bare number; it asserts status 200 and parses the
   * trimmed text.
   */
  static double number(Reply r) {
    assertEquals(r.toString(), 200, r.status);
    return Double.parseDouble(r.text().trim());
  }

  @Test
  public void themeIdsAndAbortingARunningTheme() throws Exception {
    String id1 = foi("request", "getthemeid").text().trim(), id2 = foi("request", "getthemeid").text().trim();
    // Theme ids look like prefix_counter, and two requests in a row give the same prefix and the
    // next counter; for example "12_5" then "12_6".
    assertTrue(id1 + " " + id2, id1.matches("\\d+_\\d+") && id2.equals(id1.substring(0, id1.indexOf('_') + 1)
               + (Integer.parseInt(id1.substring(id1.indexOf('_') + 1)) + 1)));
    // With callback_id the answer is wrapped as a JavaScript call of that name.
    assertEquals("cb(\"aborted\");", foi("request", "abort", "tid", id1, "callback_id", "cb").text().trim());
    // A callback_id that is not a plain name must not be echoed as the start of the answer.
    assertFalse(foi("request", "abort", "tid", id1, "callback_id", "cb;cb").text().startsWith("cb;cb("));

    // a theme whose feed is slow is aborted while it waits: it answers no features
    feedAsked = new CountDownLatch(1);
    feedRelease = new CountDownLatch(1);
    AtomicReference<Reply> answer = new AtomicReference<Reply>();
    Thread request = new Thread(() -> {
      try {
        answer.set(foi("request", "getfoi", "tid", id2, "datasource", "mvdemo", "theme", "__georss__" + outsideURL("/slow.xml"),
                       "bbox", "-110:37:-104:41", "width", "600", "height", "400"));
      } catch (Exception e) {
      }
    });
    request.start();
    // Once the feed has been asked for, the theme is known to be running and waiting on the feed.
    assertTrue(feedAsked.await(20, TimeUnit.SECONDS));
    Thread abort = new Thread(() -> {
      try {
        foi("request", "abort", "tid", id2);
      } catch (Exception e) {
      }
    });
    abort.start();
    // Gives the abort time to reach the server before the feed is released, so the abort lands
    // while the theme still waits.
    Thread.sleep(500);
    feedRelease.countDown();
    abort.join(20000);
    request.join(20000);
    // The aborted theme must answer with an empty foiarray; the joins are limited to 20 s each, so
    // a hang fails here instead of blocking the build.
    assertEquals(0, fois(answer.get()).length);
  }

  @Test
  public void featuresOfAGeoRSSFeedAndOfAWFSServer() throws Exception {
    // The __georss__ prefix makes the theme the feed at the given URL; its items use their names
    // as ids.
    Object[] feed = fois(foi("request", "getfoi", "datasource", "mvdemo", "theme", "__georss__" + outsideURL("/georss.xml"),
                             "bbox", "-110:37:-104:41", "width", "600", "height", "400"));
    assertEquals("Aspen,Durango", ids(feed));
    // A WFS theme is given inline as XML, with service_url pointing at the outside server's /wfs;
    // feature ids come back as towns.N.
    String wfs = "<themes><theme name=\"TOWNS\"><wfs_feature_request service_url=\"" + outsideURL("/wfs") + "\" "
        + "srs=\"SDO:8307\" feature_name=\"towns\" spatial_column=\"location\" render_style=\"M.CITY\" "
        + "label_column=\"name\" feature_attributes=\"name\"/></theme></themes>";
    Object[] towns = fois(foi("request", "getfoi", "theme", wfs, "bbox", "-110:37:-104:41", "width", "600",
                              "height", "400"));
    assertEquals("towns.1,towns.2", ids(towns));
  }

  @Test
  public void errorsAnsweredAsOmsError() throws Exception {
    // An unknown request, a negative width and an unknown theme must each be answered as text/xml
    // with an oms_error.
    for (String[] request : new String[][] {
           { "request", "nosuch" },
           { "request", "getfoi", "theme", "mvdemo.THEME_CITIES", "width", "-3" },
           { "request", "getfoi", "theme", "mvdemo.NO_SUCH_THEME", "bbox", "-110:37:-104:41", "width", "60", "height", "40" } }) {
      Reply r = foi(request);
      assertTrue(r.toString(), r.contentType.startsWith("text/xml") && r.text().contains("<oms_error>"));
    }
    // Without width and height, an unknown theme gives the general FOI error text.
    assertTrue(foi("request", "getfoi", "theme", "mvdemo.NO_SUCH_THEME", "bbox", "-110:37:-104:41").text()
               .contains("Error processing an FOI request."));
  }
}
