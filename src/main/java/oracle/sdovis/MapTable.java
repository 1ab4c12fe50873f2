/*
 * Stores user-defined base maps as table rows of name, description and an XML definition held in a
 * CLOB, and rebuilds a BaseMap from a stored definition. insert and update each open a connection
 * from the data source, run the prepared DELETE or INSERT, then write the definition through a
 * locked CLOB locator; update only sets the replace flag around a call to insert.
 * loadBasemapDefinition runs a query, reads the name, description and definition fields once
 * next() has moved to the row, and parses the XML into either a scale-based BaseMap2 or a plain
 * BaseMap with theme modifiers, custom tags and an initial view center. The three fields are
 * shared state, so a load replaces whatever a caller had set before.
 */
package oracle.sdovis;

import java.io.IOException;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.mapviewer.share.theme.ThemeDecorator;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.sdovis.util.DBTable;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;
import oracle.sql.CLOB;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the class for handling the user defined maps table
 */
public class MapTable extends DBTable {
	private static Logger log =
			LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

	public static final String DEF_TABLE_NAME = "USER_SDO_MAPS"; // table that stores user-defined maps

	/**
	 * Map name; every statement binds it upper-cased, so rows are stored and looked up by the
	 * upper-case form.
	 */
	String mName;

	String mDescription;

	/**
	 * XML text of the map, written into the DEFINITION column by insert; null until set or loaded,
	 * after delete, and after a failed CLOB read.
	 */
	StringBuffer mDefinition;

	/** Set while update() runs: insert() then deletes the old record in its own transaction. */
	private boolean mReplace;


	/**
	 * Constructs an MapTable from the specified <code>dataSource</code>
	 * and <code>tableName</code>.
	 * 
	 * @param	dataSource	name of the data source
	 * @param	tableName	name of the table
	 */
	public MapTable(String dataSource, String tableName) {
		super(dataSource, tableName);
	}


	/**
	 * Gets the name of the current map.
	 * 
	 * @return the name of the current map
	 */
	public String getName() {
		return mName;
	}


	/**
	 * Sets the name of the current map.
	 * 
	 * @param newName the new map name
	 */
	public void setName(String newName) {
		mName = newName;
	}


	public void setDescription(String description) {
		mDescription = description;
	}


	public String getDescription() {
		return mDescription;
	}


	/**
	 * Returns null rather than an empty string when no definition is held.
	 */
	public String getMapDefinition() {
		if (mDefinition == null) {
			return null;
		}
		return mDefinition.toString();
	}


	/**
	 * A null argument throws NullPointerException from the StringBuffer constructor.
	 */
	public void setMapDefinition(String definition) {
		mDefinition = new StringBuffer(definition);
	}


	/**
	 * Replaces the record of the current map name by deleting it and
	 * inserting it again with the current definition. Both are committed
	 * together, so a failed insert keeps the old record.
	 * 
	 * @return total number of rows inserted
	 */
	@Override
	public int update() throws SQLException {
		// The flag must be set before insert runs so the delete happens on insert's connection;
		// the finally resets it so a later direct insert() does not delete first.
		mReplace = true;
		try {
			return insert();
		} finally {
			mReplace = false;
		}
	}


	/**
	 * Inserts a record for the current map name and description, then
	 * writes the map definition into its DEFINITION clob.
	 * 
	 * @return total number of rows affected if successful.           
	 */
	@Override
	public int insert() throws SQLException {
		// A new connection is taken for every call, and each exit path below ends with close().
		mConnection = DSUtil.getDBConnection(mDataSource, null);
		mConnection.getAutoCommit();
		// Auto-commit is turned off so the commits and rollbacks below decide what persists and so
		// the FOR UPDATE lock is held until the definition is written.
		mConnection.setAutoCommit(false);

		// The statement is prepared only when none exists yet, then reused on later calls.
		initInsertStatement();
		// Binds name and description; the third column is filled with empty_clob() by the
		// statement itself.
		mInsertStatement.setString(1, mName.toUpperCase());
		mInsertStatement.setString(2, mDescription);
		int rc;
		try {
			if (mReplace) {
				initDeleteStatement();
				mDeleteStatement.setString(1, mName.toUpperCase());
				mDeleteStatement.executeUpdate();
			}
			rc = mInsertStatement.executeUpdate();
		} catch (SQLException e) {
			// Rolling back on update brings the deleted row back; the exception is rethrown after
			// the connection is closed.
			mConnection.rollback();
			close();
			throw e;
		}
		// On update the delete is committed only with the definition below.
		if (!mReplace)
			mConnection.commit();

		// The row was inserted with empty_clob(), so it is selected again FOR UPDATE to get a
		// writable CLOB locator and lock the row until the commit after the contents are written.
		PreparedStatement stmt = mConnection.prepareStatement(
				"SELECT * FROM " + mTableName + " WHERE name=? FOR UPDATE");
		// Stays false until the CLOB contents are committed; otherwise the finally block rolls
		// back, which on update also undoes the delete and insert and keeps the old record.
		boolean written = false;
		try {
			stmt.setString(1, mName.toUpperCase());
			// put contents into Clob and update table
			mResultSet = stmt.executeQuery();
			if (!mResultSet.next()) {
				log.warning("Unable to select " + mName.toUpperCase() +
						" from table " + mTableName + " for update definition.");
			}
			// The column is cast to the Oracle CLOB type that Util.putClobContents takes; this
			// locator is writable only because the row was selected FOR UPDATE.
			CLOB clobObj = (CLOB)mResultSet.getObject("DEFINITION");
			Util.putClobContents(clobObj, mDefinition.toString());
			mConnection.commit();
			written = true;
		} catch (IOException ioExc) {
			// Wraps the write error so the method declares only SQLException; the finally block
			// still rolls back and closes.
			throw new SQLException(ioExc.getMessage(), ioExc);
		} finally {
			// Errors from rollback and from stmt.close() are swallowed so that close() always
			// runs.
			try {
				if (!written)
					mConnection.rollback();
			} catch (Exception e) {
			}
			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
			}
			close();
		}

		// Count from the INSERT alone; rows removed by the delete on update are not included.
		return rc;
	}


	/**
	 * Deletes the record of the current map name and clears the local
	 * name and definition.
	 * 
	 * @return total number of rows affected if successful           
	 */
	@Override
	public int delete() throws SQLException {
		// Deletes by the upper-cased name; rc is 0 when no row matches, and the name and
		// definition are still cleared in that case.
		this.mConnection = DSUtil.getDBConnection(mDataSource, null);
		int rc;

		try {
			initDeleteStatement();
			mDeleteStatement.setString(1, mName.toUpperCase());
			rc = mDeleteStatement.executeUpdate();
			mConnection.commit();
		} finally {
			close();
		}

		// Reached only when the delete succeeded; if it throws, the finally closes the connection
		// and the fields keep their values. The description is left as it was.
		mName = null;
		mDefinition = null;

		return rc;
	}


	/**
	 * Returns null when no row matches, the query fails, the definition is missing or unparseable,
	 * or no document results. Example: a name O'Neil is sent as 'O''NEIL'.
	 */
	public BaseMap loadBasemapDefinition(String basemapName) {
		BaseMap map;
		try {
			// quotes are doubled so the name stays inside the literal
			query("select * from " + mTableName + " where name='" +
					basemapName.toUpperCase().replace("'", "''") + "'");
			// Only the first matching row is used; its values are in the fields from here on.
			if (!next()) {
				return null;
			}
		} catch (SQLException sqlExc) {
			sqlExc.printStackTrace();
			return null;
		} finally {
			try {
				// The result set is closed before parsing, because everything needed has already
				// been copied into the fields.
				closeQuery();
			} catch (SQLException ignoreIt) {
			}
		}

		XMLDOMParser xml = new XMLDOMParser();

		if (mDefinition == null || !xml.parse(mDefinition.toString())) {
			log.severe(RSBundle.getMsg("MAPVIEWER-01013"));
			return null;
		}

		if (xml.getDocument() == null) {
			return null;
		}

		// The root element's type attribute chooses the format: exactly "2" means zoom levels,
		// while a missing or different value uses the flat theme list.
		Node root = xml.getElementNode("map_definition");
		String type = XMLDOMParser.getAttribute(root, "type");
		if (type != null && "2".equals(type)) {
			// new map defintion that contains scale based definitions. 
			map = new BaseMap2();
			parseType2(xml, (BaseMap2)map);
		} else {
			// old map definitions. 
			map = new BaseMap();

			// One PredefinedThemeDesc per theme element, kept in document order.
			NodeList themeNodes = xml.getElementNodes("theme");
			BaseMap.PredefinedThemeDesc themes[] =
					new BaseMap.PredefinedThemeDesc[themeNodes.getLength()];
			for (int i = 0; i < themeNodes.getLength(); i++) {
				Node child = themeNodes.item(i);
				BaseMap.PredefinedThemeDesc themeDesc =
						new BaseMap.PredefinedThemeDesc();

				themeDesc.name = XMLDOMParser.getAttribute(child, "name");
				themeDesc.mods =
						extractThemeModifiers(xml, child);

				themes[i] = themeDesc;
			}
			map.setThemes(themes);

		}

		// Custom tags are parsed the same way for both formats.
		Hashtable customTags = parseCustomTags(xml);
		map.setCustomTags(customTags);

		map.setName(this.mName);
		map.setDescription(mDescription);

		// initial view center
		try {
			// A missing attribute makes parseDouble throw NullPointerException, and a bad one
			// throws NumberFormatException; both end in 0, so initx="abc" gives an initial X of 0.
			double initX =
					Double.parseDouble(XMLDOMParser.getAttribute(root,
							"initx"));
			map.setInitX(initX);
		} catch (Exception e) {
			map.setInitX(0);
		}

		try {
			double initY =
					Double.parseDouble(XMLDOMParser.getAttribute(root,
							"inity"));
			map.setInitY(initY);
		} catch (Exception e) {
			map.setInitY(0);
		}

		xml.close();
		return map;
	}


	/**
	 * Each zoom_level element becomes a ZoomLevel with its own theme array, while the map-wide
	 * theme list keeps only the first occurrence of each name, compared in upper case, in document
	 * order. Example: level 0 with themes A, B and level 1 with b, C gives map themes A, B, C,
	 * while level 1 still lists b and C.
	 */
	private void parseType2(XMLDOMParser xml, BaseMap2 map) {
		NodeList zoomLevelNodes = xml.getElementNodes("zoom_level");

		// Not caught in loadBasemapDefinition, so a type 2 definition without zoom levels makes
		// that method throw instead of returning null.
		if (zoomLevelNodes == null || zoomLevelNodes.getLength() == 0) {
			throw new RuntimeException("invalid type 2 basemap definition.");
		}

		Vector zoomLevels = new Vector();
		Vector themes = new Vector();
		Hashtable encountered = new Hashtable(57);

		for (int i = 0; i < zoomLevelNodes.getLength(); i++) {
			BaseMap2.ZoomLevel zl = new BaseMap2.ZoomLevel();

			Node t = zoomLevelNodes.item(i);
			try {
				zl.id =
						Integer.parseInt(XMLDOMParser.getAttribute(t, "id"));
			} catch(Exception e) {
				// A missing or non-integer id falls back to the element's position, so the third
				// level gets id 2.
				zl.id = i; //default value
			}
			 
			try {
				zl.srid =
						Integer.parseInt(XMLDOMParser.getAttribute(t, "srid"));
			} catch(Exception e) {
				zl.srid = 0; //default value
			}
			
			try {
				zl.scale =
						Double.parseDouble(XMLDOMParser.getAttribute(t, "scale"));
			} catch(Exception e) {
				zl.scale = 0; //default value
			}

			// Only theme elements under this zoom level are collected, not those of other levels.
			ArrayList themeNodes = XMLDOMParser.getSubElements(t, "theme");
			BaseMap.PredefinedThemeDesc[] thms =
					new BaseMap.PredefinedThemeDesc[themeNodes.size()];

			for (int tn = 0; tn < themeNodes.size(); tn++) {
				Node child = (Node)themeNodes.get(tn);
				BaseMap.PredefinedThemeDesc themeDesc =
						new BaseMap.PredefinedThemeDesc();

				themeDesc.name = XMLDOMParser.getAttribute(child, "name");
				themeDesc.mods =
						extractThemeModifiers(xml, child);
				// These four fields are set after extractThemeModifiers returns, so they hold the
				// infinities rather than any values parsed from the attributes.
				themeDesc.mods.minScale = Double.POSITIVE_INFINITY;
				themeDesc.mods.maxScale = Double.NEGATIVE_INFINITY;
				themeDesc.mods.minLabelScale = Double.POSITIVE_INFINITY;
				themeDesc.mods.maxLabelScale = Double.NEGATIVE_INFINITY;

				thms[tn] = themeDesc;

				// Hashtable.put returns the previous value, so null means the upper-cased name is
				// seen for the first time.
				if (encountered.put(themeDesc.name.toUpperCase(), "v") ==
						null) {
					themes.add(themeDesc);
				}
			}

			zl.themes = thms;
			zoomLevels.add(zl);
		}
		
		// The array is sized to the number of zoom_level elements, which equals the number of
		// ZoomLevel objects added.
		map.setZoomLevels((BaseMap2.ZoomLevel[])zoomLevels.toArray(new BaseMap2.ZoomLevel[zoomLevelNodes.getLength()]));
		map.setThemes((BaseMap.PredefinedThemeDesc[])themes.toArray(new BaseMap.PredefinedThemeDesc[themes.size()]));
	}


	/**
	 * extract base map theme modifiers
	 */
	public static ThemeDecorator extractThemeModifiers(XMLDOMParser xml,
			Node child) {
		// Every attribute is optional; each numeric parse catches its own exception, so a
		// malformed value is either ignored or replaced by a default instead of aborting the load.
		ThemeDecorator mods = new ThemeDecorator();

		// An empty or non-numeric min_scale leaves whatever value the new ThemeDecorator already
		// holds; the three scale attributes below follow the same rule.
		String minScale = XMLDOMParser.getAttribute(child, "min_scale");
		if (minScale != null && minScale.length() > 0) {
			try {
				double val = Double.parseDouble(minScale);
				mods.setMinScale(val);
			} catch (Exception e) {
			}
		}

		String maxScale = XMLDOMParser.getAttribute(child, "max_scale");
		if (maxScale != null && maxScale.length() > 0) {
			try {
				double val = Double.parseDouble(maxScale);
				mods.setMaxScale(val);
			} catch (Exception e) {
			}
		}

		String labelMinScale =
				XMLDOMParser.getAttribute(child, "label_min_scale");
		if (labelMinScale != null && labelMinScale.length() > 0) {
			try {
				double val = Double.parseDouble(labelMinScale);
				mods.setLabelMinScale(val);
			} catch (Exception e) {
			}
		}

		String labelMaxScale =
				XMLDOMParser.getAttribute(child, "label_max_scale");
		if (labelMaxScale != null && labelMaxScale.length() > 0) {
			try {
				double val = Double.parseDouble(labelMaxScale);
				mods.setLabelMaxScale(val);
			} catch (Exception e) {
			}
		}
		String tempScaleType  =
                XMLDOMParser.getAttribute(child, "scale_mode");
                // Only RATIO, in any case and with surrounding spaces allowed, sets a scale type;
                // any other value leaves the default.
                if(tempScaleType != null && tempScaleType.trim().length() > 0)
                        if(tempScaleType.trim().equalsIgnoreCase("RATIO"))
                                mods.setScaleType("RATIO");
		String infoColumnsString =
				XMLDOMParser.getAttribute(child, "info_columns");
		if (infoColumnsString != null && infoColumnsString.length() > 0) {
			// Each entry returned by Util.splitBy is trimmed, and nothing is set when the split
			// yields no entries.
			ArrayList infoCols = Util.splitBy(infoColumnsString, ",\n");
			if (infoCols.size() > 0) {
				String[] cols = new String[infoCols.size()];
				for (int j = 0; j < infoCols.size(); j++) {
					cols[j] = ((String)infoCols.get(j)).trim();
				}
				mods.setInfoColumns(cols);
			}
		}

		String labelAlwaysOn =
				XMLDOMParser.getAttribute(child, "label_always_on");
		if (labelAlwaysOn != null && labelAlwaysOn.equalsIgnoreCase("TRUE"))
			mods.setLabelAlwaysOn(true);

		String fastUnpickle =
				XMLDOMParser.getAttribute(child, "fast_unpickle");
		// Three outcomes: TRUE sets the flag, FALSE clears it, and any other value or no attribute
		// leaves the default.
		if (fastUnpickle != null && fastUnpickle.equalsIgnoreCase("TRUE"))
			mods.setFastUnpickle(true);
		else if (fastUnpickle != null &&
				fastUnpickle.equalsIgnoreCase("FALSE"))
			mods.setFastUnpickle(false);

		String minDist = XMLDOMParser.getAttribute(child, "min_dist");
		// An empty string is not screened out here; parseDouble throws on it and the value is
		// ignored.
		if (minDist != null) {
			try {
				double mindist = Double.parseDouble(minDist);
				mods.setMinDistBetweenPoints(mindist);
			} catch (Exception ignoreIt) {
			}
		}

		String fixedSVGLabel =
				XMLDOMParser.getAttribute(child, "fixed_svglabel");
		if (fixedSVGLabel != null &&
				fixedSVGLabel.equalsIgnoreCase("true"))
			mods.setFixedSVGLabel(true);

		String selectableInSVG =
				XMLDOMParser.getAttribute(child, "selectable_in_svg");
		if (selectableInSVG != null && selectableInSVG.equalsIgnoreCase("true"))
			mods.setSelectableInSVG(true);

		// Event handler attributes are passed through unchanged, empty strings included.
		String onClick = XMLDOMParser.getAttribute(child, "onclick");
		if (onClick != null)
			mods.setOnClickInSVG(onClick);

		String onMouseOver =
				XMLDOMParser.getAttribute(child, "onmouseover");
		if (onMouseOver != null)
			mods.setOnMouseOverInSVG(onMouseOver);

		String onMouseMove =
				XMLDOMParser.getAttribute(child, "onmousemove");
		if (onMouseMove != null)
			mods.setOnMouseMoveInSVG(onMouseMove);

		String onMouseOut = XMLDOMParser.getAttribute(child, "onmouseout");
		if (onMouseOut != null)
			mods.setOnMouseOutInSVG(onMouseOut);

		// workspace_name
		String wsName =
				XMLDOMParser.getAttribute(child, "workspace_name");
		if (wsName != null && wsName.length() > 0) {
			mods.setWorkspaceName(wsName);
		}

		// workspace_savepoint 
		String wsSavepoint =
				XMLDOMParser.getAttribute(child, "workspace_savepoint");
		// The workspace_savedpoint spelling is accepted as a fallback when workspace_savepoint is
		// missing or empty.
		if (wsSavepoint == null || wsSavepoint.length() == 0)
			wsSavepoint =
					XMLDOMParser.getAttribute(child, "workspace_savedpoint");
		if (wsSavepoint != null && wsSavepoint.length() > 0) {
			mods.setWorkspaceSavedPoint(wsSavepoint);
		}

		// workspace_date 
		String wsDate =
				XMLDOMParser.getAttribute(child, "workspace_date");
		if (wsDate != null && wsDate.length() > 0) {
			mods.setWorkspaceDate(wsDate);
		}
		// workspace_date_format 
		String wsDateFormat =
				XMLDOMParser.getAttribute(child, "workspace_date_format");
		if (wsDateFormat != null && wsDateFormat.length() > 0) {
			mods.setWorkspaceDateFormat(wsDateFormat);
		}

		// workspace date nlsparam
		String wsDateNlsParameter =
				XMLDOMParser.getAttribute(child, "workspace_date_nlsparam");
		if (wsDateNlsParameter != null &&
				wsDateNlsParameter.length() > 0) {
			mods.setWorkspaceDateNlsParam(wsDateNlsParameter);
		}

		// workspace date tswtz
		String wsDateTsWtz =
				XMLDOMParser.getAttribute(child, "workspace_date_tswtz");
		if (wsDateTsWtz != null && wsDateTsWtz.length() > 0 &&
				wsDateTsWtz.equalsIgnoreCase("true")) {
			mods.setWorkspaceDateTsWtz(true);
		}

		// minimum feature size in pixels 
		String minPixels =
				XMLDOMParser.getAttribute(child, "minimum_pixels");
		// Always set, with 0 when the attribute is absent or invalid; parseInt does not trim, so "
		// 5" also gives 0.
		int np = 0;
		if (minPixels != null && minPixels.trim().length() > 0) {
			try {
				np = Integer.parseInt(minPixels);
			} catch (Exception e) {
				np = 0;
			}
		}

		mods.setMinimumFeatureSizePx(np);

		// transparency 
		String alpha =
				XMLDOMParser.getAttribute(child, "transparency");
		// Defaults to 1 and must lie in 0 to 1: "0.3" gives 0.3, while "1.5" or "x" gives 1.
		float transp = 1;
		if (alpha != null && alpha.trim().length() > 0) {
			try {
				transp = Float.parseFloat(alpha);
				if (transp < 0 || transp > 1) {
					transp = 1;
				}
			} catch (Exception e) {
				transp = 1;
			}
		}

		mods.setOpacity(transp);

		// simplify shapes 
		String simplifyShapes =
				XMLDOMParser.getAttribute(child, "simplify_shapes");
		if (simplifyShapes != null && simplifyShapes.trim().length() > 0 &&
				"false".equalsIgnoreCase(simplifyShapes)) {
			mods.setSimplifiedShapes(false);
		}
		
		// fetch_size
		String fetchSizeStr = XMLDOMParser.getAttribute(child, "fetch_size");
		// Defaults to 100 when missing or non-numeric; any parsed integer is kept unchecked,
		// negatives included.
		int fetchSize = 100;
		if(fetchSizeStr !=null && fetchSizeStr.trim().length() > 0){
			try{
				fetchSize = Integer.parseInt(fetchSizeStr);
			}catch(Exception e){
				fetchSize = 100;
			}
		}
		mods.setFetchSize(fetchSize);
		
		// timeout
		String timeoutStr = XMLDOMParser.getAttribute(child, "timeout");
		// Defaults to 0 when the attribute is missing or not a valid long.
		long timeout = 0;
		if(timeoutStr !=null && timeoutStr.trim().length() > 0){
			try{
				timeout = Long.parseLong(timeoutStr);
			}catch(Exception e){
				timeout = 0;
			}
		}
		mods.setRequestTimeout(timeout);
		
		
		// The variable is reused for both flags, which are assigned as fields and only ever moved
		// away from their defaults: true for no_repetitive_label, false for allow_naked_points.
		String small = XMLDOMParser.getAttribute(child, "no_repetitive_label");
        if (small != null && small.trim().length() > 0 && "true".equalsIgnoreCase(small)) {
            mods.noRepetitiveLabel = true;
        }
		
		small = XMLDOMParser.getAttribute(child, "allow_naked_points");
        if (small != null && small.trim().length() > 0 && "false".equalsIgnoreCase(small)) {
            mods.allowNakedPoints = false;
        }
		return mods;
	}


	/**
	 * Parse the custom tags from the base map definition.
	 */
	public static Hashtable parseCustomTags(XMLDOMParser xml) {
		// Returns an empty table for a null parser or a document without custom_tags. Each tag
		// gives a name and a value from its name and value child elements (element names compared
		// case-insensitively), both trimmed; a tag missing either one, or with only blanks, is
		// skipped, and a repeated name overwrites the earlier value.
		Hashtable tags = new Hashtable();
		if (xml == null)
			return tags;

		Node customTagNode = xml.getElementNode("custom_tags");
		if (customTagNode != null) {
			NodeList tagNodes = xml.getElementNodes("tag");
			if (tagNodes != null && tagNodes.getLength() > 0) {
				for (int tIndex = 0; tIndex < tagNodes.getLength(); tIndex++) {
					Node curTagNode = tagNodes.item(tIndex);
					NodeList subNodes = curTagNode.getChildNodes();
					String name = null;
					String value = null;

					if (subNodes != null) {
						for (int sIndex = 0; sIndex < subNodes.getLength();
								sIndex++) {
							Node curNode = subNodes.item(sIndex);
							if (curNode != null && curNode.getNodeName().equalsIgnoreCase("name")) {
								name = curNode.getFirstChild() != null ? curNode.getFirstChild().getNodeValue() : null;
								if (name != null && name.trim().length() < 1)
									name = null;
							} else if (curNode != null &&
									curNode.getNodeName().equalsIgnoreCase("value")) {
								value = curNode.getFirstChild() != null ? curNode.getFirstChild().getNodeValue() : null;
								if (value != null && value.trim().length() < 1)
									value = null;
							}

						}

						if (name != null && value != null)
							tags.put(name.trim(), value.trim());
					}
				}
			}
		}
		return tags;
	}


	/**
	 * Initializes the delete statement.      
	 */
	@Override
	protected void initDeleteStatement() throws SQLException {
		// Prepared once and reused, with the map name bound as the only parameter.
		if (mDeleteStatement == null) {
			mDeleteStatement = mConnection.prepareStatement("DELETE FROM " +
					mTableName + " WHERE name = ?");
		}
	}


	/**
	 * Initializes the insert statement.   
	 */
	@Override
	protected void initInsertStatement() throws SQLException {
		if (mInsertStatement == null) {
			// Relies on the table's column order of name, description, definition; empty_clob()
			// creates the locator that insert writes to afterwards.
			mInsertStatement = mConnection.prepareStatement("INSERT INTO " +
					mTableName + " VALUES(?,  ?, empty_clob())");
		}
	}


	/**  
	 * No update statement is used; updates go through delete and insert.
	 */
	@Override
	protected void initUpdateStatement() throws SQLException {
	}


	/** 
	 *Updates the local data from the current result set.  
	 */
	@Override
	protected void updateLocalData() throws SQLException {
		// Copies the whole CLOB into memory with the 1-based getSubString; a read error leaves the
		// definition null, which loadBasemapDefinition then logs as severe before returning null.
		Clob clobref = null;
		mName = mResultSet.getString("NAME");
		mDescription = mResultSet.getString("DESCRIPTION");
		clobref = mResultSet.getClob("DEFINITION");
		try {
			mDefinition =
					new StringBuffer(clobref.getSubString(1, (int)clobref.length()));
		} catch (SQLException ex) {
			ex.printStackTrace();
			mDefinition = null;
		}
	}

}
