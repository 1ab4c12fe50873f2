/*
 * Supplies the WMS message texts. getMsg asks ResourceBundle for the bundle named after this
 * class, and this class is itself a ListResourceBundle whose getContents hands back the contents
 * table. That table is therefore the base bundle, and any locale-specific bundle is searched
 * before it, always for the default locale.
 */
package oracle.lbs.webmapserver;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of the WMS front end, keyed by MAPVIEWER code; a bundle WMSBundle_<locale> may
 * translate them. A key found in no bundle is returned as it is.
 */
public class WMSBundle extends ListResourceBundle
{
  /**
   * getBundle throws MissingResourceException when no bundle exists, and getString throws it when
   * the key is in no bundle of the chain; either way the key comes back. For example
   * "MAPVIEWER-04503" gives "Missing WIDTH parameter." and "NO-SUCH" gives "NO-SUCH". A null key
   * makes getString throw NullPointerException, which is not caught.
   */
  public static String getMsg(String key)
  {
    try
    {
      return ResourceBundle.getBundle(WMSBundle.class.getName()).getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /**
   * ListResourceBundle calls this when it loads its entries; it returns the shared static table.
   */
  protected Object[][] getContents()
  {
    return contents;
  }

  /**
   * Each row holds one key followed by its text, the shape ListResourceBundle requires.
   */
  static final Object[][] contents =
  {
    {"MAPVIEWER-04501", "Missing LAYERS parameter, or QUERY_LAYERS names a layer that LAYERS does not."},
    {"MAPVIEWER-04502", "Missing or invalid BBOX parameter (minx,miny,maxx,maxy)."},
    {"MAPVIEWER-04503", "Missing WIDTH parameter."},
    {"MAPVIEWER-04504", "Missing HEIGHT parameter."},
    {"MAPVIEWER-04505", "WIDTH parameter is not an integer."},
    {"MAPVIEWER-04506", "HEIGHT parameter is not an integer."},
    {"MAPVIEWER-04507", "Missing QUERY_LAYERS parameter."},
    {"MAPVIEWER-04508", "Missing SERVICE parameter."},
    {"MAPVIEWER-04509", "SERVICE parameter must be WMS."},
    {"MAPVIEWER-04510", "FEATURE_COUNT parameter is not an integer."},
    {"MAPVIEWER-04511", "Missing or invalid X parameter."},
    {"MAPVIEWER-04512", "Missing or invalid Y parameter."},
    {"MAPVIEWER-04513", "Request type not supported."},
    {"MAPVIEWER-04514", "Missing REQUEST parameter."},
    {"MAPVIEWER-04515", "Missing or invalid SRS parameter."},
    {"MAPVIEWER-04516", "Invalid latitude or longitude in the AUTO SRS."},
    {"MAPVIEWER-04517", "BBOX minimum values must be less than its maximum values."},
    {"MAPVIEWER-04518", "The query point lies outside the map image."},
    {"MAPVIEWER-04519", "SRS not supported."},
    {"MAPVIEWER-04520", "FORMAT not supported."},
    {"MAPVIEWER-04521", "Map server layers: request the named themes, not this root layer."},
    {"MAPVIEWER-04522", "No data source is available."},
    {"MAPVIEWER-04523", "Missing or invalid I parameter."},
    {"MAPVIEWER-04524", "Missing or invalid J parameter."},
    {"MAPVIEWER-04525", "Missing or invalid CRS parameter."},
    {"MAPVIEWER-04526", "CRS not supported."},
    {"MAPVIEWER-04527", "Invalid latitude or longitude in the AUTO CRS."},
    {"MAPVIEWER-04528", "Layer not defined."},
    // OGC exception codes, reported for an unsupported SRS or format
    {"WMS-160-SRIDERR", "InvalidSRS"},
    {"WMS-161-FRMTERR", "InvalidFormat"},
  };
}
