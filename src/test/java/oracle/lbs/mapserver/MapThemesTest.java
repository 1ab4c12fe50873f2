/*
 * Checks each kind of theme a map request can hold. Each test posts request XML to /omserver of
 * one shared web app and reads the colours of the returned PNG where known features must fall. map
 * wraps the content in a 350 x 200 white PNG_STREAM request, the colorado overloads add SRID 8307
 * and the Colorado box, and near and dark count pixels so the checks tolerate antialiasing and
 * blending. Towns serves as both data providers in the one test that adds them to the app's config
 * and restarts the server; the other tests of the class then share that change.
 */
package oracle.lbs.mapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.imageio.ImageIO;

import harness.WebApp;
import harness.WebApp.Reply;

import oracle.mapviewer.share.Field;
import oracle.sdovis.NSDataProvider;
import oracle.sdovis.SDataProvider;
import oracle.spatial.geometry.JGeometry;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * The theme kinds of a map request sent to /omserver. The maps of Colorado are 350 x 200 pixels
 * over -110,37 -103,41 (50 pixels a degree): Denver is drawn at (250, 63), Boulder at (236, 50),
 * Pueblo at (270, 138), Grand Junction at (72, 97).
 */
public class MapThemesTest
{
  /**
   * As a class rule, the five SQL scripts are loaded once, into one app that every test of the
   * class shares, so the config rewrite and restart in
   * customGeometryThemeAndNonSpatialDataProvider stays in force for any test run after it.
   */
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql",
    "oracle/lbs/mapserver/themes.sql", "oracle/spatial/network/roads.sql",
    "oracle/spatial/georaster/raster.sql", "oracle/lbs/mapcache/tilelayer.sql");

  /**
   * Plain 24-bit RGB values with no alpha, compared channel by channel in near.
   */
  static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

  /** the hidden_info of a theme (it may come before the SQL text) */
  static final String HIDDEN = "<hidden_info><field column=\"city\" name=\"Town\"/></hidden_info>";

  /** The PNG of a map request of the given root attributes, box and content. */
  static BufferedImage map(String attributes, String box, String content) throws Exception
  {
    // The reply's toString is the assertion message, so a failed request shows what came back
    // instead of a PNG. For the Colorado box, 350 pixels span 7 degrees and 200 pixels span 4,
    // both 50 pixels a degree: Denver's x of 250 is longitude -110 + 250/50 = -105.
    Reply r = app.post("omserver", "xml_request", "<map_request datasource=\"mvdemo\" " + attributes +
      " width=\"350\" height=\"200\" bgcolor=\"#ffffff\" format=\"PNG_STREAM\"><box><coordinates>" + box +
      "</coordinates></box>" + content + "</map_request>");
    assertEquals(r.toString(), "image/png", r.contentType);
    return ImageIO.read(new ByteArrayInputStream(r.body));
  }

  static BufferedImage colorado(String attributes, String content) throws Exception
  {
    // The SRID comes first and the caller's attributes, such as basemap, follow it in the same
    // root element.
    return map("srid=\"8307\" " + attributes, "-110,37 -103,41", content);
  }

  static BufferedImage colorado(String content) throws Exception
  {
    return colorado("", content);
  }

  /** The pixels within 3 pixels of (x, y) of a colour (each channel within 48 of it). */
  static int near(BufferedImage im, int x, int y, int rgb)
  {
    // Scans a 7 x 7 window clipped to the image, so at most 49 pixels count. For each pixel the
    // largest difference over the blue, green and red bytes (shifts 0, 8 and 16) is taken, and the
    // pixel counts only when that is under 48. For example, 0xFF8080 against RED differs by 0x80
    // in green, so it does not count as red.
    int n = 0;
    for (int j = Math.max(0, y - 3); j <= Math.min(im.getHeight() - 1, y + 3); j++)
      for (int i = Math.max(0, x - 3); i <= Math.min(im.getWidth() - 1, x + 3); i++)
      {
        int p = im.getRGB(i, j), d = 0;
        for (int s = 0; s < 24; s += 8)
          d = Math.max(d, Math.abs((p >> s & 0xFF) - (rgb >> s & 0xFF)));
        n += d < 48 ? 1 : 0;
      }
    return n;
  }

  /** The dark pixels of an image. */
  static int dark(BufferedImage im)
  {
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
        n += (im.getRGB(x, y) & 0x808080) == 0 ? 1 : 0;
    return n;
  }

  @Test
  public void predefinedThemesOfBaseMapAndWithBindingParameter() throws Exception
  {
    BufferedImage im = colorado("<themes><theme name=\"THEME_CITIES\"/></themes>");
    assertTrue(near(im, 72, 97, RED) > 10);
    im = colorado("basemap=\"DEMO_MAP\"", "<theme_modifiers><theme_decorations name=\"THEME_CITIES\" " +
                  "transparency=\"0.5\"/></theme_modifiers>");
    // Half transparency over white turns red into about 0xFF8080, whose green and blue lie about
    // 128 away from RED, so both conditions together prove the colour was blended rather than
    // drawn solid.
    assertTrue("half transparent", near(im, 72, 97, 0xFF8080) > 10 && near(im, 72, 97, RED) == 0);
    // The binding value 200000 is passed to THEME_POP's query; Denver must be drawn with it and
    // Pueblo must not.
    im = colorado("<themes><theme name=\"THEME_POP\"><binding_parameters>" +
                  "<parameter type=\"double\" value=\"200000\"/></binding_parameters></theme></themes>");
    assertTrue("Denver", near(im, 250, 63, GREEN) > 10);
    assertEquals("Pueblo", 0, near(im, 270, 138, GREEN));
    // The asserted black pixels near (310, 63) are Denver's label, which with tile labeling must
    // land left of the town inside the narrower box.
    im = map("srid=\"8307\" tilelabeling=\"true\"", "-110,37 -104.8,41", "<themes><theme name=\"THEME_CITIES\"/></themes>");
    assertTrue("Denver's label left of it, inside the tile", near(im, 310, 63, 0) > 0);
    // SVG_STREAM returns text, so the check is that the onmouseout decoration of the base map's
    // theme is copied into the SVG markup.
    String svg = app.post("omserver", "xml_request", "<map_request datasource=\"mvdemo\" basemap=\"DEMO_MAP\" " +
      "width=\"350\" height=\"200\" format=\"SVG_STREAM\"><box><coordinates>-110,37 -103,41</coordinates></box>" +
      "<theme_modifiers><theme_decorations name=\"THEME_CITIES\" onmouseout=\"out()\"/></theme_modifiers></map_request>").text();
    assertTrue(svg, svg.contains("onmouseout=\"out()\""));
  }

  @Test
  public void jdbcThemesOfGeometryAndOfXYColumnsWithRenderingRules() throws Exception
  {
    // Three JDBC theme forms in one request: a geometry column with hidden_info ahead of the SQL,
    // x and y columns, and a rendering rule whose style V.ID takes its value from id. The &lt; is
    // escaped because the SQL sits inside XML.
    BufferedImage im = colorado("<themes><theme name=\"SMALL\"><jdbc_query datasource=\"mvdemo\" " +
      "spatial_column=\"location\" render_style=\"M.GREEN\" jdbc_srid=\"8307\">" + HIDDEN +
      "select location, city from cities where pop &lt; 100000</jdbc_query></theme>" +
      "<theme name=\"XY\"><jdbc_query datasource=\"mvdemo\" x_column=\"lon\" y_column=\"lat\" " +
      "render_style=\"M.GREEN\" jdbc_srid=\"8307\">select lon, lat from places</jdbc_query></theme>" +
      "<theme name=\"AREAS\"><jdbc_query datasource=\"mvdemo\" spatial_column=\"mbr\" jdbc_srid=\"8307\">" +
      "select mbr, id from photos</jdbc_query><rendering><style name=\"V.ID\" value_columns=\"id\"/>" +
      "</rendering></theme></themes>");
    assertTrue("Grand Junction", near(im, 72, 97, GREEN) > 10);
    assertTrue("Vail", near(im, 181, 68, GREEN) > 10);
    // More than 40 of the 49 window pixels must be green, so the area is filled, not just
    // outlined.
    assertTrue("area", near(im, 75, 150, GREEN) > 40);
  }

  /** (OmsTest draws one of a style defined in the request.) */
  @Test
  public void geoFeatureWithStyleOfTheDataSource() throws Exception
  {
    // The polygon spans x (-108 + 110) * 50 = 100 to 200 and y (41 - 40) * 50 = 50 to 150, so the
    // checked window at (125, 100) lies well inside its C.BLUE fill of 0x8080FF.
    BufferedImage im = colorado("<geoFeature render_style=\"C.BLUE\"><geometricProperty>" +
      "<Polygon srsName=\"SDO:8307\"><outerBoundaryIs><LinearRing>" +
      "<coordinates>-108,38 -106,38 -106,40 -108,40 -108,38</coordinates>" +
      "</LinearRing></outerBoundaryIs></Polygon></geometricProperty></geoFeature>");
    assertTrue(near(im, 125, 100, 0x8080FF) > 40);
  }

  /**
   * The network ROADS (roads.sql) on a map of -0.5,-0.5 3,1.5 (100 pixels a unit): node (x, y) is
   * drawn at (100x + 50, 150 - 100y).
   */
  static BufferedImage network(String attributes) throws Exception
  {
    // No srid attribute is given here, so the box is in the network's own coordinates; by the
    // formula above, point (0.5, 0) is pixel (100, 150).
    return map("", "-0.5,-0.5 3,1.5", "<themes><theme name=\"NET\"><jdbc_network_query " +
               "datasource=\"mvdemo\" network_name=\"ROADS\" " + attributes + "/></theme></themes>");
  }

  @Test
  public void networkThemeOfLinksNodesPathsAndAnalysis() throws Exception
  {
    BufferedImage im = network("link_style=\"L.RED\" node_style=\"M.GREEN\" node_markersize=\"10\"");
    assertTrue("link 1-2", near(im, 100, 150, RED) > 10);
    assertTrue("node 5", near(im, 150, 50, GREEN) > 10);
    // With the path styled green, the absence of green on link 1-2 shows that only the path takes
    // L.GREEN.
    im = network("path_ids=\"2\" path_styles=\"L.GREEN\"");
    assertTrue("path 4-5-6", near(im, 200, 50, GREEN) > 10);
    assertEquals(0, near(im, 100, 150, GREEN));
    // path_ids without path_styles must not suppress the ordinary links, which stay in L.RED.
    im = network("link_style=\"L.RED\" path_ids=\"2\"");
    assertTrue("path ids without path styles", near(im, 100, 150, RED) > 10);
    // Green at (150, 100) and (200, 50) is points (1, 0.5) and (1.5, 1) of the route 1-2-5-6,
    // while (50, 100) is (0, 0.5), on the link 1-4 that the shortest path must avoid.
    im = network("analysis_algorithm=\"DIJKSTRA\" shortestpath_style=\"L.GREEN\" " +
                 "shortestpath_startnode=\"1\" shortestpath_endnode=\"6\"");
    assertTrue("1-2-5-6", near(im, 150, 100, GREEN) > 10 && near(im, 200, 50, GREEN) > 10);
    assertEquals("1-4", 0, near(im, 50, 100, GREEN));
    // The map's SRID 4326 differs from the network's jdbc_srid 8307, and the path must still land
    // on the same pixels.
    im = map("srid=\"4326\"", "-0.5,-0.5 3,1.5", "<themes><theme name=\"NET\"><jdbc_network_query datasource=" +
             "\"mvdemo\" network_name=\"ROADS\" jdbc_srid=\"8307\" analysis_algorithm=\"DIJKSTRA\" shortestpath_style=" +
             "\"L.GREEN\" shortestpath_startnode=\"1\" shortestpath_endnode=\"6\"/></theme></themes>");
    assertTrue("the path of SRID 8307 on a map of 4326", near(im, 150, 100, GREEN) > 10 && near(im, 200, 50, GREEN) > 10);
    // With cost 2 from node 1, pixel (200, 150), point (1.5, 0), must be reached, while (150,
    // 100), point (1, 0.5), must not.
    im = network("analysis_algorithm=\"WITHINCOST\" withincost_style=\"L.GREEN\" " +
                 "withincost_startnode=\"1\" withincost_cost=\"2\"");
    assertTrue("2-3", near(im, 200, 150, GREEN) > 10);
    assertEquals("2-5", 0, near(im, 150, 100, GREEN));
  }

  /**
   * The raster (raster.sql) on a map of -12,46 -5,50 (50 pixels a degree): cell (row r, column c)
   * covers pixels 100 + 25c.., 25r.. and holds the colour (16r + 2c, 16r + 2c + 1, 16r + 2c + 2).
   */
  @Test
  public void geoRasterThemeImageThemeAndShadedRelief() throws Exception
  {
    String raster = " datasource=\"mvdemo\" georaster_table=\"IMAGES\" georaster_column=\"GEOR\" " +
      "jdbc_srid=\"8307\"";
    BufferedImage im = map("srid=\"8307\"", "-12,46 -5,50", "<themes><theme name=\"GR\"><jdbc_georaster_query" +
      raster + ">select geor from images where id = 1</jdbc_georaster_query></theme></themes>");
    // Pixel (187, 187) falls in column (187 - 100) / 25 = 3 and row 187 / 25 = 7, so its colour is
    // (16*7 + 2*3, +1, +2) = (118, 119, 120) = 0x767778. Pixel (50, 100) lies left of x = 100,
    // outside the raster, so it stays the white background.
    assertEquals(0x767778, im.getRGB(187, 187) & 0xFFFFFF);
    assertEquals(0xFFFFFF, im.getRGB(50, 100) & 0xFFFFFF);
    im = map("srid=\"8307\"", "-12,46 -5,50", "<themes><theme name=\"GRID\"><sprovider_parameters/><bitmap_masks>" +
      "<mask raster_id=\"1\" raster_table=\"IMAGES_RDT\" layers=\"0\"/></bitmap_masks></theme></themes>");
    assertEquals("a predefined theme", 0, near(im, 187, 187, 0xFFFFFF));
    // The window at (287, 100) spans x 284 to 290, all in column 7, and all 49 pixels must be
    // white there.
    assertEquals("columns 6 and 7 masked", 49, near(im, 287, 100, 0xFFFFFF));
    im = map("srid=\"8307\" keepthemesorder=\"true\"", "-12,46 -5,50", "<themes><theme name=\"SR\"><jdbc_shadedrelief_query" + raster +
      " raster_id=\"1\" raster_table=\"IMAGES_RDT\"/></theme></themes>");
    int shade = im.getRGB(187, 187) & 0xFFFFFF;
    // A value below 0x1000000 divisible by 0x10101 has equal red, green and blue (0x7F7F7F is 127
    // * 0x10101), so the shade must be a grey that is not white.
    assertTrue("grey " + Integer.toHexString(shade), shade != 0xFFFFFF && shade % 0x10101 == 0);
    im = colorado("<themes><theme name=\"IMG\"><jdbc_image_query datasource=\"mvdemo\" image_column=\"img\" " +
      "image_mbr_column=\"mbr\" image_format=\"PNG\" jdbc_srid=\"8307\">select img, mbr from photos" +
      "</jdbc_image_query></theme></themes>");
    assertTrue(near(im, 75, 150, BLUE) > 40);
  }

  @Test
  public void wmsThemeOfThisServersWMS() throws Exception
  {
    // The theme fetches THEME_CITIES from this same server's WMS address, with DATASOURCE passed
    // as a vendor parameter, so red at Denver proves the WMS image was fetched and composed into
    // the map.
    BufferedImage im = colorado("<themes><theme name=\"W\"><wms_getmap_request>" +
      "<service_url>" + app.url("wms") + "</service_url><layers>THEME_CITIES</layers><srs>EPSG:4326</srs>" +
      "<format>image/png</format><transparent>true</transparent><vendor_specific_parameters><p>" +
      "<name>DATASOURCE</name><value>mvdemo</value></p></vendor_specific_parameters>" +
      "</wms_getmap_request></theme></themes>");
    assertTrue("Denver", near(im, 250, 63, RED) > 10);
  }

  @Test
  public void wfsThemeOfAWFSServer() throws Exception
  {
    // Port 0 lets the system choose a free port; the request URL reads the bound port back from
    // the server, and the finally block stops the server even when an assertion fails.
    com.sun.net.httpserver.HttpServer wfs = outside.FeatureServer.start(0, // towns: foi/towns.gml
      Paths.get(MapThemesTest.class.getResource("/oracle/lbs/foi").toURI()));
    try
    {
      BufferedImage im = colorado("<themes><theme name=\"TOWNS\"><wfs_feature_request service_url=\"" +
        "http://localhost:" + wfs.getAddress().getPort() + "/wfs\" srs=\"EPSG:4326\" feature_name=\"towns\" " +
        "spatial_column=\"location\" render_style=\"M.GREEN\" label_column=\"name\" label_style=\"T.CITY\"/>" +
        "</theme></themes>");
      assertTrue("Vail", near(im, 181, 68, GREEN) > 10);
      assertTrue("Leadville", near(im, 185, 87, GREEN) > 10);
    }
    finally
    {
      wfs.stop(0);
    }
  }

  @Test
  public void mapTileLayerTheme() throws Exception
  {
    oracle.lbs.mapcache.MCSServletTest.awaitTileServer(app);
    String tiles = "<themes><theme name=\"TILES\"><map_tile_theme " +
                   "map_tile_layer=\"DEMO_TILES\"/></theme></themes>";
    BufferedImage im = colorado(tiles);
    assertTrue("Denver", near(im, 250, 63, RED) > 10);
    // 100 pixels a degree takes the 2 degree tiles (128 pixels a degree); not snapped to their
    // scale, they cover the whole box, so Denver is drawn in the top right corner
    im = map("srid=\"8307\"", "-108.34,37.89 -104.84,39.89", tiles);
    assertTrue("Denver in the corner", near(im, 335, 15, RED) > 10);
  }

  @Test
  public void annotationTextAndTopologyThemes() throws Exception
  {
    BufferedImage im = colorado("<themes><theme name=\"ANN\"><jdbc_annotation_query datasource=\"mvdemo\" " +
      "annotation_table=\"CITIES\" annotation_column=\"location\" textexpr_column=\"city\">" + HIDDEN +
      "select location, city from cities</jdbc_annotation_query></theme></themes>");
    // The label text is sought right of Denver, and no red marker may appear on the town itself.
    assertTrue("Denver", near(im, 270, 63, 0) > 0);
    assertEquals("texts only", 0, near(im, 250, 63, RED));
    // With mode debug and only edge and node styles, the topology's own edges and nodes are drawn
    // in red and green.
    im = colorado("<themes><theme name=\"TOPO\" mode=\"debug\"><jdbc_topology_query datasource=\"mvdemo\" " +
      "topology_name=\"CO_TOPO\" edge_style=\"L.RED\" node_style=\"M.GREEN\"/></theme></themes>");
    assertTrue("edge", near(im, 161, 80, RED) > 5);
    assertTrue("node", near(im, 72, 97, GREEN) > 10);
    // Given a feature table, the topology theme draws the features from the query instead.
    im = colorado("<themes><theme name=\"TOPO\"><jdbc_topology_query datasource=\"mvdemo\" " +
      "topology_name=\"CO_TOPO\" feature_table=\"CITIES\" spatial_column=\"location\" " +
      "render_style=\"M.GREEN\" jdbc_srid=\"8307\">" + HIDDEN +
      "select location, city from cities</jdbc_topology_query></theme></themes>");
    assertTrue("Pueblo", near(im, 270, 138, GREEN) > 10);
  }

  @Test
  public void themeDecorators() throws Exception
  {
    BufferedImage im = colorado("<themes><theme name=\"THEME_CITIES\" scale_mode=\"RATIO\" " +
      "max_scale=\"1000\" min_scale=\"1000000\"/><theme name=\"HALF\" transparency=\"0.5\">" +
      "<jdbc_query datasource=\"mvdemo\" spatial_column=\"location\" render_style=\"C.BLUE\" " +
      "jdbc_srid=\"8307\">select mbr location from photos</jdbc_query></theme>" +
      "<theme name=\"WS\" workspace_name=\"PLAN\"><jdbc_query datasource=\"mvdemo\" " +
      "spatial_column=\"location\" render_style=\"M.GREEN\" jdbc_srid=\"8307\">select location from cities " +
      "where dbms_wm.getworkspace() = 'PLAN'</jdbc_query></theme></themes>");
    // At this box the scale falls outside the RATIO range from 1000 to 1000000, so THEME_CITIES
    // must draw nothing red.
    assertEquals("out of scale", 0, near(im, 72, 97, RED));
    // The SQL returns rows only when the session's workspace is PLAN, so green at Grand Junction
    // proves the theme ran in that workspace.
    assertTrue("in workspace PLAN", near(im, 72, 97, GREEN) > 10);
    int half = im.getRGB(75, 150) & 0xFFFFFF; // C.BLUE fills with #8080FF
    // 0x8080FF blended half with white is about 0xBFBFFF, which lies between the two bounds.
    assertTrue("half transparent " + Integer.toHexString(half), half > 0xB0B0FF && half < 0xD0D0FF);

    // 16 labels a town: more than the places around it
    String labels = "<jdbc_query datasource=\"mvdemo\" spatial_column=\"location\" label_column=\"city\" " +
      "label_style=\"T.CITY\" jdbc_srid=\"8307\">select a.location, b.city from cities a, cities b, cities c" +
      "</jdbc_query>";
    // The cross join repeats each town's location once per pair of b and c rows, so labels pile up
    // on the same spots and most of them are dropped for overlap.
    int some = dark(colorado("<themes><theme name=\"L\">" + labels + "</theme></themes>"));
    int all = dark(colorado("<themes><theme name=\"L\" label_always_on=\"true\">" + labels +
                            "</theme></themes>"));
    // With label_always_on the overlapping labels are drawn too, which must add more than 100 dark
    // pixels.
    assertTrue("labels always on: " + some + " " + all, all > some + 100);
  }

  /**
   * A spatial data provider of one town, Vail, named by a parameter; and a non-spatial one with
   * data of Denver (key 1) only.
   */
  public static class Towns implements SDataProvider, NSDataProvider
  {
    public boolean init(Properties params) { return true; }
    public String[] getColumnNames(Properties params) { return new String[] { "NAME", "GEOM" }; }

    /**
     * The window and SRID are ignored: one row comes back, named by the town parameter and placed
     * at -106.37, 39.64, which on the Colorado map is pixel ((−106.37 + 110) * 50, (41 − 39.64) *
     * 50) ≈ (181, 68).
     */
    public Object[][] getRows(Properties params, Rectangle2D window, int srid)
    {
      return new Object[][] { { params.getProperty("town"), new JGeometry(-106.37, 39.64, 8307) } };
    }

    /**
     * Returns one entry per key, in key order: a POP field for key "1" and null for every other
     * key.
     */
    public Field[][] getData(Properties params, String[] keys)
    {
      Field[][] rows = new Field[keys.length][];
      for (int i = 0; i < keys.length; i++)
        rows[i] = "1".equals(keys[i]) ? new Field[] { new Field("POP", 715522) } : null;
      return rows;
    }

    public void destroy() { }
  }

  @Test
  public void customGeometryThemeAndNonSpatialDataProvider() throws Exception
  {
    Path cfg = app.root().resolve("WEB-INF/conf/mapViewerConfig.xml");
    String conf = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
    // Both providers are added as elements just before the closing MapperConfig tag; they take
    // effect only after the restart below, and awaitReady holds the next request until the server
    // is ready.
    Files.write(cfg, conf.replace("</MapperConfig>", "<s_data_provider id=\"towns\" class=\"" +
      Towns.class.getName() + "\"/><ns_data_provider id=\"pop\" class=\"" + Towns.class.getName() +
      "\"/></MapperConfig>").getBytes(StandardCharsets.UTF_8));
    app.postAsAdmin("mapadmin", "xml_request", "<non_map_request><restart/></non_map_request>");
    app.awaitReady();
    // The pop provider joins its data to THEME_CITIES and draws the joined features with M.GREEN;
    // a town with no data is neither green nor red.
    BufferedImage im = colorado("<themes><theme name=\"CG\"><custom_geom_theme provider_id=\"towns\" " +
      "srid=\"8307\" spatial_column=\"geom\" render_style=\"M.GREEN\" label_column=\"name\" " +
      "label_style=\"T.CITY\">" +
      "<parameters><parameter name=\"town\" value=\"Vail\"/></parameters></custom_geom_theme></theme>" +
      "<theme name=\"THEME_CITIES\"/></themes><ns_data_provider provider_id=\"pop\">" +
      "<for_theme name=\"THEME_CITIES\"/><custom_rendering_style name=\"M.GREEN\"/></ns_data_provider>");
    assertTrue("Vail", near(im, 181, 68, GREEN) > 10);
    // Vail's label is sought right of its marker.
    assertTrue("its label", near(im, 200, 68, 0) > 0);
    assertTrue("Denver joined", near(im, 250, 63, GREEN) > 10);
    assertEquals("Pueblo has no data", 0, near(im, 270, 138, RED));
  }
}
