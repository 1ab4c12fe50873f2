/*
 * Sends XML map and info requests to omserver on one application loaded with map data, and checks
 * the results by decoding PNG, GIF, JPEG, SVG, PDF or serialized MapResponse output and counting
 * pixels by colour. The map method wraps a body in a 300 by 200 map_request, and url follows the
 * url attribute of a map_response for the _URL formats. near counts the pixels within a small
 * colour distance of a target. decorations rewrites the server configuration and restarts the
 * server, restoring both in a finally block so the later requests see the original setup. image
 * writes small one-colour PNGs into the application's images folder for use as a logo and as
 * background images.
 */
package oracle.lbs.mapserver;

import static oracle.lbs.mapserver.OmsTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import harness.WebApp;
import harness.WebApp.Reply;

import oracle.lbs.mapcommon.MapResponse;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.ClassRule;
import org.junit.Test;

/** Map requests sent to /omserver: output formats, decorations, info requests, dynamic styles. */
public class MapOutputTest
{
  /**
   * One application, with the map data loaded, serves every test.
   */
  @ClassRule
  public static WebApp app = new WebApp("oracle/lbs/mapserver/mapdata.sql");

  /** a blue (C.BLUE: fill #8080FF) square in the middle of the map */
  static final String SQUARE =
    "<box srsName=\"SDO:8307\"><coordinates>-110,37 -103,41</coordinates></box>" +
    "<geoFeature render_style=\"C.BLUE\"><geometricProperty><Polygon srsName=\"SDO:8307\">" +
    "<outerBoundaryIs><LinearRing><coordinates>-108,38 -105,38 -105,40 -108,40 -108,38</coordinates>" +
    "</LinearRing></outerBoundaryIs></Polygon></geometricProperty></geoFeature>";

  /**
   * The defaults are skipped by a substring test, so any attrs containing "srid" or "bgcolor"
   * replaces srid 8307 or the white background.
   */
  static Reply map(String attrs, String body) throws Exception
  {
    return app.post("omserver", "xml_request", "<map_request datasource=\"mvdemo\" width=\"300\" height=\"200\" " +
      (attrs.contains("srid") ? "" : "srid=\"8307\" ") + (attrs.contains("bgcolor") ? "" : "bgcolor=\"#ffffff\" ") +
      attrs + ">" + body + "</map_request>");
  }

  /** the data at the URL of a map_response */
  static InputStream url(Reply r) throws Exception
  {
    // Takes the first url attribute and turns &amp; back into & because the URL sits in an XML
    // attribute.
    Matcher m = Pattern.compile("url=\"([^\"]+)\"").matcher(r.text());
    assertTrue(r.toString(), r.text().contains("<map_response") && m.find());
    return new URL(m.group(1).replace("&amp;", "&")).openStream();
  }

  @Test
  public void rasterFormatsAsStreamAndURL() throws Exception
  {
    // Each raster format is tried both inline and by URL. PNG8 is answered as image/png, hence the
    // mapping of the expected type.
    for (String f : new String[] { "PNG", "PNG8", "GIF", "JPEG" })
    {
      Reply s = map("format=\"" + f + "_STREAM\"", SQUARE);
      assertEquals(s.toString(), "image/" + (f.equals("PNG8") ? "png" : f.toLowerCase()), s.contentType);
      for (BufferedImage im : new BufferedImage[] { ImageIO.read(new ByteArrayInputStream(s.body)),
                                                    ImageIO.read(url(map("format=\"" + f + "_URL\"", SQUARE))) })
      {
        assertEquals(f, 300, im.getWidth());
        // near tolerates small colour shifts, so the same threshold of 4000 pixels serves JPEG
        // too.
        assertTrue(f, near(im, 0x8080FF) > 4000);
      }
    }
  }

  @Test
  public void vectorFormatsAndJavaObjects() throws Exception
  {
    for (String f : new String[] { "SVG", "SVGTINY", "SVGZ" })
      for (String k : new String[] { "_STREAM", "_URL" })
      {
        // bgimage is given, and the SVG must name its URL, so the image is referenced rather than
        // drawn in.
        Reply r = map("format=\"" + f + k + "\" bgimage=\"" + app.url("images/bg.png") + "\"", SQUARE);
        InputStream in = k.equals("_URL") ? url(r) : new ByteArrayInputStream(r.body);
        // SVGZ is gzip-compressed, so it is unwrapped before being read as UTF-8.
        String svg = new String((f.equals("SVGZ") ? new GZIPInputStream(in) : in).readAllBytes(),
                                StandardCharsets.UTF_8);
        assertTrue(f + k + svg, svg.contains("<svg") && svg.toUpperCase().contains("8080FF") &&
                                svg.contains(app.url("images/bg.png")));
      }

    Reply pdf = map("format=\"PDF_STREAM\"", SQUARE);
    assertEquals("application/pdf", pdf.contentType);
    for (InputStream in : new InputStream[] { new ByteArrayInputStream(pdf.body),
                                              url(map("format=\"PDF_URL\"", SQUARE)) })
      try (PDDocument doc = PDDocument.load(in))
      {
        // The first PDF page is rendered to an image, so the same colour count applies.
        assertTrue(near(new PDFRenderer(doc).renderImage(0), 0x8080FF) > 4000);
      }

    // These formats answer with a serialized MapResponse whose image data differs by format: GIF
    // gives file bytes, JAVA_IMAGE gives an int array of pixels row by row, and
    // JAVA_IMAGE_COMPRESSED gives gzip-compressed ints.
    for (String f : new String[] { "JAVA_IMAGE", "JAVA_IMAGE_COMPRESSED", "GIF" })
    {
      MapResponse mr = (MapResponse) new ObjectInputStream(new ByteArrayInputStream(
        map("format=\"" + f + "\"", SQUARE).body)).readObject();
      assertEquals(f, 8307, mr.getSRID());
      BufferedImage im = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      if (f.equals("GIF"))
        im = ImageIO.read(new ByteArrayInputStream((byte[]) mr.getImageData()));
      else if (f.equals("JAVA_IMAGE"))
        im.setRGB(0, 0, 300, 200, (int[]) mr.getImageData(), 0, 300);
      else
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(
               new ByteArrayInputStream((byte[]) mr.getImageData()))))
        {
          // Pixel i goes to column i % 300 and row i / 300; for example, i = 301 lands at (1, 1).
          // DataInputStream reads each int as four big-endian bytes.
          for (int i = 0; i < 300 * 200; i++)
            im.setRGB(i % 300, i / 300, in.readInt());
        }
      assertTrue(f, near(im, 0x8080FF) > 4000);
    }
  }

  /** An empty footnote draws none; the map is still made. */
  @Test
  public void emptyFootnote() throws Exception
  {
    // The request still yields an image when the footnote attribute is empty.
    Reply r = map("format=\"PNG_STREAM\" footnote=\"\"", SQUARE);
    assertEquals(r.toString(), "image/png", r.contentType);
    assertTrue(near(ImageIO.read(new ByteArrayInputStream(r.body)), 0x8080FF) > 4000);
  }

  /**
   * Covers the logo from the configuration, the legend, the scale bar, the north arrow, the title
   * and the footnote, then rotation with antialiasing, then bounding themes.
   */
  @Test
  public void decorations() throws Exception
  {
    // a logo of the server's configuration, an orange box
    Path cfg = app.root().resolve("WEB-INF/conf/mapViewerConfig.xml");
    // The original text is kept so that the finally block can restore it exactly.
    String conf = new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8);
    // The logo is an orange 20 by 10 image, inserted just before the closing MapperConfig tag.
    Files.write(cfg, conf.replace("</MapperConfig>", "<global_map_config><logo image_path=\"" +
      image("logo.png", 0xFF8000) + "\" position=\"NORTH_WEST\"/></global_map_config></MapperConfig>")
      .getBytes(StandardCharsets.UTF_8));
    // The restart makes the server read the changed configuration, and awaitReady holds the
    // request until the server answers again.
    app.postAsAdmin("mapadmin", "xml_request", "<non_map_request><restart/></non_map_request>");
    app.awaitReady();
    BufferedImage im;
    try
    {
      im = ImageIO.read(new ByteArrayInputStream(map("format=\"PNG_STREAM\" bgcolor=\"#00FFFF\" " +
        "title=\"Colorado\" footnote=\"towns\"", SQUARE +
        "<legend position=\"NORTH_EAST\"><column><entry style=\"C.BLUE\" text=\"square\"/></column></legend>" +
        "<scale_bar position=\"SOUTH_EAST\" color1=\"#FF00FF\" color2=\"#FFFF00\"/>" +
        "<north_arrow><style>M.CITY</style><location>10,90</location><size>20,20</size></north_arrow>").body));
    }
    finally
    {
      // the logo taken out of the configuration again
      Files.write(cfg, conf.getBytes(StandardCharsets.UTF_8));
      app.postAsAdmin("mapadmin", "xml_request", "<non_map_request><restart/></non_map_request>");
      app.awaitReady();
    }
    // Each check counts its colour only inside the corner or strip where that decoration is
    // placed. The title and footnote are checked by counting pixels near black.
    assertTrue("background", near(im, 0x00FFFF) > 20000);
    assertTrue("logo", near(im.getSubimage(0, 0, 40, 30), 0xFF8000) > 150);
    assertTrue("legend", near(im.getSubimage(220, 0, 80, 50), 0x8080FF) > 20);
    assertTrue("scale bar", near(im.getSubimage(150, 160, 150, 40), 0xFF00FF) > 20);
    assertTrue("north arrow", near(im.getSubimage(0, 80, 40, 40), 0xFF0000) > 50);
    assertTrue("title", near(im.getSubimage(100, 0, 100, 30), 0) > 20);
    assertTrue("footnote", near(im.getSubimage(0, 170, 80, 30), 0) > 20);
    // After the restart in finally, the same corner must hold no orange.
    im = ImageIO.read(new ByteArrayInputStream(map("format=\"PNG_STREAM\" bgcolor=\"#00FFFF\"", SQUARE).body));
    assertEquals("logo gone after the restart", 0, near(im.getSubimage(0, 0, 40, 30), 0xFF8000));

    // the square and the towns turned by 45 degrees over a background image, with and without antialiasing
    image("bg.png", 0x00C000);
    for (String aa : new String[] { "false", "true" })
    {
      im = ImageIO.read(new ByteArrayInputStream(map("format=\"PNG_STREAM\" basemap=\"DEMO_MAP\" rotation=\"45\" " +
        "antialiasing=\"" + aa + "\" bgimage=\"" + app.url("images/bg.png") + "\"", SQUARE).body));
      assertTrue("background image", near(im, 0x00C000) > 20000);
      // top and bottom track the highest and lowest rows holding the exact square colour. mixed
      // counts the pixels in a window on the square's upper left edge that match none of the three
      // exact colours listed.
      int top = im.getHeight(), bottom = 0, mixed = 0;
      for (int y = 0; y < im.getHeight(); y++)
        for (int x = 0; x < im.getWidth(); x++)
        {
          int p = im.getRGB(x, y) & 0xFFFFFF;
          top = p == 0x8080FF ? Math.min(top, y) : top;
          bottom = p == 0x8080FF ? Math.max(bottom, y) : bottom;
          if (x >= 60 && x < 120 && y >= 40 && y < 110 && p != 0x8080FF && p != 0x00C000 && p != 0x0000FF)
            mixed++; // the square's upper left edge
        }
      // Turned by 45 degrees, the square spans more than 130 rows.
      assertTrue("a diamond " + top + " " + bottom, bottom - top > 130);
      assertTrue("Grand Junction turned south", count(im.getSubimage(70, 155, 30, 30), 0xFF0000) > 30);
      // Blended pixels appear on the edge only when antialiasing is on.
      assertEquals("blended edges", aa.equals("true"), mixed > 20);
    }

    // the map's extent is that of the towns
    Reply r = map("format=\"PNG_URL\" basemap=\"DEMO_MAP\"", "<bounding_themes>THEME_CITIES</bounding_themes>");
    assertTrue("the towns", count(ImageIO.read(url(r)), 0xFF0000) > 100);
    // The first coordinates pair in the response text gives the map's extent; only its x values
    // are checked.
    Matcher m = Pattern.compile("<coordinates>\\s*([-\\d.]+),([-\\d.]+)\\s+([-\\d.]+),([-\\d.]+)").matcher(r.text());
    assertTrue(r.text(), m.find());
    double x1 = Double.parseDouble(m.group(1)), x2 = Double.parseDouble(m.group(3));
    assertTrue("the towns with a margin of 5%: " + r.text(), x1 < -108.7 && x2 > -104.5 && x2 - x1 < 4.4);
  }

  @Test
  public void infoRequestsOfSpatialQueriesAndSRIDConversion() throws Exception
  {
    // A closed ring around one square degree, with the first point repeated at the end.
    String area = "-105.5,39.5,-104.5,39.5,-104.5,40.5,-105.5,40.5,-105.5,39.5";
    assertEquals("Boulder,Denver", cities(info("<theme name=\"THEME_CITIES\" attr_columns=\"city\"/>" +
      "<query_within_area>" + area + "</query_within_area>")));
    // numResults caps the rows, so only one town is returned.
    assertEquals(1, cities(info("<theme name=\"THEME_CITIES\" attr_columns=\"city\" numResults=\"1\"/>" +
      "<query_within_area>" + area + "</query_within_area>")).split(",").length);
    assertEquals("Pueblo", cities(info("<theme name=\"THEME_CITIES\" attr_columns=\"city\"/>" +
      "<query_at_point>-104.61,38.25</query_at_point>")));
    assertEquals("Denver,Pueblo", cities(info("<theme name=\"THEME_CITIES\" attr_columns=\"city\"/>" +
      "<query_nn k=\"2\">-104.6,38.3</query_nn>")));

    // Names the table and geometry column directly rather than a theme. format="plain" must return
    // no markup.
    String plain = app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\" type=\"spatial\" " +
      "format=\"plain\"><theme table=\"CITIES\" geom_column=\"LOCATION\" srid=\"8307\" attr_columns=\"city, pop\"/>" +
      "<query_within_rectangle>-109,38.5,-107,39.5</query_within_rectangle></info_request>").text();
    assertTrue(plain, plain.contains("Grand Junction 65560") && !plain.contains("<") && !plain.contains("Denver"));

    // The expected values are (-105, 40) in SRID 3857, within one unit.
    Matcher m = Pattern.compile("<coord_X>(.+)</coord_X>\\s*<coord_Y>(.+)</coord_Y>").matcher(
      info("<query_transform_srid in_srid=\"8307\" out_srid=\"3857\">-105,40</query_transform_srid>"));
    assertTrue(m.find());
    assertEquals(-11688546.5, Double.parseDouble(m.group(1)), 1);
    assertEquals(4865942.3, Double.parseDouble(m.group(2)), 1);

    // the square (SRID 8307) on a map in SRID 3857: x -12022484..-11688547, y 4579425..4865942
    BufferedImage im = ImageIO.read(new ByteArrayInputStream(map("srid=\"3857\" format=\"PNG_STREAM\"",
      SQUARE.replace("SDO:8307\"><coordinates>-110,37 -103,41", "SDO:3857\"><coordinates>" +
                     "-12245143,4439107 -11465985,5012341")).body));
    // Every pixel of the 100 by 80 window must lie inside the square: 100 × 80 = 8000.
    assertEquals(100 * 80, near(im.getSubimage(100, 60, 100, 80), 0x8080FF));
  }

  static String info(String body) throws Exception
  {
    return app.post("omserver", "xml_request", "<info_request datasource=\"mvdemo\" type=\"spatial\">" +
                    body + "</info_request>").text();
  }

  /** the towns in a ROWSET, sorted, comma separated */
  static String cities(String rowset)
  {
    // A TreeSet sorts the names and drops duplicates, so the row order does not matter; with no
    // rows, the result is the empty string.
    java.util.TreeSet<String> names = new java.util.TreeSet<String>();
    for (Matcher m = Pattern.compile("<CITY>(.*?)</CITY>").matcher(rowset); m.find(); )
      names.add(m.group(1));
    return String.join(",", names);
  }

  /**
   * The request defines its own styles. Towns below a population of 100000 get M.SMALL (green),
   * and those from 100000 to 1000000 get M.BIG (yellow). Grand Junction, with 65560, is small.
   */
  @Test
  public void dynamicStylesOfTheRequest() throws Exception
  {
    BufferedImage im = ImageIO.read(new ByteArrayInputStream(map("format=\"PNG_STREAM\"",
      "<box srsName=\"SDO:8307\"><coordinates>-110,37 -103,41</coordinates></box>" +
      "<geoFeature render_style=\"L.WIDE\"><geometricProperty><LineString srsName=\"SDO:8307\">" +
      "<coordinates>-109,37.5 -104,37.5</coordinates></LineString></geometricProperty></geoFeature>" +
      "<themes><theme name=\"POPS\"><jdbc_query datasource=\"mvdemo\" spatial_column=\"location\" " +
      "jdbc_srid=\"8307\">select location, pop from cities</jdbc_query><rendering><style name=\"V.POP\" " +
      "value_columns=\"pop\"/></rendering></theme></themes>" +
      "<styles><style name=\"M.SMALL\">" + dot("00FF00") + "</style><style name=\"M.BIG\">" + dot("FFFF00") +
      "</style><style name=\"V.POP\"><AdvancedStyle><ColorSchemeStyle basecolor=\"#000000\"><Buckets>" +
      "<RangedBucket low=\"0\" high=\"100000\" style=\"M.SMALL\"/><RangedBucket low=\"100000\" " +
      "high=\"1000000\" style=\"M.BIG\"/></Buckets></ColorSchemeStyle></AdvancedStyle></style>" +
      "<style name=\"L.WIDE\"><svg width=\"1in\" height=\"1in\"><g class=\"line\" " +
      "style=\"fill:#FF00FF;stroke-width:6\"><line class=\"base\"/></g></svg></style></styles>").body));
    assertTrue("the wide line", count(im.getSubimage(20, 165, 260, 20), 0xFF00FF) > 1000);
    assertTrue("Grand Junction, a small town", count(im.getSubimage(50, 85, 25, 25), 0x00FF00) > 60);
    assertTrue("Denver, a big town", count(im.getSubimage(200, 55, 25, 25), 0xFFFF00) > 60);
    // Every town is drawn through V.POP, so no pixel may be exactly red.
    assertEquals("no town drawn with a default style", 0, count(im, 0xFF0000));
  }

  /** a marker style: a disc of 12 pixels */
  static String dot(String rgb)
  {
    // The width and height in the style attribute make the marker 12 pixels, matching the radius
    // of 6.
    return "<svg width=\"1in\" height=\"1in\"><g class=\"marker\" style=\"width:12;height:12;fill:#" + rgb +
           "\"><circle r=\"6\"/></g></svg>";
  }

  /** a 20 by 10 image of one colour in the web application's images folder */
  static Path image(String name, int rgb) throws Exception
  {
    // Fills a 20 by 10 image with one colour.
    BufferedImage im = new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB);
    Graphics g = im.getGraphics();
    g.setColor(new Color(rgb));
    g.fillRect(0, 0, 20, 10);
    // The file is saved under the application's images folder, so app.url("images/" + name) can
    // serve it. The returned path is used as the logo's image_path.
    Path p = app.root().resolve("images/" + name);
    ImageIO.write(im, "png", p.toFile());
    return p;
  }

  /** the pixels near an RGB colour */
  static int near(BufferedImage im, int rgb)
  {
    // Adds up the absolute differences of the blue, green and red bytes (s = 0, 8, 16, leaving
    // alpha out) and counts a pixel when the sum is below 24. For example, 0x7F82FF against
    // 0x8080FF gives 0 + 2 + 1 = 3, which counts.
    int n = 0;
    for (int y = 0; y < im.getHeight(); y++)
      for (int x = 0; x < im.getWidth(); x++)
      {
        int p = im.getRGB(x, y), d = 0;
        for (int s = 0; s < 24; s += 8)
          d += Math.abs(((p >> s) & 255) - ((rgb >> s) & 255));
        if (d < 24)
          n++;
      }
    return n;
  }
}
