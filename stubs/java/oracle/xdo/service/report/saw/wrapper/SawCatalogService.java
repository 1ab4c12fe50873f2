/*
 * Stand-in for the maker's report server: oracle.xdo.service.report.saw.wrapper.SawCatalogService,
 * the catalog web service client. Here it reads catalog items below a root URL (file: or http:).
 */
package oracle.xdo.service.report.saw.wrapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SawCatalogService
{
  private final String mURL;

  public SawCatalogService(String catalogURL)
  {
    mURL = catalogURL;
  }

  /** The item at the catalog path, or null when there is none. */
  public InputStream readItem(String path) throws IOException
  {
    String root = mURL.endsWith("/") ? mURL.substring(0, mURL.length() - 1) : mURL;
    try
    {
      return new URL(root + (path.startsWith("/") ? path : "/" + path)).openStream();
    }
    catch (FileNotFoundException e)
    {
      return null;
    }
  }
}
