/*
 * Stand-in for the vendor JDBC driver's oracle.sql.BLOB (the database stand-in, see README).
 * A binary LOB held in memory. One read from a row selected FOR UPDATE keeps a locator
 * (the row's UPDATE statement): each change is written back to the row at once.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;

public class BLOB extends Datum implements Blob {
  private static final long serialVersionUID = 1L;

  private byte[] data;
  private final transient Connection conn;
  private final String update;

  /** update: "UPDATE ... SET col=? WHERE ..." run on conn after each change, or null. */
  public BLOB(Connection conn, byte[] data, String update) {
    this.conn = conn;
    this.data = data == null ? new byte[0] : data;
    this.update = update;
  }

  private void writeBack() throws SQLException {
    if (update == null || conn == null)
      return;
    try (PreparedStatement ps = conn.prepareStatement(update)) {
      ps.setBytes(1, data);
      ps.executeUpdate();
    }
  }

  public Object toJdbc() {
    return this;
  }

  public String stringValue() {
    return new String(data);
  }

  public long length() throws SQLException {
    return data.length;
  }

  public byte[] getBytes(long pos, int length) throws SQLException {
    int from = (int) Math.min(Math.max(pos - 1, 0), data.length);
    return Arrays.copyOfRange(data, from, Math.min(from + length, data.length));
  }

  public InputStream getBinaryStream() {
    return new ByteArrayInputStream(data);
  }

  public InputStream getBinaryStream(long pos, long length) throws SQLException {
    return new ByteArrayInputStream(getBytes(pos, (int) length));
  }

  public long position(byte[] pattern, long start) {
    for (int i = (int) Math.max(start - 1, 0); i + pattern.length <= data.length; i++)
      if (Arrays.equals(data, i, i + pattern.length, pattern, 0, pattern.length))
        return i + 1;
    return -1;
  }

  public long position(Blob pattern, long start) throws SQLException {
    return position(pattern.getBytes(1, (int) pattern.length()), start);
  }

  /** Positions count from 1; 0 is taken as 1. */
  public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
    int from = (int) Math.max(pos - 1, 0);
    if (data.length < from + len)
      data = Arrays.copyOf(data, from + len);
    System.arraycopy(bytes, offset, data, from, len);
    writeBack();
    return len;
  }

  public int setBytes(long pos, byte[] bytes) throws SQLException {
    return setBytes(pos, bytes, 0, bytes.length);
  }

  public OutputStream setBinaryStream(final long pos) {
    return new ByteArrayOutputStream() {
      public void flush() {
        try {
          setBytes(pos, toByteArray());
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }

      public void close() {
        flush();
      }
    };
  }

  public void truncate(long len) throws SQLException {
    data = Arrays.copyOf(data, (int) len);
    writeBack();
  }

  public void free() {
  }
}
