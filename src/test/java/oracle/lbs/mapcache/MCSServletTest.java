/*
 * Drives the tile server's HTTP interface at mcserver end to end, through one application whose
 * SQL scripts load the map data and the DEMO_TILES layer. Before any test runs, awaitTileServer
 * waits on the servlet's static server until the layer is ready for this application. The tests
 * build each query from LAYER through send or get and decode image replies with image. They
 * compare tiles by counting exact red marker pixels with red, so one tile can be checked whether
 * it is fetched by mesh code, point, column/row or URL, or cut from a stitched map.
 */
package oracle.lbs.mapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import harness.WebApp;
import harness.WebApp.Reply;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The requests of the map tile server's users, sent to /mcserver. */
public class MCSServletTest
{
  /**
   * One application serves every test in the class, and the two scripts supply the data and tile
   * layer that every request names.
   */
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql", "oracle/lbs/mapcache/tilelayer.sql");

  /**
   * The request name fills the placeholder, and callers append their own parameters after the
   * trailing ampersand, so params may be empty.
   */
  static final String LAYER = "request=%s&data_source=mvdemo&map_tile_layer=demo_tiles&";

  /**
   * Runs once before the tests, so no request races the tile server's startup.
   */
  @BeforeClass
  public static void awaitTileServer() throws Exception
  {
    awaitTileServer(app);
  }

  /**
   * Waits until the application's tile server (started on a thread of its own; an application
   * started before in this JVM shares the classes) has the layer DEMO_TILES in its folder, and
   * that thread has loaded the admin tasks.
   */
  public static void awaitTileServer(WebApp app) throws Exception
  {
    // The loop keeps polling every 100 ms while any of four things holds: there is no server yet,
    // there is no DEMO_TILES layer, the layer's cache root lies outside this application's root (a
    // static server left by an earlier application), or some thread is still running the servlet's
    // ColdStart class. It throws after 60 seconds.
    for (long until = System.currentTimeMillis() + 60000; MCSServlet.server == null ||
         MCSServlet.server.getMapCacheByName("MVDEMO", "DEMO_TILES") == null ||
         !MCSServlet.server.getMapCacheByName("MVDEMO", "DEMO_TILES").config.cacheRoot.startsWith(app.root().toString()) ||
         Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
           .anyMatch(e -> e.getClassName().equals(MCSServlet.class.getName() + "$ColdStart")); )
      if (System.currentTimeMillis() > until)
        throw new IllegalStateException("the tile server did not start");
      else
        Thread.sleep(100);
    // The field is static, so a value left by an earlier application in this JVM would otherwise
    // outlive the wait.
    MCSServlet.baseURL = null; // taken again from this application's next request
  }

  /**
   * Returns only the body text; send keeps the whole Reply for when the content type or the bytes
   * matter.
   */
  static String get(String request, String params) throws Exception
  {
    return app.get("mcserver?" + String.format(LAYER, request) + params).text();
  }

  /**
   * The content type is asserted first, with the reply in the message, so an error reply fails
   * here rather than as a null image.
   */
  static BufferedImage image(Reply r, String type) throws Exception
  {
    assertEquals(r.toString(), "image/" + type, r.contentType);
    return ImageIO.read(new ByteArrayInputStream(r.body));
  }

  /** The number of pixels in the red of the city markers. */
  static int red(BufferedImage im)
  {
    // Only exactly 0xff0000, alpha masked off, is counted; the tests compare counts only between
    // PNG and GIF tiles, since JPEG would shift the colour.
    int n = 0;
    for (int x = 0; x < im.getWidth(); x++)
      for (int y = 0; y < im.getHeight(); y++)
        if ((im.getRGB(x, y) & 0xffffff) == 0xff0000)
          n++;
    return n;
  }

  static Reply send(String request, String params) throws Exception
  {
    return app.get("mcserver?" + String.format(LAYER, request) + params);
  }

  @Test
  public void tileByMeshCodePointAndColumnRowInEachFormat() throws Exception
  {
    // level 1: 2 degree tiles from (-110, 36); Denver and Pueblo are in column 2, row 1
    Reply png = send("get_tile", "zoom_level=1&mesh_code=2_1&format=PNG");
    BufferedImage tile = image(png, "png");
    assertEquals(256, tile.getWidth());
    assertEquals(0xff0000, tile.getRGB(129, 33) & 0xffffff); // Denver
    BufferedImage byPoint = image(send("get_tile", "zoom_level=1&tx=-104.99&ty=39.74&format=GIF"), "gif");
    // The counts match only if the point near Denver resolves to the same tile as mesh code 2_1.
    assertEquals(red(tile), red(byPoint));
    BufferedImage byColRow = image(send("get_tile", "zoom_level=1&mx=2&my=1&format=JPEG"), "jpeg");
    assertEquals(256, byColRow.getHeight());
    // outside the layer: blank
    assertEquals(0, red(image(send("get_tile", "zoom_level=1&mx=9&my=9"), "png")));
    // Zoom level 7 lies beyond the three levels that get_status reports, so the reply is an
    // mcs_error document, not an image.
    assertTrue(send("get_tile", "zoom_level=7&mesh_code=2_1").text().contains("<mcs_error>"));
  }

  @Test
  public void mapStitchedFromTilesByBoxAndByCenter() throws Exception
  {
    BufferedImage tile = image(send("get_tile", "zoom_level=1&mesh_code=2_1"), "png");
    BufferedImage byBox = image(send("get_map", "zoom_level=1&bbox=-107,38,-103,40"), "png");
    // At 256 pixels per 2-degree tile, the box from -107 to -103 spans 4 degrees, which is 512
    // pixels. Column 2 starts at -106, 128 pixels in, hence the offset of 128 at the next check.
    assertEquals(512, byBox.getWidth());
    assertEquals(256, byBox.getHeight());
    assertEquals(tile.getRGB(129, 33), byBox.getRGB(128 + 129, 33));
    BufferedImage byCenter = image(send("get_map", "zoom_level=1&cx=-105&cy=39&width=256&height=256&format=JPEG"), "jpeg");
    assertEquals(256, byCenter.getWidth());
    // With cy left out, the error text names the missing map center.
    assertTrue(send("get_map", "zoom_level=1&cx=-105").text().contains("map center(cx,cy)"));
  }

  @Test
  public void statusAndClientConfigAsJavaScriptJSONAndXML() throws Exception
  {
    String status = get("get_status", "");
    // (?s) lets .* run across line breaks in the status XML.
    assertTrue(status, status.matches("(?s)<tile_server_status><cache_instance data_source=\"MVDEMO\" name=\"DEMO_TILES\" " +
                                      "type=\"internal\" base_map=\"DEMO_MAP\" zoom_levels=\"3\".*status=\"ready\" online=\"true\"/>.*"));
    // With callback_id, the XML is wrapped as the argument of a call to f.
    assertTrue(get("get_status", "callback_id=f").startsWith("f(\"<tile_server_status>"));
    String json = get("get_client_config", "format=JSON");
    assertTrue(json, json.startsWith("[{\"mapTileLayer\":\"DEMO_TILES\",") && json.contains("\"srid\":8307,\"type\":\"GEODETIC\"")
               && json.contains("{\"zoomLevel\":2,\"name\":\"\",\"scale\":") && json.contains("\"tileWidth\":1.0,"));
    assertTrue(get("get_client_config", "format=JS").contains("MVMapView.addMapTileLayerConfig(TMPJSONCONFIG);"));
    String xml = get("get_client_config", "format=XML");
    assertTrue(xml, xml.startsWith("<map_tile_layer_config><map_tile_layer name=\"DEMO_TILES\" data_source=\"MVDEMO\" format=\"PNG\"")
               && xml.contains("<zoom_level level=\"1\" name=\"\" scale=\"") && xml.contains("tile_width=\"2.0\""));
  }

  @Test
  public void tileURLCoordinateTransformAndInfoMessages() throws Exception
  {
    // trim drops whitespace around the returned URL. The URL names the data source, the layer, the
    // zoom level and the mesh code, and it is then fetched directly to compare it with get_tile.
    String url = get("get_tile_url", "zoom_level=1&tx=-104.99&ty=39.74").trim();
    assertTrue(url, url.endsWith("/mapviewer/tilecache/MVDEMO.DEMO_TILES/1/2_1.PNG"));
    assertEquals(red(image(send("get_tile", "zoom_level=1&mesh_code=2_1"), "png")),
                 red(ImageIO.read(new java.net.URL(url))));

    // The geometry is URL-encoded because it holds commas and parentheses.
    String g = get("transform_cs", "geometry=" + java.net.URLEncoder.encode(
      "SDO_GEOMETRY(2001,8307,SDO_POINT_TYPE(-105,40,NULL),NULL,NULL)", "UTF-8") + "&dst_srid=3857");
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("SDO_GEOMETRY\\(2001,3857,SDO_POINT_TYPE\\(([-.\\d]+),([-.\\d]+),").matcher(g);
    assertTrue(g, m.find());
    // The expected values are (-105, 40) in SRID 3857, within one unit.
    assertEquals(-11688546.5, Double.parseDouble(m.group(1)), 1);
    assertEquals(4865942.3, Double.parseDouble(m.group(2)), 1);

    String de = get("get_info_messages", "locale=de");
    // The German reply is checked for a translated text and also for an English one under another
    // key.
    assertTrue(de, de.startsWith("{\"MAPVIEWER-06017\":\"Tile Admin Task erstellen") &&
               de.contains("\"MAPVIEWER-06047\":\"Cannot find map tile layer.\""));
  }
}
