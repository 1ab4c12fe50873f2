/*
 * Loads the styled features of a predefined geometry theme for one map request, either by querying
 * the theme's table through the definition's query helper or, once pinAll has loaded the whole
 * table and set caching mode 2, by searching the definition's in-memory R-tree. Both paths check
 * the theme's scale limits, apply optional rotation and the context's shift and projection, then
 * hand the features to a LocalThemeDataProducer that answers the accessors. Geometries read from
 * the database are kept in a CacheMgr2 cache group keyed by feature ID, with the master SRID
 * appended when SRID substitution applies. abort may be called from another thread while a window
 * query runs: it sets a volatile flag checked before each row and cancels the statement held in
 * stmt. fetchFeatures answers SpatialOp queries without caching geometries or storing its result.
 */
package oracle.sdovis.theme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.BuiltinStyles;
import oracle.sdovis.CacheMgr2;
import oracle.sdovis.DataException;
import oracle.sdovis.Graticule;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.MapMaker;
import oracle.sdovis.Proj;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.cache.CacheGroup;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.query.SDOBoxFilter;
import oracle.sdovis.query.SpatialOp;
import oracle.sdovis.style.Style;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.TopThemeQueries;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * PredGeomThemeProducer is a ThemeDataProducer implementation for predefined geometry themes.
 * The owner theme must have a PredGeomThemeDefinition defined.
 */
public class PredGeomThemeProducer implements ThemeDataProducer
{
    /**
     * Logger of the SDOVIS category, shared by all instances.
     */
    private static final Logger log = LogFactory
            .getLogger(LogFactory.LoggerEnum.SDOVIS);

    /**
     * Theme whose definition drives every query; its decorator supplies scale limits, label
     * limits, workspace settings, fetch size and shape options.
     */
    protected Theme                  owner;
    /**
     * The owner's definition, cast once in the constructor; it holds the SRID, caching mode, cache
     * group names, styling rules and query helper, and the caching mode set on it by pinAll
     * decides which path later prepareData calls take.
     */
    protected PredGeomThemeDefinition    def;
    /**
     * Result of the last prepareData or setStyledFeatures call; the accessors delegate to it and
     * report 0 or null while it is null, that is before any load or after destroy.
     */
    LocalThemeDataProducer features;

    // Stores the extent of the styled features
    Rectangle2D             mDataExtent;
    /**
     * Values for the parameters of the base table filter; passed to the query helper's prepare in
     * every query path and replaceable through setBindingParameters between loads.
     */
    private Object[]    bindingParameters = null;
    /**
     * Statement of the query in flight, kept so abort can cancel it from another thread;
     * loadFeaturesInWindow publishes its statement here after preparing, and fetchFeatures uses
     * this field as its own statement.
     */
    private PreparedStatement    stmt = null;
  
    /**
     * Volatile so a value written by abort on another thread is seen by the row loop of
     * loadFeaturesInWindow; prepareData clears it at its start, so an abort issued before
     * prepareData begins has no effect on that load.
     */
    private volatile boolean aborted = false;
  
    /**
     * Rows between Thread.yield calls in the row loops; with 20 the loops yield after rows 20, 40,
     * 60 and so on.
     */
    private static final int YIELD_COUNT = 20;
  
    /**
     * Private so no producer can be made without a theme; the public constructor is the only way
     * to build one.
     */
    private PredGeomThemeProducer() {}
  
    /**
     * Constructs an object that handles data source for theme "{@code owner}".
     *
     * @param owner   The theme
     *
     * @param bindingParameters   Object array containing parameter values that correspond to binding parameters specified in the theme's base table filter. 
     */
    public PredGeomThemeProducer(Theme owner, Object[] bindingParameters)
    {
        super();
        this.owner    = owner;
        // The cast throws ClassCastException unless the theme's definition is a
        // PredGeomThemeDefinition, so only such themes can be served by this producer.
        this.def      = (PredGeomThemeDefinition) owner.getDefinition();
        // The query helper is created once and stored on the definition, so later producers built
        // over the same definition reuse it.
        if (def.getQueryHelper() == null) 
        {
        	PredGeomThemeQueryHelper pqh = new PredGeomThemeQueryHelper(def);
        	def.setQueryHelper(pqh);
        }
        this.bindingParameters = bindingParameters;
    }
  
    public Theme getTheme()
    {
        return owner;
    }
  
    /**
     * Reports 0 before any load or after destroy.
     */
    public int size()
    {
        if (features != null)
            return features.size();
        else
            return 0;
    }
  
    /**
     * Sets styled features.
     */
    public void setStyledFeatures(StyledFeature[] al)
    {
        // Replaces any earlier delegate with a new one filled from this array; unlike the Vector
        // overload it returns no count.
        this.features = new LocalThemeDataProducer(getTheme());
        this.features.setStyledFeatures(al);
    }
  
  
    /**
     * Prepares data for rendering.
     * It loads the features in the window and saves the styled features internally.
     * 
     * @param  window     The visible portion of the world window.
     * @param  context    The context object.
     */
    public int prepareData(Rectangle2D window, VisContext context)
        throws DataException
    {
        Vector sfVector = null;
        // Cleared at the start of each load so an abort of an earlier request does not discard
        // this one's rows.
        aborted = false;
    
        double minX, minY, maxX, maxY;
        minX = window.getMinX();
        minY = window.getMinY();
        maxX = window.getMaxX();
        maxY = window.getMaxY();
    
        // Retrieve data from the RTree cache if SRid is the same
        // and cachingMode is 2 (pinned).
        if (((def.getSrid() == context.getMasterSRID()) ||
                (context.getMasterSRID() == 0)) &&
                (def.getCachingMode() == 2))
        {
            // The pinned R-tree is used only when caching mode is 2, which pinAll sets after a
            // full load, and no SRID transform is needed because the theme's SRID equals the
            // master SRID or the master SRID is 0; every other case queries the database.
            sfVector = fetchFromInMemoryCache(window, context);
        }
        else
        {
            try
            {
                // Only database failures are wrapped in DataException here; failures of the
                // in-memory path above propagate unwrapped.
                sfVector = loadFeaturesInWindow(minX, minY, maxX, maxY, context);
            }
            catch (Exception ex)
            {
                String msg = ex.getMessage();
                // A message containing ORA-01013 is reported as a user abort without the severe log
                // entry.
                if (msg != null && msg.indexOf("ORA-01013") >= 0)
                    throw new DataException("Aborted by user.", ex);
      
                // Any other failure is logged at SEVERE with its stack trace before being wrapped
                // with the theme name.
                log.log(java.util.logging.Level.SEVERE,
                        "*** Exception while querying theme: " + def.getName(), ex);
                throw new DataException("Exception while querying theme: " + def.getName(), ex);
            }
        }
    
        // A null vector, which loadFeaturesInWindow returns when no connection could be obtained,
        // gives a count of 0.
        return setStyledFeatures(sfVector);
    }
  
    /**
     * Searches the definition's R-tree for features in window and returns new StyledFeature
     * objects carrying the rotated, shifted and projected geometry, so the cached features' fields
     * are left unchanged. The window is used in the theme's own coordinates, which is why
     * prepareData calls this only when no SRID transform is needed. Unlike the database path, the
     * scale is compared without a sub-scale factor and the rotation angle is not range-checked.
     */
    Vector fetchFromInMemoryCache(Rectangle2D window, VisContext context)
    {
        boolean         rotated = false;
        // Stays equal to window unless rotation enlarges the search box below.
        Rectangle2D     xWindow = window; // the larger window if rotation was applied
        double          xl, yl, xu, yu;
        xl = window.getMinX();
        xu = window.getMaxX();
        yl = window.getMinY();
        yu = window.getMaxY();
        log.finest("Search window: " + xl + "," + yl + "," + xu + "," + yu);
  
        // Initial capacity 128, growing by 128; every early exit returns this empty vector, so the
        // method never returns null.
        Vector dSfV = new Vector(128, 128);   // The returned vector of StyledFeatures
  
        double          scale;
        scale = context.getCurrentScale();
  
        // Labels are re-enabled on each call; the label scale check below may turn them off until
        // the next call.
        getTheme().setShowLabels(true);
        // Infinite scale marks a full-extent request, which skips the scale, label and rotation
        // handling entirely.
        if ( (scale != Double.POSITIVE_INFINITY) && (scale != Double.NEGATIVE_INFINITY)) // not full extent
        {
            double scaleToCompare = scale;
  
            // For RATIO scale types the raw scale is turned into a ratio scale at the window
            // centre using the theme's SRS; without that SRS nothing can be compared, so the
            // result is empty.
            if ("RATIO".equals(getTheme().getDecorator().getScaleType()))
            {
                SRSCache cache = DSManager.getSRSCache(def.getDataSourceName());
                SRS ss = cache.get(def.getSrid());
  
                if (ss == null) // srs cannot be obtained
                {
                    log.severe(RSBundle.getMsg("MAPVIEWER-01025"));
                    return dSfV;
                }
  
                if (window != null)
                    scaleToCompare = ss.getRatioScale(scale,
                        new Point2D.Double(window.getCenterX(), window.getCenterY()));
                else
                    scaleToCompare = ss.getRatioScale(scale, null);
                log.finer("Ratio scale to compare: " + scaleToCompare);
            }
  
            // Outside the theme's scale limits the result is empty rather than null.
            if (getTheme().getDecorator().withinScaleLimits(scaleToCompare) == false)
            {
                log.finer("Scale definition for theme " + getTheme().getName() + " is out of range.");
                return dSfV;
            }
            // Check Label scale limits here 
            if (getTheme().getDecorator().withinLabelScaleLimits(scaleToCompare) == false)
            {
                log.finer("Label Scale definition for theme " + getTheme().getName() +
                          " is out of range. Labels will not be rendered.");
                getTheme().setShowLabels(false);
            }
            // Rotation enlarges the search box to the union of the original box and the MBR that
            // rotateMBR returns, so features reached by the rotated view are still found. Example:
            // for box 0,0 to 10,10, a returned -2,-2,12,12 gives search box -2,-2,12,12, while a
            // returned 1,-3,9,13 gives 0,-3,10,13.
            if( context.getRotation() != 0.0 )
            {
                double[] rmbr = Util.rotateMBR( xl, yl, xu, yu, context.getRotation() );
  
                if( rmbr != null )
                {
                    // set the search window to the outer-bound
                    xl = Math.min( rmbr[0], xl );
                    yl = Math.min( rmbr[1], yl );
                    xu = Math.max( rmbr[2], xu );
                    yu = Math.max( rmbr[3], yu );
  
                    log.finest("Rotation angle: " + context.getRotation());
                    log.finest("Search window for rotation: " + xl + "," + yl + "," + xu + "," + yu);
                    rotated = true;
                    xWindow = new Rectangle2D.Double( xl, yl, (xu-xl), (yu-yl) );
                }
                else
                    log.info( "Rotated MBR is null. Rotation ignored." );
            }
        } // not full extent

        // Styled features stored in the rtree cache within the search window.
        Vector allSfV = def.searchStyledFeatures(xWindow);

        // return if search failed
        if (allSfV == null)
        {
            // A null search result gives an empty vector.
            return dSfV;
        }
  
        int j;
        Proj proj   = context.getProjection();
        Proj.P2 oppositeProjPnt = null;
  
        for (j = 0; j < allSfV.size(); j++)
        {
            StyledFeature sf = (StyledFeature)allSfV.get(j);
            JSDOGeometry jg = sf.getGeometry();
  
            // Each geometry is rotated about the centre of the enlarged search box; one that
            // cannot be rotated or recast is skipped rather than drawn unrotated.
            if( rotated )
            {
                JGeometry jgg = Util.rotateGeometry( jg, (xl+xu)/2.0, (yl+yu)/2.0, context.getRotation() );
                if( jgg == null )
                continue;
                jg = JSDOGeometry.recast( jgg );
                if( jg == null )
                    continue;
            }
  
            // Shifted against the context's query window; a null result drops the feature.
            JSDOGeometry g_shifted = context.getSrs().shift(jg,context.getQueryWindow());
            if (g_shifted != null)
            {
                // We're projecting if there's a Proj
                if (proj !=null)
                {
                    // When projecting, a feature containing the point returned by getOpposite is
                    // skipped before projection, and one whose projection fails is skipped as
                    // well.
                    oppositeProjPnt = proj.getOpposite();
                    if (g_shifted.pointInPolygon(oppositeProjPnt.x, oppositeProjPnt.y))
                        continue;
  
                    g_shifted = SRS.proj( g_shifted, proj, 0 );
                    if( g_shifted == null )
                        continue;
                }
  
                // The new feature takes every attribute of the cached one but the transformed
                // geometry; getNewStyledFeatureInstance is public, so a subclass can supply its
                // own StyledFeature type.
                StyledFeature fsf = getNewStyledFeatureInstance();
                fsf.setShapeSimplified(sf.isShapeSimplified());
                fsf.setID(sf.getID());
                fsf.setFeatureStyleName(sf.getFeatureStyleName());
                fsf.setDataSource(sf.getDataSource());
                fsf.setLabel(sf.getLabel());
                fsf.setLabelStyleName(sf.getLabelStyleName());
                fsf.setRenderableAttributes(sf.getRenderableAttributes());
                fsf.setIdentifiableAttributes(sf.getIdentifiableAttributes());
                fsf.setRenderingRules(sf.getRenderingRules());
                fsf.setGeometry(g_shifted);
                dSfV.addElement(fsf);
            }
  
        }
  
  
        return dSfV;
    }
  
    /**
     * Passes through to the delegate and does nothing before a load.
     */
    public void postPreparation(VisContext context)
    {
        if (features != null)
            features.postPreparation(context);
    }
  
    /**
     * The index refers to the delegate's features; null when nothing is loaded.
     */
    public StyledFeature getStyledFeature(int i)
    {
        if (features != null)
            return features.getStyledFeature(i);
        else
            return null;
    }
  
    /**
     * Returns the MBR of the styled features, or null if there are none.
     */
    public double[] getDataMBR()
    {
        // Comes from the delegate, not from mDataExtent that the load methods build.
        if (features == null)
            return null;
  
        return features.getDataMBR();
    }
  
    public StyledFeature[] getStyledFeatures()
    {
        if (features != null)
            return features.getStyledFeatures();
        else
            return null;
    }
  
    /**
     * Returns a Theme that consists of all the selected features in this theme.  
     */
    public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D deviceWindow, String selStyleName)
    {
        if (features != null)
            return features.getSelectedFeaturesAsTheme(deviceWindow, selStyleName);
        else
            return null;
    }
  
  
    /**
     * Returns an array of styled features within the rectangular region
     * {@code dwindow} that are selected.
     */
    public StyledFeature[] getSelectedFeatures(Rectangle2D dwindow)
    {
        if (features != null)
            return features.getSelectedFeatures(dwindow);
        else
            return null;
    }
  
    /**
     * Queries the theme table for features in the box xl,yl,xu,yu given in master coordinates and
     * returns them styled and transformed for display. Steps: get a connection, transform the box
     * to the theme's SRID if they differ, check scale limits, widen the box for rotation, run the
     * helper's query, then per row reuse or decode the geometry, rotate, shift, project, and set
     * style, label, attributes and rendering rules. Returns null without a connection, and an
     * empty vector when the box cannot be transformed, an SRS needed for a ratio check is missing,
     * or the scale is out of range.
     */
    public Vector loadFeaturesInWindow(double xl, double yl, 
                                       double xu, double yu,
                                       VisContext context)
         throws Exception
    {
        // Start of the total load time reported in the log and to TopThemeQueries.
        long timeStamp = System.currentTimeMillis();
        Vector          dSfV = new Vector(128, 128); // The returned vector of
                                                     // StyledFeatures
        StyledFeature   dSf = null;
        boolean         geodetic = false;
        JSDOGeometry    jg = null;
        SRS             ss = null;
  
        // The SRS only decides here whether the data is geodetic; a missing SRS is logged only for
        // positive SRIDs, and loading continues as non-geodetic.
        SRSCache cache = DSManager.getSRSCache(def.getDataSourceName());
        ss = cache.get(def.getSrid());
        if (ss != null)
        {
            geodetic = ss.isGeodetic();
            ss.getUnit();
        }
        else
        { // srs is not necessary to be specified in all cases
        if (def.getSrid() > 0)
            log.warning( "cannot locate an SRS object for srid: " + def.getSrid() );
        }
    
        // xl1..yu1 hold the box in the theme's coordinates; the parameters keep the caller's
        // master box, still needed for the sub-scale factor and for rotation centres.
        double           xl1, yl1, xu1, yu1; // an intermediate piece of work
        xl1 = xl;
        yl1 = yl;
        xu1 = xu;
        yu1 = yu;
    
        // Set when master and theme SRIDs differ, so geometries go to a cache group per master
        // SRID and under an ID plus SRID key.
        boolean tmsrSubstitution = false;
        Connection      con = null;
    
        try
        {
            // The connection is released on every later path, either in the early returns or in
            // the finally block.
            con = DSUtil.getDBConnection(def.getDataSourceName(), context);
            if (con == null)
            {
                log.log(java.util.logging.Level.SEVERE,
                        "Cannot obtain connection for data source: " 
                            + def.getDataSourceName()
                            + ". Max connection limit reached?");
                return null;
            }
        }
        catch (Exception ex)
        {
            log.log(java.util.logging.Level.SEVERE,
                    "Exception when obtaining connection for data source: " 
                        + def.getDataSourceName(), ex);
            return null;
        }
  
        double scale;
        scale = context.getCurrentScale();
  
        // The box is transformed only when both SRIDs are positive and different; at full extent
        // it is left unchanged but substitution is still flagged.
        if ( context.getMasterSRID() > 0 && def.getSrid() > 0 &&
        def.getSrid() != context.getMasterSRID() ) 
        {
            if( (scale == Double.POSITIVE_INFINITY) || (scale == Double.NEGATIVE_INFINITY ) )
                tmsrSubstitution = true;
            else
            {
                double xy[] = new double[4];
                xy[0] = xl1; xy[1] = yl1;xy[2] = xu1; xy[3] = yu1;
                // use to convert xy to local srid's query box for spatial index.
                log.log( java.util.logging.Level.FINEST,
          "Query box to be transformed from " + def.getSrid() +
           " to " + context.getMasterSRID() +
           "(" + xl1 + "," + yl1 + " " + xu1 + "," + yu1 + ")" );

                // convertMBR maps the master-SRID box to the theme SRID over this connection; a
                // null result ends the load with an empty vector after the connection is closed.
                xy = Util.convertMBR( xy, context.getMasterSRID(),
                                      def.getSrid(), con );
                if( xy == null )
                {
                    log.severe(RSBundle.getMsg("MAPVIEWER-01024"));
          
                    try
                    {
                        if (con != null)
                        {
                            DSUtil.closeDBConnection(con,
                                def.getDataSourceName());
                        }
                    }
                    catch (Exception e1)
                    {
                        log.warning(e1.getMessage());
                    }
                    return dSfV;
                }
                xl1 = xy[0];
                yl1 = xy[1];
                xu1 = xy[2];
                yu1 = xy[3];
                log.log( java.util.logging.Level.FINEST,
                       "Transformed query box:(" + xl1 + "," + yl1 + " " + xu1 + "," + yu1 + ")" );
                tmsrSubstitution = true;
            }
        }

        // Check if theme is within scale limits
        getTheme().setShowLabels(true);
        if ( (scale != Double.POSITIVE_INFINITY) && (scale != Double.NEGATIVE_INFINITY ) ) // not full extent
        {
            // The sub-scale factor is the ratio of box heights after and before transformation, 1
            // when nothing was transformed. Example: a master box 200 high that becomes 100 high
            // in theme units gives 0.5, so a master scale of 1000 is compared as 500.
            double subscale = Math.abs(yu1 - yl1) / Math.abs(yu - yl);
            log.finer("[Master scale] " + scale + " [Theme scale factor] " + subscale);

            double scaleToCompare = scale * subscale;

            if ("RATIO".equals(getTheme().getDecorator().getScaleType()))
            {
                // Ratio type scale is requested:
                // recalculate for the center of the current window
                double xCenter, yCenter;
  
                // For tile requests across SRIDs the ratio scale is taken in the master SRS at the
                // centre of the master box, and the sub-scale is reset to 1 because the master
                // scale applies directly.
                if( context.getMasterSRID() > 0 && def.getSrid() > 0 &&
                                            def.getSrid() != context.getMasterSRID() &&
                                            context.isTileRequest() )
                { // Ratio scale checking is based solely on the device window
                    // and we should be using the Master SRS
                    ss = cache.get(context.getMasterSRID());
                    xCenter = (xl + xu)/2.0;
                    yCenter = (yl + yu)/2.0;
                    subscale = 1.0;
                }
                else
                { // Ratio scale checking is based solely on the device window
                    // (transformed) and the local data SRS
                    xCenter = (xl1 + xu1)/2.0;
                    yCenter = (yl1 + yu1)/2.0;
                }
    
                // For tile requests on geodetic data, use 0,0 as the center.
                if( context.isTileRequest() && ss != null && ss.isGeodetic() )
                {
                    // Geodetic tile requests use 0,0 as centre, so the ratio scale then depends
                    // only on the scale and not on where the tile lies.
                    xCenter = 0.0;
                    yCenter = 0.0;
                }
    
                // ss is the theme SRS or, in the tile case, the master SRS; if it is missing the
                // load ends empty with the connection closed.
                if( ss == null )
                {
                    log.severe(RSBundle.getMsg("MAPVIEWER-01025"));
                    try
                    {
                    if (con != null)
                        DSUtil.closeDBConnection(con, def.getDataSourceName());
                    }
                    catch( Exception e )
                    {
                        log.warning(e.getMessage());
                    }
                    return dSfV;
                }
            
                scaleToCompare = ss.getRatioScale(scale * subscale, new Point2D.Double(xCenter, yCenter));
                log.finer("Ratio scale to compare: " + scaleToCompare);
            }
    
            // Out-of-range scale returns an empty vector; the connection is closed here because
            // this return lies outside the try that owns the finally block.
            if (getTheme().getDecorator().withinScaleLimits(scaleToCompare) == false)
            {
                log.finer("Scale definition for theme " + getTheme().getName() + " is out of range.");
                try
                {
                if (con != null)
                    DSUtil.closeDBConnection(con, def.getDataSourceName());
                }
                catch( Exception e )
                {
                    log.warning( e.getMessage() );
                }
                return dSfV;
            }
    
            // Check Label scale limits here
            if (getTheme().getDecorator().withinLabelScaleLimits(scaleToCompare) == false)
            {
                log.finer("Label Scale definition for theme " + getTheme().getName() +
                          " is out of range. Labels will not be rendered.");
                getTheme().setShowLabels(false);
            }
        }
    
        // For geodetic data sets whose query box is between 1.8 and 120
        // wide, the lower x of the query box is rounded down.
        boolean xseg = (geodetic && (xu1-xl1)>=1.80 &&
                       (xu1-xl1)<120) ? true : false;
    
        // For geodetic boxes at least 1.8 and under 120 wide, flooring the lower x widens the box
        // to a whole number; example: xl1 of -3.7 becomes -4.0, while boxes 0.5 or 150 wide keep
        // their lower x.
        if (xseg)
        {
            xl1 = Math.floor(xl1); // get it rid of the fraction
            log.finest("ptvpxfmfxed: xl=" + xl1);
        }
  
        // Closed in the finally block; the same statement is also published through stmt so abort
        // can cancel it.
        PreparedStatement xstmt = null;
        OracleResultSet ors = null;
        int         count = 0;
        long        t1 = 0, t3 = 0, t4 = 0;
  
        // Save this for top theme query monitoring ...
        // Use it if an exception occurs
        String queryString = null; 
    
        try
        {
            t1 = System.currentTimeMillis();
    
            // The connection enters the decorator's workspace before querying, and the finally
            // block switches it back to LIVE under the same condition.
            if( getTheme().getDecorator().getWorkspaceName() != null )
                gotoWorkspace(con);
    
            // Looked up even when caching mode 3 or a workspace rules out caching; the row loop
            // then ignores it, and it may be null.
            CacheGroup cg = getOrCreateCacheGroup( tmsrSubstitution, context );
    
            // isSpecial classifies the box; for such boxes rotation is skipped, as its log message
            // says of full extent, and the flag is passed to buildQueryString.
            boolean specialRequest = MapMaker.isSpecial(xl1, yl1, xu1, yu1);
    
            // SDO_BOX filter for the query window
            SDOBoxFilter sdoBoxFilter = new SDOBoxFilter(def.getDataSourceName(),
                                                         def.getQueryHelper().getGeomColumn());
    
            boolean isBoxRotated = false;
            log.finest("[ " + def.getName() + " ]" + ":  " + xl1 + "," + yl1
                    + "," + xu1 + "," + yu1);
    
            if (specialRequest && context.getRotation() != 0.0 )
            {
                log.warning("Rotation is currently ignored for full extent.");
            }
            else if( context.getRotation() != 0.0 && false == specialRequest )
            {
                // Angles outside -360 to 360 are logged and ignored; isBoxRotated then stays
                // false, so neither the box nor the geometries are rotated.
                if( context.getRotation() < -360.0 ||
                    context.getRotation() > 360.0 )
                {
                    log.warning("Rotation value must be in between -360 to 360 degrees. ignored");
                }
                else
                {
                    // Same union as in the cached path: the box grows to cover the MBR that
                    // rotateMBR returns, and isBoxRotated makes the row loop rotate each geometry.
                    double[] rmbr = Util.rotateMBR( xl1, yl1, xu1, yu1, context.getRotation() );
      
                    if( rmbr != null )
                    {
                        // set the search window to the outer-bound
                        xl1 = Math.min( rmbr[0], xl1 );
                        yl1 = Math.min( rmbr[1], yl1 );
                        xu1 = Math.max( rmbr[2], xu1 );
                        yu1 = Math.max( rmbr[3], yu1 );
                        log.finest("Rotation angle: " + context.getRotation());
                        log.finest("Search window for rotation: " + xl1 + "," + yl1 + "," + xu1 + "," + yu1);
                        isBoxRotated = true;
                    }
                    else
                        log.info( "Rotated MBR is null. Rotation ignored." );
                }
            }
    
            // The filter box is set after any rotation widening and is expressed in the theme's
            // SRID.
            sdoBoxFilter.setFilterBox(xl1, yl1, xu1, yu1, def.getSrid());
    
            AbstractDBDataSource ds = (AbstractDBDataSource)
            DSManager.get(def.getDataSourceName());
    
            String dbProductVersion = ds.getDbProductVersion();
    
            // A minimum resolution is given to the box filter only when the decorator asks for a
            // minimum feature size in pixels and the database product version string contains one
            // of the listed markers after its first character.
            if( getTheme().getDecorator().getMinimumFeatureSizePx() > 0 &&
                (dbProductVersion.indexOf( " 10.2" ) > 0 ||
                 dbProductVersion.indexOf( " 10.1.0.3" ) > 0 ||
                 dbProductVersion.indexOf( " 10.1.0.4" ) > 0 ||
                 dbProductVersion.indexOf( " 11." ) > 0
                 ))
            {
                // mpp is the smaller of the x and y units per device pixel times the minimum size.
                // Example: a box 1000 by 600 units on a 500 by 400 pixel device gives min(2, 1.5)
                // = 1.5, and a 4 pixel minimum gives 6 units.
                double mpp = Math.min( (xu1-xl1) /
                                           context.getDeviceWindow().getWidth(),
                      (yu1-yl1) /
                           context.getDeviceWindow().getHeight() ) * getTheme().getDecorator().getMinimumFeatureSizePx();
        
                // Geodetic boxes are scaled by PI*6378137/180, about 111319.5 per degree, the arc
                // length of one degree on a sphere of that radius.
                if( geodetic )
                   mpp *= Math.PI * 6378137.0/180.0;
    
                sdoBoxFilter.setMinResoultion(mpp);
            }
    
            String query = def.getQueryHelper().buildQueryString(specialRequest, sdoBoxFilter, context);
            queryString = query;
    
            log.finest("Theme query [ " + def.name + " ]: " + query);
            // The helper binds the filter box and bindingParameters; publishing the statement in
            // stmt before executing lets abort cancel a long executeQuery.
            xstmt = def.getQueryHelper().prepare( (OracleConnection)con, query, sdoBoxFilter, bindingParameters, context);
            stmt = xstmt;
    
            // Set fetch size
            xstmt.setFetchSize(owner.getFetchSize());
            log.finer("[ " + def.getName() + " ] Fetch size: "
                    + xstmt.getFetchSize());
    
            // t3 and t4 bracket executeQuery alone; their difference is the logged sql exec time.
            t3 = System.currentTimeMillis();
    
            ors = (OracleResultSet) xstmt.executeQuery();
    
            t4 = System.currentTimeMillis();
    
            if (ors == null) // exception encountered
                return null;
    
    
            ResultSetMetaData rsmd = ors.getMetaData();
            int ncols = rsmd.getColumnCount();
    
            // Reset so the extent built by extendMbr covers only this load's features.
            mDataExtent = null;
            Proj proj   = context.getProjection();
            Proj.P2 oppositeProjPnt = null;
    
            owner.getDecorator().isReorientLines();
            boolean fastUnpickle = owner.getDecorator().isFastUnpickle();
            boolean simplifiedShapes = owner.getDecorator().isSimplifiedShapes();
            boolean allowNakedPoints = owner.getDecorator().allowNakedPoints;
    
            // Built once per load; null when no styling rule has both a style name and rendering
            // rules, which skips the per-row lookup.
            Hashtable renderingRuleHash = buildRenderingRuleHash();
    
            int rsPosition = -1;
    
            // The abort flag is tested before each fetch, so an abort stops the loop after the
            // current row; rows already gathered are discarded in the finally block.
            for (; (aborted == false) && ors.next();)
            {
                dSf = getNewStyledFeatureInstance();
    
                dSf.setShapeSimplified(simplifiedShapes);
                String  geomKey = ors.getString(1); // Assumes ID column is 1
    
                JSDOGeometry sdg = null;
    
                // For locally transformed geometry, use ID+SRID as cache key
                // instead of just the ID
                String newKey = geomKey;
    
                // Example: ID 17 with master SRID 4000 gives key 174000, so a geometry fetched
                // under substitution is stored apart from one fetched without it.
                if (tmsrSubstitution)
                {
                    newKey += context.getMasterSRID();
                }
    
                // Use the geometry cache unless caching mode is 3 or a workspace is set
                if (def.getCachingMode() != 3 &&
                    cg != null &&
                    getTheme().getDecorator().getWorkspaceName() == null )
                {
                    // A cache hit skips decoding the geometry column; a miss decodes the geometry
                    // and stores it together with its size.
                    sdg = (JSDOGeometry) cg.get(newKey);
    
                    if( sdg ==  null )
                    {
                        sdg = loadGeom(ors, fastUnpickle);
                        if (sdg != null)
                            cg.put(newKey, sdg, sdg.getSize());
                    }
                }
                else // load the geometry from the result set
                {
                    sdg = loadGeom(ors, fastUnpickle);   // using ors for geometry fetch
                }
    
                // Rows whose geometry cannot be loaded are skipped and not counted.
                if (sdg == null)
                {
                    continue;
                }
                if( isBoxRotated )
                {
                    // Rotation centre: with SRID substitution, the centre of the caller's master
                    // box; otherwise the centre of the widened theme box.
                    double xc = 0, yc = 0;
                    if( tmsrSubstitution )
                    {
                        xc = (xl+xu)/2.0;
                        yc = (yl+yu)/2.0;
                    }
                    else
                    {
                        xc = (xl1+xu1)/2.0;
                        yc = (yl1+yu1)/2.0;
                    }
    
                    JGeometry jgg = Util.rotateGeometry( sdg, xc, yc, context.getRotation() );
                    if( jgg == null )
                    {
                        log.finer( "Unable to rotate geometry. Key: " + geomKey );
                        continue;
                    }
                    sdg = JSDOGeometry.recast( jgg );
                    if( sdg == null )
                        continue;
                }

                // Shifted against the context's query window; a null result drops the row.
                jg = context.getSrs().shift(sdg,context.getQueryWindow());
    
                if (jg == null)
                {
                    continue;
                }
    
                // We're projecting if there's a Proj
    
                if (proj !=null)
                {
                    // Features containing the getOpposite point are dropped before projection, and
                    // a failed projection drops the row too.
                    oppositeProjPnt = proj.getOpposite();
                    if (jg.pointInPolygon(oppositeProjPnt.x, oppositeProjPnt.y))
                        continue;
    
                    jg = SRS.proj( jg, proj, 0 );
                    if( jg == null )
                        continue;
                }
    
                // Extend the data extent
                extendMbr(jg.getMBR());
    
                dSf.setGeometry(jg);
                dSf.setID(geomKey);
                // rsPosition counts kept rows only, starting at 0, so it equals the feature's
                // index among the returned rows rather than its row number in the result set.
                rsPosition++;
                dSf.setResultSetPosition(rsPosition);
                dSf.setDataSource(def.getDataSourceName());
                // Columns read per row: 1 ID, 2 geometry, 3 feature style, 4 label text, 5 label
                // style, 6 label flag, 7 rendering rule tag, and 8 onward attributes.
                dSf.setFeatureStyleName(ors.getString(3));
    
                if (ors.getFloat(6) > 0) // label only if column 6 is positive
                {
                    dSf.setLabel(ors.getString(4));
                    dSf.setLabelStyleName(ors.getString(5));
                }
                dSf.setAllowNakedPoints(allowNakedPoints);
    
                // Load attribute columns beyond column 7
                if (ncols > 7)
                    loadAttributeData( ors, dSf, ncols, rsmd );
    
                // Set rendering rule if needed
                if (renderingRuleHash != null)
                {
                    // COLUMN 7: rendering rule index after a 5-character prefix
                    int ruleIdx = Integer.parseInt(ors.getString(7).substring(5));
                    // Example: a column 7 value of five prefix characters followed by 2, for
                    // feature style Roads, looks up ROADS#2, the rules of the styling rule at
                    // position 2; a key with no entry gives null rules, and a non-numeric suffix
                    // throws NumberFormatException, ending the load.
                    dSf.setRenderingRules((RenderingRule[])renderingRuleHash.get( dSf.getFeatureStyleName().toUpperCase()+"#"+ruleIdx));
                }
    
                count++;
    
                dSfV.addElement(dSf);
    
                // Do ad hoc yield at certain counts to improve concurrency
                if (count % YIELD_COUNT == 0)
                {
                    // Thread.yield is static; calling it every YIELD_COUNT rows gives other
                    // threads a chance to run during long loads.
                    Thread.currentThread().yield();
                }
            }
    
            // Load generated graticule here
            if( proj != null && (yu1-yl1) > 45 )
            {
                // A graticule is added only when projecting and the theme box is more than 45
                // units tall; its features carry a Style object instead of a style name and get no
                // ID or result set position.
                Proj.P2 cp = proj.getCenter();
                Graticule g = new Graticule( proj, cp.x, cp.y, 15.0, 3.0, 0 );
                JSDOGeometry sdg[] = g.get();
                Style graticuleStyle = Graticule.getStyle();
                for( int iLoc = 0; iLoc < sdg.length; iLoc++ )
                {
                    dSf = getNewStyledFeatureInstance();
                    dSf.setGeometry( sdg[iLoc] );
                    dSf.setFeatureStyle( graticuleStyle );
                    dSfV.add( dSf );
                }
            }
    
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // Restore workspace to live
            if( getTheme().getDecorator().getWorkspaceName() != null )
            {
                try
                {
                    // Switched back to LIVE whether the load succeeded or not, so the connection
                    // does not stay in the theme's workspace after it is released.
                    Util.gotoWorkspace( con, "LIVE" );
                }
                catch( Exception e )
                {
                    log.warning(e.getMessage());
                }
            }
  
            // Resources are closed in reverse order of opening, each in its own try so one failure
            // does not leave the others open.
            long timeStamp1 = System.currentTimeMillis();
            try
            {
                if (ors != null)
                    ors.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            try
            {
                if (xstmt != null )
                    xstmt.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            try
            {
                if (con != null)
                    DSUtil.closeDBConnection(con, def.getDataSourceName());
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
  
            // Rows gathered before an abort are discarded, so an aborted load returns an empty
            // vector rather than a partial one.
            if (aborted)
                dSfV.clear();
  
            log.info("[ " + def.name + " ] sql exec time: " +
                      (t4-t3) + "ms, total time loading " +
                      count + " features: " + (timeStamp1 - timeStamp) + "ms.");
            
            // Recorded for query monitoring even when the load failed; queryString is still null
            // if the failure came before the query was built.
            TopThemeQueries.add(timeStamp1-timeStamp, getTheme().getName(),
                                getTheme().getDataSourceName(), queryString, 
                                "features loaded = " + count);
        }
  
        return dSfV;
    }
  
    /**
     * Switches the connection to the decorator's workspace, preferring a date, then a saved point,
     * then the plain workspace name. Any failure is logged with its cause and rethrown as a
     * DataException whose message names the workspace and the date or saved point; the cause
     * itself goes only to the log.
     */
    void gotoWorkspace(Connection con) throws DataException
    {
        try
        {
            if( getTheme().getDecorator().getWorkspaceName() != null )
            {
                if( getTheme().getDecorator().getWorkspaceDate() != null )
                    Util.gotoWorkspaceDate( con,
                        getTheme().getDecorator().getWorkspaceName(),
                        getTheme().getDecorator().getWorkspaceDate(),
                        getTheme().getDecorator().getWorkspaceDateFormat(),
                        getTheme().getDecorator().getWorkspaceDateNlsParam(),
                        getTheme().getDecorator().isWorkspaceDateTsWtz() );
                else if( getTheme().getDecorator().getWorkspaceSavedPoint() !=
                    null )
                {
                    Util.gotoWorkspaceSavedPoint( con,
                        getTheme().getDecorator().getWorkspaceName(),
                        getTheme().getDecorator().getWorkspaceSavedPoint() );
                }
                else
                {
                    Util.gotoWorkspace( con,
                        getTheme().getDecorator().getWorkspaceName() );
                }
            }
        }
        catch( Exception e )
        {
            String msg = "Cannot go to workspace " +
                getTheme().getDecorator().getWorkspaceName();
            if( getTheme().getDecorator().getWorkspaceDate() != null )
                msg += ", Date " + getTheme().getDecorator().getWorkspaceDate();
            else if( getTheme().getDecorator().getWorkspaceSavedPoint() != null )
                msg += ", Saved Point " + getTheme().getDecorator().getWorkspaceSavedPoint();
    
            log.log(java.util.logging.Level.SEVERE, msg, e);
            throw new DataException(msg);
        }
    }
  
    /**
     * Returns the geometry cache group for a load: the definition's default group or, with SRID
     * substitution, the group for the master SRID, which the definition is asked to create when
     * absent. A missing group is created without preloading unless caching mode is 3; in mode 3,
     * or when the definition cannot create the SRID group, the result may be null and the caller
     * decodes geometries from the result set.
     */
    CacheGroup getOrCreateCacheGroup( boolean tmsrSubstitution, VisContext context )
    {
        String          cacheGroupName;
        cacheGroupName = def.getCacheGroupName();
  
        if ( tmsrSubstitution ) 
        {
            cacheGroupName = def.getCacheGroupName(context.getMasterSRID());
  
            if ((cacheGroupName == null ) &&
                (def.cachingMode != 3))
            { // Create cache group for given SRSid
                if( !def.createCacheGroup( context.getMasterSRID() ) )
                {
                    log.severe( "Could not create Cache group for SRid = " +
                                context.getMasterSRID() );
                    return null;
                }
  
                cacheGroupName = def.getCacheGroupName(context.getMasterSRID());
            }
        }
  
        CacheGroup cg =
            CacheMgr2.getGroup(def.getCacheSubRegionName(), cacheGroupName);
  
        if ((cg == null) && (def.getCachingMode() != 3))
        {
            CacheMgr2.createGeomGroup(def.getCacheSubRegionName(), cacheGroupName,
                                     0, false);
            cg = CacheMgr2.getGroup(def.getCacheSubRegionName(), cacheGroupName);
        }
  
        return cg;
    }
    
    /**
     * Loads the whole table into a preloaded cache group and the definition's R-tree so later
     * prepareData calls can use fetchFromInMemoryCache. The caching mode is held at 1 during the
     * load, keeping prepareData on the database path, and becomes 2 only on success. On any
     * Exception or OutOfMemoryError it is reset to 1, the default cache group is removed, and a
     * DataException is thrown; CacheMgr2 must be ready before anything starts.
     */
    public void pinAll(VisContext context) throws DataException, SQLException
    {
        if (CacheMgr2.isReady() == false)
        {
            throw new DataException("Cache not available.");
        }
  
        String          query;
        Connection      con = null;
        try
        {
            con = DSUtil.getDBConnection(def.getDataSourceName(), context);
        }
        catch (Exception ex)
        {
            log.severe( "Cannot obtain connection for data source: " + def.getDataSourceName() );
            throw new DataException(ex);
        }
  
        // Use caching mode 1 while loading; mode 2 once all features are pinned
        def.setCachingMode(1);
        // Built as a special request with no spatial filter, the form used for loading the whole
        // table.
        query = def.getQueryHelper().buildQueryString(true, null, context);

        log.finest("loading all: " + def.getName() + "..." );
        
        try
        {
            _loadAllFeatures(con, query);
            def.setCachingMode(2);
        }
        catch (Exception ex)
        {
            log.log(java.util.logging.Level.SEVERE,
                    "*** Exception while pinning theme: " + def.getName(), ex);
            log.warning("*** Will use normal caching scheme for theme: " + def.getName());
            def.setCachingMode(1);
            CacheMgr2.removeGroup(def.getCacheSubRegionName(),
                             def.getCacheGroupName());
            throw new DataException("Exception while pinning theme: "
                            + def.getName(), ex);
        }
        catch (OutOfMemoryError oe)
        {
            log.log(java.util.logging.Level.SEVERE,
                    "*** Reached cache memory limit while pinning theme: " + def.getName(), oe);
            log.warning("*** Will use normal caching scheme for theme: " + def.getName());
            def.setCachingMode(1);
            CacheMgr2.removeGroup(def.getCacheSubRegionName(),
                                 def.getCacheGroupName());
            // A garbage collection is requested after dropping the group so the partly filled
            // cache can be reclaimed.
            System.gc();
            throw new DataException("Exception while pinning theme: "
                                    + def.getName(), oe);
        }
        finally
        {
            try
            {
                if (con != null)
                    DSUtil.closeDBConnection(con, def.getDataSourceName());
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
        }
    }
    
    /**
     * Drops the delegate; accessors report 0 or null until the next load.
     */
    public void destroy()
    {
        if (features != null)
            features.destroy();
        features = null;
    }

    /**
     * Callable from another thread: the flag stops the row loop of loadFeaturesInWindow, and
     * cancelling stmt interrupts a running executeQuery, whose failure reaches prepareData as a
     * DataException. fetchFeatures does not test the flag, so only the cancel affects it.
     */
    public void abort()
    {
        aborted = true;
        try
        {
            if( stmt != null )
                stmt.cancel();
        }
        catch( Exception e )
        {
            log.warning( e.getMessage() );
        }
    }

    /**
     * Returns the features that satisfy the SpatialOp query.
     * The result is not cached.
     *
     * @param  op  The SpatialOp that encapsulates the filter query
     * @param  context  The context in which the features are rendered.
     * @param  hilited  Whether the features are painted with the highlight style
     * @throws Exception
     * @return The Vector of the styled features. 
     */
    public Vector fetchFeatures(SpatialOp op, VisContext context,
                                boolean hilited)
             throws Exception
    {
        // Each call opens and releases its own connection and returns null when none can be
        // obtained; the result is not stored in the delegate, so the accessors still reflect the
        // last prepareData.
        long        timeStamp = System.currentTimeMillis();
        Vector          dSfV = new Vector(128, 128); // The returned vector of
                                                     // StyledFeatures
        StyledFeature   dSf = null;
        boolean         geodetic = false;
        JSDOGeometry    jg = null;
        SRS             ss = null;
  
        SRSCache cache = DSManager.getSRSCache(def.getDataSourceName());
        ss = cache.get(def.getSrid());
        if (ss != null)
        {
            geodetic = ss.isGeodetic();
            ss.getUnit();
        }
        else
        { // srs is not necessary to be specified in all cases
        if (def.getSrid() > 0)
            log.warning( "cannot locate an SRS object for srid: " + def.getSrid() );
        }
    
        Connection      con = null;
        try
        {
            con = DSUtil.getDBConnection(def.getDataSourceName(), context);
        }
        catch (Exception ex)
        {
            log.log(java.util.logging.Level.SEVERE,
                    "Cannot obtain connection for data source: " + def.getDataSourceName(), ex);
            return null;
        }
  
        // Uses the shared stmt field directly so abort can cancel this query.
        stmt = null;
        OracleResultSet ors = null;
        int         count = 0;
        long        t1 = 0, t3 = 0, t4 = 0;
    
        try
        {
            t1 = System.currentTimeMillis();
    
            if( getTheme().getDecorator().getWorkspaceName() != null )
                gotoWorkspace(con);
    
            AbstractDBDataSource ds = (AbstractDBDataSource)
            DSManager.get(def.getDataSourceName());
    
            String dbProductVersion = ds.getDbProductVersion();
    
            boolean tmsrSubstitution = context.getMasterSRID() > 0 && def.getSrid() > 0 &&
                def.getSrid() != context.getMasterSRID() ? true : false;
    
            // The SpatialOp takes the place of the box filter; no scale limits, rotation or
            // minimum feature size are applied in this path.
            String query = def.getQueryHelper().buildQueryString(false, op, context);
    
            log.finest("Theme SpatialOp query [ " + def.name + " ]: " + query);
    
            stmt = def.getQueryHelper().prepare( (OracleConnection)con, query, op, bindingParameters, context);
    
            stmt.setFetchSize(owner.getFetchSize());
            log.finer("Fetch size: " + stmt.getFetchSize());
    
            t3 = System.currentTimeMillis();
    
            ors = (OracleResultSet) stmt.executeQuery();
    
            t4 = System.currentTimeMillis();
    
            if (ors == null) // exception encountered
                return null;
    
    
            ResultSetMetaData rsmd = ors.getMetaData();
            int ncols = rsmd.getColumnCount();
    
            mDataExtent = null;
            Proj proj   = context.getProjection();
            Proj.P2 oppositeProjPnt = null;
    
            owner.getDecorator().isReorientLines();
            boolean fastUnpickle = owner.getDecorator().isFastUnpickle();
            boolean simplifiedShapes = owner.getDecorator().isSimplifiedShapes();
    
            Hashtable renderingRuleHash = buildRenderingRuleHash();
    
            for (; ors.next();)
            {
                dSf = getNewStyledFeatureInstance();
    
                dSf.setShapeSimplified(simplifiedShapes);
                String  geomKey = ors.getString(1); // Assumes ID column is 1
    
                JSDOGeometry sdg = null;
    
                String newKey = geomKey;
    
                if (tmsrSubstitution)
                {
                    newKey += context.getMasterSRID();
                }
    
                // No cache group is consulted here; every geometry is decoded from the result set.
                sdg = loadGeom(ors, fastUnpickle);   // using ors for geometry fetch
    
                if (sdg == null)
                {
                    continue;
                }
    
                jg = context.getSrs().shift(sdg,context.getQueryWindow());
    
                if (jg == null)
                {
                    continue;
                }
    
    
                // We're projecting if there's a Proj
    
                if (proj !=null)
                {
                    oppositeProjPnt = proj.getOpposite();
                    if (jg.pointInPolygon(oppositeProjPnt.x, oppositeProjPnt.y))
                        continue;
    
                    jg = SRS.proj( jg, proj, 0 );
                    if( jg == null )
                        continue;
                }
    
                // Extend the data extent
                double[] xyExtent = jg.getMBR();
                // The extent reads the MBR corners at indices 0,1 and 2,3, whereas extendMbr also
                // handles longer MBRs.
                if (mDataExtent == null)
                    mDataExtent = new Rectangle2D.Double(xyExtent[0], xyExtent[1], 0, 0);
                else
                    mDataExtent.add(xyExtent[0], xyExtent[1]);
                mDataExtent.add(xyExtent[2], xyExtent[3]);
    
                dSf.setGeometry(jg);
                dSf.setID(geomKey);
                dSf.setDataSource(def.getDataSourceName());
    
                // Highlighted results use the definition's highlight style, or the built-in
                // highlight colour style when none is set, and then get no rendering rules.
                if (hilited == false)
                {
                    dSf.setFeatureStyleName(ors.getString(3)); // Assumes F_CODE is column 3
                }
                else
                {
                    // we paint with our own highlight color
                    String highlightStyleName = def.getHighlightStyleName();
                    if (highlightStyleName == null)
                        highlightStyleName = BuiltinStyles.highlightColorStyleName;
                    dSf.setFeatureStyleName(highlightStyleName);
                }
    
                if (ors.getFloat(6) > 0) // label only if column 6 is positive
                {
                    dSf.setLabel(ors.getString(4)); // COLUMN 4: F_NAME
                    dSf.setLabelStyleName(ors.getString(5)); // COLUMN 5: L_CODE
                }
    
                // Load attribute columns beyond column 7
                if (ncols > 7)
                    loadAttributeData( ors, dSf, ncols, rsmd );
    
                // Set rule here
                if (hilited == false && renderingRuleHash != null)
                {
                    // COLUMN 7: rendering rule index after a 5-character prefix
                    int ruleIdx = Integer.parseInt(ors.getString(7).substring(5));
                    dSf.setRenderingRules((RenderingRule[])renderingRuleHash.get( dSf.getFeatureStyleName().toUpperCase()+"#"+ruleIdx));
                }
    
                count++;
    
                dSfV.addElement(dSf);
    
                // Do ad hoc yield at certain counts to improve concurrency
                if (count % YIELD_COUNT == 0)
                {
                    Thread.currentThread().yield();
                }
            }
    
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            // Restore workspace to live
            if( getTheme().getDecorator().getWorkspaceName() != null )
            {
                try
                {
                    Util.gotoWorkspace( con, "LIVE" );
                }
                catch( Exception e )
                {
                    log.warning( e.getMessage() );
                }
            }
  
            long timeStamp1 = System.currentTimeMillis();
            try
            {
                if (ors != null)
                    ors.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            try
            {
                if (stmt != null )
                    stmt.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            try
            {
                if (con != null)
                    DSUtil.closeDBConnection(con, def.getDataSourceName());
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            // Unlike the window path, this load is not reported to TopThemeQueries and its rows
            // are not cleared on abort.
            log.info("[ " + def.name + " ] SpatialOp sql exec time: " +
                      (t4-t3) + "ms, total time loading " +
                      count + " features: " + (timeStamp1 - timeStamp) + "ms.");
        }
  
        return dSfV;
    }

    /**
     * Decodes the geometry from column 2; altUnpickle passes the decorator's fast-unpickle choice
     * to JDBCUtil, and a null result makes callers skip the row.
     */
    private JSDOGeometry loadGeom(ResultSet ors, boolean altUnpickle) throws Exception
    {   
        // The geometry is in column 2
        return JDBCUtil.loadGeometry(ors, 2, altUnpickle);
    }
  
    /**
     * Runs the full-table query, stores each decoded geometry in the default cache group under its
     * plain ID, builds styled features with labels, attributes and rendering rules, and hands them
     * to def.buildRTree. Rows without a geometry are skipped. The connection belongs to pinAll,
     * which closes it; only the result set and statement are closed here.
     */
    private void _loadAllFeatures(Connection con, String query) throws Exception
    {
        log.finest("["+def.name+" loadAll Query] " + query);
        PreparedStatement xstmt = null;
        OracleResultSet ors = null;
        int         count = 0;
        long        t1 = 0, t3 = 0, t4 = 0;
  
        Vector pv = new Vector(1024);
    
        try
        {
            t1 = System.currentTimeMillis();
    
            xstmt = def.getQueryHelper().prepare( (OracleConnection)con, query, null, bindingParameters, null);
  
            xstmt.setFetchSize(owner.getFetchSize());
            log.finer("Fetch size: " + xstmt.getFetchSize());
            
            t3 = System.currentTimeMillis();
    
            ors = (OracleResultSet) xstmt.executeQuery();
    
            ResultSetMetaData rsmd = ors.getMetaData();
            int ncols = rsmd.getColumnCount();
    
            t4 = System.currentTimeMillis();
    
            if (ors == null) // exception encountered
                return;
    
            // An existing default group is reused; a missing one is created with preload set.
            CacheGroup cg =
                CacheMgr2.getGroup(def.cacheSubRegionName, def.getCacheGroupName());
    
            // Create in memory cache
            if (cg == null)
            {
                CacheMgr2.createGeomGroup(def.cacheSubRegionName,
                          def.getCacheGroupName(), 0, true);
                cg = CacheMgr2.getGroup(def.cacheSubRegionName, def.getCacheGroupName());
            }
    
            owner.getDecorator().isReorientLines();
            boolean fastUnpickle = owner.getDecorator().isFastUnpickle();
            boolean simplifiedShapes = owner.getDecorator().isSimplifiedShapes();
    
            Hashtable renderingRuleHash = buildRenderingRuleHash();
    
            for (; ors.next();)
            {
                String geomKey = ors.getString(1); // Assumes ID column is 1
    
                JSDOGeometry sdg = loadGeom(ors, fastUnpickle);
                if (sdg == null)
                    continue;
    
                // Plain IDs serve as keys because pinned data is only read when no SRID
                // substitution is needed.
                cg.put(geomKey, sdg, sdg.getSize());
                StyledFeature dSf = getNewStyledFeatureInstance();
                dSf.setShapeSimplified(simplifiedShapes);
                dSf.setGeometry(sdg);
                dSf.setID(geomKey);
                dSf.setDataSource(def.getDataSourceName());
                dSf.setFeatureStyleName(ors.getString(3)); // Assumes F_CODE is 3
    
                if (ors.getFloat(6) > 0) // label only if column 6 is positive
                {
                    dSf.setLabel(ors.getString(4)); // Assumes label is 4
                    dSf.setLabelStyleName(ors.getString(5)); // Assumes L_CODE
                    // is 5
                }
    
                // Load attribute columns beyond column 7
                if (ncols > 7)
                    loadAttributeData( ors, dSf, ncols, rsmd );
    
                if (renderingRuleHash != null)
                {
                    // COLUMN 7: rendering rule index after a 5-character prefix
                    int ruleIdx = Integer.parseInt(ors.getString(7).substring(5));
                    dSf.setRenderingRules((RenderingRule[])renderingRuleHash.get( dSf.getFeatureStyleName().toUpperCase()+"#"+ruleIdx));
                }
    
                // These features get no result set position, and their geometry is stored
                // untransformed because fetchFromInMemoryCache searches and transforms in theme
                // coordinates per request.
                pv.addElement(dSf);
    
                count++;
    
                // Do ad hoc yield at certain counts to improve concurrency
                if (count % YIELD_COUNT == 0)
                {
                    Thread.currentThread().yield();
                }
            }
        }
        catch (SQLException e)
        {
            throw e;
        }
        finally
        {
            long timeStamp1 = System.currentTimeMillis();
            try
            {
                if (ors != null)
                    ors.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
            try
            {
                if (xstmt != null )
                    xstmt.close();
            }
            catch (Exception e)
            {
                log.warning( e.getMessage() );
            }
    
            log.info("[ "+def.name + ".loadAll ] sql exec time: " +
                      (t4-t3) + "ms, total time loading " +
                      count + " features: " + (timeStamp1 - t1) + "ms.");
            
            TopThemeQueries.add(timeStamp1-t1, getTheme().getName()+"#loadAll", 
                                getTheme().getDataSourceName(), query, 
                                "features loaded = "+count);
        }
  
        // The R-tree is built only after the result set is closed, and not at all when no row
        // produced a feature.
        if( pv.size() > 0 )
            def.buildRTree( pv );
    }
  
    /**
     * Turns result set columns 8 through ncols into Field objects named and typed from the
     * metadata, then splits them into identifiable and renderable attributes. Example: attribute
     * columns A, B, C with identifiable columns B and D, and no styling rule using B, give
     * identifiable [B, null] and renderable [A, C]; if a rule used B, renderable would stay [A, B,
     * C].
     */
    public void loadAttributeData( ResultSet ors,
                                   StyledFeature dSf, int ncols,
                                   ResultSetMetaData rsmd )
        throws SQLException, IOException
    {
        // Capacity ncols-7 is the number of attribute columns; the callers invoke this only when
        // ncols exceeds 7.
        Vector a1v = new Vector(ncols - 7);
  
        for (int loc = 8; loc < ncols+1; loc++)
        {
            Object atr = null;
            String fieldName    = rsmd.getColumnName(loc);
            int    fieldType    = rsmd.getColumnType(loc);
            Field areaField = Util.getFieldFromResultSet(fieldType, ors, loc);
            areaField.setName(fieldName);
            areaField.setSqlType(fieldType);
            a1v.add(areaField);
        }
  
        Field[] fields = def.getIdentifiableColumns();
  
        // If identifiable columns are not defined, all attributes are renderable
        if( fields == null )
        {
            dSf.setRenderableAttributes((Field[]) a1v.toArray(new Field[a1v.size()]));
        }
        else
        { // identifiable attributes are specified
            Field[] iFields = new Field[fields.length];
  
            for (int loc = 0; loc < fields.length; loc++)
            {
                Field iField = fields[loc];
                String iFieldName = iField.getName();
  
                for( int kloc = 0; kloc < a1v.size(); kloc++ )
                {
                    Field oldField = (Field)a1v.get(kloc);
                    if( iFieldName.equalsIgnoreCase( oldField.getName() ) )
                    {
                        iFields[loc] = oldField;
                        // The matched field takes the display name from the identifiable
                        // definition; matching ignores case and stops at the first column with
                        // that name.
                        oldField.setDisplayName( iField.getDisplayName() );
                        // keep it renderable only if a styling rule uses the column
                        if( columnDefinedInStylingRules( iField.getName() ) == false )
                            a1v.remove(kloc);
        
                        // The break right after a removal keeps the shifted list indices from
                        // skipping a field.
                        break;
                    }
                }
            } // end-for-fields
  
            dSf.setIdentifiableAttributes(iFields);
            // Renderable attributes are left unset when every column was identifiable and unused
            // by styling rules.
            if( a1v.size() > 0 )
                dSf.setRenderableAttributes((Field[]) a1v.toArray(new Field[a1v.size()]));
        } // end-if fields != null
    }
  
  /**
   * Creates a geometry cache group for srid, preloaded only in caching mode 2, and records its
   * name in the definition's SRID cache; an SRID already recorded returns at once. The name is
   * recorded even when creation throws, so later calls for that SRID return at once either way.
   */
  public void createCacheGroup(int srid)
    {
    Integer sridKey = new Integer(srid);
        Object obj = def.getSRidCache().get(sridKey);
    
        if (obj != null) {
    log.info("Cache group for SRid " + srid + " already exists.");
            return;
        }
    
    log.finer("Creating a cache group for SRID: " + srid );
  
        // Example: base table ROADS, geometry column GEOM, SRID 4000 and data source DS1 give
        // ROADS_GEOM_4000_PDT_GEOM#DS1.
        String cacheGroupName =
    def.getBaseTable() + "_" + def.getGeomColumn() + "_" + srid + "_PDT_GEOM#" + 
        def.getDataSourceName();
  
        log.finer("Cache group: " + cacheGroupName);
    
        boolean preload = (def.getCachingMode() == 2);
  
        try
        {
            CacheMgr2.createGeomGroup(def.getCacheSubRegionName(),
                            cacheGroupName,
                            0, preload);
        }
        catch (Exception e)
        {
      log.log(java.util.logging.Level.SEVERE,
        "error creating geom cache group.", e);
        }
    
        def.getSRidCache().put(sridKey, cacheGroupName);
    }
    
    /**
     * Sets the styled features.
     * 
     * @param sfv A vector of styled features                  
     *
     */
    public int setStyledFeatures(Vector sfv)
    {
        // Replaces the delegate with one built for owner and returns the vector's size, or 0 for
        // null; prepareData returns this count.
        this.features = new LocalThemeDataProducer(owner);
        this.features.setStyledFeatures(sfv);
    
        return sfv != null ? sfv.size() : 0;
    }

    /**
     * Returns true if colName is defined in the styling rules.
     *
     * @param colName  column to check for
     * @return True if the column found
     */
    private boolean columnDefinedInStylingRules(String colName)
    {
        // Case-insensitive search through the attribute columns of every styling rule; false when
        // there are no rules or no rule lists that column.
        StylingRule[] stylingRules = def.getStylingRules();
        if (stylingRules == null)
        return false;
    
        for (int i = 0; i < stylingRules.length; i++ )
        {
        String[] columnNames = stylingRules[i].getAttributeColumnsAsArray();
        if (columnNames == null)
            continue;
        for (int j = 0; j < columnNames.length; j++)
        {
            String colName1 = columnNames[j];
            if (colName.equalsIgnoreCase(colName1))
            return true;
        }
        }
        return false;
    }

    
    /**
     * Used by the next query this producer prepares.
     */
    public void setBindingParameters( Object[] objects )
    {
    	this.bindingParameters = objects;
    }
    
    public Object[] getBindingParameters()
    {
    	return this.bindingParameters;
    }

    /**
     * Every feature built by this class comes from here, so a subclass can override it to supply a
     * StyledFeature subtype.
     */
    public StyledFeature getNewStyledFeatureInstance()
    {
        return new StyledFeature();
    }
    
    /**
     * Grows mDataExtent to include an MBR; the first MBR starts a zero-size rectangle at its lower
     * corner. The upper corner is at indices 2,3 for a 4-value MBR, otherwise at 3,4. Example: a
     * 6-value MBR 1,2,0,5,7,9 extends the extent to cover 1,2 and 5,7.
     */
    private void extendMbr( double[] mbr )
    {
        if (mDataExtent == null)
            mDataExtent = new Rectangle2D.Double(mbr[0], mbr[1], 0, 0);
        else
            mDataExtent.add(mbr[0], mbr[1]);
        
        if( mbr.length == 4 )
            mDataExtent.add(mbr[2], mbr[3]);
        else
            mDataExtent.add(mbr[3], mbr[4]); // 3D MBR: upper x and y at indices 3 and 4

    }
    
    /**
     * Maps the upper-case style name plus '#' plus the styling rule's position to its rendering
     * rules, the key form the row loops rebuild from columns 3 and 7. Example: rules at positions
     * 0 and 1 for styles Roads and Rivers give ROADS#0 and RIVERS#1; a rule missing either part is
     * left out without renumbering the others. Returns null when nothing was added.
     */
    private Hashtable buildRenderingRuleHash()
    {
        if (def.getStylingRules() == null)
        {
            return null;
        }
        StylingRule[] stylingRules = def.getStylingRules();
        if (stylingRules.length == 0)
        {
            return null;
        }
        Hashtable hash = new Hashtable();
        for (int i = 0; i < stylingRules.length; i ++)
        {
            String styleName = stylingRules[i].getFeatureStyleName();
            RenderingRule[] rules = stylingRules[i].getRenderingRules();
            if (styleName == null || rules == null)
            {
                continue;
            }
            hash.put(styleName.toUpperCase()+"#"+i, rules);
        }
        if (hash.size() == 0)
        {
            return null;
        }
        return hash;
    }
}
