/*
 * Wraps the default Quartz scheduler to run tile admin tasks at their scheduled times. The
 * constructor starts the scheduler and records whether that worked. scheduleTask runs an
 * unscheduled task at once through TileAdminTaskManager. Otherwise it registers a start job and,
 * for a repeating task with a duration, a stop job; each job's data map carries the task and an
 * operation name. Trigger names are built from the task id, and unscheduleTask removes triggers by
 * those same names.
 */
package oracle.lbs.mapcache.admin;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.util.LogFactory;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * TaskScheduler using the Quartz scheduler to run TileAdminTasks.
 *
 */
class TaskScheduler
{
  Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  Scheduler scheduler = null;
  /**
   * Set to false if getting or starting the scheduler throws; isStarted reports this flag to
   * callers.
   */
  boolean valid = true;

  public TaskScheduler()
  {
    try
    {
      scheduler = StdSchedulerFactory.getDefaultScheduler();
      scheduler.start();
    }
    catch (Exception e)
    {
      valid = false;
      log.log(Level.WARNING, "Failed to start scheduler!", e);
    }
  }

  public boolean isStarted()
  {
    return valid;
  }

  public void scheduleTask(TileAdminTask task) throws OMSException
  {
    if (task.schedule == null)
    {
      // shouldResume is true only while the task is being processed, so runTask gets false in that
      // case and true otherwise.
      if (task.shouldResume())
        TileAdminTaskManager.runTask(task, false);
      else
        TileAdminTaskManager.runTask(task, true);

      return;
    }

    // Removing earlier triggers first frees their names, so scheduling the same task again
    // replaces them; a schedule with no start time is left with no triggers.
    unscheduleTask(task);
    if (task.schedule.startTime == null)
      return;

    try
    {
      if (task.schedule.getIntervalInMS() > 0)
      {
        JobDetail jobDetail = new JobDetail("startJob" + task.id, null, TaskJob.class);
        jobDetail.getJobDataMap().put("task", task);
        jobDetail.getJobDataMap().put("operation", "start");
        SimpleTrigger trigger = new SimpleTrigger("startTrigger" + task.id,
                                                  null, task.schedule.startTime, null,
                                                  SimpleTrigger.REPEAT_INDEFINITELY,
                                                  task.schedule.getIntervalInMS());
        scheduler.scheduleJob(jobDetail, trigger);

        // Example: with interval 24h and duration 2h, start fires at startTime, startTime+24h, and
        // so on, while stop fires at startTime+2h, startTime+26h, and so on.
        if (task.schedule.getDurationInMS() > 0)
        {
          jobDetail = new JobDetail("stopJob" + task.id, null, TaskJob.class);
          jobDetail.getJobDataMap().put("task", task);
          jobDetail.getJobDataMap().put("operation", "stop");
          trigger = new SimpleTrigger("stopTrigger" + task.id,
                                                    null,
                                                    new Date(task.schedule.startTime.getTime() +
                                                      task.schedule.getDurationInMS()),
                                                    null,
                                                    SimpleTrigger.REPEAT_INDEFINITELY,
                                                    task.schedule.getIntervalInMS());
          scheduler.scheduleJob(jobDetail, trigger);
        }
      }
      else
      {
        // The task does not have a repeat interval, so run it once.
        JobDetail jobDetail = new JobDetail("startJob" + task.id, null, TaskJob.class);
        jobDetail.getJobDataMap().put("task", task);
        jobDetail.getJobDataMap().put("operation", "start");
        SimpleTrigger trigger = new SimpleTrigger("startTrigger" + task.id,
                                                  null, task.schedule.startTime, null,
                                                  0, 0);
        scheduler.scheduleJob(jobDetail, trigger);
      }
    }
    catch (Exception e)
    {
      // Failures are logged rather than thrown, so callers get no exception when scheduling fails.
      log.log(Level.SEVERE, "Failed to schedule a task." + task.toXMLString(), e);
    }
  }

  /**
   * The trigger names here must match those built in scheduleTask. The start trigger (of a
   * one-time schedule too) is removed, so the task can be scheduled again. Each removal has its own
   * try, so a failure on the start trigger still lets the stop trigger be removed.
   */
  public void unscheduleTask(TileAdminTask task)
  {
    // A task with no schedule is run directly by scheduleTask and has no triggers to remove.
    if (task.schedule == null)
    {
      return;
    }

    try
    {
      scheduler.unscheduleJob("startTrigger" + task.id, null);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Unable to unschedule task for trigger startTrigger" + task.id, e);
    }

    try
    {
      scheduler.unscheduleJob("stopTrigger" + task.id, null);
    }
    catch (Exception e)
    {
      log.log(Level.SEVERE, "Unable to unschedule task for trigger stopTrigger" + task.id, e);
    }
  }
}
