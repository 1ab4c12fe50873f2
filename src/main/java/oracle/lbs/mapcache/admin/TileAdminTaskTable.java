/*
 * Indexes the server's tile admin tasks by id in insertion order and keeps a list of the tasks
 * that were active when added. Every public method synchronizes on the table. removeDataSource
 * marks still-active tasks stopped and drops them itself, whereas removeTileLayer hands each
 * matching task to TileAdminTaskManager.removeTask.
 */
package oracle.lbs.mapcache.admin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.lbs.mapserver.core.OMSException;

/**
 * The tile admin tasks of the server by id, and the active ones (not stopped, failed or done):
 * those of a layer or data source taken out of the table are stopped.
 */
public class TileAdminTaskTable
{
  private LinkedHashMap tasks = new LinkedHashMap();
  private ArrayList activeTasks = new ArrayList();

  public synchronized void addTask(TileAdminTask task)
  {
    tasks.put(new Long(task.id), task);
    // Activity is judged only at insertion; later status changes leave the list alone until
    // removeFromActiveTaskList or removeTask.
    if (!task.isFinished() && !task.isFailed() && !task.isStopped())
      activeTasks.add(task);
  }

  public synchronized TileAdminTask getTask(long id)
  {
    return (TileAdminTask) tasks.get(new Long(id));
  }

  /** The layer's tasks, or null when it has none. */
  public synchronized TileAdminTask[] getTasksForTileLayer(String dataSource, String layer)
  {
    ArrayList l = new ArrayList();
    for (Iterator i = tasks.values().iterator(); i.hasNext(); )
    {
      TileAdminTask t = (TileAdminTask) i.next();
      if (t.dataSource.equalsIgnoreCase(dataSource) && t.tileLayerName.equalsIgnoreCase(layer))
        l.add(t);
    }
    // Names match case-insensitively; the result is null rather than an empty array, so callers
    // must check for null.
    return l.isEmpty() ? null : (TileAdminTask[]) l.toArray(new TileAdminTask[l.size()]);
  }

  public synchronized void removeDataSource(String dataSource)
  {
    // Copies the values first because stopAndRemove deletes from the map inside the loop, which
    // would break iteration over the live view.
    TileAdminTask[] l = (TileAdminTask[]) tasks.values().toArray(new TileAdminTask[tasks.size()]);
    for (int i = 0; i < l.length; i++)
      if (l[i].dataSource.equalsIgnoreCase(dataSource))
        stopAndRemove(l[i]);
  }

  public synchronized void removeTileLayer(String dataSource, String layer) throws OMSException
  {
    // Calls into TileAdminTaskManager while still holding this table's lock.
    TileAdminTask[] l = getTasksForTileLayer(dataSource, layer);
    for (int i = 0; l != null && i < l.length; i++)
      TileAdminTaskManager.removeTask(l[i]);
  }

  private void stopAndRemove(TileAdminTask task)
  {
    // Only tasks still in the active list get STATUS_STOPPED; finished or failed ones keep their
    // status.
    if (activeTasks.contains(task))
      task.setStatus(TileAdminTask.STATUS_STOPPED);
    removeTask(task);
  }

  public synchronized void removeTask(TileAdminTask task)
  {
    tasks.remove(new Long(task.id));
    activeTasks.remove(task);
  }

  public synchronized void removeFromActiveTaskList(TileAdminTask task)
  {
    activeTasks.remove(task);
  }
}
