package oracle.xdo.common.util;

/**
 * Hexadecimal text of numbers.
 */
public class Hex
{
  public static String hex(long v)
  {
    return Long.toHexString(v);
  }
}
