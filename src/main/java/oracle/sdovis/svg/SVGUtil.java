package oracle.sdovis.svg;

/**
 * Text helpers for SVG output.
 */
public class SVGUtil
{
  /**
   * Encodes text for an SVG document: markup characters and characters
   * beyond ASCII become character references. With forId the result is a
   * valid XML name instead (other characters written as _xHHHH_), as used for
   * the ids of theme groups.
   */
  public static String UTFEncode(String s, boolean forId)
  {
    if (s == null)
      return null;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (forId)
      {
        boolean ok = Character.isLetter(c) && c < 128 || c == '_' ||
                     (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
        if (ok)
          sb.append(c);
        else
          sb.append("_x").append(String.format("%04X", (int) c)).append('_');
      }
      else if (c == '&')
        sb.append("&amp;");
      else if (c == '<')
        sb.append("&lt;");
      else if (c == '>')
        sb.append("&gt;");
      else if (c == '"')
        sb.append("&quot;");
      else if (c == '\'')
        sb.append("&apos;");
      else if (c > 127)
      {
        int cp = s.codePointAt(i);
        sb.append("&#").append(cp).append(';');
        i += Character.charCount(cp) - 1;
      }
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
