package oracle.lbs.mapcache.admin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.lbs.mapserver.core.OMSException;
import oracle.xml.parser.v2.XMLElement;

/**
 * When a tile admin task runs: &lt;schedule start_time="2024-05-01 22:00:00" interval="1440"
 * duration="120"/&gt; starts it at the start time (local time), again every interval minutes if
 * one is given, and stops it duration minutes after each start if one is given. Minutes may
 * have decimals.
 */
public class TaskSchedule
{
  static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  public Date startTime = null;
  private long interval = 0, duration = 0;

  public TaskSchedule(XMLElement e) throws OMSException
  {
    this(e.getAttribute("start_time"), e.getAttribute("interval"), e.getAttribute("duration"));
  }

  /** Each may be null or empty; without a start time it starts now. */
  public TaskSchedule(String start, String interval, String duration) throws OMSException
  {
    try
    {
      startTime = empty(start) ? new Date() : parseDate(start);
      this.interval = empty(interval) ? 0 : (long) (Double.parseDouble(interval) * 60000);
      this.duration = empty(duration) ? 0 : (long) (Double.parseDouble(duration) * 60000);
    }
    catch (Exception e)
    {
      throw new OMSException("Invalid schedule: start_time=" + start + " interval=" + interval +
                             " duration=" + duration, e);
    }
  }

  static boolean empty(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  static Date parseDate(String s) throws ParseException
  {
    return new SimpleDateFormat(DATE_FORMAT).parse(s.trim());
  }

  static String formatDate(Date d)
  {
    return new SimpleDateFormat(DATE_FORMAT).format(d);
  }

  public long getIntervalInMS()
  {
    return interval;
  }

  public long getDurationInMS()
  {
    return duration;
  }

  public String toXMLString()
  {
    return "<schedule start_time=\"" + formatDate(startTime) + "\"" +
           (interval > 0 ? " interval=\"" + interval / 60000.0 + "\"" : "") +
           (duration > 0 ? " duration=\"" + duration / 60000.0 + "\"" : "") + "/>";
  }
}
