/*
 * Works out which tile columns and rows cover a bounding box at one zoom level, measured from the
 * coordinate system's minimum corner, and hands out Tile objects for them row by row in batches.
 * The cursor fields x, y and processedNumber persist between calls, so each getNextBatchTiles call
 * resumes where the previous one stopped. getAllTiles drains the iterator through that method, so
 * it should run on a fresh iterator.
 */
package oracle.lbs.mapcache.cache;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapserver.core.OMSException;

public class TileIterator {
  private final static int BATCH_SIZE = 100;

  double tileWidth = 0;

  double tileHeight = 0;

  Rectangle2D boundingBox= null;

  ZoomLevelDefinition zoomLevelDefinition = null;

  MapCache mapCache = null;

  long x=0;

  long y=0;

  long minX=0;

  long minY=0;

  long maxX=0;

  long maxY=0;

  long numberToSkip=0;

  long processedNumber=0;

  public TileIterator(MapCache mapCache, ZoomLevelDefinition zoomLevelDefinition, Rectangle2D boundingBox, long numberToSkip) {
    this.mapCache = mapCache;
    this.tileWidth = zoomLevelDefinition.tileWidth;
    this.tileHeight = zoomLevelDefinition.tileHeight;
    this.zoomLevelDefinition = zoomLevelDefinition;
    this.boundingBox = boundingBox;
    // Indices truncate toward zero, e.g. box minX 250, origin 0, tile width 100 gives column 2;
    // the max indices are inclusive.
    this.x = this.minX = (long)((boundingBox.getMinX() - mapCache.config.coordinateSystem.minX)/zoomLevelDefinition.getTileWidth());
    this.y = this.minY = (long)((boundingBox.getMinY() - mapCache.config.coordinateSystem.minY)/zoomLevelDefinition.getTileHeight());
    this.maxX  = (long)((boundingBox.getMaxX()  - mapCache.config.coordinateSystem.minX )/zoomLevelDefinition.getTileWidth());
    this.maxY = (long)((boundingBox.getMaxY() - mapCache.config.coordinateSystem.minY) /zoomLevelDefinition.getTileHeight());
    this.numberToSkip = numberToSkip;
  }

  public ArrayList getNextBatchTiles() throws OMSException {
    // With upper-level tiles enabled a batch holds 400 tiles instead of 100.
    int size = mapCache.config.fetchUpperLevelTile ? 4 * BATCH_SIZE : BATCH_SIZE;
    ArrayList tiles = new ArrayList(size);
    Tile tile = null;
    for (;y<=maxY;) {
      for (;x<=maxX;) {
       if (processedNumber >= numberToSkip) {
         // Returns before creating the tile or advancing x, so the next call starts at this same
         // position.
         if (tiles.size() == size)
           return tiles;
         tile = new Tile(mapCache, x, y, zoomLevelDefinition.level);
         tiles.add(tile);
       }
       x++;
       processedNumber ++;
      }
      x = minX;
      y++;
    }
    // Null, rather than an empty list, tells callers the range is used up.
    if (tiles.size() == 0)
      return null;
    else
      return tiles;
  }

  public ArrayList getAllTiles() throws OMSException {
    ArrayList tiles = getNextBatchTiles();
    if (tiles == null)
      return new ArrayList(); //empty tiles

    // A first batch under 100 tiles is below either batch cap, so the range is already exhausted.
    if (tiles.size() < BATCH_SIZE)
      return tiles;

    ArrayList allTiles = new ArrayList((int)(boundingBox.getWidth()/tileWidth + 1) * (int)(boundingBox.getHeight()/tileHeight +1));

    while (tiles != null) {
      allTiles.addAll(tiles);
      tiles = getNextBatchTiles();
    }

    return allTiles;
  }
}
