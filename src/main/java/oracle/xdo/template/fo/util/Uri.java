package oracle.xdo.template.fo.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL helpers of the formatting code.
 */
public class Uri
{
  /**
   * A URL as it is, or a file path (relative to the working folder) as a file URL.
   */
  public static URL createURL(String s) throws MalformedURLException
  {
    if (s.indexOf(':') > 1)
    {
      try
      {
        return new URL(s);
      }
      catch (MalformedURLException ex)
      {
        // a path after all
      }
    }
    return new File(s).getAbsoluteFile().toURI().toURL();
  }
}
