/*
 * Covers the non_map_request admin and list requests. admin posts with the admin role to
 * /mapadmin, open posts without it to /omserver, and each test asserts on substrings of the XML
 * replies. Several tests change state that every test of the class shares: a data source is added
 * and removed, caches are cleared, a marker and an area are added, and the config file is
 * rewritten to two mappers and the server restarted.
 */
package oracle.lbs.mapserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import harness.WebApp;

import org.junit.ClassRule;
import org.junit.Test;

/** The admin and list requests of the map server (non_map_request), as map_admin at /mapadmin. */
public class OmsAdminTest
{
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  static String admin(String request) throws Exception
  {
    return app.postAsAdmin("mapadmin", "xml_request", "<non_map_request>" + request + "</non_map_request>").text();
  }

  static String open(String request) throws Exception
  {
    return app.post("omserver", "xml_request", "<non_map_request>" + request + "</non_map_request>").text();
  }

  @Test
  public void addRedefineListAndRemoveDataSource() throws Exception
  {
    String ds = "jdbc_host=\"localhost\" jdbc_port=\"1521\" jdbc_sid=\"" + app.db.sid() + "\" " +
                "jdbc_user=\"mvdemo\" jdbc_password=\"mvdemo\" jdbc_mode=\"thin\"";
    // The new source ds2 starts with the mvdemo user and one mapper.
    assertTrue(admin("<add_data_source name=\"ds2\" " + ds + " number_of_mappers=\"1\"/>").contains("succeed=\"true\""));
    assertTrue(open("<data_source_exists data_source=\"ds2\"/>").contains("exists=\"true\""));
    try (java.sql.Connection c = app.db.connection()) // another user and password
    {
      c.createStatement().execute("CREATE USER MV2 PASSWORD 'mv2' ADMIN");
    }
    // The replace swaps the user and password values together, leaving host, port and SID as they
    // were, and the mapper count goes from 1 to 2.
    assertTrue(admin("<redefine_data_source name=\"ds2\" " + ds.replace("mvdemo\" jdbc_password=\"mvdemo", "mv2\" " +
      "jdbc_password=\"mv2") + " number_of_mappers=\"2\"/>").contains("succeed=\"true\""));
    assertTrue(open("<number_available_mappers data_source=\"ds2\"/>").contains("count=\"2\""));

    // The admin list shows connection details such as host, while the open list names the source
    // without any host.
    assertTrue(admin("<list_data_sources/>").contains("<map_data_source name=\"ds2\" host=\"localhost\""));
    String listed = open("<list_data_sources/>");
    assertTrue(listed, listed.contains("name=\"ds2\"") && !listed.contains("host="));

    // The remove request carries the password now in force, mv2.
    assertTrue(admin("<remove_data_source data_source=\"ds2\" jdbc_password=\"mv2\"/>").contains("removed=\"true\""));
    assertTrue(open("<data_source_exists data_source=\"ds2\"/>").contains("exists=\"false\""));
  }

  @Test
  public void clearCaches() throws Exception
  {
    assertTrue(admin("<clear_cache data_source=\"mvdemo\"/>").contains("clear_cache succeed=\"true\""));
    assertTrue(admin("<clear_theme_cache data_source=\"mvdemo\" theme=\"THEME_CITIES\"/>").contains("succeed=\"true\""));
    assertTrue(admin("<metadata_changed data_source=\"mvdemo\" schema=\"mvdemo\"/>").contains("cleared=\"true\""));
    // An unknown data source answers with oms_error, not a success.
    assertTrue(admin("<clear_cache data_source=\"nosuch\"/>").contains("oms_error"));
  }

  @Test
  public void listsOfMapsThemesStylesAndColumns() throws Exception
  {
    assertTrue(open("<list_maps data_source=\"mvdemo\"/>").contains("<map name=\"DEMO_MAP\""));
    assertTrue(open("<list_predefined_themes data_source=\"mvdemo\"/>").contains("name=\"THEME_CITIES\""));
    assertTrue(open("<list_theme_styles data_source=\"mvdemo\" theme=\"THEME_CITIES\"/>").contains("M.CITY"));
    assertTrue(open("<list_theme_columns data_source=\"mvdemo\" theme=\"THEME_CITIES\"/>").contains("name=\"CITY\""));
    assertTrue(open("<get_theme_info data_source=\"mvdemo\" theme=\"THEME_CITIES\"/>").contains("CITIES"));
    String all = open("<list_styles data_source=\"mvdemo\"/>");
    assertTrue(all, all.contains("\"M.CITY\"") && all.contains("\"T.CITY\""));
    String text = open("<list_styles data_source=\"mvdemo\" style_type=\"TEXT\"/>");
    // style_type TEXT must filter out marker styles such as M.CITY.
    assertTrue(text, text.contains("\"T.CITY\"") && !text.contains("\"M.CITY\""));
    assertTrue(open("<list_workspace_name data_source=\"mvdemo\"/>").contains("LIVE"));
    assertTrue(open("<list_workspace_session data_source=\"mvdemo\"/>").contains("non_map_response"));
  }

  @Test
  public void imageMarkerAndAreaFromURL() throws Exception
  {
    BufferedImage flag = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
    flag.getGraphics().setColor(Color.red);
    flag.getGraphics().fillRect(0, 0, 8, 8);
    // Writes an 8 x 8 PNG under the app root's images folder for the marker and area requests
    // below to load by URL.
    ImageIO.write(flag, "png", app.root().resolve("images/flag.png").toFile());

    // FLAG must not exist before the add, so the later true shows the add request registered it.
    assertTrue(open("<marker_style_exists marker_style=\"FLAG\"/>").contains("exists=\"false\""));
    assertTrue(open("<add_image_marker image_marker=\"FLAG\" url=\"/mapviewer/images/flag.png\"/>").contains("succeed=\"true\""));
    assertTrue(open("<marker_style_exists marker_style=\"FLAG\"/>").contains("exists=\"true\""));
    assertTrue(open("<add_image_area image_area=\"TILES\" url=\"/mapviewer/images/flag.png\"/>").contains("succeed=\"true\""));
    // An image area is also found under its name by marker_style_exists.
    assertTrue(open("<marker_style_exists marker_style=\"TILES\"/>").contains("exists=\"true\""));
    // an absolute URL is for the admin role only
    assertTrue(open("<add_image_marker image_marker=\"FAR\" url=\"http://localhost:1/flag.png\"/>").contains("Permission denied"));
    // A denied add must leave no FAR style behind.
    assertTrue(open("<marker_style_exists marker_style=\"FAR\"/>").contains("exists=\"false\""));
  }

  @Test
  public void statsAndTopThemeQueries() throws Exception
  {
    // One map request runs first so that the stats and top theme queries have mvdemo and
    // THEME_CITIES to report.
    app.post("omserver", "xml_request", OmsTest.BASE_MAP_REQUEST);
    assertTrue(admin("<get_stats/>").contains("<data-source name=\"mvdemo\">"));
    assertTrue(open("<get_stats/>").contains("Only admin user"));
    assertTrue(admin("<top_theme_queries/>").contains("THEME_CITIES"));
    assertTrue(admin("<reset_top_theme_queries/>").contains("has been reset"));
    // After the reset, THEME_CITIES must be gone from the top queries.
    assertFalse(admin("<top_theme_queries/>").contains("THEME_CITIES"));
    // Setting verbose needs no admin role.
    assertTrue(open("<set_map_server_verbose verbose=\"true\"/>").contains("succeed=\"true\""));
  }

  @Test
  public void editAndUploadConfigFileThenRestart() throws Exception
  {
    String page = admin("<edit_config_file/>");
    // The edit page holds the config in a textarea with the password in its {MV}-prefixed form.
    assertTrue(page, page.contains("<textarea") && page.contains("jdbc_password=\"{MV}"));

    Path cfg = app.root().resolve("WEB-INF/conf/mapViewerConfig.xml");
    String text = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
    // If the file holds no number_of_mappers="3", the replace changes nothing and the mapper count
    // check after the restart fails.
    String changed = text.replace("number_of_mappers=\"3\"", "number_of_mappers=\"2\"");
    // The whole config file is posted as the request; the server stores it trimmed, as the
    // following equality shows.
    assertTrue(app.postAsAdmin("mapadmin", "xml_request", changed).text().contains("edit_config succeed=\"true\""));
    assertEquals(changed.trim(), new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8));

    assertTrue(admin("<restart/>").contains("restart succeed=\"true\""));
    app.awaitReady();
    // A count of 2 shows that the restart loaded the edited file; the change stays for the rest of
    // the class.
    assertTrue(open("<number_available_mappers data_source=\"mvdemo\"/>").contains("count=\"2\""));
  }

  @Test
  public void adminRequestsNeedTheRole() throws Exception
  {
    String clear = "<non_map_request><clear_cache data_source=\"mvdemo\"/></non_map_request>";
    // Without admin credentials /mapadmin answers 401, while /omserver answers with a Permission
    // denied message.
    assertEquals(401, app.post("mapadmin", "xml_request", clear).status);
    assertTrue(open("<clear_cache data_source=\"mvdemo\"/>").contains("Permission denied"));
  }
}
