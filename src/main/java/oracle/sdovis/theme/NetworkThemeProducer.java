/*
 * Turns a spatial network theme definition into styled features for one map request. prepareData
 * opens a database connection, switching to the workspace the theme's decorator names if there is
 * one. It checks the network type, maps the query window into the theme's SRID and checks scale
 * limits. It then gathers link, path, shortest-path, within-cost and node features, in that order,
 * into one shared list, passing a running count through each helper. The rewrite and
 * query-building helpers turn the definition's SQL into window-filtered, optionally transformed
 * statements, and the process helpers rotate, shift and project each fetched geometry before
 * appending a StyledFeature. Fields set early in prepareData (visSRID, dbVersion, view resolution,
 * the sw* search window, applyRotation) are read by those helpers, so they rely on prepareData
 * having set them first; the finished list goes to a LocalThemeDataProducer, to which every read
 * accessor delegates.
 */
package oracle.sdovis.theme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.SphereCG;
import oracle.mapviewer.share.SizeDefinition;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.CacheMgr2;
import oracle.sdovis.DataException;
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
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.network.Link;
import oracle.spatial.network.MBR;
import oracle.spatial.network.Network;
import oracle.spatial.network.NetworkFactory;
import oracle.spatial.network.NetworkManager;
import oracle.spatial.network.Path;

/**
 * NetworkThemeProducer produces the styled features of a spatial network theme.
 * This class implements interface oracle.sdovis.theme.ThemeDataProducer
 * 
 * @see oracle.sdovis.theme.ThemeDataProducer
 * @see oracle.sdovis.theme.NetworkThemeDefinition
 */
public class NetworkThemeProducer implements ThemeDataProducer {

	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

	/**
	 * Number of features between calls to Thread.yield in the fetch loops; with 20 the thread
	 * yields after the 20th, 40th, 60th feature and so on.
	 */
	private static final int YIELD_COUNT = 20;

	/**
	 * Theme being produced; its decorator supplies workspace settings, scale and label limits, the
	 * minimum feature size and the unpickle option, and the theme itself supplies the fetch size.
	 */
	protected Theme owner;

	/**
	 * Definition cast from the owner in the constructor; every query, style name, column name and
	 * network setting used here is read from it.
	 */
	protected NetworkThemeDefinition def;

	/**
	 * Holds the finished features after a prepareData call that found at least one; it stays null
	 * until then, which is why the accessors below return null or 0.
	 */
	LocalThemeDataProducer features;

	/**
	 * Master SRID of the current request, set in prepareData and written into every
	 * sdo_cs.transform call the rewrite helpers build.
	 */
	int           visSRID = 0;
	/**
	 * Database version string read in prepareData; getFilter searches it for version markers
	 * before adding a min_resolution hint, so getFilter must not run before it is set.
	 */
	String        dbVersion = null;
	/**
	 * Device window width and height in pixels; getFilter divides the window extent by them to get
	 * map units per pixel.
	 */
	double        viewResX = Double.MIN_VALUE;
	double        viewResY = Double.MIN_VALUE;
	/**
	 * Bounds of the search window; their centre ((swxl+swxh)/2, (swyl+swyh)/2) is the pivot every
	 * Util.rotateGeometry call here uses.
	 */
	double        swxl = Double.MIN_VALUE;
	double        swxh = Double.MAX_VALUE;
	double        swyl = Double.MIN_VALUE;
	double        swyh = Double.MAX_VALUE;
	/**
	 * True only when prepareData accepted a non-zero rotation and Util.rotateMBR returned a
	 * window; each process helper then rotates geometries before shifting them.
	 */
	boolean       applyRotation = false;

	/**
	 * The owner's definition must be a NetworkThemeDefinition, or the cast below throws
	 * ClassCastException.
	 */
	public NetworkThemeProducer(Theme owner) {
		this.owner = owner;
		def = (NetworkThemeDefinition)owner.getDefinition();
	}

	public Theme getTheme() {
		return owner;
	}

	public void destroy() { }

	public void abort() { }

	/**
	 * Wraps the array in a fresh LocalThemeDataProducer, replacing any features held from an
	 * earlier call.
	 */
	public void setStyledFeatures(StyledFeature[] feature) {
		this.features = new LocalThemeDataProducer(getTheme());
		this.features.setStyledFeatures(feature);
	}

	/**
	 * Returns the number of features prepared, or 0 when the definition is unsupported, the window
	 * cannot be converted, the scale is out of range or nothing is found. Database failures after
	 * the connection opens become DataException. Once the workspace switch has succeeded, each
	 * early return and exception path below switches back to the LIVE workspace before closing the
	 * connection.
	 */
	public int prepareData(Rectangle2D extent, VisContext context)
		throws DataException {

		// Only the SPATIAL category with SDO_GEOMETRY or LRS_GEOMETRY geometry is handled; any
		// other combination logs and returns 0 before a connection is opened.
		if (def.getNetworkCategory() == null) {
			log.severe(RSBundle.getMsg("MAPVIEWER-01043"));
			return 0;
		} else if (def.getGeometryType() == null) {
			log.severe(RSBundle.getMsg("MAPVIEWER-01044"));
			return 0;
		} else if (!def.getNetworkCategory().equals("SPATIAL") || 
			         (!def.getGeometryType().equals("SDO_GEOMETRY") && 
				        !def.getGeometryType().equals("LRS_GEOMETRY"))) {
			log.warning("Only 'SPATIAL' networks of type 'SDO_GEOMETRY'  or 'LRS_GEOMETRY' are supported in this version.");
			return 0;
		}

		Connection conn = null;

		try {
			// Any failure getting the connection is replaced by a DataException with a fixed
			// message; the original exception is not attached.
			conn = DSUtil.getDBConnection(def.getDataSourceName(), context);
		} catch(Exception dbe) {
			throw new DataException("Cannot obtain a connection to database.");
		}

		// The connection moves to the named workspace before any query runs, preferring a
		// workspace date, then a saved point, then the plain workspace.
		if (getTheme().getDecorator().getWorkspaceName() != null) {

			try {

				if (getTheme().getDecorator().getWorkspaceName() != null) {

					if (getTheme().getDecorator().getWorkspaceDate() != null) {
				
						Util.gotoWorkspaceDate(conn, getTheme().getDecorator().getWorkspaceName(), getTheme().getDecorator().getWorkspaceDate(), getTheme().getDecorator().getWorkspaceDateFormat(),
																	 getTheme().getDecorator().getWorkspaceDateNlsParam(), getTheme().getDecorator().isWorkspaceDateTsWtz());

					} else if (getTheme().getDecorator().getWorkspaceSavedPoint() != null) {

						Util.gotoWorkspaceSavedPoint(conn, getTheme().getDecorator().getWorkspaceName(), getTheme().getDecorator().getWorkspaceSavedPoint());

					} else {

						Util.gotoWorkspace(conn, getTheme().getDecorator().getWorkspaceName());

					}

				}

			} catch (Exception e) {

				// If the switch fails, the message names the workspace and the date or saved point
				// that was tried, the connection is closed and a DataException ends the call.
				String Msg = "Cannot go to workspace " + getTheme().getDecorator().getWorkspaceName();
						
				if (getTheme().getDecorator().getWorkspaceDate() != null) {
					Msg += ", Date " + getTheme().getDecorator().getWorkspaceDate();
				} else if (getTheme().getDecorator().getWorkspaceSavedPoint() != null) {
					Msg += ", Saved Point " + getTheme().getDecorator().getWorkspaceSavedPoint();
				}

				log.log(Level.SEVERE, Msg, e);

				try {
					if (conn != null) {
						DSUtil.closeDBConnection(conn, def.getDataSourceName());
					}
				} catch(Exception x) {
				}

				throw new DataException(Msg);

			}

		}

		visSRID = context.getMasterSRID();

		ResultSet           rs = null;
		PreparedStatement   pst = null;
		int                 count = 0;
		// Lines, paths and node points collect in styledfeatures; direction markers collect in
		// arrows and are appended only at the very end.
		ArrayList           styledfeatures = new ArrayList(128);
		ArrayList           arrows = new ArrayList(128);

		// The theme SRID's SRS decides whether the data is geodetic; a positive SRID with no
		// cached SRS only logs a warning, and the data is then treated as non-geodetic.
		SRSCache cache = DSManager.getSRSCache(def.getDataSourceName());
		SRS srs = cache.get(def.getSrid());
		boolean geodetic = false;

		if (srs != null) {
			geodetic = srs.isGeodetic();
			srs.getUnit();
		} else if (def.getSrid() > 0) {
			// Something is wrong, report it.
			log.warning("cannot locate an SRS object for srid: " + def.getSrid());
		}

		boolean transformed = false;

		// xmin..ymax start as the request window in master-SRID units and may be replaced by the
		// theme-SRID window below; x_min..y_max keep the untransformed master window.
		double xmin = extent.getMinX();
		double ymin = extent.getMinY();
		double xmax = extent.getMaxX();
		double ymax = extent.getMaxY();

		double  x_min = xmin;
		double  x_max = xmax;
		double  y_min = ymin;
		double  y_max = ymax;

		// An infinite current scale marks a full-extent request; it skips both the window
		// conversion and the scale-limit checks.
		double  scale = context.getCurrentScale();

		// Labels are on by default and are turned off only by the label scale check below.
		getTheme().setShowLabels(true);

		/*
		** Transform query window to themes-SRID
		*/
		
		if (context.getMasterSRID() > 0 && def.getSrid() > 0 && 
				def.getSrid() != context.getMasterSRID()) {

			// Runs only when both SRIDs are positive and differ. Predefined themes get link and
			// node cache groups for the master SRID, so transformed geometries are cached apart
			// from untransformed ones.
			if (def.isPredefined()) {
				def.createLinkCacheGroup(context.getMasterSRID());
				def.createNodeCacheGroup(context.getMasterSRID());
			}

			// For full extent nothing is converted, yet transformed is still set, so the queries
			// still wrap geometry columns in sdo_cs.transform.
			if (scale == Double.POSITIVE_INFINITY || 
						scale == Double.NEGATIVE_INFINITY) {

				/*
				* Full Extent
				*/
				transformed = true;
					
			} else {

	      // inMBR is ordered xmin, ymin, xmax, ymax, and Util.convertMBR returns the theme-SRID
	      // MBR in that same order.
	      double[] inMBR = new double[4];
			 
			  inMBR[0] = xmin;
				inMBR[1] = ymin;
				inMBR[2] = xmax;
				inMBR[3] = ymax;

				// convert MBR from master-srid to theme-SRID

				double[] outMBR = Util.convertMBR(inMBR, 
																					context.getMasterSRID(), def.getSrid(),
																					conn);
				// A window that cannot be converted yields 0 features instead of an exception.
				if (outMBR == null) {
					log.severe(RSBundle.getMsg("MAPVIEWER-01024"));
					if (getTheme().getDecorator().getWorkspaceName() != null) {
						try {
							Util.gotoWorkspace(conn, "LIVE");
						} catch(Exception sqle) { 
							log.warning(sqle.getMessage());
						}
					}
					try {
						if (conn != null) {
							DSUtil.closeDBConnection(conn, def.getDataSourceName());
						}
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
					return 0;
				}

				xmin = outMBR[0];
				ymin = outMBR[1];
				xmax = outMBR[2];
				ymax = outMBR[3];

				transformed = true;

			}

	  }

		if (scale != Double.POSITIVE_INFINITY && 
					scale != Double.NEGATIVE_INFINITY) {

			// Ratio of theme-window height to master-window height, used to express the master
			// scale in theme units. A master window 10 high that maps to a theme window 20 high
			// gives 2; without a conversion both heights match and the factor is 1.
			double scaleFactor = Math.abs( ymax - ymin) / Math.abs( y_max - y_min);

			log.finest("[Master scale] " + scale + " [Scale factor for theme " + getTheme().getName() + "] " + scaleFactor);

			double compareScale = scale * scaleFactor;

			// For the RATIO scale type the scaled value is turned into a ratio scale by
			// srs.getRatioScale at a reference point, normally the centre of the theme window.
			if ("RATIO".equals(getTheme().getDecorator().getScaleType())) {
		
				double mx = 0;
				double my = 0;
		
				// Tile requests across different SRIDs switch to the master SRS and the master
				// window centre, and scaleFactor becomes 1 so the master scale is used unchanged.
				if (context.getMasterSRID() > 0 && def.getSrid() > 0 && 
						def.getSrid() != context.getMasterSRID() && context.isTileRequest()) {
					srs = cache.get(context.getMasterSRID());
					mx = (x_min+x_max)/2;
					my = (y_min+y_max)/2;
					scaleFactor = 1;
				} else {
					mx = (xmin+xmax)/2;
					my = (ymin+ymax)/2;
				}

				if (context.isTileRequest()) {
					if (srs != null && srs.isGeodetic()) {
						// geodetic tiles use the origin as reference point
						mx = my = 00;
					}
				}
		
				// With no SRS no ratio scale can be computed, so the request yields 0 features.
				if (srs == null) {
					log.severe(RSBundle.getMsg("MAPVIEWER-01025"));
					if (getTheme().getDecorator().getWorkspaceName() != null) {
						try {
							Util.gotoWorkspace(conn, "LIVE");
						} catch(Exception sqle) { }
					}
					try {
						if (conn != null) {
							DSUtil.closeDBConnection(conn, def.getDataSourceName());
						}
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
					return 0;
				}
		
				compareScale = srs.getRatioScale(scale * scaleFactor, new Point2D.Double(mx, my));
		
				log.finer("Ratio scale to compare: " + compareScale);

			}

			// Outside the theme's scale limits nothing is fetched and 0 is returned.
			if (!getTheme().getDecorator().withinScaleLimits(compareScale)) {
				log.warning("Scale definition for theme " + getTheme().getName() + " is out of range.");
				if (getTheme().getDecorator().getWorkspaceName() != null) {
					try {
						Util.gotoWorkspace(conn, "LIVE");
					} catch(Exception sqle) { 
						log.warning(sqle.getMessage());
					}
				}
				try {
					if (conn != null) {
						DSUtil.closeDBConnection(conn, def.getDataSourceName());
					}
				} catch(Exception x) {
					log.warning(x.getMessage());
				}
				return 0;
			}

			// Outside the label scale limits the features are still fetched; only their labels are
			// hidden.
			if (!getTheme().getDecorator().withinLabelScaleLimits(compareScale)) {
				log.info("Label Scale definition for theme " + getTheme().getName() + " is out of range. Labels will not be rendered.");
				getTheme().setShowLabels(false);
			}

		}

		int  iBuf = 0;

		boolean checkMBR = false;

		// For a geodetic window at least 2 and under 120 units wide, xmin is rounded down to a
		// whole number; xmin -122.4 becomes -123, widening the window a little on its low-x side.
		if (geodetic && (xmax-xmin) >= 2 && (xmax-xmin) < 120) {
			checkMBR = true;
		}

		if (checkMBR) {

			iBuf = (int)Math.floor(xmin);
			xmin = iBuf;

			log.finest("ptvpxfmfxed: xl=" + xmin);
		}

		// View size in device pixels and the database version are stored for getFilter's
		// min_resolution hint.
		Proj proj = context.getProjection();
		viewResX = context.getDeviceWindow().getWidth();
		viewResY = context.getDeviceWindow().getHeight();
		dbVersion = Util.getDBVersion(conn);

		log.finest("[ " + def.getName() + " ]" + ":  " + xmin + "," + ymin + "," 
								+ xmax + "," + ymax);
	
		// The search window defaults to the query window; the rotation branch may enlarge it.
		swxl = xmin;
		swxh = xmax;
		swyl = ymin;
		swyh = ymax;

		applyRotation = false;

		// Rotation is skipped when MapMaker.isSpecial flags the window, and values outside
		// -360..360 are ignored with a warning.
		if (MapMaker.isSpecial(xmin, ymin, xmax, ymax) && context.getRotation() != 0) {
			log.warning("Rotation is currently ignored for full extent.");
		} else if (context.getRotation() != 0 && !MapMaker.isSpecial(xmin,ymin,xmax,ymax)) {

			if (context.getRotation() < -360 || context.getRotation() > 360) {

				log.warning("Rotation value must be in between -360 to 360 degrees. ignored");

			} else {

				double[] filters = Util.rotateMBR(xmin, ymin, xmax, ymax, context.getRotation());

				if (filters != null) {

					// The window is widened to cover both itself and the rotated MBR, so features
					// that rotate into view are still fetched.
					xmin = Math.min(filters[0],xmin);
					ymin = Math.min(filters[1],ymin);
					xmax = Math.max(filters[2],xmax);
					ymax = Math.max(filters[3],ymax);

					log.finest("Rotation angle: " + context.getRotation());
					log.finest("Search window for rotation: " + xmin + "," + ymin + ","
										+ xmax + "," + ymax);

					applyRotation = true;

					swxl = xmin;
					swxh = xmax;
					swyl = ymin;
					swyh = ymax;

				} else {
					log.info("Rotated MBR is null. Rotation ignored.");
				}

			}

		}

		// With a conversion, geometries arrive in the master SRID through sdo_cs.transform, so the
		// rotation pivot is taken from the untransformed master window instead.
		if (transformed) {
			swxl = x_min;
			swxh = x_max;
			swyl = y_min;
			swyh = y_max;
		}

		/*********
		** Fetch all links based on the link query and link style
		*********/

		if (def.getLinkQuery() != null) {

			try {

				// SDO networks filter links by the window. LRS networks use the joined measure
				// query when link labels or direction styles need measures, and otherwise the
				// plain geometry query through processGeomLinkQuery.
				if (def.getGeometryType().equals("SDO_GEOMETRY")) {

					String SQL = rewriteLinkQuery(transformed,xmin,ymin,xmax,ymax,geodetic);
					
					if (SQL != null) {

						log.finest("[Geometry Network link query]:  " + SQL);

						count = processGeomLinkQuery(conn,SQL, styledfeatures,arrows,count,
																			proj,context,transformed);

					}

				} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

					String SQL = getLRSDirectionQuery(transformed,xmin,ymin,xmax,ymax,geodetic);
					
					if (SQL != null) {

						log.finest("[LRS Network link query]:  " + SQL);

						if ((def.getLinkLabelStyle() != null && def.getLinkLabelColumn() != null) || 
							  (def.getDirectionStyle() != null || def.getBiDirectionStyle() != null)) {
							count = processLRSLinkQuery(conn,SQL,styledfeatures,arrows,count,
																			proj,context,transformed);
						} else {

							count = processGeomLinkQuery(conn,SQL, styledfeatures,arrows,count,
																			proj,context,transformed);

						}

					}

				}

			} catch(Exception sqle) {

				if (getTheme().getDecorator().getWorkspaceName() != null) {
					try {
						Util.gotoWorkspace(conn, "LIVE");
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
				}
				try {
					if (conn != null) {
						DSUtil.closeDBConnection(conn, def.getDataSourceName());
					}
				} catch(Exception x) {
					log.warning(x.getMessage());
				}
				// Any failure in the link step ends the request after returning to LIVE and
				// closing the connection.
				throw new DataException(sqle);
			}

		}

		/*********
		** Fetch all paths based on the path query and path style
		*********/

		if (def.getPathQueries() != null) {

			// SQLs, pathIds and the path styles are parallel arrays indexed by path; a null query
			// entry skips that path.
			String[]     SQLs = def.getPathQueries();
			int[]        pathIds = def.getPathIds();

			for (int i = 0; i < SQLs.length; i++) {

				String       SQL = null;
				String[]     pathStyles = null;

				if (SQLs[i] != null) {

					SQL = rewritePathQuery(i,transformed,xmin,ymin,xmax,ymax,geodetic);

					log.finest("[Network path query]" + "[path_id=" + pathIds[i] + "] " + SQL);

					try {

						pathStyles = def.getPathStyles();

						// Result column of the path label: 2, after the geometry, for SDO; 5,
						// after geometry, direction, start and end measure, for LRS. 0 means no
						// label is read.
						int labelColumn = 0;

						if (def.getPathLabelStyle() != null && def.getPathLabelColumn() != null) {
							if (def.getGeometryType().equals("SDO_GEOMETRY")) {
								labelColumn = 2;
							} else {
								labelColumn = 5;
							}
						}

						// Each path query yields one joined line feature styled with the matching
						// entry of pathStyles.
						if (def.getGeometryType().equals("SDO_GEOMETRY")) {
							count = processPathQuery(conn,SQL,pathStyles[i],
																	def.getPathLabelStyle(),labelColumn, 
																	styledfeatures,count,proj,context);
						} else {
							count = processLRSPathQuery(conn,SQL,pathStyles[i],
																	def.getPathLabelStyle(),labelColumn, 
																	styledfeatures,count,proj,context);
						}

					} catch(Exception sqle) {

						if (getTheme().getDecorator().getWorkspaceName() != null) {
							try {
								Util.gotoWorkspace(conn, "LIVE");
							} catch(Exception x) {
								log.warning(x.getMessage());
							}
						}
						try {
							if (conn != null) {
								DSUtil.closeDBConnection(conn, def.getDataSourceName());
							}
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
						throw new DataException(sqle);
					}

				}

			}

		}

		/*********
		** Find shortest path
		*********/

		if (def.getShortestPathAlgorithm() != null && 
				(def.getShortestPathAlgorithm().equalsIgnoreCase("DIJKSTRA") ||
				 def.getShortestPathAlgorithm().equalsIgnoreCase("ASEARCH"))) {

			// A full-extent window loads the whole network; otherwise loading is limited to an MBR
			// built from the current, possibly theme-SRID, window.
			double[] ordinates = null;

			if (isFullExtent(def.getASIS(),xmin,ymin,xmax,ymax)) {
				ordinates = runShortestPathAnalysis(conn,null);
			} else {
				double[] sdim = new double[2];
				sdim[0] = xmin;
				sdim[1] = ymin;
				double[] edim = new double[2];
				edim[0] = xmax;
				edim[1] = ymax;
				MBR mbr = NetworkFactory.createMBR(sdim,edim);
				ordinates = runShortestPathAnalysis(conn,mbr);
			}

			// A null result (equal start and end nodes, a load failure or no path) adds no line,
			// but the start and end node markers below are still drawn.
			if (ordinates != null) {

				JSDOGeometry geom = JSDOGeometry.recast(
																	JSDOGeometry.createLinearLineString(ordinates,
																																			2,
																																			def.getSrid()));

				if (transformed) {

					// The path ordinates are in the theme SRID, so they are written into an
					// SDO_GEOMETRY literal and transformed in the database. Ordinates 1,2,3,4 with
					// SRID 99 give SDO_ORDINATE_ARRAY(1.0,2.0,3.0,4.0) inside
					// sdo_cs.transform(..., master SRID); an SRID of 0 is written as NULL.
					String srid = "NULL";
					if (def.getSrid() != 0) {
						srid = String.valueOf(def.getSrid());
					} 

					String obj = "MDSYS.SDO_GEOMETRY(2002, " + srid + ", NULL, " +
											 "MDSYS.SDO_ELEM_INFO_ARRAY(1, 2, 1), " +
											 "MDSYS.SDO_ORDINATE_ARRAY(";

					for (int i = 0; i < ordinates.length; i++) {
						if (i > 0) {
							obj = obj + "," + ordinates[i];
						} else {
							obj = obj + ordinates[i];
						}
					}

					obj = obj + "))";

					String SQL = "select sdo_cs.transform(" + obj + "," + context.getMasterSRID() + ") from dual";

					try {

						pst = conn.prepareStatement(SQL);

						rs = pst.executeQuery(); 
						// A select from dual yields one row, which holds the transformed path.
						rs.next();

						geom = JDBCUtil.loadGeometry(rs,1,
																				 getTheme().getDecorator().isFastUnpickle());

					} catch(Exception e) {

						log.warning(e.getMessage());

						if (getTheme().getDecorator().getWorkspaceName() != null) {
							try {
								Util.gotoWorkspace(conn, "LIVE");
							} catch(Exception sqle) { 
								log.warning(sqle.getMessage());
							}
						}

						try {
							if (conn != null) {
								DSUtil.closeDBConnection(conn, def.getDataSourceName());
							}
						} catch(Exception x) {
							log.warning(x.getMessage());
						}

						throw new DataException(e);

					} finally {

						try {
							if (rs != null) 
								rs.close();
						} catch(Exception e) {
							log.warning(e.getMessage());
						}

						try {
							if (pst != null) 
								pst.close();
						} catch(Exception e) {
							log.warning(e.getMessage());
						}

					}

				}

				StyledFeature sdo = getNewStyledFeatureInstance();

				// check stays true unless the point from proj.getOpposite() lies inside the path,
				// in which case the path is not drawn. Without a projection the geometry is used
				// as fetched, with no rotation or shift.
				boolean check = true;

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (geom.pointInPolygon(origin.x, origin.y)) {
						check = false;
					} else {

						if (applyRotation) {
							JGeometry newg = Util.rotateGeometry(geom,(swxl+swxh)/2,
																								(swyl+swyh)/2,
																								context.getRotation());
							if (newg != null) {
								geom = JSDOGeometry.recast(newg);
							}
						}

						geom = context.getSrs().shift(geom,context.getQueryWindow());
						if (geom != null) {
							// project to screen
							geom = SRS.proj(geom, proj, 0);
						}
					}
				}

				if (check && geom != null) {
					sdo.setGeometry(geom);
					sdo.setDataSource(def.getDataSourceName());
					sdo.setFeatureStyleName(def.getShortestPathStyle());
					styledfeatures.add(sdo);
					count++;
					if ((count % YIELD_COUNT) == 0) {
						Thread.currentThread().yield();
					} 
				}

			}

			// Start and end node markers: SDO networks query the node table by node id, and LRS
			// networks locate the node's measure on its geometry. These markers do not add to
			// count.
			if (def.getShortestPathStartStyle() != null) {

				try {

					String SQL = null;

					if (def.getGeometryType().equals("SDO_GEOMETRY")) {

						SQL = getStyleNodeQuery(transformed,def.getShortestPathStartNode());
					
						if (SQL != null) {
							log.finest("[Start node style query]:  " + SQL);
							count = processQuery(conn,SQL, def.getShortestPathStartStyle(), null, 0,
																	 styledfeatures,count,proj,context);
						}

					} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

						JSDOGeometry geom = getLRSNodeGeometry(conn,transformed,
																								def.getShortestPathStartNode(),
																								proj,context);
						if (geom != null) {

							StyledFeature sdo = getNewStyledFeatureInstance();

							sdo.setGeometry(geom);
							sdo.setFeatureStyleName(def.getShortestPathStartStyle());
							sdo.setDataSource(def.getDataSourceName());
							styledfeatures.add(sdo);
						}

					}

				} catch(Exception sqle) {
					if (getTheme().getDecorator().getWorkspaceName() != null) {
						try {
							Util.gotoWorkspace(conn, "LIVE");
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
					}
					try {
						if (conn != null) {
							DSUtil.closeDBConnection(conn, def.getDataSourceName());
						}
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
					throw new DataException(sqle);
				}

			}

			if (def.getShortestPathEndStyle() != null) {

				try {

					String SQL = null;

					if (def.getGeometryType().equals("SDO_GEOMETRY")) {

						SQL = getStyleNodeQuery(transformed,def.getShortestPathEndNode());
					
						if (SQL != null) {
							log.finest("[End node style query]:  " + SQL);
							count = processQuery(conn,SQL, def.getShortestPathEndStyle(), null, 0,
																	 styledfeatures,count,proj,context);
						}

					} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

						JSDOGeometry geom = getLRSNodeGeometry(conn,transformed,def.getShortestPathEndNode(),proj,context);
						if (geom != null) {
							StyledFeature sdo = getNewStyledFeatureInstance();
							sdo.setGeometry(geom);
							sdo.setFeatureStyleName(def.getShortestPathEndStyle());
							sdo.setDataSource(def.getDataSourceName());
							styledfeatures.add(sdo);
						}
					}

				} catch(Exception sqle) {

					if (getTheme().getDecorator().getWorkspaceName() != null) {
						try {
							Util.gotoWorkspace(conn, "LIVE");
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
					}
					try {
						if (conn != null) {
							DSUtil.closeDBConnection(conn, def.getDataSourceName());
						}
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
					throw new DataException(sqle);
				}

			}

		}

		/*********
		** Find all paths within a given cost
		*********/

		if (def.getShortestPathAlgorithm() != null && 
				def.getShortestPathAlgorithm().equalsIgnoreCase("WITHINCOST")) {

			// WITHINCOST finds every link reachable within the definition's cost from the start
			// node; the ids then drive an IN-list query.
			int[]   linkIds = null;

			if (isFullExtent(def.getASIS(),xmin,ymin,xmax,ymax)) {
				linkIds = runWithinCostAnalysis(conn,null);
			} else {
				double[] sdim = new double[2];
				sdim[0] = xmin;
				sdim[1] = ymin;
				double[] edim = new double[2];
				edim[0] = xmax;
				edim[1] = ymax;
				MBR mbr = NetworkFactory.createMBR(sdim,edim);
				linkIds = runWithinCostAnalysis(conn,mbr);
			}

			/*
			** Render all links that are within the cost from start node
			*/
			
			if (def.getGeometryType().equals("SDO_GEOMETRY")) {

				String SQL = rewriteSpatialQuery(transformed,linkIds);

				if (SQL != null) {

					log.finest("[Within Cost path query]:  " + SQL);

					try {

						count = processQuery(conn,SQL, def.getShortestPathStyle(), null, 0,
																 styledfeatures,count,proj,context);

					} catch(Exception sqle) {
						if (getTheme().getDecorator().getWorkspaceName() != null) {
							try {
								Util.gotoWorkspace(conn, "LIVE");
							} catch(Exception x) {
								log.warning(x.getMessage());
							}
						}
						try {
							if (conn != null) {
								DSUtil.closeDBConnection(conn, def.getDataSourceName());
							}
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
						throw new DataException(sqle);
					}

				}

			} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

				// LRS links are cut from their shared geometry by start and end measure. Rows
				// arrive ordered by geom_id, so consecutive links on one geometry reuse the
				// rotated and shifted geometry kept from the previous row.
				String SQL = getLRSLinkQuery(transformed,linkIds);
				if (SQL != null) {

					try {

						pst = conn.prepareStatement(SQL);

						// set fetch size

						pst.setFetchSize(owner.getFetchSize());

						log.finer("Fetch size: " + pst.getFetchSize());

						rs = pst.executeQuery(); 

						int  geomId = 0;
						JSDOGeometry geom = null;

						while(rs.next()) {

							double start_m = -9999;
							double end_m = -9999;

							int        link_id = 0;
							int        geom_id = 0;

							JSDOGeometry vgeom = null;

							link_id = rs.getInt(2);
							geom_id = rs.getInt(3);

							start_m = rs.getDouble(4);
							end_m = rs.getDouble(5);

							// Reuse skips both the load and the rotation, since geom already holds
							// the rotated, shifted form.
							if (geom_id == geomId) {
								vgeom = geom;
							} else {  
								vgeom = JDBCUtil.loadGeometry(rs,1,
																							getTheme().getDecorator().isFastUnpickle());
							}

							if (vgeom == null) {
								continue;
							}

							if (geom_id != geomId && applyRotation) {
								JGeometry newg = Util.rotateGeometry(
																			vgeom,(swxl+swxh)/2,
																							(swyl+swyh)/2,
																							context.getRotation());
								if (newg == null) {
									continue;
								}
								vgeom = JSDOGeometry.recast(newg);
								if (vgeom == null) {
									continue;
								}
							}

							// shift based on the window extent
							vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
							if (vgeom == null) {
								continue;
							}

							geomId = geom_id;
							geom = vgeom;

							if (proj != null) {
								Proj.P2 origin = proj.getOpposite();
								if (vgeom.pointInPolygon(origin.x, origin.y)) {
									continue;
								}
								// project to screen
								vgeom = SRS.proj(vgeom, proj, 0);
								if (vgeom == null) {
									continue;
								}
							}

							// getLRSLink returns null when either measure is not found on the
							// geometry, and the link is then skipped.
							Vector points = getLRSLink(vgeom,start_m,end_m);
							if (points == null) {
								continue;
							}

							int size = points.size();

							double[] ordinates = new double[size*2]; 

							for (int j = 0; j < size; j++) {
								Point2D pnt = (Point2D)points.get(j);
								ordinates[2*j] = pnt.getX();
								ordinates[2*j+1] = pnt.getY();
							}

							StyledFeature sdo = getNewStyledFeatureInstance();

							JSDOGeometry line = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(ordinates, 2, def.getSrid()));

							sdo.setGeometry(line);
							sdo.setDataSource(def.getDataSourceName());
							sdo.setFeatureStyleName(def.getShortestPathStyle());
							styledfeatures.add(sdo);

						}

					} catch(Exception sqle) {
						log.warning(sqle.getMessage());
						if (getTheme().getDecorator().getWorkspaceName() != null) {
							try {
								Util.gotoWorkspace(conn, "LIVE");
							} catch(Exception x) {
								log.warning(x.getMessage());
							}
						}
						try {
							if (conn != null) {
								DSUtil.closeDBConnection(conn, def.getDataSourceName());
							}
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
						throw new DataException(sqle);
					} finally {
						try {
							if (rs != null) 
								rs.close();
						} catch(Exception e) {
							log.warning(e.getMessage());
						}
						try {
							if (pst != null) 
								pst.close();
						} catch(Exception e) {
							log.warning(e.getMessage());
						}
					}

				}

			}


			// In within-cost mode only the start node is marked.
			if (def.getShortestPathStartStyle() != null) {

				try {

					String SQL = null;

					if (def.getGeometryType().equals("SDO_GEOMETRY")) {

						SQL = getStyleNodeQuery(transformed,def.getShortestPathStartNode());
					
						if (SQL != null) {
							log.finest("[Start node style query]:  " + SQL);
							count = processQuery(conn,SQL, def.getShortestPathStartStyle(), null, 0,
																	 styledfeatures,count,proj,context);
						}

					} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

						JSDOGeometry geom = getLRSNodeGeometry(conn,transformed,
																								def.getShortestPathStartNode(),
																								proj,context);
						if (geom != null) {

							StyledFeature sdo = getNewStyledFeatureInstance();

							sdo.setGeometry(geom);
							sdo.setFeatureStyleName(def.getShortestPathStartStyle());
							sdo.setDataSource(def.getDataSourceName());
							styledfeatures.add(sdo);
						}

					}

				} catch(Exception sqle) {
					if (getTheme().getDecorator().getWorkspaceName() != null) {
						try {
							Util.gotoWorkspace(conn, "LIVE");
						} catch(Exception x) {
							log.warning(x.getMessage());
						}
					}
					try {
						if (conn != null) {
							DSUtil.closeDBConnection(conn, def.getDataSourceName());
						}
					} catch(Exception x) {
						log.warning(x.getMessage());
					}
					throw new DataException(sqle);
				}

			}

		}

		/*********
		** Get all nodes based on the node query and node style
		*********/

		if (def.getNodeQuery() != null) {

			// Node marker size in pixels, computed from the definition's size; it is 8 when that
			// size is null or pixel-based.
			int  nodeStyleSize = getMarkerSize(def.getNodeStyleSize(), context);
			
			String SQL = rewriteNodeQuery(transformed,xmin,ymin,xmax,
																		ymax,geodetic);
			
			log.finest("[Network node query]:  " + SQL);

			try {

				pst = conn.prepareStatement(SQL);

				// set fetch size

				pst.setFetchSize(owner.getFetchSize());

				log.finer("Fetch size: " + pst.getFetchSize());

				rs = pst.executeQuery(); 

				// Predefined themes cache node geometry: SDO networks use the node cache group and
				// LRS networks the link cache group, each in its master-SRID variant when
				// transformed.
				String             cacheGroupName = null;

				if (def.isPredefined()) {
					if (def.getGeometryType().equals("SDO_GEOMETRY")) {
						cacheGroupName = def.getNodeCacheGroup();
						if (transformed) {
							cacheGroupName = def.getNodeCacheGroup(context.getMasterSRID());
						}
					} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {
						cacheGroupName = def.getLinkCacheGroup();
						if (transformed) {
							cacheGroupName = def.getLinkCacheGroup(context.getMasterSRID());
						}
					}
				}

				int    geomId = 0;

  			// previousGeomId starts at -999, so the first row never matches it and always loads
  			// its geometry.
  			int         previousGeomId = -999;
				JSDOGeometry geom = null;

				while(rs.next()) {

					JSDOGeometry vgeom = null;

					double      measure = 0;
					String      label = null;
					int         cogid = 0;

					// Column layout without predefined mode: 1 geometry, then for LRS 2 measure, 3
					// geom id, 4 label, and for SDO 2 label. Predefined mode puts a key in column
					// 1 and shifts the rest right by one.
					if (!def.isPredefined()) {

						if (def.getGeometryType().equals("LRS_GEOMETRY")) {

							measure = rs.getDouble(2);

							cogid = rs.getInt(3);

							geomId = cogid;

							if (def.getNodeLabelStyle() != null && 
									def.getNodeLabelColumn() != null) {
								label = rs.getString(4);
							}

						} else {

							if (def.getNodeLabelStyle() != null &&
									def.getNodeLabelColumn() != null) {
								label = rs.getString(2);
							}

						}

						if (previousGeomId == geomId) {
							vgeom = geom;
						} else {  
							vgeom = JDBCUtil.loadGeometry(rs,1,
																						getTheme().getDecorator().isFastUnpickle());
						}

					} else {   

						// The cache entry is the row key, suffixed with the master SRID when
						// transformed: key K with master SRID 99 is stored as K99, apart from its
						// untransformed entry.
						String key = rs.getString(1);

						String entry = key;

						if (transformed) {
							entry += context.getMasterSRID();
						}

						if (def.getGeometryType().equals("LRS_GEOMETRY")) {

							measure = rs.getDouble(3);

							cogid = rs.getInt(4);

							geomId = cogid;

							if (def.getNodeLabelStyle() != null && 
									def.getNodeLabelColumn() != null) {
								label = rs.getString(5);
							}

						} else {

							if (def.getNodeLabelStyle() != null &&
									def.getNodeLabelColumn() != null) {
								label = rs.getString(3);
							}

						}

						// Only LRS rows reuse the previous geometry; each predefined SDO row goes
						// through the cache or a load.
						if (def.getGeometryType().equals("LRS_GEOMETRY") && previousGeomId == geomId) {
							vgeom = geom;
						} else {  

							// caching mode 3 bypasses the geometry cache
							if (def.getCachingMode() == 3 || 
																			getTheme().getDecorator().getWorkspaceName() != null) {
								vgeom = JDBCUtil.loadGeometry(rs,2,
																							false);
							} else {

								// On a cache miss the geometry is loaded from column 2 and stored
								// with its size; with no cache group it is loaded for every row.
								CacheGroup mgr = CacheMgr2.getGroup(def.getCacheSubRegion(), cacheGroupName);

								if (mgr != null) {
									vgeom = (JSDOGeometry)mgr.get(entry);
								} 
		
								if (vgeom == null) {

									vgeom = JDBCUtil.loadGeometry(rs,2, false);

									if (vgeom != null && mgr != null) {
										mgr.put(entry, vgeom, vgeom.getSize());
									}
								}

							}

						}

					} 


					// Rotation runs for every SDO node, but for LRS only when the geometry
					// changed, because a reused LRS geometry was already rotated.
					if (applyRotation && (def.getGeometryType().equals("LRS_GEOMETRY") && 
							geomId != previousGeomId || !def.getGeometryType().equals("LRS_GEOMETRY"))) {
						JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,context.getRotation());
						if (newg == null) {
							continue;
						}
						vgeom = JSDOGeometry.recast(newg);
						if (vgeom == null) {
							continue;
						}
					}

					if (vgeom == null) {
						continue;
					}

					/*
					** shift based on the extent
					*/

					vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
					if (vgeom == null) {
						continue;
					}

					/*
					** For LRS only
					*/
					if (def.getGeometryType().equals("LRS_GEOMETRY")) {
						// The shifted but unprojected geometry is kept for reuse, so a reused
						// geometry is projected again for each row.
						previousGeomId = geomId;
						geom = vgeom;
					}

					StyledFeature sdo = getNewStyledFeatureInstance();

					if (proj != null) {
						Proj.P2 origin = proj.getOpposite();
						if (vgeom.pointInPolygon(origin.x, origin.y)) {
							continue;
						}
						/* project to screen */
						vgeom = SRS.proj(vgeom, proj, 0);
						if (vgeom == null) {
							continue;
						}
					}

					if (def.getGeometryType().equals("SDO_GEOMETRY")) { 

						sdo.setGeometry(vgeom);
						sdo.setDataSource(def.getDataSourceName());
						sdo.setFeatureStyleName(def.getNodeStyle());
						sdo.setMarkerStyleSize(nodeStyleSize);

						if (label != null) {
							sdo.setLabel(label);
							sdo.setLabelStyleName(def.getNodeLabelStyle());
						}

						styledfeatures.add(sdo);
						count++;

						if ((count % YIELD_COUNT) == 0) {
							Thread.currentThread().yield();
						} 			

					} else if (def.getGeometryType().equals("LRS_GEOMETRY")) {

						// LRS ordinates are x, y, measure triples; start and end are the first and
						// last measures.
						double[] ordinates = vgeom.getOrdinatesArray();

						double start = ordinates[2];
						double end = ordinates[ordinates.length-1];

						/*
						** Only render node within the link range
						*/

						if (measure < start || measure > end) {
							continue;
						}

						// A vertex with exactly the node's measure gives the point; otherwise the
						// first vertex with a larger measure triggers interpolation at fraction
						// measure/end along the 2D line. A measure of 25 on a line ending at
						// measure 100 takes the point 25% along it.
						double[] filter = new double[2];

						for (int j = 0; j < (ordinates.length/3); j++) {

							if (ordinates[3*j+2] == measure) {
								filter[0] = ordinates[3*j];
								filter[1] = ordinates[3*j+1];
								break;
							}

							if (ordinates[3*j+2] > measure) {

								double test = measure/end;

								double[] od = new double[(ordinates.length/3)*2];

								for (int i = 0; i < ordinates.length/3; i++) {
									od[2*i] = ordinates[3*i];
									od[2*i+1] = ordinates[3*i+1];
								}

								Point2D point = Util.getLinePoint(od,test);

								filter[0] = point.getX();
								filter[1] = point.getY();
								break;

							}

						}

						JSDOGeometry pointRegion = JSDOGeometry.recast(JSDOGeometry.createPoint(filter, 2,def.getSrid()));

						StyledFeature f = getNewStyledFeatureInstance();

						f.setGeometry(pointRegion);
						f.setDataSource(def.getDataSourceName());
						f.setFeatureStyleName(def.getNodeStyle());
						f.setMarkerStyleSize(nodeStyleSize);

						if (label != null) {
							f.setLabel(label);
							f.setLabelStyleName(def.getNodeLabelStyle());
						}

						styledfeatures.add(f);
						count++;

						if ((count % YIELD_COUNT) == 0) {
							Thread.currentThread().yield();
						} 

					}

				}

			} catch(Exception sqle) {

				log.warning(sqle.getMessage());

				throw new DataException(sqle);

			} finally {

				// Runs after the node step whether it succeeds or fails.
				if (getTheme().getDecorator().getWorkspaceName() != null) {
					try {
						Util.gotoWorkspace(conn, "LIVE");
					} catch(Exception sqle) { 
						log.warning(sqle.getMessage());
					}
				}

				try { if (rs != null) rs.close(); } catch(Exception e) { 
					log.warning(e.getMessage());
				}
				try { if (pst != null) pst.close(); } catch(Exception e) { 
					log.warning(e.getMessage());
				}
				try {
					if (conn != null) {
						DSUtil.closeDBConnection(conn, def.getDataSourceName());
					}
				} catch(Exception x) {
					log.warning(x.getMessage());
				}

			}

		}

		// Closing steps for the success path: return to LIVE, then close the connection.
		if (getTheme().getDecorator().getWorkspaceName() != null) {
			try {
				Util.gotoWorkspace(conn, "LIVE");
			} catch(Exception sqle) { 
				log.warning(sqle.getMessage());
			}
		}
		try {
			if (conn != null) {
				DSUtil.closeDBConnection(conn, def.getDataSourceName());
			}
		} catch(Exception x) {
			log.warning(x.getMessage());
		}

		// Arrows are appended after every link, path and node feature, so they come last in the
		// list.
		for (int i = 0; i < arrows.size(); i++)
			styledfeatures.add((StyledFeature)arrows.get(i));
			
		// With nothing found, 0 is returned and features is left as it was.
		if (styledfeatures.size() <= 0) return 0;

		setStyledFeatures(styledfeatures);

		return features.size();

	}

	/**
	 * Runs SQL whose first column is a geometry. For each row it rotates, shifts and projects the
	 * geometry, reads a label from labelColumn when that is positive, and appends one feature with
	 * featureStyle; rows whose geometry is null or lost in any step are skipped. Returns count
	 * plus the features added, rethrows failures as DataException, and closes the result set and
	 * statement in the finally block.
	 */
	private int processQuery(Connection conn, String SQL, String featureStyle, String labelStyle,int labelColumn, ArrayList styledfeatures, int count, Proj proj, VisContext context) throws DataException {

		PreparedStatement   pst = null;
		ResultSet           rs = null;

		int          total = count;

		try {

			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			while(rs.next()) {

				JSDOGeometry  vgeom = null;
				String        label = null;

				vgeom = JDBCUtil.loadGeometry(rs,1,
																			getTheme().getDecorator().isFastUnpickle());

				if (vgeom == null) {
					continue;
				}

				if (applyRotation) {
					JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,context.getRotation());
					if (newg == null) {
						continue;
					}
					vgeom = JSDOGeometry.recast(newg);
					if (vgeom == null) {
						continue;
					}
				}

				// shift based on the filter extent
				vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
				if (vgeom == null) {
					continue;
				}

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (vgeom.pointInPolygon(origin.x, origin.y)) {
						continue;
					}
					// project to screen
					vgeom = SRS.proj(vgeom, proj, 0);
					if (vgeom == null) {
						continue;
					}
				}

				if (labelColumn > 0) {
					label = rs.getString(labelColumn);
				}

				StyledFeature sdo = getNewStyledFeatureInstance();

				JSDOGeometry geom = vgeom;

				sdo.setGeometry(geom);
				sdo.setFeatureStyleName(featureStyle);
				sdo.setDataSource(def.getDataSourceName());

				if (label != null) {
					sdo.setLabel(label);
					sdo.setLabelStyleName(labelStyle);
				}

				styledfeatures.add(sdo);

				total++;
				if ((total % YIELD_COUNT) == 0) {
					Thread.currentThread().yield();
				} 			

			}

		} catch(Exception sqle) {

			log.warning(sqle.getMessage());

			throw new DataException(sqle);

		} finally {

			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}

		}

		return total;

	}

	/**
	 * Joins all rows of one path query, in result order, into a single line string and adds it as
	 * one feature, or adds nothing when no row survives. The label comes from the first surviving
	 * row that supplies one.
	 */
	private int processPathQuery(Connection conn, String SQL, String featureStyle, String labelStyle,int labelColumn, ArrayList styledfeatures, int count, Proj proj, VisContext context) throws DataException {

		PreparedStatement   pst = null;
		ResultSet           rs = null;

		int          total = count;

		try {

			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			double[]      ordinates = null;
			String        label = null;

			while(rs.next()) {

				JSDOGeometry  vgeom = null;
				vgeom = JDBCUtil.loadGeometry(rs,1,
																			getTheme().getDecorator().isFastUnpickle());

				if (vgeom == null) {
					continue;
				}

				if (applyRotation) {
					JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,context.getRotation());
					if (newg == null) {
						continue;
					}
					vgeom = JSDOGeometry.recast(newg);
					if (vgeom == null) {
						continue;
					}
				}

				// shift based on the filter extent
				vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
				if (vgeom == null) {
					continue;
				}

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (vgeom.pointInPolygon(origin.x, origin.y)) {
						continue;
					}
					// project to screen
					vgeom = SRS.proj(vgeom, proj, 0);
					if (vgeom == null) {
						continue;
					}
				}

				if (labelColumn > 0 && label == null) {
					label = rs.getString(labelColumn);
				}

				// The first surviving link seeds ordinates and later links are appended; ordinates
				// are x, y pairs, so [0,0,1,1] followed by [1,1,2,2] gives [0,0,1,1,2,2].
				if (ordinates == null) {
					ordinates = vgeom.getOrdinatesArray();
					continue;
				}

				double[] temp = vgeom.getOrdinatesArray();

				double[] buffer = null;

				buffer = new double[ordinates.length];

				System.arraycopy(ordinates, 0, buffer, 0, ordinates.length);

				ordinates = new double[buffer.length+temp.length-2];

				System.arraycopy(buffer, 0, ordinates, 0, buffer.length);

				// append the next link, skipping its first vertex
				for (int i = 2; i < temp.length; i++) {
					ordinates[buffer.length+i-2] = temp[i];
				}

			}

			if (ordinates != null) {

				// A labelled path whose first x is greater than its last x is reversed pair by
				// pair so it runs toward increasing x; for 8 values the loop swaps pairs 0 and 3,
				// then 1 and 2.
				if (label != null && ordinates[0] > ordinates[ordinates.length-2]) {

					double temp;

					int length = ordinates.length;

					for (int k = 0; k < (length-2)/2; k+=2) {
						temp = ordinates[k];
						ordinates[k] = ordinates[length-2-k];
						ordinates[length-2-k] = temp;
						temp = ordinates[k+1];
						ordinates[k+1] = ordinates[length-1-k];
						ordinates[length-1-k] = temp;
					}

				}

				JSDOGeometry geom = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(ordinates, 2, def.getSrid()));

				StyledFeature f = getNewStyledFeatureInstance();

				f.setGeometry(geom);
				f.setFeatureStyleName(featureStyle);
				f.setDataSource(def.getDataSourceName());

				if (label != null) {
					f.setLabel(label);
					f.setLabelStyleName(labelStyle);
				}

				styledfeatures.add(f);

				total++;

				if ((total % YIELD_COUNT) == 0) {
					Thread.currentThread().yield();
				} 			

			}

		} catch(Exception sqle) {

			log.warning(sqle.getMessage());

			throw new DataException(sqle);

		} finally {

			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}

		}

		return total;

	}

	/**
	 * Like processPathQuery, but each row is an LRS geometry with direction in column 2 and start
	 * and end measures in columns 3 and 4. The piece between the measures is cut by getLRSLink,
	 * reversed when direction is 0 or negative, and appended to the running path.
	 */
	private int processLRSPathQuery(Connection conn, String SQL, String featureStyle, String labelStyle,int labelColumn, ArrayList styledfeatures, int count, Proj proj, VisContext context) throws DataException {

		PreparedStatement   pst = null;
		ResultSet           rs = null;

		int          total = count;

		try {

			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			double[]      temporigs = null;
			String        label = null;

			while(rs.next()) {

				int        direction = 0;

				double	   start_m = 0;
				double	   end_m = 0;

				JSDOGeometry  vgeom = null;
				vgeom = JDBCUtil.loadGeometry(rs,1,
																			getTheme().getDecorator().isFastUnpickle());

				if (vgeom == null) {
					continue;
				}

				if (applyRotation) {
					JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,context.getRotation());
					if (newg == null) {
						continue;
					}
					vgeom = JSDOGeometry.recast(newg);
					if (vgeom == null) {
						continue;
					}
				}

				// shift based on the filter extent
				vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
				if (vgeom == null) {
					continue;
				}

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (vgeom.pointInPolygon(origin.x, origin.y)) {
						continue;
					}
					// project to screen
					vgeom = SRS.proj(vgeom, proj, 0);
					if (vgeom == null) {
						continue;
					}
				}

				direction = rs.getInt(2);

				start_m = rs.getDouble(3);
				end_m = rs.getDouble(4);

				if (labelColumn > 0 && label == null) {
					label = rs.getString(labelColumn);
				}

				Vector points = getLRSLink(vgeom,start_m,end_m);
				if (points == null) {
					continue;
				}

				int size = points.size();

				double[] ordinates = new double[size*2];

				if (direction > 0) {

					for (int i = 0; i < size; i++) {
						Point2D pnt = (Point2D)points.get(i);
						ordinates[2*i] = pnt.getX();
						ordinates[2*i+1] = pnt.getY();
					}

				} else {

					int j = 0;
					for (int i = size - 1; i >= 0; i--) {
						Point2D pnt = (Point2D)points.get(i);
						ordinates[2*j] = pnt.getX();
						ordinates[2*j+1] = pnt.getY();
						j++;
					}

				}

				// The first piece seeds temporigs; later pieces are appended without their first
				// point, as in processPathQuery.
				if (temporigs == null) {

					temporigs = new double[size*2];

					System.arraycopy(ordinates, 0, temporigs, 0, ordinates.length);

					continue;

				}

				double[] buffer = new double[temporigs.length];

				System.arraycopy(temporigs, 0, buffer, 0, temporigs.length);

				temporigs = new double[buffer.length+ordinates.length-2];

				System.arraycopy(buffer, 0, temporigs, 0, buffer.length);

				// append the next link, skipping its first vertex
				for (int i = 2; i < ordinates.length; i++) {
					temporigs[buffer.length+i-2] = ordinates[i];
				}

			}

			if (temporigs != null) {

				if (label != null && temporigs[0] > temporigs[temporigs.length-2]) {

					double temp;

					int length = temporigs.length;

					for (int k = 0; k < (length-2)/2; k+=2) {
						temp = temporigs[k];
						temporigs[k] = temporigs[length-2-k];
						temporigs[length-2-k] = temp;
						temp = temporigs[k+1];
						temporigs[k+1] = temporigs[length-1-k];
						temporigs[length-1-k] = temp;
					}

				}

				JSDOGeometry geom = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(temporigs, 2, def.getSrid()));

				StyledFeature f = getNewStyledFeatureInstance();

				f.setGeometry(geom);
				f.setFeatureStyleName(featureStyle);
				f.setDataSource(def.getDataSourceName());

				if (label != null) {
					f.setLabel(label);
					f.setLabelStyleName(labelStyle);
				}

				styledfeatures.add(f);

				total++;

				if ((total % YIELD_COUNT) == 0) {
					Thread.currentThread().yield();
				} 			

			}

		} catch(Exception sqle) {

			log.warning(sqle.getMessage());

			throw new DataException(sqle);

		} finally {

			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}

		}

		return total;

	}

	/**
	 * Builds the link SQL from the definition's query. When transformed, the first textual match
	 * of the geometry column is wrapped in sdo_cs.transform to visSRID, and a WHERE window filter
	 * follows unless the extent is full. 'select geom from links' with visSRID 99 becomes 'select
	 * sdo_cs.transform(geom,99) geom from links WHERE MDSYS.SDO_FILTER(...)'. The base query
	 * therefore must not already end in a WHERE clause, and replaceFirst reads the column name as
	 * a regular expression.
	 */
	private String rewriteLinkQuery(boolean transformed, double xmin, double ymin, double xmax, double ymax, boolean geodetic) {

		if (def.getLinkQuery() == null) {
			return null;
		}

		String SQL = null;

		String foSQL = def.getLinkQuery();

		String g = null;

		if (def.getGeometryType().equals("SDO_GEOMETRY")) {
			g = def.getLinkGeometryColumn();
		} else {
			if (def.getGeometryType().equals("LRS_GEOMETRY")) {
				g = def.getLRSGeometryColumn();
			} else {
				return null;
			}
		}

		if (transformed) {
			SQL = foSQL.replaceFirst(g, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);
		} else {
			SQL = foSQL;
		}

		if (isFullExtent(def.getASIS(),xmin,ymin,xmax,ymax)) {
			return SQL;
		}

		String filter = getFilter(g,def.getSrid(), xmin,ymin,xmax,ymax,def.is9i(), geodetic);

		SQL += " WHERE " + filter;

		return SQL;

	}

	/**
	 * Same rewrite as rewriteLinkQuery for the node query, using the node geometry column for SDO
	 * and the LRS column for LRS.
	 */
	private String rewriteNodeQuery(boolean transformed, double xmin, double ymin, double xmax, double ymax, boolean geodetic) {

		if (def.getNodeQuery() == null) {
			return null;
		}

		String SQL = null;

		String foSQL = def.getNodeQuery();

		String g = null;

		if (def.getGeometryType().equals("SDO_GEOMETRY")) {
			g = def.getNodeGeometryColumn();
		} else {
			if (def.getGeometryType().equals("LRS_GEOMETRY")) {
				g = def.getLRSGeometryColumn();
			} else {
				return null;
			}
		}

		// transform the geometry column to the map SRID if needed

		if (transformed) {
			SQL = foSQL.replaceFirst(g, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);
		} else {
			SQL = foSQL;
		}

		if (isFullExtent(def.getASIS(),xmin,ymin,xmax,ymax)) {
			return SQL;
		}

		String filter = getFilter(g,def.getSrid(), xmin,ymin,xmax,ymax,def.is9i(), geodetic);

		SQL += " WHERE " + filter;

		return SQL;

	}

	/**
	 * Returns path query i with only the transform rewrite; no window filter is appended, so a
	 * path is fetched whole.
	 */
	private String rewritePathQuery(int i, boolean transformed, double xmin, double ymin, double xmax, double ymax, boolean geodetic) {

		String[]     SQLs = def.getPathQueries();

		String SQL = null;
		String foSQL = null;

		if (SQLs != null && SQLs[i] == null) {
			return null;
		}

		String g = null;

		if (def.getGeometryType().equals("SDO_GEOMETRY")) {
			g = def.getLinkGeometryColumn();
		} else {
			if (def.getGeometryType().equals("LRS_GEOMETRY")) {
				g = def.getLRSGeometryColumn();
			} else {
				return null;
			}
		}

		if (transformed) {

			// with a path label the geometry column is qualified by the link table name

			if (def.getGeometryType().equals("SDO_GEOMETRY") && 
			    (def.getPathLabelColumn() != null && def.getPathLabelStyle() != null))  {
				// With table LINKS and column GEOM, the text LINKS.GEOM is replaced by
				// sdo_cs.transform(GEOM,99) GEOM.
				foSQL = def.getLinkTableName() + "." + g;
			} else {
				foSQL = g;
			}

			SQL = SQLs[i].replaceFirst(foSQL, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);

		} else {
			SQL = SQLs[i];
		}

		return SQL;

	}

	/**
	 * Builds a select of the link geometry from the link table for the given ids; ids {5, 9} give
	 * 'where link_id in (5,9)'. Null ids give null, and the caller then skips the query.
	 */
	private String rewriteSpatialQuery(boolean transformed, int[] linkIds) {

		if (linkIds == null) {
			return null;
		}

		String SQL = null;

		String prefix = "";

		// Tables are qualified with the network owner when it differs, ignoring case, from the
		// connecting user; otherwise the prefix stays empty.
		if (def.getConnectionUser() != null && def.getNetworkOwner() != null &&
			  !def.getConnectionUser().equalsIgnoreCase(def.getNetworkOwner())) {
			prefix = def.getNetworkOwner() + ".";
		}

		String g = null;
		g = def.getLinkGeometryColumn();

		SQL = "select " + g + " from " + prefix + def.getLinkTableName() + " where link_id in (";

		for (int i = 0; i < linkIds.length; i++) {
			if (i == 0) {
				SQL += linkIds[i];
			} else {
				SQL += "," + linkIds[i];
			}
		}

		SQL += ")";

		if (transformed) {
			SQL = SQL.replaceFirst(g, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);
		}

		return SQL;

	}

	/**
	 * Builds the LRS link query, joining the LRS table to the link table on geom_id and ordering
	 * by geom_id so rows sharing a geometry are adjacent for reuse in processLRSLinkQuery. Column
	 * order: geometry, link_id, geom_id, start_measure, end_measure, optional label, optional
	 * bidirected; predefined mode puts the LRS rowid first. Without link labels or direction
	 * styles it falls back to rewriteLinkQuery.
	 */
	private String getLRSDirectionQuery(boolean transformed, double xmin, double ymin, double xmax, double ymax, boolean geodetic) {

		String SQL = null;

		if (!def.getGeometryType().equals("LRS_GEOMETRY")) {
			return null;
		}

		String prefix = "";

		if (def.getConnectionUser() != null && def.getNetworkOwner() != null &&
		    !def.getConnectionUser().equalsIgnoreCase(def.getNetworkOwner())) {
			prefix = def.getNetworkOwner() + ".";
		}

    if ((def.getLinkLabelStyle() != null && def.getLinkLabelColumn() != null) || 
						(def.getDirectionStyle() != null || def.getBiDirectionStyle() != null)) {

			String bid = "";

			if (def.hasBidirectionAttribute()) {
				bid = ", bidirected";
			}

			String LRSTable = def.getLRSTableName();
			String LRSColumn = def.getLRSGeometryColumn();
			String LinkTable = def.getLinkTableName();

			if (!def.isPredefined()) {

				if (def.getLinkLabelStyle() != null && def.getLinkLabelColumn() != null) {

					SQL = "select " + LRSColumn + ", link_id, " + prefix + LRSTable + ".geom_id, start_measure, end_measure, " 
								+ prefix + LinkTable + "." + def.getLinkLabelColumn() + bid + " from " + prefix + LRSTable 
								+ " inner join " + prefix + LinkTable + " on " + prefix + LRSTable 
								+ ".geom_id = " + prefix + LinkTable + ".geom_id";

				} else {

					SQL = "select " + LRSColumn + ", link_id, " + prefix + LRSTable + ".geom_id, start_measure, end_measure " + bid
								+ " from " + prefix + LRSTable 
								+ " inner join " + prefix + LinkTable + " on " + prefix + LRSTable 
								+ ".geom_id = " + prefix + LinkTable + ".geom_id";

				}

			} else {

				if (def.getLinkLabelStyle() != null && def.getLinkLabelColumn() != null) {

					SQL = "select " + prefix + LRSTable + ".rowid, " + 
								LRSColumn + ", link_id, " + prefix + LRSTable + ".geom_id, start_measure, end_measure, " 
								+ prefix + LinkTable + "." + def.getLinkLabelColumn() + bid + " from " + prefix + LRSTable 
								+ " inner join " + prefix + LinkTable	+ " on " + prefix + LRSTable 
								+ ".geom_id = " + prefix + LinkTable + ".geom_id";

				} else {

					SQL = "select " + prefix + LRSTable + ".rowid, " + LRSColumn + ", link_id, " + prefix + LRSTable + ".geom_id, start_measure, end_measure "
								+ bid + " from " + prefix + LRSTable + " inner join " + prefix + LinkTable	+ " on " + prefix + LRSTable 
								+ ".geom_id = " + prefix + LinkTable + ".geom_id";

				}

			}

			if (transformed) {
				SQL = SQL.replaceFirst(LRSColumn, "sdo_cs.transform(" + LRSColumn + "," + visSRID + ") " + LRSColumn);
			}

			if (isFullExtent(def.getASIS(),xmin,ymin,xmax,ymax)) {
				return (SQL + " order by " + prefix + LRSTable + ".geom_id");
			}

			String filter = getFilter(LRSColumn, def.getSrid(), xmin,ymin,xmax,ymax,def.is9i(),geodetic);

			SQL += (" WHERE " + filter + " order by " + prefix + LRSTable + ".geom_id");

			return SQL;

		} else {
			return rewriteLinkQuery(transformed,xmin,ymin,xmax,ymax,geodetic);
		}

	}

	/**
	 * Within-cost LRS query: the same join and column order as the unlabelled, non-predefined
	 * direction query, limited to the given link ids and ordered by geom_id.
	 */
	private String getLRSLinkQuery(boolean transformed, int[] linkIds) {

		String SQL = null;

		if (!def.getGeometryType().equals("LRS_GEOMETRY")) {
			return null;
		}

		if (linkIds == null) {
			return null;
		}

		String prefix = "";

		if (def.getConnectionUser() != null && def.getNetworkOwner() != null &&
		    !def.getConnectionUser().equalsIgnoreCase(def.getNetworkOwner())) {
			prefix = def.getNetworkOwner() + ".";
		}

		String LRSTable = def.getLRSTableName();
		String LRSColumn = def.getLRSGeometryColumn();
		String LinkTable = def.getLinkTableName();

		SQL = "select " + LRSColumn + ", link_id, " + prefix + LRSTable + ".geom_id, start_measure, end_measure from " 
					+ prefix + LRSTable 
					+ " inner join " + prefix + LinkTable + " on " + prefix + LRSTable 
					+ ".geom_id = " + prefix + LinkTable + ".geom_id";

		if (transformed) {
			SQL = SQL.replaceFirst(LRSColumn, "sdo_cs.transform(" + LRSColumn + "," + visSRID + ") " + LRSColumn);
		}

		SQL += " where link_id in (";

		for (int i = 0; i < linkIds.length; i++) {
			if (i == 0) {
				SQL += linkIds[i];
			} else {
				SQL += "," + linkIds[i];
			}
		}

		SQL += ")";

		SQL += " order by " + prefix + LRSTable + ".geom_id";

		return SQL;

	}

	/**
	 * Returns an SDO_FILTER predicate comparing column g with the window as an optimized rectangle
	 * (elem info 1, 1003, 3) in srid, written as NULL when srid is 0.
	 */
	final String getFilter(String g, int srid, double xmin, double ymin, double xmax, double ymax, boolean is9i, boolean geodetic) {

		StringBuffer b = new StringBuffer(256);

		String stype = "'querytype=WINDOW'";

		// A min_resolution hint is added only when the decorator sets a minimum feature size and
		// dbVersion contains one of the listed version markers. minSize is the smaller of the
		// units per pixel in x and y, times the minimum pixel size: 1000 wide over 500 px and 800
		// high over 400 px give 2, times 3 px gives 6.
		if (getTheme().getDecorator().getMinimumFeatureSizePx() > 0 && 
						(dbVersion.indexOf(" 10.2") > 0 || dbVersion.indexOf(" 10.1.0.3") > 0
						 || dbVersion.indexOf(" 10.1.0.4") > 0 || dbVersion.indexOf(" 11.") > 0)) {

			double   minSize = Math.min(((xmax-xmin)/viewResX),((ymax-ymin)/viewResY));
			minSize *= getTheme().getDecorator().getMinimumFeatureSizePx();

			// For geodetic data the size is also multiplied by π × 6378137 / 180.
			if (geodetic) {
				minSize *= (Math.PI * 6378137.0 / 180.0);
			}
	
			stype = "'min_resolution=" + minSize + " querytype=WINDOW'";

		}

		// For 9i geodetic data the rectangle is built with SRID 0 and passed through
		// SDO_CS.VIEWPORT_TRANSFORM to srid.
		if (is9i && geodetic) {
			b.append("MDSYS.SDO_FILTER(" + g + ", ");
			b.append("MDSYS.SDO_CS.VIEWPORT_TRANSFORM(");
			b.append("MDSYS.SDO_GEOMETRY( 2003, 0, NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(" + xmin + "," + ymin + "," + xmax + "," + ymax + "))");
			b.append(", " + srid + " ), " + stype + ") = 'TRUE'");
			return b.toString();
		} 

		b.append("MDSYS.SDO_FILTER(" + g +  ", ");
		b.append("MDSYS.SDO_GEOMETRY(2003, ");

		if (srid == 0) {
			b.append("NULL");
		} else { 
			b.append(srid);
		}

		b.append(", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(" + xmin + "," + ymin + "," + xmax + "," + ymax + ")), " + stype + ") = 'TRUE'");

		return b.toString();

	}

	/**
	 * Loads the network, limited to mbr when one is given, and runs Dijkstra or A* between the
	 * definition's start and end nodes. Returns the path geometry's ordinates, or null on equal
	 * nodes, a load or search failure, or no path; errors are logged rather than thrown. When the
	 * search completes, the path's link ids (null if there is no path) are stored on the
	 * definition.
	 */
	private double[] runShortestPathAnalysis(Connection conn, MBR mbr) {

		int[]      linkIds = null;
		Path       path = null;
		Network    network = null;

		double[] ordinates = null;

		int start = def.getShortestPathStartNode();
		int end = def.getShortestPathEndNode();

		if (start == end) {
			log.severe("Start Node (" + 
				start + ") and End Node (" + end + ") must be different.");
				return null;
		}

		try {

			long time_before = System.currentTimeMillis();

			log.finest("SP: Calling NetworkManager.readNetwork to load network data.");
			network = NetworkManager.readNetwork(conn, def.getNetworkName(),mbr,false);

			long time_after = System.currentTimeMillis();
			log.finest("Time spent loading network (mbr:" + 
			((mbr != null) ? mbr.toString() : "null") + "): " + 
			(time_after - time_before) + " ms");

			log.finest("network: #nodes=" + network.getNoOfNodes() + ", #links=" + network.getNoOfLinks());

			log.finest("End of NetworkManager.readNetwork call.");

		} catch(Exception e) {

			log.severe(e.getMessage());

			return null;

		}

		try {

			log.finest("Calling NetworkManager Shortest Path Algorithm");

			// Any name other than DIJKSTRA runs A* here; prepareData calls this only for DIJKSTRA
			// or ASEARCH.
			if (def.getShortestPathAlgorithm().equalsIgnoreCase("DIJKSTRA")) {

				path = NetworkManager.shortestPathDijkstra(network, start, end);

			} else {

				path = NetworkManager.shortestPathAStar(network, start, end);

			}

		} catch(Exception e) {

			log.severe(e.getMessage());

			return null;

		}

		log.finest("End of Shortest Path Algorithm.");

		if (path != null ) {

			Link[] linkArray = path.getLinkArray();

			linkIds = new int[linkArray.length];

			for (int i = 0; i < linkArray.length; i++) {
				Link link = linkArray[i];
				linkIds[i] = link.getID();
			}

			path.computeGeometry(0.0);

			ordinates = path.getGeometry().getOrdinatesArray();

		} else {
			log.warning("Result of Shortest Path algorithm is null.");
		}

		def.setShortestPathIds(linkIds);

		return ordinates;

	}

	/**
	 * Loads the network and collects every link on any path within the definition's cost of the
	 * start node. A link shared by several paths is kept once through a Hashtable keyed by its id
	 * string, so the returned order follows the table, not the paths. Returns null on a load or
	 * search failure; otherwise the ids are also stored on the definition.
	 */
	private int[] runWithinCostAnalysis(Connection conn, MBR mbr) {

		int[] linkIds = null;

		Network        net = null;
		Path[]         paths = null;

		Link[]         linkArray = null;

		try {

			log.finest("WC: Calling NetworkManager.readNetwork to load network data.");

			long time_before = System.currentTimeMillis();

			net = NetworkManager.readNetwork(conn, def.getNetworkName(),mbr,false);

			long time_after = System.currentTimeMillis();

			log.finest("Time spent loading network (mbr:" + 
			((mbr != null) ? mbr.toString() : "null") + "): " + (time_after - time_before) + " ms");

			log.finest("network: #nodes=" + net.getNoOfNodes() + ", #links=" + net.getNoOfLinks());

		} catch(Exception e) {

			log.severe(e.getMessage());

			return null;

		}

		int  startNode = def.getShortestPathStartNode();
		double  withinCost = def.getShortestPathCost();

		try {
			log.finest("Calling NetworkManager.withinCost method.");
			paths = NetworkManager.withinCost(net, startNode, withinCost);
		} catch(Exception e) {
			log.severe(e.getMessage());
			return null;
		}	

 	  log.finest("End of NetworkManager.withinCost call.");

		if (paths != null) {

			Hashtable links = new Hashtable();

			for (int i = 0; i < paths.length; i++) {
				linkArray = paths[i].getLinkArray();
				for (int j = 0; j < linkArray.length; j++) {
					if (!links.containsKey(String.valueOf(linkArray[j].getID()))) {
						String id = String.valueOf(linkArray[j].getID());
						links.put(id,id);
					}
				}
			}

			Object[] linksInfo = links.values().toArray();

			linkIds = new int[linksInfo.length];

			for (int i = 0; i < linksInfo.length; i++) {
				linkIds[i] = Integer.parseInt(linksInfo[i].toString());
			}

		}

		def.setShortestPathIds(linkIds);

		return linkIds;

	}

	/**
	 * Selects one node's geometry by id from the node table, wrapped in sdo_cs.transform when
	 * transformed; node 7 gives '... where node_id = 7'.
	 */
	private String getStyleNodeQuery(boolean transformed, int nodeId) {

		String prefix = "";

		if (def.getConnectionUser() != null && def.getNetworkOwner() != null &&
		    !def.getConnectionUser().equalsIgnoreCase(def.getNetworkOwner())) {
			prefix = def.getNetworkOwner() + ".";
		}

		String SQL = null;
		String g = null;

		g = def.getNodeGeometryColumn();

		SQL = "select " + g + " from " + prefix + def.getNodeTableName()
					+ " where node_id = " + nodeId;

		if (transformed) {
			SQL = SQL.replaceFirst(g, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);
		}

		return SQL;

	}

	/**
	 * Finds the node's measure by joining the LRS table to the node table on geom_id, then returns
	 * a 2D point at that measure on the first row's geometry. Returns null when there is no row,
	 * the geometry is dropped, or no vertex reaches the measure. Rotation, shift and projection
	 * run only when proj is set.
	 */
	private JSDOGeometry getLRSNodeGeometry(Connection conn, boolean transformed, int nodeId, Proj proj, VisContext context) throws DataException {

		if (!def.getGeometryType().equals("LRS_GEOMETRY")) {
			return null;
		}

		String prefix = "";

		if (def.getConnectionUser() != null && def.getNetworkOwner() != null &&
		    !def.getConnectionUser().equalsIgnoreCase(def.getNetworkOwner())) {
			prefix = def.getNetworkOwner() + ".";
		}

		String g = def.getLRSGeometryColumn();
		String LRSTable = def.getLRSTableName();
		String NodeTable = def.getNodeTableName();

		String SQL = "select " + g + ", measure from " + prefix + LRSTable
					+ " inner join " + prefix + NodeTable + " on " + prefix 
					+ LRSTable + ".geom_id = " + prefix + NodeTable + ".geom_id"
					+ " where node_id = " + nodeId;

		if (transformed) {
			SQL = SQL.replaceFirst(g, "sdo_cs.transform(" + g + "," + visSRID + ") " + g);
		}

		PreparedStatement pst = null;
		ResultSet         rs = null;

		try {

			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			JSDOGeometry geom = null;

			if (rs.next()) {

				geom = JDBCUtil.loadGeometry(rs,1,
																									getTheme().getDecorator().isFastUnpickle());

				double measure = rs.getDouble(2);

				// check turns false when the proj.getOpposite() point lies inside the geometry or
				// any transform step yields null; the method then returns null.
				boolean check = true;

				if (geom != null && proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (geom.pointInPolygon(origin.x, origin.y)) {
						check = false;
					} else {

						if (applyRotation) {
							JGeometry newg = Util.rotateGeometry(geom,(swxl+swxh)/2,
																								(swyl+swyh)/2,
																								context.getRotation());
							if (newg == null) {
								check = false;
							} else {
								geom = JSDOGeometry.recast(newg);
								if (geom == null) {
									check = false;
								}
							}
						}

						geom = context.getSrs().shift(geom,context.getQueryWindow());
						if (geom == null) {
							check = false;
						}
						// project to screen
						geom = SRS.proj(geom, proj, 0);
						if (geom == null) {
							check = false;
						}
					}
				}

				if (!check) {
					return null;
				}

				double[] ordinates = geom.getOrdinatesArray();

				double end = ordinates[ordinates.length-1];

				double[] filter = null;

				// Same measure lookup as the node loop in prepareData: an exact vertex, or
				// interpolation at fraction measure/end.
				for (int j = 0; j < (ordinates.length/3); j++) {

					if (ordinates[3*j+2] == measure) {
						filter = new double[2];
						filter[0] = ordinates[3*j];
						filter[1] = ordinates[3*j+1];
						break;
					}

					if (ordinates[3*j+2] > measure) {

						double test = measure/end;

						double[] od = new double[(ordinates.length/3)*2];

						for (int i = 0; i < ordinates.length/3; i++) {
							od[2*i] = ordinates[3*i];
							od[2*i+1] = ordinates[3*i+1];
						}

						Point2D point = Util.getLinePoint(od,test);

						filter = new double[2];
						filter[0] = point.getX();
						filter[1] = point.getY();
						break;

					}

				}

				if (filter != null) {
	
					return JSDOGeometry.recast(JSDOGeometry.createPoint(filter, 2,
																						 def.getSrid()));

				} else {

					return null;

				}
			
			} else {

				return null;

			}

		} catch(Exception sqle) {

			log.warning(sqle.getMessage());

			throw new DataException(sqle);

		} finally {

			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}

		}

	}

	/**
	 * Cuts the part of an LRS line between start_m and end_m as a list of 2D points in measure
	 * order: the start point, each vertex after it, then the end point. Start and end are vertices
	 * when a measure matches exactly and are interpolated otherwise. The scan stops once both are
	 * found, and null is returned when either measure lies beyond the line.
	 */
	private Vector getLRSLink(JSDOGeometry vgeom, double start_m, double end_m) {

		Vector points = new Vector(10);

		double[] ordinates = vgeom.getOrdinatesArray();

		double start = ordinates[2];
		double end = ordinates[ordinates.length-1];

		int start_index = -1;
		int end_index = -1;

		// sdo holds only the x, y pairs, the form Util.getLinePoint takes.
		double[] sdo = new double[(ordinates.length/3)*2];

		for (int j = 0; j < (ordinates.length/3); j++) {
			sdo[2*j] = ordinates[3*j];
			sdo[2*j+1] = ordinates[3*j+1];
		}

		for (int j = 0; j < (ordinates.length/3); j++) {

			if (start_index == -1) {
				if (ordinates[3*j+2] == start_m) {
					start_index = j;
					// is on the vertex
					Point2D point = new Point2D.Double();
					point.setLocation((double)ordinates[3*j], (double)ordinates[3*j+1]);
					points.add(point);
				} else if (ordinates[3*j+2] > start_m) {
					// Interpolated points use the fraction measure/end of the whole line; start_m
					// 30 on a line whose last measure is 120 gives the point a quarter of the way
					// along.
					double test = start_m/end;
					Point2D point = Util.getLinePoint(sdo,test);
					points.add(point);
					start_index = j;
				}
			}

			if (end_index == -1) {
				if (ordinates[3*j+2] == end_m) {
					end_index = j;
					// is on the vertex
					Point2D point = new Point2D.Double();
					point.setLocation((double)ordinates[3*j], (double)ordinates[3*j+1]);
					points.add(point);
				} else if (ordinates[3*j+2] > end_m) { 
					double test = end_m/end;
					Point2D point = Util.getLinePoint(sdo,test);
					points.add(point);
					end_index = j;
				} else if ((ordinates[3*j+2] != start_m) && start_index != -1) {
					// is on the vertex
					Point2D point = new Point2D.Double();
					point.setLocation((double)ordinates[3*j], (double)ordinates[3*j+1]);
					points.add(point);
				}
			}

			if (start_index > -1 && end_index > -1) {
				break;
			}

		}

		if (start_index == -1 || end_index == -1) {
			return null;
		} else {
			return points;
		}

	}

	/**
	 * Same as the array form, for the list built by prepareData.
	 */
	public void setStyledFeatures(ArrayList feature) {
		features = new LocalThemeDataProducer(getTheme());
		features.setStyledFeatures(feature);
	}

	/**
	 * This and the accessors below return null or 0 until prepareData has produced features.
	 */
	public StyledFeature[] getStyledFeatures() {
		if (features != null) {
			return features.getStyledFeatures();
		}
		return null;
	}

	public StyledFeature [] getSelectedFeatures(Rectangle2D r) {
		if (features == null) return null;
		return features.getSelectedFeatures(r);
	}

	public StyledFeature getStyledFeature(int index) {
		if (features == null) return null;
		return features.getStyledFeature(index);
	}

	public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D r, String themename) {
		if (features == null) return null;
		return features.getSelectedFeaturesAsTheme(r,themename);
	}

	public double[] getDataMBR() {
		if (features == null) {
			return null;
		}
		return features.getDataMBR();
	}

	public void postPreparation(VisContext context) {
		if (features != null) {
			features.postPreparation(context);
		}
	}

	public int size() {
		if (features != null) {
			return features.size();
		} else {
			return 0;
		}
	}

	/**
	 * Fetches link rows and reads each geometry either from column 1 or, in predefined mode,
	 * through the geometry cache keyed by column 1 with the geometry in column 2. It rotates,
	 * shifts and projects each geometry and adds a link feature, plus direction markers in arrows
	 * for directed links. The label and bidirected columns follow the geometry, the label first
	 * when link labels are set.
	 */
	private int processGeomLinkQuery(Connection conn, String SQL, ArrayList styledfeatures, ArrayList arrows, int count, Proj proj, VisContext context,
																					 boolean transformed) throws DataException {

		PreparedStatement   pst = null;
		ResultSet           rs = null;

		int                 total = count;

		try {

			int  dirStyleSize = getMarkerSize(def.getDirectionStyleSize(), context);
			
			String             cacheGroupName = null;

			if (def.isPredefined()) {
				cacheGroupName = def.getLinkCacheGroup();
				if (transformed) {
					cacheGroupName = def.getLinkCacheGroup(context.getMasterSRID());
				}
			}

			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			while(rs.next()) {

				// Stays empty unless the definition has a bidirection attribute; only 'Y', in any
				// case, counts as bidirected.
				String  bidirectional = "";
				JSDOGeometry vgeom = null;

				if (!def.isPredefined()) {

					vgeom = JDBCUtil.loadGeometry(rs,1,
																						getTheme().getDecorator().isFastUnpickle());

					if (def.hasBidirectionAttribute()) {
						if (def.getLinkLabelStyle() != null && 
								def.getLinkLabelColumn() != null) {
							bidirectional = rs.getString(3);
						} else {
							bidirectional = rs.getString(2);
						}
					}

				} else {   

					String key = rs.getString(1);

					String entry = key;

					if (transformed) {
						entry += String.valueOf(context.getMasterSRID());
					}

					// caching mode 3 bypasses the geometry cache
					if (def.getCachingMode() == 3 || 
																	getTheme().getDecorator().getWorkspaceName() != null) {
						vgeom = JDBCUtil.loadGeometry(rs,2,
																					false);
					} else {

						// The cache group is the link group for the theme SRID or, when
						// transformed, for the master SRID, as chosen above.
						CacheGroup mgr = CacheMgr2.getGroup(def.getCacheSubRegion(), cacheGroupName);

						if (mgr != null) {
							vgeom = (JSDOGeometry)mgr.get(entry);
						} 

						if (vgeom == null) {

							vgeom = JDBCUtil.loadGeometry(rs,2, false);

							if (vgeom != null && mgr != null) {
								mgr.put(entry, vgeom, vgeom.getSize());
							}
						}

					}

					if (def.hasBidirectionAttribute()) {
						if (def.getLinkLabelStyle() != null && 
								def.getLinkLabelColumn() != null) {
							bidirectional = rs.getString(4);
						} else {
							bidirectional = rs.getString(3);
						}
					}

				} 

				if (vgeom == null) {
					continue;
				}

				if (applyRotation) {
					JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,context.getRotation());
					if (newg == null) {
						continue;
					}
					vgeom = JSDOGeometry.recast(newg);
					if (vgeom == null) {
						continue;
					}
				}

				// shift based on the window extent
				vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
				if (vgeom == null) {
					continue;
				}

				String         label = null;

				if (def.getLinkLabelStyle() != null && 
						def.getLinkLabelColumn() != null) {

					if (def.isPredefined()) {
						label = rs.getString(3);
					} else {
						label = rs.getString(2);
					}

				}

				JSDOGeometry geom;

				StyledFeature sdo = getNewStyledFeatureInstance();

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (vgeom.pointInPolygon(origin.x, origin.y)) {
						continue;
					}
					// project to screen
					vgeom = SRS.proj(vgeom, proj, 0);
					if (vgeom == null) {
						continue;
					}
				}

				if (label != null) {

					// Render with label - reverse the geometry if start vertex is greater than end vertex
					// based on X value. 

					double[] ordinates = vgeom.getOrdinatesArray();

					int length = ordinates.length;

					double[] geom2 = new double[length];

					geom = vgeom;

					// Ordinates [5,0, 1,1, 0,2] start at x 5 and end at x 0, so geom2 becomes
					// [0,2, 1,1, 5,0].
					if (ordinates[0] > ordinates[length-2]) {
						for (int k = 0; k < ordinates.length; k+=2) {
							geom2[k] = ordinates[ordinates.length-1-k-1];
							geom2[k+1] = ordinates[ordinates.length-1-k];
						}
						geom = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(geom2, 2, def.getSrid()));
					}

					sdo.setLabel(label);
					sdo.setLabelStyleName(def.getLinkLabelStyle());
					sdo.setGeometry(geom);

				} else {
					geom = vgeom;
					sdo.setGeometry(geom);
				}

				sdo.setFeatureStyleName(def.getLinkStyle());
				sdo.setDataSource(def.getDataSourceName());

				styledfeatures.add(sdo);

				total++;
				if ((total % YIELD_COUNT) == 0) {
					Thread.currentThread().yield();
				} 

				// A marker is wanted when the matching style exists: the direction style for
				// one-way links, the bidirection style for links marked 'Y'. Undirected networks
				// and LRS geometry get none here, and the link feature above is already added.
				if ((def.getDirectionStyle() != null && !bidirectional.equalsIgnoreCase("Y")) ||
						 (def.getBiDirectionStyle() != null && bidirectional.equalsIgnoreCase("Y"))) {

					if (!def.getLinkDirection().equalsIgnoreCase("UNDIRECTED")) {

						if (!def.getGeometryType().equals("LRS_GEOMETRY")) {

							double[] ordinates = vgeom.getOrdinatesArray();

							// Fewer than two points leave no segment to place or orient a marker
							// on.
							if (ordinates.length < 4) {
								continue;
							}

							double mapScale = context.getCurrentScale();

							/*
							** Only place the arrow when 60% of the link 
							** length covers the marker size
							*/
					
							boolean renderAll = false;
							double orientation = 0;
							double length = 0;

							if (mapScale == Double.POSITIVE_INFINITY || mapScale == Double.NEGATIVE_INFINITY) {
			
								renderAll = true;

							} else {

								// length is dirStyleSize/96 times the map scale. The first segment
								// alone qualifies when 60% of it is at least length; otherwise
								// orientation sums every segment and the link qualifies when 60%
								// of the total is at least length. Size 12 at scale 80 gives
								// length 10, so a first segment of 20 qualifies because 12 >= 10.
								length = ((double)dirStyleSize/96)*mapScale;

								orientation = 0;

	              double x0 = ordinates[0];
	              double y0 = ordinates[1];

	              double x1 = ordinates[2];
	              double y1 = ordinates[3];

								if (0.6*Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) ) >= length) {
									renderAll = true;
								} else {
									for (int k = 2; k < ordinates.length; k+=2) {
										double x = ordinates[k];
										double y = ordinates[k+1];
										orientation += Math.sqrt( (x-x0)*(x-x0) + (y-y0)*(y-y0) );
										x0 = x;
										y0 = y;
									}
								}

							}
					
							if (!renderAll && !(length <= 0.6*orientation)) {
								continue;
							}

							// Markers sit at fraction position along the line, oriented by the
							// segment there; with multiple markers the fraction steps by the same
							// amount, so 0.25 places them at 0.25, 0.5 and 0.75. A position of 0
							// or less, or 1 or more, places none.
							double position = def.getLinkDirectionPosition();

							while (position > 0.0 && position < 1.0) {

								Point2D midVertex = Util.getLinePoint(ordinates,position);

								if (midVertex != null) {

									double[] filter = new double[2];
									filter[0] = midVertex.getX();
									filter[1] = midVertex.getY();

									double[] seg = Util.getLineSegment(ordinates, position);

									double dx = seg[2] - seg[0];
									double dy = seg[3] - seg[1];

									JSDOGeometry g = JSDOGeometry.recast(JSDOGeometry.createPoint(filter, 2,
																										def.getSrid()));

									sdo = getNewStyledFeatureInstance();

									sdo.setGeometry(g);
									sdo.setDataSource(def.getDataSourceName());

									if (!bidirectional.equalsIgnoreCase("Y")) {
										sdo.setFeatureStyleName(def.getDirectionStyle());
									} else {
										sdo.setFeatureStyleName(def.getBiDirectionStyle());
									}

									sdo.setMarkerStyleSize(dirStyleSize);

									sdo.setMarkerStyleOrientation(dx,dy,0);

									arrows.add(sdo);

								}

								if (!def.hasMultipleDirectionMarkers()) {
									break;
								}
				
								position += def.getLinkDirectionPosition();

							}

						}

					}

				}

			}  // while network links 

		} catch(Exception sqle) {

			log.warning(sqle.getMessage());

			// The connection is closed here before the exception reaches prepareData.
			try {
				if (conn != null) {
					DSUtil.closeDBConnection(conn, def.getDataSourceName());
				}
			} catch(Exception x) {
				log.warning(x.getMessage());
			}

			throw new DataException(sqle);

		} finally {

			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}

		}

		return total;

	}

	/**
	 * LRS counterpart of processGeomLinkQuery, reading the column layout of getLRSDirectionQuery.
	 * It reuses the geometry for consecutive rows with the same geom_id, cuts each link between
	 * its measures with getLRSLink and builds a line from the cut. Direction markers are computed
	 * on the cut before the link feature itself is added.
	 */
	private int processLRSLinkQuery(Connection conn, String SQL, ArrayList styledfeatures, ArrayList arrows, int count, Proj proj, VisContext context, boolean transformed) throws DataException {

		PreparedStatement   pst = null;
		ResultSet           rs = null;

		int                 total = count;

		try {

			int  dirStyleSize = getMarkerSize(def.getDirectionStyleSize(), context);
			
			pst = conn.prepareStatement(SQL);

			// set fetch size

			pst.setFetchSize(owner.getFetchSize());

			log.finer("[ " + def.getName() + " ] Fetch size: " + pst.getFetchSize());

			rs = pst.executeQuery(); 

			String             cacheGroupName = null;

			if (def.isPredefined()) {
				cacheGroupName = def.getLinkCacheGroup();
				if (transformed) {
					cacheGroupName = def.getLinkCacheGroup(context.getMasterSRID());
				}
			}

			int    geomId = 0;
			JSDOGeometry geom = null;

			while(rs.next()) {

				String bidirectional = "";

				double start_m = -9999;
				double end_m = -9999;

				int        link_id = 0;
				int        geom_id = 0;

				JSDOGeometry vgeom = null;

				String         label = null;

				if (!def.isPredefined()) {

					link_id = rs.getInt(2);
					geom_id = rs.getInt(3);

					start_m = rs.getDouble(4);
					end_m = rs.getDouble(5);

					if (def.getLinkLabelStyle() != null && 
							def.getLinkLabelColumn() != null) {
						label = rs.getString(6);
					}

					// Rows are ordered by geom_id, so a match lets the previous row's rotated and
					// shifted geometry be reused without loading or rotating again.
					if (geom_id == geomId) {
						vgeom = geom;
					} else {  
						vgeom = JDBCUtil.loadGeometry(rs,1,
																					getTheme().getDecorator().isFastUnpickle());
					}

					if (def.hasBidirectionAttribute()) {
						if (def.getLinkLabelStyle() != null && 
								def.getLinkLabelColumn() != null) {
							bidirectional = rs.getString(7);
						} else {
							bidirectional = rs.getString(6);
						}
					}

				} else {   

					String key = rs.getString(1);

					String entry = key;

					if (transformed) {
						entry += String.valueOf(context.getMasterSRID());
					}

					link_id = rs.getInt(3);
					geom_id = rs.getInt(4);

					start_m = rs.getDouble(5);
					end_m = rs.getDouble(6);

					if (def.getLinkLabelStyle() != null && 
							def.getLinkLabelColumn() != null) {
						label = rs.getString(7);
					}

					if (geom_id == geomId) {
						vgeom = geom;
					} else {   

						// caching mode 3 bypasses the geometry cache
						if (def.getCachingMode() == 3 || 
																		getTheme().getDecorator().getWorkspaceName() != null) {
							vgeom = JDBCUtil.loadGeometry(rs,2,
																						false);
						} else {

							CacheGroup mgr = CacheMgr2.getGroup(def.getCacheSubRegion(), cacheGroupName);

							if (mgr != null) {
								vgeom = (JSDOGeometry)mgr.get(entry);
							} 

							if (vgeom == null) {

								vgeom = JDBCUtil.loadGeometry(rs,2, false);

								if (vgeom != null && mgr != null) {
									mgr.put(entry, vgeom, vgeom.getSize());
								}
							}

						}

					}

					if (def.hasBidirectionAttribute()) {
						if (def.getLinkLabelStyle() != null && 
								def.getLinkLabelColumn() != null) {
							bidirectional = rs.getString(8);
						} else {
							bidirectional = rs.getString(7);
						}
					}

				} 

				if (vgeom == null) {
					continue;
				}

				if (geom_id != geomId && applyRotation) {
					JGeometry newg = Util.rotateGeometry(vgeom,(swxl+swxh)/2,(swyl+swyh)/2,
																						context.getRotation());
					if (newg == null) {
						continue;
					}
					vgeom = JSDOGeometry.recast(newg);
					if (vgeom == null) {
						continue;
					}
				}

				vgeom = context.getSrs().shift(vgeom,context.getQueryWindow());
				if (vgeom == null) {
					continue;
				}

				// The shifted, unprojected geometry is kept for the next row; projection is
				// repeated for every row.
				geomId = geom_id;
				geom = vgeom;

				if (proj != null) {
					Proj.P2 origin = proj.getOpposite();
					if (vgeom.pointInPolygon(origin.x, origin.y)) {
						continue;
					}
					// project to screen
					vgeom = SRS.proj(vgeom, proj, 0);
					if (vgeom == null) {
						continue;
					}
				}

				Vector points = getLRSLink(vgeom,start_m,end_m);

				if (points == null) {
					continue;
				}

				int size = points.size();

				double[] ordinates = new double[size*2];

				// a positive value in the second column keeps the measure order
				if (link_id > 0) {

					for (int j = 0; j < size; j++) {
						Point2D pnt = (Point2D)points.get(j);
						ordinates[2*j] = pnt.getX();
						ordinates[2*j+1] = pnt.getY();
					}

				} else {

					int j = 0;
					for (int i = size - 1; i >= 0; i--) {
						Point2D pnt = (Point2D)points.get(i);
						ordinates[2*j] = pnt.getX();
						ordinates[2*j+1] = pnt.getY();
						j++;
					}

				}

				if ((def.getDirectionStyle() != null && !bidirectional.equalsIgnoreCase("Y")) ||
						 (def.getBiDirectionStyle() != null && bidirectional.equalsIgnoreCase("Y"))) {

					if (!def.getLinkDirection().equalsIgnoreCase("UNDIRECTED")) {

						if (ordinates.length < 4) {
							continue;
						}

						double mapScale = context.getCurrentScale();

						/*
						** Only place the arrow when 60% of the link 
						** length covers the marker size
						*/
					
						boolean renderAll = false;
						double orientation = 0;
						double length = 0;

						if (mapScale == Double.POSITIVE_INFINITY || mapScale == Double.NEGATIVE_INFINITY) {
			
							renderAll = true;

						} else {

							length = ((double)dirStyleSize/96)*mapScale;
							orientation = 0;

              double x0 = ordinates[0];
              double y0 = ordinates[1];

              double x1 = ordinates[2];
              double y1 = ordinates[3];

							if (0.6*Math.sqrt( (x1-x0)*(x1-x0) + (y1-y0)*(y1-y0) ) >= length) {
								renderAll = true;
							} else {
								for (int k = 2; k < ordinates.length; k+=2) {
									double x = ordinates[k];
									double y = ordinates[k+1];
									orientation += Math.sqrt( (x-x0)*(x-x0) + (y-y0)*(y-y0) );
									x0 = x;
									y0 = y;
								}
							}

						}
					
						// Same placement rule as in processGeomLinkQuery, applied to the
						// measure-cut line.
						if (renderAll || length <= 0.6*orientation) {

							double position = def.getLinkDirectionPosition();

							while (position > 0.0 && position < 1.0) {

								Point2D midVertex = Util.getLinePoint(ordinates,position);

								if (midVertex != null) {

									double[] seg = Util.getLineSegment(ordinates,position);

									double dx = seg[2] - seg[0];
									double dy = seg[3] - seg[1];

									double[] filter = new double[2];

									filter[0] = midVertex.getX();
									filter[1] = midVertex.getY();

									JSDOGeometry marker = JSDOGeometry.recast(JSDOGeometry.createPoint(filter, 2,
																										 def.getSrid()));

									StyledFeature arrow = getNewStyledFeatureInstance();

									arrow.setGeometry(marker);
									arrow.setDataSource(def.getDataSourceName());

									if (!bidirectional.equalsIgnoreCase("Y")) {
										arrow.setFeatureStyleName(def.getDirectionStyle());
									} else {
										arrow.setFeatureStyleName(def.getBiDirectionStyle());
									}

									arrow.setMarkerStyleSize(dirStyleSize);

									arrow.setMarkerStyleOrientation(dx,dy,0);

									arrows.add(arrow);

								}

								if (!def.hasMultipleDirectionMarkers()) {
									break;
								}
				
								position += def.getLinkDirectionPosition();

							}

						}

					}

				}

				// A labelled link is reversed when it starts at a larger x than it ends, as in
				// processGeomLinkQuery; otherwise the cut is used as built.
				StyledFeature sdo = getNewStyledFeatureInstance();

				JSDOGeometry line;

				if (label != null) {

					// Render with label

					int length = ordinates.length;

					double[] geom2 = new double[length];

					if (ordinates[0] > ordinates[length-2]) {
						for (int k = 0; k < ordinates.length; k+=2) {
							geom2[k] = ordinates[ordinates.length-1-k-1];
							geom2[k+1] = ordinates[ordinates.length-1-k];
						}
						line = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(geom2, 2, def.getSrid()));
					} else {
						line = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(ordinates, 2, def.getSrid()));
					}

					sdo.setLabel(label);

					sdo.setLabelStyleName(def.getLinkLabelStyle());

					sdo.setGeometry(line);

				} else {
					line = JSDOGeometry.recast(JSDOGeometry.createLinearLineString(ordinates, 2, def.getSrid()));
				}

				sdo.setGeometry(line);
				sdo.setFeatureStyleName(def.getLinkStyle());
				sdo.setDataSource(def.getDataSourceName());

				styledfeatures.add(sdo);

				total++;
				if ((total % YIELD_COUNT) == 0) {
					Thread.currentThread().yield();
				} 			

			}  // while network links 

		} catch(Exception sqle) {
			log.warning(sqle.getMessage());
			throw new DataException(sqle);
		} finally {
			try { if (rs != null) rs.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
			try { if (pst != null) pst.close(); } catch(Exception e) { 
				log.warning(e.getMessage());
			}
		}

		return total;

	}

	/**
	 * True when the as-is flag passed in as def is set or any bound is infinite or NaN; callers
	 * then skip the window filter and load the whole network.
	 */
	private boolean isFullExtent(boolean def, double xmin, double ymin, double xmax, double ymax) {
		return (def || Double.isInfinite(xmin) || Double.isNaN(xmin) || Double.isInfinite(ymin) || 
		  	                Double.isNaN(ymin) || Double.isInfinite(xmax) || Double.isNaN(xmax) || 
			              Double.isInfinite(ymax) || Double.isNaN(ymax));
	}

	/**
	 * Public and not final, so a subclass can override it to supply another StyledFeature for
	 * every feature added here.
	 */
	public StyledFeature getNewStyledFeatureInstance() {
		return new StyledFeature();
	}

	/**
	 * Converts a size given in a distance unit to pixels. It returns 8 for a null or pixel-unit
	 * size, a null context, a full-extent or zero-size window, or an unknown unit. Otherwise the
	 * size in meters is divided by VSr, the query-window height per device pixel, and rounded: 50
	 * m on a window 10000 high shown 500 px high gives VSr 20, and 50/20 + 0.5 truncates to 3.
	 * Geodetic maps first pass the meters through SphereCG.convertRadius at (0,0).
	 */
	private int getMarkerSize(SizeDefinition sizeDef, VisContext mapContext) {
		if (sizeDef == null || sizeDef.isPixelUnit() || mapContext == null ||
				Util.isFullExtent(mapContext.getQueryWindow().getMinX(),
													mapContext.getQueryWindow().getMinY(),
													mapContext.getQueryWindow().getMaxX(),
													mapContext.getQueryWindow().getMaxY()) ||
				(mapContext.getQueryWindow().getWidth() == 0 && 
				 mapContext.getQueryWindow().getHeight() == 0)) {
			return 8;
		}

		Rectangle2D windowRect = mapContext.getDeviceWindow();

		double VSr = 
		mapContext.getQueryWindow().getHeight() / windowRect.getHeight();

		Double unitToMeterScale = SRS.getDistanceConversionFactor(sizeDef.getUnit());

		if (unitToMeterScale == null) {
			return 8;
		}
		
		double distance_in_meter = sizeDef.getValue() * unitToMeterScale.doubleValue();

		if (mapContext.getSrs() != null && 
					mapContext.getSrs().isGeodetic()) {
			return (int)(SphereCG.convertRadius(0,0,distance_in_meter)/VSr+0.5);
		} else {
			return (int)((distance_in_meter/VSr)+0.5);	
		}

	}

}
