package oracle.lbs.mapcache.admin;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapcache.MapCacheRequest;
import oracle.lbs.mapserver.core.OMSException;
import oracle.lbs.mapserver.oms;
import oracle.mapviewer.share.util.LogFactory;
import oracle.spatial.geometry.JGeometry;

/**
 * Administrator for cache seeding and updating tasks.
 */
public class TileAdminTaskManager {
	
	private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
	
	protected static TileAdminTaskTable taskTable = new TileAdminTaskTable();	
	protected static TaskScheduler scheduler = new TaskScheduler();
	private static Hashtable tasksViewTable = new Hashtable();
	
	public static void loadTasks () {
		TileAdminTask.setSubmittedBy();
		//no submitting user is known, so no tasks can be loaded
		if (TileAdminTask.submittedBy == null) {
			return;
		}
		
		try {
			String[] dataSources = oms.server.listDataSourceNames();
			if (dataSources != null) {
				for (int i = 0; i < dataSources.length; i++) {
					// Drop this data source's old entries first, so a reload does not duplicate
					// them; if loading then fails, its tasks stay removed.
					taskTable.removeDataSource(dataSources[i]);
					try {
						DBAdminTaskUtil.loadTasksFromDataSource(dataSources[i]);
						// Keyed in upper case so that tasksViewExists matches the data source name
						// regardless of case; a data source that failed to load is never recorded.
						tasksViewTable.put(dataSources[i].toUpperCase(), dataSources[i]);
					} catch (OMSException ex) {
					}
				}
			}			
		} catch (OMSException e) {			
			log.log(Level.SEVERE, "Failed to list data source names; no admin tasks were loaded.", e);
		}
	}
	
	public static TileAdminTask[] getTasksForTileLayer (final String dataSource, final String tileLayer) {
		// Either name being null returns null, not an empty array.
		if (dataSource == null || tileLayer == null) {
			return null;
		}
		
		return taskTable.getTasksForTileLayer(dataSource, tileLayer);
	}
	
	/**
	 * Creates a new task, stores it and hands it to the scheduler.
	 * 
	 * @return TileAdminTask
	 * @throws OMSException
	 */
	public static TileAdminTask createNewTask (int taskType, String dataSource, String tileLayer, String tag, JGeometry mbr, int[] levels, TaskSchedule schedule) throws OMSException {
		TileAdminTask task = new TileAdminTask (taskType, dataSource, tileLayer, tag, mbr, levels, schedule);
		addNewTask(task);
		
		return task;
	}
	
	/**
	 * Creates a new task from the given request, stores it and hands it to the scheduler.
	 *
	 * @return TileAdminTask
	 * @throws OMSException
	 */
	public static TileAdminTask createNewTask (MapCacheRequest request) throws OMSException {
		TileAdminTask task = new TileAdminTask(request);
		addNewTask(task);
		
		return task;
	}
	
	public static TileAdminTask getTask (long taskId) {
		return taskTable.getTask(taskId);
	}
	
	public static boolean resumeTask (TileAdminTask task) throws OMSException {
		if (task.isFinished() || task.isFailed()) {
			//a finished or failed task is not resumed
			return true;
		}
		
		// STATUS_BEING_PROCESSED is set only for unscheduled tasks and is not written to the table here.
		// Scheduled tasks are stored before they are rescheduled.
		if (task.schedule == null) {
			task.setStatus(TileAdminTask.STATUS_BEING_PROCESSED);
		} else {
			task.setStatus(TileAdminTask.STATUS_PENDING);
			
			//a repetitive task that has processed all its tiles starts over
			if(task.isInfiniteRepetitive()){
				// A repeating task whose processed count has reached the total is reset, so it
				// does not resume with nothing left to do.
				if (task.getTotalTileNumber() <= task.getProcessedTileNumber()) {
					task.reset();
				}
			}
			updateTask(task);
		}
		
		scheduler.scheduleTask(task);
		return true;
	}
	
	public static boolean resumeTask (long taskId) throws OMSException {
		TileAdminTask task =getTask(taskId); 
		if (task == null) {
			return false;
		}
		
		return resumeTask(task);
	}

	/**
	 * Resets the task, stores it and schedules it again.
	 */
	public static boolean restartTask (TileAdminTask task) throws OMSException {
		task.reset();
		task.setStatus(TileAdminTask.STATUS_PENDING);
		updateTask(task);
		
		scheduler.scheduleTask(task);
		return true;
	}
	
	public static boolean restartTask (long taskId) throws OMSException {
		TileAdminTask task =getTask(taskId); 
		if (task == null) {
			return false;
		}
		
		return restartTask(task);
	}
	
	public static boolean stopTask (TileAdminTask task) throws OMSException {
		return stopTask (task, true);
	}
	
	public static boolean stopTask (long taskId) throws OMSException {
		TileAdminTask task =getTask(taskId); 
		if (task == null) {
			return false;
		}
		
		return stopTask(task);
	}
	
	/**
	 * Stops the specified task if it is being processed before removing it.
	 */
	public static boolean removeTask (TileAdminTask task) throws OMSException {
		try {
			// Pass false so that no update is written for a row that is about to be deleted. If
			// the delete fails, the task is already stopped in memory but stays in the table.
			stopTask(task, false);
			DBAdminTaskUtil.deleteTask(task);
			taskTable.removeTask(task);
			return true;
		} catch (SQLException ex) {
			throw new OMSException("Failed to delete the task from USER_SDO_TILE_ADMIN_TASKS!", ex);
		}
	}
	
	public static boolean removeTask (long taskId) throws OMSException {
		TileAdminTask task =getTask(taskId); 
		if (task == null) {
			return false;
		}
		
		return removeTask(task);
	}
	
	/**
	 * Removes all tasks defined for the given tileLayer.
	 */
	public static void removeTasksForTileLayer (String dataSource, String tileLayer) throws OMSException {
		taskTable.removeTileLayer(dataSource, tileLayer);
	}
	
	/**
	 * Resets all tasks defined for the given tileLayer.
	 */
	public static void resetTasksForTileLayer (String dataSource, String tileLayer) throws OMSException {
		TileAdminTask[] tasks = taskTable.getTasksForTileLayer(dataSource, tileLayer);
		if (tasks == null) {
			return;
		}
		
		for (int i = 0; i < tasks.length; i++) {
			// Each task is stopped, with the table updated, before the in-memory reset.
			stopTask(tasks[i]);
			tasks[i].reset();
		}
	}
	
	/**
	 * Removes all tasks defined for the given dataSource.
	 */
	public static void removeTasksForDataSource (String dataSource) throws OMSException {
		taskTable.removeDataSource(dataSource);
	}
	
	/**
	 * Update the task in the table
	 */
	public synchronized static void updateTask (TileAdminTask task) throws OMSException {
		try {
			// Estimates are refreshed before the write. The last-updated time is set only after
			// the write succeeds.
			task.updateEstimates();
			DBAdminTaskUtil.updateTask(task);
			task.setLastUpdated();
		} catch (SQLException ex) {
			throw new OMSException ("Failed to update USER_SDO_TILE_ADMIN_TASKS!", ex);
		}
	}
	
	/**
	 * Stops the task if it is being processed, and resets it.
	 */
	private static void resetTask (TileAdminTask task) throws OMSException {
		stopTask(task);
		task.reset();
	}
	
	/**
	 * Starts the task in its own runner without adding it to the scheduler.
	 * 
	 * @param task
	 * @param resetFirst If true, the task will be reset first.
	 * 
	 * @return boolean
	 */
	protected static boolean runTask (TileAdminTask task, boolean resetFirst) throws OMSException {
		if (resetFirst) {
			task.reset();
		}
		
		// The runner starts before the update, so a failed update throws after the task is already
		// running.
		new AdminRunner(task).start();
		updateTask(task);
		
		return true;
	}
	
	/**
	 * If the task is being processed or pending, or is a finished infinitely repetitive task, stop it.
	 * 
	 * @param task
	 * @param updateTable
	 * @return boolean
	 */
	protected static boolean stopTask (TileAdminTask task, boolean updateTable) throws OMSException {
		// Only pending or running tasks, and finished tasks that repeat forever, change status;
		// any other task is left as it is and true is still returned.
		if (task.isBeingProcessed() || task.isPending()) {
			task.setStatus(TileAdminTask.STATUS_STOPPED);
			if (updateTable) {
				updateTask(task);
			}
		} else {
			if (task.isFinished() && task.isInfiniteRepetitive()) {
				task.setStatus(TileAdminTask.STATUS_STOPPED);
				if (updateTable) {
					updateTask(task);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Sets the task status and stores the task.
	 * 
	 * @param task
	 * @return boolean
	 */
	protected static boolean suspendTask (TileAdminTask task) throws OMSException {
		task.setStatus(TileAdminTask.STATUS_PENDING);
		updateTask(task);
		return true;
	}
	
	/**
	 * The row is inserted first; if the insert fails, the task is neither kept in memory nor
	 * scheduled.
	 */
	private synchronized static void addNewTask (TileAdminTask task) throws OMSException {
		try {
			DBAdminTaskUtil.insertTask(task);
		} catch (SQLException ex) {
			throw new OMSException ("Failed to insert the task into USER_SDO_TILE_ADMIN_TASKS!", ex);
		}
		taskTable.addTask(task);
		scheduler.scheduleTask(task);
	}
	
	protected static boolean tasksViewExists (String dataSource) {
		// dataSource must not be null.
		return (tasksViewTable.get (dataSource.toUpperCase()) != null);
	}
}
