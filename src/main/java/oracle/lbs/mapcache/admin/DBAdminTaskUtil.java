/*
 * Persists tile admin tasks as rows of USER_SDO_TILE_ADMIN_TASKS in each task's data source and
 * reloads them for this host. loadTasksFromDataSource reads the rows in id order, rebuilds each
 * TileAdminTask, adds it to TileAdminTaskManager.taskTable and schedules it when it asks to be
 * rescheduled. insertTask, updateTask and deleteTask all go through execute, which binds the task
 * id last and does nothing when the view is missing. Loading and inserting share one id counter,
 * so ids given after a load exceed the loaded ones.
 */
package oracle.lbs.mapcache.admin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.lbs.mapserver.core.MSBundle;
import oracle.lbs.mapserver.core.OMSException;
import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.ds.DSUtil;
import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * Keeps the tile admin tasks in USER_SDO_TILE_ADMIN_TASKS of the layer's data source (when the
 * data source has it): one row per task, of the host that submitted it. Task ids are unique in
 * the server.
 */
public class DBAdminTaskUtil
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.MAPCACHE_SERVER);
  /**
   * Next id to hand out; it is changed only inside the synchronized newId, so loading and
   * inserting never return the same number.
   */
  private static long nextId = 1;

  /** Loads the data source's tasks of this host into the task table, scheduling those due. */
  public static void loadTasksFromDataSource(String dataSource) throws OMSException
  {
    Connection conn = null;
    try
    {
      conn = DSUtil.getDBConnection(dataSource, null);
      PreparedStatement ps = conn.prepareStatement(
        "select ID, TYPE, DESCRIPTION, TILE_LAYER, BOUND, ZOOM_LEVELS, SCHEDULE, STATUS, PROGRESS " +
        "from USER_SDO_TILE_ADMIN_TASKS where SUBMITTED_BY = ? order by ID");
      // Only rows whose SUBMITTED_BY equals this host's TileAdminTask.submittedBy are loaded.
      ps.setString(1, TileAdminTask.submittedBy);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
      {
        long id = rs.getLong(1);
        // Pushes the counter past this row's id: with nextId 1 and id 5 it becomes 6, returns 6,
        // and leaves 7 for the next insert.
        newId(id);
        Object bound = rs.getObject(5);
        String levels = rs.getString(6);
        // ZOOM_LEVELS is a comma list such as "3, 5", giving {3, 5}; null gives an empty array,
        // and a non-numeric token throws out of the whole method, outside the per-row catch.
        StringTokenizer st = new StringTokenizer(levels == null ? "" : levels, ",");
        int[] zoomLevels = new int[st.countTokens()];
        for (int i = 0; i < zoomLevels.length; i++)
          zoomLevels[i] = Integer.parseInt(st.nextToken().trim());
        try
        {
          // Any exception while building or scheduling this task skips only this row with a
          // warning; the loop goes on.
          TileAdminTask task = new TileAdminTask(id, rs.getString(2), TileAdminTask.submittedBy,
                                                 rs.getString(3), dataSource, rs.getString(4),
                                                 bound == null ? null : JGeometry.load((STRUCT) bound),
                                                 zoomLevels, rs.getString(7), rs.getString(8),
                                                 rs.getString(9));
          TileAdminTaskManager.taskTable.addTask(task);
          if (task.shouldReschedule())
            TileAdminTaskManager.scheduler.scheduleTask(task);
        }
        catch (Exception e)
        {
          log.log(Level.WARNING, "Tile admin task " + id + " of " + dataSource + " not loaded: " + e.getMessage());
        }
      }
      rs.close();
      ps.close();
    }
    catch (SQLException e)
    {
      // SQL failures are wrapped with message MAPVIEWER-06018 and the data source name.
      throw new OMSException(MSBundle.getMsg("MAPVIEWER-06018") + "(" + dataSource + ")", e);
    }
    finally
    {
      close(conn);
    }
  }

  /**
   * Returns at least used + 1; inserts pass 0, so they just take the current counter.
   */
  private static synchronized long newId(long used)
  {
    nextId = Math.max(nextId, used + 1);
    return nextId++;
  }

  /** Gives the task its id and inserts its row. */
  public static void insertTask(TileAdminTask task) throws SQLException
  {
    // The id is set before execute because execute binds task.id as the last parameter; it is
    // consumed even when the view is missing.
    task.id = newId(0);
    // Joins levels in the same comma format load parses; a null array stores "".
    String levels = "";
    for (int i = 0; task.zoomLevels != null && i < task.zoomLevels.length; i++)
      levels += (i > 0 ? "," : "") + task.zoomLevels[i];
    execute(task, "insert into USER_SDO_TILE_ADMIN_TASKS (TYPE, SUBMITTED_BY, DESCRIPTION, TILE_LAYER, " +
            "BOUND, ZOOM_LEVELS, SCHEDULE, STATUS, PROGRESS, ID) values (?,?,?,?,?,?,?,?,?,?)",
            new Object[] { task.getTypeString(), TileAdminTask.submittedBy, task.description,
                           task.tileLayerName, task.bound, levels, task.getScheduleString(),
                           task.getStatusString(), task.getProgressString() });
  }

  public static void updateTask(TileAdminTask task) throws SQLException
  {
    execute(task, "update USER_SDO_TILE_ADMIN_TASKS set SCHEDULE=?, STATUS=?, PROGRESS=? where ID=?",
            new Object[] { task.getScheduleString(), task.getStatusString(), task.getProgressString() });
  }

  public static void deleteTask(TileAdminTask task) throws SQLException
  {
    // With no values the id binds to placeholder 1, the only one.
    execute(task, "delete from USER_SDO_TILE_ADMIN_TASKS where ID=?", new Object[0]);
  }

  /** Runs the statement with the values and the task's id (last). */
  private static void execute(TileAdminTask task, String sql, Object[] values) throws SQLException
  {
    // Without the view the statement is skipped silently.
    if (!TileAdminTaskManager.tasksViewExists(task.dataSource))
      return;
    Connection conn = DSUtil.getDBConnection(task.dataSource, null);
    try
    {
      PreparedStatement ps = conn.prepareStatement(sql);
      for (int i = 0; i < values.length; i++)
        if (values[i] instanceof JGeometry)
          ps.setObject(i + 1, JGeometry.store((JGeometry) values[i], conn));
        else
          ps.setObject(i + 1, values[i]);
      // The id goes at position values.length + 1, so every statement must have its ID placeholder
      // last.
      ps.setLong(values.length + 1, task.id);
      ps.executeUpdate();
      ps.close();
      conn.commit();
    }
    finally
    {
      close(conn);
    }
  }

  /**
   * Any close exception is ignored, including the one from a null connection when getDBConnection
   * failed, so it cannot replace the exception already thrown.
   */
  private static void close(Connection conn)
  {
    try
    {
      conn.close();
    }
    catch (Exception e)
    {
    }
  }
}
