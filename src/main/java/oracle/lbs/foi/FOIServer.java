/*
 * Renders feature-of-interest geometries and point-of-interest symbols to PNG images, and returns
 * their URLs, sizes and optional HTML image-map strings. init prepares empty foi and fig image
 * directories under the configured image path and starts one low-priority daemon cleanup thread
 * for each. Theme layers are rendered on ThemeRenderingThread objects tracked per theme id in a
 * shared table, so a new request for a theme first aborts the threads of the previous one. Style
 * names are mapped to short "S"-prefixed abbreviations held in static tables, and these feed into
 * generated image file names.
 */
package oracle.lbs.foi;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.config.CacheServerConfig;
import oracle.lbs.mapcache.util.Util;
import oracle.lbs.mapserver.core.InfoWorker;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyleCache;
import oracle.sdovis.StyleFactory;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StyleException;
import oracle.spatial.geometry.JGeometry;

public class FOIServer {
    public static final String foiDir                     = "foi";
    public static final String figDir                     = "fig";

    /**
     * Both are filled by init from the configured image path and end with a file separator, so
     * file names can be appended directly.
     */
    public static String foiImageDir                      = null;
    public static String figImageDir                      = null;

    /**
     * Replaced on each init and set to null by destroy, so they are null before the first init and
     * after destroy.
     */
    public static FOIImageRecycleThread figJanitor        = null;
    public static FOIImageRecycleThread foiJanitor        = null;

    private static Logger log                             = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER);
    private static final int MAX_STYLE_COUNT              = 1000;
    protected static final String figPrefix               = "fig";
    /**
     * Passed to foiUtil.savePNGImage as the name prefix of every image saved by renderFOI.
     */
    protected static final String foiPrefix               = "t";
    protected static final String poiPrefix               = "p";

    // life time and recycle interval of the images handled by the recycle threads
    private static final int FOI_IMAGE_RECYCLE_INTERVAL = 75;
    private static final int FOI_IMAGE_LIFE = 120;
    private static final int FIG_IMAGE_RECYCLE_INTERVAL = 30;
    private static final int FIG_IMAGE_LIFE = 90;

    /**
     * Keys are upper-cased, either "DATASOURCE:STYLE" or a bare dynamic style name, so lookups
     * ignore case; values are "S" followed by the short form of styleCount at the time the entry
     * was made.
     */
    private static Hashtable styleAbrvTable               = new Hashtable(200); // to save long style string
    private static Hashtable dynStyleTable                = new Hashtable(200); // to save dynamic style string
    /**
     * Shared by getStyleAbbreviation and addDynStyles, which are both static synchronized and so
     * update it under the class lock; it only grows, so a new abbreviation never repeats the count
     * of an earlier one.
     */
    private static int styleCount                         = 0;

    /**
     * Maps a theme id to an ArrayList of its active ThemeRenderingThread objects; each read or
     * change is done while holding this table's own monitor.
     */
    private static Hashtable themeLookupTable             = new Hashtable(100); // to look up rendering threads for each theme
    private static int themeIdCounter                     = 0;

    // prefix of the generated theme ids, set by setThemeCounterPrefix
    private static String themeIdPrefix                   = "";
 
    public FOIServer() throws OMSException {
        this.init();
    }

    /**
     * Must run before any rendering, since it sets the image directories and starts the cleanup
     * threads; calling it again wipes all images saved so far.
     */
    public void init() throws OMSException {
        // wait for MapViwer server to come up
        CacheServerConfig.waitForMapViewer();

        // Name tables and style abbreviations are reset together, so abbreviations handed out
        // earlier are not reused against a fresh counter table.
        ThemeRenderingThread.clearNameTables();

        // clear cached style abbreviation table and dynamic style table ...
        if(this.styleAbrvTable != null) {
            this.styleAbrvTable.clear();
        }

        if(this.dynStyleTable != null) {
            this.dynStyleTable.clear();
        }

        foiImageDir = RealWorker.getConfig().saveImagesAt + foiDir + File.separator;
        figImageDir = RealWorker.getConfig().saveImagesAt + figDir + File.separator;

        // A plain file at the directory path is fatal, an existing directory is emptied, and a
        // missing one is created; the fig directory gets the same treatment below.
        File dir = new File(foiImageDir);
        if(dir.exists()) {
            if(dir.isFile()) {
                throw new OMSException("Cannot create directory " + foiImageDir + " for foi images. A file with the same name already exists.");
            } else {
                // delete all files under foi/ directory
                Util.deleteAllFiles(foiImageDir);
            }
        } else {
            Util.createDirectory(foiImageDir);
        }

        dir = new File(figImageDir);
        if(dir.exists()) {
            if(dir.isFile()) {
                throw new OMSException("Cannot create directory " + figImageDir + " for foi images. A file with the same name already exists.");
            } else {
                // delete all files under fig/ directory
                Util.deleteAllFiles(figImageDir);
            }
        } else {
            Util.createDirectory(figImageDir);
        }

        // The fig cleanup thread gets the shorter life and interval constants, because fig images
        // are the shorter-lived kind.
        figJanitor = new FOIImageRecycleThread(null, figImageDir, FIG_IMAGE_LIFE, FIG_IMAGE_RECYCLE_INTERVAL, 1000);
        figJanitor.setDaemon(true);
        figJanitor.setPriority(Thread.MIN_PRIORITY);
        figJanitor.start();

        foiJanitor = new FOIImageRecycleThread(null, foiImageDir, FOI_IMAGE_LIFE, FOI_IMAGE_RECYCLE_INTERVAL, 3000);
        foiJanitor.setDaemon(true);
        foiJanitor.setPriority(Thread.MIN_PRIORITY);
        foiJanitor.start();

        log.info("*** Oracle Feature of Interest (FOI) Server started. ***");
    }

    /**
     * destroy stops and drops the current cleanup threads before init starts new ones, so two
     * pairs never watch the same directories.
     */
    public void restart() throws OMSException {
        this.destroy();
        this.init();
    }

    /**
     * Ids are unique only within one prefix; for example after setThemeCounterPrefix(3) with the
     * counter at 0, two calls return "3_0" and "3_1".
     */
    public synchronized String getNextThemeId() {
        // Renderer/FOI uses <themeIdPrefix><counter> for theme id
        return themeIdPrefix + themeIdCounter++;
    }

    /**
     * Holds this object's lock for the whole abort, including the join, so
     * removeThemeRenderingThreadFromTable on this instance waits until the abort is done.
     */
    public synchronized void abortThemeRendering(String themeId) {
        if(themeId == null) {
            return;
        }

        ArrayList l = null;
        synchronized(themeLookupTable) {
            // The whole list is removed under the table lock, so when the aborted renders later
            // call removeThemeRenderingThreadFromTable they find no entry and do nothing.
            l = (ArrayList)themeLookupTable.remove(themeId);
        }
        if(l != null) {
            // l may have zero, one or more than one rendering threads; abort them all.
            ThemeAbortingThread at = new ThemeAbortingThread(l);
            at.start();
            try {
                at.join(); // wait until at least theme querying has finished
            } catch(InterruptedException intr) {
            }
            l.clear();
        }
    }

    // remove all outstanding query threads for this theme, add "rt" to the list of active query thread objects for this theme.
    private void abortAndAddThemeRenderingThread(String themeId, ThemeRenderingThread rt) {
        if(themeId == null) {
            return;
        }

        ArrayList l = null;

        // Taking the old list and installing the new one in one locked step means a concurrent
        // request sees either the old list or the new one, never a gap in between.
        synchronized(themeLookupTable) {
            l = (ArrayList)themeLookupTable.remove(themeId);
            ArrayList l2 = new ArrayList();
            l2.add(rt);
            themeLookupTable.put(themeId, l2);
        }

        // The abort and its join run after the table lock is released, so other themes can still
        // be registered while this one waits.
        if(l != null) {
            ThemeAbortingThread at = new ThemeAbortingThread(l);
            at.start();

            try {
                at.join(); // wait until at least theme querying has finished
            } catch(InterruptedException intr) {
            }

            l.clear();
        }
    }

    /**
     * Registers the new thread before starting it, so a later request for the same theme can abort
     * it. The caller blocks until rendering ends, and the thread is taken out of the table before
     * any rendering error is rethrown. An interrupt while waiting is rethrown at once and leaves
     * the thread registered, so it can still be aborted.
     */
    public FOIData[] renderFOILayer(FoiRequest request) throws Exception {
        long t0 = System.currentTimeMillis();
        ThemeRenderingThread rt = new ThemeRenderingThread(request);
        if(request.themeId != null) {
            // This blocks until the previous threads for the theme have been told to abort, and it
            // runs before rt.start(), so old and new renders of one theme do not query at the same
            // time.
            this.abortAndAddThemeRenderingThread(request.themeId, rt);
        }
        long t1 = System.currentTimeMillis();
        log.log(Level.FINEST, "Total time spent on aborting theme:" + (t1 - t0));
        rt.start();

        try {
            rt.join();
        } catch(InterruptedException intr) {
            // The interrupt flag is set again before rethrowing so code further up the stack can
            // still see that an interrupt happened.
            Thread.currentThread().interrupt();
            throw intr;
        }

        long t2 = System.currentTimeMillis();
        log.log(Level.FINEST, "Total time spent in ThemeRenderingThread.run():" + (t2 - t1));
        removeThemeRenderingThreadFromTable(rt, request.themeId );
        log.log(Level.FINE, "Total time spent in FOIServer.renderFOILayer:" + (System.currentTimeMillis() - t0));
        if(rt.getError() != null) {
            throw rt.getError();
        }
        return rt.getRenderedResult();
    }

    // remove "rt" from the list of active query thread objects for this theme
    private synchronized void removeThemeRenderingThreadFromTable(ThemeRenderingThread rt, String themeId) {
        if(themeId == null) {
            return;
        }

        synchronized(themeLookupTable) {
            ArrayList l = (ArrayList)themeLookupTable.get(themeId);
            if(l != null) {
                l.remove(rt);
                // An emptied list is dropped so that the table holds only themes that still have
                // running threads.
                if(l.size() == 0) {
                    themeLookupTable.remove(themeId);
                }
            }
        }
    }

    /**
     * The "no box" case is marked by bBox being null or bBox[0] being negative infinity; then the
     * image is drawn at its own scale and request.shape is used for the image map.
     */
    public FOIData renderFOI(FoiRequest request) throws OMSException, Exception {
        JGeometry geom = request.geometry;
        String geomString = null;

        // A positive SRID on the geometry overrides request.srcSrid; a conversion happens only
        // when both SRIDs are positive and differ, and geomString stays null otherwise.
        if(geom.getSRID() > 0) {
            request.srcSrid = geom.getSRID();
        }
        
        if(request.srcSrid > 0 && request.dstSrid > 0 &&
            request.srcSrid != request.dstSrid) {
            geom.setSRID(request.srcSrid);
            geom = InfoWorker.processSRIDConversion(request.dataSource, geom, request.dstSrid);
            geomString = foiUtil.geometryToString(geom);
        }

        VisContext ctx = null;

        FOIImageRenderer r = new FOIImageRenderer();
        BufferedImage img = null;

        try {
            // request the client must provide all required parameters, so no required parameters are checked
            if(request.bBox != null && request.bBox[0] != Double.NEGATIVE_INFINITY) {
                // Without a positive width and height no VisContext is built, and renderFigImage1
                // receives a null ctx.
                if(request.width > 0 && request.height >0) {
                    Rectangle2D.Double deviceWindow = new Rectangle2D.Double(0, 0, request.width, request.height);
                    Rectangle2D.Double queryWindow = new Rectangle2D.Double(request.bBox[0], 
                                                                            request.bBox[1],
                                                                            Math.abs(request.bBox[2] - request.bBox[0]),
                                                                            Math.abs(request.bBox[3] - request.bBox[1]));
                    ctx = new VisContext();
                    ctx.setDeviceWindow(deviceWindow);
                    ctx.setQueryWindow(queryWindow);
                    // get srs from cache
                    SRSCache srsCache = DSManager.getSRSCache(request.dataSource);
                    if(srsCache != null) {
                        SRS srs = srsCache.get(request.dstSrid);
                        if(srs != null) {
                            ctx.setSrs(srs);  // need to set srs here
                        }
                    }
                }
    
                // Scale is pixels per map unit; for example width 400 and height 200 over bBox {0,
                // 0, 200, 100} give ratX 2 and ratY 2, while nonzero values passed in by the
                // caller are kept.
                if(request.ratX == 0 || request.ratY == 0) {
                    // if ratX or ratY is provided, use it instead of calculate it
                    request.ratX = request.width / Math.abs(request.bBox[2] - request.bBox[0]);
                    request.ratY = request.height / Math.abs(request.bBox[3] - request.bBox[1]);
                }
                img = r.renderFigImage1(request, geom, ctx);
            } else {
                img = r.renderFigImage(request, geom, null);
            }
            
            // No image means nothing was drawn, so no file is saved and the caller gets null
            // instead of an FOIData.
            if(img == null) {
                return null;
            }

            String imgURL = foiUtil.savePNGImage(img, FOIServer.foiPrefix, null, false, request);

            FOIData r0 = new FOIData();
            // JGeometry's type code plus 2000 gives a two-dimensional gtype; for example a polygon
            // type of 3 becomes 2003.
            r0.setFoiGtype(geom.getType() + 2000);
            // The id is the file name between the last slash and ".png?"; for example a URL ending
            // in "/X1.png?7" gives "X1", so the URL must contain ".png?".
            r0.setFoiId(imgURL.substring(imgURL.lastIndexOf("/")+1, imgURL.indexOf(".png?")));
            if(request.clickable) {
                // One extra pixel is added to the style's line width so that the clickable area is
                // a little wider than the drawn stroke.
                double strokeWidth = FOIImageRenderer.getLineWidth(this.getStyle(request.dataSource, request.figStyle), ctx) + 1;
                Shape shp = null;
                if(request.bBox != null && request.bBox[0] != Double.NEGATIVE_INFINITY) {
                    // Width and height are recomputed from the box and scale so that the image map
                    // matches the scaled image; for example 200 map units at ratX 2 gives 400
                    // pixels.
                    request.width = (int)((request.bBox[2] - request.bBox[0]) * request.ratX);
                    request.height = (int)((request.bBox[3] - request.bBox[1]) * request.ratY);
                    shp = ThemeRenderingThread.buildShape(null, request.bBox, request.width, request.height, request.ratX, request.ratY, strokeWidth, geom);
                } else {
                    // for no-scaling figure image, request.shape has the correct shape
                    shp = request.shape;
                }

                r0.setFoiHtmlMap(ThemeRenderingThread.getHTMLMapString(shp, geom.getType(), request.width, request.height, strokeWidth, 0d, 0d, false));
            }
            r0.setImgURL(imgURL);
            r0.setGeometryString(geomString);
            r0.setFoiX(geom.getMBR()[0]);
            r0.setFoiY(geom.getMBR()[1]);
            r0.setWidth(img.getWidth(null));
            r0.setHeight(img.getHeight(null));

            return r0;
        } finally {
            // The image is released only after its width and height have been copied into r0, so
            // the returned FOIData keeps valid sizes.
            if(img != null) {
                img.flush();
                img = null;
            }
        }
    }
    
    /**
     * Follows the same SRID conversion and window setup as renderFOI but returns the image itself,
     * saving no file and building no FOIData.
     */
    public BufferedImage renderFOIImage(FoiRequest request) throws OMSException {
        JGeometry geom = request.geometry;

        if(geom.getSRID() > 0) {
            request.srcSrid = geom.getSRID();
        }
        
        if(request.srcSrid > 0 && request.dstSrid > 0 &&
            request.srcSrid != request.dstSrid) {
            geom.setSRID(request.srcSrid);
            geom = InfoWorker.processSRIDConversion(request.dataSource, geom, request.dstSrid);
        }

        VisContext ctx = null;
        FOIImageRenderer r = new FOIImageRenderer();

        // request the client must provide all required parameters, so no required parameters are checked
        if(request.bBox != null && request.bBox[0] != Double.NEGATIVE_INFINITY) {
            if(request.width > 0 && request.height >0) {
                Rectangle2D.Double deviceWindow = new Rectangle2D.Double(0, 0, request.width, request.height);
                Rectangle2D.Double queryWindow = new Rectangle2D.Double(request.bBox[0], 
                                                                        request.bBox[1],
                                                                        Math.abs(request.bBox[2] - request.bBox[0]),
                                                                        Math.abs(request.bBox[3] - request.bBox[1]));
                ctx = new VisContext();
                // Any failure while setting the device window is ignored, and rendering continues
                // with the query window alone.
                try { ctx.setDeviceWindow(deviceWindow); } catch(Exception e) {}
                ctx.setQueryWindow(queryWindow);
                // get srs from cache
                SRSCache srsCache = DSManager.getSRSCache(request.dataSource);
                if(srsCache != null) {
                    SRS srs = srsCache.get(request.dstSrid);
                    if(srs != null) {
                        ctx.setSrs(srs);  // need to set srs here
                    }
                }
            }

            if(request.ratX == 0 || request.ratY == 0) {
                // if ratX or ratY is provided, use it instead of calculate it
                request.ratX = request.width / Math.abs(request.bBox[2] - request.bBox[0]);
                request.ratY = request.height / Math.abs(request.bBox[3] - request.bBox[1]);
            }

            return r.renderFigImage1(request, geom, ctx);
        }
        return r.renderFigImage(request, geom, null);
    }

    /**
     * The image is saved under fileName as well as returned, so callers get both the file and the
     * image in memory.
     */
    public BufferedImage renderPOIImage(FoiRequest request, String fileName) throws OMSException {
        FOIImageRenderer r = new FOIImageRenderer();
        BufferedImage img = null;

        Style style = this.getStyle(request.dataSource, request.poiStyle);
        if(style == null) {
            log.severe(MSBundle.getMsg("MAPVIEWER-06014"));
            throw new OMSException(MSBundle.getMsg("MAPVIEWER-06014"));
        }

        img = r.renderPoiImage(style, request);

        foiUtil.savePNGImage4POI(img, fileName, request);

        return img;
    }

    // help method, export a Style object from its name
    public static Style getStyle(String dataSource, String styleName) {
        Style style = null;
        // when styleName is a stringified style definition, create the style from it directly
        if(styleName != null && styleName.trim().startsWith("<style ")) {
            // style definition string
            try {
                style = StyleFactory.createStyle(styleName, dataSource, null);
            } catch(StyleException e) {
                log.log(Level.WARNING, e.getMessage(), e);
            }
            if(style != null) {
                return style;
            }
        }
        StyleCache styleCache = DSManager.getStyleCache(dataSource);
        if(styleCache == null) {
            return null;
        } else {
            style = styleCache.get(styleName);
            if(style != null) {
                // Cached styles are resolved against the same cache before being returned, so
                // styles they refer to are filled in.
                style.resolveStyles(styleCache, null); // actually, parse and resolve the style definition
            }
            return style;
        }
    }

    static long counter = 1;
    // help method, builds the file name of a POI image
    public static String getPOIImageFileName(String dataSource, String style, int threadId, int oraThread) throws OMSException {
        if(style == null) {
            throw new OMSException("Null style name for POI image.");
        }

        String styleAbrv = getStyleAbbreviation(dataSource, style, null);
        
        String imgfileName;
        imgfileName = 
                "p_"
                + String.valueOf(threadId)
                + "_" + String.valueOf(oraThread)
                + "_" + styleAbrv
                + ".png";
        
        if(RealWorker.getIslandProcessID() > 0) {
            imgfileName = RealWorker.getIslandProcessID() + "_" + imgfileName;
        }
        return imgfileName;
    }

    /**
     * A null or empty style name is treated as "default"; a dynamic style in ctx is keyed by its
     * bare upper-case name, the same key addDynStyles uses, and any other style is keyed as
     * "DATASOURCE:STYLE".
     */
    protected static synchronized String getStyleAbbreviation(String dataSource, String style, VisContext ctx) {
        if(style == null || style.length() == 0) {
            style = "default";
        }
        String key = null;
        if(ctx != null && 
            ctx.getDynamicStyle(style) != null) {
            key = style.toUpperCase();
        } else {
            key = (dataSource + ":" + style).toUpperCase();
        }
        String abrv = (String)styleAbrvTable.get(key);
        if(abrv == null) {
            // The table is cleared whenever the count is a multiple of 1000, including the very
            // first entry at count 0, so it never holds more than 1000 counted entries; styles
            // cleared out get a new abbreviation the next time they are asked for.
            if(styleCount % MAX_STYLE_COUNT == 0) {
                styleAbrvTable.clear();
            }
            abrv = "S" + foiUtil.numberToShortString(styleCount);
            styleCount++;
            styleAbrvTable.put(key, abrv);
        }
        return abrv;
    }

    /**
     * Both threads are marked dead before either is interrupted; the static tables are left as
     * they are, since init clears them.
     */
    public void destroy() {
        if(figJanitor != null) {
            figJanitor.markDead();
        }
        if(foiJanitor != null) {
            foiJanitor.markDead();
        }

        if(figJanitor != null) {
            figJanitor.interrupt();
        }

        if(foiJanitor != null) {
            foiJanitor.interrupt();
        }

        figJanitor = null;
        foiJanitor = null;
    }

    // keep all new or redefined dynamic style entries in dynStyleTable map, to be used later for style abbreviation
    protected static synchronized void addDynStyles(Hashtable dynStyleNames, VisContext ctx) {
        Enumeration e = dynStyleNames.keys();
        while(e.hasMoreElements()) {
            String dsn = (String)e.nextElement();
            Style style = ctx.getDynamicStyle(dsn);
            // Entries whose style is not parsed in ctx are skipped and get no abbreviation here;
            // getStyleAbbreviation assigns one when it is first asked.
            if(style != null) { // only save parsed styles
                String def = style.getDefinition();
                String old = (String)dynStyleTable.get(dsn.toUpperCase());
                if(old != null && old.equalsIgnoreCase(def)) {
                    continue;
                }
                dynStyleTable.put(dsn.toUpperCase(), def);
                // Add style abbreviations
                if(styleCount % MAX_STYLE_COUNT == 0) {
                    styleAbrvTable.clear();
                }
                String abrv = "S" + foiUtil.numberToShortString(styleCount);
                styleCount++;
                styleAbrvTable.put(dsn.toUpperCase(), abrv);
            }
        }
    }

    /**
     * Applies to ids made after the call; ids already handed out keep their old prefix, and the
     * counter is not reset.
     */
    protected static void setThemeCounterPrefix(int thId) {
        themeIdPrefix = thId + "_";
    }
}
