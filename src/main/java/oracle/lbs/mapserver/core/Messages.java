/*
 * Supplies the English text for the server's numbered error messages as a ListResourceBundle, so
 * other code can look a message up by its MAPVIEWER key through the standard ResourceBundle API.
 * The table is one static array of key and text pairs that getContents hands to the bundle
 * machinery, which reads it on first lookup and answers later lookups from its own key map. Keys
 * fall into three numbered groups: 00001 to 00021 for general request and configuration errors,
 * 00101 to 00116 for XML map request errors, and 06001 to 06057 for FOI and map tile errors.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * With no locale suffix in its name, ResourceBundle.getBundle treats this class as the base bundle
 * of its family, the one used when no locale-specific variant matches.
 */
public class Messages extends ListResourceBundle
{
	/**
	 * ListResourceBundle builds its lookup map from this table, and a key listed twice would have
	 * its later row win.
	 */
	public Object[][] getContents()
	{
		// Returns the shared static table itself rather than a copy, already filled during static
		// initialization before any instance exists.
		return contents;
	}
	
	/**
	 * Each row is a key followed by its text, and neither may be null, since ListResourceBundle
	 * rejects null entries when it builds its map. The trailing comments give each row's
	 * zero-based position, 0 through 93, not its key number: MAPVIEWER-00101 sits at position 21
	 * because the 21 general keys come first. Texts split with + are joined at compile time, and
	 * trailing spaces, as in the MAPVIEWER-06006 text, stay in the returned string. The comma
	 * after the last row is allowed by Java and adds no entry.
	 */
	static final Object[][] contents =
	{
			{"MAPVIEWER-00001",		"No 'xml_request' parameter found in the request."},			/*		0 */  
			{"MAPVIEWER-00002",		"Could not get a free MapMaker. Server is busy?"},				/*		1 */
			{"MAPVIEWER-00003",		"SQL error occurred while generating map."},					/*		2 */
			{"MAPVIEWER-00004",		"Unable to add a predefined theme."},							/*		3 */
			{"MAPVIEWER-00005",		"Error while compressing raw image data."},						/*		4 */
			{"MAPVIEWER-00006",		"Location for saving map image files not specified."},			/*		5 */
			{"MAPVIEWER-00007",		"No map image generated."},										/*		6 */
			{"MAPVIEWER-00008",		"Unable to add local theme(s)."},								/*		7 */
			{"MAPVIEWER-00009",		"Unable to add JDBC theme(s)."},								/*		8 */
			{"MAPVIEWER-00010",		"Error loading MapViewer configuration file."},					/*		9 */
			{"MAPVIEWER-00011",		"Error creating a map data source."},							/*		10 */
			{"MAPVIEWER-00012",		"Error obfuscating data source password in the config file."},	/*		11 */
			{"MAPVIEWER-00013",		"Clear-text passwords in the config file must be prefixed "+
							"with a '!' (exclamation mark)."},										/*		12 */
			{"MAPVIEWER-00014",		"Error adding a MARKER style from an image URL."},				/*		13 */
			{"MAPVIEWER-00015",		"Cannot fetch image from given URL"},							/*		14 */
			{"MAPVIEWER-00016",		"Error while attempting to clear a mapping metadata cache."},	/*		15 */
			{"MAPVIEWER-00017",		"MapViewer is not ready. Please try again later."},				/*		16 */
			{"MAPVIEWER-00018",		"Error parsing XML map request."},								/*		17 */
			{"MAPVIEWER-00019",		"Specified data source does not exist."},						/*		18 */
			{"MAPVIEWER-00020",		"Invalid general-purpose or admin XML request."},				/*		19 */
			{"MAPVIEWER-00021",		"No data source specified in the XML request."},				/*		20 */

			//Messages for the errors in Map Request XML.
			{"MAPVIEWER-00101",		"XML map request: invalid 'geoFeature' element found."},		/*		21 */
			{"MAPVIEWER-00102",		"XML map request: invalid 'box' element found."},				/*		22 */
			{"MAPVIEWER-00103",		"XML map request: 'geoFeature' element must have a geometry defined."},		 	/*		23 */
			{"MAPVIEWER-00104",		"XML map request: invalid geometry definition found."},			/*		24 */
			{"MAPVIEWER-00105",		"XML map request: 'geoFeature' does not support postal address."},	/*		25 */
			{"MAPVIEWER-00106",		"XML map request: invalid JDBC theme definition."},				/*		26 */
			{"MAPVIEWER-00107",		"XML map request: 'center' element does not contain a 'geoFeature' sub-element."}, 		/*		27 */
			{"MAPVIEWER-00108",		"XML map request: 'center' element must define either a 'size' or 'scale' attribute."}, 		/*		28 */
			{"MAPVIEWER-00109",		"XML map request: invalid map size or scale value."},			/*		29 */
			{"MAPVIEWER-00110",		"XML map request: invalid map height/width."},					/*		30 */
			{"MAPVIEWER-00111",		"XML map request: invalid theme (min/max) scale range."},		/*		31 */
			{"MAPVIEWER-00112",		"XML map request: invalid WMS theme specified."},				/*		32 */
			{"MAPVIEWER-00113",		"Permission denied for this operation."},						/*		33 */
			{"MAPVIEWER-00114",		"Invalid type for dynamic binding parameter."},					/*		34 */
			{"MAPVIEWER-00115",		"list_predefined_themes: No base map found for map tile layer."},	/*		35 */
			{"MAPVIEWER-00116",		"list_predefined_themes: Map tile layer not found."},			/*		36 */			

			//Messages for FeatureOfInterest, FOI related exceptions. 
			{"MAPVIEWER-06001",		"FOI width value is wrong."},                                   /*		37 */
			{"MAPVIEWER-06002",		"FOI height value is wrong."},                                  /*		38 */
			{"MAPVIEWER-06003",		"FOI ratX value is wrong."},                                    /*		39 */
			{"MAPVIEWER-06004",		"FOI ratY value is wrong."},                                    /*		40 */
			{"MAPVIEWER-06005",		"FOI bounding box value is wrong."},                            /*		41 */
			{"MAPVIEWER-06006",		"Error rendering an FOI. "},                                    /*		42 */
			{"MAPVIEWER-06007",		"Error rendering a FIG."},                                      /*		43 */
			{"MAPVIEWER-06008",		"Error rendering a POI."},                                      /*		44 */
			{"MAPVIEWER-06009",		"Error processing an FOI request."},                            /*		45 */
			{"MAPVIEWER-06010",		"Can not get style feature information from database."},        /*		46 */
			{"MAPVIEWER-06011",		"Unsupported FOI request type."},							    /*		47 */
			{"MAPVIEWER-06012",		"Incorrect FOI version number."},								/*		48 */
			{"MAPVIEWER-06013",		"Incorrect FIG 'gtype' number."},								/*		49 */
			{"MAPVIEWER-06014",		"FOI style not found."},										/*		50 */
			{"MAPVIEWER-06015",		"Map cache name is missing for bounding FOI theme."},			/*		51 */
			{"MAPVIEWER-06016",		"JDBC theme based FOI support is disabled for the given data source."},	/*		52 */
			{"MAPVIEWER-06017",		"Create tile admin task: Map tile layer not found."},			/*		53 */
			{"MAPVIEWER-06018",		"Can not read from view USER_SDO_TILE_ADMIN_TASKS."},			/*		54 */
			{"MAPVIEWER-06019",		"Invalid SRS(spatial referencing system). This might be caused by invalid SRID " +
						  "or no database connection being available to retrieve SRS information"},	/*		55 */
			{"MAPVIEWER-06020",		"Invalid map tile layer name. \".\" is not allowed in map tile layer names."},/*		56 */
			{"MAPVIEWER-06021",		"Map tile layer name is null. Cannot create map tile layer."},	/*		57 */
			{"MAPVIEWER-06022",		"Cannot load the map source adapter class."},					/*		58 */
			{"MAPVIEWER-06023",		"Cannot update database map tile layer configuration."},		/*		59 */
			{"MAPVIEWER-06024",		"Either <internal_map_source> clause or <external_map_source> clause must be defined"},	/*		60 */
			{"MAPVIEWER-06025",		"Zoom levels definition is missing."},							/*		61 */
			{"MAPVIEWER-06026",		"Coordinate system definition is missing."},					/*		62 */
			{"MAPVIEWER-06027",		"Map source adapter class is null."},							/*		63 */
			{"MAPVIEWER-06028",		"Property name is empty(null) and is ignored."},				/*		64 */
			{"MAPVIEWER-06029",		"Invalid tile image width/height definition"},					/*		65 */
			{"MAPVIEWER-06030",		"Wrong zoom levels definition."},								/*		66 */
			{"MAPVIEWER-06031",		"Cannot parse coordinate definition."},							/*		67 */
			{"MAPVIEWER-06032",		"Data source cannot be null."},									/*		68 */
			{"MAPVIEWER-06033",		"Base map cannot be null for a internal map source."},			/*		69 */
			{"MAPVIEWER-06034",		"Data source does not exist."},									/*		70 */
			{"MAPVIEWER-06035",		"Base map does not exist."},									/*		71 */
			{"MAPVIEWER-06036",		"MapTileServer is not ready. Please try again later."},			/*		72 */
			{"MAPVIEWER-06037",		"You must log in as admin user in order to perform this task."},/*		73 */
			{"MAPVIEWER-06038",		"Not all scale, tile_width, tile_height definition can be empty."},/*		74 */
			{"MAPVIEWER-06039",		"No map data unit conversion information is available. Cannot create mesh rules."},/*		75 */
			{"MAPVIEWER-06040",		"Map tile server is being shutdown!"},/*		76 */
			{"MAPVIEWER-06041",		"Invalid zoom level."},/*		77 */
			{"MAPVIEWER-06042",		"MapViewer is not ready."},/*		78 */
			{"MAPVIEWER-06043",		"Cannot access map tile layer configuration in database."},/*		79 */
			{"MAPVIEWER-06044",		"The map tile is not correctly specified in the tile request."},/*		80 */
			{"MAPVIEWER-06045",		"Cannot create directory. "},/*		81 */
			{"MAPVIEWER-06046",		"Cannot insert map tile layer configuration into database."},/*		82 */
			{"MAPVIEWER-06047",		"Cannot find map tile layer."},/*		83 */
			{"MAPVIEWER-06048",		"Cannot load adapter jar file into database."},/*		84 */
			{"MAPVIEWER-06049",		"<map_tile_server_admin_request> tag is missing from the request."},/*		85 */
			{"MAPVIEWER-06050",		"Map tile layer definition is missing in the request. "},/*		86 */
			{"MAPVIEWER-06051",		"Unknow request type."},/*		87 */
			{"MAPVIEWER-06052",		"Error in parsing xml request."},/*		88 */
			{"MAPVIEWER-06053",		"Zoom level or scale is not specified or invalid."},/*		89 */
			{"MAPVIEWER-06054",		"Tile location definition is missing in the request. " + 
									"Either the tile mesh code or the tile location coordinates(tx,ty) must be specified."},/*		90 */
			{"MAPVIEWER-06055",		"Map location/size definition is missing in the request. " + 
									"Either the map bounding box(bbox) or the map center(cx,cy) and map size(width,height) must be specified."},/*		91 */
			{"MAPVIEWER-06056",		"Invalid bounding box definition."},/*		92 */
			{"MAPVIEWER-06057",		"A map tile layer with the same name already exists. "},/*		93 */

	};


}
