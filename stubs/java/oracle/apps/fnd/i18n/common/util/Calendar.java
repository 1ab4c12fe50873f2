/*
 * Stand-in for the maker's applications i18n library: oracle.apps.fnd.i18n.common.util.Calendar,
 * the calendar system of a locale (here the JDK's calendar for the locale).
 */
package oracle.apps.fnd.i18n.common.util;

import java.util.Locale;
import java.util.TimeZone;

public class Calendar
{
  private final TimeZone mTimeZone;
  private final Locale mLocale;

  private Calendar(TimeZone tz, Locale locale)
  {
    mTimeZone = tz;
    mLocale = locale;
  }

  public static Calendar getInstance(TimeZone tz, Locale locale)
  {
    return new Calendar(tz == null ? TimeZone.getDefault() : tz, locale == null ? Locale.getDefault() : locale);
  }

  public TimeZone getTimeZone()
  {
    return mTimeZone;
  }

  public Locale getLocale()
  {
    return mLocale;
  }

  /** A JDK calendar of this system in the given zone (the calendar's own zone when null). */
  public java.util.Calendar toJavaCalendar(TimeZone tz)
  {
    return java.util.Calendar.getInstance(tz == null ? mTimeZone : tz, mLocale);
  }
}
