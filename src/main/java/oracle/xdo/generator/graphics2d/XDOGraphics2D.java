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

  public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10) { return mImpl.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
  public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9) { return mImpl.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
  public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6) { return mImpl.drawImage(a0, a1, a2, a3, a4, a5, a6); }
  public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5) { return mImpl.drawImage(a0, a1, a2, a3, a4, a5); }
  public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4) { return mImpl.drawImage(a0, a1, a2, a3, a4); }
  public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) { return mImpl.drawImage(a0, a1, a2, a3); }
  public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) { return mImpl.drawImage(a0, a1, a2); }
  public boolean hit(Rectangle a0, Shape a1, boolean a2) { return mImpl.hit(a0, a1, a2); }
  public Color getColor() { return mImpl.getColor(); }
  public Color getBackground() { return mImpl.getBackground(); }
  public Composite getComposite() { return mImpl.getComposite(); }
  public Font getFont() { return mImpl.getFont(); }
  public FontMetrics getFontMetrics(Font a0) { return mImpl.getFontMetrics(a0); }
  public Graphics create() { return mImpl.create(); }
  public GraphicsConfiguration getDeviceConfiguration() { return mImpl.getDeviceConfiguration(); }
  public Paint getPaint() { return mImpl.getPaint(); }
  public Rectangle getClipBounds() { return mImpl.getClipBounds(); }
  public RenderingHints getRenderingHints() { return mImpl.getRenderingHints(); }
  public Shape getClip() { return mImpl.getClip(); }
  public Stroke getStroke() { return mImpl.getStroke(); }
  public FontRenderContext getFontRenderContext() { return mImpl.getFontRenderContext(); }
  public AffineTransform getTransform() { return mImpl.getTransform(); }
  public Object getRenderingHint(RenderingHints.Key a0) { return mImpl.getRenderingHint(a0); }
  public void clearRect(int a0, int a1, int a2, int a3) { mImpl.clearRect(a0, a1, a2, a3); }
  public void clipRect(int a0, int a1, int a2, int a3) { mImpl.clipRect(a0, a1, a2, a3); }
  public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) { mImpl.copyArea(a0, a1, a2, a3, a4, a5); }
  public void dispose() { mImpl.dispose(); }
  public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { mImpl.drawArc(a0, a1, a2, a3, a4, a5); }
  public void drawLine(int a0, int a1, int a2, int a3) { mImpl.drawLine(a0, a1, a2, a3); }
  public void drawOval(int a0, int a1, int a2, int a3) { mImpl.drawOval(a0, a1, a2, a3); }
  public void drawPolygon(int[] a0, int[] a1, int a2) { mImpl.drawPolygon(a0, a1, a2); }
  public void drawPolyline(int[] a0, int[] a1, int a2) { mImpl.drawPolyline(a0, a1, a2); }
  public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { mImpl.drawRoundRect(a0, a1, a2, a3, a4, a5); }
  public void drawString(String a0, int a1, int a2) { mImpl.drawString(a0, a1, a2); }
  public void drawString(AttributedCharacterIterator a0, int a1, int a2) { mImpl.drawString(a0, a1, a2); }
  public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { mImpl.fillArc(a0, a1, a2, a3, a4, a5); }
  public void fillOval(int a0, int a1, int a2, int a3) { mImpl.fillOval(a0, a1, a2, a3); }
  public void fillPolygon(int[] a0, int[] a1, int a2) { mImpl.fillPolygon(a0, a1, a2); }
  public void fillRect(int a0, int a1, int a2, int a3) { mImpl.fillRect(a0, a1, a2, a3); }
  public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { mImpl.fillRoundRect(a0, a1, a2, a3, a4, a5); }
  public void setClip(int a0, int a1, int a2, int a3) { mImpl.setClip(a0, a1, a2, a3); }
  public void setClip(Shape a0) { mImpl.setClip(a0); }
  public void setColor(Color a0) { mImpl.setColor(a0); }
  public void setFont(Font a0) { mImpl.setFont(a0); }
  public void setPaintMode() { mImpl.setPaintMode(); }
  public void setXORMode(Color a0) { mImpl.setXORMode(a0); }
  public void translate(int a0, int a1) { mImpl.translate(a0, a1); }
  public void addRenderingHints(Map<?, ?> a0) { mImpl.addRenderingHints(a0); }
  public void clip(Shape a0) { mImpl.clip(a0); }
  public void draw(Shape a0) { mImpl.draw(a0); }
  public void drawGlyphVector(GlyphVector a0, float a1, float a2) { mImpl.drawGlyphVector(a0, a1, a2); }
  public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) { mImpl.drawImage(a0, a1, a2, a3); }
  public void drawRenderableImage(RenderableImage a0, AffineTransform a1) { mImpl.drawRenderableImage(a0, a1); }
  public void drawRenderedImage(RenderedImage a0, AffineTransform a1) { mImpl.drawRenderedImage(a0, a1); }
  public void drawString(String a0, float a1, float a2) { mImpl.drawString(a0, a1, a2); }
  public void drawString(AttributedCharacterIterator a0, float a1, float a2) { mImpl.drawString(a0, a1, a2); }
  public void fill(Shape a0) { mImpl.fill(a0); }
  public void rotate(double a0) { mImpl.rotate(a0); }
  public void rotate(double a0, double a1, double a2) { mImpl.rotate(a0, a1, a2); }
  public void scale(double a0, double a1) { mImpl.scale(a0, a1); }
  public void setBackground(Color a0) { mImpl.setBackground(a0); }
  public void setComposite(Composite a0) { mImpl.setComposite(a0); }
  public void setPaint(Paint a0) { mImpl.setPaint(a0); }
  public void setRenderingHint(RenderingHints.Key a0, Object a1) { mImpl.setRenderingHint(a0, a1); }
  public void setRenderingHints(Map<?, ?> a0) { mImpl.setRenderingHints(a0); }
  public void setStroke(Stroke a0) { mImpl.setStroke(a0); }
  public void setTransform(AffineTransform a0) { mImpl.setTransform(a0); }
  public void shear(double a0, double a1) { mImpl.shear(a0, a1); }
  public void transform(AffineTransform a0) { mImpl.transform(a0); }
  public void translate(double a0, double a1) { mImpl.translate(a0, a1); }
}
