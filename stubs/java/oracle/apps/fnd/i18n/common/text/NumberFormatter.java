/*
 * Stand-in for the maker's applications i18n library: oracle.apps.fnd.i18n.common.text.NumberFormatter.
 * Formats a number by a number format model of the vendor's SQL: 9 (digit), 0 (digit, leading
 * zeros kept), G and , (group separator), D and . (decimal separator), $ L C (currency prefix), S (sign, at
 * either end), MI (trailing minus), PR (negatives in angle brackets) and FM (no padding). Without
 * FM the result has the width of the mask plus one for the sign; a number too large for the mask
 * gives '#' in that width.
 */
package oracle.apps.fnd.i18n.common.text;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter
{
  private final Locale mLocale;

  private NumberFormatter(Locale locale)
  {
    mLocale = locale == null ? Locale.getDefault() : locale;
  }

  public static NumberFormatter getInstance(Locale locale)
  {
    return new NumberFormatter(locale);
  }

  /**
   * The style (10, a format model) is not used otherwise; without a mask the number is written
   * plainly with the locale's decimal separator.
   */
  public String format(BigDecimal n, int style, String mask)
  {
    if (mask == null || mask.trim().length() == 0)
    {
      NumberFormat f = NumberFormat.getNumberInstance(mLocale);
      f.setGroupingUsed(false);
      f.setMaximumFractionDigits(Math.max(0, n.scale()));
      return f.format(n);
    }
    DecimalFormatSymbols sy = DecimalFormatSymbols.getInstance(mLocale);
    String m = mask.trim().toUpperCase(Locale.ENGLISH);
    boolean fm = m.startsWith("FM");
    m = fm ? m.substring(2) : m;
    String sign = "";
    for (String s : new String[] { "S<", "S>", "MI", "PR" })
    {
      boolean front = s.equals("S<");
      String w = s.startsWith("S") ? "S" : s;
      if (sign.length() == 0 && (front ? m.startsWith(w) : m.endsWith(w)))
      {
        sign = s;
        m = front ? m.substring(1) : m.substring(0, m.length() - w.length());
      }
    }
    String currency = "";
    StringBuffer digits = new StringBuffer();
    for (char ch : m.toCharArray())
    {
      if (ch == '$' || ch == 'L' || ch == 'C')
        currency = (ch == '$') ? "$" : (ch == 'L') ? sy.getCurrencySymbol() : sy.getInternationalCurrencySymbol();
      else
        digits.append(ch);
    }
    String dm = digits.toString();
    int point = Math.max(dm.indexOf('D'), dm.indexOf('.'));
    String intMask = (point < 0) ? dm : dm.substring(0, point);
    String fracMask = (point < 0) ? "" : dm.substring(point + 1);

    BigDecimal v = n.setScale(fracMask.length(), RoundingMode.HALF_UP);
    boolean negative = v.signum() < 0;
    String plain = v.abs().toPlainString();
    int dot = plain.indexOf('.');
    String ip = (dot < 0) ? plain : plain.substring(0, dot);
    String fp = (dot < 0) ? "" : plain.substring(dot + 1);
    int zeroFrom = intMask.indexOf('0');
    if (ip.equals("0") && fracMask.length() > 0)
      ip = ""; // .50, unless a 0 in the mask asks for it
    int positions = intMask.replaceAll("[^90]", "").length();
    int width = mask.trim().length() - (fm ? 2 : 0) + (sign.length() == 0 ? 1 : 0);
    if (ip.length() > positions)
      return "#".repeat(Math.max(1, width));

    StringBuffer core = new StringBuffer();
    int k = ip.length() - 1;
    for (int i = intMask.length() - 1; i >= 0; i--)
    {
      char ch = intMask.charAt(i);
      boolean digit = (ch == '9' || ch == '0');
      boolean more = k >= 0 || (zeroFrom >= 0 && zeroFrom < i); // digits to the left of a separator
      if (digit && k >= 0)
        core.append(ip.charAt(k--));
      else if (digit && zeroFrom >= 0 && i >= zeroFrom)
        core.append('0');
      else if (!digit && more)
        core.append(ch == 'G' ? sy.getGroupingSeparator() : ch);
    }
    core.reverse();
    if (point >= 0)
    {
      int end = fp.length();
      while (fm && end > 0 && fp.charAt(end - 1) == '0' && fracMask.charAt(end - 1) == '9')
        end--;
      core.append(dm.charAt(point) == 'D' ? sy.getDecimalSeparator() : '.').append(fp, 0, end);
    }

    String body = currency + core;
    String pad = fm ? "" : " ";
    if (sign.equals("S<"))
      body = (negative ? "-" : "+") + body;
    else if (sign.equals("S>"))
      body = body + (negative ? "-" : "+");
    else if (sign.equals("MI"))
      body = body + (negative ? "-" : pad);
    else if (sign.equals("PR"))
      body = negative ? "<" + body + ">" : pad + body + pad;
    else
      body = (negative ? "-" : pad) + body;
    StringBuffer sb = new StringBuffer();
    while (!fm && sb.length() + body.length() < width)
      sb.append(' ');
    return sb.append(body).toString();
  }
}
