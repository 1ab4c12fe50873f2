package oracle.lbs.mapcache.admin;

import java.awt.geom.Rectangle2D;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapcache.MapCacheRequest;
import oracle.lbs.mapcache.cache.MapCache;
import oracle.lbs.mapcache.config.ZoomLevelDefinition;
import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.GML2;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * A class to represent a TileAdminTask.
 *
 */
public class TileAdminTask
{
  static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  
  public static final int TYPE_CLEAR = 0;
  public static final int TYPE_PREFETCH = 1;
  public static final int TYPE_REFRESH = 2;

  public static final int STATUS_PENDING = 0;
  public static final int STATUS_BEING_PROCESSED = 1;
  public static final int STATUS_STOPPED = 2;
  public static final int STATUS_FAILED = 3;
  public static final int STATUS_FINISHED = 4;
  
  /**
   * This is static and shared by every task; the persisted-task constructor overwrites it for all
   * instances.
   */
  public static String submittedBy= null;
  
  public int type = TYPE_CLEAR;
  public long id = 0;
  private int status = STATUS_PENDING;
  
  public String description = null;
  public String dataSource = null;
  public String tileLayerName = null;
  public JGeometry bound = null;
  public int[] zoomLevels = null;
  
  TaskSchedule schedule = null;
  public TaskProgress[] progressArray = null;
  
  private MapCache cache = null;
  
  private long lastUpdated = 0;
  private long totalExecutionTime = 0;
  // Time cost per tile in seconds.
  private double timePerTile = 2;
  private long currentExecutionStartTime = 0;
  
  // Remember the last processed tile number. This is used for calculating the runtime of the task.
  // Runtime estimation is updated only if the new processed tile number is significantly larger.
  private long lastProcessedTileNumber = -1;
  
  /**
   * Create a TileAdminTask.
   * 
   * @param type
   * @param description
   * @param dataSourceName
   * @param layerName
   * @param bound
   * @param zoomLevels
   * @param schedule
   */
  public TileAdminTask(int type, String description, String dataSourceName, String layerName, 
                       JGeometry bound, int[] zoomLevels, TaskSchedule schedule) 
                       throws OMSException
  {
    this.type = type;
    this.description = description;
    // The names are upper-cased before the cache lookup. A null name throws NullPointerException
    // here.
    this.dataSource = dataSourceName.toUpperCase();
    this.tileLayerName = layerName.toUpperCase();
    this.bound = bound;
    this.zoomLevels = zoomLevels;
    this.schedule = schedule;

    cache = MCSServlet.server.getMapCacheByName(dataSource, tileLayerName);
    if (cache == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06017"));
    
    if (type == TYPE_CLEAR)
      this.timePerTile = 0;
    
    initProgress();
  }

  /**
   * Create a TileAdminTask.
   * 
   * @param id
   * @param typeString
   * @param submittedBy
   * @param description
   * @param dataSourceName
   * @param layerName
   * @param bound
   * @param zoomLevels
   * @param scheduleString
   * @param statusString
   * @param progressString
   * @throws OMSException
   */
  public TileAdminTask(long id, String typeString, String submittedBy, String description, 
                       String dataSourceName, String layerName, JGeometry bound, 
                       int[] zoomLevels, String scheduleString, String statusString,
                       String progressString) throws OMSException
  {
    this.id = id;
    this.type = getTypeValue(typeString);
    this.description = description;
    TileAdminTask.submittedBy = submittedBy;
    this.dataSource = dataSourceName.toUpperCase();
    this.tileLayerName = layerName.toUpperCase();
    this.bound = bound;
    this.zoomLevels = zoomLevels;
    // The name fields must already be set at this point, because readProgressString looks up the
    // cache by dataSource and tileLayerName.
    readScheduleString(scheduleString);
    this.status = getStatusValue(statusString);

    cache = MCSServlet.server.getMapCacheByName(dataSource, tileLayerName);
    if (cache == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06017"));
    
    // Stored progress is read before initProgress. initProgress returns early when progressArray
    // is already set, so persisted counts are kept and not recomputed.
    readProgressString(progressString);
    
    if (type == TYPE_CLEAR)
      this.timePerTile = 0;
    
    initProgress();
  }

  /**
   * Create a TileAdminTask from a tile admin servlet request.
   * 
   * @param request
   */
  public TileAdminTask(MapCacheRequest request) throws OMSException
  {
    // Request type 3 maps to REFRESH, 4 maps to PREFETCH, and every other value maps to CLEAR.
    switch (request.requestType)
    {
      case 3: 
        type = TYPE_REFRESH;
        break;
      case 4: 
        type = TYPE_PREFETCH;
        break;
      default:
        type = TYPE_CLEAR;
        break;
    }

    zoomLevels = getZoomLevels(request.getZoomLevels());
    // Unlike the other constructors, this one does not upper-case the names.
    dataSource = request.getDataSource();
    tileLayerName = request.getMapSourceName();
    
    Rectangle2D bbox = request.getBoundingBox();
    cache = MCSServlet.server.getMapCacheByName(dataSource, tileLayerName);
    if (cache == null)
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06017"));

    // The bounding box is taken to be in the cache's SRID. Without it, initProgress uses the whole
    // coordinate-system extent.
    if (bbox != null)
    {
      bound = new JGeometry(bbox.getMinX(), bbox.getMinY(), bbox.getMaxX(), bbox.getMaxY(), 
                            cache.config.coordinateSystem.srid);
    }
    
    schedule = request.getSchedule();
    
    if (type == TYPE_CLEAR)
      timePerTile = 0;
    
    initProgress();
  }

  /**
   * Returns estimated time/resouces left for the task.
   *  
   * @return a long array with five elements - remaining tile number, time left, 
   *         disk space required, disk space used for current tile layer and time 
   *         to process the whole task.
   */
  public long[] getEstimates()
  {
    // Slots 1 and 4 are in seconds because timePerTile is in seconds; for example, 1,000 remaining
    // tiles at 2 s each give 2,000. Slots 2 and 3 stay 0 for CLEAR tasks.
    long[] estimates = new long[5];
    estimates[0] = getTotalTileNumber() - getProcessedTileNumber();
    estimates[1] = (long)(estimates[0] * timePerTile);
    
    if (type != TYPE_CLEAR)
    {
      estimates[2] = estimates[0] * cache.getEstimatedTileSizeOnDisk();
      estimates[3] = cache.getTotalCacheSize();
    }
    
    estimates[4] = (long)(getTotalTileNumber() * timePerTile);
    
    return estimates;
  }

  /**
   * Returns estimates as XML string.
   * 
   * @return estimates as XML string.
   */
  public String getEstimatesAsXML()
  {
    long[] estimates = getEstimates();
    
    // Only the first three estimates are written.
    return "<estimates tile_remaining=\"" + estimates[0] + "\" " +
           " time_remaining=\"" + estimates[1] + "\" " +
           " disk_space_required=\"" + estimates[2] + "\"/>";
  }
  
  /**
   * Get total tile number for the task.
   * 
   * @return total tile number for the task.
   */
  public long getTotalTileNumber()
  {
    long number = 0;
    
    // Null slots are skipped. Restored progress is indexed by zoom level, so unused levels leave
    // gaps in the array.
    if (progressArray != null)
    { 
      for (int i = 0; i < progressArray.length; i++)
        if (progressArray[i] != null)
        {
          number += progressArray[i].totalNumberOfTiles;
        }
    }
    
    return number;
  }
  
  /**
   * Get processed tile number for the task.
   * 
   * @return processed tile number for the task.
   */
  public long getProcessedTileNumber()
  {
    long number = 0;
    
    if (progressArray != null)
    { 
      for (int i = 0; i < progressArray.length; i++)
        if (progressArray[i] != null)
        {
          number += progressArray[i].processedNumberOfTiles;
        }
    }
    
    return number;
  }
  
  /**
   * Set task status.
   * 
   * @param s The new status.
   */
  public void setStatus(int s)
  {
    // The order is: unschedule, mark the start time, then remove from the active list. A finished
    // task that repeats forever stays both scheduled and active.
    status = s;
    // If the task is failed, stopped or finished with out repetition, unschedule the task.
    if (schedule != null && schedule.startTime != null &&
        (this.isFailed() ||
         this.isStopped() ||
         (this.isFinished() && !isInfiniteRepetitive())
        )
       )
      TileAdminTaskManager.scheduler.unscheduleTask(this);

    // If the task status is being processed, set the starting time.
    if (status == TileAdminTask.STATUS_BEING_PROCESSED)
    {
      currentExecutionStartTime = System.currentTimeMillis();
    }
    
    // If the task is failed, stopped or finished, remove it from active task list.
    if (this.isFailed() || this.isStopped() || (this.isFinished() && !isInfiniteRepetitive()))
    {
      TileAdminTaskManager.taskTable.removeFromActiveTaskList(this);
    }
  }
  
  /**
   * Get MBR of the bound.
   * 
   * @return MBR of the bound.
   */
  public Rectangle2D getBoundMBR()
  {
    if (bound == null)
      return null;
    else
    {
      double[] m = bound.getMBR();
      // The MBR is ordered minX, minY, maxX, maxY, so the width is m[2]-m[0] and the height is
      // m[3]-m[1].
      return new Rectangle2D.Double(m[0], m[1], m[2]-m[0], m[3]-m[1]);
    }
  }

  /**
   * Get progress for a certain zoom level.
   * 
   * @param zoomLevel
   * @return progress for a certain zoom level.
   */
  public TaskProgress getProgressByZoomLevel(int zoomLevel)
  {
    // This matches on the zoomLevel field, not the array index, because restored and computed
    // arrays are laid out differently.
    for (int i = 0; i < progressArray.length; i++)
      if (progressArray[i] != null && progressArray[i].zoomLevel == zoomLevel)
        return progressArray[i];
    
    return null;
  }
  
  /**
   * This task is valid. TileAdminTasks that point to a map tile
   * layer that has been removed are invalid.
   * 
   * @return true if the task is valid.
   */
  public boolean isValid()
  {
    return cache != null;
  }
  
  /**
   * Reset a task.
   * 
   * @throws OMSException
   */
  protected void reset() throws OMSException
  {
    totalExecutionTime = 0;
    currentExecutionStartTime = 0;
    // Clearing progressArray makes initProgress recompute the tile totals. Setting
    // lastProcessedTileNumber back to -1 lets the next estimate count from scratch.
    progressArray = null;
    lastProcessedTileNumber = -1;
    initProgress();
  }
  
  /**
   * Whether the task should reschedule itself before its next run.
   * This can happen:
   * 
   * 1. the task is being processed.
   * 2. the task is of pending status and scheduled.
   * 3. the task has been processed, but it repeats infinitely.
   * 
   * @return true if the task should reschedule itself before its next run, false otherwise.
   */
  public boolean shouldReschedule()
  {
    if ( (status == STATUS_BEING_PROCESSED) || 
         (status == STATUS_PENDING && schedule != null) ||
         (status == STATUS_FINISHED && isInfiniteRepetitive()) 
      )
      return true;
    else
      return false;
  }
  
  /**
   * Whether the task should be resumed from current position rather
   * than starting over. TaskScheduler checks this status to determine
   * whether a task should be resumed or not.
   * 
   * @return true if the task should be resumed from current position, false otherwise.
   */
  public boolean shouldResume()
  {
    if (status == STATUS_BEING_PROCESSED)
      return true;
    else
      return false;
  }
  
  /**
   * Whether a task should stop. A task should stop when its status is
   * STOPPED, PENDING, FAILED or FINISHED.
   *    
   * @return true if the task should stop.
   */
  public boolean shouldStop()
  {
    // This is true for every status except BEING_PROCESSED.
    return (status == STATUS_STOPPED ||
            status == STATUS_PENDING ||
            status == STATUS_FAILED ||
            status == STATUS_FINISHED
           );
  }
  
  /**
   * 
   * @return true if the task is being processed.
   */
  public boolean isBeingProcessed()
  {
    return status == STATUS_BEING_PROCESSED;
  }

  /**
   * 
   * @return true if the task has been processed.
   */
  public boolean isFinished()
  {
    return status == STATUS_FINISHED;
  }

  /**
   * 
   * @return true if the task has failed.
   */
  public boolean isFailed()
  {
    return status == STATUS_FAILED;
  }

  /**
   * 
   * @return true if the task has stopped.
   */
  public boolean isStopped()
  {
    return status == STATUS_STOPPED;
  }

  /**
   * 
   * @return true if the task is pending to run.
   */
  public boolean isPending()
  {
    return status == STATUS_PENDING;
  }

  /**
   * Tell whether the task is scheduled to run indefinitely.
   * 
   * @return if the task is scheduled to run indefinitely.
   */
  public boolean isInfiniteRepetitive()
  {
    // A positive interval with no positive duration means no stop trigger is registered, so the
    // task repeats forever.
    return (schedule != null && schedule.getDurationInMS() <= 0 &&
      schedule.getIntervalInMS() > 0);
  }
  
  /**
   * Set the last processed tile number and last updated time.
   */
  public void setLastUpdated()
  {
    lastUpdated = System.currentTimeMillis();
    lastProcessedTileNumber = getProcessedTileNumber();
  }
  
  /**
   * Tell whether the task status should be updated, i.e. more than
   * 10 seconds have passed since the last update.
   * @return true if the task status should be updated.
   */
  public boolean shouldUpdateStatus()
  {
    long updateInterval = System.currentTimeMillis() - lastUpdated;
    
    return updateInterval > 10000L;
  }
  
  /**
   * Set time cost per tile for the task.
   * 
   * @param t time cost for the latest tile.
   */
  public void setTimeCostPerTile(double t)
  {
    // The new sample is averaged with the previous value, each weighted one half. For example, a
    // previous value of 2 s and a sample of 1 s give 1.5 s.
    timePerTile = (t + timePerTile) / 2;
  }
  
  /**
   * Get time cost per tile for the task.
   * 
   * @return time cost per tile for the task.
   */
  public double getTimeCostPerTile()
  {
    return timePerTile;
  }
  
  /**
   * Update time costs for this task estimating.
   */
  protected void updateEstimates()
  {
    long tileNumberNow = getProcessedTileNumber();
    // A sample is taken only after more than 10 new tiles since setLastUpdated, so that a few
    // tiles do not skew the estimate. For example, 30,000 ms over 20 tiles gives 1.5 s, which
    // averages with 2 s to 1.75 s.
    if (status == STATUS_BEING_PROCESSED && tileNumberNow - lastProcessedTileNumber > 10)
    {
      setTimeCostPerTile((System.currentTimeMillis() - lastUpdated)/
                         (1000.0 * (tileNumberNow - lastProcessedTileNumber)));
    }
  }
  
  protected String getTypeString()
  {
    switch (type)
    {
      case TYPE_PREFETCH:
        return "PREFETCH";
      case TYPE_REFRESH:
        return "REFRESH";
      // An unknown type is written as CLEAR, while getTypeValue reads an unknown string as
      // REFRESH.
      default:
        return "CLEAR";
    }
  }
  
  public String getStatusString()
  {
    switch (status)
    {
      case STATUS_PENDING:
        return "PENDING";
      case STATUS_BEING_PROCESSED:
        return "BEING PROCESSED";
      case STATUS_STOPPED:
        return "STOPPED";
      case STATUS_FAILED:
        return "FAILED";
      // An unknown status is written as FINISHED, which matches the fallback in getStatusValue.
      default:
        return "FINISHED";
    }
  }
  
  protected String getProgressString()
  {
    // This returns an empty string when there is no progress.
    StringBuffer sb = new StringBuffer(300);
    
    if (progressArray != null)
    {
      sb.append("<task_progress>\n");
      for (int i=0; i < progressArray.length; i++)
        if (progressArray[i] != null)
          sb.append(progressArray[i].toXMLString()+"\n");
      sb.append("</task_progress>");
    }
    
    return sb.toString();
  }
  
  public String toXMLString()
  {
    StringBuffer sb = new StringBuffer(200);

    sb.append("<tile_admin_task id=\"" + id + "\"");
    sb.append(" type=\"" + getTypeString() + "\"");
    sb.append(" data_source=\"" + dataSource + "\"");
    sb.append(" map_tile_layer=\"" + tileLayerName + "\"");
    
    if (zoomLevels != null)
    {
      sb.append(" zoom_levels=\"");
      for (int i = 0; i < zoomLevels.length; i++)
      {
        if (i > 0)
          sb.append(",");
        sb.append(zoomLevels[i]);
      }
      sb.append("\"");
    }
    
    sb.append(">");
    
    if (bound != null)
    {
      sb.append("<bound>");
      try
      {
        sb.append(GML2.to_GMLGeometry(bound));
      }
      catch (Exception e)
      {
        // On failure the bound element is written empty.
        log.log(Level.WARNING, "Can not convert JGeometry to GML.");
      }
      sb.append("</bound>");
    }
    
    if (schedule != null)
    {
      sb.append(schedule.toXMLString());
    }
    if (progressArray != null)
    {
      sb.append(getProgressString());
    }
    sb.append("</tile_admin_task>");
    
    return sb.toString();
  }

  protected String getScheduleString()
  {
    if (schedule != null)
      return schedule.toXMLString();
    else
      return null;
  }
  
  private String getZoomLevelsString()
  {
    String zoom = "";
    
    if (zoomLevels != null && zoomLevels.length > 0)
    {
      for (int i = 0; i < zoomLevels.length; i++)
      {
        if (i > 0)
          zoom += ",";
        
        zoom += zoomLevels[i];
      }
    }
    
    return zoom;
  }

  private void readProgressString(String progressString)
  {
    if (progressString == null)
      return;
    
    MapCache cache = MCSServlet.server.getMapCacheByName(dataSource, tileLayerName);
    if (cache == null)
    {
      log.log(Level.SEVERE, "Map tile layer " + dataSource + "." + tileLayerName + 
              " not found!");
      return;
    }
    // This array is sized by the number of configured zoom levels and indexed by each entry's
    // zoomLevel. initProgress, by contrast, indexes by position in zoomLevels.
    progressArray = new TaskProgress[cache.config.getZoomLevels().getZoomLevelsCount()];
    
    try
    {
      // Only the first task_progress element is read, and only its zoom_level children.
      NodeList tps = ((XMLElement) oms.parse(progressString).getElementsByTagName("task_progress").item(0)).getChildrenByTagName("zoom_level");

      for (int j = 0; j < tps.getLength(); j++)
      {
        XMLElement e = (XMLElement) tps.item(j);
        TaskProgress tp = new TaskProgress(e);
        progressArray[tp.zoomLevel] = tp;
      }
    }
    catch (OMSException e)
    {
      log.log(Level.SEVERE, "Can not parse the following task progress, "+progressString);
      progressArray = null;
    }
  }
  
  private void readScheduleString(String scheduleString)
  {
    // A null string leaves schedule null, so the task runs immediately when it is scheduled.
    if (scheduleString == null)
      return;
    
    try
    {
      XMLElement eee = (XMLElement) oms.parse(scheduleString).getElementsByTagName("schedule").item(0);
      schedule = new TaskSchedule(eee);
    }
    catch (OMSException e)
    {
      log.log(Level.SEVERE, "Can not parse the following task schedule, "+scheduleString);
    }
    
  }

  private int getTypeValue(String typeString)
  {
    int t;
    if ("CLEAR".equalsIgnoreCase(typeString))
      t = TYPE_CLEAR;
    else if ("PREFETCH".equalsIgnoreCase(typeString))
      t = TYPE_PREFETCH;
    else
      t = TYPE_REFRESH;
    
    return t;
  }
  
  private int getStatusValue(String statusString)
  {
    int s;
    if ("PENDING".equalsIgnoreCase(statusString))
      s = STATUS_PENDING;
    else if ("BEING PROCESSED".equalsIgnoreCase(statusString))
      s = STATUS_BEING_PROCESSED;
    else if ("STOPPED".equalsIgnoreCase(statusString))
      s = STATUS_STOPPED;
    else if ("FAILED".equalsIgnoreCase(statusString))
      s = STATUS_FAILED;
    else
      s = STATUS_FINISHED;
    
    return s;
  }

  public static void setSubmittedBy()
  {
    try
    {
      TileAdminTask.submittedBy = InetAddress.getLocalHost().getHostName();
      return;
    }
    catch (UnknownHostException e)
    {
      log.log(Level.SEVERE, "Can not find local host address! " +
                            "Tile admin task scheduling is disabled.", e);
    }
  }
  
  /**
   * Get a list of zoom levels from a comma-separated string. 
   * 
   * @param s The string to be parsed.
   * @return an array of zoom levels. 
   */
  private int[] getZoomLevels(String s)
  {
    // Tokens are split on commas and spaces. Negative numbers and malformed tokens are dropped,
    // reversed ranges are swapped, and duplicates keep their first position. For example, "2, 5-3,
    // 4" gives [2, 3, 4, 5].
    StringTokenizer st = new StringTokenizer(s, ", ");
    ArrayList levels = new ArrayList(20);

    while (st.hasMoreTokens())
    {
      String s1 = st.nextToken().trim();
      int n = -1;
      
      try
      {
        n = Integer.parseInt(s1);
        if (n < 0)
          continue;
        addLevel(levels, n);
        continue;
      }
      catch (Exception e)
      {
        // Not a single number; try it as a range below.
      }
      
      // A token such as "3-" has no second part, so n3 stays -1 and the token is dropped.
      String[] n1 = s1.split("-");
      int n2 = -1;
      int n3 = -1;
      try
      {
        n2 = Integer.parseInt(n1[0]);
      }
      catch (Exception e)
      {
        // Ignore this exception.
      }
      try
      {
        n3 = Integer.parseInt(n1[1]);
      }
      catch (Exception e)
      {
        // Ignore this exception.
      }
      
      if (n2 >= 0 && n3 >= 0)
      {
        if (n2 > n3)
        {
          n = n2;
          n2 = n3;
          n3 = n;
        }
        for (int i = n2; i <= n3; i++)
        {
          addLevel(levels, i);
        }
      }
    }

    int[] result = null;
    if (levels != null)
    {
      Object[] zs = levels.toArray();
      result = new int[zs.length];
      for (int i = 0; i < zs.length; i++)
        result[i] = ((Integer)zs[i]).intValue();
    }
    
    return result;
  }

  private void addLevel(ArrayList list, int zoomLevel)
  {
    boolean exist = false;
    for (int i = 0; i < list.size(); i++)
    {
      if (zoomLevel == ((Integer)list.get(i)).intValue())
      {
        exist = true;
        break;
      }
    }
    
    if (!exist)
      list.add(new Integer(zoomLevel));
  }
  
  /**
   * Initialize task progress for each zoom level.
   */
  private void initProgress() throws OMSException
  {
    // This skips work when progress was restored or already computed, when no zoom levels are
    // given, or when no cache exists.
    if (progressArray != null || zoomLevels == null || cache == null)
      return;
    
    progressArray = new TaskProgress[zoomLevels.length];

    double[] m = null;
    
    if (bound != null)
      m = bound.getMBR(); 
    else
    {
      m = new double[4];
      m[0] = cache.config.coordinateSystem.minX;
      m[1] = cache.config.coordinateSystem.minY;
      m[2] = cache.config.coordinateSystem.maxX;
      m[3] = cache.config.coordinateSystem.maxY;
    }
    
    double w = m[2] - m[0];
    double h = m[3] - m[1];

    for (int i = 0; i < progressArray.length; i++)
    {
      // Calculate how many tiles are needed.
      ZoomLevelDefinition zLevel = cache.config.zoomLevels.getZoomLevel(zoomLevels[i]);
      if (zLevel == null)
      {
        throw new OMSException("Invalid zoom level: " + zoomLevels[i] + ".");
      }
      
      // Tile indices are counted from the grid origin (minX, minY) and truncated. The count is
      // inclusive: with tileWidth 100, x from 150 to 420 gives startX 1 and endX 4, which is 4
      // columns.
      long startX = (long)((m[0] - cache.config.coordinateSystem.minX)/zLevel.tileWidth);
      long endX = (long)((m[2] - cache.config.coordinateSystem.minX)/zLevel.tileWidth);
      long startY = (long)((m[1] - cache.config.coordinateSystem.minY)/zLevel.tileHeight);
      long endY = (long)((m[3] - cache.config.coordinateSystem.minY)/zLevel.tileHeight);
      
      progressArray[i] = new TaskProgress(zoomLevels[i], 
                                          (endX-startX+1)*(endY-startY+1), 0);
    }
  }
}
