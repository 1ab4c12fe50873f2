/*
 * Stands in for the vendor JDBC driver's connection, statement and result set classes (the
 * database stand-in, see README): java.lang.reflect.Proxy wrappers that implement the
 * oracle.jdbc interfaces over H2's objects. Statements pass through SqlAdapter; result sets
 * hand out oracle.sql CLOB, BLOB and STRUCT values; the metadata reports release 11.2; a lock
 * wait that times out is error 54.
 */
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleSavepoint;
import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

import org.h2.api.ErrorCode;

/**
 * Unlike the vendor's driver, which implements these interfaces in its own classes, every object
 * here is one dynamic proxy handler over an H2 object that dispatches by the wrapped object's
 * type; any call it does not intercept goes straight to H2 with proxy arguments unwrapped to their
 * H2 targets, so behaviour outside the handled methods is H2's.
 */
public final class OracleProxy implements InvocationHandler {
  /** Gives a physical connection back (to its cache, or closes it) when the wrapper closes. */
  public interface Release {
    void release(Connection physical) throws SQLException;
  }

  private final Object target;
  private final Connection h2;     // the physical connection
  private Object self;             // the proxy of this handler
  private Object owner;            // statement/connection proxy that made a statement or result set
  private Release release;         // connections only
  private boolean closed;
  private String proxyUser;
  private int hidden;              // trailing columns the adapter added (statements, result sets)
  private int batchSize = 1, queued;

  private OracleProxy(Object target, Connection h2) {
    this.target = target;
    this.h2 = h2;
  }

  private static Object make(OracleProxy h, Class<?> iface) {
    h.self = Proxy.newProxyInstance(OracleProxy.class.getClassLoader(), new Class<?>[] { iface }, h);
    return h.self;
  }

  /** An OracleConnection over an H2 connection; closing it calls release. */
  public static OracleConnection connection(Connection h2, Release release) {
    OracleProxy h = new OracleProxy(h2, h2);
    h.release = release;
    return (OracleConnection) make(h, OracleConnection.class);
  }

  private Object child(Object t, Class<?> iface, int hidden) {
    OracleProxy h = new OracleProxy(t, h2);
    h.owner = self;
    h.hidden = hidden;
    return make(h, iface);
  }

  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
    String name = m.getName();
    int n = args == null ? 0 : args.length;
    if (name.equals("equals"))
      return proxy == args[0];
    if (name.equals("hashCode"))
      return System.identityHashCode(proxy);
    if (name.equals("toString"))
      return "stand-in over " + target;
    if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy))
      return proxy;
    if (name.equals("isWrapperFor") && ((Class<?>) args[0]).isInstance(proxy))
      return true;
    if (target instanceof Connection)
      return connection(name, m, args, n);
    if (target instanceof Statement)
      return statement(name, m, args, n);
    if (target instanceof ResultSet)
      return resultSet(name, m, args, n);
    if (target instanceof ResultSetMetaData)
      return metaData(name, m, args);
    if (target instanceof DatabaseMetaData)
      return databaseMetaData(name, m, args);
    return call(m, args);
  }

  /** The stand-in answers as release 11.2 of the vendor's database, whose SQL the code uses. */
  private Object databaseMetaData(String name, Method m, Object[] args) throws Throwable {
    switch (name) {
      case "getDatabaseMajorVersion":
        return 11;
      case "getDatabaseMinorVersion":
        return 2;
      case "getDatabaseProductVersion":
        return "Release 11.2.0.0.0 (stand-in: H2 " + call(m, args) + ")";
      case "getConnection":
        return owner;
      default:
        return call(m, args);
    }
  }

  private Object call(Method m, Object[] args) throws Throwable {
    if (args != null)
      for (int i = 0; i < args.length; i++)
        if (args[i] != null && Proxy.isProxyClass(args[i].getClass())
            && Proxy.getInvocationHandler(args[i]) instanceof OracleProxy)
          args[i] = ((OracleProxy) Proxy.getInvocationHandler(args[i])).target;
    try {
      return m.invoke(target, args);
    } catch (InvocationTargetException e) {
      // a row lock not granted in time is the vendor's error 54 (resource busy)
      if (e.getCause() instanceof SQLException && ((SQLException) e.getCause()).getErrorCode() == ErrorCode.LOCK_TIMEOUT_1)
        throw new SQLException(e.getCause().getMessage(), "61000", 54, e.getCause());
      throw e.getCause();
    }
  }

  private Object connection(String name, Method m, Object[] args, int n) throws Throwable {
    if (name.equals("isClosed"))
      return closed || h2.isClosed();
    if (name.equals("close")) {
      if (n == 1 && (Integer) args[0] == OracleConnection.PROXY_SESSION)
        proxyUser = null;
      else if (!closed) {
        closed = true;
        // the vendor's driver commits open work when a connection closes
        if (!h2.isClosed() && !h2.getAutoCommit())
          h2.commit();
        release.release(h2);
      }
      return null;
    }
    if (closed)
      throw new SQLException("Closed Connection");
    switch (name) {
      case "isProxySession":
        return proxyUser != null;
      case "openProxySession":
        // Only records the user name from prop and ignores type, whereas the vendor's driver opens
        // a real proxy session for that user; here the session keeps its own user, and
        // isProxySession only reports whether a name was recorded.
        proxyUser = ((Properties) args[1]).getProperty(OracleConnection.PROXY_USER_NAME);
        return null;
      case "getDescriptor":
        return null; // descriptors are not cached on the connection; callers create them
      case "oracleSetSavepoint":
        return child(h2.setSavepoint(), OracleSavepoint.class, 0);
      case "nativeSQL":
        // Returns the statement as rewritten for H2 by SqlAdapter, not the vendor's native SQL
        // text that the real nativeSQL gives.
        return new SqlAdapter((String) args[0]).sql;
      case "createStatement":
        return child(call(m, args), Statement.class, 0);
      case "getMetaData":
        return child(call(m, args), DatabaseMetaData.class, 0);
      case "prepareStatement":
      case "prepareCall": {
        SqlAdapter a = new SqlAdapter((String) args[0]);
        args[0] = a.sql;
        return child(call(m, args), name.equals("prepareCall") ? OracleCallableStatement.class
                                                              : OraclePreparedStatement.class, a.hidden);
      }
      default:
        return call(m, args);
    }
  }

  private Object statement(String name, Method m, Object[] args, int n) throws Throwable {
    PreparedStatement ps = target instanceof PreparedStatement ? (PreparedStatement) target : null;
    if (n > 0 && args[0] instanceof String && name.matches("execute.*|addBatch")) {
      SqlAdapter a = new SqlAdapter((String) args[0]);
      args[0] = a.sql;
      hidden = a.hidden;
    }
    switch (name) {
      case "getConnection":
        return owner;
      case "executeQuery":
        return child(call(m, args), OracleResultSet.class, hidden);
      case "getResultSet":
      case "getGeneratedKeys": {
        Object rs = call(m, args);
        return rs == null ? null : child(rs, OracleResultSet.class, name.equals("getResultSet") ? hidden : 0);
      }
      case "setExecuteBatch":
        batchSize = (Integer) args[0];
        return null;
      case "sendBatch":
        return sendBatch();
      case "executeUpdate":
        if (n == 0 && batchSize > 1) {
          ps.addBatch();
          return ++queued >= batchSize ? sendBatch() : 0;
        }
        return call(m, args);
      case "setNUMBER":
        ps.setBigDecimal((Integer) args[0], args[1] == null ? null : ((NUMBER) args[1]).bigDecimalValue());
        return null;
      case "setObject":
        // an ARRAY bound as a value is kept as an object (a bare java.sql.Array would become an H2 array)
        if (args[1] instanceof ARRAY && n == 2) {
          ps.setObject((Integer) args[0], args[1], Types.JAVA_OBJECT);
          return null;
        }
        if (args[1] instanceof Datum && !(args[1] instanceof STRUCT || args[1] instanceof ARRAY
                                          || args[1] instanceof Clob || args[1] instanceof Blob))
          args[1] = ((Datum) args[1]).toJdbc();
        return call(m, args);
      case "setNull":
        if ((Integer) args[1] == Types.STRUCT || (Integer) args[1] == Types.ARRAY)
          args[1] = Types.JAVA_OBJECT;
        return call(m, args);
      default:
        if (target instanceof CallableStatement && name.startsWith("get") && n == 1)
          return value(call(m, args), 0);
        return call(m, args);
    }
  }

  private int sendBatch() throws SQLException {
    int count = 0;
    if (queued > 0)
      for (int c : ((Statement) target).executeBatch())
        count += Math.max(c, 0);
    queued = 0;
    return count;
  }

  private Object resultSet(String name, Method m, Object[] args, int n) throws Throwable {
    ResultSet rs = (ResultSet) target;
    switch (name) {
      case "getStatement":
        return owner;
      case "getMetaData":
        return child(call(m, args), ResultSetMetaData.class, hidden);
      case "getObject":
      case "getClob":
      case "getCLOB":
      case "getBlob":
      case "getBLOB":
        if (n == 1) {
          int col = args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0];
          return value(rs.getObject(col), col);
        }
        return call(m, args);
      case "getString":
      case "getBigDecimal": {
        // H2 keeps NUMBER as DECFLOAT, whose values may come with a negative scale (1.0825E+5)
        Object v = call(m, args);
        if (v instanceof BigDecimal)
          return plain((BigDecimal) v);
        if (v instanceof String && n == 1 && ((String) v).indexOf('E') > 0) {
          Object o = rs.getObject(args[0] instanceof String ? rs.findColumn((String) args[0]) : (Integer) args[0]);
          if (o instanceof BigDecimal)
            return plain((BigDecimal) o).toPlainString();
        }
        return v;
      }
      default:
        return call(m, args);
    }
  }

  private static BigDecimal plain(BigDecimal d) {
    return d.scale() < 0 ? d.setScale(0) : d;
  }

  /** The value as the vendor's driver gives it: oracle.sql CLOB, BLOB, STRUCT on this connection. */
  private Object value(Object v, int col) throws SQLException {
    Object conn = owner instanceof Statement ? ((Statement) owner).getConnection() : owner;
    if (v instanceof STRUCT) {
      STRUCT s = (STRUCT) v;
      return new STRUCT(s.getDescriptor(), (Connection) conn, s.getAttributes());
    }
    if (v instanceof Clob) {
      Clob c = (Clob) v;
      // Unlike the vendor's driver, whose CLOB and BLOB are locators that read from the database
      // on demand, the whole content is copied out here when the column is read; the value is
      // given the UPDATE from locator, which is null unless the adapter added the row id column.
      return new CLOB(h2, c.getSubString(1, (int) c.length()), locator(col));
    }
    if (v instanceof Blob) {
      Blob b = (Blob) v;
      return new BLOB(h2, b.getBytes(1, (int) b.length()), locator(col));
    }
    return v instanceof BigDecimal ? plain((BigDecimal) v) : v;
  }

  /** The UPDATE that writes a LOB column back to its row, when the adapter added the row id. */
  private String locator(int col) throws SQLException {
    if (hidden == 0 || col == 0)
      return null;
    ResultSet rs = (ResultSet) target;
    ResultSetMetaData md = rs.getMetaData();
    return "UPDATE \"" + md.getSchemaName(col) + "\".\"" + md.getTableName(col) + "\" SET \""
        + md.getColumnName(col) + "\" = ? WHERE _ROWID_ = " + rs.getLong(md.getColumnCount());
  }

  private Object metaData(String name, Method m, Object[] args) throws Throwable {
    ResultSetMetaData md = (ResultSetMetaData) target;
    if (name.equals("getColumnCount"))
      return md.getColumnCount() - hidden;
    Object r = call(m, args);
    // a column of the SDO_GEOMETRY domain reports the vendor's type name
    if (name.equals("getColumnTypeName") && "JAVA_OBJECT".equals(r) && md.getTableName((Integer) args[0]).length() > 0) {
      int col = (Integer) args[0];
      try (PreparedStatement ps = h2.prepareStatement("SELECT DOMAIN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
          + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND COLUMN_NAME = ?")) {
        ps.setString(1, md.getSchemaName(col));
        ps.setString(2, md.getTableName(col));
        ps.setString(3, md.getColumnName(col));
        ResultSet rs = ps.executeQuery();
        if (rs.next() && "SDO_GEOMETRY".equals(rs.getString(1)))
          return "MDSYS.SDO_GEOMETRY";
      }
    }
    return r;
  }
}
