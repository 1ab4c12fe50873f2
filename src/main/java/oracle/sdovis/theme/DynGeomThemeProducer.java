/*
 * Loads the features of a theme defined by a SQL query. prepareData opens a connection for the
 * theme's data source and may switch workspace. It has rewriteQuery add a spatial window filter or
 * reprojection to the query, binds the parameters, runs it, and turns each row into a
 * StyledFeature built from a geometry column or from X/Y columns, plus label, key and attributes.
 * The loaded features are stored in a LocalThemeDataProducer, and the accessor methods delegate to
 * it, returning null or 0 before a load. abort() may run on another thread: it cancels the shared
 * stmt, and prepareData then discards the rows fetched so far.
 */
package oracle.sdovis.theme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.ArrayParameter;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.RenderingRule;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.Proj;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.TopThemeQueries;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;

/**
 * Serves themes whose definition is a DynGeomThemeDefinition; a new instance holds no features
 * until prepareData or one of the setStyledFeatures methods fills it.
 */
public class DynGeomThemeProducer implements ThemeDataProducer {

  private static final Logger log =
    LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
  /**
   * Theme whose data source name, fetch size and decorator settings (workspace, scale limits,
   * simplification) control every load.
   */
  protected Theme owner;
  /**
   * Cast from the owner's definition in the constructors, so a theme carrying any other definition
   * type fails there with ClassCastException.
   */
  private DynGeomThemeDefinition def;
  /**
   * Null until a load yields at least one feature or setStyledFeatures is called; each successful
   * load replaces it, and destroy() sets it back to null.
   */
  LocalThemeDataProducer features;

  /**
   * Written by rewriteQuery only when a window filter is built; getFilter calls indexOf on it, so
   * it must be set before getFilter runs with a positive minimum feature size.
   */
  String dbVersion = null;
  /**
   * Device window width in pixels, set together with viewResY just before getFilter; until then it
   * holds Double.MIN_VALUE, the smallest positive double.
   */
  double viewResX = Double.MIN_VALUE;
  double viewResY = Double.MIN_VALUE;
  /**
   * Bound in array order to placeholder positions 1, 2, … of both the main query and the column
   * probe in rewriteQuery; null means nothing is bound.
   */
  private Object[] bindingParameters = null;
  /**
   * Kept as a field rather than a local so that abort() can cancel the running statement from
   * another thread.
   */
  private PreparedStatement stmt = null;
  /**
   * Volatile so that a write from abort() on another thread is seen by the fetch loop; every
   * prepareData call resets it to false.
   */
  private volatile boolean aborted = false;
  /**
   * The fetch loop yields the thread after every 20 features it adds.
   */
  private static final int YIELD_COUNT = 20;

  /**
   * Private so that no producer can exist without a theme, since def and owner are needed by
   * almost every method.
   */
  private DynGeomThemeProducer() {
  }

  public DynGeomThemeProducer(Theme t) {
    owner = t;
    def = (DynGeomThemeDefinition)t.getDefinition();
  }

  /**
   * Same as the one-argument constructor, but stores the bind values used by every later
   * prepareData call; params may be null.
   */
  public DynGeomThemeProducer(Theme t, Object[] params) {
    owner = t;
    def = (DynGeomThemeDefinition)t.getDefinition();
    bindingParameters = params;
  }

  public Theme getTheme() {
    return owner;
  }

  public int size() {
    return (features != null) ? features.size() : 0;
  }

  public StyledFeature getStyledFeature(int index) {
    return ((features == null) ? null : features.getStyledFeature(index));
  }

  public double[] getDataMBR() {
    return ((features == null) ? null : features.getDataMBR());
  }

  public StyledFeature[] getStyledFeatures() {
    return ((features == null) ? null : features.getStyledFeatures());
  }

  public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D window,
      String themeName) {
    return ((features == null) ? null : features.getSelectedFeaturesAsTheme(window,
        themeName));
  }

  public StyledFeature[] getSelectedFeatures(Rectangle2D window) {
    return ((features == null) ? null : features.getSelectedFeatures(window));
  }

  /**
   * Wraps the given features in a fresh LocalThemeDataProducer; the previous holder is dropped
   * without destroy() being called on it.
   */
  public void setStyledFeatures(StyledFeature[] features) {
    this.features = new LocalThemeDataProducer(getTheme());
    this.features.setStyledFeatures(features);
  }

  public void setStyledFeatures(ArrayList features) {
    this.features = new LocalThemeDataProducer(getTheme());
    this.features.setStyledFeatures(features);
  }

  /**
   * Returns the number of features loaded. It returns 0 when the query is null or not allowed,
   * when rewriteQuery returns null (out of scale range, MBR conversion failure, missing SRS), when
   * no usable spatial columns are found, or when no row survives. Other failures are wrapped in
   * DataException.
   */
  public int prepareData(Rectangle2D window, VisContext ctx) throws DataException {
    aborted = false;
    if (def.getQuery() == null || !Util.isQueryAllowed(def.getQuery())) {
      log.severe("Invalid or null query string.");
      return 0;
    }

    Connection conn = null;
    ResultSet rs = null;
    int cnt = 0;
    Proj p = ctx.getProjection();
    // Rows collect here first and reach features only at the end, so when a load ends with no rows
    // the previously loaded features stay in place.
    ArrayList featureList = new ArrayList(128);

    try {
      // When a workspace is named, a workspace date wins over a savepoint, which wins over the
      // plain workspace; the finally block switches back to LIVE.
      conn = DSUtil.getDBConnection(owner.getDataSourceName(), ctx);
      // Set workspace if it's specified
      if (getTheme().getDecorator().getWorkspaceName() != null) {
        if (getTheme().getDecorator().getWorkspaceDate() != null) {
          Util.gotoWorkspaceDate(conn, getTheme().getDecorator().
                getWorkspaceName(),
                getTheme().getDecorator().getWorkspaceDate(),
                getTheme().getDecorator().getWorkspaceDateFormat(),
                getTheme().getDecorator().getWorkspaceDateNlsParam(),
                getTheme().getDecorator().isWorkspaceDateTsWtz());
        } else if (getTheme().getDecorator().getWorkspaceSavedPoint() != null) {
          Util.gotoWorkspaceSavedPoint(conn, getTheme().getDecorator().
                    getWorkspaceName(),
                    getTheme().getDecorator().getWorkspaceSavedPoint());
        } else {
          Util.gotoWorkspace(conn,
                             getTheme().getDecorator().getWorkspaceName());
        }

      }

      // Timing starts before the query rewrite, so the logged total covers the rewrite, execution
      // and building every feature.
      long tStart = System.currentTimeMillis();
      // A null rewrite means there is nothing to draw at this scale or window, and it is not
      // treated as an error.
      String sql = rewriteQuery(conn, window, ctx);
      if (sql == null) {
        return 0;
      }

      log.finest("[DynGeomTheme] rewritten query:  " + sql);


      stmt = conn.prepareStatement(sql);

      // Positions are one-based, so bindingParameters[0] binds to placeholder 1.
      if (bindingParameters != null) {
        for (int ii = 0; ii < bindingParameters.length; ii++) {
          setBindingVariable(conn, stmt, bindingParameters[ii], ii + 1);
        }
      }
      stmt.setFetchSize(owner.getFetchSize());
      log.finer("Fetch size: " + stmt.getFetchSize());
      long tQueryStart = System.currentTimeMillis();
      rs = stmt.executeQuery();
      long tQueryEnd = System.currentTimeMillis();

      ResultSetMetaData rsMD = rs.getMetaData();

      int hasExtraAttributes = 0;
      int geom_id = 0;
      int label_id = 0;
      int key_id = 0;
      int columns = rsMD.getColumnCount();
      int pointX_id = 0;
      int pointY_id = 0;

      // Column indexes are one-based and 0 means not found; when several columns match a role, the
      // last matching column wins.
      for (int j = 0; j < columns; j++) {

        // Check all columns for the specified geometry column
        String spatialColumnName = def.getSpatialColumn();
        // With no spatial column configured (null, empty or the literal "null"), any column whose
        // type name contains SDO_GEOMETRY becomes the geometry, except in X/Y mode, where types
        // are not checked.
        if (spatialColumnName == null ||
            spatialColumnName.length() <= 0 ||
            spatialColumnName.equals("null")) {

          if (!isXYjdbc()) {
            String s = rsMD.getColumnTypeName(j + 1);
            log.finest("sqlType="+s);
            if (s.indexOf("SDO_GEOMETRY") >= 0) {
              geom_id = j + 1;
            }
          }
        } else {
          if (rsMD.getColumnName(j + 1).equalsIgnoreCase(
              spatialColumnName)) {
            geom_id = j + 1;
          }
        }

        if (def.getLabelColumn() != null &&
            rsMD.getColumnName(j + 1).equalsIgnoreCase(
            def.getLabelColumn())) {
          label_id = j + 1;
        }

        if (def.getKeyColumn() != null &&
            rsMD.getColumnName(j + 1).equalsIgnoreCase(
            def.getKeyColumn())) {
          key_id = j + 1;
        }

        if (def.getPointXColumn() != null &&
            rsMD.getColumnName(j + 1).equalsIgnoreCase(
            def.getPointXColumn())) {
          pointX_id = j + 1;
        }

        if (def.getPointYColumn() != null &&
            rsMD.getColumnName(j + 1).equalsIgnoreCase(
            def.getPointYColumn())) {
          pointY_id = j + 1;
        }
      }

      // A layer needs either a geometry column or both X and Y columns; otherwise nothing is
      // loaded.
      if (geom_id == 0) {
        // geometry is not found in this layer
        if (pointX_id == 0 || pointY_id == 0) {
          // no x,y are found
          log.severe(RSBundle.getMsg("MAPVIEWER-01029") + " [" +
                     getTheme().getName() + "].");
          return 0;
        }
      } else {
        // geometry found in layer
        if (isXYjdbc()) {
          // In X/Y mode a geometry column alone is not enough: both configured coordinate columns
          // must be present in the result.
          if (pointX_id == 0 || pointY_id == 0) {
            // geometry found, but it is not needed. Also,
            // no attributes x,y are found
            log.severe(RSBundle.getMsg("MAPVIEWER-01049") + " [" +
                       getTheme().getName() + "].");
            return 0;
          }
        }
      }

      // Extra attributes exist when the result has more columns than the spatial and label
      // columns. For example, geometry, label and key give 3 columns, more than 2, so the key
      // counts as extra. Geometry, X, Y and label give 4, which is not more than 4.
      if (pointX_id != 0 && pointY_id != 0) {
        // attribute x,y are found in the layer,
        // the geometry column may be present as well.
        // labels are optional

        if (geom_id > 0) {
          // Geometry plus X and Y plus an optional label: more than 4 columns, or more than 3 when
          // there is no label, means extra attributes.
          if (columns > 4 || (label_id == 0 && columns > 3)) {
            hasExtraAttributes = 1;
          }
        } else {
          // Only X and Y plus an optional label: thresholds are 3 with a label and 2 without.
          if (columns > 3 || (label_id == 0 && columns > 2)) {
            hasExtraAttributes = 1;
          }
        }
      } else {
        // geometry is the only spatial column.
        // labels are optional

        if (columns > 2 || (label_id == 0 && columns > 1)) {
          hasExtraAttributes = 1;
        }
      }

      // Rotation applies only for a nonzero angle within [-360, 360] and a finite window, since an
      // infinite window has no centre to rotate around.
      boolean hasRotation = false;
      if ( ctx.getRotation() != 0.0 && ctx.getRotation() >= -360.0 && ctx.getRotation() <= 360.0 ){
          if ( window.getWidth() == Double.POSITIVE_INFINITY ||
                  window.getHeight() == Double.POSITIVE_INFINITY ) {
             log.info("Rotation is currently ignored for full extent.");
          } else {
             log.info("Map rotation: " + ctx.getRotation());
             hasRotation = true;
          }
      }

      log.finer("Retrieving geometries...");
      // Decorator flags are read once before the loop and applied to every feature.
      boolean isShapeSimplified =
          getTheme().getDecorator().isSimplifiedShapes();
      boolean isFastUnpickle = getTheme().getDecorator().isFastUnpickle();
      boolean allowNakedPoints = getTheme().getDecorator().allowNakedPoints;
      // Counts only rows that become features, so the first feature gets position 0 and skipped
      // rows leave no gap in the numbering.
      int RSPosition = -1;
      double x=0.0, y=0.0;
      // Stops early once abort() sets the flag; rows already read are discarded after the finally
      // block.
      while (!aborted && rs.next()) {
        JGeometry jg = null;
        JSDOGeometry jsdoGeom = null;
        // When both X and Y columns are found they are used even if a geometry column also exists.
        // The point is built in the definition's SRID and converted to the master SRID only when
        // both SRIDs are positive and differ; a failed conversion drops the row.
        if(pointX_id != 0 && pointY_id != 0){
          x = rs.getDouble(pointX_id);
          y = rs.getDouble(pointY_id);
          jg = new JGeometry(x,y,def.getSrid());
          if (ctx.getMasterSRID() > 0 &&
              def.getSrid() > 0 &&
               def.getSrid() != ctx.getMasterSRID()) {

            try {
              jg = Util.processSRIDConversion(
                        owner.getDataSourceName(),
                        jg,
                        ctx.getMasterSRID());
              jsdoGeom = JSDOGeometry.recast(jg);
            } catch ( Exception ex ) {
              jsdoGeom = null;
            }
          } else {
            jsdoGeom = JSDOGeometry.recast(jg);
          }
        }else{
          // The geometry column path; the x and y locals stay at their last values (0.0 here),
          // which fillAttributes receives.
          jsdoGeom = JDBCUtil.loadGeometry(
                rs,
                geom_id,
                isFastUnpickle);
        }

        // Rows whose geometry could not be built or converted are skipped and do not advance
        // RSPosition.
        if (jsdoGeom == null) {
          continue;
        }


        // Geometries rotate around the window centre; a window from (0,0) to (10,20) rotates
        // around (5,10). A failed rotation or recast drops the row.
        if ( hasRotation ){
          double midx = window.getMinX();
          double midy = window.getMinY();
          double maxidx = window.getMaxX();
          double maxidy = window.getMaxY();
          midx = (midx+maxidx)/2;
          midy = (midy+maxidy)/2;
          JGeometry tmp = Util.rotateGeometry(jsdoGeom, midx, midy, ctx.getRotation());
          if ( null != tmp ){
              jsdoGeom = JSDOGeometry.recast(tmp);
              if (jsdoGeom == null) {
                continue;
              }
          } else {
              continue;
          }
        }

        // The context SRS may shift the geometry relative to the query window; a null result drops
        // the row.
        jsdoGeom = ctx.getSrs().shift(jsdoGeom, ctx.getQueryWindow());

        if (jsdoGeom == null) {
          continue;
        }

        StyledFeature f = getNewStyledFeatureInstance();
        f.setShapeSimplified(isShapeSimplified);
        f.setRenderingRules(def.getRenderingRules());
        // With a projection, geometries containing the projection's opposite point are dropped
        // before projecting, and a failed projection also drops the row.
        if (p != null) { // check if geometry should be projected.
          Proj.P2 pp = p.getOpposite();
            if (jsdoGeom.pointInPolygon(pp.x, pp.y))
              continue;
          jsdoGeom = SRS.proj(jsdoGeom, p, 0);
          if (jsdoGeom == null) {
            continue;
          }
        }

        f.setGeometry(jsdoGeom);
        f.setDataSource(def.getDataSourceName());

        // set feature style name
        if(def.getRenderingRules()!=null && def.getRenderingRules().length>0)
          f.setFeatureStyleName(def.getRenderingRules()[0].getStyleName());
        else
          f.setFeatureStyleName(def.getFeatureStyleName());
        // The label is read only when a label column was found, so features otherwise keep the
        // default label.
        if (label_id > 0) {
          f.setLabel(rs.getString(label_id));
        }
        f.setLabelStyleName(def.getLabelStyleName());

        // Incremented only here, after every skip test, so the position counts kept features
        // rather than result rows.
        RSPosition++;
        f.setResultSetPosition(RSPosition);

        // The key column value becomes the feature ID and is also passed on as the cached value
        // for an identifiable key attribute.
        if (key_id > 0) {
          f.setID(rs.getString(key_id));
        }

        // Attributes are read only when the row has extra columns or identifiable columns are
        // configured, which avoids per-row field conversion otherwise.
        if (hasExtraAttributes != 0 ||
            def.identifiableColumns != null) {
          fillAttributes(f, rsMD, rs, geom_id, label_id,
                         f.getLabel(),
                         key_id,
                         f.getID(),
                         columns,
                         pointX_id,x,pointY_id,y);
        }

        f.setAllowNakedPoints(allowNakedPoints);
        featureList.add(f);

        cnt++;
        // Gives other threads a turn every 20 features during long fetches.
        if (cnt % YIELD_COUNT == 0) {
          Thread.currentThread().yield(); // Yield for other threads
        }

      }

      log.finer("Read all geometries.");
      long tEnd = System.currentTimeMillis();
      log.info("[" + def.getName() + "] sql exec time: " +
               (tQueryEnd - tQueryStart) +
               "ms, total time loading " + cnt +
               " feature:" + (tEnd - tStart) + "ms");
      // Records the elapsed time, theme, data source and final SQL of each completed load in
      // TopThemeQueries.
      TopThemeQueries.add(tEnd - tStart, this.getTheme().getName(),
                          this.getTheme().getDataSourceName(), sql,
                          "features loaded = " + cnt);
    } catch (Exception _ex) {
      // Report a cancelled statement as an abort rather than an error
      if (_ex.getMessage() != null && _ex.getMessage().indexOf("ORA-01013") > -1) {
        // Keeps the caught exception as the cause so callers can tell a cancelled statement apart
        // from other failures.
        throw new DataException("Aborted by user.", _ex);
      } else {
        log.log(Level.SEVERE, "Error fetching data.", _ex);
        throw new DataException(_ex);
      }
    } finally {
      // Each cleanup step has its own try, so a failure in the workspace reset or a close is
      // logged and does not skip the remaining closes.
      if (getTheme().getDecorator().getWorkspaceName() != null) {
        try {
          Util.gotoWorkspace(conn, "LIVE");
        } catch (Exception nEx_) {
          log.warning(nEx_.getMessage());
        }
      }
      try {
        if (rs != null)
          rs.close();
      } catch (Exception nEx_) {
        log.warning(nEx_.getMessage());
      }
      try {
        if (stmt != null)
          stmt.close();
      } catch (Exception nEx_) {
        log.warning(nEx_.getMessage());
      }
      try {
        if (conn != null)
          DSUtil.closeDBConnection(conn, owner.getDataSourceName());
      } catch (Exception nEx_) {
        log.warning(nEx_.getMessage());
      }
    }

    // Checked after cleanup so that the resources are released even when the load was aborted.
    if (aborted)
      // rs was aborted, cleanup already fetched data
      featureList.clear();

    // Zero rows returns 0 without touching features, so any earlier load's features remain
    // available.
    if (featureList.size() <= 0)
      return 0;

    // The count returned comes from the new holder, which equals cnt unless the load was aborted.
    setStyledFeatures(featureList);
    featureList = null;
    return (features.size());
  }

  /**
   * Passes the post-load step to the feature holder; it does nothing before a successful load.
   */
  public void postPreparation(VisContext ctx) {
    if (features != null)
      features.postPreparation(ctx);
  }

  String getFeatureStyleName() {
    return def.getFeatureStyleName();
  }

  String getLabelStyleName() {
    return def.getLabelStyleName();
  }

  /* Fills the identifiable and renderable attributes of a feature from
     the current row of the result set.
  */
  protected void fillAttributes(StyledFeature fr, ResultSetMetaData rsmd,
                                ResultSet rs, int geom_id, int label_id,
                                String label_cache, int key_id,
                                String id_cache, int columns,
                                int x_id,double x,
                                int y_id,double y)
      throws SQLException, IOException {

    int asize = label_id > 0 ? columns - 2 : columns - 1;
    if (x_id > 0 && y_id > 0) {
      asize = geom_id <= 0 ? (label_id > 0 ? columns - 3 : columns - 2) :
          (label_id > 0 ? columns - 4 : columns - 3);
    }

    // Collects every column that is not the geometry, label, key, X or Y column, in column order.
    // Role indexes of 0 never match because j starts at 1.
    Vector nonUserDefinedAttrs = new Vector();
    for (int j = 1; j < columns + 1; j++) {
      if(!(j==geom_id || j==label_id || j== key_id || j==x_id || j==y_id)){
          Field fd=null;
          String name = rsmd.getColumnName(j);
          int type = rsmd.getColumnType(j);
          fd = Util.getFieldFromResultSet(type, rs, j);
          fd.setName(name);
          fd.setSqlType(type);
          nonUserDefinedAttrs.add(fd);
      }
    }

    // Without identifiable columns, every collected column becomes a renderable attribute.
    Field[] identifiableAttributes = def.getIdentifiableColumns();
    if (identifiableAttributes == null) {
        // all remaining columns become renderable attributes
      Field[] i =
          new Field[nonUserDefinedAttrs.size()];
      i = (Field[])(Field[])nonUserDefinedAttrs.toArray(i);
      fr.setRenderableAttributes(i);
    } else {
      // Slot j of the result matches identifiable column j. Label, key, X and Y names take the
      // cached row values, other names match collected columns case-insensitively, and a name with
      // no match leaves its slot null.
      Field[] allAttribs = new Field[identifiableAttributes.length];
      for (int j = 0; j < identifiableAttributes.length; j++) {
        String att_name = identifiableAttributes[j].getName();
        if (att_name.equalsIgnoreCase(def.getLabelColumn())) {
            Field f = new Field(att_name,label_cache);
            f.setDisplayName(identifiableAttributes[j].getDisplayName());
            allAttribs[j] = f;
        } else if (att_name.equalsIgnoreCase(def.getKeyColumn())) {
            Field f = new Field(att_name,id_cache);
            f.setDisplayName(identifiableAttributes[j].getDisplayName());
            allAttribs[j] = f;
        } else if (att_name.equalsIgnoreCase(def.getPointXColumn())) {
            Field f = new Field(att_name,x);
            f.setDisplayName(identifiableAttributes[j].getDisplayName());
            allAttribs[j] = f;
        } else if (att_name.equalsIgnoreCase(def.getPointYColumn())) {
            Field f = new Field(att_name,y);
            f.setDisplayName(identifiableAttributes[j].getDisplayName());
            allAttribs[j] = f;
        } else {
          for (int jj = 0; jj < nonUserDefinedAttrs.size(); jj++) {
              Field tmpf = (Field)nonUserDefinedAttrs.get(jj);
              if(att_name.equalsIgnoreCase(tmpf.getName())) {
                  tmpf.setDisplayName(identifiableAttributes[j].getDisplayName());
                  allAttribs[j] = tmpf;
                  // keep the attribute renderable only when a rendering
                  // rule uses it
                  if(!this.columnDefinedInRenderingRules(identifiableAttributes[j].getName()))
                      nonUserDefinedAttrs.remove(jj);
                  // The break is needed because remove shifts later elements down, so continuing
                  // the loop would skip one.
                  break;
              }
          }
        }
      }

      fr.setIdentifiableAttributes(allAttribs);
      // Renderable attributes are set only when some remain; if all were moved to identifiable,
      // the feature's renderable attributes are left unset.
      if (nonUserDefinedAttrs.size() > 0) {
          Field[] a =
              new Field[nonUserDefinedAttrs.size()];
          a = (Field[])(Field[])nonUserDefinedAttrs.toArray(a);
          fr.setRenderableAttributes(a);
      }
    }
  }

  /**
   * Returns true when the column name matches, ignoring case, any style column or sub-style column
   * of any rendering rule; with no rules it returns false.
   */
  private boolean columnDefinedInRenderingRules(String columnName) {
      RenderingRule[] rrs = def.getRenderingRules();
      if (rrs == null) {
          return false;
      }
      for (int i = 0; i < rrs.length; i++) {
        String [] sc = rrs[i].getStyleColumns();
        if (sc != null && sc.length > 0) {
            for ( int j = 0; j < sc.length; j++){
                if(columnName.equalsIgnoreCase(sc[j]))
                    return true;
            }
        }
        sc = rrs[i].getSubStyleColumns();
        if (sc != null && sc.length > 0) {
            for ( int j = 0; j < sc.length; j++){
                if(columnName.equalsIgnoreCase(sc[j]))
                    return true;
            }
        }
      }
      return false;
  }
  /**
   * Builds the SQL to run, or returns null to signal no data. Null comes back when MBR conversion
   * fails, when ratio scale mode has no SRS, when the scale is outside the theme's limits, or when
   * the column probe fails. As a side effect it sets the theme's label visibility and the fields
   * read by getFilter.
   */
  protected String rewriteQuery(Connection conn,
                                Rectangle2D window,
                                VisContext ctx) {
    double xl = window.getMinX(), yl = window.getMinY(),
        xh = window.getMaxX(), yh = window.getMaxY();

    boolean reproject = false;
    int srid = def.getSrid();
    SRS srs = null;
    boolean xyRevert = false;
    // The SRS of the definition's SRID decides xyRevert; a geodetic SRS triggers x rounding and
    // the viewport-transform filter form.
    SRSCache sc=DSManager.getSRSCache(owner.getDataSourceName());

    srs = sc.get(srid);
    if(srs != null){
       xyRevert = srs.isGeodetic(); //  revert when geodetic
       srs.getUnit();
    } else {
        if (def.getSrid()>0) {
            log.warning("cannot locate an SRS object for srid: " + def.getSrid());
        }
    }

    // These copies keep the window in master coordinates for the scale factor and for the
    // tile-request ratio-scale centre after xl..yh are converted.
    double unprojected_xl = xl;
    double unprojected_xh = xh;
    double unprojected_yl = yl;
    double unprojected_yh = yh;
    double scale = ctx.getCurrentScale();
    double[] mbr = null;
    // labels are shown unless the label scale limits exclude them below
    getTheme().setShowLabels(true);

    // The window is converted into the theme's SRID only at finite scale, but reproject is set
    // whenever the SRIDs differ, which makes the query wrap the geometry column in a transform.
    if (ctx.getMasterSRID() > 0 && srid > 0 && srid != ctx.getMasterSRID()) {
      if (scale != Double.POSITIVE_INFINITY &&
          scale != Double.NEGATIVE_INFINITY) {
        mbr = new double[4];
        mbr[0] = xl;
        mbr[1] = yl;
        mbr[2] = xh;
        mbr[3] = yh;
        mbr =
            Util.convertMBR(mbr, ctx.getMasterSRID(), srid, conn);
        if ( mbr == null ) {
            log.severe("Conversion of SRIDs returned null.");
            return null;
        }
        xl = mbr[0];
        yl = mbr[1];
        xh = mbr[2];
        yh = mbr[3];
      }
      reproject = true;
    }

    // The factor scales the master scale into theme units. For example, a master window height of
    // 100 converted to height 2 gives factor 0.02, so scale 1000 becomes 20. Without conversion
    // the factor is 1.
    if (scale != Double.POSITIVE_INFINITY &&
        scale != Double.NEGATIVE_INFINITY) {
      // The scale factor is the ratio of the theme's window height
      // to the height of the context's window
      double scaleFactor =
        Math.abs(yh - yl) / Math.abs(unprojected_yh - unprojected_yl);
      log.finer("[Master scale] " + scale + " [Theme scale factor] " +
                scaleFactor);
      double newScale = scale * scaleFactor;
      // In RATIO mode the scale is recomputed by the SRS at a centre point. Tile requests across
      // differing SRIDs use the master SRS at the unconverted centre with factor 1.
      if ("RATIO".equals(getTheme().getDecorator().getScaleType())) {
        double cx, cy;
        if (ctx.getMasterSRID() > 0 && srid > 0 && srid !=
            ctx.getMasterSRID() && ctx.isTileRequest()) {
            SRS masterSrs = sc.get(ctx.getMasterSRID());
            cx = (unprojected_xl + unprojected_xh) / 2;
            cy = (unprojected_yl + unprojected_yh) / 2;
            scaleFactor = 1;
            srs = masterSrs;
        } else {
            cx = (xl + xh) / 2;
            cy = (yl + yh) / 2;
        }
        // Geodetic tiles measure the ratio scale at (0,0) rather than at the window centre,
        // presumably so that every tile at one zoom level gets the same value.
        if ( ctx.isTileRequest() && srs != null && srs.isGeodetic() ){
            // geodetic tiles use the ratio scale at the origin
            cx = 0;
            cy = 0;
        }

        if ( srs == null ){
            log.severe("Theme must have SRS when using ratio scale mode.");
            return null;
        }
        // Ratio scale for this SRS
        newScale = srs.getRatioScale((scale * scaleFactor),
                                     new Point2D.Double(cx, cy));
        log.finer("Ratio scale to compare: " + newScale);
      }

      // Returning null here makes prepareData return 0, so the theme is skipped at this scale.
      if (!getTheme().getDecorator().withinScaleLimits(newScale)) {
          log.finer("Scale definition for theme " + getTheme().getName()
                    + " is out of range.");
          return null;
      }

      // The label scale range only hides labels; features still load.
      if(!getTheme().getDecorator().withinLabelScaleLimits(newScale)){
          log.finer("Label Scale definition for theme " + getTheme().getName() +" is out of range. " +
                  "Labels will not be rendered.");
          getTheme().setShowLabels(false);}

    }

    /* Round down the lower x bound of geodetic windows
     * between 2 and 120 degrees wide.
     */
    boolean roundXm = (xyRevert && xh - xl > 2 &&
                       xh - xl < 120);

    // For example, a geodetic window from 12.7 to 20 is 7.3 wide, so xl becomes 12.0, widening the
    // search window to the west.
    if (roundXm) {
      xl = Math.floor(xl);
      log.finest("jtvpxfmfxed: xl=" + xl);
    }

    log.finest("[ " + def.getName() + " ]:  " +
               xl + "," + yl + "," + xh + "," + yh);

    boolean passthrough = def.isPassthrough();

    // With rotation, the window is widened to the union with the rotated MBR so that features
    // rotating into view are fetched.
    if ( ctx.getRotation() != 0.0 &&
            !def.isPassthrough() &&
            window.getWidth() != Double.POSITIVE_INFINITY &&
            window.getHeight() != Double.POSITIVE_INFINITY){

      mbr = Util.rotateMBR(xl, yl, xh, yh, ctx.getRotation());
      if ( null != mbr ){
        xl = Math.min(mbr[0], xl);
        yl = Math.min(mbr[1], yl);
        xh = Math.max(mbr[2], xh);
        yh = Math.max(mbr[3], yh);
        log.finest("Rotation angle: " + ctx.getRotation());
        log.finest("Search window for rotation: " + xl + "," + yl + "," + xh + "," + yh);
      }
    }

    // The upper-cased copy is used only to detect the placeholder pattern; the original text is
    // what gets returned or wrapped.
    String query = def.getQuery();
    String q = query.toUpperCase();
    // A passthrough definition or an infinite window means no spatial filter is added.
    boolean applyFilter = !passthrough &&
        window.getWidth() != Double.POSITIVE_INFINITY &&
        window.getHeight() != Double.POSITIVE_INFINITY;
    // A query holding the four window ordinates as binding variables
    // gets the window substituted in place instead of a filter.
    if (passThruWithFilterParams(q)) {
        // This check runs before the applyFilter test, so such queries get the window values even
        // in passthrough mode.
        return substituteFilterParams(query, xl, yl, xh, yh);
    } else if (!applyFilter) {
      // Without a filter, the query is returned unchanged unless geometry-column mode also needs
      // reprojection.
      if (!reproject  || isXYjdbc()) {
        return query;
      } 
    }

    String filter = null;
    // This is the only place viewResX, viewResY and dbVersion are set, and getFilter reads them
    // right after.
    if (applyFilter) {
      double[] rD = new double[2];

      rD[0] = ctx.getDeviceWindow().getWidth();
      rD[1] = ctx.getDeviceWindow().getHeight();
      viewResX = rD[0];
      viewResY = rD[1];
      this.dbVersion = Util.getDBVersion(conn);

      log.finer("View ResX: " + viewResX + " View resY: " + viewResY);
      log.finer("Database Version: " + dbVersion);

      filter = getFilter(def.getSpatialColumn(),
                         def.getSrid(),
                         xl, yl, xh, yh,
                         def.is9i(),
                         xyRevert);
    }
    StringBuffer newQuery = new StringBuffer();


    // The probe wraps the query with rownum < 1 to get its column list without rows. The spatial
    // column is rewritten as sdo_cs.transform(COL,masterSRID) COL, keeping the original name so
    // prepareData still finds it. For example, it yields "select ID, sdo_cs.transform(GEOM,M) GEOM
    // FROM ( q ) WHERE filter".
    if (reproject  && !isXYjdbc()) {
        newQuery.append("select ");
        String tmpQuery="SELECT * FROM ( "+query+" ) WHERE rownum < 1";
        // retrieve the column names so that the spatial column can be
        // wrapped in sdo_cs.transform()
        ResultSet tmprs = null;
        PreparedStatement tmpStmt = null;
        try {
            tmpStmt = conn.prepareStatement(tmpQuery);
            if (bindingParameters != null) {
                for (int ii = 0; ii < bindingParameters.length; ii++) {
                    setBindingVariable(conn, tmpStmt, bindingParameters[ii], ii + 1);
                }
            }
            tmprs = tmpStmt.executeQuery();
            ResultSetMetaData tmpResultSetMetaData = tmprs.getMetaData();
            int columns2 = tmpResultSetMetaData.getColumnCount();

            for (int j = 1; j <= columns2; j++) {
                if(j>1){
                    newQuery.append(", ");
                }

                String columnName = tmpResultSetMetaData.getColumnName(j);
                String spatialColumn = def.getSpatialColumn();
                if (spatialColumn == null || spatialColumn.length() <= 0 ||
                    spatialColumn.equals("null")) {
                    // With no spatial column configured, every column whose type name contains
                    // SDO_GEOMETRY is wrapped.
                    if (tmpResultSetMetaData.getColumnTypeName(j).indexOf("SDO_GEOMETRY") >= 0)
                        spatialColumn = columnName;
                }
                if(columnName.equalsIgnoreCase(spatialColumn)){
                    newQuery.append("sdo_cs.transform("+spatialColumn+","+ctx.getMasterSRID()+") "
                                +spatialColumn);
                }else{
                    newQuery.append(columnName);
                }
            }
        }catch(Exception e){
            // A probe failure returns null, so prepareData loads nothing for this request.
            if (applyFilter)
                log.warning("Exception while retrieving column names:\n"+e);
            else
                log.warning("Exception while retrieving attribute names: "+e);
            return null;
        }finally{
            // The probe statement and result set are closed here on both the success and failure
            // paths.
            try{
                if(tmprs!=null)
                    tmprs.close();

            }catch(Exception ee){log.warning(ee.getMessage());}
            try{
                if(tmpStmt!=null)
                   tmpStmt.close();
            }catch(Exception ee){log.warning(ee.getMessage());}
        }
        String ret_value;
        if (applyFilter) {
            ret_value = newQuery+" FROM ( "+query+" ) WHERE "+filter;
            log.finest("[" + def.getName() + "] Query changed: " +
                       ret_value );
        } else {
            ret_value = newQuery+" FROM ( "+query+" )";
            log.finest("Query changed: " + ret_value);
        }
        return ret_value;

    } else if (!isXYjdbc() ) {
        // Reached only when a filter was built, because unfiltered geometry queries without
        // reprojection returned earlier.
        return "SELECT * FROM ( "+query+" ) WHERE "+filter;

    } else {
        // X/Y mode applies inclusive range tests on the two coordinate columns, such as "LON >=
        // 1.0 and LON <= 2.0 and LAT >= …". This branch is also reached only when the filter
        // applies.
        String str = "";
        str += ""+def.getPointXColumn()+" >= "+xl+" and "+
                   def.getPointXColumn()+" <= "+xh+" and "+
                   def.getPointYColumn()+" >= "+yl+" and "+
                   def.getPointYColumn()+" <= "+yh;

        return "SELECT * FROM ( "+query+" ) WHERE "+str;
    }

  }

  /**
   * Generates a filter string using the specified environment variables set
   * in this class instance.
   * environment variables: viewResX, viewResY, dbVersion.
   *
   */

  final String getFilter(String column, int srid, double xl, double yl,
                         double xh, double yh, boolean is9i,
                         boolean geod_srid) {

    // The result has the form "MDSYS.SDO_FILTER(col, window, 'params') = 'TRUE'", to be appended
    // after WHERE.
    StringBuffer tmp = new StringBuffer(256);
    String querytype = "'querytype=WINDOW'";

    // A min_resolution parameter is added only when a minimum pixel size is set and dbVersion
    // contains one of the listed markers after its first character.
    if (getTheme().getDecorator().getMinimumFeatureSizePx() > 0 &&
        ( this.dbVersion.indexOf(" 10.2") > 0 ||
          this.dbVersion.indexOf(" 10.1.0.3") > 0 ||
          this.dbVersion.indexOf(" 10.1.0.4") > 0 ||
          this.dbVersion.indexOf(" 11.") > 0
         )
      ) {
      // Converts pixels to ground units using the finer axis. For example, 1000 units over 500 px
      // gives 2 per px, and 400 over 400 gives 1; the minimum is 1, so 3 px becomes 3 units.
      double minFeatureSize = (Math.min((xh - xl) / viewResX,
                                        (yh - yl) / viewResY))*
                              getTheme().getDecorator().getMinimumFeatureSizePx();

      if( geod_srid ) {
          // Approximate degrees to meters.
          minFeatureSize *= Math.PI * 6378137 / 180;
      }
      querytype = "'min_resolution="+minFeatureSize+" querytype=WINDOW'";
    }

    // For 9i with a geodetic SRID, the window is built with SRID 0 and passed through
    // VIEWPORT_TRANSFORM with the theme SRID.
    if (is9i && geod_srid) {
        tmp.append("MDSYS.SDO_FILTER(" + column + ", ");
        tmp.append(
            "MDSYS.SDO_CS.VIEWPORT_TRANSFORM(");
        tmp.append(
            "MDSYS.SDO_GEOMETRY( 2003, 0, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(").
            append(xl).append(",").append(yl).append(",").append(xh).append(",").
            append(yh).append("))").
            append(", ").append(srid).append(" ), ").append(querytype).append(
            ") = 'TRUE'");
    } else {
        // Otherwise the window is an optimized two-corner rectangle (element info 1, 1003, 3) in
        // the theme SRID, written as NULL when the SRID is 0.
        tmp.append("MDSYS.SDO_FILTER(").append(column).append(", ");
        tmp.append("MDSYS.SDO_GEOMETRY(2003, ");
        if (srid == 0)
          tmp.append("NULL");
        else
          tmp.append(srid);
        tmp.append(
            ", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY("
            + xl + "," + yl + "," + xh + "," + yh + ")), " + querytype +
            ") = 'TRUE'");
    }

    return tmp.toString();
  }

  /**
   * True when the query contains SDO_ORDINATE_ARRAY and the span from the first to the last '?'
   * splits into tokens whose first four are '?'. For example, "(?, ?, ?, ?)" gives the span "?, ?,
   * ?, ?". With fewer than four tokens, nextToken throws, which is logged and returns false.
   */
  final boolean passThruWithFilterParams(String query) {
    if (query.indexOf("SDO_ORDINATE_ARRAY") == -1) {
        return false;
    }

    int i = query.indexOf("?");
    if (i == -1) {
        return false;
    }

    try {
        query =
          query.substring(i, query.lastIndexOf("?") + 1);

        StringTokenizer st = new java.util.StringTokenizer(query, ", \n\t\r\f");
        String s = st.nextToken();
        if (!s.equals("?")) {
            return false;
        }
        s = st.nextToken();
        if (!s.equals("?")) {
            return false;
        }

        s = st.nextToken();
        if (!s.equals("?")) {
            return false;
        }

        s = st.nextToken();
        if (!s.equals("?")) {
            return false;
        }

    } catch (Exception _ex) {
        // failure indicates not a passthru query
        log.severe(RSBundle.getMsg("MAPVIEWER-01030"));
        return false;
    }

    return true;
  }

  /**
   * Replaces everything from the first '?' to the last '?' with the four window values. For
   * example, "(?, ?, ?, ?))" with 0, 0, 10, 10 becomes "(0.0, 0.0, 10.0, 10.0))".
   */
  final String substituteFilterParams(String query, double xl, double yl,
                                      double xh, double yh) {
      StringBuffer sb = new StringBuffer(query.length() + 50);

      int i = query.indexOf("?");
      if (i == -1) {
          return query;
      }
      int j = query.lastIndexOf("?");
      if (j == -1) {
          return query;
      }

      sb.append(query.substring(0, i));
      sb.append("" + xl + ", " + yl + ", " + xh + ", " + yh);
      sb.append(query.substring(j + 1));
      return sb.toString();
  }

  /**
   * Releases the held features; a later prepareData can load again into this producer.
   */
  public void destroy() {
    if (features != null)
      features.destroy();
    features = null;
  }

  /**
   * The flag is set before the cancel so that the fetch loop stops even if cancel fails or no
   * statement is running yet; a cancel error is only logged.
   */
  public void abort() {
    aborted = true;
    try {
      if (stmt != null)
        stmt.cancel();
    } catch (Exception _ex) {
      log.warning(_ex.getMessage());
    }
  }

  /**
   * Chooses the JDBC setter by the value's runtime type. A type not listed throws
   * IllegalArgumentException, and a null param matches no branch, so the getClass call throws
   * NullPointerException.
   */
  public static void setBindingVariable(Connection conn,
                                        PreparedStatement ps,
                                        Object param, int bindIndex) throws
      SQLException,
      IllegalArgumentException {
    if (param instanceof String)
      ps.setString(bindIndex, (String)param);
    else if (param instanceof Integer)
      ps.setInt(bindIndex, ( (Integer)param).intValue());
    else if (param instanceof Double)
      ps.setDouble(bindIndex, ( (Double)param).doubleValue());
    else if (param instanceof Float)
      ps.setFloat(bindIndex, ( (Float)param).floatValue());
    else if (param instanceof Long)
      ps.setLong(bindIndex, ( (Long)param).longValue());
    else if (param instanceof Short)
      ps.setShort(bindIndex, ( (Short)param).shortValue());
    else if (param instanceof Byte)
      ps.setByte(bindIndex, ( (Byte)param).byteValue());
    else if (param instanceof BigDecimal)
      ps.setBigDecimal(bindIndex, (BigDecimal)param);
    else if (param instanceof byte[])
      ps.setBytes(bindIndex, (byte[])param);
    else if (param instanceof java.sql.Date)
      ps.setDate(bindIndex, (java.sql.Date)param);
    else if (param instanceof java.sql.Time)
      ps.setTime(bindIndex, (java.sql.Time)param);
    else if (param instanceof java.sql.Timestamp)
      ps.setTimestamp(bindIndex, (java.sql.Timestamp)param);
    else if (param instanceof ArrayParameter)
      ps.setArray(bindIndex,
                  ((ArrayParameter)param).createSQLArray(conn));
    else if (param instanceof JGeometry) {
      JGeometry jg = ( (JGeometry)param );

      // Circles in a geodetic SRID are converted to line segments before being stored for binding.
      if (Util.isGeodetic(jg.getSRID()) && jg != null && jg.isCircle()) {
          jg = Util.linearizeCircle(jg);
      }
      // The geometry is converted into a database object using descriptors built from the same
      // connection.
      ps.setObject(bindIndex, JGeometry.store(jg, conn, Util.createDBGeomDescriptors(conn)));
    } else {
      throw new IllegalArgumentException("Binding data type not supported:" +
                                         param.getClass().toString());
    }
  }

  /**
   * Takes effect on the next prepareData call, for both the main query and the column probe.
   */
  public void setBindingParameters(Object[] bindingParameters) {
    this.bindingParameters = bindingParameters;
  }

  public Object[] getBindingParameters() {
    return bindingParameters;
  }

  /**
   * A hook that subclasses can override to supply their own StyledFeature subtype for every loaded
   * row.
   */
  public StyledFeature getNewStyledFeatureInstance() {
    return new StyledFeature();
  }

  /**
   * X/Y mode requires both coordinate column names to be non-blank after trimming; one name alone
   * is not enough.
   */
  public boolean isXYjdbc() {
    if (this.def.getPointXColumn() == null ||
         this.def.getPointXColumn().trim().length() < 1 ||
         this.def.getPointYColumn() == null ||
         this.def.getPointYColumn().trim().length() < 1 ) {
        return false;
    }
    return true;
  }
}
