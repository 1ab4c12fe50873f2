package oracle.xdo.generator.graphics2d.impl;

import java.awt.geom.PathIterator;

import oracle.xdo.common.font.Font;
import oracle.xdo.generator.graphics2d.gen.pdf.G2DPDFGenerator;

/**
 * Helpers of the Graphics2D implementation: font mapping, point arrays and shape walking.
 */
public class XDOGraphics2DHelper {
  /** Receives the segments of a shape; end gets the winding rule (0 even-odd, 1 nonzero). */
  public interface ShapeProcessor {
    public void moveTo(float[] coords);

    public void lineTo(float[] coords);

    public void quadTo(float[] coords);

    public void cubicTo(float[] coords);

    public void close();

    public void end(int windingRule);
  }

  /**
   * The generator font for a Java font: Java's logical names map to the generator's families
   * (Dialog and DEFAULT to Default, SansSerif to sans-serif, Serif to serif, Monospaced and
   * DialogInput to monospace); other fonts are looked up by name, then by family. A style the
   * family lacks falls back to its plain style; an unknown family to Default.
   */
  public static Font convertToXdoFont(G2DPDFGenerator gen, java.awt.Font awtFont) {
    String name = awtFont.getName();
    String lname = name.toLowerCase();
    String[] families = {
      lname.equals("dialog") || lname.equals("default") ? "Default"
        : lname.equals("sansserif") ? "sans-serif"
        : lname.equals("serif") ? "serif"
        : lname.equals("monospaced") || lname.equals("dialoginput") ? "monospace" : name,
      awtFont.getFamily(), "Default"};
    int style = awtFont.getStyle() & 3;
    float size = awtFont.getSize2D();
    for (int i = 0; i < families.length; i++) {
      if (gen.isRegistered(families[i], style)) {
        return gen.getFont(families[i], style, size);
      }
      if (gen.isRegistered(families[i], 0)) {
        return gen.getFont(families[i], 0, size);
      }
    }
    return null;
  }

  /** The two end points: x1, y1, x2, y2. */
  public static float[] createLine(float[] p, int x1, int y1, int x2, int y2) {
    if (p == null) p = new float[4];
    p[0] = x1;
    p[1] = y1;
    p[2] = x2;
    p[3] = y2;
    return p;
  }

  /** The four corners, clockwise from the top-left one: 8 floats. */
  public static float[] createRect(float[] p, int x, int y, int w, int h) {
    if (p == null) p = new float[8];
    p[0] = x;
    p[1] = y;
    p[2] = x + w;
    p[3] = y;
    p[4] = x + w;
    p[5] = y + h;
    p[6] = x;
    p[7] = y + h;
    return p;
  }

  public static void processShape(PathIterator p, ShapeProcessor sp) {
    float[] coords = new float[6];
    for (; !p.isDone(); p.next()) {
      switch (p.currentSegment(coords)) {
        case PathIterator.SEG_MOVETO: sp.moveTo(coords); break;
        case PathIterator.SEG_LINETO: sp.lineTo(coords); break;
        case PathIterator.SEG_QUADTO: sp.quadTo(coords); break;
        case PathIterator.SEG_CUBICTO: sp.cubicTo(coords); break;
        case PathIterator.SEG_CLOSE: sp.close(); break;
        default:
      }
    }
    sp.end(p.getWindingRule());
  }
}
