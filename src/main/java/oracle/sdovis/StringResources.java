/*
 * Maps the MAPVIEWER-01000 to MAPVIEWER-01049 message keys to English texts for lookup through the
 * standard ResourceBundle machinery. getContents hands back the one static table below, and a
 * locale-specific bundle whose lookup misses a key falls back to these texts through the usual
 * parent chain.
 */
package oracle.sdovis;

import java.util.ListResourceBundle;

/**
 * English texts of the rendering engine's messages; the base of the StringResources_* bundles.
 */
public class StringResources extends ListResourceBundle
{
  /**
   * ListResourceBundle calls this on the first lookup and builds its key index from the rows, so a
   * key or text added to the table only takes effect once it is in the array.
   */
  public Object[][] getContents()
  {
    // The same shared array is returned on every call, not a copy.
    return contents;
  }
  /**
   * Each row is a {key, text} pair, and a key should appear only once, since a repeated key leaves
   * just one of its texts reachable. Some texts, such as those of 01002, 01011 and 01023, end in a
   * space or colon, so a detail written right after them reads as a continuation.
   */
  static final Object[][] contents = {
      {"MAPVIEWER-01000","No themes to render."},
      {"MAPVIEWER-01001","Cannot load the base map."},
      {"MAPVIEWER-01002","Cannot load the theme. "},
      {"MAPVIEWER-01003","Cannot load the style. "},
      {"MAPVIEWER-01004","Bounding themes returned a null MBR. No themes rendered."},
      {"MAPVIEWER-01005","No spatial data to render."},
      {"MAPVIEWER-01006","Invalid style type for point features."},
      {"MAPVIEWER-01007","The feature has no geometric representation."},
      {"MAPVIEWER-01008","Cannot parse the xml style string: the closing \" is missing."},
      {"MAPVIEWER-01009","Invalid style class specified in the xml style string."},
      {"MAPVIEWER-01010","Cannot create a style from an XML string that does not define the style class."},
      {"MAPVIEWER-01011","Cannot find a custom image renderer for format:"},
      {"MAPVIEWER-01012","Cannot create the image to render from the byte array."},
      {"MAPVIEWER-01013","Invalid base map definition."},
      {"MAPVIEWER-01014","Invalid styling rules definition."},
      {"MAPVIEWER-01015","Unable to obtain the theme definition."},
      {"MAPVIEWER-01016","Theme with undefined styling rules."},
      {"MAPVIEWER-01017","Image column attribute not defined in the image theme definition."},
      {"MAPVIEWER-01018","Image format attribute not defined in the image theme definition."},
      {"MAPVIEWER-01019","One or more attributes of the image theme definition are missing."},
      {"MAPVIEWER-01020","Network name attribute not defined in the network theme definition."},
      {"MAPVIEWER-01021","Topology name attribute not defined in the topology theme definition."},
      {"MAPVIEWER-01022","WFS service URL attribute not defined in the WFS theme definition."},
      {"MAPVIEWER-01023","Unable to find the entry in table ALL_SDO_GEOM_METADATA for theme:"},
      {"MAPVIEWER-01024","Unable to convert the query window SRID to the theme SRID."},
      {"MAPVIEWER-01025","Cannot use the ratio scale mode with a theme of unknown SRID."},
      {"MAPVIEWER-01026","Unable to get an instance of the spatial provider."},
      {"MAPVIEWER-01027","A custom geometry theme must have a spatial data provider defined."},
      {"MAPVIEWER-01028","The custom spatial data provider is null."},
      {"MAPVIEWER-01029","Geometry column not defined for the dynamic geometry theme."},
      {"MAPVIEWER-01030","A set of four comma-separated question marks is needed to define a geometry theme with a dynamic SDO_FILTER."},
      {"MAPVIEWER-01031","Not enough binding parameters defined."},
      {"MAPVIEWER-01032","The GeoRaster spatial extent is null."},
      {"MAPVIEWER-01033","Invalid low value for the image stretch."},
      {"MAPVIEWER-01034","Invalid high value for the image stretch."},
      {"MAPVIEWER-01035","Invalid brightness value."},
      {"MAPVIEWER-01036","Brightness value not defined for the image processing."},
      {"MAPVIEWER-01037","Invalid contrast value."},
      {"MAPVIEWER-01038","Contrast value not defined for the image processing."},
      {"MAPVIEWER-01039","Invalid threshold value."},
      {"MAPVIEWER-01040","Invalid low threshold value."},
      {"MAPVIEWER-01041","Invalid high threshold value."},
      {"MAPVIEWER-01042","Invalid image column type for the image theme."},
      {"MAPVIEWER-01043","The network category is null."},
      {"MAPVIEWER-01044","The network geometry type is null."},
      {"MAPVIEWER-01045","Topology column not defined for the topology theme."},
      {"MAPVIEWER-01046","The WFS theme server URL is null."},
      {"MAPVIEWER-01047","The WMS theme server URL is null."},
      {"MAPVIEWER-01048","Cannot load the WMS map image."},
      {"MAPVIEWER-01049","X or Y column not found in the SQL query."},
  };
}
