package oracle.sdovis.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sdovis.ds.AbstractDBDataSource;
import oracle.sdovis.ds.DSManager;
import oracle.sdovis.ds.DSUtil;

/**
 * Base of the classes that map rows of a metadata table (styles, themes, maps) to fields.
 * A query takes a connection from the data source when none is open; closeQuery and close give
 * it back. next() copies the current row into the subclass fields through updateLocalData.
 */
public abstract class DBTable
{
  protected String mDataSource;
  protected String mTableName;
  /** the database user (schema) of the data source, upper case */
  protected String mUser;
  protected Connection mConnection;
  protected ResultSet mResultSet;
  protected PreparedStatement mInsertStatement;
  protected PreparedStatement mDeleteStatement;
  protected PreparedStatement mUpdateStatement;
  private Statement mQueryStatement;

  public DBTable(String dataSource, String tableName)
  {
    mDataSource = dataSource;
    mTableName = tableName;
    Object ds = DSManager.get(dataSource);
    if (ds instanceof AbstractDBDataSource)
    {
      String user = ((AbstractDBDataSource) ds).getUser();
      mUser = (user == null) ? null : user.toUpperCase();
    }
  }

  public abstract int insert() throws SQLException;
  public abstract int update() throws SQLException;
  public abstract int delete() throws SQLException;

  protected abstract void initInsertStatement() throws SQLException;
  protected abstract void initDeleteStatement() throws SQLException;
  protected abstract void initUpdateStatement() throws SQLException;

  /** Copies the current row of mResultSet into the fields. */
  protected abstract void updateLocalData() throws SQLException;

  public void query(String sql) throws SQLException
  {
    if (mConnection == null)
      mConnection = DSUtil.getDBConnection(mDataSource, null);
    mQueryStatement = mConnection.createStatement();
    mResultSet = mQueryStatement.executeQuery(sql);
  }

  /** The statement must belong to mConnection; the caller closes it. */
  public void query(PreparedStatement stmt) throws SQLException
  {
    mResultSet = stmt.executeQuery();
  }

  public boolean next() throws SQLException
  {
    if (mResultSet == null || !mResultSet.next())
      return false;
    updateLocalData();
    return true;
  }

  /** Closes the result set of the last query and gives the connection back. */
  public void closeQuery() throws SQLException
  {
    try
    {
      if (mResultSet != null)
        mResultSet.close();
      if (mQueryStatement != null)
        mQueryStatement.close();
    }
    finally
    {
      mResultSet = null;
      mQueryStatement = null;
      closeConnection();
    }
  }

  /** Closes the query, the prepared statements and the connection. */
  public void close() throws SQLException
  {
    try
    {
      closeQuery();
    }
    finally
    {
      mInsertStatement = closeStatement(mInsertStatement);
      mDeleteStatement = closeStatement(mDeleteStatement);
      mUpdateStatement = closeStatement(mUpdateStatement);
      closeConnection();
    }
  }

  private static PreparedStatement closeStatement(PreparedStatement ps)
  {
    try
    {
      if (ps != null)
        ps.close();
    }
    catch (SQLException e)
    {
    }
    return null;
  }

  private void closeConnection() throws SQLException
  {
    if (mConnection != null)
    {
      // statements prepared on this connection cannot be used after it is gone
      mInsertStatement = closeStatement(mInsertStatement);
      mDeleteStatement = closeStatement(mDeleteStatement);
      mUpdateStatement = closeStatement(mUpdateStatement);
      Connection c = mConnection;
      mConnection = null;
      c.close();
    }
  }
}
