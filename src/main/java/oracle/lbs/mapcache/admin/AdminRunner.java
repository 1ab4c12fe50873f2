package oracle.lbs.mapcache.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.MCSServlet;
import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.util.LogFactory;

/**
 * Runs a tile admin task (clear, prefetch or refresh its tiles) on a thread of its own. The task
 * is being processed from the runner's creation; it is finished when the run was not stopped,
 * failed when it threw.
 */
class AdminRunner extends Thread
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  private TileAdminTask task;

  AdminRunner(TileAdminTask task)
  {
    this.task = task;
    task.setStatus(TileAdminTask.STATUS_BEING_PROCESSED);
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      switch (task.type)
      {
        case TileAdminTask.TYPE_PREFETCH:
          MCSServlet.server.prefetchCache(task);
          break;
        case TileAdminTask.TYPE_REFRESH:
          MCSServlet.server.refreshCache(task);
          break;
        default:
          MCSServlet.server.clearCache(task);
      }
      if (task.isBeingProcessed())
        task.setStatus(TileAdminTask.STATUS_FINISHED);
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Tile admin task " + task.id + " failed.", e);
      task.setStatus(TileAdminTask.STATUS_FAILED);
    }
    try
    {
      TileAdminTaskManager.updateTask(task);
    }
    catch (OMSException e)
    {
      log.log(Level.WARNING, e.getMessage(), e);
    }
  }
}
