/*
 * Stand-in for the maker's applications library: oracle.apps.fnd.common.VersionInfo, the record
 * of the source versions of loaded classes.
 */
package oracle.apps.fnd.common;

import java.util.Hashtable;

public class VersionInfo
{
  private static final Hashtable<String, String> VERSIONS = new Hashtable<String, String>();

  /** Records the version header of a class in the package; always true. */
  public static boolean recordClassVersion(String header, String packageName)
  {
    VERSIONS.put(packageName + ":" + header, header);
    return true;
  }
}
