/*
 * Builds styles with StyleTable.createStyleObject from a type number and a definition, draws them
 * with apply into white images or an SVGMap, and checks pixels, sizes or output text. svg wraps a
 * g element in the 1-inch SVG document the definitions are written in, and image gives the white
 * background against which drawn colours are found. Several tests pass getDefinition back into
 * createStyleObject and compare the two definitions. Other tests resolve named styles through a
 * StyleCache or turn ground units into pixels with a VisContext's query and device windows.
 */
package oracle.sdovis.style;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import oracle.mapviewer.share.Field;
import oracle.sdovis.SVGMap;
import oracle.sdovis.StyleCache;
import oracle.sdovis.VisContext;
import oracle.sdovis.stylex.BucketStyle;
import oracle.sdovis.stylex.VariablePieChartStyle;

import org.junit.Test;

/**
 * Styles built from their definitions (StyleTable.createStyleObject), drawn into an image, and
 * written back by their models.
 */
public class StyleDefinitionTest
{
  /**
   * Every pixel starts white, so any other colour found later was drawn by the style.
   */
  private static BufferedImage image(int w, int h)
  {
    BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = b.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, w, h);
    return b;
  }

  private static String svg(String g)
  {
    return "<?xml version=\"1.0\" standalone=\"yes\"?><svg width=\"1in\" height=\"1in\">" + g + "</svg>";
  }

  /** Each basic kind draws its legend sample, and its written definition reads back the same. */
  @Test
  public void basicStylesDrawAndRoundTrip() throws Exception
  {
    // Each row holds a style type, its definition and one colour the legend sample must contain
    // exactly. For the line that colour is its base line's #FF00FF, not the outer fill.
    Object[][] cases = {
      { 1, svg("<g class=\"color\" style=\"fill:#FF0000;stroke:#0000FF;stroke-width:3\"/>"), 0xFF0000 },
      { 2, svg("<g class=\"marker\" style=\"width:20;height:20;fill:#00FF00\"><polygon points=\"0,0,10,0,10,10,0,10\"/></g>"), 0x00FF00 },
      { 3, svg("<g class=\"line\" style=\"fill:#FFFF00;stroke-width:6\"><line class=\"base\" style=\"fill:#FF00FF;stroke-width:2\" dash=\"4,2\"/></g>"), 0xFF00FF },
      { 4, svg("<g class=\"area\" style=\"fill:#00FFFF;stroke:#000000;stroke-width:2\"/>"), 0x00FFFF },
      { 5, svg("<g class=\"text\" float-width=\"2\" float-color=\"#FFFFFF\" style=\"font-family:Dialog;font-size:40;fill:#0000FF\"><opoint halign=\"start\" valign=\"top\"/></g>"), 0x0000FF },
    };
    for (Object[] c : cases)
    {
      int type = (Integer)c[0];
      Style s = StyleTable.createStyleObject(type, (String)c[1], null, null);
      assertNotNull("type " + type, s);
      BufferedImage b = image(100, 100);
      s.apply(b.createGraphics(), new Rectangle2D.Double(10, 10, 80, 80), null);
      boolean found = false;
      // The scan stops at the first pixel, masked to RGB, that has the expected colour.
      for (int y = 0; y < 100 && !found; y++)
        for (int x = 0; x < 100 && !found; x++)
          found = (b.getRGB(x, y) & 0xFFFFFF) == (Integer)c[2];
      assertTrue("type " + type + " drew its color", found);
      String def = s.getDefinition();
      // The round trip compares definitions only: the written definition, read back, must write
      // itself out unchanged.
      assertEquals(def, StyleTable.createStyleObject(type, def, null, null).getDefinition());
    }
  }

  /** A bucket style picks the style of the bucket holding the value; its definition reads back. */
  @Test
  public void bucketStyleChoosesByValue() throws Exception
  {
    // Two ranged buckets, 0 to 10 and 10 to 100, plus a collection bucket for the values a and b,
    // all coloured from the base colour red.
    String def = "<AdvancedStyle><ColorSchemeStyle basecolor=\"#FF0000\"><Buckets>" +
      "<RangedBucket label=\"low\" low=\"0\" high=\"10\"/><RangedBucket label=\"high\" low=\"10\" high=\"100\"/>" +
      "<CollectionBucket label=\"ab\">a,b</CollectionBucket></Buckets></ColorSchemeStyle></AdvancedStyle>";
    BucketStyle s = (BucketStyle)StyleTable.createStyleObject(9, def, null, null);
    // 5 falls in the low bucket, which gets pure red. 50.5 falls in the high bucket, whose colour
    // must have red below 255 and no green.
    assertEquals(Color.red, s.chooseStyle(new Field(5)).getPropertyValue(Style.FILL_COLOR_PROPERTY));
    Color high = (Color)s.chooseStyle(new Field(50.5)).getPropertyValue(Style.FILL_COLOR_PROPERTY);
    assertTrue(high.getRed() < 255 && high.getGreen() == 0);
    assertNotNull(s.chooseStyle(new Field("b")));
    // 500 lies in no bucket and a null field matches none, so both calls give null.
    assertNull(s.chooseStyle(new Field(500)));
    assertNull(s.chooseStyle(null));
    assertEquals(s.getDefinition(), StyleTable.createStyleObject(9, s.getDefinition(), null, null).getDefinition());
  }

  /** A variable pie chart draws the pie of the bucket that the sum of the slice values picks. */
  @Test
  public void variablePieChartDrawsPie() throws Exception
  {
    String def = "<AdvancedStyle><VariablePieChartStyle startradius=\"6\" increment=\"10\">" +
      "<PieSlice name=\"A\" color=\"#FF0000\"/><PieSlice name=\"B\" color=\"#0000FF\"/>" +
      "<Buckets><RangedBucket low=\"0\" high=\"10\"/><RangedBucket low=\"10\" high=\"100\"/></Buckets>" +
      "</VariablePieChartStyle></AdvancedStyle>";
    VariablePieChartStyle s = (VariablePieChartStyle)StyleTable.createStyleObject(9, def, null, null);
    s.resolveStyles(null, null);
    BufferedImage b = image(100, 100);
    // The values 30 and 10 sum to 40, which falls in the second bucket, so the radius is 6 + 10 =
    // 16. A disc of radius 16 covers about π·16² ≈ 804 pixels, inside the 600 to 1000 allowed
    // below.
    s.apply(b.createGraphics(), new Rectangle2D.Double(50, 50, 1, 1), 1, null,
            new java.awt.geom.Point2D.Double(50, 50), null, new Field[] { new Field(30), new Field(10) }, null);
    int painted = 0;
    for (int y = 0; y < 100; y++)
      for (int x = 0; x < 100; x++)
        painted += ((b.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) ? 1 : 0;
    assertTrue("a pie of radius 16: " + painted, painted > 600 && painted < 1000);

    // in an SVG map: the pie at the feature, not the legend's swatches
    SVGMap map = new SVGMap(new VisContext(), 100, 100, false);
    s.apply(map, new Rectangle2D.Double(50, 50, 1, 1), 1, null,
            new java.awt.geom.Point2D.Double(50, 50), null, new Field[] { new Field(30), new Field(10) }, null);
    java.io.StringWriter svg = new java.io.StringWriter();
    map.write(svg);
    // The first slice's path runs from the centre (50,50) to (50,34), 16 pixels straight up, then
    // arcs with radius 16.
    assertTrue(svg.toString(), svg.toString().contains("<path d=\"M50,50 L50,34 A16,16"));
  }

  /** Ground sizes become pixels: 500 m on a map of 100 m per pixel is 5 pixels (plus rounding). */
  @Test
  public void groundUnitsToPixels() throws Exception
  {
    StyleLine line = (StyleLine)StyleTable.createStyleObject(3,
      svg("<g class=\"line\" style=\"fill:#000000;stroke-width:500m\"><line class=\"base\"/></g>"), null, null);
    VisContext ctx = new VisContext();
    // A query window 10000 units wide over a 100-pixel device window gives 100 units per pixel, so
    // 500m is 5 pixels. The expected 5.5 is that plus half a pixel.
    ctx.setQueryWindow(new Rectangle2D.Double(0, 0, 10000, 10000));
    ctx.setDeviceWindow(new Rectangle2D.Double(0, 0, 100, 100));
    assertEquals(5.5f, ((LineStyleModifiers)line.convertToPixelSize(ctx)).getLineWidth(), 0.01f);
    // A style with no ground-unit sizes converts to null.
    assertNull(StyleTable.createStyleObject(1, svg("<g class=\"color\" style=\"fill:red\"/>"), null, null)
               .convertToPixelSize(ctx));
  }

  /** A line draws its named marker and its marker pattern; the cached marker keeps its size. */
  @Test
  public void markersAlongLine() throws Exception
  {
    StyleMarker m = (StyleMarker)StyleTable.createStyleObject(2,
      svg("<g class=\"marker\" style=\"width:8;height:8;fill:#FF0000\"><rect points=\"0,0,8,8\"/></g>"), null, null);
    StyleCache cache = new StyleCache("test", 10);
    // Both the line's marker-name M and its marker pattern are resolved from this cache by
    // resolveStyles.
    cache.put("M", m);
    StyleLine line = (StyleLine)StyleTable.createStyleObject(3,
      svg("<g class=\"line\" style=\"fill:#000000;stroke-width:1;marker-name:M;marker-position:0.5;marker-size:12\">" +
          "<line class=\"base\"/><marker-pattern offset=\"10\" interval=\"30\"><marker>M</marker></marker-pattern></g>"), null, null);
    assertTrue(line.resolveStyles(cache, null));
    BufferedImage b = image(200, 40);
    // The line runs along y=20 across 200 pixels. Row 17, three pixels above it, is then scanned
    // for marker red.
    line.apply(b.createGraphics(), new Line2D.Double(0, 20, 200, 20), 2, null);
    int red = 0;
    for (int x = 0; x < 200; x++)
      red += ((b.getRGB(x, 17) & 0xFFFFFF) == 0xFF0000) ? 1 : 0;
    // The threshold 28 is one 12-pixel named marker plus two 8-pixel pattern markers.
    assertTrue("markers drawn: " + red, red > 12 + 2 * 8);
    // Drawing the named marker at marker-size 12 must leave the cached marker's own width at 8.
    assertEquals(8, m.getDesiredWidth());
  }

  /** A marker without a size is placed along a line every 9 pixels, the default width. */
  @Test(timeout = 10000)
  public void unsizedMarkersAlongLine() throws Exception
  {
    StyleMarker m = (StyleMarker)StyleTable.createStyleObject(2,
      svg("<g class=\"marker\" style=\"fill:#FF0000\"><rect points=\"0,0,8,8\"/></g>"), null, null);
    // With its width set to 0 the marker has no size, and the expected count for the 100-pixel
    // line is 13.
    m.setDesiredWidth(0);
    assertEquals(13, new MarkerStroke(m).placeMarkers(new Line2D.Double(0, 20, 100, 20)).length);
  }
}
