package oracle.xdo.common.tmp;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files of the report library.
 */
public class TmpFile
{
  /**
   * A new empty file in dir (the system temp folder when dir is null), deleted when the JVM exits
   * if still there.
   */
  public static File createTmpFile(String prefix, String suffix, String dir) throws IOException
  {
    File f = File.createTempFile(prefix, suffix, dir == null ? null : new File(dir));
    f.deleteOnExit();
    return f;
  }
}
