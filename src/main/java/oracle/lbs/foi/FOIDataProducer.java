package oracle.lbs.foi;

import java.util.Vector;
import java.util.logging.Logger;

import oracle.lbs.mapcommon.MapDefinition;
import oracle.lbs.mapcommon.MapRequest;
import oracle.lbs.mapcommon.NsDpInfo;
import oracle.lbs.mapcommon.ThemeDescriptor;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.core.RealWorker;
import oracle.lbs.mapserver.core.XMLHelper4Mapper;
import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.DBMapMaker;
import oracle.sdovis.DataException;
import oracle.sdovis.NsDpHandler;
import oracle.sdovis.PredefinedGeometryTheme;
import oracle.sdovis.StyledFeature;
import oracle.sdovis.Theme;
import oracle.sdovis.VisContext;
import oracle.sdovis.WFSTheme;
import oracle.sdovis.query.SDORelate;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.WFSThemeDefinition;
import oracle.sdovis.util.Util;
import oracle.spatial.geometry.JGeometry;
import oracle.xml.parser.v2.XMLElement;

/**
 *
 * The FOIDataProducer prepares themes with specified parameters and returns
 * a StyledFeature array.
 *
 */
public class FOIDataProducer {

  /** Logger used by FOI data producer */
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.FOI_SERVER); 

  /**
   * load FOI data for a particular view, by using existing theme 
   *
   * @param mapMaker DBMapMaker handle. 
   * 
   * @param mapWindow Map window mbr
   * 
   * @param scaleWindow window used to set the scale
   * 
   * @param srid SRID of the map window
   *
   * @param nsdpInfo NSDP server information in object form 
   *
   * @return oracle.sdovis.StyledFeature[] 
   *
   * @throws oracle.lbs.mapserver.core.OMSException,java.sql.SQLException
   * oracle.sdovis.DataException
   *
   *
   */
  public static StyledFeature[] getFoiData(DBMapMaker mapMaker,
                            java.awt.geom.Rectangle2D mapWindow,
                            java.awt.geom.Rectangle2D scaleWindow,
                            int srid,
                            NsDpInfo nsdpInfo)
                          throws OMSException,
                                 java.sql.SQLException,
                                 DataException {
    // The vis context can record a data error while themes are prepared; it is read back after
    // prepareThemes and held here.
    DataException de = null;

    // The finally block clears themes and NSDP handlers from mapMaker and this context, so a later
    // call on the same mapMaker starts without them.
    VisContext vctx = mapMaker.getVisContext();
    try {
        vctx.setUserIdentity(null);

        //set to non-tile request
        vctx.setIsTileRequest(false);

        vctx.setRotation(0.0);
        // An SRID of zero or below leaves the master SRID, query window SRID and scale as the
        // context already had them.
        if (srid > 0) {
            vctx.setMasterSRID(srid);
            vctx.setQueryWindowSrid(srid);
            vctx.setScale(mapWindow, scaleWindow);
        }

        vctx.setQueryWindow(mapWindow);
         
        // Cleared first so that only this request's handler, if any, is present during theme
        // preparation.
        vctx.removeAllNsDpHandlers();
        if (nsdpInfo != null) {
          //Nsdp initialization
          vctx.addNsDpHandler(new NsDpHandler(nsdpInfo));
          // NSDP handling brackets prepareThemes: it begins here and ends only after a successful
          // preparation. If preparation fails the end call is not reached, though the finally
          // block still removes the handlers.
          mapMaker.beginHandlingNSProviders(vctx, null);
        }   

	// Populate all the themes
        mapMaker.prepareThemes(mapMaker.getVisContext());

        // A recorded data error is wrapped, so callers of this method get an OMSException rather
        // than the DataException itself.
        de = mapMaker.getVisContext().getDataException();
        if (de != null) {
           throw new OMSException("Error fetching theme based FOI data.", de);
        }

        if (nsdpInfo != null) {
          //finish Nsdp handling
          mapMaker.endHandlingNSProviders(vctx, null);
        }
        Vector mtlist = mapMaker.getThemes();

        // Only the first theme is read; any further themes are ignored and then removed in the
        // finally block.
        if ((mtlist == null) || (mtlist.size() == 0) || ((Theme) mtlist.get(0) == null))
            throw new OMSException("Empty theme list from MapMaker.");

        Theme bTheme = (Theme) mtlist.get(0);

        return bTheme.getStyledFeatures();
    }
    finally {
      mapMaker.removeAllThemes();
      vctx.removeAllNsDpHandlers();
    }
  }

  /**
   * load FOI data based on JDBC theme XML definition  
   *
   * @param mapMaker DBMapMaker handle. 
   *
   * @param serverName data source name (not used here)
   * 
   * @param tdoc XML document object of the theme
   * 
   * @param mapWin Map window mbr
   * 
   * @param nsdpInfo NSDP server information in object form 
   * 
   * @param srid srid of the map window and map geometry
   * 
   * @param scaleWin window used to set the scale
   * 
   * @return oracle.sdovis.StyledFeature[] 
   *
   * @throws oracle.lbs.mapserver.core.OMSException,java.sql.SQLException
   * oracle.sdovis.DataException
   *
   */
  public static StyledFeature[] getFoiDataFromJDBCTheme(DBMapMaker mapMaker,
                            String serverName,
                            org.w3c.dom.Document tdoc,
                            java.awt.geom.Rectangle2D mapWin,
                            NsDpInfo nsdpInfo,
                            int srid,
                            java.awt.geom.Rectangle2D scaleWin
                           )
                          throws OMSException,
                                 java.sql.SQLException,
                                 DataException 
  {
                                 
    // Only the first theme element in the document is parsed.
    XMLElement theme = (XMLElement)tdoc.getElementsByTagName("theme").item(0);


    //creates a dummy request since we just need a themeDescriptor
    MapRequest dummyRequest = new MapRequest();
    dummyRequest.setMapDefinition(new MapDefinition());

    XMLHelper4Mapper.parseTheme(theme, dummyRequest); 
    ThemeDescriptor[] themes = dummyRequest.getMapDefinition().getThemes(); 
    // Returns null, not an empty array, when parsing yields no theme descriptor.
    if (themes.length < 1)
      return null;


    ThemeDescriptor themeDesc = themes[0];

    //set fast unpickle
    themeDesc.fastUnpickle = true;
    // The result is read from the first theme in mapMaker, so this must be the first theme it
    // holds when preparation runs.
    RealWorker.addJDBCTheme(mapMaker, themeDesc, 0);

    VisContext vctx = mapMaker.getVisContext();
    vctx.setUserIdentity(null);

    //set to non-tile request
    vctx.setIsTileRequest(false);

    vctx.setRotation(0.0);
    vctx.setQueryWindow(mapWin);
         
    vctx.removeAllNsDpHandlers();

    //initialize for srid support
    if (srid > 0) {
        vctx.setMasterSRID(srid);
        vctx.setScale(mapWin, scaleWin);
        vctx.setQueryWindowSrid(srid);
    }

    if (nsdpInfo != null) {
          //Nsdp initialization
          vctx.addNsDpHandler(new NsDpHandler(nsdpInfo));
          mapMaker.beginHandlingNSProviders(vctx, null);
    }   

    try {
          // Do prepare theme for the Theme
          if (!(vctx.getNoQuery())) {
              mapMaker.prepareThemes(vctx);
              if (vctx.getDataException() != null) {
                 // The recorded DataException is rethrown as is, unlike getFoiData, which wraps it
                 // in an OMSException.
                 throw vctx.getDataException();
              }
          }
      
          if (nsdpInfo != null) {
            //finish Nsdp handling
            mapMaker.endHandlingNSProviders(vctx, null);
          }   


        Theme dTheme = (Theme) mapMaker.getThemes().get(0);

        return dTheme.getStyledFeatures();
    }
    finally {
      // noQuery is reset so the flag does not carry over to the next use of this context.
      vctx.setNoQuery(false);
      mapMaker.removeAllThemes();
      vctx.removeAllNsDpHandlers();
    }    

  }

  /**
   * load FOI data for WFS theme request 
   *
   * @param mapMaker DBMapMaker handle. 
   *
   * @param serverName data source name used when the theme has none
   * 
   * @param tdoc XML document object of the theme
   * 
   * @param mapWin Map window mbr
   * 
   * @param nsdpInfo NSDP server information in object form 
   * 
   * @return oracle.sdovis.StyledFeature[] 
   *
   * @throws oracle.lbs.mapserver.core.OMSException,java.sql.SQLException
   * oracle.sdovis.DataException
   *
   *
   */
  public static StyledFeature[] getFoiDataFromWFSTheme(DBMapMaker mapMaker,
                            String serverName,
                            org.w3c.dom.Document tdoc,
                            java.awt.geom.Rectangle2D mapWin,
                            NsDpInfo nsdpInfo)
                          throws OMSException,
                                 java.sql.SQLException,
                                 DataException 
  {
                                 
    XMLElement theme = (XMLElement)tdoc.getElementsByTagName("theme").item(0);

    //creates a dummy request since we just need a themeDescriptor
    MapRequest dummyRequest = new MapRequest();
    dummyRequest.setMapDefinition(new MapDefinition());

    XMLHelper4Mapper.parseTheme(theme, dummyRequest); 
    ThemeDescriptor[] themes = dummyRequest.getMapDefinition().getThemes(); 
    if (themes.length < 1)
      return null;

    ThemeDescriptor themeDesc = themes[0];

    // add server name to theme if one is not already present
    if ( themeDesc.dataSource == null ) {
        themeDesc.dataSource = serverName ;
    }


    WFSTheme mTheme = null ;
    // Feature IDs, when present, take precedence over the query condition; the two constructors
    // differ only in their last argument.
    if ( themeDesc.WFS_featureIds == null ) {
     
        // no feature ids: filter by the query condition
        mTheme = new WFSTheme(themeDesc.name, themeDesc.dataSource,
                              themeDesc.WFS_url, themeDesc.WMS_SRS, themeDesc.featureTableName,
                              themeDesc.spatialColumn,
                              themeDesc.renderStyleName,
                              themeDesc.labelColumn,
                              themeDesc.labelStyleName,
                              themeDesc.WFS_attributeList,
                              themeDesc.renderStyleAttributes,
                              themeDesc.WFS_queryCondition);
    } else {
        mTheme = new WFSTheme(themeDesc.name, themeDesc.dataSource,
                              themeDesc.WFS_url, themeDesc.WMS_SRS, themeDesc.featureTableName,
                              themeDesc.spatialColumn,
                              themeDesc.renderStyleName,
                              themeDesc.labelColumn,
                              themeDesc.labelStyleName,
                              themeDesc.WFS_attributeList,
                              themeDesc.renderStyleAttributes,
                              themeDesc.WFS_featureIds);
    }

    
    WFSThemeDefinition themeDef = (WFSThemeDefinition)mTheme.getDefinition() ;

    // Each hidden column becomes an identifiable field. hiddenInfoNames is read by the same index,
    // so it must be at least as long as hiddenInfoColumns.
    if (themeDesc.hiddenInfoColumns != null && themeDesc.hiddenInfoColumns.length > 0 ) {
      Field[] flds = new Field[themeDesc.hiddenInfoColumns.length] ;
      for (int i=0; i < flds.length; i++) {
        Field fld = new Field(themeDesc.hiddenInfoColumns[i], (String) null) ;
        fld.setDisplayName(themeDesc.hiddenInfoNames[i]);
        flds[i] = fld ;
      }
      themeDef.setIdentifiableColumns(flds);
    }
    
    mTheme.setDecorator(themeDesc);

    mapMaker.addTheme(mTheme);
    
    VisContext vctx = mapMaker.getVisContext();
    vctx.setUserIdentity(null);

    //set to non-tile request
    vctx.setIsTileRequest(false);

    vctx.setRotation(0.0);
    vctx.setQueryWindow(mapWin);
         
    // Unlike the JDBC path, no SRID or scale is set here, so the context keeps the values it
    // already held.
    vctx.removeAllNsDpHandlers();


    if (nsdpInfo != null) {
          //Nsdp initialization
          vctx.addNsDpHandler(new NsDpHandler(nsdpInfo));
          mapMaker.beginHandlingNSProviders(vctx, null);
    }   

    try {
          // Do prepare theme for the Theme
          if (!(vctx.getNoQuery())) {
              mapMaker.prepareThemes(vctx);
              if (vctx.getDataException() != null) {
                 throw vctx.getDataException();
              }
          }
      
          if (nsdpInfo != null) {
            //finish Nsdp handling
            mapMaker.endHandlingNSProviders(vctx, null);
          }   


        // Reads the WFS theme added above, which must be the first theme in mapMaker.
        Theme dTheme = (Theme) mapMaker.getThemes().get(0);

        return dTheme.getStyledFeatures();
    }
    finally { 
      vctx.setNoQuery(false);
      mapMaker.removeAllThemes();
      vctx.removeAllNsDpHandlers();
    }    
 }

  /*
   * Get FOI data for the input geometry (especially used for highlight)
   *
   */
  public static StyledFeature[] getFoiData4HighlightOnly(DBMapMaker mapMaker,
                            java.awt.geom.Rectangle2D mapWindow,
                            java.awt.geom.Rectangle2D scaleWindow,
                            int srid,
                            NsDpInfo nsdpInfo,
                            JGeometry jgeom)
                          throws Exception {    
    // Unlike getFoiData, this method does not call prepareThemes. It queries the theme already
    // held by mapMaker directly with a spatial filter.
    VisContext vctx = mapMaker.getVisContext();
    try {
        vctx.setUserIdentity(null);

        //set to non-tile request
        vctx.setIsTileRequest(false);

        vctx.setRotation(0.0);
        if (srid > 0) {
            vctx.setMasterSRID(srid);
            vctx.setQueryWindowSrid(srid);
            vctx.setScale(mapWindow, scaleWindow);
        }

        vctx.setQueryWindow(mapWindow);
        vctx.removeAllNsDpHandlers();
        if (nsdpInfo != null) {
          //Nsdp initialization
          vctx.addNsDpHandler(new NsDpHandler(nsdpInfo));
          mapMaker.beginHandlingNSProviders(vctx, null);
        }   

        Vector mtlist = mapMaker.getThemes();

        if ((mtlist == null) || (mtlist.size() == 0) || ((Theme) mtlist.get(0) == null)) {
            throw new OMSException("Empty theme list from MapMaker");
        }
        // The first theme must be a PredefinedGeometryTheme; any other type fails this cast with a
        // ClassCastException.
        PredefinedGeometryTheme bTheme = (PredefinedGeometryTheme) mtlist.get(0);

        PredGeomThemeDefinition def = (PredGeomThemeDefinition)bTheme.getDefinition();

        //always set fastUnpickle to true for highlight FOI lookup request
        bTheme.getDecorator().fastUnpickle = true;
        //spatial filter on the theme's geometry column
        SDORelate condition = new SDORelate(vctx.getMasterDataSourceName(), def.getGeomColumn(), "anyinteract");

        //if it is a geodetic circle, we need to linearize it     
        if (Util.isGeodetic(jgeom.getSRID()) && (jgeom.isCircle()))
          jgeom = Util.linearizeCircle(jgeom);

        // For a geodetic circle this is the linearized form of jgeom; any other geometry is passed
        // unchanged.
        condition.setOperationGeometry(jgeom);
        // Fetches the features matching the anyinteract filter directly, outside theme
        // preparation.
        Vector astFeatures = bTheme.fetchStyledFeatures(condition, vctx, true);

        StyledFeature[]  styledFeatureList =    (StyledFeature[]) astFeatures.toArray(new StyledFeature[astFeatures.size()]);

        // Without NSDP the fetched features are returned at once. With NSDP they are stored on the
        // theme's producer, and the result is read back from the theme after NSDP handling ends.
        if (nsdpInfo == null) {
             return styledFeatureList;
        } else {
             bTheme.getProducer().setStyledFeatures(styledFeatureList);      
        }

        if (nsdpInfo != null) {
          //finish Nsdp handling
          mapMaker.endHandlingNSProviders(vctx, null);
        }
        return bTheme.getStyledFeatures();
    }
    catch(DataException e) {
           // Only DataException is wrapped; other exceptions propagate unchanged, and the finally
           // block still clears themes and handlers.
           throw new OMSException("Error fetching theme based FOI data.", e);
    }
    finally {
      mapMaker.removeAllThemes();
      vctx.removeAllNsDpHandlers();
    }
  }
}
