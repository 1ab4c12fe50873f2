package oracle.mapviewer.share.style;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.StringTokenizer;

import oracle.mapviewer.share.SizeDefinition;

/**
 * Helpers for the CSS-like style text of definitions ("fill:#FF0000;stroke-width:2"), colors,
 * number formatting and the style type codes.
 */
public class StyleUtils
{
  private static final String[] TYPE_NAMES = { "COLOR", "MARKER", "LINE", "AREA", "TEXT", "ADVANCED", "TTF" };
  private static final int[] TYPE_CODES = { 1, 2, 3, 4, 5, 9, 99 };

  /**
   * Value of the entry with that name in a style text, trimmed; null when absent.
   */
  public static String getNamedString(String cssStyle, String key)
  {
    if (cssStyle == null || key == null)
      return null;
    StringTokenizer st = new StringTokenizer(cssStyle, ";");
    while (st.hasMoreTokens())
    {
      String entry = st.nextToken();
      int idx = entry.indexOf(':');
      if (idx > 0 && entry.substring(0, idx).trim().equalsIgnoreCase(key))
        return entry.substring(idx + 1).trim();
    }
    return null;
  }

  /**
   * Color of the entry with that name in a style text. An entry "key-opacity" gives the alpha as
   * a raw 0-255 value, e.g. "fill:#FF0000;fill-opacity:128".
   */
  public static Color getColor(String key, String cssStyle)
  {
    Color c = getColor(getNamedString(cssStyle, key));
    String opacity = getNamedString(cssStyle, key + "-opacity");
    if (c != null && opacity != null)
    {
      try
      {
        int a = (int)Math.round(Double.parseDouble(opacity));
        c = new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.max(0, Math.min(255, a)));
      }
      catch (NumberFormatException e) {}
    }
    return c;
  }

  /**
   * A color written as #RRGGBB, #RGB, rgb(r,g,b), a number or a java.awt.Color constant name
   * (any case); null for null, "none" or an unknown text.
   */
  public static Color getColor(String value)
  {
    if (value == null)
      return null;
    String v = value.trim();
    if (v.length() == 0 || v.equalsIgnoreCase("none"))
      return null;
    try
    {
      if (v.startsWith("#") && v.length() == 4)
        v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
      if (v.toLowerCase().startsWith("rgb(") && v.endsWith(")"))
      {
        String[] p = v.substring(4, v.length() - 1).split(",");
        return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
                         Integer.parseInt(p[2].trim()));
      }
      if (v.startsWith("#") || Character.isDigit(v.charAt(0)))
        return Color.decode(v);
      Field[] fields = Color.class.getFields();
      for (int i = 0; i < fields.length; i++)
        if (fields[i].getType() == Color.class && Modifier.isStatic(fields[i].getModifiers()) &&
            fields[i].getName().equalsIgnoreCase(v))
          return (Color)fields[i].get(null);
    }
    catch (Exception e) {}
    return null;
  }

  /** "#RRGGBB" in upper case; the alpha is not part of it. */
  public static String getHexidecimalString(Color c)
  {
    String s = Integer.toHexString(c.getRGB() & 0xFFFFFF).toUpperCase();
    while (s.length() < 6)
      s = "0" + s;
    return "#" + s;
  }

  /** stroke-width of a style text; 0 when absent or malformed. */
  public static float getStrokeWidth(String cssStyle)
  {
    SizeDefinition sd = getStrokeWidthSize(cssStyle);
    return (sd == null) ? 0f : (float)sd.getValue();
  }

  /** stroke-width of a style text with its unit; null when absent or malformed. */
  public static SizeDefinition getStrokeWidthSize(String cssStyle)
  {
    return SizeDefinition.parse(getNamedString(cssStyle, "stroke-width"));
  }

  /**
   * The number with '.' as separator and the separator always shown, e.g. "8." or "2.5"; see
   * cleanDecimalZeros.
   */
  public static String getUSLocaleFormat(double d)
  {
    DecimalFormat df = new DecimalFormat("0.##########", new DecimalFormatSymbols(Locale.US));
    df.setDecimalSeparatorAlwaysShown(true);
    return df.format(d);
  }

  /**
   * Trims a trailing '.'; with mode 1 or more trailing zeros of the fraction go first, so "8.50"
   * gives "8.5" and "8.0" gives "8".
   */
  public static String cleanDecimalZeros(String s, int mode)
  {
    if (s == null)
      return null;
    if (mode >= 1 && s.indexOf('.') >= 0)
      while (s.endsWith("0"))
        s = s.substring(0, s.length() - 1);
    if (s.endsWith("."))
      s = s.substring(0, s.length() - 1);
    return s;
  }

  /** Type code of a type name (any case): COLOR 1, MARKER 2, LINE 3, AREA 4, TEXT 5, ADVANCED 9, TTF 99; else 0. */
  public static int getTypeCodeFromName(String name)
  {
    for (int i = 0; name != null && i < TYPE_NAMES.length; i++)
      if (TYPE_NAMES[i].equalsIgnoreCase(name.trim()))
        return TYPE_CODES[i];
    return 0;
  }

  /** Type name of a type code; null for an unknown code. */
  public static String getTypeNameFromCode(int code)
  {
    for (int i = 0; i < TYPE_CODES.length; i++)
      if (TYPE_CODES[i] == code)
        return TYPE_NAMES[i];
    return null;
  }

  /**
   * A gradient of steps colors running evenly through the color stops, all with the given alpha.
   */
  public static Color[] createMultiStopGradient(Color[] stops, int steps, int alpha)
  {
    if (stops == null || stops.length < 2 || steps < 2)
      throw new IllegalArgumentException("need at least two color stops and two steps");
    Color[] result = new Color[steps];
    for (int i = 0; i < steps; i++)
    {
      double t = (double)i * (stops.length - 1) / (steps - 1);
      int seg = Math.min((int)t, stops.length - 2);
      double f = t - seg;
      Color a = stops[seg], b = stops[seg + 1];
      result[i] = new Color((int)Math.round(a.getRed() + f * (b.getRed() - a.getRed())),
                            (int)Math.round(a.getGreen() + f * (b.getGreen() - a.getGreen())),
                            (int)Math.round(a.getBlue() + f * (b.getBlue() - a.getBlue())),
                            alpha);
    }
    return result;
  }
}
