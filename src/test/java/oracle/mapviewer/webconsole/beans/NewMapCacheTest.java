/*
 * Drives the web console's tile layer wizard over HTTP as an administrator, keeping the last reply
 * in page. open posts to a view and carries the session id found in the previous page. submit
 * posts a form of the current page back with its JSF view state, pressed button and fields. Each
 * reply replaces page, so every call depends on the one before it. The test creates an internal
 * layer, then a second one from edited request XML, then an external one whose adapter class is
 * packed into a jar. Each layer is then read back through MCSServlet.server.
 */
package oracle.mapviewer.webconsole.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import harness.WebApp;

import oracle.lbs.mapcache.MCSServlet;
import oracle.mapviewer.share.mapcache.MapSourceAdapter;
import oracle.mapviewer.share.mapcache.TileDefinition;

import org.junit.ClassRule;
import org.junit.Test;

/** The web console's "create map tile layer" wizard, driven over HTTP as an administrator. */
public class NewMapCacheTest {
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /** the adapter of the external layer, handed to the tile server in a jar */
  public static class Adapter extends MapSourceAdapter {
    public byte[] getTileImageBytes(TileDefinition tile) {
      return null;
    }
  }

  /**
   * Holds the text of the last reply. It is null before the first open, and then no session id is
   * sent.
   */
  private String page;

  /** Opens a page of the console in the session (its id is in the URLs of the last page). */
  private void open(String view) throws Exception {
    // The session id is the ";jsessionid=" path parameter, up to the next quote or question mark.
    // With no page, or no id in it, the URL is sent without one.
    Matcher m = Pattern.compile(";jsessionid=[^\"?]*").matcher(page == null ? "" : page);
    page = app.postAsAdmin("webconsole/" + view + ".jsf" + (m.find() ? m.group() : "")).text();
  }

  /** Submits a form of the page as a browser does: the given fields (ids in the form) and button. */
  private void submit(String form, String button, String... fields) throws Exception {
    // The form's action, without its /mapviewer/ prefix, becomes the path to post to. The view
    // state field must be found too, otherwise the assertion prints the page.
    Matcher a = Pattern.compile("<form id=\"" + form + "\"[^>]*action=\"/mapviewer/([^\"]*)\"").matcher(page);
    Matcher v = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(page);
    assertTrue(page, a.find() && v.find());
    // Parameters alternate between names and values: the form id, the pressed button as
    // form:button, and the view state. Each field name gets the form id in front, so "name" in
    // form f posts as f:name.
    List<String> p = new ArrayList<String>(Arrays.asList(form, form, form + ":" + button, button,
                                                         "javax.faces.ViewState", v.group(1)));
    // The fields must come in name/value pairs; an odd count would read past the end of the array.
    for (int i = 0; i < fields.length; i += 2)
      p.addAll(Arrays.asList(form + ":" + fields[i], fields[i + 1]));
    page = app.postAsAdmin(a.group(1), p.toArray(new String[0])).text();
  }

  @Test
  public void createTileLayers() throws Exception {
    // Without administrator credentials the page answers 401.
    assertEquals(401, app.get("webconsole/newMapCache.jsf").status);
    String tiles = Files.createDirectories(app.root().resolve("tiles")).toString();

    open("newMapCache");
    submit("f", "next", "name", "L1", "dataSrc", "mvdemo", "mapSource", "Internal");
    assertTrue(page, page.contains("<option value=\"DEMO_MAP\""));
    // An empty name is refused with the wizard's message, and the page stays on the form.
    submit("f", "create", "name", "");
    assertTrue(page, page.contains("Enter a name for the new map tile layer."));
    submit("f", "create", "name", "L1", "baseMap", "DEMO_MAP", "cacheStorage", tiles, "antialiase", "true");
    assertTrue(page, page.contains("created successfully") && page.contains("L1"));

    // the request XML of the next layer, edited
    open("newMapCache");
    submit("f", "next", "name", "L2", "dataSrc", "mvdemo", "mapSource", "Internal");
    Matcher m = Pattern.compile("<textarea[^>]*>([^<]*)</textarea>").matcher(page);
    assertTrue(page, m.find());
    // The textarea text is HTML-escaped. &amp; is unescaped last, so an escaped "&amp;lt;" becomes
    // "&lt;" rather than "<".
    String xml = m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    assertTrue(xml, xml.contains("name=\"L2\"") && xml.contains("base_map=\"DEMO_MAP\""));
    // The edited XML is posted from form x with the zoom levels cut from 10 to 4, and the created
    // layer's configuration must report 4.
    submit("x", "create", "xml", xml.replace("levels=\"10\"", "levels=\"4\""));
    assertTrue(page, page.contains("L2"));
    assertEquals(4, MCSServlet.server.getMapCacheByName("MVDEMO", "L2").getConfig().getNumZoomLevels());

    // external, with two adapter properties added and one deleted
    Path jar = app.root().resolve("adapter.jar");
    // This is the class file's resource path,
    // oracle/mapviewer/webconsole/beans/NewMapCacheTest$Adapter.class.
    String cls = Adapter.class.getName().replace('.', '/') + ".class";
    // The jar holds only the adapter class, at the path its class loader expects.
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
         InputStream in = Adapter.class.getClassLoader().getResourceAsStream(cls)) {
      out.putNextEntry(new JarEntry(cls));
      in.transferTo(out);
    }
    open("newMapCache");
    submit("f", "next", "name", "E1", "dataSrc", "mvdemo", "mapSource", "External");
    // The two add presses give property rows 0 and 1. The delete press sends values for both rows
    // with row 0 selected, and afterwards only the srs row may be left.
    submit("f", "add");
    submit("f", "add");
    submit("f", "delete", "ptable:0:pname", "layers", "ptable:0:pvalue", "relief",
           "ptable:1:pname", "srs", "ptable:1:pvalue", "EPSG:4326", "ptable:selected", "0");
    assertTrue(page, page.contains("value=\"srs\"") && !page.contains("value=\"layers\""));
    // The remaining row is sent again as row 0, so the saved adapter properties must hold srs
    // alone.
    submit("f", "create", "name", "E1", "serviceUrl", "http://localhost/wms", "adapterClass", Adapter.class.getName(),
           "adapterLocation", jar.toString(), "cacheStorage", tiles, "propertiesNeeded", "true",
           "ptable:0:pname", "srs", "ptable:0:pvalue", "EPSG:4326");
    assertTrue(page, page.contains("E1") && page.contains("http://localhost/wms"));
    Properties props = MCSServlet.server.getMapCacheByName("MVDEMO", "E1").getConfig().getExtMapAdapterProp();
    assertEquals("{srs=EPSG:4326}", props.toString());
  }
}
