package oracle.xdo.template.rtf.util;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as XSD dateTime text: yyyy-mm-ddThh:mm:ss.fff+hh:mm.
 */
public class DateFormatUtil
{
  // date, optional time with fraction, optional zone; month and day may have one digit
  private static final Pattern XSD = Pattern.compile(
    "\\s*(-?\\d{4,})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?\\s*");

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");

  /**
   * In the default time zone, with milliseconds and the zone offset.
   */
  public static String dateToXSDString(Date date)
  {
    return FORMAT.format(date.toInstant().atZone(ZoneId.systemDefault()));
  }

  /**
   * Reads a date or dateTime; without a zone the default one is meant. Throws
   * IllegalArgumentException for other text.
   */
  public static Calendar xsdStringToCalendar(String s)
  {
    Matcher m = (s == null) ? null : XSD.matcher(s);
    if (m == null || !m.matches())
      throw new IllegalArgumentException("Not an XSD date: " + s);
    String zone = m.group(8);
    Calendar cal = Calendar.getInstance(zone == null ? TimeZone.getDefault()
                                        : TimeZone.getTimeZone("GMT" + (zone.equals("Z") ? "" : zone)));
    cal.clear();
    cal.setLenient(false);
    cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
            num(m.group(4)), num(m.group(5)), num(m.group(6)));
    if (m.group(7) != null)
      cal.set(Calendar.MILLISECOND, Integer.parseInt((m.group(7) + "00").substring(0, 3)));
    cal.getTimeInMillis(); // checks the fields
    return cal;
  }

  private static int num(String s)
  {
    return (s == null) ? 0 : Integer.parseInt(s);
  }
}
