/*
 * Represents one cached map tile at one zoom level: it finds the tile's image file under the cache
 * root and gets it from disk, from an offline blank image, or through a fetch from an external map
 * service, then serves it as an image or as a stream in a requested format. fetchTile is the entry
 * point. It records its settings on the tile, then uses an existing file, substitutes the blank
 * tile (out of bound or offline), or hands the work to a TileFetcher, run inline or as a thread,
 * sometimes through an enlarged upper-level tile that breakImage later cuts into child tile files.
 * Threads waiting for another thread's fetch meet in waitForTile and setFetched on this tile's
 * monitor. saveImage and breakImage write to a per-thread temporary file that is renamed into
 * place, and the cache's per-level size counters are adjusted after each save or delete. The blank
 * tile for a zoom level and format is shared through the cache.
 */
package oracle.lbs.mapcache.cache;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.admin.TaskProgress;
import oracle.lbs.mapcache.admin.TileAdminTask;
import oracle.lbs.mapcache.admin.TileAdminTaskManager;
import oracle.lbs.mapcache.config.CacheInstanceConfig;
import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.mapcache.TileDefinition;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.util.ImageUtils;

/**
 * A tile carries mutable fetch state (path, image, bytes, flags) that fetcher threads also touch;
 * only waitForTile, setFetched and fetchBlankTileFromDisk synchronize on the tile.
 */
public class Tile {
    /**
     * Format codes are compared against config.imageFormat and the definition's format;
     * getFileExtension maps each code to the upper-case extension used in file names and URLs.
     */
    public static final int FORMAT_GIF = 7;

    public static final int FORMAT_PNG = 14;

    public static final int FORMAT_JPEG = 22;

    /**
     * Time out for fetching a tile from an external source (15 minutes).
     */
    private static final int WAITING_TIME_OUT = 900000;
    // log
    private static Logger log = LogFactory
            .getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

    /**
     * Shared by every tile of the cache instance; getTileURL writes baseURL into it, so that value
     * is seen by all of them.
     */
    private CacheInstanceConfig config = null;

    private MeshCode meshCode = null;

    // zoom level related infomation.
    public ZoomLevelDefinition zoomLevelDef = null;

    // Tile file path.
    private String tileFilePath = null;

    // Tile image, rendered for upper level tiles or retrieved from files.
    private Image tileImage = null;

    /**
     * Encoded image bytes, set for blank tiles and by setTileImageBytes; getTileImageStream
     * returns them directly when the requested format equals the definition's format.
     */
    private byte[] imageBytes = null;

    /**
     * True once the file was found on disk or a fetch reported success; fetchTile reads it to
     * decide whether a fetcher's exception is rethrown.
     */
    private boolean fetched = false;

    /**
     * Set only by getUpperLevelTile; such tiles skip the out-of-bound blank substitution and the
     * progress count, and only they are cut up by breakImage.
     */
    private boolean isUpperLevelTile = false;

    // Upper level tiles need break up to pieces or not.
    private boolean breakTile = true;

    // record the thread start time, check if it time out.
    private long fetchingStartTime = 0;

    /**
     * Guarded by this tile's monitor and set only by setFetched; it is never reset, so once it is
     * true every later waitForTile returns at once.
     */
    private boolean tileFetchingFinished = false; 

    private TileDefinition tileDef = null;

    /**
     * Set while this tile registers in the tile table to create the offline image; from then on
     * getMeshCodeStr returns "blankTile" instead of the mesh code.
     */
    private boolean isBlankTile = false;

    private MapCache cache = null;

    private boolean isWholeTile = true;

    /**
     * Stays -1 until it is read from the file or set; getTileImage replaces any value of zero or
     * below with the current time.
     */
    private long lastModified = -1;

    private boolean fetchingFailed = false;

    /**
     * The thread doing this tile's fetch: taken from the pool or borrowed from the upper-level
     * tile; null when no thread was handed out.
     */
    private TileFetcher tileFetcher = null;

    // store parameter to fetch tile image.
    SynchronizedTileTable tileTable = null;

    /**
     * Like tileTable, these hold the arguments of the last fetchTile, so getTileImageStream can
     * call it again with the same settings; they stay null or false until the first fetchTile.
     */
    TileFetcherPool tileFetcherPool = null;

    boolean fetchImage = false;

    boolean cacheIsOnLine = false;

    /**
     * Used only for the upper-level tile and the shared blank-tile holder, whose fields are filled
     * in by hand.
     */
    private Tile() {
    }

    /**
     * The zoom level and mesh code are resolved first because the TileDefinition is built from
     * them; an unknown zoom level throws before tileDef exists.
     */
    public Tile(MapCache cache, String meshCode, int zoomLevelNo)
            throws OMSException {
        this.cache = cache;
        this.config = cache.config;
        setMeshCode(meshCode, zoomLevelNo);
        tileDef = new TileDefinition(zoomLevelNo, zoomLevelDef.scale,
                zoomLevelDef.levelName, this.meshCode.boundingBox,
                this.meshCode.meshX, this.meshCode.meshY,
                zoomLevelDef.tileImageWidth, zoomLevelDef.tileImageHeight,
                config.imageFormat, config.externalMapServiceURL,
                config.proxyHost, config.proxyPort);
    }

    /**
     * Same build order as the string form, but the mesh code is made from the x and y values.
     */
    public Tile(MapCache cache, double meshX, double meshY, int zoomLevelNo)
            throws OMSException {
        this.cache = cache;
        this.config = cache.config;
        setMeshCode(meshX, meshY, zoomLevelNo);
        tileDef = new TileDefinition(zoomLevelNo, zoomLevelDef.scale,
                zoomLevelDef.levelName, this.meshCode.boundingBox,
                this.meshCode.meshX, this.meshCode.meshY,
                zoomLevelDef.tileImageWidth, zoomLevelDef.tileImageHeight,
                config.imageFormat, config.externalMapServiceURL,
                config.proxyHost, config.proxyPort);
    }

    public Tile(MapCache cache, long meshX, long meshY, int zoomLevelNo)
            throws OMSException {
        this.cache = cache;
        this.config = cache.config;
        setMeshCode(meshX, meshY, zoomLevelNo);
        tileDef = new TileDefinition(zoomLevelNo, zoomLevelDef.scale,
                zoomLevelDef.levelName, this.meshCode.boundingBox,
                this.meshCode.meshX, this.meshCode.meshY,
                zoomLevelDef.tileImageWidth, zoomLevelDef.tileImageHeight,
                config.imageFormat, config.externalMapServiceURL,
                config.proxyHost, config.proxyPort);
    }

    /**
     * Builds a new tile for the same mesh and zoom level rather than copying fields, so the path,
     * images, bytes and fetch flags do not carry over; a constructor failure returns null.
     */
    @Override
    public Object clone() {
        try {
            return new Tile(cache, meshCode.meshX, meshCode.meshY,
                    zoomLevelDef.level);
        } catch (Exception e) {
        }
        return null;
    }

    public TileDefinition getTileDefinition() {
        return this.tileDef;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Makes a tile for the parent mesh code at the same zoom level, with an image
     * upperLevelXFactor by upperLevelYFactor times the normal size: factors 2 and 2 on 256 by 256
     * tiles give 512 by 512. Its definition takes the parent's bounding box but this tile's meshX
     * and meshY. Fields are set directly because the public constructors would compute a mesh code
     * from the level instead.
     */
    public Tile getUpperLevelTile() {
        Tile tile = new Tile();
        tile.cache = this.cache;
        tile.isUpperLevelTile = true;
        tile.config = this.config;
        tile.zoomLevelDef = this.zoomLevelDef;
        tile.meshCode = meshCode.getUpperLevelMeshCode();
        tile.tileDef = new TileDefinition(this.tileDef.getZoomLevel(),
                zoomLevelDef.scale, zoomLevelDef.levelName,
                tile.meshCode.boundingBox, this.meshCode.meshX,
                meshCode.meshY, zoomLevelDef.tileImageWidth
                        * zoomLevelDef.upperLevelXFactor,
                zoomLevelDef.tileImageHeight
                        * zoomLevelDef.upperLevelYFactor, config.imageFormat,
                config.externalMapServiceURL, config.proxyHost, config.proxyPort);
        return tile;
    }

    // called by other threads that need to wait until the fetching is finished.
    public synchronized void waitForTile() {
        // The loop guards against early returns from wait. It exits when setFetched has run or
        // when waitedTooLong reports that more than the timeout has passed since startTiming. If
        // startTiming was never called, fetchingStartTime is 0, so the first return from wait ends
        // the loop. Exceptions from wait, including interruption, are swallowed and the loop
        // continues.
        while (true) {
            if (tileFetchingFinished)
                break;
            try {
                this.wait(WAITING_TIME_OUT);
                if (waitedTooLong()) {
                	log.warning("Waiting for tile timeout.");
                	break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Publishes the result and wakes every waiter; synchronized puts this on the same monitor that
     * waitForTile waits on, which notifyAll requires.
     */
    public synchronized void setFetched(boolean result) {
        fetched = result;
        tileFetchingFinished = true;
        this.notifyAll();
    }

    /**
     * Waits up to the timeout only for a fetcher thread that is still running and not interrupted;
     * an interruption during the join just ends the wait.
     */
    public void joinTileFetcher() {
        if (tileFetcher != null && tileFetcher.isAlive()
                && !tileFetcher.isInterrupted()) {
            try {
                tileFetcher.join(WAITING_TIME_OUT);
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Gets this tile's file. Out of bound, or missing while offline, gives the blank tile; an
     * existing file is used as it is; otherwise the fetch goes through an upper-level tile, a
     * pooled fetcher thread, or, when no thread is handed out and the caller waits, an inline
     * TileFetcher. With waitForFetch false, a started fetcher keeps running after this returns,
     * and joinTileFetcher or waitForTile can wait for it later.
     */
    public void fetchTile(SynchronizedTileTable tileTable,
            TileFetcherPool tileFetcherPool, boolean fetchImage,
            boolean cacheIsOnLine, boolean waitForFetch, TileAdminTask task)
            throws OMSException {
        // Progress is kept per zoom level of the task; a null task means nothing is counted.
        TaskProgress progress = task == null ? null : task
                .getProgressByZoomLevel(this.getZoomLevel());
        this.tileTable = tileTable;
        this.tileFetcherPool = tileFetcherPool;
        this.fetchImage = fetchImage;
        this.cacheIsOnLine = cacheIsOnLine;

        // if a tile is out of bound, fetch a blank tile.
        if (meshCode.outSideBound && !isUpperLevelTile) {
            // OUT OF BOUND
            fetchBlankTile(tileTable);
            // Out-of-bound tiles are counted here because they return before the common progress
            // update at the end.
            if (progress != null)
                progress.setProcessedTileNumber(progress
                        .getProcessedTileNumber() + 1);
            if (fetchImage)
                tileImage = getTileImage();
            return;
        }

        // Stored so getTileFilePath returns the same path from now on; fetchBlankTile may later
        // replace it with the blank tile's path.
        this.tileFilePath = this.getTileFilePath();
        File tileFile = new File(this.tileFilePath);
        // Only a missing file starts a fetch; an existing file is taken as current whatever its
        // age.
        if (!tileFile.exists()) {
            // start fetching from external map server.
            if (!cacheIsOnLine) {
                // offline: use the blank tile, do not fetch from map service.
                fetchBlankTile(tileTable);
                if (fetchImage)
                    tileImage = getTileImage();
            } else {

                // fetch upper level tile.
                if (!isUpperLevelTile && zoomLevelDef.fetchUpperLevelTile) {
                    // download the upper level tile.
                    Tile tile = getUpperLevelTile();
                    // The parent fetch is forced to load its image and to treat the cache as
                    // online. This tile then borrows the parent's fetcher thread, so
                    // joinTileFetcher on this tile waits for the parent's work.
                    tile.fetchTile(tileTable, tileFetcherPool, true, true,
                        waitForFetch, task);
                    tileFetcher = tile.tileFetcher;
                } else {
                    // fetch the tile directly in this thread if no pooled
                    // fetcher is available and the caller waits for it.
                	if (tileFetcherPool != null)
                    	tileFetcher = tileFetcherPool.getTileFetcher(this, fetchImage, waitForFetch, task);

                	// Inline path: with no thread handed out and a caller that waits, the fetch
                	// runs in this thread, and any failure is wrapped in an OMSException.
                	if ((tileFetcher == null) && (waitForFetch)) {
				    	TileFetcher tFetcher = new TileFetcher(tileTable, this, config, fetchImage, task);						
				    	try {
				    		tFetcher.fetchTile();
				    	} catch(Exception e) {
				    		throw new OMSException(e);
				    	}
                	} else {
    					log.finer("Start fetching thread for "
    							+ this.getTileFilePath());
    					// With no thread handed out and no wait requested, nothing is started and
    					// the tile stays unfetched after this call.
    					if (tileFetcher != null) {
    						tileFetcher.start();
    						// wait a thread to finish.
    						if (waitForFetch) {
    							try {
    								// The join is bounded by the timeout, so the fetcher may still
    								// be running when the exception check below reads its state.
    								tileFetcher.join(WAITING_TIME_OUT);
    							} catch (InterruptedException e) {
    							}
    						}
    						// if the fetcher has exception, throw it out.
    						if (tileFetcher.exception != null && !fetched)
    							throw tileFetcher.exception;
    					}
                	}
                }
            }
        } else {
            // get the last modified value.
            lastModified = tileFile.lastModified();
            // This path sets fetched directly rather than through setFetched, so
            // tileFetchingFinished is not changed here.
            fetched = true;
            // if asked for tile image, get tile image.
            if (fetchImage)
                tileImage = getTileImage();
        }

        // Upper-level tiles are not counted, so each requested tile counts once even when it is
        // fetched through its parent; the task is persisted only when shouldUpdateStatus allows
        // it.
        if (!isUpperLevelTile && progress != null) {
            progress.setProcessedTileNumber(progress.getProcessedTileNumber() + 1);
            if (task != null && task.shouldUpdateStatus())
                TileAdminTaskManager.updateTask(task);
        }
    }

    /**
     * Returns the tile in the requested format. In order, it uses the cached bytes when the format
     * matches the definition's, a re-encode when an image is held, the raw file when the format
     * equals the configured one, and otherwise a decode and re-encode of the file. tileFilePath
     * must already be set, by fetchTile or by blank-tile loading, because new File(null) throws.
     */
    public InputStream getTileImageStream(int imageFormat) throws OMSException {
        if (imageBytes != null
                && imageFormat == this.tileDef.getImageFormat())
            return new ByteArrayInputStream(imageBytes);

        // verify file existence.
        int tryCount = 0;
        while (tryCount < 10 && !(new File(this.tileFilePath)).exists()) {
            tryCount++;
            log.finer(tileFilePath + " does not exist. Try refetching."
                    + tryCount);
            // Each retry passes waitForFetch true and no task, so no progress is counted; after 10
            // misses the code goes on and the file read below reports the failure.
            fetchTile(tileTable, tileFetcherPool, fetchImage, cacheIsOnLine,
                    true, null);
        }

        // A held image only selects this branch: the file is decoded again and replaces tileImage,
        // which is flushed but not cleared.
        if (tileImage != null) {
            // reload the image from the file in a GIF encodable form.
            tileImage = Util.getGIFEncodableImage(ImageUtils
                    .blockingLoad(this.tileFilePath),
                    this.tileDef.getImageWidth(), this.tileDef.getImageHeight());
            InputStream in = Util.convertImageToStream(tileImage, imageFormat);
            tileImage.flush();
            return in;
        } else {
            // The stored format is returned as raw file bytes with no decoding; the caller owns
            // and must close the stream.
            if (imageFormat == config.imageFormat) {
                try {
                    return new FileInputStream(this.tileFilePath);
                } catch (FileNotFoundException e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                    throw new OMSException("CANNOT_LOAD_IMAGE_FILE("
                            + this.tileFilePath + ")");
                }
            } else {
                try {
                    tileImage = Util.getGIFEncodableImage(ImageIO.read(new File(this.tileFilePath)),
                            this.tileDef.getImageWidth(), this.tileDef.getImageHeight());
                } catch (Exception ex) {
                    log.log(Level.SEVERE, ex.getMessage(), ex);
                    throw new OMSException("CANNOT_LOAD_IMAGE_FILE("
                            + this.tileFilePath + ")");
                }
                // convert the image to the requested format.
                InputStream in = Util.convertImageToStream(tileImage,
                        imageFormat);
                tileImage.flush();
                // Cleared so that a later call does not take the held-image branch above.
                tileImage = null;
                return in;
            }
        }
    }

    /**
     * Returns the held image, or decodes the tile file and keeps the result in tileImage, loading
     * the blank tile first if the file is missing. On an EOFException from the stream read, a
     * second attempt reads through ImageIO's File reader.
     */
    public Image getTileImage() throws OMSException {

        // A tile never read from disk still gets a positive timestamp, namely the moment its image
        // was first requested.
        if (lastModified <= 0)
            lastModified = System.currentTimeMillis();

        if (tileImage != null)
            return tileImage;

        File tileFileFile = new File(tileFilePath);
        // fetchBlankTile changes tileFilePath to the blank tile's path, so the read below loads
        // the blank image instead.
        if (!tileFileFile.exists()) {
            fetchBlankTile(tileTable);
        }

        FileInputStream tileImageInput = null;
        try {
            tileImageInput = new java.io.FileInputStream(tileFilePath);
            tileImage = ImageIO.read(tileImageInput);
        } catch (java.io.EOFException ex) {
            try {
                if (tileImageInput != null) {
                    tileImageInput.close();
                    tileImageInput = null;
                }
                // This stream is only closed in the finally below; the retry itself reads by File.
                tileImageInput = new java.io.FileInputStream(tileFilePath);
                tileImage = ImageIO.read(new File(tileFilePath));
            } catch (Exception ex1) {
                throw new OMSException("Failed to load tile image file.("
                        + tileFilePath + ")", ex1);
            } finally {
                if (tileImageInput != null) {
                    try {
                        tileImageInput.close();
                    } catch (Exception ex1) {
                    }
                    tileImageInput = null;
                }
            }
        } catch (java.io.IOException ex) {
            // Any other read failure is wrapped together with the path.
            throw new OMSException("Failed to load tile image file. ("
                    + tileFilePath + ")", ex);
        } finally {
            if (tileImageInput != null) {
                try {
                    tileImageInput.close();
                } catch (Exception ex1) {
                }
                tileImageInput = null;
            }
        }

        // ImageIO.read returns null when no reader recognizes the data, so callers can receive
        // null here.
        return tileImage;
    }

    public int getTileImageWidth() {
        return tileDef.getImageWidth();
    }

    public int getTileImageHeight() {
        return tileDef.getImageHeight();
    }

    public Rectangle2D getTileBoundingBox() {
        return tileDef.getBoundingBox();
    }

    public boolean isInternalTile() {
        return config.isInternal;
    }

    public String getZoomLevelName() {
        return zoomLevelDef.levelName;
    }

    public double getZoomLevelScale() {
        return zoomLevelDef.scale;
    }

    public String getZoomLevelDescription() {
        return zoomLevelDef.description;
    }

    public int getZoomLevel() {
        return zoomLevelDef.level;
    }

    public String getMeshCodeStr() {
        if (isBlankTile)
            return "blankTile";
        return meshCode.meshCodeString;
    }

    public int getImageFormat() {
        return tileDef.getImageFormat();
    }

    /**
     * The length is read before deletion because it cannot be read afterwards; the level's byte
     * total drops by that length and its file count by one.
     */
    public void delete() {
        File f = new File(getTileFilePath());
        if (f.exists()) {
            long size = f.length();
            this.cache.changeCacheSize(zoomLevelDef.level, -1 * size, -1);
            f.delete();
        }
    }

    /**
     * Releases both the encoded and the decoded form, so the next image request reads from disk
     * again.
     */
    public void clearImage() {
        this.imageBytes = null;
        if (tileImage != null)
            tileImage.flush();
        tileImage = null;
    }

    public boolean tileIsFetched() {
        return fetched;
    }

    /**
     * Starts the clock that waitedTooLong compares against WAITING_TIME_OUT.
     */
    public void startTiming() {
        fetchingStartTime = System.currentTimeMillis();
    }

    public boolean waitedTooLong() {
        return System.currentTimeMillis() - fetchingStartTime > WAITING_TIME_OUT;
    }

    /**
     * Loads the upper-level image if none is held, writes its pieces as child tile files, then
     * drops the image. On a tile that is not upper-level, breakImage returns at once, so only the
     * load and clear take place. The cast needs a BufferedImage, which is what ImageIO.read
     * returns.
     */
    public void breakTile() throws OMSException {
        if (tileImage == null)
            tileImage = getTileImage();
        breakImage((BufferedImage) tileImage);
        clearImage();
    }

    /**
     * Saves the image to the file.
     * 
     * @param image
     *            BufferedImage
     * @throws OMSException
     */
    public void saveImage(Image image) throws OMSException {
        // Directories are created and the size limit checked before the write, so the file has
        // somewhere to go and the cache may make room first.
        this.checkDirectories(tileFilePath);
        cache.checkCacheSize(zoomLevelDef.level);
        String tempPath = tempPath(tileFilePath);
        // A format code outside these four cases writes nothing, and moveIntoPlace then fails
        // because the temporary file does not exist.
        switch (this.config.imageFormat) {
        case Tile.FORMAT_GIF:
            Util.saveGIFImage(image, tempPath, this.config.backGroundColor);
            break;
        case Tile.FORMAT_JPEG:
            Util.saveJPEGImage(image, tempPath);
            break;
        case Tile.FORMAT_PNG:
            Util.savePNGImage(image, config.getTransparentBG(), tempPath);
            break;
        // PNG8_STREAM is written as an 8-bit PNG.
        case MapRequest.PNG8_STREAM:
            Util.savePNG8Image(image, new Color(1, 1, 1, 0), tempPath,
                    config.isTransparent());
            break;
        }
        moveIntoPlace(tempPath, tileFilePath);
        // The size is measured on the final file after the rename; the count rises by one even
        // when the rename replaced an existing file.
        this.cache.changeCacheSize(this.zoomLevelDef.level, getFileSize(this.tileFilePath), 1);
    }

    /**
     * Writes the bytes unchanged, with no check that they match the configured format, through the
     * same temporary-file-then-rename steps as the image form.
     */
    public void saveImage(byte[] imageBytes) throws OMSException {
        this.checkDirectories(tileFilePath);
        cache.checkCacheSize(zoomLevelDef.level);
        try {
            String tempPath = tempPath(tileFilePath);
            // The stream is closed before the rename so that the whole content is under the
            // temporary name first.
            try (FileOutputStream fileOut = new FileOutputStream(tempPath)) {
                fileOut.write(imageBytes);
                fileOut.flush();
            }
            moveIntoPlace(tempPath, tileFilePath);
            this.cache.changeCacheSize(this.zoomLevelDef.level,
                    getFileSize(this.tileFilePath), 1);
        } catch (Exception ex) {
            throw new OMSException("Cannot save tile image file. ("
                    + tileFilePath + ")", ex);
        }

    }

    /**
     * Path layout is cacheRoot + level + separator + mesh code + "." + extension: cacheRoot "/c/",
     * level 3, mesh "A1" and PNG give "/c/3/A1.PNG". Nothing is inserted after cacheRoot, so it
     * must end in a separator. A stored tileFilePath, including a blank tile's path, always wins.
     */
    public String getTileFilePath() {
        if (tileFilePath != null)
            return tileFilePath;
        return config.cacheRoot + zoomLevelDef.level + File.separator
                + meshCode.meshCodeString + "."
                + getFileExtension(config.imageFormat);
    }

    public String getTileURL() {
        // The shared config's baseURL is filled on first use (the default tile folder under the web
        // application), and later tiles reuse it.
        if(config.baseURL==null){
           config.baseURL = MCSServlet.baseURL + "/tilecache/" + config.dataSource + "." + config.mapSourceName;
        }
        // Mirrors the file layout under the URL: baseURL/level/meshCode.EXT.
        return config.baseURL + "/" + zoomLevelDef.level + "/"
                + meshCode.meshCodeString + "."
                + getFileExtension(config.imageFormat);
    }

    public boolean isUpperLevelTile() {
        return isUpperLevelTile;
    }

    public void setTileImage(Image tileImage) {
        this.tileImage = tileImage;
    }

    public void setTileImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public String getProxyHost() {
        return config.proxyHost;
    }

    public String getProxyPort() {
        return this.config.proxyPort;
    }

    public void setTileBoundingBox(Rectangle2D boundingBox) {
        this.tileDef.setBoundingBox(boundingBox);
    }

    public void setTileImageSize(int width, int height) {
        this.tileDef.setImageSize(width, height);
    }

    public void setIsWholeTile(boolean isWholeTile) {
        this.isWholeTile = isWholeTile;
    }

    public boolean isWholeTile() {
        return isWholeTile;
    }

    public long getLastModified() {
        return lastModified;
    }

    public byte[] getTileImageBytes() {
        return imageBytes;
    }

    public boolean tileFetcherIsNull() {
        return (this.tileFetcher == null);
    }

    /**
     * Copies the cache's stored blank tile for this zoom level and format when there is one,
     * sharing its bytes, path and image references; otherwise loads from disk, which also stores a
     * blank tile for later tiles.
     */
    public void fetchBlankTile(SynchronizedTileTable tileTable)
            throws OMSException {
        int zoomLevel = this.tileDef.getZoomLevel();
        int imageFormat = this.tileDef.getImageFormat();
        if (cache != null) {
            Tile b = cache.getCachedBlankTile(zoomLevel, imageFormat);
            if (b != null) {
                this.imageBytes = b.imageBytes;
                this.tileFilePath = b.tileFilePath;
                this.tileImage = b.tileImage;
                this.fetched = true;
                return;
            }
        }
        fetchBlankTileFromDisk(tileTable);
    }

    // loads the offline blank tile from disk and caches it.
    private synchronized void fetchBlankTileFromDisk(
            SynchronizedTileTable tileTable) throws OMSException {
        // The path is set first because getTileImageStream reads tileFilePath; getting the path
        // also creates the offline file when it is missing.
        this.tileFilePath = getOffLineTileImagePath(tileTable);
        InputStream in = getTileImageStream(this.tileDef.getImageFormat());
        // Copies the stream in 100-byte chunks until read returns -1 at the end, or 0.
        byte[] temparray = new byte[100];
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            int read = in.read(temparray);
            while (read > 0) {
                byteOut.write(temparray, 0, read);
                read = in.read(temparray);
            }
            imageBytes = byteOut.toByteArray();
            // Decodes from the same path and keeps the image, so both forms are ready to share.
            tileImage = getTileImage();
            this.fetched = true;
            if (cache != null) {
                // A bare holder with only bytes, path, image and definition is registered;
                // fetchBlankTile on other tiles copies from it.
                Tile b = new Tile();
                b.imageBytes = this.imageBytes;
                b.tileFilePath = this.tileFilePath;
                b.tileImage = this.tileImage;
                b.tileDef = this.tileDef;
                cache.addCachedBlankTile(b);
            }
        } catch (IOException ex) {
            throw new OMSException("Failed to load offline tile image file. ("
                    + tileFilePath + ")", ex);
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
            try {
                byteOut.flush();
                byteOut.close();
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Cuts an upper-level image into upperLevelXFactor by upperLevelYFactor child tiles and writes
     * each one that is missing; existing child files are left alone. Child size is the parent size
     * divided by the factors: 512 by 512 with factors 2 and 2 gives four 256 by 256 pieces.
     * Counters are updated once at the end with the summed size and the number of files saved.
     */
    private void breakImage(BufferedImage image) throws OMSException {
        if (!isUpperLevelTile)
            return;
        cache.checkCacheSize(zoomLevelDef.level);

        // tile Image width and height on current zoom level.
        int xTileCount = zoomLevelDef.upperLevelXFactor;
        int yTileCount = zoomLevelDef.upperLevelYFactor;
        int tileImageWidth = this.tileDef.getImageWidth() / xTileCount;
        int tileImageHeight = this.tileDef.getImageHeight() / yTileCount;

        String folderPath = config.cacheRoot + zoomLevelDef.level
                + File.separator;

        String fileExt = getFileExtension(config.imageFormat);
        BufferedImage source = image;
        // GIF output needs a GIF-encodable copy; the original is flushed only when a new image was
        // made.
        if (this.config.imageFormat == Tile.FORMAT_GIF) {
            image = Util.getGIFEncodableImage(source, image.getWidth(), image
                    .getHeight());
        }
        if (source != image)
            source.flush();
        // Mesh-code rows run opposite to image rows: image row j, counted from the top, uses row
        // yTileCount - j - 1, so with 2 rows the top pieces take subMeshCodes[1].
        String[][] subMeshCodes = meshCode.getChildrenMeshCodes();
        // total size of the written tile files.
        int totalLength = 0;
        // failCount counts consecutive failures of the piece being written; it resets on success,
        // on skip and after giving up.
        int failCount = 0;
        int savedCount = 0;

        for (int j = 0; j < yTileCount; j++) {
            for (int i = 0; i < xTileCount; i++) {
                String filePath_sub = folderPath
                        + subMeshCodes[yTileCount - j - 1][i] + "." + fileExt;
                checkDirectories(filePath_sub);

                File tileFile;
                tileFile = new File(filePath_sub);
                // An existing child file is skipped and not counted in savedCount or totalLength.
                if (tileFile.exists()) {
                    failCount = 0;
                    continue;
                }

                // The piece at column i and row j starts at x = tileImageWidth * i and y =
                // tileImageHeight * j: with 256-wide pieces, column 1 starts at x 256.
                BufferedImage subImage = image.getSubimage(tileImageWidth * i,
                        tileImageHeight * j, tileImageWidth, tileImageHeight);
                String tempPath = tempPath(filePath_sub);
                switch (config.imageFormat) {
                case Tile.FORMAT_GIF:
                    Util.saveGIFImage(subImage, tempPath,
                            this.config.backGroundColor);
                    break;
                case Tile.FORMAT_JPEG:
                    Util.saveJPEGImage(subImage, tempPath);
                    break;
                // PNG pieces are written with ImageIO straight into the temporary file rather than
                // through Util.
                case Tile.FORMAT_PNG: {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(tempPath);
                    } catch (Exception ex) {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception e) {
                            }
                        }
                        throw new OMSException(
                                "Failed to open tile image file for writing."
                                        + filePath_sub, ex);
                    }
                    if (out == null) {
                        throw new OMSException(
                                "Failed to save tile image, file output stream is null."
                                        + filePath_sub);
                    }
                    if (subImage == null) {
                        throw new OMSException(
                                "Failed to save tile image, image is null."
                                        + filePath_sub);
                    }
                    try {
                        // setUseCache is a JVM-wide ImageIO setting, so it also affects all other
                        // ImageIO use in the process.
                        ImageIO.setUseCache(false);
                        ImageIO.write(subImage, "PNG", out);
                    } catch (Exception ex) {
                        throw new OMSException("Failed to save tile image "
                                + filePath_sub, ex);
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (Exception ex) {
                            }
                        }
                    }

                    break;
                }
                case MapRequest.PNG8_STREAM:
                    Util.savePNG8Image(subImage, new Color(1, 1, 1, 0),
                            tempPath, config.isTransparent());
                    break;
                }
                subImage.flush();

                // sometimes the small tile file is not written in time and
                // is not yet readable, so it is saved again a few times.
                if (!Util.validateTileImageFile(tempPath)) {
                    // The same piece is retried: i-- undoes the loop increment after a 500 ms
                    // pause, and the unreadable file is deleted. The piece is written at most four
                    // times; after the fourth straight failure it is logged and skipped.
                    failCount++;
                    if (failCount > 3) {
                        log.log(Level.SEVERE, "Failed to save tile image "
                                + filePath_sub);
                        // reset the failCount.
                        failCount = 0;
                    } else {
                        // try re-saving current file
                        i--;
                        synchronized (subImage) {
                            try {
                                subImage.wait(500);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // The temporary file is deleted after every failed check, whether the piece is
                    // retried or given up.
                    new File(tempPath).delete();
                } else {
                    failCount = 0;
                    // The length is read from the temporary file before it is renamed to the child
                    // tile's name.
                    totalLength = (int) (totalLength + getFileSize(tempPath));
                    moveIntoPlace(tempPath, filePath_sub);
                    savedCount++;
                }
            }
        }

        // One counter update covers the whole batch; skipped and failed pieces are not included.
        cache.changeCacheSize(zoomLevelDef.level, totalLength,
                savedCount);
        image.flush();
    }

    /** A temporary name beside a tile file, of the writing thread alone. */
    private static String tempPath(String tilePath) {
        // Thread ids make the name differ for each writing thread: thread 42 writing "/c/3/A1.PNG"
        // uses "/c/3/A1.PNG.42.tmp", so two threads saving the same tile never share a temporary
        // file.
        return tilePath + "." + Thread.currentThread().getId() + ".tmp";
    }

    /** Renames a whole tile file onto its own name, so that no reader sees it half written. */
    private static void moveIntoPlace(String tempPath, String tilePath) throws OMSException {
        // With ATOMIC_MOVE, a file system that cannot rename atomically throws an IOException,
        // which is reported here as a save failure.
        try {
            Files.move(Paths.get(tempPath), Paths.get(tilePath),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException ex) {
            throw new OMSException("Cannot save tile image file. (" + tilePath + ")", ex);
        }
    }

    /**
     * 
     * @param toFilePath
     *            String
     * @throws OMSException
     */
    private void checkDirectories(String toFilePath) throws OMSException {
        // Creates each directory on the path below cacheRoot. With cacheRoot "/c/" and
        // "/c/3/A1.PNG", the search starts at index 4 and finds the separator there, so "/c/3" is
        // created; no further separator follows, so the loop ends. Mesh codes that contain
        // separators produce nested directories.
        int index = toFilePath.indexOf(File.separator, this.config.cacheRoot
                .length() + 1);
        while (index > 0) {
            String directory = toFilePath.substring(0, index);
            Util.createDirectory(directory);
            index = toFilePath.indexOf(File.separator, index + 1);
        }
    }

    /**
     * Set meshcode by the meshcode string.
     * 
     * @param meshCodeString
     *            String
     * @param zoomLevel
     *            int
     */
    private void setMeshCode(String meshCodeString, int zoomLevel)
            throws OMSException {
        // Sets zoomLevelDef as a side effect; the constructors read it right after to build
        // tileDef.
        zoomLevelDef = this.config.zoomLevels.getZoomLevel(zoomLevel);
        if (zoomLevelDef == null) {
            throw new OMSException("Invalid zoom level." + meshCodeString + ","
                    + zoomLevel);
        } else {
            meshCode = new MeshCode(zoomLevelDef, meshCodeString);
        }
    }

    /**
     * Set meshcode by x and y values.
     * 
     * @param meshX
     *            double
     * @param meshY
     *            double
     * @param zoomLevel
     *            int
     */
    private void setMeshCode(double meshX, double meshY, int zoomLevel)
            throws OMSException {
        // Same lookup as the string form; only the error text and the mesh code construction
        // differ.
        zoomLevelDef = this.config.zoomLevels.getZoomLevel(zoomLevel);
        if (zoomLevelDef == null) {
            throw new OMSException("Invalid zoom level:" + zoomLevel);
        } else {
            meshCode = new MeshCode(zoomLevelDef, meshX, meshY);
        }
    }

    private void setMeshCode(long meshX, long meshY, int zoomLevel)
            throws OMSException {
        // Long-valued twin of the double form, with the same zoom level check.
        zoomLevelDef = this.config.zoomLevels.getZoomLevel(zoomLevel);
        if (zoomLevelDef == null) {
            throw new OMSException("Invalid zoom level:" + zoomLevel);
        } else {
            meshCode = new MeshCode(zoomLevelDef, meshX, meshY);
        }
    }

    /**
     * Returns length of a file.
     * 
     * @param fileName
     *            String
     * @return long
     */
    private static long getFileSize(String fileName) {
        // A null name or a missing file gives 0, so size updates after a failed write add nothing.
        if (fileName == null)
            return 0;
        File file = new File(fileName);
        if (file.exists()) {
            return file.length();
        }
        return 0;
    }

    /**
     * Gets file extension by image format.
     * 
     * @param imageFormat
     *            int
     * @return String
     */
    public static String getFileExtension(int imageFormat) {
        // Any code not listed falls back to "PNG", as does PNG8_STREAM.
        String extension = null;
        switch (imageFormat) {
        case FORMAT_GIF:
            extension = "GIF";
            break;
        case FORMAT_PNG:
            extension = "PNG";
            break;
        case FORMAT_JPEG:
            extension = "JPEG";
            break;
        case MapRequest.PNG8_STREAM:
            extension = "PNG";
            break;
        default:
            extension = "PNG";
        }
        return extension;
    }

    protected boolean outOfBound() {
        return this.meshCode.outSideBound;
    }

    /**
     * Create an offline tile read by TILE SERVER.
     * @param offlineImagePath
     */
    private void createOffLineTileImage(String offlineImagePath) {
        // Copies a cache-wide offline image from cacheRoot when one exists. Otherwise it draws a
        // plain tile of the definition's size: light gray RGB, or fully transparent indexed when
        // the config is transparent. Failures are only logged, so the caller can be left with a
        // path that has no file behind it.
        String cacheOfflineImagePath = config.cacheRoot + "offline."
                + getFileExtension(config.imageFormat);

        if (new File(cacheOfflineImagePath).exists()) {
            try {
                Util.copyFile(cacheOfflineImagePath, offlineImagePath);
                return;
            } catch (Exception e) {
                log.warning("Cannot copy offline image from "
                        + cacheOfflineImagePath + "to " + offlineImagePath);
            }
        }
        // if not, we should create one.
        try {
            Util.createDirectory(config.cacheRoot + this.zoomLevelDef.level
                    + File.separator);
            int imageType = config.isTransparent() ? BufferedImage.TYPE_BYTE_INDEXED
                    : BufferedImage.TYPE_INT_RGB;

            IndexColorModel icm = null;
            BufferedImage offlineImage = null;
            if (config.isTransparent()) {
                // With hasAlpha true, each entry's alpha byte is used, so index 0 is transparent;
                // new indexed pixels start at index 0, so the image begins transparent.
                int[] cmap = new int[] { 0x000000, 0xFF000000 };

                icm = new IndexColorModel(8, cmap.length, cmap, 0, true, -1,
                        DataBuffer.TYPE_BYTE);
                offlineImage = new BufferedImage(tileDef.getImageWidth(),
                        tileDef.getImageHeight(),
                        BufferedImage.TYPE_BYTE_INDEXED, icm);
            } else {
                offlineImage = new BufferedImage(tileDef.getImageWidth(),
                        tileDef.getImageHeight(), imageType);
            }
            

            Graphics2D g = offlineImage.createGraphics();
            if (!config.isTransparent()) {
                g.setColor(Color.LIGHT_GRAY);
                g.fillRect(0, 0, tileDef.getImageWidth(), tileDef
                        .getImageHeight());
            } else {
                // Filling with a zero-alpha color keeps the transparent background whatever index
                // the fill maps to.
                g.setColor(new Color(0, 0, 0, 0));
                g.fillRect(0, 0, tileDef.getImageWidth(), tileDef
                        .getImageHeight());
            }

            // GIF and JPEG go through Util with the configured background; PNG8_STREAM falls
            // through and is written as an ordinary PNG.
            switch (this.config.imageFormat) {
            case Tile.FORMAT_GIF:
                Util.saveGIFImage(offlineImage, offlineImagePath,
                        config.backGroundColor);
                break;
            case Tile.FORMAT_JPEG:
                Util.saveJPEGImage(offlineImage, offlineImagePath);
                break;
            case MapRequest.PNG8_STREAM: // 8-bit PNG layers too
            case Tile.FORMAT_PNG:
                ImageIO.write(offlineImage, "png", new File(offlineImagePath));
                break;
            }

        } catch (Exception ex) {
            log.severe("Cannot save offline tile image!");
            log.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Gets the offline tile file path.
     * 
     * @param tileTable
     *            SynchronizedTileTable
     * @return String
     */
    private String getOffLineTileImagePath(SynchronizedTileTable tileTable) {
        // Returns the per-level offline image path and creates the file once when it is missing.
        // Creation is coordinated through the tile table: getAndAdd returns another tile already
        // registered, whose result is awaited; when there is none, or its fetch failed, this tile
        // creates the file. Afterwards this tile leaves the table, and setFetched wakes its own
        // waiters in every case.
        String fileName = config.cacheRoot + this.zoomLevelDef.level
                + File.separator + "offline."
                + getFileExtension(config.imageFormat);
        if (!(new File(fileName)).exists()) {
            Exception offlineException = null;
            try {
                // try acquire the tile fetching privilege.
                this.isBlankTile = true;
                Tile tile = tileTable.getAndAdd(this);

                if (tile != null) {
                    // someone is fetching the tile, wait for it.
                    log.finer("Waiting for blank tile.");
                    tile.waitForTile();
                    log.finer("Waiting finished.");
                }
                // get a tile that is no good.
                if (tile == null || !tile.tileIsFetched()) {
                    // if the other fetch failed, add this tile to take its place.
                    if (tile != null)
                        tileTable.add(this);
                    // fetch the tile file.
                    createOffLineTileImage(fileName);
                }
            } catch (Exception ex) {
                log.warning("Failed to fetch blank tile");
                log.log(Level.WARNING, ex.getMessage(), ex);
                offlineException = ex;
            }
            // Removed whether creation succeeded or not, so a later tile can register and try
            // again.
            tileTable.remove(this);
            if (offlineException == null) {
                // Only exceptions from the table calls or the wait lead to false;
                // createOffLineTileImage reports its own failures by logging.
                this.setFetched(true);
            } else {
                this.setFetched(false);
            }
        }
        // The path is returned whether the file already existed, was created here, or was made by
        // another tile.
        return fileName;
    }
}
