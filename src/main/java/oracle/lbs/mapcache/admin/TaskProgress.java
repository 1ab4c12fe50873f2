/*
 * Holds one zoom level's tile counts and start and finish times for a tile admin task, read from
 * and written to a <zoom_level> element using TaskSchedule's date format. The processed count is
 * read and written through synchronized accessors; the other fields are not synchronized.
 */
package oracle.lbs.mapcache.admin;

import java.util.Date;

import oracle.xml.parser.v2.XMLElement;

/**
 * The progress of a tile admin task on one zoom level:
 * &lt;zoom_level level total_tiles processed_tiles start_time finish_time/&gt;.
 */
public class TaskProgress
{
  public int zoomLevel;
  public long totalNumberOfTiles;
  public long processedNumberOfTiles;
  private Date startTime, finishTime;

  public TaskProgress(int zoomLevel, long total, long processed)
  {
    this.zoomLevel = zoomLevel;
    totalNumberOfTiles = total;
    processedNumberOfTiles = processed;
  }

  public TaskProgress(XMLElement e)
  {
    zoomLevel = Integer.parseInt(e.getAttribute("level"));
    totalNumberOfTiles = Long.parseLong(e.getAttribute("total_tiles"));
    processedNumberOfTiles = Long.parseLong(e.getAttribute("processed_tiles"));
    // Missing, blank or unparsable times become null rather than failing the element.
    startTime = date(e.getAttribute("start_time"));
    finishTime = date(e.getAttribute("finish_time"));
  }

  private static Date date(String s)
  {
    try
    {
      return TaskSchedule.empty(s) ? null : TaskSchedule.parseDate(s);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public synchronized long getProcessedTileNumber()
  {
    return processedNumberOfTiles;
  }

  public synchronized void setProcessedTileNumber(long n)
  {
    processedNumberOfTiles = n;
  }

  public long getTotalTileNumber()
  {
    return totalNumberOfTiles;
  }

  public Date getStartTime()
  {
    return startTime;
  }

  /**
   * A new start clears the finish, so a restarted level shows no finish time until setFinishTime.
   */
  public void setStartTime(Date d)
  {
    startTime = d;
    finishTime = null;
  }

  public void setFinishTime(Date d)
  {
    finishTime = d;
  }

  /**
   * Null times are left out, so they read back as null: level 3, 16 total, 4 processed and no
   * times give <zoom_level level="3" total_tiles="16" processed_tiles="4"/>.
   */
  public String toXMLString()
  {
    return "<zoom_level level=\"" + zoomLevel + "\" total_tiles=\"" + totalNumberOfTiles +
           "\" processed_tiles=\"" + processedNumberOfTiles + "\"" +
           (startTime == null ? "" : " start_time=\"" + TaskSchedule.formatDate(startTime) + "\"") +
           (finishTime == null ? "" : " finish_time=\"" + TaskSchedule.formatDate(finishTime) + "\"") + "/>";
  }
}
