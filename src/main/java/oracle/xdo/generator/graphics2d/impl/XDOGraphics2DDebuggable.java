/*
 * Wraps an XDOGraphics2DImpl and forwards its drawing and state-changing calls to it, while
 * replaying the same calls on a Graphics2D that paints into an in-memory RGB image of the page.
 * Before it is forwarded, a call goes through log, which numbers it and records the elapsed time
 * to a log file and the console. At a page break through newPage, or at dispose, the mirrored
 * image is drawn onto an extra page of its own in the wrapped target, and a fresh buffer is
 * started. Getters answer from the wrapped target alone. dispose closes the log and must come
 * last.
 */
package oracle.xdo.generator.graphics2d.impl;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.Map;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.generator.Generator;

/**
 * Debug wrapper around an XDOGraphics2DImpl.
 * Logs each call to Log.txt and to the console, and mirrors the drawing
 * into an image buffer that is written onto its own page.
 */
public class XDOGraphics2DDebuggable extends XDOGraphics2DImpl {
  /**
   * When true, each guarded method returns at once without logging or drawing; the boolean
   * drawImage variants then report true, and hit and hitClip report false.
   */
  private boolean mSkip = false;
  /**
   * The wrapped target that receives the calls and owns the real output.
   */
  XDOGraphics2DImpl mG2d = null;
  /**
   * Image that mirrors the current page; it is drawn onto its own page at each page break and at
   * dispose.
   */
  BufferedImage mImageResult = null;
  /**
   * Graphics of mImageResult; initImageBuf replaces it, so any clip, transform, font or paint set
   * on it is lost at each page break.
   */
  private Graphics2D mImgG2d = null;
  /**
   * End time of the previous log line. It is static, as is cnt, so both are shared by all
   * instances and the call count keeps rising across wrappers.
   */
  static long preTime = System.currentTimeMillis();
  static int cnt = 0;
  /**
   * Log file stream; it stays null if the file could not be opened and is set back to null by
   * dispose, after which log writes to the console only.
   */
  FileOutputStream fLog = null;

  /**
   * Builds a line with the call number padded to four characters and the milliseconds since the
   * previous log line ended; for example, the eighth call made 70 ms after the seventh gives
   * "Graphics2D:7   :... [time used:70]". Write failures are printed and do not stop the call.
   */
  private void log(String s) {
    long now = System.currentTimeMillis();
    String cntstr = "" + cnt++;
    // Pads only counts shorter than four digits; 10000 and beyond are left as they are.
    for (int i = cntstr.length(); i < 4; i++) {
      cntstr += " ";
    }
    String msg = "Graphics2D:"+cntstr+":" + s + " [time used:" + (now - preTime) + "]";
    if (fLog != null) {
      try {
        fLog.write((msg+"\n").getBytes());
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    System.out.println(msg);
    // Taken after the writes, so the time spent logging is not charged to the next call.
    preTime = System.currentTimeMillis();
  }
  /**
   * Disposes the previous mirror graphics before swapping buffers. Pixels of a new TYPE_INT_RGB
   * image start black, so the page is filled white, and the graphics keeps white as its color
   * until setColor is next called.
   */
  private void initImageBuf(int w, int h) {
    if (mImgG2d != null) {
      mImgG2d.dispose();
    }
    mImageResult = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    mImgG2d = (Graphics2D)mImageResult.getGraphics();
    mImgG2d.setColor(new Color(255,255,255));
    mImgG2d.fillRect(0,0, w,h);
  }

  /**
   * Opening the log fails softly: the stack trace is printed and logging goes on to the console
   * only. PDF compression is turned off on the wrapped generator, and the mirror buffer is sized
   * to the wrapped target's current page size.
   */
  public XDOGraphics2DDebuggable(XDOGraphics2DImpl g2d) {
    try {
      fLog = new FileOutputStream("C:\\mapviewer\\pdf\\Graphics2D.PDF\\Log.txt");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    Properties props = new Properties();
    props.setProperty("pdf-compression", "false");
    g2d.getGenerator().setProperties(props);
    mG2d = g2d;
    initImageBuf(mG2d.getPageSize().width, mG2d.getPageSize().height);
  }

  /**
   * Only the wrapped target's child graphics is returned, so drawing done through it reaches
   * neither the mirror nor the log.
   */
  public Graphics create() {
    log("g.create();");
    mImgG2d.create();
    return mG2d.create();
  }

  public void finalize() {
    log("g.finalize();");
    mImgG2d.finalize();
    mG2d.finalize();
  }

  /**
   * Ends the output: the mirror of the last page is drawn on one extra page, then both graphics
   * are disposed and the log is closed.
   */
  public void dispose() {
    log("g.dispose();");
    // A new page is started first, so the image lands on a page of its own rather than over the
    // drawing.
    mG2d.newPage();
    mG2d.drawImage(mImageResult, 0,0,null);
    mImgG2d.dispose();
    mG2d.dispose();
    if (fLog != null) {
      try {
        fLog.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      fLog = null;
    }
  }
  public Generator getGenerator() {
    return mG2d.getGenerator();
  }

  /**
   * Writes the mirrored image onto its own page, then starts a new page
   * with the current page size.
   */
  public void newPage() {
    // Unlike newPage(float, float), this ignores mSkip and writes no log line.
    mG2d.newPage();
    mG2d.drawImage(mImageResult, 0,0,null);
    // The new buffer takes the page size in effect at this point, before the second newPage.
    initImageBuf(mG2d.getPageSize().width, mG2d.getPageSize().height);
    mG2d.newPage();
  }

  /**
   * Create a new page with specific width and height.
   */
  public void newPage(float w, float h) {
    // Checked before anything else, so a skipped call also leaves the current page and buffer in
    // place.
    if(mSkip)return;
    log("newPage(" + w + "," + h + ");");
    mG2d.newPage();
    // The mirror is emitted on a page made with the old size, and only then is the requested size
    // applied.
    mG2d.drawImage(mImageResult, 0,0,null);
    // Sizes are truncated toward zero, so 612.5 by 792.9 gives a 612 by 792 buffer.
    initImageBuf((int)w, (int)h);
    mG2d.newPage(w, h);
  }

  /**
   * Runs without logging and regardless of mSkip.
   */
  public void setRenderRegion(Rectangle2D rect) {
    mG2d.setRenderRegion(rect);
    // The mirror is shifted so the region's corner becomes its origin; a region at (50, 100) moves
    // later mirror drawing by 50 and 100. Each call adds to the existing translation. A null rect
    // skips the shift and clears the mirror's clip.
    if(rect != null) 
      mImgG2d.translate(rect.getMinX(), rect.getMinY());
    mImgG2d.setClip(rect);
  }

  public GraphicsConfiguration getDeviceConfiguration() {
    // Logs the call as unsupported at level 6, still asks both graphics, and returns only the
    // target's answer.
    Logger.log("XDOGraphics2D.getDeviceConfiguration not supported.", 6);
    mImgG2d.getDeviceConfiguration();
    return mG2d.getDeviceConfiguration();
  }


  public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
    if(mSkip)return false;
    log("hit(" + rect + ",shape," + onStroke + ");");
    Logger.log("XDOGraphics2D.hit not supported.", 6);
    // Only the target is asked; the mirror plays no part in hit testing.
    return mG2d.hit(rect, s, onStroke);
  }
  public boolean hitClip(int x, int y, int width, int height) {
    if(mSkip)return false;
    log("hitClip(" + x + "," + y + "," + width + "," + height + ");");
    return mG2d.hitClip(x, y, width, height);
  }
  public void clip(Shape s) {
    if(mSkip)return;
    log("clip(shape);");
    mImgG2d.clip(s);
    mG2d.clip(s);
  }
  public void setClip(Shape clip) {
    if(mSkip)return;
    log("setClip(clipShape);");
    mImgG2d.setClip(clip);
    mG2d.setClip(clip);
  }

  public void clipRect(int x, int y, int width, int height) {
    if(mSkip)return;
    log("clipRect(" + x + "," + y + "," + width + "," + height + ")");
    mImgG2d.clipRect(x, y, width, height);
    mG2d.clipRect(x, y, width, height);
  }


  public void clearRect(int x, int y, int width, int height) {
    if(mSkip)return;
    log("clearRect(" + x + "," + y + "," + width + "," + height + "); // not support");
    Logger.log("XDOGraphics2D.clearRect not supported.", 6);
    // Logged as unsupported but still sent to both; on the mirror the area is filled with its
    // background color.
    mImgG2d.clearRect(x, y, width, height);
    mG2d.clearRect(x, y, width, height);
  }

  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    if(mSkip)return;
    log("copyArea(" + x + "," + y + "," + width + "," + height + "," + dx + "," + dy + "); // - not support");
    Logger.log("XDOGraphics2D.copyArea not supported.", 6);
    // Logged as unsupported, yet the mirror still performs the copy on its pixels before the
    // target is called.
    mImgG2d.copyArea(x, y, width, height, dx, dy);
    mG2d.copyArea(x, y, width, height, dx, dy);
  }

  public void drawGlyphVector(GlyphVector g, float x, float y) {
    if(mSkip)return;
    log("g.drawGlyphVector(GlyphVector," + x + "," + y + ");");
    mImgG2d.drawGlyphVector(g, x, y);
    mG2d.drawGlyphVector(g, x, y);
  }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    if(mSkip)return;
    log("drawImage" + img + "," + x + "," + y + ")");
    mImgG2d.drawImage(img, op, x, y);
    mG2d.drawImage(img, op, x, y);
  }

  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    // When skipped, reports true, as if the image were fully drawn.
    if(mSkip)return true;
    log("drawImage" + img + "," + x + "," + y + "," + bgcolor + ")");
    mImgG2d.drawImage(img, x, y, bgcolor, observer);
    return mG2d.drawImage(img, x, y, bgcolor, observer);
  }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    if(mSkip)return true;
    log("drawImage(Image img, int x, int y, ImageObserver observer)");
    mImgG2d.drawImage(img, x, y, observer);
    return mG2d.drawImage(img, x, y, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
    if(mSkip)return true;
    log("drawImage" + img + "," + x + "," + y + "," + "," + width + "," + height + "," + bgcolor + ")");
    mImgG2d.drawImage(img, x, y, width, height, bgcolor, observer);
    return mG2d.drawImage(img, x, y, width, height, bgcolor, observer);
  }

  public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
    if(mSkip)return true;
    log("drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)");
    mImgG2d.drawImage(img, x, y, width, height, observer);
    return mG2d.drawImage(img, x, y, width, height, observer);
  }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, 
                         int sx2, int sy2, Color bgcolor, ImageObserver observer) {
    if(mSkip)return true;
    log("drawImage" + img + "," + dx1 + "," + dy1 + "," + dx2 + "," + dy2 + "," + sx1
          + "," + sy1 + "," + sx2 + "," + sy2 + "," + bgcolor + ")");
    mImgG2d.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    return mG2d.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
  }
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, 
                         int sx2, int sy2, ImageObserver observer) {
    if(mSkip)return true;
    log("drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2," +
                             "ImageObserver observer))");
    mImgG2d.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    return mG2d.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
  }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    if(mSkip)return;
    log("drawRenderableImage()");
    mImgG2d.drawRenderableImage(img, xform);
    mG2d.drawRenderableImage(img, xform);
  }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    if(mSkip)return;
    log("drawRenderedImage()");
    mImgG2d.drawRenderedImage(img, xform);
    mG2d.drawRenderedImage(img, xform);
  }

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    if(mSkip)return true;
    // The image size is read with a null observer for the log; a size not yet known shows as -1,
    // and a null image throws before either graphics draws.
    log("g.drawImage(" + img + ":" + img.getWidth(null) + "x" + img.getHeight(null) + ", xform, " + obs + ");");
    mImgG2d.drawImage(img, xform, obs);
    return mG2d.drawImage(img, xform, obs);
  }


  public void drawLine(int x1, int y1, int x2, int y2) {
    if(mSkip)return;
    log("drawLine(" + x1 + "," + y1 + "," + x2 + "," + y2 + ");");
    mImgG2d.drawLine(x1, y1, x2, y2);
    mG2d.drawLine(x1, y1, x2, y2);
  }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    if(mSkip)return;
    log("drawArc(" + x + "," + y + "," + width + "," + height + "," + startAngle + "," + arcAngle + ");");
    mImgG2d.drawArc(x, y, width, height, startAngle, arcAngle);
    mG2d.drawArc(x, y, width, height, startAngle, arcAngle);
  }

  public void drawOval(int x, int y, int width, int height) {
    if(mSkip)return;
    log("drawOval(" + x + "," + y + "," + width + "," + height + ",0,360);");
    mImgG2d.drawOval(x, y, width, height);
    mG2d.drawOval(x, y, width, height);
  }

  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    if(mSkip)return;
    // Only the call is logged, not the point arrays.
    log("drawPolygon(int[] xPoints, int[] yPoints, int nPoints);");
    mImgG2d.drawPolygon(xPoints, yPoints, nPoints);
    mG2d.drawPolygon(xPoints, yPoints, nPoints);    
  }

  
  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    if(mSkip)return;
    log("drawPolyline(int[] xPoints, int[] yPoints, int nPoints);");
    mImgG2d.drawPolyline(xPoints, yPoints, nPoints);
    mG2d.drawPolyline(xPoints, yPoints, nPoints);    
  }

  public void drawRect(int x, int y, int width, int height) {
    if(mSkip)return;
    log("drawRect(" + x + "," + y + "," + width + "," + height + ");");
    mImgG2d.drawRect(x, y, width, height);
    mG2d.drawRect(x, y, width, height);    
  }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    if(mSkip)return;
    log("drawRoundRect(" + x + "," + y + "," + width + "," + height + "," + arcWidth + "," + arcHeight + ");");
    mImgG2d.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    mG2d.drawRoundRect(x, y, width, height, arcWidth, arcHeight);    
  }

  public void draw(Shape s) {
    if(mSkip)return;
    log("draw((Shape)" + s + ");");
    mImgG2d.draw(s);
    mG2d.draw(s);    
  }

  public void fill(Shape s) {
    if(mSkip)return;
    log("fill((Shape)" + s + ");");
    mImgG2d.fill(s);
    mG2d.fill(s);    
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    if(mSkip)return;
    log("fillArc(...);");
    mImgG2d.fillArc(x, y, width, height, startAngle, arcAngle);
    mG2d.fillArc(x, y, width, height, startAngle, arcAngle);    
  }

  public void fillOval(int x, int y, int width, int height) {
    if(mSkip)return;
    log("fillOval(" + x + "," + y + "," + width + "," + height + ");");
    mImgG2d.fillOval(x, y, width, height);
    mG2d.fillOval(x, y, width, height);    
  }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    if(mSkip)return;
    log("fillPolygon(...);");
    mImgG2d.fillPolygon(xPoints, yPoints, nPoints);
    mG2d.fillPolygon(xPoints, yPoints, nPoints);    
  }

  public void fillRect(int x, int y, int width, int height) {
    if(mSkip)return;
    log("fillRect(...);");
    mImgG2d.fillRect(x, y, width, height);
    mG2d.fillRect(x, y, width, height);    
  }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    if(mSkip)return;
    log("fillRoundRect(...);");
    mImgG2d.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    mG2d.fillRoundRect(x, y, width, height, arcWidth, arcHeight);    
  }

 
  
  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    if(mSkip)return;
    log("drawString((AttributedCharacterIterator)" + iterator + "," + x + "," + y + ");");
    mImgG2d.drawString(iterator, x, y);
    mG2d.drawString(iterator, x, y);    
  }

  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    if(mSkip)return;
    log("drawString(\"" + iterator + "\"," + x + "," + y + ");");
    mImgG2d.drawString(iterator, x, y);
    mG2d.drawString(iterator, x, y);    
  }

  public void drawString(String s, float x, float y) {
    if(mSkip)return;
    log("drawString(\"" + s + "\"," + x + "," + y + ");");
    mImgG2d.drawString(s, x, y);
    mG2d.drawString(s, x, y);    
  }

  public void drawString(String s, int x, int y) {
    if(mSkip)return;
    log("drawString(" + s + "," + x + "," + y + ")");
    mImgG2d.drawString(s, x, y);
    mG2d.drawString(s, x, y);    
  }


  

  public Shape getClip() {
    // Clip queries read the target only; the mirror's clip is not consulted.
    return mG2d.getClip();
  }

  public void setClip(int x, int y, int width, int height) {
    if(mSkip)return;
    log("setClip(int x, int y, int width, int height))");
    mImgG2d.setClip(x, y, width, height);
    mG2d.setClip(x, y, width, height);
  }

  public Rectangle getClipBounds() {
    return mG2d.getClipBounds();
  }

  public Rectangle getClipBounds(Rectangle r) {
    return mG2d.getClipBounds(r);
  }


  public Font getFont() {
    return mG2d.getFont();
  }

  public void setFont(Font awtFont) {
    if(mSkip)return;
    log("setFont(" + awtFont + ")");
    mImgG2d.setFont(awtFont);
    mG2d.setFont(awtFont);
  }

  public FontMetrics getFontMetrics(Font f) {
    return mG2d.getFontMetrics(f);
  }
  public FontRenderContext getFontRenderContext() {
    return mG2d.getFontRenderContext();
  }

  public Stroke getStroke() {
    return mG2d.getStroke();
  }
  public void setStroke(Stroke s) {
    if(mSkip)return;
    // The stroke must be a BasicStroke: any other type fails this cast with ClassCastException
    // before either graphics changes.
    BasicStroke bs = (BasicStroke)s;
    float[] dashes = bs.getDashArray();
    String dasharray = "";
    // Dash values are joined with a trailing space each, so {4, 2} gives "dashline=[4.0 2.0 ]",
    // and a null dash array gives "[]".
    for(int i=0; dashes != null && i<dashes.length; i++) {
      dasharray += dashes[i] + " ";
    }
    log("setStroke(new BasicStroke(linewidth=" + bs.getLineWidth() + ", " +
      "miterlimit=" + bs.getMiterLimit() + ", " +
      "dashline=[" + dasharray + "], " +
      "dashphase=" + bs.getDashPhase() + "));");
    mImgG2d.setStroke(s);
    mG2d.setStroke(s);
    
  }

  public void setXORMode(Color c1) {
    if(mSkip)return;
    log("setXORMode(Color c1)");
    mG2d.setXORMode(c1);
    mImgG2d.setXORMode(c1);
    
    // Logged after both graphics have already received XOR mode.
    Logger.log("XDOGraphics2D.setXORMode not supported.", 6);

  }

  public void setPaint(Paint paint) {
    if(mSkip)return;
    log("setPaint(" + paint + ")");
    mImgG2d.setPaint(paint);
    mG2d.setPaint(paint);
  }
  
  public void setPaintMode() {
    if(mSkip)return;
    log("setPaintMode()");
    Logger.log("XDOGraphics2D.setPaintMode not supported.", 6);
    mG2d.setPaintMode();
    mImgG2d.setPaintMode();
  }

  public void setColor(Color c) {
    if(mSkip)return;
    log("setColor(" + c + ")");
    mImgG2d.setColor(c);
    mG2d.setColor(c);
    
  }

  public Color getColor() {
    return mG2d.getColor();
  }
  public Paint getPaint() {
    return mG2d.getPaint();
  }


  public Color getBackground() {
    return mG2d.getBackground();
  }

  public void setBackground(Color color) {
    if(mSkip)return;
    log("setBackground(Color color)");
    mImgG2d.setBackground(color);
    mG2d.setBackground(color);
  }

  
  public Composite getComposite() {
    return mG2d.getComposite();
  }

  public void setComposite(Composite comp) {
    if(mSkip)return;
    // For an AlphaComposite the log also records its alpha, such as "+alpha:0.5".
    if(comp instanceof AlphaComposite) {
      log("setComposite(" + comp + "+alpha:"+((AlphaComposite)comp).getAlpha()+")");
    } else {
      log("setComposite(" + comp + ")");
    }
    mImgG2d.setComposite(comp);
    mG2d.setComposite(comp);
  }

  public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
    if(mSkip)return;
    log("setRenderingHint(" + hintKey + ", " + hintValue + ")");
    mImgG2d.setRenderingHint(hintKey, hintValue);
    mG2d.setRenderingHint(hintKey, hintValue);
  }

  public void setRenderingHints(Map hints) {
    if(mSkip)return;
    // The map contents are not logged, only the call.
    log("setRenderingHints(Map hints)");
    mImgG2d.setRenderingHints(hints);
    mG2d.setRenderingHints(hints);
  }

  public Object getRenderingHint(RenderingHints.Key hintKey) {
    return mG2d.getRenderingHint(hintKey);
  }

  public RenderingHints getRenderingHints() {
    return mG2d.getRenderingHints();
  }

  public void addRenderingHints(Map hints) {
    // Unlike the setters, this neither checks mSkip nor logs.
    mImgG2d.addRenderingHints(hints);
    mG2d.addRenderingHints(hints);
    
  }





  
  ////////// transform methods //
  public void setTransform(AffineTransform Tx) {
    // Replaces the transform on both, which also discards any translation setRenderRegion added to
    // the mirror.
    if(mSkip)return;
    log("setTransform(AffineTransform Tx)");
    mG2d.setTransform(Tx);
    mImgG2d.setTransform(Tx);
  }
  public void shear(double shx, double shy) {
    if(mSkip)return;
    log("shear(double shx, double shy)");
    mImgG2d.shear(shx, shy);
    mG2d.shear(shx, shy);
  }
  public void transform(AffineTransform Tx) {
    if(mSkip)return;
    log("transform(AffineTransform Tx)");
    mG2d.transform(Tx);
    mImgG2d.transform(Tx);
  }

  public void translate(double tx, double ty) {
    if(mSkip)return;
    log("translate(double tx, double ty)");
    // Transform calls compose onto each graphics' own current transform, so the two stay aligned
    // only as long as their transforms matched before the call.
    mG2d.translate(tx, ty);
    mImgG2d.translate(tx, ty);
  }
  public void translate(int x, int y) {
    if(mSkip)return;
    log("translate(int x, int y)");
    mG2d.translate(x, y);
    mImgG2d.translate(x, y);
  }
  public void rotate(double theta) {
    if(mSkip)return;
    log("rotate(double theta)");
    mG2d.rotate(theta);
    mImgG2d.rotate(theta);
  }
  public void rotate(double theta, double x, double y) {
    if(mSkip)return;
    log("rotate(double theta, double x, double y)");
    mG2d.rotate(theta, x, y);
    mImgG2d.rotate(theta, x, y);
  }
  public void scale(double sx, double sy) {
    if(mSkip)return;
    log("scale(double sx, double sy)");
    mG2d.scale(sx, sy);
    mImgG2d.scale(sx, sy);
  }

  public AffineTransform getTransform() {
    // Only the target's transform is returned; the mirror's can differ by a setRenderRegion shift.
    return mG2d.getTransform();
  }

}
