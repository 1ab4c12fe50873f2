package oracle.lbs.mapcache.admin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * The scheduler's job for a tile admin task: "start" runs it (from where it was suspended, or
 * anew when it had done all its tiles), "stop" suspends it until the next start.
 */
public class TaskJob implements Job
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);

  public void execute(JobExecutionContext context) throws JobExecutionException
  {
    TileAdminTask task = (TileAdminTask) context.getJobDetail().getJobDataMap().get("task");
    String operation = context.getJobDetail().getJobDataMap().getString("operation");
    try
    {
      if ("stop".equals(operation))
      {
        if (task.isBeingProcessed())
          TileAdminTaskManager.suspendTask(task);
      }
      else if (task.isPending() || task.isFinished())
        TileAdminTaskManager.runTask(task, task.getProcessedTileNumber() >= task.getTotalTileNumber());
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "Scheduled tile admin task " + task.id + " not " + operation + "ed.", e);
    }
  }
}
