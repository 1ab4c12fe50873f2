package oracle.xdo.common.lang;

/**
 * String helpers of the report library.
 */
public class StringUtil
{
  /**
   * Replaces every occurrence of from in src with to; an empty from leaves src as it is.
   */
  public static String replaceString(String src, String from, String to)
  {
    if (src == null || from == null || from.length() == 0)
      return src;
    StringBuffer sb = new StringBuffer(src.length());
    int start = 0;
    for (int i = src.indexOf(from); i >= 0; i = src.indexOf(from, start))
    {
      sb.append(src, start, i).append(to);
      start = i + from.length();
    }
    return sb.append(src.substring(start)).toString();
  }
}
