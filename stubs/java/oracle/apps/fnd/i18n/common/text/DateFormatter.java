/*
 * Stand-in for the maker's applications i18n library: oracle.apps.fnd.i18n.common.text.DateFormatter.
 * Formats a date by a style code (10/11/12 short/medium/long date, 20-22 with the time, 30-32 with
 * the time and zone) or by a date format model of the vendor's SQL, such as YYYY-MM-DD or
 * FMDay, DD Month YYYY HH24:MI:SS TZH:TZM ("text" is literal, FM toggles the padding).
 */
package oracle.apps.fnd.i18n.common.text;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.apps.fnd.i18n.common.util.Calendar;

public class DateFormatter
{
  // format model elements, longer ones first
  private static final String[] ELEMENTS = {
    "YYYY", "YYY", "YY", "RRRR", "RR", "Y", "MONTH", "MON", "MM", "DDD", "DD", "DAY", "DY", "D", "HH24", "HH12",
    "HH", "MI", "SSSSS", "SS", "FF", "A.M.", "P.M.", "AM", "PM", "TZH", "TZM", "TZR", "TZD", "Q", "WW", "W", "J", "FM" };

  private TimeZone mTimeZone;
  private final Locale mLocale;
  private Calendar mCalendar;

  private DateFormatter(TimeZone tz, Locale locale)
  {
    mTimeZone = tz == null ? TimeZone.getDefault() : tz;
    mLocale = locale == null ? Locale.getDefault() : locale;
    mCalendar = Calendar.getInstance(mTimeZone, mLocale);
  }

  public static DateFormatter getInstance(TimeZone tz, Locale locale)
  {
    return new DateFormatter(tz, locale);
  }

  public void setCalendar(Calendar cal)
  {
    mCalendar = cal;
  }

  /** The zone of this formatter only; the calendar is left as it is. */
  public void setTimeZone(TimeZone tz)
  {
    mTimeZone = tz;
  }

  public String format(Date date, int style)
  {
    int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG };
    int s = styles[Math.max(0, Math.min(2, style % 10))];
    DateFormat f = (style < 20) ? DateFormat.getDateInstance(s, mLocale)
                   : DateFormat.getDateTimeInstance(s, s == DateFormat.SHORT ? DateFormat.SHORT : DateFormat.MEDIUM, mLocale);
    if (style >= 30 && f instanceof SimpleDateFormat)
      ((SimpleDateFormat) f).applyPattern(((SimpleDateFormat) f).toPattern() + " z");
    f.setCalendar(mCalendar.toJavaCalendar(mTimeZone));
    return f.format(date);
  }

  /**
   * Formats by the date format model mask, or by the style when there is no mask. The last
   * argument (the calendar kind) is not used: the calendar set on this formatter applies.
   */
  public String format(Date date, int style, String mask, int calendarKind)
  {
    if (mask == null || mask.length() == 0)
      return format(date, style);
    java.util.Calendar c = mCalendar.toJavaCalendar(mTimeZone);
    c.setTime(date);
    String up = mask.toUpperCase(Locale.ENGLISH);
    StringBuffer sb = new StringBuffer();
    boolean fm = false;
    for (int i = 0; i < mask.length(); )
    {
      if (mask.charAt(i) == '"')
      {
        int j = mask.indexOf('"', i + 1);
        j = (j < 0) ? mask.length() : j;
        sb.append(mask, i + 1, j);
        i = j + 1;
        continue;
      }
      String e = null;
      for (int k = 0; e == null && k < ELEMENTS.length; k++)
        if (up.startsWith(ELEMENTS[k], i))
          e = ELEMENTS[k];
      if (e == null)
        sb.append(mask.charAt(i++));
      else if (e.equals("FM"))
      {
        fm = !fm;
        i += 2;
      }
      else
      {
        sb.append(element(e, mask.substring(i, i + e.length()), c, fm));
        i += e.length();
      }
    }
    return sb.toString();
  }

  private String element(String e, String written, java.util.Calendar c, boolean fm)
  {
    DateFormatSymbols sy = DateFormatSymbols.getInstance(mLocale);
    int y = c.get(java.util.Calendar.YEAR);
    int h = c.get(java.util.Calendar.HOUR_OF_DAY);
    int dow = c.get(java.util.Calendar.DAY_OF_WEEK);
    switch (e)
    {
      case "YYYY": case "RRRR": return num(y, 4, fm);
      case "YYY": return num(y % 1000, 3, fm);
      case "YY": case "RR": return num(y % 100, 2, fm);
      case "Y": return num(y % 10, 1, fm);
      case "MM": return num(c.get(java.util.Calendar.MONTH) + 1, 2, fm);
      case "MONTH": return text(sy.getMonths(), c.get(java.util.Calendar.MONTH), written, fm);
      case "MON": return text(sy.getShortMonths(), c.get(java.util.Calendar.MONTH), written, true);
      case "DDD": return num(c.get(java.util.Calendar.DAY_OF_YEAR), 3, fm);
      case "DD": return num(c.get(java.util.Calendar.DAY_OF_MONTH), 2, fm);
      case "DAY": return text(sy.getWeekdays(), dow, written, fm);
      case "DY": return text(sy.getShortWeekdays(), dow, written, true);
      case "D": return num((dow - c.getFirstDayOfWeek() + 7) % 7 + 1, 1, fm);
      case "HH24": return num(h, 2, fm);
      case "HH": case "HH12": return num(h % 12 == 0 ? 12 : h % 12, 2, fm);
      case "MI": return num(c.get(java.util.Calendar.MINUTE), 2, fm);
      case "SS": return num(c.get(java.util.Calendar.SECOND), 2, fm);
      case "SSSSS": return num(h * 3600 + c.get(java.util.Calendar.MINUTE) * 60 + c.get(java.util.Calendar.SECOND), 5, fm);
      case "FF": return num(c.get(java.util.Calendar.MILLISECOND), 3, false);
      case "Q": return num(c.get(java.util.Calendar.MONTH) / 3 + 1, 1, fm);
      case "WW": return num((c.get(java.util.Calendar.DAY_OF_YEAR) - 1) / 7 + 1, 2, fm);
      case "W": return num((c.get(java.util.Calendar.DAY_OF_MONTH) - 1) / 7 + 1, 1, fm);
      case "J": return num((int) Math.floorDiv(c.getTimeInMillis() + c.get(java.util.Calendar.ZONE_OFFSET)
                                               + c.get(java.util.Calendar.DST_OFFSET), 86400000L) + 2440588, 7, fm);
      case "TZR": return mTimeZone.getID();
      case "TZD": return mTimeZone.getDisplayName(mTimeZone.inDaylightTime(c.getTime()), TimeZone.SHORT, mLocale);
      default: break;
    }
    int offset = (c.get(java.util.Calendar.ZONE_OFFSET) + c.get(java.util.Calendar.DST_OFFSET)) / 60000;
    if (e.equals("TZH"))
      return (offset < 0 ? "-" : "+") + num(Math.abs(offset) / 60, 2, false);
    if (e.equals("TZM"))
      return num(Math.abs(offset) % 60, 2, false);
    // AM, PM, A.M., P.M.: the marker of the time, dotted as written
    String ampm = sy.getAmPmStrings()[c.get(java.util.Calendar.AM_PM)];
    if (e.indexOf('.') > 0 && ampm.length() == 2)
      ampm = ampm.charAt(0) + "." + ampm.charAt(1) + ".";
    return letterCase(ampm, written);
  }

  // zero padded to the width, or without leading zeros in fill mode
  private static String num(int v, int width, boolean fm)
  {
    String s = String.valueOf(v);
    if (fm)
      return s;
    StringBuffer sb = new StringBuffer();
    for (int i = s.length(); i < width; i++)
      sb.append('0');
    return sb.append(s).toString();
  }

  // a name in the case written (MONTH, Month, month), padded to the longest name unless fm
  private static String text(String[] names, int index, String written, boolean fm)
  {
    String s = letterCase(names[index], written);
    if (fm)
      return s;
    int width = 0;
    for (int i = 0; i < names.length; i++)
      width = Math.max(width, names[i].length());
    StringBuffer sb = new StringBuffer(s);
    while (sb.length() < width)
      sb.append(' ');
    return sb.toString();
  }

  private static String letterCase(String s, String written)
  {
    String w = written.replace(".", "");
    if (!Character.isUpperCase(w.charAt(0)))
      return s.toLowerCase();
    if (w.length() > 1 && Character.isUpperCase(w.charAt(1)))
      return s.toUpperCase();
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).toLowerCase();
  }
}
