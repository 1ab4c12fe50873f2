/*
 * Loads GeoRaster images for one map request and keeps them, with their bounding boxes and
 * orientation data, for the renderer to read by index. prepareData opens a connection for the
 * theme's data source and may switch it to a workspace. It converts the query window to the raster
 * SRID, builds and binds the query, and for each returned raster picks a pyramid level, finds the
 * cell window, reads the image and derives its bounding box, rotation and flip. It may also run
 * image processing on the image. mbrs, renderImages and the rotation tables share one index: entry
 * i of mbrs pairs with image key String.valueOf(i). destroy empties them at the start of every
 * prepareData, and the Overwrite methods replace the definition's image processing and bitmap
 * masks for later loads.
 */
package oracle.sdovis.theme;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.mapviewer.share.GeoRasterBitmapMask;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DataException;
import oracle.sdovis.JSDOGeometry;
import oracle.sdovis.LocalTheme;
import oracle.sdovis.MapMaker;
import oracle.sdovis.RSBundle;
import oracle.sdovis.SRS;
import oracle.sdovis.SRSCache;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.JDBCUtil;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.JGeoRasterMeta;
import oracle.spatial.georaster.JRaster;
import oracle.spatial.georaster.image.GeoRasterImageProcessUtil;
import oracle.spatial.georaster.sql.SdoGeorPKG;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/**
 * GeoRaster theme data producer
 */

public class GeoRasterThemeProducer implements ThemeDataProducer {
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
    /**
     * Theme whose definition, decorator (workspace, scale limits, scale type) and fetch size drive
     * every load.
     */
    protected Theme             owner;
    /**
     * Definition taken from the owner theme; supplies the query or raster id, SRID, bands, masks,
     * pyramid level and image processing settings.
     */
    protected GeoRasterThemeDefinition def;
    
    /**
     * Bounding box of each kept image as x1, y1, x2, y2 in the master SRID; null before the first
     * completed prepareData and after destroy.
     */
    double[][] mbrs = null;    
    /**
     * Kept images keyed by the decimal string of their index; only non-null images are stored, so
     * the keys run 0, 1, 2 without gaps.
     */
    HashMap renderImages = new HashMap();

    /**
     * Rotation angle in degrees per image key, stored only when it is nonzero; getImageRotation
     * answers 0 for keys that are absent.
     */
    private Hashtable<String, Double> imgRotations = new Hashtable<String, Double>();
    /**
     * Pivot of a pure rotation (transformation 1) as a cell coordinate (column, row) at the center
     * of the image box.
     */
    private Hashtable<String, Point2D> imgRotRefPoint = new Hashtable<String, Point2D>();
    /**
     * Holds true for images whose corner ring in cell space is not clockwise; a missing key reads
     * as false.
     */
    private Hashtable<String, Boolean> imgRotFlip = new Hashtable<String, Boolean>();
    /**
     * Raster spatial extent in the master SRID, stored for rotated images when changeMaskSRID
     * returns a geometry.
     */
    private Hashtable<String, JSDOGeometry> imgRotMask = new Hashtable<String, JSDOGeometry>();
    /**
     * Transformation kind stored next to each nonzero rotation: 1 for a rotation, 3 when the two
     * edges are not perpendicular.
     */
    private Hashtable<String, Integer> imgTransf = new Hashtable<String, Integer>();
    /**
     * Theme polygon mask after prepareData: the definition's mask, or its copy transformed to the
     * master SRID, or null when that transform throws.
     */
    private JSDOGeometry themePolyMask = null;

        
    /**
     * Values bound after the window or raster id placeholders; read only when the theme is
     * predefined.
     */
    private Object[] bindingParameters = null;    
    
    // parameters for image processing
    private String[] overoperationNames = null;
    /**
     * Per-operation parameter tables keyed by operation name; they replace the definition's
     * parameters whenever overoperationNames is non-null.
     */
    private Hashtable overoperationParameters = null;

    //parameters for georaster bitmap masks
    private Hashtable overbitmapMasks = null;

    /**
     * Model units per device pixel along y; set by isDataWithinScale or, for a full extent, from
     * the raster height, and read by computePyramidLevel. destroy does not reset it, so it carries
     * over between calls until it is overwritten.
     */
    private double screenResolution = 0; // for on-the-fly pyramid changes

    /**
     * Leaves owner and def null; prepareData reads def on its first lines, so both must be set
     * before it is called.
     */
    public GeoRasterThemeProducer() {
    }
    
    /**
     * The cast fails with ClassCastException when the theme's definition is not a
     * GeoRasterThemeDefinition.
     */
    public GeoRasterThemeProducer(Theme t) {
    	owner = t; 
    	def = (GeoRasterThemeDefinition)owner.getDefinition();
    }

    /**
     * Construct data producer with binding variables.
     *
     * @param t theme
     * @param params binding variables.
     */
    public GeoRasterThemeProducer(Theme t, Object[] params) {
        owner = t;
        def = (GeoRasterThemeDefinition)owner.getDefinition();
        // The array is kept by reference, so later changes to its elements show up in the next
        // load.
        bindingParameters = params;
    }

    public Theme getTheme() {return owner;}

    /**
     * Set binding parameters before data is loaded (during prepareData)
     *
     * @param params An array of binding parameters.
     */
    public void setBindingParameters(Object[] params) {
        // Values bind in order right after the four window placeholders, and only for predefined
        // themes.
        bindingParameters = params;
    }

    /**
     * Get the current binding parameters, if any. The binding parameters are set
     * through the setBindingParameters method.
     *
     * @returns The current binding parameters or null if there are no binding parameters set.
     */
    public Object[] getBindingParameters() {
        return bindingParameters;
    }

    /**
     * Counts the images that were kept, not the rows the query returned, because rasters outside
     * the window and null images are skipped.
     */
    public int size() {return (mbrs == null)? 0:mbrs.length;}

	/**
	 * Nothing to store: this producer yields images, not styled features.
	 */
	public void setStyledFeatures(StyledFeature[] f) {
	}

    /**
     * Preparing cached features. This method must be called before features can be
     * accessed through the *getFeature* methods. Previously prepared data is
     * destroyed first.
     *
     * @param window the window (in master theme coordinate system).
     * @param context the viz context (which contains info such as master
     * theme SRID).
     */
    public int prepareData(Rectangle2D window, VisContext context) throws DataException {
        // Clears images, boxes and rotation tables from the previous call so the new load numbers
        // its images from 0 again.
        destroy();
        String query = null;

        // Returns before a connection is taken, so nothing needs releasing on this path or on the
        // SRID check below.
        if ((def.getImageQuery() == null) && (def.getRasterId() == null)) {
            log.warning("Unable to prepare data. GeoRaster query or raster id must be defined.");
            return 0;
        }

        if (def.getSrid() == 0) {
            log.warning("GeoRaster SRID can not be 0.");
            return 0;
        }

        double xL = window.getMinX();
        double yL = window.getMinY();
        double xH = window.getMaxX();
        double yH = window.getMaxY();

        // Any infinite bound marks a full extent request; the pyramid level then comes from the
        // whole raster height, and no cell window is computed per raster.
        boolean is_full_extent = false;
        if ( xL == Double.NEGATIVE_INFINITY || yL == Double.NEGATIVE_INFINITY ||
             xH == Double.POSITIVE_INFINITY || yH == Double.POSITIVE_INFINITY ) {
            is_full_extent = true;
        }

        Connection conn = null;

        // A failure to get a connection surfaces as DataException; the cause is only logged.
        try {
            conn = DSUtil.getDBConnection(def.getDataSourceName(), context);
        } catch (Exception e) {
            log.warning(e.getMessage());
            throw new DataException("cannot obtain a connection to database.");
        }

        // go to the workspace of the theme
        if ( getTheme().getDecorator().getWorkspaceName() != null) {
            // A workspace date takes precedence over a saved point, which takes precedence over
            // the plain workspace. The early returns further down switch back to LIVE before
            // closing the connection.
            try {
                if ( getTheme().getDecorator().getWorkspaceName() != null) {
                    if ( getTheme().getDecorator().getWorkspaceDate() != null) {
                        Util.gotoWorkspaceDate(conn, 
                                               getTheme().getDecorator().getWorkspaceName(), 
                                               getTheme().getDecorator().getWorkspaceDate(),
                                               getTheme().getDecorator().getWorkspaceDateFormat(),
                                               getTheme().getDecorator().getWorkspaceDateNlsParam(),
                                               getTheme().getDecorator().isWorkspaceDateTsWtz());
                    } else if ( getTheme().getDecorator().getWorkspaceSavedPoint() != null) { 
                                Util.gotoWorkspaceSavedPoint(conn, 
                                                             getTheme().getDecorator().getWorkspaceName(), 
                                                             getTheme().getDecorator().getWorkspaceSavedPoint());
                    }
                    else {
                        Util.gotoWorkspace(conn, getTheme().getDecorator().getWorkspaceName()); 
                    }  
                }
            } catch (Exception e) {
                // The message names the date or saved point that was tried, and the connection is
                // closed here because the throw leaves the method.
                String msg = "Cannot go to workspace " + getTheme().getDecorator().getWorkspaceName();
                if ( getTheme().getDecorator().getWorkspaceDate() != null)
                    msg += ", "+"Date"+" "+getTheme().getDecorator().getWorkspaceDate();
                else if ( getTheme().getDecorator().getWorkspaceSavedPoint() != null)
                    msg += ", "+"Saved Point"+" "+getTheme().getDecorator().getWorkspaceSavedPoint();
                log.log(Level.SEVERE, msg, e);
                try {
                    if ( conn != null) 
                        DSUtil.closeDBConnection(conn, def.getDataSourceName());
                } catch (Exception ex) {
                    log.warning(ex.getMessage());
                }
                throw new DataException(msg);    
            }        
        }

        // The SRS of the theme SRID decides whether the spatial filter uses SDO_ANYINTERACT; a
        // missing SRS only logs, and the filter then uses SDO_FILTER.
        SRS srs = DSManager.getSRSCache(def.getDataSourceName()).get(def.getSrid()); 
        boolean is_geodetic = false;
        if ( srs != null) {
        	is_geodetic = srs.isGeodetic();
        	srs.getUnit();
        } else {
        	if (def.getSrid() > 0) {
            	log.warning("cannot locate an SRS object for srid: " + def.getSrid());
        	}
        }  
        
        // The master SRID window is kept because xL..yH may be converted and enlarged below, while
        // the scale check and the per-raster window start from these values.
        double orig_xL = xL;
        double orig_yL = yL;
        double orig_xH = xH;
        double orig_yH = yH;
        // An infinite scale blocks every conversion of the window to another SRID, here and in the
        // raster loop.
        double scale = context.getCurrentScale(); 

        // convert query window to data SRID
        if ( context.getMasterSRID()> 0 && def.getSrid() > 0 && def.getSrid() != context.getMasterSRID() 
        	 && def.getSrid() != 999999 && def.getSrid() != 262148 
        	 && scale !=Double.POSITIVE_INFINITY && scale != Double.NEGATIVE_INFINITY ) {
           //convert from master srid to data srid
           double[] query_mbr = new double[4];
           // Reached only when the master and theme SRIDs are both positive and differ, the theme
           // SRID is not 999999 or 262148, and the scale is finite; the converted array is read
           // back in the same x1, y1, x2, y2 order.
           query_mbr[0] = xL; 
           query_mbr[1] = yL; 
           query_mbr[2] = xH; 
           query_mbr[3] = yH;

           double[] new_query_mbr = null;
           new_query_mbr = Util.convertMBR(query_mbr, context.getMasterSRID(), def.getSrid(), conn);
           // A failed conversion ends the load with 0 images after restoring LIVE and closing the
           // connection.
           if ( new_query_mbr == null) {
           	   log.severe(RSBundle.getMsg("MAPVIEWER-01024"));
               if ( getTheme().getDecorator().getWorkspaceName() != null) { 
                   try {
                       Util.gotoWorkspace(conn, "LIVE"); 
                   } catch (Exception e) {
                       log.warning(e.getMessage());
                   }
               }   
               // release connection
               try {
                   if ( conn != null) 
                   	   DSUtil.closeDBConnection(conn, def.getDataSourceName());
                   conn = null;
               } catch (Exception e) {
               		log.warning(e.getMessage());
               }                     	   
           	   return 0;
           }
           xL = new_query_mbr[0];
           yL = new_query_mbr[1];
           xH = new_query_mbr[2];
           yH = new_query_mbr[3];            
        }
        
        // create polygon mask in master coordinate system 
        themePolyMask = def.getPolygonMask();
    	JSDOGeometry poly_mask = def.getPolygonMask();
    	int mask_srid = 0;
    	if (poly_mask != null) {
    		mask_srid = poly_mask.getSRID();
    	}

        // Conversion runs only for a positive mask SRID that differs from a positive master SRID
        // and is not 999999 or 262148; otherwise the mask stays as defined.
        if (poly_mask != null && context.getMasterSRID() > 0 
            && mask_srid > 0 && mask_srid != context.getMasterSRID() 
            && mask_srid != 999999 && mask_srid != 262148) {
                                	
            // mask_srid is positive inside this branch, so the SRID is written as its number.
            String sridmask_str = "NULL";
            if ( mask_srid != 0) sridmask_str = String.valueOf(mask_srid);
            // All mask ordinates go into one exterior ring of straight segments (element 1003,
            // interpretation 1), written into the SQL as text.
            String str_geom = "MDSYS.SDO_GEOMETRY(2003, "+sridmask_str+", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 1), MDSYS.SDO_ORDINATE_ARRAY(";
            double[] ords = def.getPolygonMask().getOrdinatesArray();
            // A comma precedes every ordinate except the first. Example: ordinates 1, 2, 3, 4 give
            // the text 1.0,2.0,3.0,4.0.
            for (int i=0; i<ords.length; i++) {
            	if (i > 0)
            		str_geom+=","+ords[i];
            	else
            		str_geom+=ords[i];
            }
        	str_geom += "))";
        
        	// sdo_cs.transform reprojects the literal geometry to the master SRID in the database,
        	// on the connection already set to the theme workspace.
        	String tmp_query = "select sdo_cs.transform(" + str_geom + ","+String.valueOf(context.getMasterSRID())+") from dual";
        	PreparedStatement prep_st = null;
        	ResultSet rs = null;
        	try {
        		prep_st = conn.prepareStatement(tmp_query);
        		rs = prep_st.executeQuery();
        		
        		if (rs.next()) {
        			themePolyMask = JDBCUtil.loadGeometry(rs, 1, false);
        		} else {
        			log.warning("No conversion record returned. Mask will be ignored.");
        		}
        	}
        	catch (java.lang.Exception ex) {
            	// Any failure drops the mask, so rendering goes on without one instead of failing
            	// the load.
            	log.warning(ex.getMessage());
            	log.warning("Conversion of polygon mask was not successfull. Mask will be ignored.");
            	themePolyMask = null;                 	
        	}
        	finally {
            	// Each close has its own try, so a failure closing the result set still lets the
            	// statement close.
            	try {
               		if (rs != null) rs.close(); 
                	rs = null;                          
            	}
            	catch (java.lang.Exception ex) {
            		log.warning(ex.getMessage());
            	}
            	try {
               		if (prep_st != null) prep_st.close();
                	prep_st = null;
            	}
            	catch (java.lang.Exception ex) {
            		log.warning(ex.getMessage());
            	}               		
      		}
        }


    	// Default bands 0, 1 and 2 are zero-based; the band selection below passes each one plus
    	// 1.
    	int bands = 0;
    	int b1 = 0;
    	int b2 = 1;
    	int b3 = 2;
        
    	// mBands is a comma list. A single value drives all three channels; two or more set red,
    	// green and blue in order, and values past the third are ignored. Example: "3" gives
    	// 3,3,3, and "4,2" gives red 4 and green 2, with blue left unset because bands is 2.
    	if (def.mBands != null) { //bands specified for this theme
           ArrayList l2 = Util.splitBy(def.mBands, ",");
           String str[] = new String[l2.size()];
           str = (String[])(l2.toArray(str));
           
           try {
	    	   // more than 3 bands may be set, only the first 3 bands are used
               bands = str.length;
	    	   if ( str.length == 1) {
	    	       b1 = Integer.parseInt(str[0]); b2 = b1; b3 = b1;
	    	   } else {
		    	   for (int i = 0; i < str.length; i++) {
		    	        switch (i) {
			    	        case 0: 
			    	        	b1 = Integer.parseInt(str[i]);
			    	            break;
			    	        case 1: 
			    	        	b2 = Integer.parseInt(str[i]);
			    	            break;
			    	        case 2: 								
			    	        	b3 = Integer.parseInt(str[i]);
			    	            break;
			    	        default:
		    	        	
		    	        }
		   	   	   }
	    	   }
           } catch (Exception e) {
                // A band that is not an integer aborts the whole load after restoring LIVE and
                // closing the connection.
                log.warning(e.getMessage());
        	    log.warning("Invalid band number. "+e.getMessage());   

	            if ( getTheme().getDecorator().getWorkspaceName() != null) { 
    	            try {
        	            Util.gotoWorkspace(conn, "LIVE"); 
            	    } catch (Exception e1) {
                	    log.warning(e1.getMessage());
        	        }
    	        }     
            	if (conn != null) { 
            		try { DSUtil.closeDBConnection(conn, def.getDataSourceName());} catch (Exception ex) { log.warning(ex.getMessage());}
        	    }
            	conn = null;               
            	return 0;
           }
           log.finest("Bands: Red - " + b1 + " Green - " + b2 + " Blue - " + b3);
        }
        if ( log.isLoggable(Level.FINER)) {
            log.finer("Original query window: " + xL + "," + yL + "," + xH + "," + yH );
        }

        // enlarge the query window to cover the rotated map
        boolean rotated = false;
        // Pass-through themes never enlarge the window for rotation, so rotated stays false for
        // them.
        if ( !def.passThrough ) { 
            // Windows that MapMaker.isSpecial flags are left unrotated with a warning; otherwise
            // only a rotation between -360 and 360 inclusive enlarges the window.
            if ( MapMaker.isSpecial(xL, yL, xH, yH) && context.getRotation() != 0) {
                log.warning("Rotation is currently ignored for full extent.");
            } else if ( context.getRotation() != 0 && !MapMaker.isSpecial(xL, yL, xH, yH) ){
                // check if rotation angle is in the -360 - 360 range
                if ( context.getRotation() < -360 || context.getRotation() > 360 ) {
                    log.warning("Rotation value must be in between -360 to 360 degrees. ignored");
                } else {
                    // The window grows to the union of itself and the MBR of its rotated copy, so
                    // the rotated map stays covered; rotated makes the raster loop grow its own
                    // window the same way.
                    double[] rotated_mbr = Util.rotateMBR(xL, yL, xH, yH, context.getRotation());
                    if ( rotated_mbr != null) {
                        xL = Math.min(rotated_mbr[0], xL);
                        yL = Math.min(rotated_mbr[1], yL);
                        xH = Math.max(rotated_mbr[2], xH);
                        yH = Math.max(rotated_mbr[3], yH);
                        if ( log.isLoggable(Level.FINEST)) {
                            log.finest("Rotation angle: "+context.getRotation());
                            log.finest("Search window for rotation: " + xL + "," + yL + "," + xH + "," + yH);                
                        }
                        rotated = true;        
                    } else {
                        log.info("Rotated MBR is null. Rotation ignored.");
                    }
                }
            }
        }
        
        // prepare the query 
        query = def.getImageQuery();
        if ( def.getRasterId() == null) {
            if (def.predefined)
                query = getPredefinedQuery(xL, yL, xH, yH, is_geodetic); // With additional features
            else
                query = rewriteQuery(xL, yL, xH, yH, is_geodetic);
        }
        
        // A null query ends the load after the LIVE restore and connection close; errors in that
        // cleanup are ignored.
        if (query == null) {
            log.severe("PrepareData - Invalid query: null.");   
            if ( getTheme().getDecorator().getWorkspaceName() != null) { 
                try {
                    Util.gotoWorkspace(conn, "LIVE"); 
                } catch (Exception e) {
                }
            }
            // release connection
            try {
                if (conn != null) {
                	DSUtil.closeDBConnection(conn, def.getDataSourceName());
                }
            } catch (Exception e) {
            }
            conn = null;
            return 0;
        }


        log.finer("[Query] " + query);
        
        PreparedStatement prep_st = null;        
        ResultSet rs = null;
        
        // Index of the next kept image; it advances only when an image is stored.
        int image_no = 0;
        JGeoRasterGTP r = null;
        // Collects the box of each kept image in load order; copied into mbrs after the loop.
        Vector v = new Vector(3);    

        r = null;
        try {          
           
        	prep_st = conn.prepareStatement(query);
            
            // number of window parameters bound before the user binding variables
            int setbindno = 0;
            
            // Without a raster id, the four window values are bound first unless isFullExtent
            // reports pass-through or an infinite or NaN bound.
            if ( def.getRasterId() == null) {
                // 4 extents coordinates
                if ( !isFullExtent(def.passThrough, xL, yL, xH, yH) ) {            
                   setbindno += 4;
                   
                   prep_st.setDouble(1, xL);
                   prep_st.setDouble(2, yL);
                   prep_st.setDouble(3, xH);
                   prep_st.setDouble(4, yH);
                }
                // else nothing to do here.
            } else {
                // query of a single raster
                String rid = def.getRasterId();
                String rt = def.getRasterTable();
                              
                if ( rid != null) {
                   prep_st.setDouble(setbindno+1, Double.parseDouble(rid));
                }
                if ( rt != null) {
                   prep_st.setString(setbindno+2, rt.toUpperCase());
                }                
            }

            // The count of :name markers in the query decides how many user values are bound,
            // starting after the window values; extra values are ignored.
            if (def.predefined && bindingParameters != null) {
                if (bindingParameters != null) {
                    int num_bb = countBindingVariables(query);
                    // Too few values ends the load with 0; the finally block below still restores
                    // LIVE and closes the statement and connection.
                    if (num_bb > 0 && bindingParameters.length < num_bb) { 
                        log.severe(RSBundle.getMsg("MAPVIEWER-01031"));  
                        
                        return 0;
                    }
                    if (num_bb > 0) {
                        for (int hji=0; hji<num_bb; hji++) {
                            setBindingVariable(prep_st, bindingParameters[hji], setbindno+hji+1);
                        }
                    }
                }
            }          

            // The fetch size comes from the owner theme.
            prep_st.setFetchSize(owner.getFetchSize());
            log.finer("Fetch size: "+prep_st.getFetchSize());
                        
            rs = prep_st.executeQuery();
                      
            // converted_srid remembers the SRID the window was last converted to, so rasters that
            // share an SRID reuse one conversion.
            int data_srid = 0;
            int converted_srid = 0;
            
            // Per-raster window in the data SRID; it starts as the master window.
            double orig_q_x1 = orig_xL; 
            double orig_q_y1 = orig_yL;
            double orig_q_x2 = orig_xH; 
            double orig_q_y2 = orig_yH;
            // The check skips rasters that ended with continue, so check_scale becomes false only
            // after the first raster that yields a box, whether or not its image is null.
            boolean check_scale = true; // scale limits are checked until a raster has been processed
                   
            // Each row is one raster; any exception in the loop leaves it and becomes
            // DataException after cleanup.
            while (rs.next()) {
                  
                  // Column 1 is the SDO_GEORASTER object.
                  STRUCT obj = JDBCUtil.getOracleSTRUCT(rs, 1);                
                  r = new JGeoRasterGTP(obj);
                       
                  // Predefined queries return the metadata CLOB as column 2; other queries load
                  // metadata with a separate query on the base table for each raster.
                  if ( def.getRasterId() == null && def.predefined  ) {
                      Clob meta = rs.getClob(2);
                      if (meta != null) {
                         // The whole CLOB is read; its length is cast to int.
                         r.setMetadata(meta.getSubString(1, (int)meta.length()));
                      }                      
                  } else {
                      r.loadMetadata(conn, def.getBaseTable(), def.getGeoRasterColumn());
                  }
                  
                  long pyramidLevel = 1;
                  if ( r.getMetadataObject().getRasterInfo().getDimensionSize(2) != null) {
                  		pyramidLevel = (long)r.getMetadataObject().getRasterInfo().getDimensionSize(2).longValue();
                  }
                  r.getMetadataObject().getRasterInfo().getCellDepthBits();
                  r.getMetadataObject().getRasterInfo().getInterleaving();
                  	
                  // Raster id and data table name form the bitmap mask key further down.
                  double g_id = r.getRasterID().doubleValue(); // raster id              
                  String t_name = r.getRasterDataTable();
                  
                  data_srid = r.getMetadataObject().getSpatialReferenceInfo().getModelSRID();
                  if (log.isLoggable(Level.FINEST)) {
                      log.finest("Data SRID: " + data_srid);
                  }
                  
                  // Failing the scale check returns 0 for the whole theme, not only this raster;
                  // the finally block releases resources.
                  if ( check_scale) {
                      if ( !isDataWithinScale(conn, context, scale, is_full_extent, data_srid, orig_xL, orig_yL, orig_xH, orig_yH)) {
                      	  // close resultset and statement.
                          return 0;
                      }
                  }

                  // Last column and last row index at the chosen pyramid level, filled in below.
                  double[] georPyramidSize = {0, 0};                                                                                                      
                  long ultoffx = 0;
                  // Upper-left offsets: ULT coordinate 1 gives the column offset and ULT
                  // coordinate 0 the row offset, with 0 when absent.
                  if ( r.getMetadataObject().getRasterInfo().getULTCoordinate(1) != null) {
                      ultoffx = (long)r.getMetadataObject().getRasterInfo().getULTCoordinate(1);
                  }
                  long ultoffy = 0;
                  if ( r.getMetadataObject().getRasterInfo().getULTCoordinate(0) != null) {
                      ultoffy = (long)r.getMetadataObject().getRasterInfo().getULTCoordinate(0);
                  }
                  if ( log.isLoggable(Level.FINER)) {
                      log.finer("ULT offset: " + ultoffx + "," + ultoffy);
                  }
                  
                  // define/compute resolution
                  if (r.getSpatialExtent().getMBR() == null) {
                  	// A raster without an extent MBR aborts the whole load.
                  	log.severe(RSBundle.getMsg("MAPVIEWER-01032")+" [id="+g_id+"]");
                  	return 0;
                  }

                  // Model coordinates of cell (row 0, column 0) and of its neighbours (0,1) and
                  // (1,0) at level 0 give the cell size along each axis as the distance between
                  // them, which also holds when the grid is rotated.
                  double coord[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(0, 0, 0); // raster origin
                  if (coord == null) {
                     log.severe("GeoRaster data extent for raster Id " + g_id + " is null.");
                     return 0;
                  }
                  double coord1[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(0, 1, 0);
                  double coord2[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(1, 0, 0);
                  double spatialRes[] = new double[2];
                  // Example: origin (100,200) with (0,1) at (110,200) and (1,0) at (100,190) gives
                  // a cell size of 10 on both axes.
                  spatialRes[0] = Math.sqrt(Math.pow((coord1[0]-coord[0]),2)+Math.pow((coord1[1]-coord[1]),2)); 
                  spatialRes[1] = Math.sqrt(Math.pow((coord2[0]-coord[0]),2)+Math.pow((coord2[1]-coord[1]),2));
                  if (spatialRes == null) {
                      log.severe("GeoRaster spatial resolution for raster Id " + g_id + " is null.");
                      return 0;
                  }
                    
                  if (log.isLoggable(Level.FINER)) {
                      log.finer("Original spatial resolution: " + spatialRes[0] + "," + spatialRes[1]);
                  }
                  //net the origin coordinate with ult offset
                  coord[0] += (ultoffx) * spatialRes[0];
                  // The origin moves right by the column offset and down by the row offset,
                  // counted in level 0 cells. Example: x = 100, offset 5 and cell size 10 give x =
                  // 150.
                  coord[1] -= (ultoffy) * spatialRes[1];
                  
                  log.finest("Upper Left Model Coordinate: " + coord[0] + " , " + coord[1]);
                  
                  // Full raster size at level 0: dimension 1 is the width in columns, dimension 0
                  // the height in rows.
                  long pyramidWidth = r.getMetadataObject().getRasterInfo().getDimensionSize(1).longValue();
                  long pyramidHeight = r.getMetadataObject().getRasterInfo().getDimensionSize(0);

                  // query window in data SRID, converted again only when the data SRID changes
                  if ( context.getMasterSRID() > 0 && data_srid > 0 && data_srid != context.getMasterSRID()
                       && data_srid != 999999 && data_srid != 262148) {
                      // Conversion runs only when this raster's SRID differs from the last one
                      // tried; a failed conversion falls back to the master window and is not
                      // retried for later rasters with the same SRID.
                      if ( scale != Double.POSITIVE_INFINITY && scale != Double.NEGATIVE_INFINITY
                           && converted_srid != data_srid) {
                          double[] query_mbr = new double[4];
                          query_mbr[0] = orig_xL;
                          query_mbr[1] = orig_yL;
                          query_mbr[2] = orig_xH;
                          query_mbr[3] = orig_yH;
                          double[] new_query_mbr = Util.convertMBR(query_mbr, context.getMasterSRID(), data_srid, conn);
                          converted_srid = data_srid;
                          if ( new_query_mbr != null) {
                              orig_q_x1 = new_query_mbr[0];
                              orig_q_y1 = new_query_mbr[1];
                              orig_q_x2 = new_query_mbr[2];
                              orig_q_y2 = new_query_mbr[3];
                          } else {
                              log.finest("Unable to convert query window to data SRID " + data_srid
                                      + ". Conversion ignored");
                              orig_q_x1 = orig_xL;
                              orig_q_y1 = orig_yL;
                              orig_q_x2 = orig_xH;
                              orig_q_y2 = orig_yH;
                          }
                      }
                  } else {
                      // A data SRID that matches the master SRID, or one that is not converted,
                      // uses the master window directly.
                      orig_q_x1 = orig_xL;
                      orig_q_y1 = orig_yL;
                      orig_q_x2 = orig_xH;
                      orig_q_y2 = orig_yH;
                  }

                  double q_x1 = orig_q_x1;
                  double q_y1 = orig_q_y1;
                  double q_x2 = orig_q_x2;
                  double q_y2 = orig_q_y2;
                  // The per-raster window is enlarged for rotation in the same way as the query
                  // window.
                  if ( rotated) {
                      double[] rotated_mbr = Util.rotateMBR(q_x1, q_y1, q_x2, q_y2, context.getRotation());
                      if ( rotated_mbr != null) {
                          q_x1 = Math.min(rotated_mbr[0], q_x1);
                          q_y1 = Math.min(rotated_mbr[1], q_y1);
                          q_x2 = Math.max(rotated_mbr[2], q_x2);
                          q_y2 = Math.max(rotated_mbr[3], q_y2);
                      }
                  }

                  // For a full extent with no fixed pyramid level, the screen resolution is the
                  // raster height in model units over the device height. Example: 4000 rows of 10
                  // units over 800 pixels gives 50.
                  if ( is_full_extent && def.getOriginalPyramidLevel() == null) {
                      screenResolution = pyramidHeight * spatialRes[1] / context.getDeviceWindow().getHeight();
                  }

                  // Replaces the level read from the metadata; -1 comes back only for a null
                  // raster or resolution, and it aborts the load.
                  pyramidLevel = computePyramidLevel(r, spatialRes);
                  if ( pyramidLevel == -1 ) {
                      // unable to compute a pyramid level - query not accepted
                      log.severe("Unable to compute the best pyramid level.");
                      return 0;
                  }
                  if ( log.isLoggable(Level.FINEST)) {
                      log.finest("Pyramid level to use: "+pyramidLevel+" , GeoRaster: "+g_id+" , screen resolution: "+screenResolution);
                  }
                  // Cell size doubles with each level. Example: 10 at level 3 becomes 80.
                  spatialRes[0] = spatialRes[0] * Math.pow(2d, pyramidLevel);
                  spatialRes[1] = spatialRes[1] * Math.pow(2d, pyramidLevel);
                  if (spatialRes == null) {
                      log.severe("GeoRaster spatial resolution for raster Id " + g_id + " is null.");
                      return 0;
                  }
                    
                  if ( log.isLoggable(Level.FINER)) {
                      log.finer("Spatial resolution to use: " + spatialRes[0] + "," + spatialRes[1]);
                  }
                  // Reduction factor 2 to the power of the level, used to scale the dimensions and
                  // the offset shift.
                  long org_pv   = (long)Math.pow(2d, pyramidLevel);
                    
                  if ( log.isLoggable(Level.FINER)) {
                      log.finer("GeoRaster Dimension: " +
                         "width= " + r.getMetadataObject().getRasterInfo().getDimensionSize(1)+
                         " height= " + r.getMetadataObject().getRasterInfo().getDimensionSize(0));
                  }

                  // Last index at the level: integer division of the level 0 size by the factor,
                  // minus 1. Example: width 1000 at level 2 gives 1000/4 - 1 = 249.
                  georPyramidSize[0] = (long)(r.getMetadataObject().getRasterInfo().getDimensionSize(1)/org_pv) - 1;
                  georPyramidSize[1] = (long)(r.getMetadataObject().getRasterInfo().getDimensionSize(0)/org_pv) - 1;
                    
                  if (log.isLoggable(Level.FINER)) {
                      log.finer("[DimX] " + (long)georPyramidSize[0] + "[DimY] " + (long)georPyramidSize[1]);
                  }                
                  
                  // The default cell window covers the whole level; it is kept for a full extent.
                  long minc = 0;
                  long minr = 0;
                  long maxc = (long)georPyramidSize[0];
                  long maxr = (long)georPyramidSize[1];

                  double[] shift = {0, 0}; // in pyramid level cell size
                  // With an offset, shift is the cell coordinate of the shifted origin at this
                  // level; computeCellCoordinate subtracts it so window cells count from the
                  // raster's first stored cell.
                  if (ultoffx > 0 || ultoffy > 0) {
                      shift = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(coord[0], coord[1], pyramidLevel);   
                      if (log.isLoggable(Level.FINER)) {
                          log.finer("[Pyramid level] " + pyramidLevel + "[Offset] " + ((long)shift[0]) + "," + ((long)shift[1]));
                      }
                  }

                  // Window corners are turned into cells and clamped to 0 below and the last index
                  // above. Example: columns -3..120 on a level with columns 0..99 become 0..99.
                  if ( !is_full_extent) {                     
                        long[] cell_coor = computeCellCoordinate(r, pyramidLevel, q_x1, q_y1, q_x2, q_y2,
                                shift); //coordinate in minr, minc as top left, maxr, maxc as bottom right
                        if ( cell_coor[0] < 0 ) minr = 0;
                        else minr = (long)cell_coor[0];
                        if ( cell_coor[1] < 0 ) minc = 0;
                        else minc = (long)cell_coor[1];                
                        if ( cell_coor[2] > georPyramidSize[1] ) maxr = (long)georPyramidSize[1];
                        else maxr = (long)cell_coor[2];
                        if ( cell_coor[3] > georPyramidSize[0] ) maxc = (long)georPyramidSize[0];
                        else maxc = (long)cell_coor[3]; 
                  }
                  
                  // A window that starts past the last cell or ends before the first skips this
                  // raster with continue; no image index is used up.
                  if ( minc > georPyramidSize[0] || minr > georPyramidSize[1] )
                  {
                  	log.warning("Query window  is out of GeoRaster area, for raster Id "+g_id);
                  	continue;
                  }
                  else
                  {
                  	if (maxc < 0 || maxr < 0)
                  	{
                  		log.warning("Query window  is out of GeoRaster area, for raster Id "+g_id);
                  		continue;
                    }
                  }

                // make band selection
                if ( def.mBands != null ) {
                   // Band numbers are passed one-based; blue is left unset when exactly two bands
                   // were listed.
                   r.getGeoRasterImageObject().setRed(b1+1);
                   r.getGeoRasterImageObject().setGreen(b2+1);
                   if ( bands != 2 )
                	   r.getGeoRasterImageObject().setBlue(b3+1);
                }
                    
               RenderedImage image = null;
               long[] clipBounds = new long[4];
               // load image 
               try {        
                    // The key is the integer raster id, a colon and the data table name, the same
                    // form that OverwriteBitmapMasks builds.
                    String maskKey = "" + (long)g_id + ":" + t_name;
                    GeoRasterBitmapMask geoRasterBitmapMask = null;

                    // Override masks, when set, replace the definition's masks entirely: a raster
                    // with no override entry gets no mask even if the definition has one.
                    if (overbitmapMasks==null)
                    {
                        geoRasterBitmapMask = def.getBitmapMask(maskKey);
                    }
                    else
                    {
                       geoRasterBitmapMask = (GeoRasterBitmapMask)overbitmapMasks.get(maskKey);
                    }

                    if (geoRasterBitmapMask == null) {
                        if ( log.isLoggable(Level.FINER)) {
                            log.finer("Calling JGeoRaster.getRasterImage - area: "+minc+" , "+minr+ " , "+" , "+maxc+" , "+maxr);
                        }
                        
                        // Reads rows minr..maxr and columns minc..maxc at the chosen level; a null
                        // result is logged and later dropped.
                        image = r.getGeoRasterImageObject().getRasterImage( (int) pyramidLevel, minr, minc, maxr, maxc, clipBounds );

                        if (image==null) {
                        	log.warning("JGeoRaster.getRasterImage returned null image.");
                        }
                     
                        if ( log.isLoggable(Level.FINER)) {
                        	 log.finer("End of JGeoRaster.getRasterImage call.");
                        }
                        
                    } else {
                        // Mask layer numbers are boxed into a Vector for getRasterImageWithMask,
                        // which also receives the mask's zero and one mappings.
                        Vector Vectorlayer = new Vector();
                        int[] layer = geoRasterBitmapMask.getLayers();
                        for (int i=0; i<layer.length; i++) {
                            Vectorlayer.add(new Integer(layer[i]));
                        }
                        if ( log.isLoggable(Level.FINER)) {
                            log.finer("Calling JGeoRaster.getRasterImageWithMask - area: "+minc+" , "+minr+ " , "+" , "+maxc+" , "+maxr);
                        }
                        image = r.getGeoRasterImageObject().getRasterImageWithMask( (int)pyramidLevel, 
                        	minr,minc, maxr, maxc, Vectorlayer, geoRasterBitmapMask.getZeroMapping(), geoRasterBitmapMask.getOneMapping(), clipBounds);
                        
                        if (image==null) {
                            log.warning("JGeoRaster.getRasterImageWithMask returned null image.");
                        }
                        
                        if ( log.isLoggable(Level.FINER))
                            log.finer("End of JGeoRaster.getRasterImageWithMask call.");
                    }                    
                    
               } catch (Exception e) {
                      // Any error while reading an image aborts the whole load with 0.
                      log.log(Level.SEVERE, "Exception in getRasterImage procedure: ", e);
                      return 0;
               }

               // compute geometry 
               double temp[] = new double[4];
               double rotAngle = 0.0;
               Point2D.Double refPoint = null;
               boolean isFlip = false;
               int transf = 0;
               JSDOGeometry refMask = null;

               // Without a usable SRID (0, 999999 or 262148), the box comes straight from the
               // origin and cell size, with rows counting down in y. Example: origin (100,200),
               // size 10, columns 0..9, rows 0..4 give 100, 150, 200, 200.
               if ( data_srid == 999999 || data_srid == 0 || data_srid == 262148) {
                  temp[0] = coord[0] + (minc * spatialRes[0]);  // minc
                  temp[1] = coord[1] - ((maxr + 1) * spatialRes[1]);  // maxr                  
                  temp[2] = coord[0] + ((maxc + 1) * spatialRes[0]);  // maxc
                  temp[3] = coord[1] - (minr * spatialRes[1]);  // minr
               } else {

                  // Row and column numerator coefficients of the fitting model; a nonzero entry 5
                  // of the first or entry 6 of the second is taken below as a rotated raster.
                  Vector transform_coeff1 = r.getMetadataObject().getSpatialReferenceInfo().getFunctionalFittingModel().getRowNumerator();
               	  Vector transform_coeff2 = r.getMetadataObject().getSpatialReferenceInfo().getFunctionalFittingModel().getColNumerator();

                  double ll_x, ll_y, ur_x, ur_y;
                  
                  // Model coordinates of the four corners of the window, using one past the last
                  // row and column so the last cell is fully covered; the box is their min and
                  // max, so it also holds for rotated grids.
                  double lu[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(minr, minc, pyramidLevel);
                  double rd[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(maxr+1, maxc+1, pyramidLevel);
                  ll_x = Math.min(lu[0], rd[0]); ll_y = Math.min(lu[1], rd[1]); 
                  ur_x = Math.max(lu[0], rd[0]); ur_y = Math.max(lu[1], rd[1]);

                  double ru[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(maxr+1, minc, pyramidLevel);                                  
                  //ll needs to now be set to the min of the current ll and ru
                  ll_x = Math.min(ll_x, ru[0]);
                  ll_y = Math.min(ll_y, ru[1]);
                  ur_x = Math.max(ur_x, ru[0]);
                  ur_y = Math.max(ur_y, ru[1]);                  
                  
                  double ld[] = r.getMetadataObject().getSpatialReferenceInfo().getModelCoordinate(minr, maxc+1, pyramidLevel);
                  ll_x = Math.min(ll_x, ld[0]);
                  ll_y = Math.min(ll_y, ld[1]);                  
                  ur_x = Math.max(ur_x, ld[0]);
                  ur_y = Math.max(ur_y, ld[1]);                  
                
                  // bounds shifted by the ULT offset
                  temp[0] = ll_x + (ultoffx) * spatialRes[0] / org_pv;
                  // The box is shifted by the offset scaled back to level 0, because spatialRes
                  // already holds the level size. Example: offset 5, level size 40 at level 2
                  // shifts by 5 * 40 / 4 = 50.
                  temp[1] = ll_y - (ultoffy) * spatialRes[1] / org_pv;
                  temp[2] = ur_x + (ultoffx) * spatialRes[0] / org_pv;
                  temp[3] = ur_y - (ultoffy) * spatialRes[1] / org_pv;

                  // compute rotation
                  // compute cell coordinate
                  double[] cell_ul = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(temp[0], temp[3], pyramidLevel); 
                  // Corners of the model box turned back into (row, column) cell coordinates at
                  // the level, so orientation and rotation are judged in cell space.
                  double[] cell_ur = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(temp[2], temp[3], pyramidLevel); 
                  double[] cell_dr = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(temp[2], temp[1], pyramidLevel); 
                  double[] cell_dl = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(temp[0], temp[1], pyramidLevel); 

                  // compute ring orientation
                  double[] coord_a = new double[10];
                  // Closed ring of (column, -row) points for the four corners; negating the row
                  // makes y grow upward while rows grow downward.
                  coord_a[0] = cell_ul[1];
                  coord_a[1] = -1*cell_ul[0];
                  coord_a[2] = cell_ur[1];
                  coord_a[3] = -1*cell_ur[0];
                  coord_a[4] = cell_dr[1];
                  coord_a[5] = -1*cell_dr[0];
                  coord_a[6] = cell_dl[1];
                  coord_a[7] = -1*cell_dl[0];
                  coord_a[8] = cell_ul[1];
                  coord_a[9] = -1*cell_ul[0];

                  // A ring that isClockwise rejects marks the image as flipped.
                  if ( !isClockwise(coord_a) ) isFlip = true;
                  if ( Double.valueOf(transform_coeff1.get(5).toString()).doubleValue() != 0 
                    || Double.valueOf(transform_coeff2.get(6).toString()).doubleValue() != 0 ) { //rotated
                                  
                     // Angle of the top edge, upper-left to upper-right, with x as column and y as
                     // row.
                     double x1 = cell_ul[1]; double y1 = cell_ul[0];
                     double x2 = cell_ur[1]; double y2 = cell_ur[0];

                     rotAngle = computeRotation(x1, y1, x2, y2);
                     if ( rotAngle != 0 ) {
                         transf = 1;
                         // The second angle is that of the left edge, from the upper-left to the
                         // lower-left corner.
                         x2 = cell_dl[1]; y2 = cell_dl[0];
                         double angle = computeRotation(x1, y1, x2, y2);
                         // A pure rotation keeps these two edges perpendicular. transf stays 1
                         // only when the absolute difference of the two angles rounds to 90 or 270.
                         // Example: 30 and 120 give 90 and keep 1, 30 and 210 give 180 and set 3.
                         // The +0.5 before the int cast rounds, so 89.6 counts as 90.
                         if ( ((int)(Math.abs(Math.abs(angle-rotAngle)-180)+0.5)) != 90) transf = 3; // reflection
                         
                         if ( transf == 1) { //rotation
                             //compute rotation reference point
                             double[] rotRefPoint = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(
                                    temp[0]+ (temp[2]-temp[0])/2, temp[1]+ (temp[3]-temp[1])/2, pyramidLevel);

                             refPoint = new Point2D.Double(rotRefPoint[1], rotRefPoint[0]);
                         }
                         
                         // The stored angle changes sign for flipped images.
                         if ( isFlip ) rotAngle = -1 * rotAngle;

                         // The raster extent in the master SRID goes with the rotated image; it is
                         // null when the transform fails.
                         refMask = changeMaskSRID(conn, JSDOGeometry.recast(r.getSpatialExtent()), context.getMasterSRID());
                     }
                  }
               }
                             
               // transform output bounding box and pass it to renderer
               if (context.getMasterSRID()> 0 && data_srid > 0 && data_srid != context.getMasterSRID() 
               	   && data_srid != 999999 && data_srid != 262148) {
                   //convert from data srid to master srid
                   temp = Util.convertMBR(temp, data_srid, context.getMasterSRID(), conn);
               }             

               // Image processing runs on the image after its box has been converted to the master
               // SRID, and only when the definition or an override lists operations.
               if (def.getImageProcessNames() !=null || overoperationNames != null) {
                   image = performImageProcessing(image);
               }

               // Null images are dropped without using an index, so boxes, images and per-image
               // extras stay aligned by index.
               if (image != null) {                                   
                   v.add(temp);
                   renderImages.put(String.valueOf(image_no), image);
                   // Flip, rotation, transformation, pivot and mask are stored only when set, so
                   // the getters fall back to their defaults for other indexes.
                   if (isFlip) imgRotFlip.put(String.valueOf(image_no), new Boolean(isFlip));
                   if (rotAngle != 0) {
                       imgRotations.put(String.valueOf(image_no), new Double(rotAngle));
                       imgTransf.put(String.valueOf(image_no), new Integer(transf));
                       if ( refPoint != null) imgRotRefPoint.put(String.valueOf(image_no), refPoint);
                       if ( refMask != null) imgRotMask.put(String.valueOf(image_no), refMask);
                   }
                   image_no++;
               } 

               temp = null;

               image = null; // help GC

               r = null; // help GC
               
               // Reached for every raster that got this far, so later rasters skip the scale
               // check.
               check_scale = false;
               
            } // *** loop over rasters ***
                 
        } catch (Exception e) {
               // Loop failures become DataException once the finally block has cleaned up.
               log.log(Level.SEVERE, "GeoRaster load Exception: ", e);
               throw new DataException("GeoRaster load Exception: "+e.getMessage());
        } finally {
                       // release connection
                try {
                    // The finally block restores LIVE before closing, on a normal end, an early
                    // return or an exception.
                    if ( getTheme().getDecorator().getWorkspaceName() != null) { 
                       Util.gotoWorkspace(conn, "LIVE");
                    }  
                } catch (Exception e) {
                    log.warning(e.getMessage());
                }
                try {
                    if ( rs != null) rs.close(); 
                    rs = null;                          
                } catch (Exception e) {
                    log.warning(e.getMessage());
                }
                try {
                    if ( prep_st != null) prep_st.close();
                    prep_st = null;
                } catch (Exception e) {
                    log.warning(e.getMessage());
                }                
            try {
                if (conn != null) 
                	DSUtil.closeDBConnection(conn, def.getDataSourceName());
                conn = null;
            } catch (Exception e) {
                log.warning(e.getMessage());
            }
        }
        
        // Boxes move from v into mbrs in load order; the returned count equals the number of
        // images stored.
        int id_count = v.size();
        mbrs = new double[id_count][];
        
            for (int i = 0; i < mbrs.length; i++) {
            	mbrs[i] = (double[])v.get(i);
            }
            v.clear();         

        query = null;        
        v = null;
        log.finest("# image loaded: "+mbrs.length);

        return mbrs.length;
   }

    /**
     * Returns the angle in degrees, from -180 to 180, of the vector from (x1,y1) to (x2,y2),
     * counted from the positive x axis toward y. The swap in both branches scales the components
     * by a positive factor and feeds atan2 with y first. Examples: (1,0) gives 0, (0,1) gives 90,
     * (1,1) gives 45, (-1,0) gives 180. Identical points give NaN.
     */
    private double computeRotation(double x1, double y1, double x2, double y2)
    {
        double x = x2 - x1;
        double y = y2 - y1;
        
        double r = 0;
        if ( Math.abs(x) > Math.abs(y)) {
           r = y / Math.abs(x);
           y = x / Math.abs(x);
           x = r;           
        } else {
           r = x / Math.abs(y);
           x = y / Math.abs(y);
           y = r;
        }
        
        return 180 * Math.atan2(x, y) / Math.PI;
    }

    public JSDOGeometry getPolygonMask () {
    	// Mask in the master SRID as left by the last prepareData.
    	return themePolyMask;
    }

    /**
     * Same database transform as the mask step in prepareData, but it returns the input unchanged
     * when no conversion is needed and null when the transform returns no row or throws.
     */
    private JSDOGeometry changeMaskSRID(Connection conn, JSDOGeometry geom, int master_srid) 
    {
    	if (geom == null) return null;		
        JSDOGeometry polyMaskInMasterSRID = geom;
        int mask_srid = geom.getSRID();
    	
        if (master_srid > 0 && mask_srid > 0 && mask_srid != master_srid
            && mask_srid != 999999 && mask_srid != 262148) { // need srid conversion
                                	
            String sridmask_str = "NULL";
            if ( mask_srid != 0) sridmask_str = String.valueOf(mask_srid);
            // All ordinates go into one exterior ring, as in prepareData.
            String str_geom = "MDSYS.SDO_GEOMETRY(2003, "+sridmask_str+", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 1), MDSYS.SDO_ORDINATE_ARRAY(";
            double[] ords = geom.getOrdinatesArray();
            for (int i=0; i<ords.length; i++) {
            	if (i > 0)
            		str_geom+=","+ords[i];
            	else
            		str_geom+=ords[i];
            }
        	str_geom += "))";
        
        	String tmp_query = "select sdo_cs.transform(" + str_geom + ","+String.valueOf(master_srid)+") from dual";
        	PreparedStatement prep_st = null;
        	ResultSet rs = null;
        	try {
        		prep_st = conn.prepareStatement(tmp_query);
        		rs = prep_st.executeQuery();
        		
        		if (rs.next()) {
        			polyMaskInMasterSRID = JDBCUtil.loadGeometry(rs, 1, false);
        		} else {
        			log.finest("Polygon mask SRID convertion (" + mask_srid + " to " + master_srid + " returned null value.");
        			polyMaskInMasterSRID = null;
        		}
        	}
        	catch (Exception ex) {
            	log.warning(ex.getMessage());
            	polyMaskInMasterSRID = null;                 	
        	}
        	finally {
            	// Close errors are ignored here, unlike in prepareData where they are logged.
            	try {
               		if (rs != null) rs.close(); 
                	rs = null;                          
            	}
            	catch (Exception ex) {
            	}
            	try {
               		if (prep_st != null) prep_st.close();
                	prep_st = null;
            	}
            	catch (Exception ex) {
            	}               		
      		}        	
        }
        
        return polyMaskInMasterSRID;
    
    }

    /**
    A hook method to perform any post preparation post (to be used by subclasses)
    */
    public void postPreparation(VisContext context) {}

    /**
     * Get a styled feature from prepared data. Before data can be returned
     * prepareData method must be called.
     *
     * @param index The index of feature to get.
     * @return The styled feature.
     */
    public StyledFeature getStyledFeature(int index) {
    	// Always null: images are read through getRenderedImage instead.
    	return null;
    }

    /**
    * Get MBR (in master coordinate system) of the loaded images.
    *
    * @return MBR (x1, y1, x2, y2) in master theme coordinate system.
    */
    public double[] getDataMBR() {        
        // With no images the result is null, not an empty box.
        if ( mbrs == null || mbrs.length == 0) {
        	return null;
        }
        
        Rectangle2D mbr = null;
        // Union of all image boxes: the first box seeds a zero-size rectangle at its low corner,
        // then both corners of every box are added. Example: boxes (0,0,10,10) and (5,-2,20,8)
        // give 0, -2, 20, 10.
        for (int i = 0; i < mbrs.length; i++) {
        	double temp[] = mbrs[i];
        	if ( mbr == null) {
        	   mbr = new Rectangle2D.Double(temp[0], temp[1], 0, 0);
        	} else {
        	   mbr.add(temp[0], temp[1]);
        	}
        	mbr.add(temp[2], temp[3]);
        }

        double[] new_mbr = new double[4];
        new_mbr[0] = mbr.getMinX();
        new_mbr[1] = mbr.getMinY();
        new_mbr[2] = mbr.getMaxX();
        new_mbr[3] = mbr.getMaxY();
        
        return new_mbr;
    }

    public StyledFeature[] getStyledFeatures() {
    	return null;
    }

    public LocalTheme getSelectedFeaturesAsTheme(Rectangle2D mbr, String name) {
    	return null;
    }

    public StyledFeature[] getSelectedFeatures(Rectangle2D mbr ) {
    	return null;
    }

    public double[][] getMBRs() {    
        // Returns the live array, not a copy.
        return mbrs;
    }

    public void setImageMBRs(double[][] temp ) {    
        // Replaces the boxes only; images and the per-image tables stay as they are, and size
        // follows the new array.
        mbrs = temp;
    }
    
    /**
     * Convert model coordinate to cell coordinate.
     * 
     * model coordinate to cell coordinate is transformed using the raster's
     *   SpatialReferenceInfo.
     *    
     * @param r         GeoRaster
     * @param pyramidLevel pyramid level
     * @param xL        x low of model coordinate
     * @param yL        y low
     * @param xH        x high of model coordinate
     * @param yH        y high
     * @param shift     Cell coordinate of ULT offset
     * @return an array of converted cell coordinates in [minr, minc, maxr, maxc] as top left, bottom right
     */
    private long[] computeCellCoordinate(JGeoRaster r, long pyramidLevel, 
                                        double xL, double yL, double xH, double yH, double[] shift)
    {
        // Converts all four window corners and keeps the min and max row and column, so a rotated
        // mapping is still covered. Each value is rounded by adding 0.5 and truncating, then the
        // truncated shift is subtracted. Example: row 12.4 with shift 2 gives 10, row 12.6 gives
        // 11. Truncation goes toward zero, so -0.7 becomes 0, not -1.
        double d[] = new double[2];                   
                	
        log.finer("Converting to cell coordinate: [pyramidLevel] " + pyramidLevel + " [Xl] " + xL + " [Yl] " + yL); 
        d = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(xL, yL, pyramidLevel);
        log.finer("Cell coordinates: Row=" + d[0] + ", Column=" + d[1]);
        
        long minc = (long)(d[1] + 0.5) - (long)shift[1];
        long minr = (long)(d[0] + 0.5) - (long)shift[0];
        long maxc = minc;
        long maxr = minr;
        
       	log.finer("Converting to cell coordinate: [pyramidLevel] " + pyramidLevel + " [Xl] " + xL + " [Yh] " + yH);
        d = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(xL, yH, pyramidLevel);
        log.finer("Cell coordinates: Row=" + d[0] + ", Column=" + d[1]);                	        

        minc = Math.min(minc, (long)(d[1] + 0.5) - (long)shift[1]);
        minr = Math.min(minr, (long)(d[0] + 0.5) - (long)shift[0]);
        maxc = Math.max(maxc, (long)(d[1] + 0.5) - (long)shift[1]);
        maxr = Math.max(maxr, (long)(d[0] + 0.5) - (long)shift[0]);                      	
     
       	log.finer("Converting to cell coordinate: [pyramidLevel] " + pyramidLevel + " [Xh] " + xH + " [Yh] " + yH);
        d = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(xH, yH, pyramidLevel);
        log.finer("Cell coordinates: Row=" + d[0] + ", Column=" + d[1]);        

        minc = Math.min(minc, (long)(d[1] + 0.5) - (long)shift[1]);
        minr = Math.min(minr, (long)(d[0] + 0.5) - (long)shift[0]);
        maxc = Math.max(maxc, (long)(d[1] + 0.5) - (long)shift[1]);
        maxr = Math.max(maxr, (long)(d[0] + 0.5) - (long)shift[0]);                          	     		
       
       	log.finer("Converting to cell coordinate: [pyramidLevel] " + pyramidLevel + " [Xh] " + xH + " [Yl] " + yL);
        d = r.getMetadataObject().getSpatialReferenceInfo().getCellCoordinate(xH, yL, pyramidLevel);
        log.finer("Cell coordinates: Row=" + d[0] + ", Column=" + d[1]);                	                	

        minc = Math.min(minc, (long)(d[1] + 0.5) - (long)shift[1]);
        minr = Math.min(minr, (long)(d[0] + 0.5) - (long)shift[0]);
        maxc = Math.max(maxc, (long)(d[1] + 0.5) - (long)shift[1]);
        maxr = Math.max(maxr, (long)(d[0] + 0.5) - (long)shift[0]);
        	                		
        // Order is minr, minc, maxr, maxc, which prepareData reads by position.
        long[] cell_coor = new long[4];
        cell_coor[0] = minr;
        cell_coor[1] = minc;
        cell_coor[2] = maxr;
        cell_coor[3] = maxc;
                
        return cell_coor; 
    }        
    
    /**
     * Drops the boxes, flushes each BufferedImage and clears the per-image tables; overrides,
     * binding values, the polygon mask and screenResolution are kept.
     */
    public void destroy() {
    	if ( mbrs != null) {
           for (int i = 0; i < mbrs.length; i++) mbrs[i] = null;
        }
        mbrs = null;
        if (renderImages.size() > 0) {
            // Values are copied out before the clear so they can still be flushed after the map is
            // empty.
            Object[] bufImg = renderImages.values().toArray();
            renderImages.clear();
            for (int i = 0; i < bufImg.length; i++) {
                if (bufImg[i] instanceof BufferedImage) {
                	((BufferedImage)bufImg[i]).flush();
                }
                bufImg[i] = null;
            }
            bufImg = null;
        }
        
        if (imgRotations.size() > 0) imgRotations.clear();
        if (imgRotRefPoint.size() > 0) imgRotRefPoint.clear();
        if (imgRotFlip.size() > 0) imgRotFlip.clear();
        if (imgRotMask.size() > 0) imgRotMask.clear();
        if (imgTransf.size() > 0) imgTransf.clear();
    }

    public void abort()
    {
    }

    /**
    * Wraps the theme's image query with a spatial filter on the query window.
    * The query is returned as is for pass-through themes and for the full extent.
    *
    * @param minx min x of query window
    * @param miny min y of query window
    * @param maxx max x of query window
    * @param maxy max y of query window
    * @param geodetic whether SDO_ANYINTERACT is used instead of SDO_FILTER
    * @return rewritten query, or null if the theme has no image query
    */
    protected String rewriteQuery(double minx, double miny, double maxx, double maxy,
                                     boolean geodetic) {
    	// A null image query yields null, which prepareData treats as an invalid query.
    	String query = def.getImageQuery();
    	
    	if ( query == null) return null;    	
        // Pass-through themes run the query as is, and no window values are bound for them.
        if (def.passThrough) return query;
        
        // full extent
        if (minx == Double.NEGATIVE_INFINITY || miny == Double.NEGATIVE_INFINITY ||
            maxx == Double.POSITIVE_INFINITY || maxy == Double.POSITIVE_INFINITY)
            return query;
        
        String filter = getFilter(def.getGeoRasterColumn(), def.getSrid(),
                                  minx, miny, maxx, maxy,
                                  def.is9i(), geodetic);

        // The user query becomes an inline view aliased grt, which the filter refers to;
        // prepareData binds the four ? placeholders in the order xL, yL, xH, yH.
        return "SELECT * FROM ( " + query + " ) grt WHERE " + filter;
    }

    final 
    String getFilter(String geomColumn, int srid,
                     double x1, double y1, double x2, double y2,
                     boolean is9i, boolean geodetic)
    {
        // Builds a rectangle window (element 1003, interpretation 3) on the raster column's
        // spatialextent, with four ? placeholders for its corners; geodetic SRIDs use
        // SDO_ANYINTERACT, others SDO_FILTER with querytype=WINDOW.
        StringBuffer sb = new StringBuffer(256);
        if ( !geodetic ) {
           sb.append("MDSYS.SDO_FILTER").append("(")
             .append("grt.").append(geomColumn).append(".spatialextent, ")
             .append("MDSYS.SDO_GEOMETRY(2003, ");
           // SRID 0 is written as NULL in the window geometry.
           if ( srid == 0) { sb.append("NULL");}
           else {sb.append(srid);}
           sb.append(", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)")
             .append("), 'querytype=WINDOW') = 'TRUE'");
        } else {
           sb.append("MDSYS.SDO_ANYINTERACT").append("(")
             .append("grt.").append(geomColumn).append(".spatialextent, ")
             .append("MDSYS.SDO_GEOMETRY(2003, ");
           if ( srid == 0) { sb.append("NULL");}
           else {sb.append(srid);}
           sb.append(", NULL, MDSYS.SDO_ELEM_INFO_ARRAY(1, 1003, 3), MDSYS.SDO_ORDINATE_ARRAY(?,?,?,?)))")
             .append(" = 'TRUE'");        	
        }

        return sb.toString();
   }
   
   /**
   * Builds the query on the base table that selects the GeoRaster column and its
   * metadata, with the spatial filter on the query window (unless pass-through or
   * full extent) and the feature condition of the styling rule, if any.
   *
   * @param minx min x of query window
   * @param miny min y of query window
   * @param maxx max x of query window
   * @param maxy max y of query window
   * @param geodetic whether SDO_ANYINTERACT is used instead of SDO_FILTER
   * @return the query
   */
   private String getPredefinedQuery(double minx, double miny, double maxx, double maxy, boolean geodetic) {
      // Column 1 is the raster object and column 2 its metadata as a CLOB, the layout that
      // prepareData reads for predefined themes; the base table and column names are inserted as
      // text.
      String query = "select grt."+def.getGeoRasterColumn()+", grt."+def.getGeoRasterColumn()+".metadata.getClobVal()"
      			                                + " from "+def.mBaseTable+" grt";

      String sfilter = null;

      // The filter is left out for pass-through themes and for any infinite bound, matching the
      // cases where prepareData binds no window values.
      if ( !def.passThrough && minx != Double.NEGATIVE_INFINITY 
      	   && miny != Double.NEGATIVE_INFINITY && maxx != Double.POSITIVE_INFINITY 
      	   && maxy != Double.POSITIVE_INFINITY) {
      	
         sfilter = getFilter(def.getGeoRasterColumn(), def.getSrid(),
                                  minx, miny, maxx, maxy,
                                  def.is9i(), geodetic);
      }
      // The styling rule's feature condition is joined to the spatial filter with AND, or stands
      // alone when there is no filter.
      String fcond = def.mSRule != null ? def.mSRule.getFeatureCond() : null;
      if (sfilter != null) {
         query += " WHERE "+sfilter;
         if (fcond != null) query += " AND "+ fcond;
      } else if (fcond != null) {
             query += " WHERE "+fcond;
             }

   return query;
   }
   
   public HashMap getRenderedImages() {
        // Returns the live map, which destroy empties.
        return renderImages;
   }

   public Hashtable getImagesRotation() {
       return imgRotations;
   }

   public RenderedImage getRenderedImage(int index) {
        if ( renderImages == null ) return null;
        // The index is checked against the number of images, then looked up by its decimal string
        // key.
        if ( index < 0 || index > renderImages.size()-1 ) return null;
        return (RenderedImage)renderImages.get(String.valueOf(index));       
   }

   public double getImageRotation(int index) {
        if ( imgRotations == null ) return 0;
        // 0 when no rotation was stored for this index or the index is out of range.
        if ( index < 0 || index > renderImages.size()-1 ) return 0;
        Double result = imgRotations.get(String.valueOf(index));
        if ( result == null ) return 0;        
        return result.doubleValue();       
   }

   public int getImageTransformation(int index) {
        if ( imgTransf == null ) return 0;
        // 0 when nothing was stored; otherwise 1 for a rotation or 3 when the edges are not
        // perpendicular.
        if ( index < 0 || index > renderImages.size()-1 ) return 0;
        Integer result = imgTransf.get(String.valueOf(index));
        if ( result == null ) return 0;        
        return result.intValue();       
   }

   public Point2D getImageRotationRefPoint(int index) {
        if ( imgRotRefPoint == null ) return null;
        // Null for an index without a pure rotation.
        if ( index < 0 || index > renderImages.size()-1 ) return null;
        return imgRotRefPoint.get(String.valueOf(index));       
   }
   
   public JSDOGeometry getImageRotationMask(int index) {
        if ( imgRotMask == null ) return null;
        // Null for an index without a rotation or whose extent transform failed.
        if ( index < 0 || index > renderImages.size()-1 ) return null;
        return imgRotMask.get(String.valueOf(index));              
   }

   public boolean isImageFlipped(int index) {
        if ( imgRotFlip == null ) return false;
        // False for out-of-range indexes and for images stored without a flip.
        if ( index < 0 || index > renderImages.size()-1 ) return false;
        Boolean result = imgRotFlip.get(String.valueOf(index));
        if ( result == null ) return false;        
        return result.booleanValue();
   }

   /**
    * Applies the operations in list order, each working on the previous result. An operation that
    * returns null or has bad parameters leaves the image as it was, and the chain goes on; unknown
    * names are passed over. Override names, when set, replace both the definition's names and its
    * parameters, even when the override parameters are null.
    */
   public RenderedImage performImageProcessing(RenderedImage im) {
       
       // image processing operations  
       RenderedImage result = im;
                   
       String[] ipNames = def.getImageProcessNames();
       Hashtable ipParams = def.getImageProcessParameters();
       
	   if (overoperationNames != null) {//force overwrite the values
	   	   ipNames = overoperationNames;
	   	   ipParams = overoperationParameters;
	   }
       
                   
       // image processing operation
       if ( ipNames != null) {
           for (int m = 0; m < ipNames.length; m++) {
               log.finer("Operation name: " + ipNames[m]);
               
               Hashtable param = null;
               if ( ipParams != null ) {
                   // Parameters are looked up by the name exactly as listed, while the name tests
                   // below ignore case.
                   param = (Hashtable)ipParams.get(ipNames[m]);
               }
                
               // NORMALIZE, EQUALIZE and PIECEWISELINEARSTRETCH first rescale the amplitude, then
               // apply their operation to the rescaled image.
               if ( ipNames[m].equalsIgnoreCase("NORMALIZE")) {
                   log.finer("Normalize operation.");
                   GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
            	   ipop.setImage(ipop.amplitudeRescaling());

                   RenderedImage temp = ipop.normalize();
                   if ( temp == null) {
                       log.info("Unable to normalize image.");
                   } else
                       result = temp;

                   ipop = null;
                   
               } else if ( ipNames[m].equalsIgnoreCase("EQUALIZE")) {
                   log.finer("Equalize operation");
                   
                   GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                   ipop.setImage(ipop.amplitudeRescaling());
                   RenderedImage temp = ipop.equalize();
                   if ( temp == null) {
                       log.info("Unable to equalize image.");
                   } else
                       result = temp;

                   ipop = null;

               } else if ( ipNames[m].equalsIgnoreCase("PIECEWISELINEARSTRETCH")) {
                   log.finer("Piecewise operation");
                   
                   GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                   ipop.setImage(ipop.amplitudeRescaling());
                   RenderedImage temp = ipop.piecewiseLinearStretch();
                   if ( temp == null) {
                       log.info("Unable to perform piecewise operation on image.");
                   } else
                       result = temp;                       

                   ipop = null;
                   
               } else if ( ipNames[m].equalsIgnoreCase("LINEARSTRETCH")) {
                   log.finer("Linear stretch operation");

                   // check if autostretch parameter is set
                   String sstr = null;
                   if ( param != null ) {
                      sstr = (String)param.get("autostretch");
                   }

                   // Manual stretch happens only when autostretch is exactly "false" after
                   // trimming; any other value, or none, uses the automatic stretch.
                   if ( sstr != null && sstr.trim().length() >= 1 && sstr.trim().equals("false")) { // manual linear stretch
                       log.finer("Performing manual linear stretch.");

                       GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                       // get low stretch value
                       String low_str = (String)param.get("lowstretch");
                       int low_stretch = 0;
                       if ( low_str != null ) {
                         try {
                           int tmp = Integer.parseInt(low_str);
                           // A value outside 0..256 keeps the default without a message; text that
                           // does not parse skips this operation with continue.
                           if ( tmp >= 0 && tmp <= 256) low_stretch = tmp;
                         } catch (Exception e) {
                            log.severe(RSBundle.getMsg("MAPVIEWER-01033"));
                            continue;
                         }
                       } else {
                           log.info("Low stretch value not defined: 0 is assumed.");
                       }

                       String high_str = (String)param.get("highstretch");
                       int high_stretch = 100; //default is 100
                       if ( high_str != null) {
                           try {
                              int tmp = Integer.parseInt(high_str);
                              if ( tmp >= 0 && tmp <= 256) high_stretch = tmp;
                           } catch (Exception e) {
                             log.severe(RSBundle.getMsg("MAPVIEWER-01034"));
                             continue;
                           }
                       } else {
                         log.info("High stretch value not defined: 100 is assumed.");
                       }
                       // Example: lowstretch 10 and highstretch 90 call amplitudeRescaling(10,
                       // 90); with both absent the call is (0, 100).
                       RenderedImage temp = ipop.amplitudeRescaling(low_stretch, high_stretch);                       
                       if ( temp == null) {
                           log.info("Unable to perform manual linear stretch on image.");
                       } else {
                           result = temp;
                       }

                       ipop = null;
                       
                       
                   } else {
                       log.finer("Performing automatic linear stretch.");
                       GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);

                       RenderedImage temp = ipop.amplitudeRescaling();
                       if ( temp == null) {
                           log.info("Unable to perform automatic linear stretch on image.");
                       } else {
                          result = temp; 
                       }

                       ipop = null;
                       
                   }
                   
               } else if ( ipNames[m].equalsIgnoreCase("BRIGHTNESS")) {
                   // Brightness needs a parameter table and a non-blank value; missing either
                   // skips the operation, and a value outside 0..256 becomes 0.
                   if ( param == null ) {
                     log.info("Parameter element for brightness must be defined.");
                     continue;
                   }
                   String val = (String)param.get("value");
                   int value = 0;
                   if ( val != null && val.trim().length() > 0 ) {
                     try {
                         value = Integer.parseInt(val);
                         log.info("Brightness value: "+value);
                         if ( value < 0 || value > 256 ) { value = 0; }
                         log.finer("Changing brightness.");

                         GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                         RenderedImage temp = ipop.changeBrightness(value);                        
                         if ( temp == null) {
                             log.info("Unable to change image brightness.");
                         } else
                            result = temp;
                         
                         ipop = null;

                     } catch (Exception e) {
                         log.severe(RSBundle.getMsg("MAPVIEWER-01035"));
                     }                     
                   } else {
                       log.severe(RSBundle.getMsg("MAPVIEWER-01036"));
                       continue;
                   }
                   
               } else if ( ipNames[m].equalsIgnoreCase("CONTRAST")) {
                   if ( param == null ) {
                     log.info("Parameter element for contrast must be defined.");
                     continue;
                   }
                   String val = (String)param.get("value");
                   // The contrast value is passed on without a range check; the 256 default is
                   // never used, because a blank value skips the operation.
                   int value = 256;
                   
                   if ( val != null && val.trim().length() > 0) {
                     try {
                         value = Integer.parseInt(val);
                         log.finer("Changing contrast.");

                         GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                         RenderedImage temp = ipop.changeContrast(value);
                         if ( temp == null) { 
                             log.info("Unable to change image contrast.");
                         } else
                            result = temp;
                         
                         ipop = null;

                     } catch (Exception e) {
                         log.severe(RSBundle.getMsg("MAPVIEWER-01037"));
                     }                     
                   } else {
                       log.severe(RSBundle.getMsg("MAPVIEWER-01038"));
                       continue;
                   }
                   
               } else if (ipNames[m].equalsIgnoreCase("CHANGETHRESHOLD")) {
                   if ( param == null ) {
                     log.info("Parameter elements for threshold must be defined.");
                     continue;
                   }

                   // The threshold and both limits default to 0 when absent; any value that does
                   // not parse skips the whole operation.
                   String val = (String)param.get("threshold");
                   double threshold = 0;
                   double nodata_low = 0;
                   double nodata_high = 0;

                   if ( val != null) {
                     try {
                         threshold = Double.parseDouble(val);
                     } catch (Exception e) {
                         log.severe(RSBundle.getMsg("MAPVIEWER-01039"));
                         continue;
                     }
                   }

                   val = (String)param.get("lowthreshold");
                   if ( val != null) {
                     try {
                         nodata_low = Double.parseDouble(val);
                     } catch (Exception e) {
                         log.severe(RSBundle.getMsg("MAPVIEWER-01040"));
                         continue;
                     }
                   }

                   val = (String)param.get("highthreshold");
                   if ( val != null) {
                     try {
                         nodata_high = Double.parseDouble(val);
                     } catch (Exception e) {
                         log.severe(RSBundle.getMsg("MAPVIEWER-01041"));
                         continue;
                     }
                   }

                   log.finer("Changing threshold");

                   GeoRasterImageProcessUtil ipop = new GeoRasterImageProcessUtil(result);
                   // The arguments are in the order low limit, high limit, threshold.
                   RenderedImage temp = ipop.changeThreshold( nodata_low, nodata_high, threshold);
                   
                    if ( temp == null) {
                       log.info("Unable to change image threshold.");
                    } else {
                       result = temp;
                    }              
                       
                    ipop = null;
               	}
           	}
       	}
       	return result;   
   }

   // This method counts the number of binding variables in a
   // where clause of the form:	column > :const_val
   // These are the variables of type ':name'
   // Returns the number of binding variables found.
   private int countBindingVariables(String sql) {
       // Scans outside single-quoted literals: each colon counts one variable, then the scan skips
       // the spaces after it and the name up to the next whitespace. Two quotes in a row inside a
       // literal are an escaped quote and do not end it. Example: "a = :x and b = ':y'" counts 1.
       int num_bb = 0;
       char ch;
       boolean inString = false; // to deal with literal strings
       
       for (int ii = 0; ii < sql.length(); ii++) {
           ch = sql.charAt(ii);
           if (!inString) {
               if (ch == '\'' ) { // beginning of a string
                   inString = true;
               }
               else if (ch == ':') {
		    num_bb++;
		    ii ++;
		    while ((ii < sql.length()) &&
				    (Character.isWhitespace(sql.charAt(ii))))
			    ii ++; //skipping spaces
		    while ((ii < sql.length()) &&
				   (!Character.isWhitespace(sql.charAt(ii))))
			    ii ++; //skipping the name

		    // Steps back one so the loop's increment lands on the character after the name, not
		    // past it.
		    ii--;
		}
	    }
            else {
		if (ch == '\'' ) {
		    if ((ii + 1 < sql.length()) &&
				(sql.charAt(ii+1) == '\''))
			ii++; // skipping the 2nd quote
		    else //end of string
			inString = false;
		}
	    }
        }
	return num_bb;
    }

    private void setBindingVariable(PreparedStatement prep_st, Object val, int pos) throws SQLException, IllegalArgumentException {
        // Picks the JDBC setter by runtime type; java.sql.Timestamp does not extend java.sql.Date,
        // so it reaches its own branch. Types not listed raise IllegalArgumentException naming the
        // class.
        if ( val instanceof String)
            prep_st.setString(pos, (String)val);
        else if ( val instanceof Integer)
            prep_st.setInt(pos, ((Integer)val).intValue());
        else if ( val instanceof Double)
            prep_st.setDouble(pos, ((Double)val).doubleValue());
        else if ( val instanceof Float)
            prep_st.setFloat(pos, ((Float)val).floatValue());
        else if ( val instanceof Long)
            prep_st.setLong(pos, ((Long)val).longValue());
        else if ( val instanceof Short)
            prep_st.setShort(pos, ((Short)val).shortValue());
        else if ( val instanceof Byte)
            prep_st.setByte(pos, ((Byte)val).byteValue());
        else if ( val instanceof BigDecimal)
            prep_st.setBigDecimal(pos, (BigDecimal)val);
        else if ( val instanceof byte[])
            prep_st.setBytes(pos, (byte[])val);
        else if ( val instanceof Date)
            prep_st.setDate(pos, (Date)val);
        else if ( val instanceof Time)
            prep_st.setTime(pos, (Time)val);
        else if ( val instanceof Timestamp)
            prep_st.setTimestamp(pos, (Timestamp)val);
        else
            throw new IllegalArgumentException("Binding data type not supported:"+val.getClass().toString());    
    }

    private boolean isFullExtent(boolean pt, double xL, double yL, double xH, double yH) {
        // Pass-through, or any infinite or NaN bound, counts as a full extent, in which case
        // prepareData binds no window values.
        if ( pt || Double.isInfinite(xL) || Double.isNaN(xL) || Double.isInfinite(yL) || Double.isNaN(yL)
                || Double.isInfinite(xH) || Double.isNaN(xH) || Double.isInfinite(yH) || Double.isNaN(yH))
            return true;
        else
            return false;
    }
    
    private boolean isDataWithinScale(Connection conn, VisContext context, 
                                      double scale,
                                      boolean is_full_extent,
                                      int data_srid, double xL, double yL, 
                                      double xH, double yH) {
        //check if current scale is valid for both defined scale and scale from data
        if ( data_srid == 0 ) {
        	  // Without a data SRID the scale cannot be checked, so the load stops.
        	  log.warning("Data SRID is equal 0. Can not verify if theme is within scale limits.");
        	  return false;
        }
              
        // Checks the theme's scale limits against the master scale carried into data units, and
        // sets screenResolution from the data SRID window height. It returns false for SRID 0, a
        // failed window conversion, a missing SRS with RATIO scale, or a scale out of range; an
        // infinite scale skips the limit check.
        double scale_x = 1.0, scale_y = 1.0; 
        
        double new_xL = xL;
        double new_yL = yL;
        double new_xH = xH;
        double new_yH = yH;

        if ( scale != Double.POSITIVE_INFINITY && scale != Double.NEGATIVE_INFINITY) {            	    
        
    	// convert query window to data SRID
        if ( context.getMasterSRID()> 0 && data_srid > 0 && data_srid != context.getMasterSRID() 
        	 && data_srid != 999999 && data_srid != 262148 && scale !=Double.POSITIVE_INFINITY && scale != Double.NEGATIVE_INFINITY ) {
           //convert from master srid to data srid
           double[] query_mbr = new double[4];
           query_mbr[0] = xL; 
           query_mbr[1] = yL; 
           query_mbr[2] = xH; 
           query_mbr[3] = yH;

           double[] new_query_mbr = null;
           new_query_mbr = Util.convertMBR(query_mbr, context.getMasterSRID(), data_srid, conn);
           if ( new_query_mbr == null) {
           		log.finest("Unable to convert query window to data SRID "+data_srid+".");      	
           		return false;
           }

           new_xL = new_query_mbr[0];
           new_yL = new_query_mbr[1];
           new_xH = new_query_mbr[2];
           new_yH = new_query_mbr[3];            
        }

        // The factor is the ratio of the window heights in data and master units, and x uses the
        // same factor. Example: master height 1000 and data height 0.01 give 0.00001.
        scale_y = Math.abs(new_yH - new_yL)/Math.abs((yH - yL));
        scale_x = scale_y;
            	
        if (log.isLoggable(Level.FINER)) {
            log.finer("[Master scale] "+scale+" [Scale factor for theme "+getTheme().getName()+"] "+scale_x);
        }

        double scale_to_compare = scale * scale_x;

        // RATIO scale turns the scale into a ratio through the SRS at the window center. Tile
        // requests in another SRID use the master SRS, the master window center and a factor of 1;
        // geodetic SRSs in tile requests use the point (0,0).
        if ("RATIO".equals(getTheme().getDecorator().getScaleType())) {
            SRS srs = null;
            SRSCache srsCache = DSManager.getSRSCache(def.getDataSourceName());
            srs = srsCache.get(data_srid);
            double x = 0;
        	double y = 0; 
            if ( context.getMasterSRID()> 0 && data_srid > 0 
            	 && data_srid != context.getMasterSRID() && context.isTileRequest()) { //use query window in master srid
            	srs = srsCache.get(context.getMasterSRID());
            	x = (xL+xH)/2;
            	y = (yL+yH)/2;
                scale_x = 1.0;
            } else {
                x = (new_xL+new_xH)/2; 
                y = (new_yL+new_yH)/2;
            }
            if (context.isTileRequest() && srs != null && srs.isGeodetic()) {
                x = 0.0;
                y = 0.0;
            }
            
            if (srs == null) {
            	log.severe(RSBundle.getMsg("MAPVIEWER-01025"));
				return false;
            }  
            scale_to_compare = srs.getRatioScale(scale*scale_x, new Point2D.Double(x, y));

            if (log.isLoggable(Level.FINER)) {        
                log.finer("Ratio scale to compare: " + scale_to_compare);
            }
        }

        if ( !getTheme().getDecorator().withinScaleLimits(scale_to_compare)) {
            log.warning("Scale definition for theme " + getTheme().getName() + " is out of range.");                	                	                	
            //don't load data here
            return false;
        } 
        }
        
        if ( !is_full_extent) {
       		// Data SRID window height over device height. Example: 2000 units over 500 pixels
       		// gives 4.
       		double pre_scale_y = Math.abs((new_yH - new_yL ))/ context.getDeviceWindow().getHeight();
            screenResolution = pre_scale_y; // suppose square pixel
            log.info("Screen resolution: " + screenResolution);   
        }
        
        return true;
    }
     
    /**
     * Computes the best pyramid level to use, from the pyramid levels, and
     * using the current screen resolution compared to the raster's spatial resolution.
     * @return the best level, the theme's pyramid level if it can not be computed,
     * or -1 if the raster or the resolution is null
     */
    public long computePyramidLevel(JGeoRaster r, double[] geor_spatial_res) 
    {
    	
    	if ( r == null || geor_spatial_res == null) {
    		return -1;
    	}
    	
        long pyramidlevel = (long)def.getPyramidLevel();
        // An explicit theme pyramid level, or a screen resolution of 0 or less, is returned
        // without computing anything.
        if ( screenResolution <= 0 || def.getOriginalPyramidLevel() != null ) return pyramidlevel;

        long maxlevel = 0;
        if (r.getMetadataObject().getRasterInfo().getPyramidMaxLevel() != null) {
            maxlevel = r.getMetadataObject().getRasterInfo().getPyramidMaxLevel();
        }
       
        // Picks the level whose cell size, the y resolution times 2^i, is nearest the screen
        // resolution, clamped to 0 and to the maximum level; a tie goes to the higher level.
        // Example: resolution 10, screen 35, maximum 4: 35 falls between 20 and 40, and 35 - 20 =
        // 15 is not below 40 - 35 = 5, so the level is 2.
        if ( screenResolution <= geor_spatial_res[1]) {
         pyramidlevel = 0;
        } else if ( screenResolution >= geor_spatial_res[1]*Math.pow(2d, maxlevel) ) {
            pyramidlevel = maxlevel;
        } else {
            double r_temp = geor_spatial_res[1];
        	for (int i=1; i <= maxlevel; i++) {
        	   double temp = geor_spatial_res[1]*Math.pow(2d, i);
               if ( screenResolution <= temp ) {
                  if ( screenResolution-r_temp < temp-screenResolution ) {
                   pyramidlevel = i-1;
                  } else {
                   pyramidlevel = i;
                  }
                  break;
               } else {
                 r_temp = temp;
               }
        	}
        }

        return pyramidlevel;
    }

    private boolean isClockwise(double[] xy) {
        // Computes half of sum(y1*x2) minus sum(x1*y2) over consecutive points of the closed ring;
        // a negative value returns false, and zero or a null array count as clockwise. Example:
        // ring (0,0),(1,0),(1,1),(0,1),(0,0) gives sum1 = 2, sum2 = 0 and ss = -1, so false.
        if ( xy == null ) return true;

        int i = 0;
        double sum1 = 0.0;
        double sum2 = 0.0;
        double ss =0.0;
        double x1 = xy[i++];
        double y1 = xy[i++];

        while ( i<xy.length-1 ) {
            double x2 = xy[i++];
            double y2 = xy[i++];
            sum1 += x1 * y2;
            sum2 += y1 * x2;
            x1 = x2;
            y1 = y2;
        }

        ss = (sum2-sum1)/2.0;
        if ( ss < 0) {            
           return false;
        }

        return true;
    }

	public StyledFeature getNewStyledFeatureInstance() {
		// Always null, since this producer creates no styled features.
		return null; }

   /**
    * Overwrite the image processing operations performed post raster load.
    *
    * @param ipNames String[] the names of the image processing operations to perform,
    *        in order. Supported names (case insensitive):
    *        NORMALIZE, EQUALIZE, PIECEWISELINEARSTRETCH, LINEARSTRETCH,
    *        BRIGHTNESS, CONTRAST, CHANGETHRESHOLD.
    *
    * @param ipParams Hashtable the parameters of each operation, keyed by operation name.
    *
    * Example passing the one op to be performed.
    *      String[] ips = {"CONTRAST"};
    * Example passing the list of ops to be performed.
    *      String[] ips = {"EQUALIZE", "PIECEWISELINEARSTRETCH"};
    */
    public void OverwriteImageProcess(String[] ipNames, Hashtable ipParams) {
		// Kept by reference; the override applies to images loaded by later prepareData calls, not
		// to images already stored.
		overoperationNames = ipNames;
		overoperationParameters = ipParams;    
    }
   
    /**
    * remove image processes to be performed post raster load
    */
    public void ClearOverwriteImageProcess() {
		overoperationNames = null;
		overoperationParameters = null;
    }

   /**
    * Set  georaster bitmap masks post raster load
    */
    public void OverwriteBitmapMasks(GeoRasterBitmapMask[] masks) {
    	// Null or empty clears the overrides, so the definition's masks apply again; otherwise
    	// masks are keyed by raster id and uppercased data table name, and a later duplicate
    	// replaces an earlier one.
    	if ( masks == null || masks.length == 0) {
    		overbitmapMasks = null;
    		return;
    	}
		overbitmapMasks = new Hashtable();
    	for (int i=0; i<masks.length; i++) {
    		int rasterId = masks[i].getRasterId();
    		String rasterTableName = masks[i].getRasterDataTableName();
    		overbitmapMasks.put(""+rasterId+":"+rasterTableName.toUpperCase(), masks[i]);
    	}

    }
      
    /**
    * remove georaster bitmap mask to be performed post raster load
    */
    public void ClearOverwriteBitmapMasks() {
		overbitmapMasks = null;
    }

/**   
 * GeoRaster built from an SDO_GEORASTER object fetched by the theme query,
 * with its metadata loaded separately.
 *
 * @see JGeoRasterMeta
 * @see JGeoRaster
 * @see JRaster
*/
public class JGeoRasterGTP extends JGeoRaster {

 /**
  * Creates a new GeoRaster object.
  *
  * @param struct a valid SDO_GEORASTER type.
  */
  public JGeoRasterGTP(STRUCT struct) throws Exception
  {
    // Attributes are read by position: 0 is the raster type, 1 the spatial extent, 2 the data
    // table name and 3 the raster id.
    Datum[] groc = struct.getOracleAttributes();
    OracleConnection conn = null;
    conn = (OracleConnection)struct.getOracleConnection();
    m_dbMajorVersion = struct.getOracleConnection().getMetaData().getDatabaseMajorVersion();
    m_dbMinorVersion = struct.getOracleConnection().getMetaData().getDatabaseMinorVersion();

    NUMBER rType = (NUMBER)groc[0];
    if(rType != null) {
         m_rasterType = rType.intValue();
    }

    // The table name comes from one read of up to 80 characters; a read that returns -1 leaves the
    // name empty.
    Reader rdtDataTable = groc[2].characterStreamValue();
    String rdt = "";
    int BUFFER_SIZE = 80;
    char[] buff = new char[BUFFER_SIZE];
    int numchars = rdtDataTable.read(buff);
    for (int i=0; i<numchars; i++) {
        rdt += buff[i];
    }

    NUMBER rasterId = (NUMBER)groc[3];

    // The name is uppercased before it is checked and stored, and loadMetadata matches against
    // this form.
    String new_rdt = rdt.toUpperCase();

    validateConn(conn, new_rdt, rasterId);

    STRUCT geom = (STRUCT)groc[1];
    if(geom != null) {
        m_spatialExtent = JGeometry.load(geom);
    }

    //this will keep the conn variable within this class
    m_connection = conn;
    // Auto-commit is turned off on the connection the struct came from, which this object keeps.
    m_connection.setAutoCommit(false);

    m_rasterDataTable = new_rdt;

    m_rasterID = rasterId;
    
    m_raster = new JRaster(this); 

    m_sqlWrapper = new SdoGeorPKG(conn);
    m_errLog = System.out;
  }
  
    
  /**
   * Fetches the metadata CLOB from baseTable by raster id and data table name, both written into
   * the SQL text. It returns false for null inputs or when no row matches; any failure, including
   * a metadata parse error, is rethrown as SQLException with only the message.
   */
  public boolean loadMetadata(Connection conn, String baseTable, String geoColumn) throws SQLException {

        boolean schemaPresent = false; 
        String user = ""; 
        String rdtTableName = ""; 

        if (conn == null || baseTable == null || geoColumn == null || m_rasterDataTable == null) {
            return false; 
        }

        StringTokenizer t = new StringTokenizer(m_rasterDataTable, "."); 
        // Exactly two dot-separated parts count as schema and table; any other count uses the
        // stored name as is.
        if (t.countTokens() == 2) {
            schemaPresent = true; 
            user = t.nextToken().toUpperCase(); 
            rdtTableName = t.nextToken().toUpperCase();
        } else {
            schemaPresent = false; 
            rdtTableName = m_rasterDataTable;
        }
        String sqlQuery = null;
        if (schemaPresent) {
            sqlQuery = "select geortb."+geoColumn+".metadata.getClobVal() from "+baseTable+" geortb where "+" geortb."+geoColumn+".rasterid = "+NUMBER.toString(m_rasterID.getBytes())+" and "+"geortb."+geoColumn+".rasterdatatable = '"+user+"."+rdtTableName+"'";
        } else {
            sqlQuery = "select geortb."+geoColumn+".metadata.getClobVal() from "+baseTable+" geortb where "+" geortb."+geoColumn+".rasterid = "+NUMBER.toString(m_rasterID.getBytes())+" and "+"geortb."+geoColumn+".rasterdatatable = '"+rdtTableName+"'";
        }

        Statement stmt = null; 
        ResultSet rs = null; 

        try {
            stmt = conn.createStatement(); 
            rs = stmt.executeQuery(sqlQuery); 
            if (!rs.next()) {
                return false; 
            }
            Clob m_meta_clob = rs.getClob(1); 
            // The whole CLOB is read, and a non-null string builds the metadata object bound to
            // this raster.
            m_metaString = m_meta_clob.getSubString(1, (int)m_meta_clob.length()); 

            if (m_metaString != null)
            {
            	m_meta = new JGeoRasterMeta(m_metaString, this);
            }           
        } catch (Exception e) {
            throw new SQLException(e.getMessage()); 
        } finally {
            // Close errors are ignored so they do not hide the result or the earlier exception.
            try {
                if (rs != null) {
                    rs.close(); 
                }
                if (stmt != null) {
                    stmt.close(); 
                }
            } catch (Exception e) {
            } 
        }
        
        return true; 
  }       
        
   public void setMetadata(String metadata) throws Exception
   {
     // Null leaves any existing metadata untouched; a parse failure is rethrown as a plain
     // Exception that keeps only the message.
     if (metadata == null)
          return;
     try {
          m_metaString = metadata;
          m_meta = new JGeoRasterMeta(m_metaString, this);
         } catch ( Exception e )
         {
            throw new Exception(e.getMessage());
         }
   }
 }
}
