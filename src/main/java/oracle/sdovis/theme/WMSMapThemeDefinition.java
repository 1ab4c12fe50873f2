package oracle.sdovis.theme;

/**
 * A theme showing the map image a WMS server returns for the window: service URL, protocol
 * version, layers and styles, SRS, image format, transparency, background color, exception
 * format and vendor specific parameters (row 0 names, row 1 values).
 */
public class WMSMapThemeDefinition extends ThemeDefinition
{
  private String serverUrlPrefix, wmtVersion, srs, format, bgColor, exceptions;
  private String capabilitiesUrlPrefix;
  private String[] layers, styles;
  private boolean transparent;
  private String[][] vsps;

  public WMSMapThemeDefinition(String name, String serverUrlPrefix, String version,
                               String[] layers, String[] styles, String srs, String format,
                               boolean transparent, String bgColor, String exceptions,
                               String[][] vsps)
  {
    super(name, null, 0);
    this.serverUrlPrefix = serverUrlPrefix;
    this.wmtVersion = version;
    this.layers = layers;
    this.styles = styles;
    this.srs = srs;
    this.format = format;
    this.transparent = transparent;
    this.bgColor = bgColor;
    this.exceptions = exceptions;
    this.vsps = vsps;
    srid = sridOf(srs);
  }

  /** The SRID named by an "SDO:n" SRS (other SRSs are mapped when the map is drawn), else 0. */
  private static int sridOf(String srs)
  {
    try
    {
      if (srs != null && srs.toUpperCase().startsWith("SDO:"))
        return Integer.parseInt(srs.substring(4).trim());
    }
    catch (NumberFormatException e)
    {
    }
    return 0;
  }

  public String getThemeType() { return "WMS"; }

  public String getServerUrlPrefix() { return serverUrlPrefix; }
  public String getWmtVersion() { return wmtVersion; }
  public String[] getLayers() { return layers; }
  public String[] getStyles() { return styles; }
  public String getSrs() { return srs; }
  public String getFormat() { return format; }
  public boolean isTransparent() { return transparent; }
  public String getBgColor() { return bgColor; }
  public String getExceptions() { return exceptions; }
  public String[][] getVsps() { return vsps; }
  public void setCapabilitiesUrlPrefix(String s) { capabilitiesUrlPrefix = s; }
}
