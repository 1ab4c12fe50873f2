/*
 * Loads, parses and saves the rows of a database table of named map themes, where each row holds a
 * description, a base table, a geometry column and an XML styling-rules document.
 * getThemeDefinition finds a row by name, resolves the geometry SRID through a cache on the data
 * source or the spatial metadata views, and then parses the XML. getCommonAttributes fills shared
 * instance fields (key column, caching mode, rules, identifiable fields, custom tags), and the
 * per-type builder chosen by theme_type reads those fields, so that step must run first. update
 * and insert write the scalar columns with an empty CLOB, then lock the row FOR UPDATE and stream
 * the XML into it.
 */
package oracle.sdovis;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.vecmath.Vector3d;

import oracle.mapviewer.share.Field;
import oracle.mapviewer.share.GeoRasterBitmapMask;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.style.StylingRule;
import oracle.sdovis.theme.AnnotationTextThemeDefinition;
import oracle.sdovis.theme.CustomGeomThemeDefinition;
import oracle.sdovis.theme.DynGeomThemeDefinition;
import oracle.sdovis.theme.GeoRasterThemeDefinition;
import oracle.sdovis.theme.ImageThemeDefinition;
import oracle.sdovis.theme.NetworkThemeDefinition;
import oracle.sdovis.theme.PredGeomThemeDefinition;
import oracle.sdovis.theme.PredGeomThemeProducer;
import oracle.sdovis.theme.ShadedReliefThemeDefinition;
import oracle.sdovis.theme.ThemeDefinition;
import oracle.sdovis.theme.TopologyThemeDefinition;
import oracle.sdovis.theme.VectorThemeDefinition;
import oracle.sdovis.theme.WFSThemeDefinition;
import oracle.sdovis.theme.WMSMapThemeDefinition;
import oracle.sdovis.util.DBTable;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.sql.CLOB;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds one theme row plus the results of parsing its styling rules. The parse results live in
 * instance fields that every builder reads, so two lookups running at once on the same instance
 * would share that state.
 */
public class ThemeTable extends DBTable {
    private static Logger log =
        LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);
    /**
     * Theme name; every statement binds it upper-cased, so rows are expected to store names in
     * upper case.
     */
    private String mName;
    private String mDescription;
    private String mBaseTable;
    /**
     * Schema prefix taken from a base table such as "GIS.ROADS" in updateLocalData; null when
     * there is no prefix, and then the SRID lookups use mUser or the current schema instead.
     */
    private String mBaseTableOwner;
    private String mSpatialColumn;
    /**
     * Raw styling-rules XML. It is set to null only when updateLocalData cannot read the CLOB, and
     * getStylingRules then returns null.
     */
    private StringBuffer mStylingRulesData;
    /**
     * SRID of the base geometry column, filled by getSrid or getSridFromUser and passed to most
     * builders; it stays 0 when the lookup fails or is skipped for wfs, wms and geom_custom
     * themes.
     */
    private int mSRID;

    /**
     * Caching mode passed to the definitions: 1 by default, 2 for caching="all" and 3 for
     * caching="none". Only 2 makes getGeometryTheme pin all geometries.
     */
    int cacheMode = 1;
    /**
     * Column that identifies features. It defaults to ROWID, and getWFSTheme replaces it with the
     * key_column attribute or "fid".
     */
    String keyColumn = "ROWID";
    /**
     * Compiled rule elements in document order, or null when the XML has no rule element.
     */
    StylingRule[] styleRules = null;
    /**
     * Parallel with identifiableNames: index f pairs a column with its display name, and both
     * arrays have the same length.
     */
    String[] identifiableColumns = null;
    String[] identifiableNames = null;

    /**
     * Trimmed table_alias attribute; only predefined geometry themes receive it.
     */
    String table_Alias = null;

    /**
     * Parallel with tagValues. A pair is added only when both name and value are non-blank, so the
     * two vectors grow together.
     */
    Vector tagNames = new Vector();
    Vector tagValues = new Vector();

    /**
     * Upper-cased highlight_style attribute; getThemeDefinition applies it only to geometry
     * themes.
     */
    String highlightStyleName = null;
    /**
     * Result-set fetch size copied onto every non-null definition; 100 unless fetch_size parses as
     * an integer.
     */
    int fetchSize = 100;


    /**
     * constructor for the theme table
     */
    public ThemeTable(String sDataSource, String sTableName) {
        // Starts with no theme loaded. The styling buffer is empty rather than null, so
        // getStylingRules returns an empty string until a row is read or rules are set.
        super(sDataSource, sTableName);
        mName = null;
        mDescription = null;
        mBaseTable = null;
        mSpatialColumn = null;
        mSRID = 0;
        // 4096 is only the initial capacity; the buffer grows as needed.
        mStylingRulesData = new StringBuffer(4096);
    }

    /**
     * Returns every non-null NAME in the table in result-set order. On an SQLException it returns
     * null instead of an empty vector, so callers can tell a failed query from an empty table.
     */
    public Vector getAllThemeNames() {
        PreparedStatement pStmt = null;
        Vector v = new Vector(32);
        String name;

        try {
            AbstractDBDataSource ds =
                (AbstractDBDataSource)DSManager.get(mDataSource);
            // The connection is kept in the inherited mConnection, because query and closeQuery
            // work on the inherited statement state rather than on a local.
            mConnection = ds.getConnection();
            pStmt =
                    mConnection.prepareStatement("select name from " + mTableName);
            // query runs the statement, and the rows are then read from the inherited mResultSet.
            query(pStmt);

            while (mResultSet.next()) {
                name = mResultSet.getString(1);
                if (name != null) {
                    v.addElement(name);
                }
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            e.printStackTrace(System.err);
            v = null;
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
                this.closeQuery();
            } catch (SQLException e) {
            }
        }
        return v;
    }

    public String getName() {
        return mName;
    }


    public void setName(String sName) {
        mName = sName;
    }


    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String sDescription) {
        mDescription = sDescription;
    }


    public String getBaseTable() {
        return mBaseTable;
    }


    public void setBaseTable(String sBaseTable) {
        mBaseTable = sBaseTable;
    }


    public String getSpatialColumn() {
        return mSpatialColumn;
    }


    public void setSpatialColumn(String sSpatialColumn) {
        mSpatialColumn = sSpatialColumn;
    }


    /**
     * Null only after a failed CLOB read in updateLocalData; otherwise the current XML text,
     * possibly empty.
     */
    public String getStylingRules() {
        return (mStylingRulesData == null ?
                null : mStylingRulesData.toString());
    }


    /**
     * Replaces the whole buffer rather than appending to it. update and insert write exactly this
     * text into the STYLING_RULES CLOB.
     */
    public void setStylingRules(String sStylingRules) {
        mStylingRulesData = new StringBuffer(sStylingRules);
    }

    /**
     * Works in three phases: load the row by name, resolve the SRID, then parse the XML and
     * dispatch on theme_type. Every failure is logged and returns null instead of throwing,
     * including runtime errors raised inside the builders.
     */
    public ThemeDefinition getThemeDefinition(String themeName)
    {
        PreparedStatement pStmt = null;
        String stmt = null;
        try {
            AbstractDBDataSource ds =
                (AbstractDBDataSource)DSManager.get(mDataSource);

            // check theme_table connections
            mConnection = ds.getConnection();

            // execute the query
            stmt =
                    "SELECT * FROM " + mTableName + " WHERE upper(name)=?";
            pStmt = mConnection.prepareStatement(stmt);
            pStmt.setString(1, themeName.toUpperCase());
            query(pStmt);

            // make sure theme is in theme_table
            if ( ! next() ) {
                log.severe(RSBundle.getMsg("MAPVIEWER-01015") +
                                        " [" + themeName + "]");
                return null;
            }
        } catch (SQLException e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        } finally {
            // The statement and query are closed before parsing, so the later phases work only
            // from the fields already loaded from the row.
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
                this.closeQuery();
            } catch (SQLException e) {
            }
        }

        boolean bUserSetSRID = false;

        //for wfs, wms, geom_custom theme types, we don't need srid
        String stylingRules = mStylingRulesData.toString().toLowerCase();
        if ((stylingRules.indexOf("theme_type=\"wfs\"") < 0)
              && (stylingRules.indexOf("theme_type=\"wms\"") < 0)
              && (stylingRules.indexOf("theme_type=\"geom_custom\"") < 0)) {
            // The owner-qualified lookup in ALL_SDO_GEOM_METADATA comes first. Only when it
            // returns false is USER_SDO_GEOM_METADATA tried, and both paths leave mSRID at 0 on
            // failure.
            bUserSetSRID = getSrid(themeName);
            if ( ! bUserSetSRID ) {
                getSridFromUser(themeName);
            }
        }

        // parse the styling rules
        try {
            XMLDOMParser parser = new XMLDOMParser();
            // A document that does not parse is logged with the theme name and yields null before
            // any field is changed.
            if ( ! parser.parse(mStylingRulesData.toString())) {
                log.severe(RSBundle.getMsg("MAPVIEWER-01014") +
                                        " [" + themeName + "]");
                return null;
            }
            // Without a styling_rules element there are no theme attributes to read, so the theme
            // is rejected.
            Node stylingRules_node = parser.getElementNode("styling_rules");

            // make sure there is a styling_rule element in styling rules xml
            if (stylingRules_node == null) {
                log.severe(RSBundle.getMsg("MAPVIEWER-01016") +
                                        " [" + themeName + "]");
                return null;
            }

            // parse rest of the styling rules
            this.getCommonAttributes(themeName, parser, stylingRules_node);
            String themeType =
                XMLDOMParser.getAttribute(stylingRules_node, "theme_type");
            // A missing or empty theme_type means GEOMETRY. Upper-casing lets "georaster" or "Wms"
            // match the constants below.
            if ((themeType == null) || (themeType.length() == 0)) {
                themeType = "GEOMETRY";
            } else {
                themeType = themeType.toUpperCase();
            }
            ThemeDefinition tdef = null;
            if (themeType.equals("GEOMETRY")) {
                tdef =
                        this.getGeometryTheme(themeName,
                                              parser,
                                              stylingRules_node);
                // The highlight style is attached only to geometry themes. The cast relies on the
                // definition returned by getGeometryTheme being a VectorThemeDefinition.
                if ((tdef != null) && (highlightStyleName != null)) {
                    ((VectorThemeDefinition)tdef).setHighlightStyleName(highlightStyleName);
                }
            } else if (themeType.equals("IMAGE")) {
                tdef =
                        this.getImageTheme(themeName, parser, stylingRules_node);
            } else if (themeType.equals("GEORASTER")) {
                tdef =
                        this.getGeoRasterTheme(themeName, parser, stylingRules_node);
            } else if (themeType.equals("NETWORK")) {
                tdef =
                        this.getNetworkTheme(themeName, parser, stylingRules_node);
            } else if (themeType.equals("SHADED_RELIEF")) {
                tdef =
                        this.getShadedReliefTheme(themeName, parser, stylingRules_node);
            } else if (themeType.equals("TOPOLOGY")) {
                tdef =
                        this.getTopologyTheme(themeName, parser, stylingRules_node);
            } else if (themeType.equals("WFS")) {
                tdef =
                        this.getWFSTheme(themeName, parser, stylingRules_node);
            }
            else if (themeType.equals("GEOM_CUSTOM")) {
                tdef = this.getCustomGeomTheme(themeName, parser,
                                               stylingRules_node);
            }
            else if (themeType.equals("ANNOTATION")) {
                tdef =
                        this.getAnnotationTheme(themeName, parser, stylingRules_node);
            }
            else if (themeType.equals("WMS")) {
                // WMS settings come from child elements rather than attributes of styling_rules,
                // so only the parser is passed.
                tdef =
                        this.getWMSTheme(themeName, parser);
            }
            else {
                // Any unrecognised type, such as "POINTS", is built as a geometry theme after a
                // warning instead of failing.
                log.warning("Invalid theme type specified: " + themeType +
                            ". Will treat as geometry theme.");
                tdef =
                        this.getGeometryTheme(themeName,
                                              parser,
                                              stylingRules_node);
                if ((tdef != null) && (highlightStyleName != null)) {
                    ((VectorThemeDefinition)tdef).setHighlightStyleName(highlightStyleName);
                }
            }

            // set description and fetch_size
            if (tdef != null) {
                // Description and fetch size are applied here for every type, so the builders do
                // not set them themselves.
                tdef.setDescription(mDescription);
                tdef.setFetchSize(fetchSize);
            }

            return tdef;
        } catch (Exception e) {
            // Also catches runtime errors from the builders; for example, a NumberFormatException
            // from a camera attribute in getShadedReliefTheme ends here and the method returns
            // null.
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }


    /**
     * Fills the shared fields from the attributes of the styling_rules element and from the field,
     * rule and custom_tags elements that the parser finds. It resets everything first, so values
     * from a theme parsed earlier by the same instance never carry over.
     */
    private void getCommonAttributes(String themeName,
                                     XMLDOMParser parser, Node stylingRule_node) {

        // set support attributes to default value
        resetCommonAttributes();

        // get theme's key column, default is ROWID
        String theKeyColumn =
            XMLDOMParser.getAttribute(stylingRule_node, "key_column");
        // An empty key_column attribute counts as absent and keeps the ROWID default set by
        // resetCommonAttributes.
        if ((theKeyColumn != null) && (theKeyColumn.length() > 0)) {
            this.keyColumn = theKeyColumn;
            log.finest("key_column specified by user: " + this.keyColumn);
        } else {
            log.finest("key_column using default: " + this.keyColumn);
        }

        // caching mode
        String theCacheMode =
            XMLDOMParser.getAttribute(stylingRule_node, "caching");
        // Matching ignores case. Any other value, such as "auto", leaves the default 1 set by the
        // reset.
        if ((theCacheMode != null) && (theCacheMode.length() > 0)) {
            if ("none".equalsIgnoreCase(theCacheMode)) {
                this.cacheMode = 3;
            } else if ("all".equalsIgnoreCase(theCacheMode)) {
                this.cacheMode = 2;
            }
        }

        // table alias for this theme
        String theAlias =
            XMLDOMParser.getAttribute(stylingRule_node, "table_alias");
        // A whitespace-only alias is ignored and the field stays null.
        if ((theAlias != null) && (theAlias.trim().length() > 0)) {
            this.table_Alias = theAlias.trim();
        }

        // get highlight style name
        String style =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "highlight_style");
        if ((style != null) && (style.trim().length() > 0)) {
            highlightStyleName = style.trim().toUpperCase();
        }

        //get fetch_size attribute, the query result fetch size
        String fetchSizeStr =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "fetch_size");
        // The trimmed text is tested for emptiness, but the untrimmed text is parsed, so " 50"
        // throws and falls back to 100. A negative or zero value that parses is kept as it is.
        if ((fetchSizeStr != null) && (fetchSizeStr.trim().length() > 0)) {
            try {
                this.fetchSize = Integer.parseInt(fetchSizeStr);
            } catch (Exception e) {
                this.fetchSize = 100; //back to default
            }
        }

        //get the info element node
        parser.getElementNode("info");

        // get all identifiable field names of theme
        NodeList identifiableFieldNameNodes =
            parser.getElementNodes("field");
        // Each field element gives a column and a display name. For example, <field column="POP"
        // name="Population"/> maps POP to "Population", and without a name attribute the display
        // name is "POP".
        if (identifiableFieldNameNodes.getLength() > 0) {
            this.identifiableColumns =
                    new String[identifiableFieldNameNodes.getLength()];
            this.identifiableNames =
                    new String[identifiableFieldNameNodes.getLength()];
            for (int f = 0; f < identifiableFieldNameNodes.getLength(); f++) {
                Node fieldNameNode =
                    identifiableFieldNameNodes.item(f);
                identifiableColumns[f] =
                        XMLDOMParser.getAttribute(fieldNameNode, "column");
                identifiableNames[f] =
                        XMLDOMParser.getAttribute(fieldNameNode, "name");
                if ((identifiableNames[f] == null) ||
                    (identifiableNames[f].length() == 0)) {
                    identifiableNames[f] = identifiableColumns[f];
                }
            }
        }

        // compile all styling rules within vector type theme
        NodeList rule_nodes =
            parser.getElementNodes("rule");
        // Each rule element is compiled into a StylingRule with the base table and spatial column,
        // keeping document order, so styleRules[r] is the r-th rule.
        if (rule_nodes.getLength() > 0) {
            this.styleRules = new StylingRule[rule_nodes.getLength()];
            for (int r = 0; r < rule_nodes.getLength(); r++) {
                this.styleRules[r] =
                        new StylingRule(mBaseTable, mSpatialColumn, parser,
                                        rule_nodes.item(r));
            }
        }

        //get all custom defined tags/values
        Node tagsNode =
            parser.getElementNode("custom_tags");
        // For each tag element, its children named name and value (case-insensitive) are read from
        // their first child node; if a child repeats, the last one wins. For example, <tag><name>
        // zone </name><value>A</value></tag> adds "zone" and "A". A tag with a blank name or value
        // is dropped entirely.
        if (tagsNode != null) {
            NodeList tagNodes = parser.getElementNodes("tag");
            if (tagNodes != null && tagNodes.getLength() > 0) {
                for (int t = 0; t < tagNodes.getLength(); t++) {
                    NodeList tNodes = tagNodes.item(t).getChildNodes();
                    if (tNodes != null) {
                        String tName = null;
                        String tValue = null;
                        for (int i = 0; i < tNodes.getLength(); i++) {
                            Node t1Node = tNodes.item(i);
                            if (t1Node != null &&
                                t1Node.getNodeName().equalsIgnoreCase("name")) {
                                tName =
                                        t1Node.getChildNodes().item(0).getNodeValue();
                                if (tName != null &&
                                    tName.trim().length() < 1) {
                                    tName = null;
                                }

                            } else if (t1Node != null &&
                                       t1Node.getNodeName().equalsIgnoreCase("value")) {
                                tValue =
                                        t1Node.getChildNodes().item(0).getNodeValue();
                                if (tValue != null &&
                                    tValue.trim().length() < 1) {
                                    tValue = null;
                                }
                            }
                        }
                        if (tName != null &&
                            tValue != null) {
                            tagNames.add(tName.trim());
                            tagValues.add(tValue.trim());
                        }
                    }
                }
            }
        }
    }


    /**
     * Restores the defaults before every parse. The tag vectors must be cleared because
     * getCommonAttributes only appends to them, and without this a second theme would inherit the
     * first theme's tags.
     */
    private void resetCommonAttributes() {
        this.cacheMode = 1;
        this.keyColumn = "ROWID";

        this.styleRules = null;
        this.identifiableColumns = null;
        this.identifiableNames = null;

        this.table_Alias = null;

        this.fetchSize = 100;

        tagNames.clear();
        tagValues.clear();

        this.highlightStyleName = null;
    }

    /**
     * Replaces the definition's custom tags with the parsed ones. Nothing is copied when either
     * vector is empty or their sizes differ, but the existing tags are still cleared first.
     */
    private void updateThemeDefinitionCustomTags(ThemeDefinition theDef) {
        //set custom tag names/values
        theDef.clearCustomTags();
        if (theDef == null) {
            return;
        }

        if (tagNames.size() == 0 || tagValues.size() == 0 ||
            tagNames.size() != tagValues.size()) {
            return;
        }

        // Index t pairs tagNames and tagValues, which getCommonAttributes appends together.
        for (int t = 0; t < tagNames.size(); t++) {
            theDef.addCustomTag(tagNames.get(t).toString(),
                                tagValues.get(t).toString());
        }
    }

    /**
     * Builds a vector theme over the base table. If any rule holds a complete SQL query, the first
     * such rule turns the whole theme into a dynamic JDBC theme and the other rules are not used.
     * Otherwise it builds a predefined geometry theme, then registers its cache group and
     * optionally pins all of its geometries.
     */
    private ThemeDefinition getGeometryTheme(String themeName,
                                           XMLDOMParser parser,
                                           Node stylingRule_node) {
        // special treatment of complete query in interior
        for( int queryIdx = 0; queryIdx < styleRules.length; queryIdx++ ) {
          if( styleRules[queryIdx].isCompleteSQLQuery() ) {
            return convertToJDBCTheme( themeName, mSpatialColumn, mSRID,
                                       styleRules[queryIdx], this.keyColumn );
          } // if( this.styleRules[queryIdx].isCompleteSQLQuery() )
        }

        PredGeomThemeDefinition theDef =
            new PredGeomThemeDefinition(themeName, mDataSource,
                                 mBaseTable, mSpatialColumn, this.keyColumn,
                                 styleRules, mSRID);
        theDef.setCachingMode(this.cacheMode);

        //set table alias
        theDef.setTableAlias(this.table_Alias);

        // Display fields are created with no type; only the column and the display name are
        // carried over.
        if (this.identifiableColumns != null) {
            Field[] theFields = new Field[identifiableColumns.length];
            for (int i = 0; i < theFields.length; i++) {
                // Do not set type at the moment
                Field theField =
                    new Field(this.identifiableColumns[i], (String)null);
                theField.setDisplayName(this.identifiableNames[i]);
                theFields[i] = theField;
            }
            theDef.setIdentifiableColumns(theFields);
        }

        // A separate connection is opened only to read the cache subregion name and is closed in
        // the finally block. If this fails, subRegionName stays null, is never set on the
        // definition, and is still passed to createGeomGroup below.
        Connection conn = null;
        String subRegionName = null;
        try {
            conn =
                    oracle.sdovis.ds.DSUtil.getDBConnection(this.mDataSource, null);
            subRegionName = oracle.sdovis.CacheMgr2.getSubRegionName(conn);
            //set cache subregion name
            theDef.setCacheSubRegionName(subRegionName);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                }
            }
        }
        // Pins all geometries only for caching="all" (mode 2).
        boolean bPinAll =
            (cacheMode == 2 ? true : false);
        try {
            // Creates the cache group named by the definition in the subregion; a failure is
            // logged and the definition is still returned.
            CacheMgr2.createGeomGroup(subRegionName,
                                      theDef.getCacheGroupName(),
                                      0, bPinAll);
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }

        // Pinning loads the theme's geometries through a temporary theme that uses the theme SRID
        // as master, and then destroys it. On any Throwable the caching mode falls back to 1, so
        // the definition is not left in mode 2 after pinning failed.
        if (bPinAll) {
            try {
                VisContext vcx = new VisContext();
                vcx.setMasterSRID(mSRID);

                PredefinedGeometryTheme geomObject =
                    new PredefinedGeometryTheme(theDef);
                ((PredGeomThemeProducer)geomObject.getProducer()).
                        pinAll(vcx);
                geomObject.destroy();
            } catch (Throwable e) {
                log.severe(e.getMessage());
                theDef.setCachingMode(1);
            }
        }
        // Custom tags are copied last, after the definition is fully configured.
        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Turns a rule whose feature condition is a full SQL query into a dynamic theme: the condition
     * becomes the base query, and passthrough, feature style, label column, label style, key
     * column and rendering rules come from that rule. Caching mode, table alias and custom tags
     * are not set on this definition.
     */
    private ThemeDefinition convertToJDBCTheme(String themeName,
                                           String baseGeomColumn,
                                           int masterSRID, StylingRule stylingRule,
                                           String keyColumn) {
      String baseQuery = stylingRule.getFeatureCond();
      boolean passThrough = stylingRule.isQueryPassThrough();
      DynGeomThemeDefinition dynTheme =
          new DynGeomThemeDefinition( themeName, mDataSource, baseQuery,
                                      baseGeomColumn, masterSRID );
      dynTheme.setPassthrough( passThrough );
      dynTheme.setFeatureStyleName( stylingRule.getFeatureStyleName() );
      dynTheme.setLabelColumn( stylingRule.getLabelColumn() );
      dynTheme.setLabelStyleName( stylingRule.getLabelStyleName() );

      // Same field construction as for predefined themes: untyped Field objects carrying only the
      // display name.
      if( identifiableColumns != null ) {
          Field[] theFields = new Field[identifiableColumns.length];
          Field theField = null;
          for( int i=0; i < theFields.length; i++ ) {
              // Do not set type at the moment
              theField = new Field( identifiableColumns[i], (String)null );
              theField.setDisplayName( identifiableNames[i] );
              theFields[i] = theField;
          }
          dynTheme.setIdentifiableColumns( theFields );
      } // if( this.identifiableColumns != null )

      if( keyColumn != null ) {
          dynTheme.setKeyColumn( keyColumn );
      } // if( this.keyColumn != null )

      dynTheme.setRenderingRules( stylingRule.getRenderingRules() );

      return dynTheme;
    }

    /**
     * Builds an image theme, which needs both image_column and image_format. Each one that is
     * missing is logged separately, then a final message is logged and null is returned.
     */
    private ThemeDefinition getImageTheme(String themeName,
                                        XMLDOMParser parser,
                                        Node stylingRule_node) {

        // get info needed to create and image theme
        String imageColumn =
            XMLDOMParser.getAttribute(stylingRule_node, "image_column");
        String imageFormat =
            XMLDOMParser.getAttribute(stylingRule_node, "image_format");
        String imageResUnit =
            XMLDOMParser.getAttribute(stylingRule_node, "image_unit");
        String imageRes =
            XMLDOMParser.getAttribute(stylingRule_node, "image_resolution");

        // make sure column is specified
        if ((imageColumn == null) || (imageColumn.length() == 0)) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01017") +
                                    " [" + themeName + "]");
        }

        // make sure format is set
        if ((imageFormat == null) || (imageFormat.length() == 0)) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01018") +
                                    " [" + themeName + "]");
        }

        // create and return theme object
        if ((imageFormat != null) && (imageFormat.length() > 0) &&
            (imageColumn != null) && (imageColumn.length() > 0)) {
            log.finest("Loading image theme " + themeName +
                                    "[image_column is: " + imageColumn + "] " +
                                    "[image_resolution is: " +
                                    imageRes + "].");
            ImageThemeDefinition theDef =
                new ImageThemeDefinition(themeName, mDataSource,
                                  mBaseTable, mSpatialColumn, this.keyColumn,
                                  imageColumn, imageFormat, styleRules, mSRID);

            // set resolution unit and resolution of the image
            if (imageResUnit != null) {
                try {
                  theDef.setImageResolution( imageResUnit, Double.parseDouble( imageRes ) );
                } catch (Exception e) {
                    log.log(Level.WARNING, e.getMessage(), e);
                }
            }

            updateThemeDefinitionCustomTags(theDef);
            return theDef;
        } //end if
        else {
            log.severe(RSBundle.getMsg("MAPVIEWER-01019") +
                                    " [" + themeName + "]");
            return null;
        }
    }

    /**
     * Builds a GeoRaster definition from the same node, then wraps it with a camera position and
     * angle. All four camera attributes are required: a missing or blank one is null here, the
     * trim or parse below then throws, and getThemeDefinition turns that into a null result.
     */
    private ThemeDefinition getShadedReliefTheme(String sTheme, XMLDOMParser xmlParser, Node
                          node)
    {
      GeoRasterThemeDefinition theGRDef = (GeoRasterThemeDefinition)this.getGeoRasterTheme(sTheme, xmlParser, node);

      //get camera coordinate x parameter
      String camera_coordinate_x = XMLDOMParser.getAttribute(node, "camera_coordinate_x");
      if( camera_coordinate_x != null && camera_coordinate_x.trim().length() < 1 )
        camera_coordinate_x = null;

      //get camera coordinate y parameter
      String camera_coordinate_y = XMLDOMParser.getAttribute(node, "camera_coordinate_y");
      if( camera_coordinate_y != null && camera_coordinate_y.trim().length() < 1 )
        camera_coordinate_y = null;

      //get camera coordinate z parameter
      String camera_coordinate_z = XMLDOMParser.getAttribute(node, "camera_coordinate_z");
      if( camera_coordinate_z != null && camera_coordinate_z.trim().length() < 1 )
        camera_coordinate_z = null;

      //get camera degrees parameter
      String camera_degrees = XMLDOMParser.getAttribute(node, "camera_degrees");
      if( camera_degrees != null && camera_degrees.trim().length() < 1 )
        camera_degrees = null;

      // The x, y and z camera coordinates are parsed as doubles, so "100.5" becomes 100.5.
      Vector3d cameraPosition = new Vector3d();

      cameraPosition.x = Double.parseDouble(camera_coordinate_x.trim());
      cameraPosition.y = Double.parseDouble(camera_coordinate_y.trim());
      cameraPosition.z = Double.parseDouble(camera_coordinate_z.trim());

      ShadedReliefThemeDefinition sRD = new ShadedReliefThemeDefinition(sTheme, theGRDef, cameraPosition, Double.parseDouble(camera_degrees), 1, 1);
      System.out.println("ThemeTable.getShadedReliefTheme. here");

      return (ThemeDefinition)sRD;
    }

    /**
     * Builds a GeoRaster theme. The raster table, id, pyramid level and bands are optional, with
     * blank values normalised to null and the rest trimmed. It then adds, in order, the image
     * resolution, the polygon mask, the processing operations, the bitmap masks and the custom
     * tags.
     */
    private ThemeDefinition getGeoRasterTheme(String themeName,
                                        XMLDOMParser parser,
                                        Node stylingRule_node) {

        String georaster_name = null;
        String georaster_id = null;
        String georaster_level = null;
        String georaster_bands = null;

        String geo_res_unit = null;

        //get georaster_name parameter
        georaster_name =
            XMLDOMParser.getAttribute(stylingRule_node, "raster_table");
        if (georaster_name != null && georaster_name.trim().length() < 1)
            georaster_name = null;
        //get georaster_id parameter
        georaster_id =
            XMLDOMParser.getAttribute(stylingRule_node, "raster_id");
        if (georaster_id != null && georaster_id.trim().length() < 1)
            georaster_id = null;
        //get georaster_level parameter
        georaster_level =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "raster_pyramid");
        if (georaster_level != null && georaster_level.trim().length() < 1)
            georaster_level = null;
        //get georaster_bands parameter
        georaster_bands =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "raster_bands");
        if (georaster_bands != null && georaster_bands.trim().length() < 1)
            georaster_bands = null;

        //get geo resolution unit parameter
        geo_res_unit =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "image_unit");
        if (geo_res_unit != null && geo_res_unit.trim().length() < 1)
            geo_res_unit = null;
        //get geo resolution parameter
        String geo_res =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "image_resolution");
        if (geo_res != null && geo_res.trim().length() < 1)
            geo_res = null;

        if (georaster_name != null)
            georaster_name = georaster_name.trim();
        if (georaster_id != null)
            georaster_id = georaster_id.trim();
        if (georaster_level != null)
            georaster_level = georaster_level.trim();
        if (georaster_bands != null)
            georaster_bands = georaster_bands.trim();


        // create and return theme object
        GeoRasterThemeDefinition theDef =
            new GeoRasterThemeDefinition( themeName, mDataSource, mBaseTable,
                                          mSpatialColumn, this.keyColumn,
                                          georaster_name, georaster_id,
                                          georaster_level, georaster_bands,
                                          styleRules, mSRID);
        // set resolution unit and resolution of the image
        if (geo_res_unit != null) {
            // As for image themes, a missing or non-numeric image_resolution is only logged as a
            // warning and the resolution stays unset.
            try {
                theDef.setImageResolution( geo_res_unit, Double.parseDouble( geo_res ) );
            } catch (Exception e) {
                log.log(Level.WARNING, e.getMessage(), e);
            }
        }

        //get polygon mask srid parameter
        int mask_srid = this.mSRID;
        String poly_mask_srid =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "polygon_mask_srid");
        if (poly_mask_srid != null && poly_mask_srid.trim().length() > 0) {
            try {
                mask_srid = Integer.parseInt(poly_mask_srid);
            } catch (Exception e) {
                mask_srid = this.mSRID; //return back to default
            }
        }

        //get polygon mask
        String poly_mask =
            XMLDOMParser.getAttribute(stylingRule_node,
                                      "polygon_mask");
        // Needs more than one character. The value is split on commas into doubles, so
        // "0,0,10,0,10,10" gives six coordinates. If any element fails to parse, the whole mask is
        // dropped with a warning rather than partly applied.
        if (poly_mask != null && poly_mask.trim().length() > 1) {
            ArrayList polyPoints =
                Util.splitBy(poly_mask, ",");
            double[] _polyPoints = new double[polyPoints.size()];
            boolean bOk =true;
            for (int i = 0; i < polyPoints.size(); i++) {
                try {
                    _polyPoints[i] =
                            Double.parseDouble((String)polyPoints.get(i));
                } catch (Exception e) {
                    log.warning("Invalid GeoRaster polygon mask coordinates.");
                    bOk = false;
                    break;
                }
            }
            if(bOk) {
                theDef.setPolygonMask(_polyPoints, mask_srid);
            }
        }

        //get operations if any defined
        Node opsNode = parser.getElementNode("operations");
        // Each operation with a non-blank name is listed in document order. Its parameters are the
        // children that have both a non-blank name and a non-blank value, keyed by the lower-cased
        // trimmed name; for example, name="Gamma" value="1.2" becomes gamma=1.2. An operation with
        // no valid parameters stays in the list but has no entry in the map.
        if (opsNode != null) {
            NodeList opNodes = parser.getElementNodes("operation");
            if (opNodes.getLength() > 0) {
                Vector cops = new Vector();
                Hashtable mapOps = new Hashtable(); //operations parameters
                for (int i = 0; i < opNodes.getLength(); i++) {
                    Node opNode = opNodes.item(i);
                    String opName =
                        XMLDOMParser.getAttribute(opNode, "name");
                    if (opName != null && opName.trim().length() >= 1) {
                        log.finer("Operation name: " + opName);
                        cops.add(opName); //operation name
                        NodeList paramNodes = opNode.getChildNodes();
                        if (paramNodes != null &&
                            paramNodes.getLength() > 0) {
                            //get all <parameter name="" value=""/> if any
                            Hashtable opParams = new Hashtable();
                            for (int p = 0; p < paramNodes.getLength();
                                 p++) {
                                Node pNode = paramNodes.item(p);
                                String pName =
                                    XMLDOMParser.getAttribute(pNode,
                                                              "name");
                                if (pName != null &&
                                    pName.trim().length() >= 1) {
                                    //ok, has param name
                                    String pValue =
                                        XMLDOMParser.getAttribute(pNode,
                                                                  "value");
                                    if (pValue != null &&
                                        pValue.trim().length() >= 1) {
                                        //ok, has param value
                                        log.finer("Parameter name: " +
                                                pName.trim());
                                        log.finer("Parameter value: " +
                                                pValue.trim());
                                        opParams.put(pName.trim().toLowerCase(),
                                                     pValue.trim());
                                    }
                                }
                            }
                            if (opParams.size() > 0) {
                                // The map is keyed by the untrimmed operation name, while the list
                                // also holds the untrimmed name, so the two stay aligned.
                                mapOps.put(opName, opParams);
                            } //end if( opParams.size() > 0 )
                        } //end if( paramNodes != null ...
                    } //end if( opName != null && ...
                    else {
                        log.info("Theme operation name must be defined.");
                    }
                } //end for
                String[] operations = null;
                if (cops.size() > 0) {
                    operations =
                            (String[])cops.toArray(new String[cops.size()]);
                }
                // An empty map or list is passed as null, so setImageProcess receives null for
                // "none defined".
                if (mapOps.size() == 0) {
                    mapOps = null;
                }
                theDef.setImageProcess(operations, mapOps);
            } //end if( opNodes.getLength() > 0 )
        } //end if( opsNode != null )


        //get bitmap masks if specified
        Node maskNodes = parser.getElementNode("bitmap_masks");
        // A mask is kept only if it has a numeric raster_id, a non-blank raster_table and a layers
        // list of integers such as "0,2,3". Any other mask is skipped with a warning, and
        // processing continues with the next mask.
        if (maskNodes != null) {
            NodeList masks = parser.getElementNodes("mask");
            if (masks.getLength() > 0) {
                Vector vec = new Vector();
                for (int i = 0; i < masks.getLength(); i++) {
                    Node mask = masks.item(i);
                    String rid =
                        XMLDOMParser.getAttribute(mask, "raster_id");
                    if (rid != null && rid.trim().length() >= 1) {
                        int rasterId = -1;
                        try {
                            rasterId = Integer.parseInt(rid);
                        } catch (Exception e) {
                            log.warning("Image mask raster id must be numeric." +
                                     " Mask " + i + " ignored.");
                            continue;
                        }
                        String rasterTable =
                            XMLDOMParser.getAttribute(mask, "raster_table");
                        rasterTable =
                                (rasterTable == null ? null : rasterTable.trim());
                        if (rasterTable == null || rasterTable.length() < 1) {
                            log.warning("Image mask raster data table name" +
                                     " must be defined. Mask " +
                                     i + " ignored.");
                            continue;
                        }

                        int[] layers = null;
                        GeoRasterBitmapMask georMask =
                            new GeoRasterBitmapMask();
                        georMask.setRasterId(rasterId);
                        georMask.setRasterDataTableName(rasterTable);
                        // Defaults used when the mapping attributes are absent. They are read only
                        // after the layers list has parsed.
                        int zeroMapping = 0;
                        int oneMapping = 255;
                        //get specified layers, like 0,2,3
                        String slayers =
                            XMLDOMParser.getAttribute(mask, "layers");
                        if (slayers != null && slayers.trim().length() > 0) {
                            ArrayList el = //elements
                                Util.splitBy(slayers, ",");
                            layers = new int[el.size()];
                            boolean bOk = true;
                            for (int j = 0; j < el.size(); j++) {
                                try {
                                    layers[j] =
                                            Integer.parseInt((String)el.get(j));
                                } catch (Exception e) {
                                    log.warning("Invalid GeoRaster image mask" +
                                            " layers.");
                                    layers = null;
                                    bOk = false;
                                    break;
                                }
                            } //end for
                            if (!bOk) {
                                log.warning("Mask layers must be defined." +
                                         " Mask ignored.");
                                continue; //ignore mask
                            }
                            georMask.setLayers(layers);
                            //get zero mapping value(0-255)
                            //default is zero
                            String zeroMappingStr =
                                XMLDOMParser.getAttribute(mask,
                                                          "zeromapping");
                            if (zeroMappingStr != null &&
                                zeroMappingStr.trim().length() > 0) {
                                try {
                                    zeroMapping =
                                            Integer.parseInt(zeroMappingStr);
                                    // Values outside 0-255 or that are not numbers fall back to 0;
                                    // for example, zeromapping="300" gives 0.
                                    if (zeroMapping < 0 || zeroMapping > 255) {
                                        log.warning("Invalid zero mapping value." +
                                                " Must be between 0-255." +
                                                " Assuming value equal 0.");
                                        zeroMapping = 0; //ignore it, set it to 0
                                    }
                                } catch (Exception e) {
                                    log.warning("Invalid zero mapping value." +
                                            " Assuming value equal 0.");
                                    zeroMapping = 0; //ignore it, set it to 0
                                }
                            }

                            //get one mapping value(0-255)
                            //default is 255
                            String oneMappingStr =
                                XMLDOMParser.getAttribute(mask,
                                                          "onemapping");
                            if (oneMappingStr != null &&
                                oneMappingStr.trim().length() > 0) {
                                try {
                                    oneMapping =
                                            Integer.parseInt(oneMappingStr);
                                    // Same rule with a default of 255: onemapping="-1" or "abc"
                                    // gives 255.
                                    if (oneMapping < 0 || oneMapping > 255) {
                                        log.warning("Invalid one mapping value." +
                                                " Must be between 0-255." +
                                                " Assuming value equal 255.");
                                        oneMapping =
                                                255; //ignore it, set it to 255
                                    }
                                } catch (Exception e) {
                                    log.warning("Invalid one mapping value." +
                                            " Assuming value equal 255.");
                                    oneMapping = 255; //ignore it, set it to 255
                                }
                            }

                            georMask.setZeroMapping(zeroMapping);
                            georMask.setOneMapping(oneMapping);

                            //OK, add mask to vector
                            vec.add(georMask);
                        } else {
                            log.warning("Mask layers must be defined." +
                                     " Mask ignored.");
                        }
                    } else {
                        log.warning("Image mask raster id must be defined." +
                                 " Mask " + i + " ignored.");
                    }
                } //end for
                // The masks are set only when at least one survived validation; otherwise the
                // definition keeps whatever it had by default.
                if (vec.size() > 0) {
                    GeoRasterBitmapMask[] array = new
                        GeoRasterBitmapMask[vec.size()];
                    array =
                            (GeoRasterBitmapMask[])vec.toArray(array);
                    theDef.setBitmapMasks(array);
                }
            } //end if (masks.getLength() > 0)
        } //end if ( maskNodes != null)

        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Builds a network theme, which requires network_name. network_level defaults to 1 and also
     * becomes 1 when it does not parse, so "2" gives 2 and "x" gives 1. The caching mode is passed
     * through.
     */
    private ThemeDefinition getNetworkTheme(String themeName,
                                          XMLDOMParser parser,
                                          Node stylingRule_node) {
        int network_level = -1;

        //get network name parameter
        String network_name =
            XMLDOMParser.getAttribute(stylingRule_node, "network_name");
        //get network level parameter
        String network_level_str =
            XMLDOMParser.getAttribute(stylingRule_node, "network_level");

        if (network_name == null || network_name.length() < 1) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01020") +
                                    " [" + themeName + "]");
            return null;
        }
        if (network_level_str != null && network_level_str.length() > 0) {
            try {
                network_level = Integer.parseInt(network_level_str);
            } catch (Exception e) {
                network_level = 1; //ignore it, set it to 1
            }
        } else
            network_level = 1; //default value

        // create and return theme object
        NetworkThemeDefinition theDef =
            new NetworkThemeDefinition(themeName, mDataSource,
                                       network_name,
                                       network_level, styleRules, mSRID,
                                       this.cacheMode);

        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Builds a topology theme, which requires topology_name. A view name and a view column are set
     * only when both are found and non-blank; each is read from the first child node of its
     * element and trimmed.
     */
    private ThemeDefinition getTopologyTheme(String themeName,
                                       XMLDOMParser parser,
                                       Node stylingRule_node) {

        //get topology name parameter
        String topo_name =
            XMLDOMParser.getAttribute(stylingRule_node, "topology_name");

        if (topo_name == null || topo_name.length() == 0) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01021") +
                                    " [" + themeName + "]");
            return null;
        }

        // create and return theme object
        TopologyThemeDefinition theDef =
            new TopologyThemeDefinition(themeName, mDataSource, topo_name,
                                        mBaseTable, mSpatialColumn,
                                        this.keyColumn,
                                        styleRules, mSRID,
                                        this.cacheMode);

        // get Topology view information
        if (parser.getElementNode("topo_view_info") != null) {
            String topologyViewName = null;
            String topologyViewColumnName = null;
            Node node1 = parser.getElementNode("topo_view_name");
            if (node1 != null) {
                NodeList child = node1.getChildNodes();
                if (child != null) {
                    // Only the first child node is read, so the view name must be the element's
                    // leading text.
                    topologyViewName = child.item(0).getNodeValue();
                    if (topologyViewName != null &&
                        topologyViewName.trim().length() < 1)
                        topologyViewName = null;
                }
            }
            Node node2 =
                parser.getElementNode("topo_view_column_name");
            if (node2 != null) {
                NodeList child = node2.getChildNodes();
                if (child != null) {
                    topologyViewColumnName = child.item(0).getNodeValue();
                    if (topologyViewColumnName != null &&
                        topologyViewColumnName.trim().length() < 1)
                        topologyViewColumnName = null;
                }
            }
            if (topologyViewName != null &&
                topologyViewColumnName != null) {
                theDef.setTopoViewParameters(topologyViewName.trim(),
                                             topologyViewColumnName.trim());
            }
        }

        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }


    /**
     * Builds a WFS theme, which requires service_url (trimmed). Unlike the other builders, this
     * one rewrites the shared keyColumn field: a non-empty key_column attribute is used as it is,
     * and otherwise the key becomes "fid" instead of ROWID.
     */
    private ThemeDefinition getWFSTheme(String themeName,
                                              XMLDOMParser parser,
                                              Node stylingRule_node) {

        // get WFS server url
        String service_url =
            XMLDOMParser.getAttribute(stylingRule_node, "service_url");
        if (service_url == null || service_url.trim().length() == 0) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01022") +
                                    " [" + themeName + "]");
            return null;
        }
        service_url = service_url.trim();

        // get WFS key column
        String key_column =
            XMLDOMParser.getAttribute(stylingRule_node, "key_column");
        if ((key_column != null) && (key_column.length() > 0)) {
            this.keyColumn = key_column;
            log.finest("WFS key_column specified by user: " + this.keyColumn);
        } else {
            log.finest(
                    "WFS key_column using default: fid");
            this.keyColumn = "fid";
        }

        // get WFS SRS
        String srs =
            XMLDOMParser.getAttribute(stylingRule_node, "srs");
        // srs is trimmed but may stay null, in which case the definition receives null.
        if (srs != null)
            srs = srs.trim();

        //get WFS feature ids
        String featureIds =
            XMLDOMParser.getAttribute(stylingRule_node, "feature_ids");
        String[] features = null;
        // feature_ids is split on commas into an array, so "f1,f2" gives two ids; when it is
        // absent or blank, null is passed.
        if (featureIds != null && featureIds.trim().length() > 0) {
            ArrayList elems =
                Util.splitBy(featureIds.trim(), ",");
            features = (String[])elems.toArray(new String[elems.size()]);
        }

        // create and return theme object
        WFSThemeDefinition theDef =
            new WFSThemeDefinition(themeName, mDataSource, service_url,
                                   srs, mBaseTable, mSpatialColumn,
                                   styleRules, features, keyColumn);

        if (identifiableColumns != null) {
            Field[] theFields = new Field[identifiableColumns.length];
            for (int i = 0; i < theFields.length; i++) {
                // Do not set type at the moment
                Field theField =
                    new Field(identifiableColumns[i], (String)null);
                theField.setDisplayName(identifiableNames[i]);
                theFields[i] = theField;
            }
            theDef.setIdentifiableColumns(theFields);
        }

        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Wraps the static WMS parser and adds what it cannot set without an instance: the data source
     * name and the custom tags.
     */
    private ThemeDefinition getWMSTheme(String themeName,
                                        XMLDOMParser parser) {
        WMSMapThemeDefinition theDef = getWMSThemeDefinition(themeName, parser);
        if (theDef == null) {
            return null;
        }
        theDef.setDataSourceName(mDataSource);
        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Reads WMS settings from the text of child elements, not from attributes. service_url and
     * layers are required; version, format, srs, transparent, exceptions and bgcolor keep the
     * defaults below unless an element overrides them. Being static, it uses none of the instance
     * fields.
     */
    public static WMSMapThemeDefinition getWMSThemeDefinition(String themeName,
            XMLDOMParser parser) {
        String service_url = null;
        String version = "1.1.1";
        String[] layers = null;
        String[] styles = null;
        String format = "image/png";
        boolean transparent = true;
        String bgcolor = "0xffffff";
        String exceptions = "application/vnd.ogc.se_inimage";
        String[][] vendor_specific_params = null;
        String srs = "EPSG:4326";


        service_url = getElementNodeValue(parser, "service_url");
        if (service_url == null) {
            log.severe("WMS service URL parameter must be defined");
            return null;
        }

        String slayers = getElementNodeValue(parser, "layers");
        if (slayers == null ) {
            log.severe("Layers parameter must be defined");
            return null;
        } else {
            // "roads, rivers" becomes {"roads","rivers"}; a null result means no usable layer
            // names.
            layers = parseCommaSeparatedList(slayers);
            if (layers == null ) {
                log.severe("Layers parameters must be defined");
                return null;
            }
        }

        //get version
        String sver = getElementNodeValue(parser, "version");
        if (sver != null) {
            version = sver;
        }

        //get image format
        String sfmt = getElementNodeValue(parser, "format");
        if (sfmt != null) {
            format = sfmt;
        }

        //get spatial reference system
        String ssrs = getElementNodeValue(parser, "srs");
        if (ssrs != null) {
            srs = ssrs;
        }

        //get transparent
        String strnsp = getElementNodeValue(parser, "transparent");
        if (strnsp != null) {
            // Only the text "false", ignoring case, turns transparency off; any other value, such
            // as "no", keeps it on.
            if (strnsp.trim().equalsIgnoreCase("false")) {
                transparent = false;
            }
        }

        //get exceptions
        String sexp = getElementNodeValue(parser, "exceptions");
        if (sexp != null) {
            exceptions = sexp;
        }

        //get background color
        String sbgc = getElementNodeValue(parser, "bgcolor");
        if (sbgc != null) {
            bgcolor = sbgc;
        }

        //get styles
        String sstyles = getElementNodeValue(parser, "styles");
        // Styles are optional; when absent, null is passed rather than an empty array.
        if (sstyles != null) {
            styles = parseCommaSeparatedList(sstyles);
        }

        //get vendor specific parameters
        Node vspnode = parser.getElementNode("vendor_specific_parameters");
        if (vspnode != null) {
            ArrayList paramNodes = XMLDOMParser.getRealChildNodes(vspnode);
            if (paramNodes != null) {
                // A 2-by-n table: row 0 holds parameter names and row 1 their values, with column
                // i coming from the i-th child. A blank name or value becomes "", so each column
                // stays filled.
                vendor_specific_params = new String[2][paramNodes.size()];
                for (int i = 0; i < paramNodes.size(); i++) {
                    Node pNode = (Node)paramNodes.get(i);
                    Node pNNode = XMLDOMParser.getSubElement(pNode, "name");
                    Node pVNode = XMLDOMParser.getSubElement(pNode, "value");
                    String pName = XMLDOMParser.getElementValue(pNNode);
                    String pValue = XMLDOMParser.getElementValue(pVNode);
                    if (pName != null && pName.trim().length() > 0) {
                        vendor_specific_params[0][i] = pName;
                    } else {
                        vendor_specific_params[0][i] = "";
                    }

                    if (pValue != null && pValue.trim().length() > 0) {
                        vendor_specific_params[1][i] = pValue;
                    } else {
                        vendor_specific_params[1][i] = "";
                    }
                }
            }
        }


        WMSMapThemeDefinition theDef =
            new WMSMapThemeDefinition(themeName, service_url, version,
                                      layers, styles, srs, format, transparent,
                                      bgcolor, exceptions,
                                      vendor_specific_params);
        // An optional prefix for capabilities requests, trimmed before it is stored.
        String sCapUrl = getElementNodeValue(parser, "capabilities_url");
        if (sCapUrl != null && sCapUrl.trim().length() > 0) {
            if (theDef != null) {
                theDef.setCapabilitiesUrlPrefix(sCapUrl.trim());
            }
        }
        return theDef;
    }

    /**
     * Returns the trimmed text of the named element, or null for null arguments, a missing element
     * or blank text; callers can therefore test for null alone.
     */
    private static String getElementNodeValue(XMLDOMParser parser, String nodeName) {
        if (parser == null || nodeName == null) {
            return null;
        }
        Node n = parser.getElementNode(nodeName);
        if (n != null){
            String v = XMLDOMParser.getElementValue(n);
            if (v !=  null && v.trim().length() > 0) {
                return v.trim();
            }
        }
        return null;
    }

    /**
     * Trims the whole string, splits it on commas and trims each piece, so " a , b " gives
     * {"a","b"}. Null or empty input returns null.
     */
    private static String[] parseCommaSeparatedList(String s) {
        String[] list = null;
        if( s != null && s.length() > 0 ) {
           s = s.trim();
           ArrayList values = Util.splitBy( s, "," );
           if( values != null && values.size() > 0 ) {
               list = (String[])values.toArray( new String[values.size()] );
           }
           for( int i = 0; i < list.length; i++ ) {
               list[i] = list[i].trim();
           }
        }
        return list;
    }


    /**
     * Creates a custom geom theme from stylingRules.
     * @param themeName String
     * @param parser XMLDOMParser
     * @param stylingRule_node Node
     * @return ThemeDefinition
     */
    private ThemeDefinition getCustomGeomTheme(final String themeName,
                                               final XMLDOMParser parser,
                                               final Node stylingRule_node) {
        //get key column
        String keyCol = null;
        // Unlike the other themes, a blank key_column means null here rather than ROWID.
        keyCol = XMLDOMParser.getAttribute(stylingRule_node, "key_column");
        if (keyCol != null && keyCol.trim().length() > 0) {
            keyCol = keyCol.trim();
            log.finest("key_column specified by user: " + keyCol +
                       " for Custom Geom theme.");
        } else
            keyCol = null;
        //get provider id
        String providerId = null;
        // A blank provider_id is normalised to null and passed on as it is.
        providerId = XMLDOMParser.getAttribute(stylingRule_node, "provider_id");
        if (providerId != null && providerId.trim().length() > 0) {
            providerId = providerId.trim();
          } else
            providerId = null;

        //get SRID
        int srid = 0;
        // This theme reads its own srid attribute and ignores mSRID. A negative or non-numeric
        // value becomes 0, so "-1" gives 0.
        String sridattr = XMLDOMParser.getAttribute(stylingRule_node, "srid");
        if (sridattr != null &&
            sridattr.trim().length() > 0) {
            try {
                srid = Integer.parseInt(sridattr);
                if (srid < 0) {
                    srid = 0;
                }
            } catch (Exception e) { //ignore
                srid = 0;
            }
        }

        //get all parameter passed to provider
        Node paramsNode = XMLDOMParser.getSubElement(stylingRule_node, "parameters");

        Properties providerParameters = new Properties();
        Properties runtimeParameters = new Properties();

        // parameter children with a non-blank name and value are stored trimmed as runtime
        // properties; for a repeated name, the later value replaces the earlier one.
        // providerParameters stays empty.
        if (paramsNode != null) {
            ArrayList pNodes = XMLDOMParser.getSubElements(paramsNode, "parameter");
            if (pNodes != null) {
                for (int i = 0; i < pNodes.size(); i++) {
                    Node parmNode = (Node) pNodes.get(i);
                    String pName = XMLDOMParser.getAttribute(parmNode,
                        "name");
                    String pValue = XMLDOMParser.getAttribute(parmNode,
                        "value");

                    if (pName != null && pName.trim().length() > 0
                        && pValue != null && pValue.trim().length() > 0) {
                        runtimeParameters.put(pName.trim(), pValue.trim());
                    }
                }
            }
        }

        CustomGeomThemeDefinition geomThemeDefinition =
        new CustomGeomThemeDefinition(themeName, providerId, providerParameters, srid, styleRules,
                                      keyCol);
        geomThemeDefinition.setRuntimeProperties(runtimeParameters);

        if (identifiableColumns != null) {
            Field[] theFields = new Field[identifiableColumns.length];
            for (int i = 0; i < theFields.length; i++) {
                // Do not set type at the moment
                Field theField =
                    new Field(identifiableColumns[i], (String) null);
                theField.setDisplayName(identifiableNames[i]);
                theFields[i] = theField;
            }
            geomThemeDefinition.setIdentifiableColumns(theFields);
        }

        updateThemeDefinitionCustomTags(geomThemeDefinition); //support custom tags
        return geomThemeDefinition;
    }

    /**
     * Builds an annotation text theme over the base table with the shared key column, rules and
     * SRID, plus the identifiable fields and custom tags; no caching mode is passed.
     */
    private ThemeDefinition getAnnotationTheme(String themeName,
                                        XMLDOMParser parser,
                                        Node stylingRule_node) {

        // create and return theme object
        AnnotationTextThemeDefinition theDef =
            new AnnotationTextThemeDefinition(themeName, mDataSource,
                                  mBaseTable, mSpatialColumn, this.keyColumn,
                                  styleRules,mSRID);
        if (identifiableColumns != null) {
            Field[] theFields = new Field[identifiableColumns.length];
            for (int i = 0; i < theFields.length; i++) {
                // Do not set type at the moment
                Field theField =
                    new Field(identifiableColumns[i], (String)null);
                theField.setDisplayName(identifiableNames[i]);
                theFields[i] = theField;
            }
            theDef.setIdentifiableColumns(theFields);
        }
        updateThemeDefinitionCustomTags(theDef);
        return theDef;
    }

    /**
     * Rewrites the scalar columns and resets STYLING_RULES to an empty CLOB, then locks the row
     * with SELECT ... FOR UPDATE and streams the XML into the CLOB. With autocommit off, the row
     * update and the CLOB write commit together in one commit. Returns the number of rows updated.
     */
    public int update()
            throws SQLException {
        mConnection = DSUtil.getDBConnection(mDataSource, null);
        boolean bAutoCommit = true;
        PreparedStatement stmt = null;
        boolean bDone = false;
        try {
        initUpdateStatement();
        // IMPORTANT: CHANGE AUTOCOMMIT SETTING
        bAutoCommit = mConnection.getAutoCommit();
        mConnection.setAutoCommit(false);
        // Placeholder 4 is the WHERE name and 1-3 are the SET columns, matching the order in
        // initUpdateStatement. The name is upper-cased to match the stored names.
        mUpdateStatement.setString(4, mName.toUpperCase());
        mUpdateStatement.setString(1, mDescription);
        mUpdateStatement.setString(2, mBaseTable);
        mUpdateStatement.setString(3, mSpatialColumn);
        // 0 when no row has this name; the select below then finds nothing and only autocommit is
        // restored.
        int nNoRows = mUpdateStatement.executeUpdate();
        stmt =
                mConnection.prepareStatement("SELECT * FROM " + mTableName +
                                             " WHERE name=? FOR UPDATE");
        stmt.setString(1, mName.toUpperCase());
        mResultSet = stmt.executeQuery();
        // UPDATE CLOB, NECESSARY
        if (mResultSet.next()) {
            Clob stylingRulesClob =
                (Clob)mResultSet.getClob("STYLING_RULES");

            try {
              // IO errors while writing the CLOB are rethrown as SQLException, so the finally
              // block rolls back both the row update and the emptied CLOB.
              Util.putClobContents( stylingRulesClob, mStylingRulesData.toString() );
            }
            catch( IOException e ) {
              e.printStackTrace();
              throw new SQLException(e.getMessage());
            }

            mConnection.commit();
            mResultSet.close();
            stmt.close();
            mConnection.setAutoCommit(bAutoCommit);
        } // if( bExists )
        else {
            stmt.close();
            mConnection.setAutoCommit(bAutoCommit);
        }
        bDone = true;
        return nNoRows;
        } finally {
            // bDone is false only when an exception escaped, and then the transaction is rolled
            // back and autocommit restored. close() runs on both paths.
            if (!bDone)
                rollBack(stmt, bAutoCommit);
            close();
        }
    }

    /**
     * After a failed update or insert: rolls back, restores the caller's autocommit setting and
     * closes the statement. Failures here are ignored so the original error is the one thrown.
     */
    private void rollBack(PreparedStatement stmt, boolean bAutoCommit) {
        // Checks getAutoCommit first, so a failure that happened before autocommit was switched
        // off leaves the connection untouched.
        try {
            if (!mConnection.getAutoCommit()) {
                mConnection.rollback();
                mConnection.setAutoCommit(bAutoCommit);
            }
        } catch (SQLException e) {
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * insert local data into db table
     * @throws SQLException
     * @return number of affected rows
     */
    public int insert()
            throws SQLException {
        // Inserts the row with an empty CLOB and commits at once, then locks the row and writes
        // the XML in a second commit. If the CLOB write fails, the rollback undoes only that
        // write, and the row stays with an empty STYLING_RULES.
        mConnection = DSUtil.getDBConnection(mDataSource, null);
        boolean bAutoCommit = true;
        PreparedStatement stmt = null;
        boolean bDone = false;
        try {
        // Read before initInsertStatement, so rollBack restores the caller's real setting even
        // when preparing fails.
        bAutoCommit = mConnection.getAutoCommit();
        initInsertStatement();
        // IMPORTANT: CHANGE AUTOCOMMIT SETTING
        mConnection.setAutoCommit(false);
        // Positional VALUES: name, description, base table and geometry column, with the empty
        // CLOB fifth. This relies on the table's column order matching the names read in
        // updateLocalData.
        mInsertStatement.setString(1, mName.toUpperCase());
        mInsertStatement.setString(2, mDescription);
        mInsertStatement.setString(3, mBaseTable);
        mInsertStatement.setString(4, mSpatialColumn);
        int nNoRows = mInsertStatement.executeUpdate();
        //after insert commit anyway
        mConnection.commit();
        stmt =
                mConnection.prepareStatement("SELECT * FROM " + mTableName +
                                             " WHERE name=? FOR UPDATE");
        stmt.setString(1, mName.toUpperCase());
        mResultSet = stmt.executeQuery();
        // UPDATE CLOB, NECESSARY
        if (mResultSet.next()) {
            // Unlike update, which uses getClob and java.sql.Clob, this reads the locator through
            // getObject and the driver's CLOB class.
            CLOB stylingRulesClob =
                (CLOB)mResultSet.getObject("STYLING_RULES");

            try {
              Util.putClobContents( stylingRulesClob, mStylingRulesData.toString() );
            }
            catch( IOException e ) {
              e.printStackTrace();
              throw new SQLException(e.getMessage());
            }

            // COMMIT CHANGES
            mConnection.commit();
            mResultSet.close();
            stmt.close();
            mConnection.setAutoCommit(bAutoCommit);
        } // if( bExists )
        else {
            stmt.close();
            mConnection.setAutoCommit(bAutoCommit);
        }
        bDone = true;
        return nNoRows;
        } finally {
            if (!bDone)
                rollBack(stmt, bAutoCommit);
            close();
        }
    }

    /**
     * Delete the row of this theme from the theme table
     * @throws SQLException
     * @return number of affected rows
     */
    public int delete()
            throws SQLException {
        // Deletes the row by upper-cased name and commits explicitly, without changing autocommit.
        // It then clears the local fields, so the object no longer describes a theme. The styling
        // buffer is emptied rather than nulled, so getStylingRules returns "".
        mConnection = DSUtil.getDBConnection(mDataSource, null);
        initDeleteStatement();
        mDeleteStatement.setString(1, mName.toUpperCase());
        int nNoRows = mDeleteStatement.executeUpdate();
        mConnection.commit();
        mName = null;
        mDescription = null;
        mBaseTable = null;
        mSpatialColumn = null;
        mSRID = 0;
        mStylingRulesData.delete(0, mStylingRulesData.length());
        close();
        return nNoRows;
    }

    protected void initDeleteStatement()
            throws SQLException {
        // Prepared once and reused on later calls.
        if (mDeleteStatement == null) {
            mDeleteStatement =
                    mConnection.prepareStatement("DELETE FROM " + mTableName +
                                                 " WHERE name = ?");
        } // if( mDeleteStatement == null )
    }


    /**
     * Initialize the insert statement
     * @throws SQLException
     */
    protected void initInsertStatement()
            throws SQLException {
        // empty_clob() gives the row a CLOB locator that insert then selects FOR UPDATE and fills.
        if (mInsertStatement == null) {
            mInsertStatement =
                    mConnection.prepareStatement("INSERT INTO " + mTableName +
                                                 " VALUES (?, ?, ?, ?, " +
                                                 " empty_clob()) ");
        } // if( mInsertStatement == null )
    }

    /**
     * Initialize the update statement
     * @throws SQLException
     */
    protected void initUpdateStatement()
            throws SQLException {
        // STYLING_RULES is reset to an empty CLOB here because its content is written afterwards
        // through the locked locator, not through a bind variable.
        if (mUpdateStatement == null) {
            mUpdateStatement =
                    mConnection.prepareStatement("UPDATE " + mTableName +
                                                 " set " +
                                                 "DESCRIPTION=?, " +
                                                 "BASE_TABLE =?,  " +
                                                 " GEOMETRY_COLUMN = ?, " +
                                                 " STYLING_RULES = " +
                                                 "empty_clob() WHERE name = ?");
        } // if( mUpdateStatement == null )
    }

    /**
     * update data from current row in result set into local object
     * @throws SQLException
     */
    protected void updateLocalData()
            throws SQLException {
        // Copies the current result-set row into the fields. The owner is cleared first so it does
        // not carry over from a previously loaded row: "GIS.ROADS" gives owner "GIS", while
        // "ROADS" or ".ROADS" (a dot at position 0) gives none.
        mBaseTableOwner = null;
        mName = mResultSet.getString("NAME");
        mDescription = mResultSet.getString("DESCRIPTION");
        mBaseTable = mResultSet.getString("BASE_TABLE");
        // check for presence of schema/owner of base table, i.e. we test if
        // like system.table123
        int nPos = mBaseTable.indexOf('.');
        if (nPos > 0) {
            mBaseTableOwner = mBaseTable.substring(0, nPos);
            mBaseTableOwner = (mBaseTableOwner == null ||
                               mBaseTableOwner.length() <=
                               0 ? null :
                               mBaseTableOwner.toUpperCase());
        } // if( nPos > 0 )
        mSpatialColumn = mResultSet.getString("GEOMETRY_COLUMN");
        // Get CLOB from results
        Clob stylingRulesClob = (Clob)mResultSet.getClob("STYLING_RULES");
        try {
            // getSubString is 1-based in JDBC, so (1, length) reads the whole CLOB. The length is
            // cast to int to fit the call.
            mStylingRulesData = new StringBuffer( stylingRulesClob.getSubString(1,
                    (int)stylingRulesClob.length() ) );
        } catch (SQLException e) {
            e.printStackTrace();
            mStylingRulesData = null;
        }
    }

    /**
     * Releases the inherited database resources when the object is collected, ignoring close
     * errors.
     */
    protected void finalize() {
        try {
            super.close();
        } catch (SQLException e) { //ignore
        }
    }

    /**
     * Resolves the base column's SRID and returns true on success. The data source cache is
     * checked first under a key OWNER_TABLE_COLUMN, for example "GIS_ROADS_GEOM". On a miss, it
     * queries ALL_SDO_GEOM_METADATA and stores the result in the cache. Any failure, including no
     * matching row, sets mSRID to 0 and returns false.
     */
    private boolean getSrid(String themeName) {
        String baseGeomColumn = mSpatialColumn.toUpperCase();
        String owner =
            (mBaseTableOwner == null ? mUser : mBaseTableOwner);
        // For "GIS.ROADS" this gives table "ROADS" and owner "GIS"; without a prefix, the whole
        // name is upper-cased and the owner is mUser.
        String table =
            (mBaseTableOwner == null ? mBaseTable.toUpperCase() :
             mBaseTable.substring(mBaseTable.indexOf('.') + 1).
             toUpperCase());

        String sridQ =
            "select SRID from ALL_SDO_GEOM_METADATA where" +
            " TABLE_NAME=? and (COLUMN_NAME=? OR COLUMN_NAME=? or COLUMN_NAME=?) and OWNER=?";
        PreparedStatement pStmt = null;
        try {
            String baseJDBCDataSourceName = mDataSource;
            AbstractDBDataSource dsource =
                (AbstractDBDataSource)DSManager.get(baseJDBCDataSourceName);

            // look up in base table cache
            String baseTableKey =
                owner.toUpperCase() + "_" + table + "_" + baseGeomColumn;
            Hashtable m1 = dsource.getOwnerTableSridCache();
            if (m1 != null) {
                Integer cacheSRID = (Integer)m1.get(baseTableKey);
                if (cacheSRID != null) {
                    mSRID = cacheSRID.intValue();
                    log.finer("Got SRID for base table " +
                                           table +
                                           " from data source cache");
                    return true;
                } // if( cacheSRID != null )
            }

            mConnection = dsource.getConnection();

            //get current  schema/user
            if (mBaseTableOwner == null) {
                // With no explicit owner, the connection's current schema is used when it is
                // known, and mUser is used otherwise.
                String curSchema =
                    Util.getCurrentSchema(mConnection, null);
                if (curSchema != null)
                    owner = curSchema;
            }

            pStmt = mConnection.prepareStatement(sridQ);
            pStmt.setString(1, table);
            pStmt.setString(2, baseGeomColumn);
            // The metadata may register the column itself or a path inside it, so three names are
            // accepted: for column GEOM, "GEOM", "GEOM.SPATIALEXTENT" and "GEOM.PRIVATEENVELOPE".
            pStmt.setString(3, baseGeomColumn + ".SPATIALEXTENT");
            pStmt.setString(4, baseGeomColumn + ".PRIVATEENVELOPE");
            pStmt.setString(5, owner);
            query(pStmt);
            // The first matching row is used. With no row, reading column 1 throws, and the catch
            // block reports the failure.
            mResultSet.next();
            mSRID = mResultSet.getInt(1);
            // update theme table cache now
            m1.put(baseTableKey, new Integer(mSRID));
            return true;
        } catch (Exception e) {
            log.severe(RSBundle.getMsg("MAPVIEWER-01023") +
                                    " [" + themeName + "]\n" +
                                    sridQ);
            log.log(Level.SEVERE, e.getMessage(), e);
            mSRID = 0;
            return false;
        } finally {
            try {
                if (pStmt != null) {
                    pStmt.close();
                }
                this.closeQuery();
            } catch (Exception e) { //nothing to do
            }
        }
    }


    /**
     * retrieving SRID for user table, we have to look at the USER_SDO_GEOM_METADATA
     * @param sTheme String theme information, used to print out in diagnostic message
     */
    private void getSridFromUser( String sTheme ) {
      // Fallback used when getSrid fails: it queries USER_SDO_GEOM_METADATA, which needs no owner.
      // It uses the same cache with a key of mUser, the full upper-cased base table and the
      // column, and leaves mSRID at 0 on any failure.
      log.finer("looking at USER_SDO_GEOM_METADATA for srid of theme: " + sTheme);
      String baseGeomColumn = mSpatialColumn.toUpperCase();
      String sridQ =
          "select SRID from USER_SDO_GEOM_METADATA where" +
          " TABLE_NAME=? and (COLUMN_NAME=? OR COLUMN_NAME=? or COLUMN_NAME=?)";
      PreparedStatement pStmt = null;
      try {
        String baseJDBCDataSourceName = mDataSource;
        AbstractDBDataSource dsource =
            (AbstractDBDataSource)DSManager.get(baseJDBCDataSourceName);

        // look up in base table cache
        String baseTableKey = mUser.toUpperCase() + "_" +
                              mBaseTable.toUpperCase() + "_" +
          baseGeomColumn;
        Hashtable m1 = dsource.getOwnerTableSridCache();
        if( m1 != null ) {
             Integer cacheSRID = (Integer)m1.get(baseTableKey);
            if( cacheSRID != null ) {
                mSRID = cacheSRID.intValue();
                log.finer(
                    "Got SRID for base table " +
                    mBaseTable.toUpperCase() +
                    " from data source cache");
                return;
            } // if( cacheSRID != null )
         }

        mConnection = dsource.getConnection();

        // The table is bound as stored, upper-cased without splitting off a schema prefix, and the
        // same three column-name forms as in getSrid are accepted.
        pStmt = mConnection.prepareStatement( sridQ );
        pStmt.setString(1, mBaseTable.toUpperCase());
        pStmt.setString(2, baseGeomColumn);
        pStmt.setString(3, baseGeomColumn+".SPATIALEXTENT");
        pStmt.setString(4, baseGeomColumn+".PRIVATEENVELOPE");
        query(pStmt);
        mResultSet.next();
        mSRID = mResultSet.getInt(1);
        // update theme table cache now
        m1.put(baseTableKey, new Integer(mSRID));
      }
      catch( Exception e ) {
          log.severe(RSBundle.getMsg("MAPVIEWER-01023") + " [" + sTheme + "]");
          log.log(Level.SEVERE, e.getMessage(), e);
          mSRID = 0;
      } finally {
          try {
              if (pStmt != null) {
                  pStmt.close();
              }
              this.closeQuery();
          } catch (Exception e) { //nothing to do
          }
      }
    }
}
