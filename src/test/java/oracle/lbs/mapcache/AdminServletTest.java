/*
 * Sends the admin requests of the tile server to /mcs/admin as the realm's map_admin user. It
 * checks the replies together with the rows of USER_SDO_CACHED_MAPS and USER_SDO_TILE_ADMIN_TASKS
 * and the tile files under the copied web application's tilecache folder. All tests share one web
 * application and database, so each test that creates a layer removes it again. Tasks run on their
 * own: a test takes the request id from the reply with id() and polls the task's STATUS column
 * with awaitStatus. Helpers build query-string requests for the demo_tiles layer, XML requests,
 * layer definitions, and times offset from now.
 */
package oracle.lbs.mapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import harness.WebApp;
import harness.WebApp.Reply;
import oracle.lbs.mapcache.util.Util;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** The admin requests of the map tile server, as map_admin at /mcs/admin. */
public class AdminServletTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql", "oracle/lbs/mapcache/tilelayer.sql");

  /**
   * Ends with &, so further parameters can be appended directly.
   */
  static final String LAYER = "data_source=mvdemo&map_tile_layer=demo_tiles&";

  @BeforeClass
  public static void awaitTileServer() throws Exception
  {
    // Reuses the wait of MCSServletTest, since the tile server starts after the web application.
    MCSServletTest.awaitTileServer(app);
  }

  static String admin(String params) throws Exception
  {
    // The parameters go in the query string; the POST carries an empty form body.
    return app.postAsAdmin("mcs/admin?" + params).text();
  }

  static String adminXML(String request) throws Exception
  {
    return app.postAsAdmin("mcs/admin", "xml_request",
                           "<map_tile_server_admin_request>" + request + "</map_tile_server_admin_request>").text();
  }

  static String task(String request, String params) throws Exception
  {
    // request selects the task type; LAYER and params follow it, so params may be empty.
    return app.postAsAdmin("mcs/admin?request=" + request + "&" + LAYER + params).text();
  }

  static long id(String reply)
  {
    // Takes the first request_id of the reply and fails the test, showing the reply, when there is
    // none.
    Matcher m = Pattern.compile("<request_id>(\\d+)</request_id>").matcher(reply);
    assertTrue(reply, m.find());
    return Long.parseLong(m.group(1));
  }

  /** A column of the layer's or the task's row, or null without one. */
  static String column(String sql) throws Exception
  {
    // The first column of the first row, or null when the query returns no rows; a removed task
    // therefore reads as null.
    try (Connection c = app.db.connection(); ResultSet rs = c.createStatement().executeQuery(sql))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  static String status(long id) throws Exception
  {
    return column("select STATUS from USER_SDO_TILE_ADMIN_TASKS where ID = " + id);
  }

  static void awaitStatus(long id, String status) throws Exception
  {
    // Polls every 100 ms for up to 30 s; the failure message shows the status the task was last
    // seen in.
    for (long until = System.currentTimeMillis() + 30000; !status.equals(status(id)); Thread.sleep(100))
      assertTrue("task " + id + " is " + status(id), System.currentTimeMillis() < until);
  }

  static File tiles(String layer, int level)
  {
    // Tile files lie in tilecache/MVDEMO.<LAYER>/<level>, named by the layer in upper case.
    return app.root().resolve("tilecache/MVDEMO." + layer + "/" + level).toFile();
  }

  static String layer(String name, String source, int imageSize)
  {
    // A small layer over -110..-102 by 36..42 in SRID 8307 with two zoom levels; imageSize sets
    // both tile width and height, and source is the map source element.
    return "<map_tile_layer name=\"" + name + "\" image_format=\"PNG\">" + source +
      "<coordinate_system srid=\"8307\" minX=\"-110\" maxX=\"-102\" minY=\"36\" maxY=\"42\"/>" +
      "<tile_image width=\"" + imageSize + "\" height=\"" + imageSize + "\"/>" +
      "<zoom_levels levels=\"2\" min_tile_width=\"2\" max_tile_width=\"4\"/></map_tile_layer>";
  }

  @Test
  public void adminRoleIsNeeded() throws Exception
  {
    // Without the Authorization header the request is refused with 401.
    assertEquals(401, app.get("mcs/admin?request=get_status").status);
  }

  @Test
  public void createRedefineAndRemoveLayer() throws Exception
  {
    String source = "<internal_map_source base_map=\"DEMO_MAP\"/>";
    // The layer is created as PNG8; the redefinition below uses PNG at 64 pixels, so the tile size
    // shows whether the new definition took effect.
    String create = "<create_map_tile_layer data_source=\"mvdemo\">" +
                    layer("new_tiles", source, 128).replace("\"PNG\"", "\"PNG8\"") + "</create_map_tile_layer>";
    assertTrue(adminXML(create).contains("Succeeded!"));
    // Sending the same create a second time must fail on the name already in use.
    assertTrue(adminXML(create).contains("A map tile layer with the same name already exists."));
    assertEquals("YES", column("select IS_INTERNAL from USER_SDO_CACHED_MAPS where NAME = 'NEW_TILES'"));
    String tile = "mcserver?request=get_tile&data_source=mvdemo&map_tile_layer=new_tiles&zoom_level=1&mx=2&my=1";
    assertEquals(128, MCSServletTest.image(app.get(tile), "png").getWidth());
    // mx=9 lies outside the layer's tiles, and a blank tile of the full size is still served.
    assertEquals(128, MCSServletTest.image(app.get(tile.replace("mx=2", "mx=9")), "png").getWidth()); // blank

    assertTrue(adminXML("<redefine_map_tile_layer data_source=\"mvdemo\">" + layer("new_tiles", source, 64) +
                        "</redefine_map_tile_layer>").contains("Succeeded!"));
    assertEquals(64, MCSServletTest.image(app.get(tile), "png").getWidth());
    assertTrue(column("select DEFINITION from USER_SDO_CACHED_MAPS where NAME = 'NEW_TILES'").contains("width=\"64\""));

    // A clear task scheduled an hour ahead; removing the layer must remove it too, which
    // status(later) checks as null. The space of the time becomes + because + decodes to a space
    // in a query string.
    long later = id(admin("request=clear_tiles&data_source=mvdemo&map_tile_layer=new_tiles&zoom_levels=1&start_time=" +
                          time(3600000).replace(' ', '+')));
    assertTrue(admin("request=remove_map_tile_layer&data_source=mvdemo&map_tile_layer=new_tiles&clean_disk=true")
               .contains("Succeeded!"));
    assertEquals(null, status(later));
    assertFalse(admin("request=get_status").contains("NEW_TILES"));
    assertEquals(null, column("select NAME from USER_SDO_CACHED_MAPS where NAME = 'NEW_TILES'"));
    // clean_disk=true also deletes the layer's tile folders.
    assertFalse(tiles("NEW_TILES", 1).exists());
  }

  @Test
  public void prefetchClearAndRefreshTasksRunAtOnce() throws Exception
  {
    // the whole layer: 3 by 2 tiles at level 0, 5 by 4 at level 1 (the last ones just outside)
    String r = task("prefetch_tiles", "zoom_levels=0-1&bbox=-110,36,-102,42");
    // the task starts at once, so the estimate at submission may already count a processed tile
    assertTrue(r, r.contains("<request_status>Submitted</request_status>"));
    // The id is read from the reply and the task is then polled until it has finished.
    long prefetch = id(r);
    awaitStatus(prefetch, "FINISHED");
    assertTrue(task("get_estimates", "id=" + prefetch).contains("tile_remaining=\"0\""));
    assertTrue(new File(tiles("DEMO_TILES", 0), "1_1.PNG").exists());
    String info = task("get_task_info", "id=" + prefetch);
    assertTrue(info, info.contains("<tile_admin_task id=\"" + prefetch + "\" type=\"PREFETCH\" data_source=\"mvdemo\" " +
                                   "map_tile_layer=\"demo_tiles\" zoom_levels=\"0,1\"><bound><gml:Polygon") &&
                     info.contains("<zoom_level level=\"0\" total_tiles=\"6\" processed_tiles=\"6\"") &&
                     info.contains("<zoom_level level=\"1\" total_tiles=\"20\" processed_tiles=\"20\""));
    assertTrue(task("get_task_info", "").contains("id=\"" + prefetch + "\""));

    awaitStatus(id(task("clear_tiles", "zoom_levels=0")), "FINISHED");
    assertFalse(new File(tiles("DEMO_TILES", 0), "1_1.PNG").exists());

    File denver = new File(tiles("DEMO_TILES", 1), "2_1.PNG");
    // Dates the file 1 s after the epoch, so a refresh that rewrites it leaves a later time.
    assertTrue(denver.setLastModified(1000));
    awaitStatus(id(task("refresh_tiles", "zoom_levels=1&bbox=-106,38,-104,40")), "FINISHED");
    assertTrue(denver.lastModified() > 1000);
  }

  static String time(long fromNow)
  {
    // Local time in the yyyy-MM-dd HH:mm:ss form that start_time takes; fromNow is in
    // milliseconds.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
  }

  @Test
  public void tasksOnScheduleStopResumeRestartAndRemove() throws Exception
  {
    // An hour ahead, so the task stays PENDING while it is stopped, resumed, restarted and
    // removed.
    long later = id(task("prefetch_tiles", "zoom_levels=1&bbox=-110,36,-102,42&start_time=" + time(3600000).replace(' ', '+')));
    assertEquals("PENDING", status(later));
    assertTrue(task("get_task_info", "id=" + later).contains("<schedule start_time=\""));
    assertTrue(task("stop_task", "id=" + later).contains("Succeeded."));
    assertEquals("STOPPED", status(later));
    assertTrue(task("resume_task", "id=" + later).contains("Succeeded."));
    assertEquals("PENDING", status(later));
    assertTrue(task("restart_task", "id=" + later).contains("Succeeded."));
    assertTrue(task("remove_task", "id=" + later).contains("Succeeded."));
    assertEquals(null, status(later));
    assertTrue(task("get_estimates", "id=" + later).contains("Request not found!"));
    // Each of these requests with no id must answer Request not found!.
    for (String request : new String[] { "stop_task", "resume_task", "restart_task", "remove_task", "get_estimates" })
      assertTrue(request + " without id", task(request, "").contains("Request not found!"));

    // The XML form of a prefetch, scheduled 5 s ahead: it is PENDING first and finishes within the
    // 30 s wait.
    long soon = id(adminXML("<prefetch_tiles data_source=\"mvdemo\" map_tile_layer=\"demo_tiles\" zoom_levels=\"1\" " +
                            "bbox=\"-106,38,-104,40\"><schedule start_time=\"" + time(5000) + "\"/></prefetch_tiles>"));
    assertEquals("PENDING", status(soon));
    awaitStatus(soon, "FINISHED");

    // every 0.02 minutes from now: a tile put in level 2 is cleared again
    long repeated = id(task("clear_tiles", "zoom_levels=2&interval=0.02"));
    awaitStatus(repeated, "FINISHED");
    File tile = new File(tiles("DEMO_TILES", 2), "9_9.PNG");
    assertTrue(tile.createNewFile());
    for (long until = System.currentTimeMillis() + 10000; tile.exists(); Thread.sleep(100))
      assertTrue(System.currentTimeMillis() < until);
    assertTrue(task("stop_task", "id=" + repeated).contains("Succeeded."));
    assertEquals("STOPPED", status(repeated));
  }

  @Test
  public void offlineLayerServesOnlyCachedTiles() throws Exception
  {
    // Asked for a tile of level 2 by mesh code; the two red checks below expect 0 while offline
    // and more than 0 once online.
    String boulder = "mcserver?request=get_tile&" + LAYER + "zoom_level=2&mesh_code=4_4";
    assertTrue(task("take_offline", "").contains("Succeeded!"));
    assertEquals("NO", column("select IS_ONLINE from USER_SDO_CACHED_MAPS where NAME = 'DEMO_TILES'"));
    assertTrue(admin("request=get_status").contains("online=\"false\""));
    assertEquals(0, MCSServletTest.red(MCSServletTest.image(app.get(boulder), "png")));
    assertTrue(task("bring_online", "").contains("Succeeded!"));
    assertEquals("YES", column("select IS_ONLINE from USER_SDO_CACHED_MAPS where NAME = 'DEMO_TILES'"));
    assertTrue(MCSServletTest.red(MCSServletTest.image(app.get(boulder), "png")) > 0);
  }

  @Test
  public void restartReloadsLayersAndTasks() throws Exception
  {
    // A task scheduled an hour ahead, so it is still waiting when the server restarts and must be
    // read back.
    long id = id(task("clear_tiles", "zoom_levels=2&start_time=" + time(3600000).replace(' ', '+')));
    assertTrue(admin("request=restart").contains("Succeeded!"));
    assertTrue(admin("request=get_status").contains("name=\"DEMO_TILES\""));
    assertTrue(task("get_task_info", "id=" + id).contains("type=\"CLEAR\""));
    assertTrue(task("remove_task", "id=" + id).contains("Succeeded."));
  }

  @Test
  public void restartSkipsATaskItCannotRead() throws Exception
  {
    String source = "<internal_map_source base_map=\"DEMO_MAP\"/>", few = "data_source=mvdemo&map_tile_layer=few_tiles&";
    assertTrue(adminXML("<create_map_tile_layer data_source=\"mvdemo\">" + layer("few_tiles", source, 64)
                        .replace("levels=\"2\"", "levels=\"3\"") + "</create_map_tile_layer>").contains("Succeeded!"));
    // A finished prefetch at level 2 of a three-level layer; the redefinition below gives the
    // layer two levels, so that task refers to a level the new definition no longer has.
    awaitStatus(id(admin("request=prefetch_tiles&" + few + "zoom_levels=2&bbox=-106,38,-104,40")), "FINISHED");
    assertTrue(adminXML("<redefine_map_tile_layer data_source=\"mvdemo\">" + layer("few_tiles", source, 64) +
                        "</redefine_map_tile_layer>").contains("Succeeded!"));
    long other = id(task("clear_tiles", "zoom_levels=2&start_time=" + time(3600000).replace(' ', '+')));
    // The restart must still read the other task, and the layer can then be removed.
    assertTrue(admin("request=restart").contains("Succeeded!"));
    assertTrue(task("get_task_info", "id=" + other).contains("type=\"CLEAR\""));
    assertTrue(task("remove_task", "id=" + other).contains("Succeeded."));
    assertTrue(admin("request=remove_map_tile_layer&" + few).contains("Succeeded!"));
  }

  /** An external map source of green tiles, from an adapter in a jar of its own. */
  static String colorSource() throws Exception
  {
    // Copies the compiled ColorAdapter into a temporary jar under its package path, so the server
    // loads it from adapter_class_path.
    File jar = File.createTempFile("adapter", ".jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()));
         InputStream in = AdminServletTest.class.getResourceAsStream("ColorAdapter.class"))
    {
      out.putNextEntry(new JarEntry("oracle/lbs/mapcache/ColorAdapter.class"));
      in.transferTo(out);
    }
    // The adapter's color property gives the tiles' colour; tests compare pixels with & 0xffffff
    // to drop the alpha byte.
    return "<external_map_source url=\"http://localhost/tiles\" adapter_class=\"oracle.lbs.mapcache.ColorAdapter\" " +
      "adapter_class_path=\"" + jar + "\"><properties><property name=\"color\" value=\"#00ff00\"/></properties>" +
      "</external_map_source>";
  }

  @Test
  public void externalLayerTilesComeFromItsMapSourceAdapter() throws Exception
  {
    // Inserts fetch_larger_tiles="false" before image_format in the layer element.
    String ext = layer("ext_tiles", colorSource(), 128).replace("image_format", "fetch_larger_tiles=\"false\" image_format");
    assertTrue(adminXML("<create_map_tile_layer data_source=\"mvdemo\">" + ext + "</create_map_tile_layer>").contains("Succeeded!"));
    String request = "mcserver?data_source=mvdemo&map_tile_layer=ext_tiles&zoom_level=0&";
    BufferedImage tile = MCSServletTest.image(app.get(request + "request=get_tile&mx=1&my=0"), "png");
    assertEquals(128, tile.getWidth());
    assertEquals(0x00ff00, tile.getRGB(64, 64) & 0xffffff);
    BufferedImage map = MCSServletTest.image(app.get(request + "request=get_map&bbox=-110,36,-102,40"), "png");
    assertEquals(256, map.getWidth());
    assertEquals(0x00ff00, map.getRGB(200, 100) & 0xffffff);
    assertTrue(admin("request=get_status").contains("name=\"EXT_TILES\" type=\"external\" service_url=\"http://localhost/tiles\""));
    assertTrue(admin("request=remove_map_tile_layer&data_source=mvdemo&map_tile_layer=ext_tiles").contains("Succeeded!"));
  }

  @Test
  public void tilesOfOneBlockAskedAtOnceAreWhole() throws Exception
  {
    assertTrue(adminXML("<create_map_tile_layer data_source=\"mvdemo\">" + layer("block_tiles", colorSource(), 128) +
                        "</create_map_tile_layer>").contains("Succeeded!"));
    String request = "mcserver?request=get_tile&data_source=mvdemo&map_tile_layer=block_tiles&zoom_level=1&mesh_code=";
    ExecutorService browser = Executors.newFixedThreadPool(4);
    // 100 rounds; in each, the level 1 folder is emptied and four threads ask for the four tiles
    // of one upper tile at once, and each must come back as a whole 128-pixel tile.
    for (int round = 0; round < 100; round++)
    {
      // the four tiles of one upper tile, fetched anew each round
      Util.deleteAllFiles(tiles("BLOCK_TILES", 1).toString());
      List<Future<Reply>> replies = new ArrayList<>();
      for (String meshCode : new String[] {"0_0", "1_0", "0_1", "1_1"})
        replies.add(browser.submit(() -> app.get(request + meshCode)));
      for (Future<Reply> reply : replies)
        assertEquals(128, MCSServletTest.image(reply.get(), "png").getWidth());
    }
    // Shuts down the pool's threads before the layer is removed.
    browser.shutdown();
    assertTrue(admin("request=remove_map_tile_layer&data_source=mvdemo&map_tile_layer=block_tiles").contains("Succeeded!"));
  }
}
