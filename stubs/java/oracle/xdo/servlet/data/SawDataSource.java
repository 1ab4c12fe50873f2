/*
 * Stand-in for the maker's report server: oracle.xdo.servlet.data.SawDataSource, the connection to
 * the BI presentation catalog. Here the catalog is a folder tree at a URL (file: or http:), read
 * by SawUtil.
 */
package oracle.xdo.servlet.data;

public class SawDataSource implements DataSource
{
  private final String mName;
  private final String mURL;
  private final String mUser;

  /** catalogURL: the root of the catalog folders, e.g. file:/data/catalog or http://host:port/catalog */
  public SawDataSource(String name, String catalogURL, String user)
  {
    mName = name;
    mURL = catalogURL;
    mUser = user;
  }

  public String getName()
  {
    return mName;
  }

  public String getURL()
  {
    return mURL;
  }

  public String getUser()
  {
    return mUser;
  }
}
