/*
 * Converts a parsed SVG tree into an ordered list of commands for the PDF generator. A first pass
 * indexes every element that has an id and turns each SVG font into Type3 fonts. A second pass
 * walks the tree with a transform from user units to PDF points and an inherited style map,
 * appending q/Q strings, drawings, shadings, links, images and text to mOut in paint order.
 * mBounds collects the PDF-space area drawn so far for link rectangles, mVw and mVh hold the
 * current viewport, mDepth limits recursion and mShadings defines each gradient only once.
 */
package oracle.xdo.svg;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.Type3Font;
import oracle.xdo.common.font.Type3MultiFont;
import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.pdf.PDFGenerator;
import oracle.xdo.svg.obj.SVGPDFInfo;
import oracle.xdo.svg.obj.SVGText;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns an SVG document into drawing commands for the PDF generator, fitting its viewport into
 * the box of the SVGPDFInfo. Handled: svg, g, a (links), use, the basic shapes and path, text
 * and tspan, image (data: URIs, files, URLs), linear and radial gradients (first and last stop),
 * clip-path, SVG fonts (as Type3 fonts), transforms, the presentation attributes and the style
 * attribute, opacity. Not handled: CSS style sheets, patterns, masks, markers, filters.
 */
public class SVGTranscoder {
  /**
   * href() reads the attribute in this namespace first and falls back to a plain href.
   */
  private static final String XLINK = "http://www.w3.org/1999/xlink";
  /**
   * Optional sign, then digits with an optional fraction or a bare fraction, then an optional
   * exponent: "-1.5e3" and ".5" match, and "1.2.3" gives 1.2 followed by .3.
   */
  private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
  /**
   * One transform function: its name in group 1 and everything up to the closing parenthesis in
   * group 2.
   */
  private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");
  // inherited properties, as attributes or in the style attribute
  private static final String INHERITED = ",fill,fill-opacity,fill-rule,stroke,stroke-width,stroke-opacity,"
    + "stroke-linecap,stroke-linejoin,stroke-miterlimit,stroke-dasharray,stroke-dashoffset,font-family,"
    + "font-size,font-weight,font-style,text-anchor,visibility,color,";
  /**
   * Lowercase color names mapped to six hex digits; a name that is not in the table resolves to no
   * color.
   */
  private static final Map<String, String> COLORS = new HashMap<String, String>();
  static {
    String[] c = {"black", "000000", "silver", "c0c0c0", "gray", "808080", "grey", "808080", "white", "ffffff",
      "maroon", "800000", "red", "ff0000", "purple", "800080", "fuchsia", "ff00ff", "magenta", "ff00ff",
      "green", "008000", "lime", "00ff00", "olive", "808000", "yellow", "ffff00", "navy", "000080",
      "blue", "0000ff", "teal", "008080", "aqua", "00ffff", "cyan", "00ffff", "orange", "ffa500",
      "brown", "a52a2a", "pink", "ffc0cb", "gold", "ffd700", "lightgray", "d3d3d3", "darkgray", "a9a9a9"};
    for (int i = 0; i < c.length; i += 2) COLORS.put(c[i], c[i + 1]);
  }

  private SVGPDFInfo mInfo;
  private PDFGenerator mGen;
  /**
   * Mixed command objects in paint order, returned as they are by transcode.
   */
  private Vector mOut = new Vector();
  /**
   * Each element with a non-empty id, filled by collect; when an id repeats, the later element
   * replaces the earlier.
   */
  private Map<String, Element> mIds = new HashMap<String, Element>();
  /**
   * Maps a gradient id to the name of the shading resource already emitted for it.
   */
  private Map<String, String> mShadings = new HashMap<String, String>();
  private Map<String, BaseFont> mFonts = new HashMap<String, BaseFont>();
  private Rectangle2D mBounds; // PDF-space bounds of what was drawn, for links
  /**
   * Nesting depth in render, capped so that cyclic use references stop.
   */
  private int mDepth;
  private double mVw, mVh; // size of the current viewport in user units

  private SVGTranscoder(SVGPDFInfo info) {
    mInfo = info;
    mGen = info.getGenerator();
  }

  /**
   * Returns the commands: Strings of PDF operators, PDFCommandStrings and SVGText objects. A
   * document that cannot be read gives an empty list (the error is logged).
   */
  public static Vector transcode(Reader in, SVGPDFInfo info) {
    SVGTranscoder t = new SVGTranscoder(info);
    try {
      // Namespace awareness is needed because every element is dispatched by getLocalName.
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      f.setExpandEntityReferences(false);
      DocumentBuilder b = f.newDocumentBuilder();
      // Each external entity or DTD resolves to empty input, so nothing is fetched while parsing.
      b.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); // no DTD fetching
      Document doc = b.parse(new InputSource(in));
      t.run(doc.getDocumentElement());
    } catch (Exception e) {
      // Any exception, whether from parsing or from rendering, is logged, and the commands added
      // before it stay in the returned list.
      Logger.log(e, Logger.ERROR);
    }
    return t.mOut;
  }

  private void run(Element svg) {
    collect(svg);
    float pw = mInfo.getWidth(), ph = mInfo.getHeight();
    // The box size is in points; a missing width or height defaults to it in CSS pixels at 96 per
    // inch, so a 72 x 72 pt box gives 96 x 96 px and a scale of 0.75.
    double w = length(svg.getAttribute("width"), pw * 96 / 72);
    double h = length(svg.getAttribute("height"), ph * 96 / 72);
    // PDF y of the box's top edge: top-down with page height 800 and y 20 gives 780; otherwise it
    // is y plus the box height.
    double top = mInfo.isTopDown() ? mInfo.getPageHeight() - mInfo.getY() : mInfo.getY() + ph;
    // Scales user units onto the box and flips y, so SVG (0, 0) lands on the box's top-left corner
    // and (w, h) on its bottom-right corner.
    AffineTransform t = new AffineTransform(pw / w, 0, 0, -ph / h, mInfo.getX(), top);
    t.concatenate(viewBox(svg, w, h));
    viewport(svg, w, h);
    // Root defaults; _opacity must be present because style() and opacity() parse it without
    // checking.
    Map<String, String> style = new HashMap<String, String>();
    style.put("fill", "black");
    style.put("font-size", "16");
    style.put("_opacity", "1");
    // The root does not go through render, so its own transform, display and clip-path are not
    // applied, though its other properties are.
    children(svg, t, style(svg, style));
  }

  // ids, gradients and SVG fonts
  private void collect(Element e) {
    if (e.getAttribute("id").length() > 0) mIds.put(e.getAttribute("id"), e);
    // SVG fonts are built in this first pass, so their commands come before any drawing and text
    // finds them even when the font element comes later in the document.
    if (e.getLocalName().equals("font")) svgFont(e);
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) collect((Element)n);
    }
  }

  /**
   * Converts a length to user units: unitless values, px and unknown units count 1, pt 96/72, pc
   * 16, mm, cm and in at 96 per inch, and % is taken of ref. "12pt" gives 16, "50%" with ref 200
   * gives 100, and blank or non-numeric input gives ref.
   */
  private static double length(String s, double ref) {
    if (s == null || s.trim().length() == 0) return ref;
    s = s.trim();
    Matcher m = NUMBER.matcher(s);
    if (!m.lookingAt()) return ref;
    double v = Double.parseDouble(m.group());
    String unit = s.substring(m.end()).trim();
    double k = unit.equals("%") ? ref / 100 : unit.equals("pt") ? 96 / 72.0 : unit.equals("pc") ? 16
             : unit.equals("mm") ? 96 / 25.4 : unit.equals("cm") ? 96 / 2.54 : unit.equals("in") ? 96 : 1;
    return v * k;
  }

  /**
   * Reads every number whatever the separators, so "1,2 3-4" gives 1, 2, 3, -4; null gives none.
   */
  private static double[] numbers(String s) {
    ArrayList<Double> l = new ArrayList<Double>();
    for (Matcher m = NUMBER.matcher(s == null ? "" : s); m.find(); ) l.add(Double.parseDouble(m.group()));
    double[] a = new double[l.size()];
    for (int i = 0; i < a.length; i++) a[i] = l.get(i);
    return a;
  }

  /**
   * The default also serves as the reference for percentages.
   */
  private static double attr(Element e, String name, double dflt) {
    return length(e.getAttribute(name), dflt);
  }

  // viewBox and preserveAspectRatio of an svg or symbol of viewport w x h
  private static AffineTransform viewBox(Element e, double w, double h) {
    double[] vb = numbers(e.getAttribute("viewBox"));
    // Without four numbers, or with a non-positive width or height, the viewBox leaves the
    // identity.
    if (vb.length != 4 || vb[2] <= 0 || vb[3] <= 0) return new AffineTransform();
    String par = e.getAttribute("preserveAspectRatio");
    double sx = w / vb[2], sy = h / vb[3];
    double tx = 0, ty = 0;
    // An absent attribute acts as xMidYMid meet. For a 200 x 100 viewport and viewBox 0 0 100 100,
    // sx is 2 and sy 1; meet takes 1 and centres with tx 50, while slice takes 2 with ty -50.
    if (!par.startsWith("none")) {
      double s = par.endsWith("slice") ? Math.max(sx, sy) : Math.min(sx, sy);
      double ax = par.indexOf("xMin") >= 0 ? 0 : par.indexOf("xMax") >= 0 ? 1 : 0.5;
      // Capital Y, because the keywords are written xMinYMin, xMidYMax and so on.
      double ay = par.indexOf("YMin") >= 0 ? 0 : par.indexOf("YMax") >= 0 ? 1 : 0.5;
      tx = (w - vb[2] * s) * ax;
      ty = (h - vb[3] * s) * ay;
      sx = sy = s;
    }
    // Applied right to left: the viewBox origin moves to 0, then the scale, then the alignment
    // offset.
    AffineTransform t = AffineTransform.getTranslateInstance(tx, ty);
    t.scale(sx, sy);
    t.translate(-vb[0], -vb[1]);
    return t;
  }

  // the viewport that an svg or symbol of size w x h sets for its content
  private void viewport(Element e, double w, double h) {
    double[] vb = numbers(e.getAttribute("viewBox"));
    boolean ok = vb.length == 4 && vb[2] > 0 && vb[3] > 0;
    // A later use of a symbol takes this size as its default.
    mVw = ok ? vb[2] : w;
    mVh = ok ? vb[3] : h;
  }

  /**
   * Functions compose left to right by post-multiplication, so the leftmost is outermost, as in
   * SVG. Missing arguments count as 0, scale with one argument is uniform, rotate turns about its
   * optional centre, matrix needs exactly six numbers, and unknown names are skipped.
   */
  private static AffineTransform transform(String s) {
    AffineTransform t = new AffineTransform();
    for (Matcher m = TRANSFORM.matcher(s); m.find(); ) {
      double[] a = numbers(m.group(2));
      String op = m.group(1);
      double a0 = a.length > 0 ? a[0] : 0;
      double a1 = a.length > 1 ? a[1] : 0;
      // AffineTransform(double[]) reads a b c d e f in the same order as SVG matrix().
      if (op.equals("matrix") && a.length == 6) t.concatenate(new AffineTransform(a));
      else if (op.equals("translate")) t.translate(a0, a1);
      else if (op.equals("scale")) t.scale(a0, a.length > 1 ? a1 : a0);
      else if (op.equals("rotate")) t.rotate(Math.toRadians(a0), a1, a.length > 2 ? a[2] : 0);
      else if (op.equals("skewX")) t.shear(Math.tan(Math.toRadians(a0)), 0);
      else if (op.equals("skewY")) t.shear(0, Math.tan(Math.toRadians(a0)));
    }
    return t;
  }

  /**
   * The properties of an element: the inherited ones, then its attributes, then its style
   * attribute. Opacity is kept multiplied down the tree as _opacity; display and clip-path, which
   * are not inherited, as _display and _clip.
   */
  private static Map<String, String> style(Element e, Map<String, String> parent) {
    // Works on a copy, so changes here never reach the parent or the siblings.
    Map<String, String> p = new HashMap<String, String>(parent);
    for (String name : INHERITED.substring(1).split(",")) {
      if (e.hasAttribute(name)) p.put(name, e.getAttribute(name).trim());
    }
    // These are not inherited: each element starts from its own value, which is empty when absent.
    p.put("_display", e.getAttribute("display"));
    p.put("_clip", e.getAttribute("clip-path"));
    String op = e.getAttribute("opacity");
    // The style attribute is read after the attributes and overrides them. It accepts any property
    // name, such as stop-color, not only the inherited ones, and it skips declarations with no
    // name before the colon.
    for (String decl : e.getAttribute("style").split(";")) {
      int i = decl.indexOf(':');
      if (i <= 0) continue;
      String k = decl.substring(0, i).trim(), v = decl.substring(i + 1).trim();
      if (k.equals("opacity")) op = v;
      else p.put(k.equals("display") || k.equals("clip-path") ? (k.equals("display") ? "_display" : "_clip") : k, v);
    }
    // Opacity multiplies down the tree: a parent at 0.5 and an element at 0.4 give 0.2; a value
    // with no number counts as 1.
    if (op.length() > 0) p.put("_opacity", String.valueOf(Double.parseDouble(p.get("_opacity")) * number(op, 1)));
    return p;
  }

  private static double number(String s, double dflt) {
    double[] a = numbers(s);
    return a.length > 0 ? a[0] : dflt;
  }

  private void children(Element e, AffineTransform t, Map<String, String> st) {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) render((Element)n, t, st);
    }
  }

  /**
   * Elements that shape() does not know, such as defs, clipPath, symbol or the gradients, draw
   * nothing when they are met here.
   */
  private void render(Element e, AffineTransform ctm, Map<String, String> parent) {
    String name = e.getLocalName();
    Map<String, String> st = style(e, parent);
    // Checked before anything is written, so an early return never leaves a q unmatched.
    if (st.get("_display").equals("none") || mDepth > 50) return;
    AffineTransform t = new AffineTransform(ctm);
    t.concatenate(transform(e.getAttribute("transform")));
    Element clip = ref(st.get("_clip"));
    // Each clip child is transformed by this element's transform and then its own, and the union
    // becomes the clip inside q ... Q; path() also adds the clip outline to mBounds.
    if (clip != null) {
      mOut.addElement("q");
      StringBuffer sb = new StringBuffer();
      for (Node n = clip.getFirstChild(); n != null; n = n.getNextSibling()) {
        Shape s = (n instanceof Element) ? shape((Element)n) : null;
        if (s != null) {
          AffineTransform ct = new AffineTransform(t);
          ct.concatenate(transform(((Element)n).getAttribute("transform")));
          path(sb, ct.createTransformedShape(s));
        }
      }
      // A clip with no usable shape becomes an empty degenerate path, so it hides everything.
      mOut.addElement(sb.append(sb.length() > 0 ? "W n" : "0 0 m h W n").toString());
    }
    mDepth++;
    if (name.equals("g")) {
      children(e, t, st);
    } else if (name.equals("svg")) {
      // Saves the outer viewport and restores it after the children; width and height default to
      // 100 user units.
      double vw = mVw, vh = mVh;
      t.translate(attr(e, "x", 0), attr(e, "y", 0));
      t.concatenate(viewBox(e, attr(e, "width", 100), attr(e, "height", 100)));
      viewport(e, attr(e, "width", 100), attr(e, "height", 100));
      children(e, t, st);
      mVw = vw;
      mVh = vh;
    } else if (name.equals("a")) {
      // mBounds restarts so that only this link's content counts, then is merged back so that
      // enclosing links still cover it.
      Rectangle2D outer = mBounds;
      mBounds = null;
      children(e, t, st);
      String href = href(e);
      if (mBounds != null && href.length() > 0) {
        // The link is emitted after its content, with x in PDF space and y in the generator's
        // convention.
        mOut.addElement(new PDFLinkString(href, mBounds.getX(), genTop(mBounds), mBounds.getWidth(), mBounds.getHeight()));
      }
      mBounds = (outer == null) ? mBounds : (mBounds == null) ? outer : outer.createUnion(mBounds);
    } else if (name.equals("use")) {
      // Only local #id references resolve; anything else looks up the empty key, which collect
      // never stores.
      Element r = mIds.get(href(e).startsWith("#") ? href(e).substring(1) : "");
      if (r != null) {
        t.translate(attr(e, "x", 0), attr(e, "y", 0));
        // A symbol gets a viewport from the use's width and height, which default to the current
        // viewport, and its children take the symbol's style over the use's.
        if (r.getLocalName().equals("symbol")) {
          double vw = mVw, vh = mVh, w = attr(e, "width", vw), h = attr(e, "height", vh);
          t.concatenate(viewBox(r, w, h));
          viewport(r, w, h);
          children(r, t, style(r, st));
          mVw = vw;
          mVh = vh;
        } else {
          // Any other referenced element renders as if it were the use's child, and render applies
          // its own transform.
          render(r, t, st);
        }
      }
    } else if (name.equals("text")) {
      text(e, t, st);
    } else if (name.equals("image")) {
      image(e, t, st);
    } else {
      Shape s = shape(e);
      if (s != null) paint(s, t, st);
    }
    mDepth--;
    if (clip != null) mOut.addElement("Q");
  }

  private static String href(Element e) {
    String h = e.getAttributeNS(XLINK, "href");
    return (h.length() > 0) ? h : e.getAttribute("href");
  }

  // the element of url(#id), or null
  private Element ref(String url) {
    // Takes the id between "url(#" and the next ")": "url(#g1) red" gives the element g1, and an
    // unknown id gives null.
    int i = url.indexOf("url(#");
    return (i < 0) ? null : mIds.get(url.substring(i + 5, url.indexOf(')', i)).trim());
  }

  /**
   * Builds the user-unit geometry of a basic shape or path; anything else, or a shape with no
   * size, gives null.
   */
  private static Shape shape(Element e) {
    String n = e.getLocalName();
    if (n.equals("rect")) {
      double w = attr(e, "width", 0), h = attr(e, "height", 0);
      // -1 marks an absent radius. A single radius applies to both axes, none gives square
      // corners, and a negative value counts as absent; rx 5 alone gives 10 x 10 corner arcs,
      // capped at the width and height.
      double rx = attr(e, "rx", -1), ry = attr(e, "ry", -1);
      rx = (rx < 0) ? Math.max(ry, 0) : rx;
      ry = (ry < 0) ? rx : ry;
      if (w <= 0 || h <= 0) return null;
      return (rx == 0) ? new Rectangle2D.Double(attr(e, "x", 0), attr(e, "y", 0), w, h)
                       : new RoundRectangle2D.Double(attr(e, "x", 0), attr(e, "y", 0), w, h, Math.min(2 * rx, w), Math.min(2 * ry, h));
    } else if (n.equals("circle") || n.equals("ellipse")) {
      double rx = attr(e, n.equals("circle") ? "r" : "rx", 0), ry = attr(e, n.equals("circle") ? "r" : "ry", 0);
      return (rx <= 0 || ry <= 0) ? null : new Ellipse2D.Double(attr(e, "cx", 0) - rx, attr(e, "cy", 0) - ry, 2 * rx, 2 * ry);
    } else if (n.equals("line")) {
      return new Line2D.Double(attr(e, "x1", 0), attr(e, "y1", 0), attr(e, "x2", 0), attr(e, "y2", 0));
    } else if (n.equals("polyline") || n.equals("polygon")) {
      double[] p = numbers(e.getAttribute("points"));
      // At least one coordinate pair is needed, and an odd trailing number is ignored.
      if (p.length < 4) return null;
      Path2D.Double path = new Path2D.Double();
      path.moveTo(p[0], p[1]);
      for (int i = 2; i + 1 < p.length; i += 2) path.lineTo(p[i], p[i + 1]);
      if (n.equals("polygon")) path.closePath();
      return path;
    } else if (n.equals("path")) {
      return pathData(e.getAttribute("d"));
    }
    return null;
  }

  // SVG path data; arcs become cubic curves
  static Path2D pathData(String d) {
    Path2D.Double p = new Path2D.Double();
    Matcher m = Pattern.compile("([MmLlHhVvCcSsQqTtAaZz])|" + NUMBER.pattern()).matcher(d);
    ArrayList<Object> tok = new ArrayList<Object>();
    char tc = ' ';
    int tn = 0;
    while (m.find()) {
      if (m.group(1) != null) {
        tc = m.group(1).charAt(0);
        tn = 0;
        tok.add(tc);
      } else if ("Aa".indexOf(tc) >= 0 && (tn % 7 == 3 || tn % 7 == 4) && "01".indexOf(d.charAt(m.start())) >= 0) {
        tok.add(Double.valueOf(d.charAt(m.start()) - '0')); // an arc flag is one character
        tn++;
        m.region(m.start() + 1, d.length());
      } else {
        tok.add(Double.valueOf(m.group()));
        tn++;
      }
    }
    // Numbers that come before any command letter are read as M.
    char cmd = 'M';
    double x = 0, y = 0, sx = 0, sy = 0, cx = 0, cy = 0; // current, subpath start, last control
    char last = ' ';
    for (int i = 0; i < tok.size(); ) {
      if (tok.get(i) instanceof Character) cmd = (Character)tok.get(i++);
      boolean rel = Character.isLowerCase(cmd);
      char c = Character.toUpperCase(cmd);
      double ox = rel ? x : 0, oy = rel ? y : 0;
      int need = "MLT".indexOf(c) >= 0 ? 2 : "HV".indexOf(c) >= 0 ? 1 : c == 'C' ? 6 : "SQ".indexOf(c) >= 0 ? 4 : c == 'A' ? 7 : 0;
      double[] a = new double[need];
      for (int j = 0; j < need; j++) {
        // A short or broken argument list ends the path with what has been built so far.
        if (i >= tok.size() || !(tok.get(i) instanceof Double)) return p;
        a[j] = (Double)tok.get(i++);
      }
      // Gives a drawing command a start point when the data does not begin with M.
      if (p.getCurrentPoint() == null && c != 'M') p.moveTo(x, y);
      switch (c) {
        // After a move, further coordinate pairs are line-tos of the same relativity.
        case 'M': p.moveTo(x = a[0] + ox, y = a[1] + oy); sx = x; sy = y; cmd = rel ? 'l' : 'L'; break;
        case 'L': p.lineTo(x = a[0] + ox, y = a[1] + oy); break;
        case 'H': p.lineTo(x = a[0] + ox, y); break;
        case 'V': p.lineTo(x, y = a[0] + oy); break;
        case 'C': p.curveTo(a[0] + ox, a[1] + oy, cx = a[2] + ox, cy = a[3] + oy, x = a[4] + ox, y = a[5] + oy); break;
        case 'S': {
          // The first control point reflects the previous C or S second control point through the
          // current point, or else equals the current point; an end at (10, 0) with control (8, 2)
          // gives (12, -2).
          double c1x = "CS".indexOf(last) >= 0 ? 2 * x - cx : x, c1y = "CS".indexOf(last) >= 0 ? 2 * y - cy : y;
          p.curveTo(c1x, c1y, cx = a[0] + ox, cy = a[1] + oy, x = a[2] + ox, y = a[3] + oy);
          break;
        }
        case 'Q': p.quadTo(cx = a[0] + ox, cy = a[1] + oy, x = a[2] + ox, y = a[3] + oy); break;
        case 'T':
          // T uses the same reflection after Q or T, and cx and cy keep the control point for the
          // next T.
          cx = "QT".indexOf(last) >= 0 ? 2 * x - cx : x;
          cy = "QT".indexOf(last) >= 0 ? 2 * y - cy : y;
          p.quadTo(cx, cy, x = a[0] + ox, y = a[1] + oy);
          break;
        case 'A': arc(p, x, y, a[0], a[1], Math.toRadians(a[2]), a[3] != 0, a[4] != 0, x = a[5] + ox, y = a[6] + oy); break;
        // Moves the current point back to the subpath start, where following relative commands
        // begin.
        case 'Z': p.closePath(); x = sx; y = sy; break;
        default:
      }
      last = c;
      // Numbers that follow Z continue as absolute line-tos.
      if (c == 'Z' && i < tok.size() && tok.get(i) instanceof Double) cmd = 'L';
    }
    return p;
  }

  // an elliptical arc by end points (SVG implementation notes), as cubic curves of 90 degrees at most
  private static void arc(Path2D p, double x0, double y0, double rx, double ry, double phi,
                          boolean large, boolean sweep, double x, double y) {
    // Converts the end-point arc to centre form and draws it as cubic curves; a zero radius or
    // equal end points give a straight line.
    rx = Math.abs(rx);
    ry = Math.abs(ry);
    if (rx == 0 || ry == 0 || (x0 == x && y0 == y)) {
      p.lineTo(x, y);
      return;
    }
    double cos = Math.cos(phi), sin = Math.sin(phi);
    double dx = (x0 - x) / 2, dy = (y0 - y) / 2;
    // Half the chord, rotated into the ellipse's axes.
    double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
    double l = x1 * x1 / (rx * rx) + y1 * y1 / (ry * ry);
    // Radii too small to reach the end point are scaled up: with rx = ry = 1 and end points 4
    // apart, x1 = 2 and l = 4, so both radii become 2, a half circle.
    if (l > 1) {
      rx *= Math.sqrt(l);
      ry *= Math.sqrt(l);
    }
    double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
    // The sign picks one of the two possible centres from the flags, and max(0) keeps rounding
    // from giving a negative square root.
    double k = Math.sqrt(Math.max(0, num / (rx * rx * y1 * y1 + ry * ry * x1 * x1))) * (large == sweep ? -1 : 1);
    double cx1 = k * rx * y1 / ry, cy1 = -k * ry * x1 / rx;
    double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2, cy = sin * cx1 + cos * cy1 + (y0 + y) / 2;
    double t = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
    double dt = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx) - t;
    // Brings the sweep into the direction given by the flag, within one full turn.
    if (sweep && dt < 0) dt += 2 * Math.PI;
    else if (!sweep && dt > 0) dt -= 2 * Math.PI;
    // Pieces of 90 degrees at most; the epsilon keeps an exact quarter turn to one piece, and a
    // half turn gives two.
    int n = (int)Math.ceil(Math.abs(dt) / (Math.PI / 2) - 1e-9);
    // kk is the control-arm factor for an arc of angle d, about 0.5523 for 90 degrees.
    double d = dt / n, kk = 4.0 / 3 * Math.tan(d / 4);
    for (int i = 0; i < n; i++, t += d) {
      double c0 = Math.cos(t), s0 = Math.sin(t), c1 = Math.cos(t + d), s1 = Math.sin(t + d);
      double[] e0 = {cx + rx * cos * c0 - ry * sin * s0, cy + rx * sin * c0 + ry * cos * s0};
      double[] e1 = {cx + rx * cos * c1 - ry * sin * s1, cy + rx * sin * c1 + ry * cos * s1};
      // The last piece ends exactly on (x, y), so no rounding drift is left at the end point.
      p.curveTo(e0[0] + kk * (-rx * cos * s0 - ry * sin * c0), e0[1] + kk * (-rx * sin * s0 + ry * cos * c0),
                e1[0] - kk * (-rx * cos * s1 - ry * sin * c1), e1[1] - kk * (-rx * sin * s1 + ry * cos * c1),
                i == n - 1 ? x : e1[0], i == n - 1 ? y : e1[1]);
    }
  }

  /**
   * Formats with three decimals and no trailing .0: 1.23456 gives "1.235", 2.0004 gives "2" and
   * -0.0001 gives "0". When the rounded value would print with an exponent, the unrounded value is
   * printed.
   */
  private static String n(double v) {
    long r = Math.round(v * 1000);
    if (r % 1000 == 0) return String.valueOf(r / 1000);
    String s = String.valueOf(r / 1000.0);
    return s.indexOf('E') < 0 ? s : String.valueOf(v);
  }

  // PDF path operators of a shape (already in PDF space)
  private void path(StringBuffer sb, Shape s) {
    double[] c = new double[6];
    double x = 0, y = 0;
    for (PathIterator it = s.getPathIterator(null); !it.isDone(); it.next()) {
      switch (it.currentSegment(c)) {
        case PathIterator.SEG_MOVETO: sb.append(n(x = c[0])).append(' ').append(n(y = c[1])).append(" m\n"); break;
        case PathIterator.SEG_LINETO: sb.append(n(x = c[0])).append(' ').append(n(y = c[1])).append(" l\n"); break;
        case PathIterator.SEG_QUADTO:
          // A quadratic becomes a cubic by the two-thirds rule: from (0, 0) with control (3, 3) to
          // (6, 0) gives "2 2 4 2 6 0 c"; x and y track the current point for this.
          sb.append(n(x + 2 * (c[0] - x) / 3)).append(' ').append(n(y + 2 * (c[1] - y) / 3)).append(' ')
            .append(n(c[2] + 2 * (c[0] - c[2]) / 3)).append(' ').append(n(c[3] + 2 * (c[1] - c[3]) / 3)).append(' ')
            .append(n(x = c[2])).append(' ').append(n(y = c[3])).append(" c\n");
          break;
        case PathIterator.SEG_CUBICTO:
          for (int i = 0; i < 6; i++) sb.append(n(c[i])).append(' ');
          sb.append("c\n");
          x = c[4];
          y = c[5];
          break;
        default: sb.append("h\n");
      }
    }
    Rectangle2D b = s.getBounds2D();
    // Each call widens mBounds, clip outlines included; glyph() saves and restores it around its
    // own call.
    mBounds = (mBounds == null) ? b : mBounds.createUnion(b);
  }

  // a paint: float[] {r, g, b} for a color, an Element for a gradient, null for none
  private Object paint(Map<String, String> st, String key) {
    String v = st.get(key);
    // No value or none gives no paint. A url() to anything but a gradient also gives none, and
    // currentColor reads the color property.
    if (v == null || v.equals("none")) return null;
    Element g = ref(v);
    if (g != null) {
      String n = g.getLocalName();
      return (n.equals("linearGradient") || n.equals("radialGradient")) ? g : null;
    }
    return color(v.equals("currentColor") ? st.get("color") : v);
  }

  /**
   * Parses rgb(), #rgb, #rrggbb and the named table into components from 0 to 1, or null:
   * "rgb(255,0,0)" gives 1 0 0, "rgb(50%,0%,0%)" gives 0.5 0 0, and "#abc" expands to "#aabbcc".
   */
  private static float[] color(String v) {
    if (v == null) return null;
    v = v.trim().toLowerCase();
    if (v.startsWith("rgb(")) {
      double[] a = numbers(v);
      double k = v.indexOf('%') > 0 ? 100 : 255;
      return (a.length < 3) ? null : new float[] {(float)(a[0] / k), (float)(a[1] / k), (float)(a[2] / k)};
    }
    if (!v.startsWith("#")) v = COLORS.containsKey(v) ? "#" + COLORS.get(v) : null;
    if (v == null || (v.length() != 4 && v.length() != 7)) return null;
    if (v.length() == 4) v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
    try {
      int rgb = Integer.parseInt(v.substring(1), 16);
      return new float[] {(rgb >> 16) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f};
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static String rgb(float[] c) {
    return n(c[0]) + " " + n(c[1]) + " " + n(c[2]);
  }

  /**
   * Group opacity times the given property: _opacity 0.5 with fill-opacity 0.4 gives 0.2, and an
   * absent property counts as 1.
   */
  private static float opacity(Map<String, String> st, String key) {
    return (float)(Double.parseDouble(st.get("_opacity")) * (st.containsKey(key) ? number(st.get(key), 1) : 1));
  }

  /**
   * Paints one shape's fill and stroke as a PDFDrawingString between q and Q, so its color, line
   * state and opacity do not leak into later drawing.
   */
  private void paint(Shape s, AffineTransform t, Map<String, String> st) {
    if ("hidden".equals(st.get("visibility"))) return;
    Object fill = paint(st, "fill");
    Object stroke = paint(st, "stroke");
    if (fill == null && stroke == null) return;
    StringBuffer path = new StringBuffer();
    // The path is built once in PDF space and reused for both the clip and the paint.
    path(path, t.createTransformedShape(s));
    boolean eo = "evenodd".equals(st.get("fill-rule"));
    StringBuffer sb = new StringBuffer();
    if (fill instanceof Element) {
      // A gradient fill clips to the path and paints the shading inside its own q ... Q; fill is
      // then cleared, so the path is drawn below only to stroke it.
      sb.append("q\n").append(path).append(eo ? "W* n\n" : "W n\n");
      sb.append(gradient((Element)fill, t, s.getBounds2D())).append("Q\n");
      fill = null;
    } else if (fill != null) {
      sb.append(rgb((float[])fill)).append(" rg\n");
    }
    // A gradient stroke is drawn in the color of its first stop.
    if (stroke instanceof Element) stroke = stopColor((Element)stroke, true);
    if (stroke != null) {
      // Line lengths scale by the square root of the transform's area factor: a uniform 0.75 scale
      // gives det 0.5625 and k 0.75, so stroke-width 2 becomes 1.5 pt. Dashes and their offset
      // scale the same way.
      double k = Math.sqrt(Math.abs(t.getDeterminant()));
      sb.append(rgb((float[])stroke)).append(" RG ").append(n(length(st.get("stroke-width"), 1) * k)).append(" w ");
      String cap = st.get("stroke-linecap"), join = st.get("stroke-linejoin");
      // PDF cap and join codes: butt or miter 0, round 1, square or bevel 2; the miter limit
      // defaults to 4.
      sb.append("round".equals(cap) ? 1 : "square".equals(cap) ? 2 : 0).append(" J ");
      sb.append("round".equals(join) ? 1 : "bevel".equals(join) ? 2 : 0).append(" j ");
      sb.append(n(number(st.get("stroke-miterlimit"), 4))).append(" M [");
      // With no dash numbers, as for none or an absent value, [] gives a solid line.
      for (double d : numbers(st.get("stroke-dasharray"))) sb.append(n(d * k)).append(' ');
      sb.append("] ").append(n(number(st.get("stroke-dashoffset"), 0) * k)).append(" d\n");
    }
    if (fill != null || stroke != null) {
      // S strokes only, f fills only and B does both; the starred forms use the even-odd rule.
      sb.append(path).append(fill == null ? "S" : stroke == null ? (eo ? "f*" : "f") : (eo ? "B*" : "B")).append('\n');
    }
    mOut.addElement("q");
    mOut.addElement(new PDFDrawingString(sb.toString(), opacity(st, "stroke-opacity"), opacity(st, "fill-opacity")));
    mOut.addElement("Q");
  }

  // gradient attribute, following xlink:href to the gradients it is based on
  private String gattr(Element g, String name) {
    // Follows href across at most ten gradients, which also stops cycles, and returns the first
    // value found, or null.
    for (int i = 0; g != null && i < 10; i++, g = mIds.get(href(g).replaceFirst("^#", ""))) {
      if (g.hasAttribute(name)) return g.getAttribute(name);
    }
    return null;
  }

  /**
   * Returns the first gradient in the href chain that has a stop child, or null.
   */
  private Element stops(Element g) {
    for (int i = 0; g != null && i < 10; i++, g = mIds.get(href(g).replaceFirst("^#", ""))) {
      for (Node n = g.getFirstChild(); n != null; n = n.getNextSibling()) {
        if (n instanceof Element && ((Element)n).getLocalName().equals("stop")) return g;
      }
    }
    return null;
  }

  // the color of the first (or last) stop
  private float[] stopColor(Element g, boolean first) {
    Element owner = stops(g);
    float[] c = null;
    // Keeps the last stop unless first is set. A stop-color in the style attribute wins over the
    // attribute, and black is the default.
    for (Node n = (owner == null) ? null : owner.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element)n).getLocalName().equals("stop")) {
        Map<String, String> st = new HashMap<String, String>();
        st.put("_opacity", "1");
        st = style((Element)n, st);
        String v = ((Element)n).getAttribute("stop-color");
        c = color(st.containsKey("stop-color") ? st.get("stop-color") : v.length() > 0 ? v : "black");
        if (first) break;
      }
    }
    // No stops, or an unparseable color on the chosen stop, give black.
    return (c != null) ? c : new float[3];
  }

  private double gnum(Element g, String name, double dflt) {
    String v = gattr(g, name);
    if (v == null) return dflt;
    // Percentages become fractions, so "50%" gives 0.5; other values are read as lengths in user
    // units.
    return v.trim().endsWith("%") ? number(v, 0) / 100 : length(v, 0);
  }

  // the shading of a gradient (defined once) and the operators that paint it
  private String gradient(Element g, AffineTransform t, Rectangle2D bbox) {
    // Emits the shading the first time a gradient id is met, then returns operators that paint it
    // under the current clip.
    String id = g.getAttribute("id");
    String name = mShadings.get(id);
    boolean radial = g.getLocalName().equals("radialGradient");
    if (name == null) {
      // The _INFO_COUNT property keeps names apart across SVG images, and the suffix counts the
      // shadings so far: count 3 with no earlier shading gives /SVG3Sh0.
      name = "/SVG" + mInfo.getProperties().get("_INFO_COUNT") + "Sh" + mShadings.size();
      mShadings.put(id, name);
      float[] c0 = stopColor(g, true), c1 = stopColor(g, false);
      PDFGradientString.Color s = new PDFGradientString.Color(c0[0], c0[1], c0[2]);
      PDFGradientString.Color e = new PDFGradientString.Color(c1[0], c1[1], c1[2]);
      if (radial) {
        // Radial runs from a zero-radius circle at the focus, which defaults to the centre, to the
        // circle of radius r about the centre; each value defaults to 0.5.
        double cx = gnum(g, "cx", .5), cy = gnum(g, "cy", .5);
        mOut.addElement(new PDFGradientString(PDFGradientString.RADIAL, name, s, e, gnum(g, "fx", cx), gnum(g, "fy", cy), 0,
                                              cx, cy, gnum(g, "r", .5)));
      } else {
        mOut.addElement(new PDFGradientString(PDFGradientString.LINEAR, name, s, e, gnum(g, "x1", 0), gnum(g, "y1", 0), 0,
                                              gnum(g, "x2", 1), gnum(g, "y2", 0), 0));
      }
    }
    // The shading space is the element transform, then, for objectBoundingBox units, the unit
    // square on the shape's user-space box, then gradientTransform innermost. A box at 10, 20 of
    // size 100 x 50 puts (0.5, 0.5) at (60, 45).
    AffineTransform m = new AffineTransform(t);
    if (!"userSpaceOnUse".equals(gattr(g, "gradientUnits"))) {
      m.translate(bbox.getX(), bbox.getY());
      m.scale(bbox.getWidth(), bbox.getHeight());
    }
    String gt = gattr(g, "gradientTransform");
    if (gt != null) m.concatenate(transform(gt));
    double[] a = new double[6];
    m.getMatrix(a);
    // cm acts inside the q ... Q that paint() opens around the clip, so it does not reach later
    // drawing.
    return n(a[0]) + " " + n(a[1]) + " " + n(a[2]) + " " + n(a[3]) + " " + n(a[4]) + " " + n(a[5]) + " cm " + name + " sh\n";
  }

  private double genY(double pdfY) {
    // Converts PDF y to the generator's y, which is measured from the page top when top-down.
    return mInfo.isTopDown() ? mInfo.getPageHeight() - pdfY : pdfY;
  }

  // the y of a box as the generator takes it: its top when top-down, else its bottom
  private double genTop(Rectangle2D r) {
    // Top-down with page height 800, a box whose top is at PDF 700 gives 100.
    return mInfo.isTopDown() ? genY(r.getMaxY()) : r.getY();
  }

  private void image(Element e, AffineTransform t, Map<String, String> st) {
    String href = href(e).trim();
    double w = attr(e, "width", 0), h = attr(e, "height", 0);
    // No reference, a non-positive size or hidden visibility places nothing.
    if (href.length() == 0 || w <= 0 || h <= 0 || "hidden".equals(st.get("visibility"))) return;
    byte[] data = null;
    if (href.startsWith("data:")) {
      int comma = href.indexOf(',');
      // The payload is Base64 when the header before the comma ends in ";base64" in any case, and
      // the MIME decoder tolerates line breaks; otherwise it is percent-decoded.
      boolean b64 = comma > 0 && href.substring(0, comma).toLowerCase().endsWith(";base64");
      data = b64 ? Base64.getMimeDecoder().decode(href.substring(comma + 1)) : unescape(href.substring(comma + 1));
    }
    // The placed area is the axis-aligned box of the transformed rectangle, so rotation or skew
    // only moves and resizes the image.
    Rectangle2D r = t.createTransformedShape(new Rectangle2D.Double(attr(e, "x", 0), attr(e, "y", 0), w, h)).getBounds2D();
    mBounds = (mBounds == null) ? r : mBounds.createUnion(r);
    // The href doubles as the uid, so images with the same reference load once; the URI is passed
    // only when no inline data was decoded.
    mOut.addElement(new PDFSVGImage(r.getX(), genTop(r), r.getWidth(), r.getHeight(), data, href, data == null ? href : null));
  }

  // the bytes of a percent-encoded data URI payload
  private static byte[] unescape(String s) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int i = 0; i < s.length(); i++) {
      // %XX becomes one byte, so "a%20b" gives a, space, b. A % without two hex digits after it,
      // like every other character, is written as UTF-8.
      int d1 = (s.charAt(i) == '%' && i + 2 < s.length()) ? Character.digit(s.charAt(i + 1), 16) : -1;
      int d2 = (d1 >= 0) ? Character.digit(s.charAt(i + 2), 16) : -1;
      if (d2 >= 0) {
        out.write(d1 * 16 + d2);
        i += 2;
      } else {
        int cp = s.codePointAt(i);
        byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
        i += Character.charCount(cp) - 1;
      }
    }
    return out.toByteArray();
  }

  /**
   * Lays out one text element as runs of its text nodes and tspans in one SVGText between q and Q;
   * each run starts where the previous one ended unless it has its own x or y.
   */
  private void text(Element e, AffineTransform t, Map<String, String> st) {
    SVGText text = new SVGText();
    ArrayList<Object[]> chunks = new ArrayList<Object[]>();
    textChunks(e, st, chunks);
    double[] pos = {0, 0};
    for (int i = 0; i < chunks.size(); i++) {
      Object[] c = chunks.get(i);
      double[] at = (double[])c[1];
      // The first run with x 10 and dx 2 starts at 12; a run without x continues from the end of
      // the previous run plus its dx.
      pos[0] = Double.isNaN(at[0]) ? pos[0] + at[2] : at[0] + at[2];
      pos[1] = Double.isNaN(at[1]) ? pos[1] + at[3] : at[1] + at[3];
      // Whitespace collapses to single spaces; only the first run loses a leading space, and only
      // the last run a trailing one.
      String s = ((String)c[0]).replaceAll("\\s+", " ");
      if (i == 0) s = s.replaceAll("^ ", "");
      if (i == chunks.size() - 1) s = s.replaceAll(" $", "");
      if (s.length() > 0) textRun(text, s, pos, t, (Map<String, String>)c[2]);
    }
    mOut.addElement("q");
    mOut.addElement(text);
    mOut.addElement("Q");
  }

  // the text pieces: text, {x, y (NaN when not given), dx, dy} of its element, style
  private void textChunks(Element e, Map<String, String> st, ArrayList<Object[]> chunks) {
    // Only the first number of an x, y, dx or dy list is used.
    double[] at = {e.hasAttribute("x") ? attr(e, "x", 0) : Double.NaN, e.hasAttribute("y") ? attr(e, "y", 0) : Double.NaN,
                   attr(e, "dx", 0), attr(e, "dy", 0)};
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
        chunks.add(new Object[] {n.getNodeValue(), at, st});
        // Later text nodes of the same element continue from the previous run.
        at = new double[] {Double.NaN, Double.NaN, 0, 0};
      } else if (n instanceof Element && ((Element)n).getLocalName().equals("tspan")) {
        textChunks((Element)n, style((Element)n, st), chunks);
      }
    }
  }

  /**
   * Adds one run to text and advances pos[0] past it, in user units.
   */
  private void textRun(SVGText text, String s, double[] pos, AffineTransform t, Map<String, String> st) {
    float[] fill = null;
    Object paint = paint(st, "fill");
    if (paint instanceof Element) fill = stopColor((Element)paint, true);
    else if (paint != null) fill = (float[])paint;
    double size = length(st.get("font-size"), 16);
    String weight = String.valueOf(st.get("font-weight"));
    // Bold (1) is set for weights starting with "bold", bolder included, or numbers of 600 and up;
    // italic or oblique adds 2.
    int style = (weight.startsWith("bold") || number(weight, 400) >= 600 ? 1 : 0)
              | (String.valueOf(st.get("font-style")).matches("italic|oblique") ? 2 : 0);
    double[] ux = {1, 0, 0, 1};
    // The unit x and y vectors through the transform, without translation; their lengths are the
    // scales along each axis.
    t.deltaTransform(ux, 0, ux, 0, 2);
    double lx = Math.hypot(ux[0], ux[1]), ly = Math.hypot(ux[2], ux[3]);
    // The font is sized in points by the y scale, and measured widths are divided by it to get
    // back to user units.
    Font font = font(st.get("font-family"), style, (float)(size * ly));
    // A run with no font or no size is dropped without advancing the position.
    if (font == null || size <= 0) return;
    double width = font.getWidth(s) / ly;
    String anchor = st.get("text-anchor");
    // Anchoring applies to each run on its own: a 40-wide run with middle anchor at 100 starts at
    // 80 and ends at 120.
    double x = pos[0] - ("middle".equals(anchor) ? width / 2 : "end".equals(anchor) ? width : 0);
    pos[0] = x + width;
    // Unfilled or hidden runs still advance the position for the runs after them.
    if (fill == null || "hidden".equals(st.get("visibility"))) return;
    Point2D p = t.transform(new Point2D.Double(x, pos[1]), null);
    // The link area spans the run's width, from 0.8 font size above the baseline to 0.2 below it.
    Rectangle2D r = t.createTransformedShape(new Rectangle2D.Double(x, pos[1] - 0.8 * size, width, size)).getBounds2D();
    mBounds = (mBounds == null) ? r : mBounds.createUnion(r);
    // Unrotated text gets angle 0; with the root flip, rotate(90) maps x to PDF (0, -s), giving
    // pi/2. The ratio of x to y scale becomes horizontal scaling, and mode 0 fills.
    text.add(new PDFTextString(s, p.getX(), genY(p.getY()), Math.atan2(-ux[1], ux[0]), font, style,
                               rgb(fill) + " rg", opacity(st, "stroke-opacity"), opacity(st, "fill-opacity"),
                               (float)(lx / ly), 0, null));
  }

  // the first family of the list that is an SVG font or known to the generator, else Default
  private Font font(String families, int style, float size) {
    // Strips the quotes around each family. An SVG font of that family wins over a generator font,
    // and a generator font is tried in the requested style, then regular.
    for (String f : (families == null ? "" : families).split(",")) {
      f = f.trim().replaceAll("^['\"]|['\"]$", "");
      BaseFont svg = mFonts.get(f.toLowerCase());
      if (svg != null) return new Font(f, style, size, svg);
      if (f.length() > 0 && mGen.isRegistered(f, style)) return mGen.getFont(f, style, size);
      if (f.length() > 0 && mGen.isRegistered(f, 0)) return mGen.getFont(f, 0, size);
    }
    return mGen.getFont("Default", mGen.isRegistered("Default", style) ? style : 0, size);
  }

  // an SVG font: glyph outlines in font units (y up) scaled to 1000 per em
  private void svgFont(Element e) {
    // Builds Type3 fonts from an SVG font element. Only glyphs whose unicode is a single character
    // count, sorted by character, and a repeated character keeps its last glyph; without a
    // font-face or any such glyph, nothing is made.
    Element face = null, missing = null;
    TreeMap<Character, Element> glyphs = new TreeMap<Character, Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (!(n instanceof Element)) continue;
      Element c = (Element)n;
      String u = c.getAttribute("unicode");
      if (c.getLocalName().equals("font-face")) face = c;
      else if (c.getLocalName().equals("missing-glyph")) missing = c;
      else if (c.getLocalName().equals("glyph") && u.length() == 1) glyphs.put(u.charAt(0), c);
    }
    if (face == null || glyphs.isEmpty()) return;
    String family = face.getAttribute("font-family").trim();
    // Scales font units to 1000 per em, so units-per-em 2048 gives about 0.488; advances, ascent
    // (default 800) and descent (default -200, taken positive) scale the same way.
    double k = 1000 / attr(face, "units-per-em", 1000);
    double adv = attr(e, "horiz-adv-x", 0);
    float ascent = (float)(attr(face, "ascent", 800) * k), descent = (float)(Math.abs(attr(face, "descent", -200)) * k);
    // The font box starts as the span from descent to ascent at x 0 and grows with each non-empty
    // glyph.
    Rectangle2D box = new Rectangle2D.Double(0, -descent, 0, ascent + descent);
    String mg = (missing == null) ? null : glyph(missing, k, box);
    float mgw = (missing == null) ? 0 : (float)(attr(missing, "horiz-adv-x", adv) * k);
    // A Type3 font holds at most 255 glyphs. 300 glyphs give two fonts of 255 and 45, named
    // family_0 and family_1 and joined by a Type3MultiFont; only the first gets the missing glyph.
    int n = glyphs.size(), subs = (n + 254) / 255;
    char[] cs = new char[n];
    float[] ws = new float[n];
    String[] cmds = new String[n];
    int i = 0;
    for (Map.Entry<Character, Element> g : glyphs.entrySet()) {
      cs[i] = g.getKey();
      ws[i] = (float)(attr(g.getValue(), "horiz-adv-x", adv) * k);
      cmds[i++] = glyph(g.getValue(), k, box);
    }
    float[] bbox = {(float)box.getMinX(), (float)box.getMinY(), (float)box.getMaxX(), (float)box.getMaxY()};
    Type3Font[] fonts = new Type3Font[subs];
    for (int f = 0; f < subs; f++) {
      int from = f * 255, to = Math.min(n, from + 255);
      fonts[f] = new Type3Font(family + (subs > 1 ? "_" + f : ""), Arrays.copyOfRange(cs, from, to),
                               Arrays.copyOfRange(cmds, from, to), Arrays.copyOfRange(ws, from, to),
                               bbox, ascent, descent, f == 0 ? mg : null, mgw, true);
    }
    BaseFont font = (subs == 1) ? fonts[0] : new Type3MultiFont(family, fonts);
    mFonts.put(family.toLowerCase(), font);
    String w = face.getAttribute("font-weight"), s = face.getAttribute("font-style");
    // The style bits follow the same rule as in textRun.
    mOut.addElement(new PDFType3SVGFont(family, (w.startsWith("bold") || number(w, 400) >= 600 ? 1 : 0)
                                                | (s.matches("italic|oblique") ? 2 : 0), font));
  }

  private String glyph(Element g, double k, Rectangle2D box) {
    Shape s = AffineTransform.getScaleInstance(k, k).createTransformedShape(pathData(g.getAttribute("d")));
    StringBuffer sb = new StringBuffer();
    Rectangle2D outer = mBounds;
    // mBounds is saved and restored around path(), so font outlines never count as drawn area.
    path(sb, s);
    mBounds = outer;
    if (!s.getBounds2D().isEmpty()) box.add(s.getBounds2D());
    // An empty outline, such as a space, gives an empty string instead of a lone f.
    return sb.append(sb.length() > 0 ? "f" : "").toString();
  }
}
