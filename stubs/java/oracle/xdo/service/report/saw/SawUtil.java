/*
 * Stand-in for the maker's report server: oracle.xdo.service.report.saw.SawUtil, access to the BI
 * presentation catalog. The catalog is a folder tree at the data source's URL; sessions are only
 * numbered, as this catalog needs no log-on.
 */
package oracle.xdo.service.report.saw;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import oracle.xdo.service.report.saw.wrapper.SawCatalogService;
import oracle.xdo.servlet.data.SawDataSource;

public class SawUtil
{
  private static final AtomicLong SESSIONS = new AtomicLong();

  /** The catalog item at the path, or null when there is none. */
  public static InputStream getContent(SawDataSource ds, String path) throws IOException
  {
    return new SawCatalogService(ds.getURL()).readItem(path);
  }

  public static String getSessionId(SawDataSource ds)
  {
    return ds.getUser() + "-" + SESSIONS.incrementAndGet();
  }

  public static InputStream getMtomContent(SawCatalogService service, String path, String sessionId) throws IOException
  {
    return service.readItem(path);
  }

  public static void logoffSession(SawDataSource ds, String sessionId)
  {
  }
}
