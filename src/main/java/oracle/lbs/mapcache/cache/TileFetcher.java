/*
 * Renders or downloads the image for one map tile: it widens the tile's ground box by a clipping
 * buffer, fetches that larger area, then crops the result back to the tile's own pixel size. A
 * pooled fetcher runs as a thread, where run calls fetchTile and then finish, which frees the slot
 * in TileFetcherPool and wakes waiters; an unpooled one has fetchTile called directly with a
 * caller-supplied table. The shared SynchronizedTileTable lets concurrent fetches of the same tile
 * coordinate: a later one waits on the earlier tile and reuses its outcome. Internal tiles come
 * from the map server's renderMap, others from the configured external adapter.
 */
package oracle.lbs.mapcache.cache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapDefinition;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.LabelingHints;
import oracle.mapviewer.share.style.TextStyleModel;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.VisContext;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleText;

public class TileFetcher extends Thread
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  
  private Tile tile = null;
  /**
   * When true, the image stays on the tile after it is saved so the caller can use it; upper-level
   * tiles keep their image regardless.
   */
  private boolean fetchImage = false;
  private CacheInstanceConfig cacheConfig = null;
  /**
   * Null when the second constructor is used; fetchTile then sets the tile's fetched flag itself
   * instead of leaving that to finish.
   */
  private TileFetcherPool pool = null;
  
  /**
   * Table shared with other fetchers, used to detect another fetch of the same tile already in
   * progress.
   */
  private SynchronizedTileTable tilesBeingFetched = null;
  
  /**
   * Set by run when fetchTile throws; finish forwards it to the pool and marks the tile not
   * fetched.
   */
  public OMSException exception = null;
  /** whether the fetch job is done */
  public boolean fetched = false;
  
  /**
   * When present, it is marked failed and pushed to TileAdminTaskManager if the fetch throws.
   */
  public TileAdminTask task = null;
  
  
  public TileFetcher(TileFetcherPool pool, Tile tile, CacheInstanceConfig cacheConfig,boolean fetch, TileAdminTask task)
  {
    this.tile = tile;
    this.fetchImage = fetch;
    this.cacheConfig = cacheConfig;

    this.pool = pool;
    this.tilesBeingFetched = pool.globalTilesBeingFetched;
    
    this.task = task;
  }
  
  /**
   * Unpooled form: the caller runs fetchTile itself, and fetchTile records success or failure on
   * the tile.
   */
  public TileFetcher(SynchronizedTileTable tilesBeingFetched, Tile tile,
      CacheInstanceConfig cacheConfig, boolean fetch, TileAdminTask task)
  {
    this.tile = tile;
    this.fetchImage = fetch;
    this.tilesBeingFetched = tilesBeingFetched;
    this.cacheConfig = cacheConfig;

    this.task = task;
  }
  
  /**
   * Blocks until finish sets fetched and calls notifyAll on this fetcher; the loop re-checks the
   * flag, so spurious wakeups and swallowed interrupts just resume waiting.
   */
  public synchronized void waitForTile()
  {
    while(!fetched)
      try
      {
        log.finer("Waiting for tile:"+tile.getTileFilePath());
        this.wait();
        log.finer("Waiting ended.");
      }
      catch(Exception e)
      {
      }
  }
  
  @Override
  public void run()
  {
    try
    {
      fetchTile();
    }
    catch(Exception e)
    {
      this.exception = new OMSException("Failed to fetch tile image."
          + "(" + cacheConfig.mapSourceName + "," + tile.getZoomLevel() + ","
          + tile.getMeshCodeStr() + ")", e);
    }
    finish();
  }
  
  /**
   * The tile's box and pixel size are temporarily replaced by the buffered, extent-clamped area
   * while rendering, then restored in finally even on failure; the rendered image is cropped back
   * by offsets into an image of the original size.
   */
  public void fetchTile() throws Exception
  {
    Rectangle2D originalBox = null;
    // Original pixel size, needed to restore the tile and to size the cropped image.
    int originX = tile.getTileImageWidth();
    int originY = tile.getTileImageHeight();
    
    Exception putException = null;

    try
    {
      // another fetcher may already be working on this tile
      Tile oldTile = tilesBeingFetched.getAndAdd(tile);
      
      // The earlier fetch of this tile finishes first; its result decides whether this one may
      // skip work.
      if (oldTile != null)
      {
        log.finer("Waiting for tile:"+tile.getTileFilePath());
        oldTile.waitForTile();
        log.finer("Waiting finished.");
      }
      
      fetch:
      {
        // Reuses the earlier fetch when it succeeded; a failed earlier fetch is reported as a
        // failure here too.
        if (oldTile != null && oldTile.tileIsFetched())
          break fetch;
        
        if (oldTile != null)
        {
          // previous tile fetch job failed
          throw new OMSException("Failed to fetch tile image.");
        }
        
        // Converts the buffer from pixels to ground units: 10 px buffer, box 1000 units wide, 256
        // px gives 10*1000/256 ≈ 39.06 units on each side.
        double buffer = cacheConfig.clippingBuffer * tile.getTileBoundingBox().getWidth() / tile.getTileImageWidth();
        double minx = tile.getTileBoundingBox().getMinX() - buffer;
        double miny = tile.getTileBoundingBox().getMinY() - buffer;
        double maxx = tile.getTileBoundingBox().getMaxX() + buffer;
        double maxy = tile.getTileBoundingBox().getMaxY() + buffer;

        boolean useClippingBuffer = false;
        // Each side is clamped to the coordinate-system extent; clamping marks the tile partial,
        // since part of the image then has no map data.
        if (minx < cacheConfig.coordinateSystem.minX)
        {
          minx = cacheConfig.coordinateSystem.minX;
          useClippingBuffer = true;
        }
        if (miny < cacheConfig.coordinateSystem.minY)
        {
          miny = cacheConfig.coordinateSystem.minY;
          useClippingBuffer = true;
        }
        if (maxx > cacheConfig.coordinateSystem.maxX)
        {
          maxx = cacheConfig.coordinateSystem.maxX;
          useClippingBuffer = true;
        }
        if (maxy > cacheConfig.coordinateSystem.maxY)
        {
          maxy = cacheConfig.coordinateSystem.maxY;
          useClippingBuffer = true;
        }
        
        // Pixel size scales with the enlarged box: 256 * (1000 + 2*39.06) / 1000 ≈ 276, or 266
        // when one side was clamped.
        int imageWidth = (int) Math.round(originX * (maxx - minx) / tile.getTileBoundingBox().getWidth());
        int imageHeight = (int) Math.round(originY * (maxy - miny) / tile.getTileBoundingBox().getHeight());

        // The tile itself carries the enlarged box and size because the fetch methods read them
        // from the tile.
        if (useClippingBuffer || buffer > 0) {
          originalBox = tile.getTileBoundingBox();
          tile.setTileBoundingBox(new Rectangle2D.Double(minx, miny, maxx - minx, maxy - miny));
          tile.setTileImageSize(imageWidth, imageHeight);

          if (useClippingBuffer)
            tile.setIsWholeTile(false);
        }
        
        // Clamping can leave a zero or negative extent for a tile outside the coordinate system;
        // nothing is fetched then.
        if (imageWidth > 0 && imageHeight > 0)
        {
          log.finer("Fetch tile:("+imageWidth+","+imageHeight+"),"+"("+minx+","+miny+","+maxx+","+maxy+")");
          
          long time1 = System.currentTimeMillis();
          
          if (tile.isInternalTile())
            this.fetchInternalMap(fetchImage);
          else
            this.fetchExternalMap(fetchImage);
          
          log.finer("time spent on fetching tile: " + (System.currentTimeMillis()-time1) + "ms.");
          
          // Restores the original geometry before cropping, since saveImage and breakTile work on
          // the tile's real box.
          if (useClippingBuffer || buffer > 0) {
            tile.setTileBoundingBox(originalBox);
            tile.setTileImageSize(originX, originY);

            BufferedImage clippedImage = null;
            Color transparentColor = null;
            // An external indexed image with a transparent index keeps its color model, so the
            // cropped copy keeps the same transparent entry.
            if (!tile.isInternalTile() && tile.getTileImage() instanceof BufferedImage) {
              BufferedImage clonedTile = (BufferedImage) tile.getTileImage();
              clonedTile.getType();
              if (clonedTile.getColorModel() instanceof IndexColorModel) {
                IndexColorModel icm = (IndexColorModel) clonedTile.getColorModel();
                if (icm.getTransparentPixel() >= 0) {
                  clippedImage = new BufferedImage(originX, originY, clonedTile.getType(), (IndexColorModel)clonedTile.getColorModel());
                  int trasnsparentRGB = icm.getRGB(icm.getTransparentPixel());
                  transparentColor = new Color(trasnsparentRGB);
                }              
              }
            }
            if (clippedImage == null)
              clippedImage = new BufferedImage(originX, originY, Util.getJavaImageFormat(cacheConfig)); 
            Graphics2D g = clippedImage.createGraphics();
            
            // Offsets place the enlarged image relative to the tile's top-left; y is measured from
            // maxY because image rows run downward. With the box grown by 39.06 units,
            // (-39.06)*256/1000 gives -10, cutting the buffer off.
            int xoffset = (int)((minx - originalBox.getMinX()) * originX / originalBox.getWidth());
            int yoffset = (int)((originalBox.getMaxY() - maxy) * originY / originalBox.getHeight());
            
            // Opaque caches fill the area outside the coordinate extent with blank tiles instead
            // of leaving it empty.
            if(!cacheConfig.isTransparent() && !tile.isWholeTile())
            {
              drawBlankTileAsBackground(g, originX, originY);
            }
            
            // Indexed transparent images are copied pixel by pixel over a background cleared to
            // the transparent color; start and end clip the source so targets stay inside the
            // tile. With xoffset -10 and width 276: x runs 10..265 onto 0..255.
            if (transparentColor != null) {
              g.setBackground(transparentColor);
              g.clearRect(0, 0, originX, originY);
              BufferedImage tmpClippedImage = (BufferedImage)tile.getTileImage();
              int startx = xoffset >= 0 ? 0 : -xoffset;
              int endx = (xoffset + tmpClippedImage.getWidth()) >= originX ? originX - xoffset : tmpClippedImage.getWidth();
              int starty = yoffset >= 0 ? 0 : -yoffset;
              int endy = (yoffset + tmpClippedImage.getHeight()) >= originY ? originY - yoffset : tmpClippedImage.getHeight();
              for (int x = startx; x < endx; x++)
                for (int y = starty; y < endy; y++)
                  clippedImage.setRGB(x + xoffset, y + yoffset, tmpClippedImage.getRGB(x, y));            
            } else {            
              g.drawImage(tile.getTileImage(), xoffset, yoffset, null);
            }
            
            g.dispose();
            // Drops the enlarged image; the cropped one is saved for lower-level tiles and kept in
            // memory for upper-level tiles or when fetchImage is set.
            tile.clearImage();
            if (tile.isUpperLevelTile() == false)
              tile.saveImage(clippedImage);
            if (tile.isUpperLevelTile() || fetchImage)
              tile.setTileImage(clippedImage);
            
            clippedImage.flush();
            
            // The cropped image covers the full tile, so the tile counts as whole again.
            tile.setIsWholeTile(true);
          }

          log.finer("Tile " + tile.getTileFilePath() + " fetched.");
          
          // if the tile is an upper level tile, save the images
          if (tile.isUpperLevelTile())
          {
            long time2 = System.currentTimeMillis();
            tile.breakTile();
            log.finer("time spent on saving tile images: " + (System.currentTimeMillis() - time2) + "ms.");       
          }
          else
            tile.setLastModified(System.currentTimeMillis());
       
          log.info("total time spent on creating tile " + tile.getTileFilePath() + ": " + (System.currentTimeMillis()-time1) + "ms.");
        } // if (imageWidth > 0 && imageHeight > 0)
        else
          break fetch; // nothing to fetch
      }
    }
    catch(Exception e)
    {
      log.warning("Failed to fetch tile image.("
          + cacheConfig.mapSourceName + "," + tile.getZoomLevel() + ","
          + tile.getMeshCodeStr() + ")");
      log.log(Level.WARNING, e.getMessage(), e);
      // Kept to rethrow after finally has restored the tile's geometry and the table entry is
      // removed.
      putException = e;

      if(task != null)
      {
        task.setStatus(TileAdminTask.STATUS_FAILED);
        TileAdminTaskManager.updateTask(task);
      }
    }
    finally
    {
      if (originalBox != null) // null when the box was never enlarged
        tile.setTileBoundingBox(originalBox);
      // Runs on every path, including the nothing-to-fetch case, so the tile never keeps the
      // enlarged size.
      tile.setTileImageSize(originX, originY);
    }

    // Removed on success and failure, so a later request for the same tile starts a new fetch
    // rather than finding a stale entry.
    tilesBeingFetched.remove(tile);

    // Pooled fetchers leave the fetched flag and clearing of tile to finish.
    if(pool == null)
    {
      if(putException == null)
        tile.setFetched(true);
      else
        tile.setFetched(false);

      this.tile = null;
    }
    
    if(putException != null)
      throw putException;
  }
  
  /**
   * Synchronized on this fetcher so the fetched flag is set under the same monitor that
   * waitForTile waits on; the pool slot is freed before waiters are woken.
   */
  private synchronized void finish()
  {
    pool.releaseTileFetcher(this, tile);
    if(exception != null)
    {
      pool.setException(exception);
      fetched = false;
    }
    else
      fetched = true;
    
    tile.setFetched(fetched);
    this.tile = null;
    
    this.notifyAll();
  }
  
  /**
   * Builds a map request for the tile's current (possibly enlarged) box and pixel size, clipped to
   * the full coordinate-system extent, and renders it as a BufferedImage.
   */
  private void fetchInternalMap(boolean fetch) throws OMSException
  {
    MapRequest request = new MapRequest();
    MapDefinition definition = new MapDefinition();
    
    definition.setMapDataSource(cacheConfig.dataSource);
    definition.setBaseMap(cacheConfig.baseMap);
    definition.setTitle("");
    
    
    request.setOriginalXMLRequest("");
    
    if (cacheConfig.coordinateSystem.srid >= 0)
        request.setSRID(cacheConfig.coordinateSystem.srid);
    
    request.setAntiAliasing(cacheConfig.antiAliasOn);
    
    
    request.setMapDefinition(definition);
    
    // Transparent caches request a transparent background with no color; otherwise the configured
    // background color is used.
    if (cacheConfig.transparent)
    {
      request.setBgTransparent(true);
      request.setBackgroundColor(null);
    }
    else
      request.setBackgroundColor(cacheConfig.backGroundColor);
    
    request.setImageFormat(MapRequest.BUFFERED_IMAGE);
    
    request.setDeviceSize(new Dimension(tile.getTileImageWidth(),
        tile.getTileImageHeight()));
    
    request.setQueryWindow(tile.getTileBoundingBox().getMinX(), tile
        .getTileBoundingBox().getMinY(), tile.getTileBoundingBox().getMaxX(),
        tile.getTileBoundingBox().getMaxY());
      
    setQueryWindowConstraint(tile,request);
    BufferedImage image = (BufferedImage)oms.server.renderMap(request).getImage();
    
    if(image == null)
      throw new OMSException("Null map image!");

    // A whole tile is final and saved at once; a partial tile only keeps the image so fetchTile
    // can crop and composite it.
    if (tile.isWholeTile())
    {
      if (tile.isUpperLevelTile() == false)
      {
        tile.saveImage(image);
        image.flush();
      }

      if (tile.isUpperLevelTile() || fetch)
        tile.setTileImage(image);
    }
    else
    {
      tile.setTileImage(image);
    }
  }

  /**
   * The external adapter class is loaded on first use. Its bytes are either a payload starting
   * with the tag checked below, drawn as repeated text, or an encoded image.
   */
  private void fetchExternalMap(boolean fetch) throws Exception {
    if (cacheConfig.externalMapAdapter == null)
      cacheConfig.loadAdapterClass();

    byte[] imageBytes = null;
    Exception externalException = null;
    try {
      imageBytes = cacheConfig.externalMapAdapter.getTileImageBytes(tile.getTileDefinition());
      if (imageBytes != null && imageBytes.length > 0) {
        if (bytesStartsWithString(imageBytes, "?&?")) {
          BufferedImage image = new BufferedImage(tile.getTileImageWidth(),
              tile.getTileImageHeight(), Util.getJavaImageFormat(cacheConfig));
          drawCustomText(image.createGraphics(), tile, imageBytes);
          tile.setTileImage(image);
        }
        else {
          // Whole lower-level tiles store the adapter's bytes unchanged, avoiding a decode and
          // re-encode.
          if (!tile.isUpperLevelTile() && tile.isWholeTile()) {
            tile.setTileImageBytes(imageBytes);
            tile.saveImage(imageBytes);
          }
          else {
            // Other tiles are decoded so they can be cropped or split; the image is converted for
            // GIF encoding unless it is a transparent PNG.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(imageBytes));

            if (tile.getImageFormat() != MapRequest.PNG_STREAM || !cacheConfig.transparent)
              image = Util.getGIFEncodableImage(image, tile.getTileImageWidth(), tile.getTileImageHeight());
            tile.setTileImage(image);
          }
        }
      }
    }
    catch (Exception exp1) {
      externalException = exp1;
      imageBytes = null;
    }
    finally {
      // Runs after the catch too: empty or missing bytes, including those cleared by a caught
      // exception, become an OMSException carrying any cause.
      if (imageBytes == null || imageBytes.length == 0) {
        String msg = "Failed to fetch external map image. ("
            + tile.getZoomLevel() + "," + tile.getMeshCodeStr() + ")";
        if (externalException != null)
          throw new OMSException(msg, externalException);
        else
          throw new OMSException(msg);
      }
    }    
  }
  
  /**
   * Paints blank tiles, then parses the text after the tag. Style runs from its marker to the text
   * marker if that comes later; text runs from after its six-character marker to the end. For
   * "?&?$style:X$text:Hello", style is "X" and text is "Hello".
   */
  private void drawCustomText(Graphics2D g, Tile tile, byte[] textBytes) throws Exception {
    drawBlankTileAsBackground(g, tile.getTileImageWidth(),
                              tile.getTileImageHeight());
    int tagLen = "?&?".length();
    String signatureContent = new String(textBytes, tagLen, textBytes.length - tagLen);
    int startOfStyle = signatureContent.indexOf("$style:");
    int startOfText = signatureContent.indexOf("$text:");
    String styleText = null;
    String text = null;
    if (startOfStyle >= 0) {
      startOfStyle += "$style:".length();
      int end = signatureContent.length();
      if (startOfText >= 0 && startOfText > startOfStyle)
        end = startOfText;
      styleText = signatureContent.substring(startOfStyle, end);
    }
    if (startOfText >= 0) {
      int sot = startOfText + "&text:".length();
      int end = signatureContent.length();
      if (startOfStyle >= 0 && startOfStyle > sot)
        end = startOfStyle - "$style:".length();
      text = signatureContent.substring(sot, end);
    }
    if (text != null && text.length() > 0) {
      VisContext vc = new VisContext();
      vc.setMasterDataSourceName(cacheConfig.dataSource);
      Style style = vc.resolveStyle(styleText);
      
      // Falls back to the default text style when nothing resolves or the model type is not 5.
      if (style == null || style.getModel().getType() != 5)
        style = StyleFactory.getDefaultTextStyle();
      
      float dx = 0f, dy = 0f; // no offset
      StyleText styleText1 = (StyleText) style;
      Shape outline = StyleText.getStringOutline(text, 
                                                  (TextStyleModel) style.getModel(),
                                                  style.convertToPixelSize(null));
      if (outline == null)
        return;
      
      Rectangle2D bounds = outline.getBounds2D();
      dx = (float) - bounds.getMinX() + 10;
      dy = (float) - bounds.getMinY() + 10;
      
      // Each text cell is 1.5 times the text width, widened to at least the tile width divided by
      // upperLevelXFactor for upper-level tiles. Outline width 40 on a 256 px tile gives 60 px
      // cells and xFactor 4, so text is drawn in a 4×4 grid with rows 64 px apart.
      int textWidth = (int)(outline.getBounds2D().getWidth() * 1.5);
      if (tile.isUpperLevelTile() && textWidth < tile.getTileImageWidth() / tile.zoomLevelDef.upperLevelXFactor)
        textWidth = tile.getTileImageWidth() / tile.zoomLevelDef.upperLevelXFactor;
      int xFactor = tile.getTileImageWidth() / textWidth;

      for (int i = 0; i < xFactor; i++)
        for (int j = 0; j < xFactor; j++)
          styleText1.apply(g, cacheConfig.clippingBuffer + 10 + textWidth * i, cacheConfig.clippingBuffer + 10 + j * tile.getTileImageHeight() / xFactor,
              LabelingHints.VALUE_OPOINT_HALIGN_START, 0.0, 0, text, style
                  .convertToPixelSize(null));
    }
  }
  
  /**
   * Fills the area with copies of this tile's blank image, fetched through the shared table; a 266
   * px area over 256 px blank tiles needs ceil(266/256) = 2 columns.
   */
  private void drawBlankTileAsBackground(Graphics2D g,double xpixel,double ypixel) throws OMSException
  {
    Tile blankTile = (Tile)tile.clone();
    
    if (blankTile == null)
      return;
    
    blankTile.fetchBlankTile(tilesBeingFetched);
    
    int xtiles = (int)Math.ceil(xpixel / blankTile.getTileImageWidth());
    int ytiles = (int)Math.ceil(ypixel / blankTile.getTileImageHeight());
    
    int xincrement = blankTile.getTileImageWidth();
    int yincrement = blankTile.getTileImageHeight();
    
    for(int i=0;i<xtiles;i++)
      for(int j=0;j<ytiles;j++)
      {
        int xoffset = (int) (i* xincrement);
        int yoffset = (int) (j* yincrement);
        g.drawImage(blankTile.getTileImage(),xoffset,yoffset,null);
      }
  }
  
  /**
   * Compares each byte with the char code at the same index; arrays shorter than the string never
   * match.
   */
  private boolean bytesStartsWithString(byte[] bytes, String string) {
    if (bytes.length < string.length())
      return false;
    for (int i = 0; i < string.length(); i++) {
      if (bytes[i] != string.charAt(i))
        return false;
    }
    return true;
  }
  
  private void setQueryWindowConstraint(Tile tile, MapRequest request)
  {
    request.setQueryWindowConstraint(new Rectangle2D.Double(cacheConfig.coordinateSystem.minX,
        cacheConfig.coordinateSystem.minY,
        cacheConfig.coordinateSystem.width,
        cacheConfig.coordinateSystem.height));
  }
}
