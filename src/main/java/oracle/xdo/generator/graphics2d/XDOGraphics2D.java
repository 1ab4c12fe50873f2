/*
 * A page-oriented Graphics2D facade: every standard Graphics and Graphics2D method here passes its
 * arguments unchanged to mImpl and returns its result, keeping no state of its own, while page and
 * render-region handling is left to subclasses. Color, font, clip, transform and hint state
 * therefore live in mImpl, so the getters and setters here read and write the same implementation
 * object.
 */
package oracle.xdo.generator.graphics2d;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import oracle.xdo.generator.graphics2d.impl.XDOGraphics2DImpl;

/**
 * A Graphics2D that draws into a document of pages (PDF). Besides the Graphics2D calls it can
 * start new pages and narrow drawing to a render region. Each Graphics2D call goes to mImpl,
 * the implementation this object stands for; implementations override them all.
 */
public abstract class XDOGraphics2D extends Graphics2D {
  /**
   * Never assigned in this class; a subclass must set it before any forwarded call, since each one
   * dereferences it directly.
   */
  protected XDOGraphics2DImpl mImpl;

  /**
   * Pushes a render region: drawing is clipped to it and offset to its top-left corner. null
   * pops the last one.
   */
  public abstract void setRenderRegion(Rectangle2D region);

  /** Starts a new page of the current size. */
  public abstract void newPage();

  /** Starts a new page of the given size in points. */
  public abstract void newPage(float width, float height);

  /**
   * The widest drawImage form: destination corners dx1,dy1 to dx2,dy2, source corners sx1,sy1 to
   * sx2,sy2 and a background color; all values reach mImpl as given, with no reordering or
   * clamping here.
   */
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                           int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs)
      { return mImpl.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs); }
  /**
   * Same as above without a background color; it goes to the matching overload of mImpl rather
   * than to the one above with a null color.
   */
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
                           int sx1, int sy1, int sx2, int sy2, ImageObserver obs)
      { return mImpl.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs); }
  /**
   * Scaled draw into a w by h box at x, y; width and height pass through even when zero or
   * negative.
   */
  public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs)
      { return mImpl.drawImage(img, x, y, w, h, bg, obs); }
  public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs)
      { return mImpl.drawImage(img, x, y, w, h, obs); }
  /**
   * Unscaled forms at x, y; the boolean returned is whatever mImpl reports.
   */
  public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver obs)
      { return mImpl.drawImage(img, x, y, bg, obs); }
  public boolean drawImage(Image img, int x, int y, ImageObserver obs)
      { return mImpl.drawImage(img, x, y, obs); }
  /**
   * The transform goes to mImpl untouched; combining it with the current transform is left to
   * mImpl.
   */
  public boolean drawImage(Image img, AffineTransform tx, ImageObserver obs)
      { return mImpl.drawImage(img, tx, obs); }
  /**
   * Hit testing is answered by mImpl, as this class holds no clip or transform.
   */
  public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return mImpl.hit(rect, s, onStroke); }
  public Color getColor() { return mImpl.getColor(); }
  public Color getBackground() { return mImpl.getBackground(); }
  public Composite getComposite() { return mImpl.getComposite(); }
  public Font getFont() { return mImpl.getFont(); }
  public FontMetrics getFontMetrics(Font f) { return mImpl.getFontMetrics(f); }
  /**
   * create hands back whatever mImpl.create builds; this class wraps nothing around it.
   */
  public Graphics create() { return mImpl.create(); }
  public GraphicsConfiguration getDeviceConfiguration() { return mImpl.getDeviceConfiguration(); }
  public Paint getPaint() { return mImpl.getPaint(); }
  public Rectangle getClipBounds() { return mImpl.getClipBounds(); }
  public RenderingHints getRenderingHints() { return mImpl.getRenderingHints(); }
  public Shape getClip() { return mImpl.getClip(); }
  public Stroke getStroke() { return mImpl.getStroke(); }
  public FontRenderContext getFontRenderContext() { return mImpl.getFontRenderContext(); }
  public AffineTransform getTransform() { return mImpl.getTransform(); }
  public Object getRenderingHint(RenderingHints.Key key) { return mImpl.getRenderingHint(key); }
  /**
   * Integer rectangle calls keep int coordinates all the way to mImpl; nothing is converted to
   * float here.
   */
  public void clearRect(int x, int y, int w, int h) { mImpl.clearRect(x, y, w, h); }
  public void clipRect(int x, int y, int w, int h) { mImpl.clipRect(x, y, w, h); }
  public void copyArea(int x, int y, int w, int h, int dx, int dy)
      { mImpl.copyArea(x, y, w, h, dx, dy); }
  /**
   * After dispose, later calls still go to the same mImpl.
   */
  public void dispose() { mImpl.dispose(); }
  public void drawArc(int x, int y, int w, int h, int start, int arc)
      { mImpl.drawArc(x, y, w, h, start, arc); }
  public void drawLine(int x1, int y1, int x2, int y2) { mImpl.drawLine(x1, y1, x2, y2); }
  public void drawOval(int x, int y, int w, int h) { mImpl.drawOval(x, y, w, h); }
  /**
   * n is the number of points taken from xs and ys; this class makes no copy of the arrays.
   */
  public void drawPolygon(int[] xs, int[] ys, int n) { mImpl.drawPolygon(xs, ys, n); }
  public void drawPolyline(int[] xs, int[] ys, int n) { mImpl.drawPolyline(xs, ys, n); }
  public void drawRoundRect(int x, int y, int w, int h, int aw, int ah)
      { mImpl.drawRoundRect(x, y, w, h, aw, ah); }
  /**
   * Each drawString overload, int or float, plain or attributed, reaches its own counterpart in
   * mImpl, so positions are not merged into one type here.
   */
  public void drawString(String str, int x, int y) { mImpl.drawString(str, x, y); }
  public void drawString(AttributedCharacterIterator it, int x, int y) { mImpl.drawString(it, x, y); }
  public void fillArc(int x, int y, int w, int h, int start, int arc)
      { mImpl.fillArc(x, y, w, h, start, arc); }
  public void fillOval(int x, int y, int w, int h) { mImpl.fillOval(x, y, w, h); }
  public void fillPolygon(int[] xs, int[] ys, int n) { mImpl.fillPolygon(xs, ys, n); }
  public void fillRect(int x, int y, int w, int h) { mImpl.fillRect(x, y, w, h); }
  public void fillRoundRect(int x, int y, int w, int h, int aw, int ah)
      { mImpl.fillRoundRect(x, y, w, h, aw, ah); }
  /**
   * Both setClip forms and the clipRect and clip calls change the clip held by mImpl.
   */
  public void setClip(int x, int y, int w, int h) { mImpl.setClip(x, y, w, h); }
  public void setClip(Shape s) { mImpl.setClip(s); }
  public void setColor(Color c) { mImpl.setColor(c); }
  public void setFont(Font f) { mImpl.setFont(f); }
  public void setPaintMode() { mImpl.setPaintMode(); }
  /**
   * XOR and paint modes are switched in mImpl alone.
   */
  public void setXORMode(Color c) { mImpl.setXORMode(c); }
  public void translate(int x, int y) { mImpl.translate(x, y); }
  /**
   * addRenderingHints and setRenderingHints both hand the map on as given.
   */
  public void addRenderingHints(Map<?, ?> hints) { mImpl.addRenderingHints(hints); }
  public void clip(Shape s) { mImpl.clip(s); }
  public void draw(Shape s) { mImpl.draw(s); }
  public void drawGlyphVector(GlyphVector gv, float x, float y) { mImpl.drawGlyphVector(gv, x, y); }
  /**
   * The BufferedImageOp is handed on with the image; applying it is up to mImpl.
   */
  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
      { mImpl.drawImage(img, op, x, y); }
  public void drawRenderableImage(RenderableImage img, AffineTransform tx)
      { mImpl.drawRenderableImage(img, tx); }
  public void drawRenderedImage(RenderedImage img, AffineTransform tx)
      { mImpl.drawRenderedImage(img, tx); }
  public void drawString(String str, float x, float y) { mImpl.drawString(str, x, y); }
  public void drawString(AttributedCharacterIterator it, float x, float y)
      { mImpl.drawString(it, x, y); }
  public void fill(Shape s) { mImpl.fill(s); }
  /**
   * All transform changes here, rotate, scale, shear, translate, transform and setTransform, act
   * on the transform mImpl keeps, the one getTransform returns.
   */
  public void rotate(double theta) { mImpl.rotate(theta); }
  public void rotate(double theta, double x, double y) { mImpl.rotate(theta, x, y); }
  public void scale(double sx, double sy) { mImpl.scale(sx, sy); }
  public void setBackground(Color c) { mImpl.setBackground(c); }
  public void setComposite(Composite comp) { mImpl.setComposite(comp); }
  public void setPaint(Paint paint) { mImpl.setPaint(paint); }
  public void setRenderingHint(RenderingHints.Key key, Object value)
      { mImpl.setRenderingHint(key, value); }
  public void setRenderingHints(Map<?, ?> hints) { mImpl.setRenderingHints(hints); }
  public void setStroke(Stroke stroke) { mImpl.setStroke(stroke); }
  public void setTransform(AffineTransform tx) { mImpl.setTransform(tx); }
  public void shear(double shx, double shy) { mImpl.shear(shx, shy); }
  public void transform(AffineTransform tx) { mImpl.transform(tx); }
  /**
   * Coexists with translate(int, int) above; Java picks the overload by the argument types at each
   * call site.
   */
  public void translate(double tx, double ty) { mImpl.translate(tx, ty); }
}

