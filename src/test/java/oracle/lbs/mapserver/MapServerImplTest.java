/*
 * Runs the map server inside the test JVM with no servlet container. The web app's config is
 * copied into a temporary folder with its first jdbc_sid attribute pointed at the test database,
 * oms.webRootPath is set to that folder, and a MapServerImpl built from the copy lists its maps
 * and themes and renders one PNG. The finally block destroys the config held by RealWorker and
 * clears webRootPath, so later tests start without this server's state.
 */
package oracle.lbs.mapserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import harness.TestDatabase;

import oracle.lbs.mapcommon.MapDefinition;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.MapResponse;
import oracle.lbs.mapserver.core.RealWorker;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The map server embedded in a Java program, without a servlet container. */
public class MapServerImplTest
{
  @ClassRule
  public static TestDatabase db = new TestDatabase("oracle/lbs/mapserver/mapdata.sql");

  @Rule
  public TemporaryFolder root = new TemporaryFolder();

  @Test
  public void rendersABaseMapAndListsMetadata() throws Exception
  {
    File cfg = new File(root.newFolder("conf"), "config.xml");
    String text = new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/conf/mapViewerConfig.xml")),
                             StandardCharsets.UTF_8);
    // The pattern [^\"]* stops at the closing quote, so only the old SID value is swapped, and
    // replaceFirst leaves any later jdbc_sid attribute as it was.
    Files.write(cfg.toPath(), text.replaceFirst("jdbc_sid=\"[^\"]*\"", "jdbc_sid=\"" + db.sid() + "\"")
                                  .getBytes(StandardCharsets.UTF_8));
    oms.webRootPath = root.getRoot().getPath();
    MapServer server = new MapServerImpl(cfg.getPath());
    try
    {
      assertArrayEquals(new String[] { "DEMO_MAP" }, server.listMaps("mvdemo"));
      assertArrayEquals(new String[] { "THEME_CITIES" }, server.listPredefinedThemes("mvdemo"));

      MapRequest mr = new MapRequest();
      MapDefinition def = new MapDefinition();
      def.setMapDataSource("mvdemo");
      def.setBaseMap("DEMO_MAP");
      mr.setMapDefinition(def);
      mr.setDeviceSize(new Dimension(200, 100));
      mr.setCenterAndSize(-106.5, 39.2, 5);
      mr.setImageFormat(MapRequest.PNG_STREAM);
      MapResponse resp = server.renderMap(mr);
      // With PNG_STREAM the response carries the encoded PNG bytes, so decoding them checks the
      // real output size against the 200 x 100 device size.
      BufferedImage im = ImageIO.read(new ByteArrayInputStream((byte[]) resp.getImageData()));
      assertEquals(200, im.getWidth());
      assertEquals(100, im.getHeight());
    }
    finally
    {
      RealWorker.getConfig().destroy();
      oms.webRootPath = null;
    }
  }
}
