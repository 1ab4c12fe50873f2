package oracle.sdovis;

import oracle.sdovis.theme.WMSMapThemeDefinition;
import oracle.sdovis.theme.WMSMapThemeProducer;

/**
 * A theme whose image comes from a WMS server's GetMap request.
 */
public class WMSMapTheme extends Theme
{
  private boolean backgroundImage, useURLEncoding;

  public WMSMapTheme(WMSMapThemeDefinition def)
  {
    super(null, def);
    producer = new WMSMapThemeProducer(this);
  }

  public WMSMapTheme(String name, String serverUrl, String version, String[] layers,
                     String[] styles, String srs, String format, boolean transparent,
                     String bgColor, String exceptions, String[][] vendorParameters)
  {
    this(new WMSMapThemeDefinition(name, serverUrl, version, layers, styles, srs, format,
                                   transparent, bgColor, exceptions, vendorParameters));
  }

  public boolean isRasterTheme() { return true; }

  /** the image is a background (drawn below the other themes) */
  public boolean isBackgroundImage() { return backgroundImage; }
  public void setIsBackgroundImage(boolean b) { backgroundImage = b; }
  /** the query of the GetMap request is URL encoded */
  public boolean getUseURLEncoding() { return useURLEncoding; }
  public void setUseURLEncoding(boolean b) { useURLEncoding = b; }
}
