/*
 * Stand-in for the vendor JDBC driver's oracle.sql.CLOB (the database stand-in, see README).
 * A character LOB held in memory. One read from a row selected FOR UPDATE keeps a locator
 * (the row's UPDATE statement): each change is written back to the row at once.
 */
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CLOB extends Datum implements Clob {
  private static final long serialVersionUID = 1L;

  private final StringBuilder text;
  private final transient Connection conn;
  private final String update;

  /** update: "UPDATE ... SET col=? WHERE ..." run on conn after each change, or null. */
  public CLOB(Connection conn, String text, String update) {
    this.conn = conn;
    this.text = new StringBuilder(text == null ? "" : text);
    this.update = update;
  }

  private void writeBack() throws SQLException {
    if (update == null || conn == null)
      return;
    try (PreparedStatement ps = conn.prepareStatement(update)) {
      ps.setString(1, text.toString());
      ps.executeUpdate();
    }
  }

  public Object toJdbc() {
    return this;
  }

  public String stringValue() {
    return text.toString();
  }

  public long length() throws SQLException {
    return text.length();
  }

  public String getSubString(long pos, int length) throws SQLException {
    // Here a position below 1 is clamped to 1, while java.sql.Clob throws SQLException for such a
    // position.
    int from = (int) Math.max(pos - 1, 0);
    return text.substring(Math.min(from, text.length()), Math.min(from + length, text.length()));
  }

  public Reader getCharacterStream() {
    return new StringReader(text.toString());
  }

  public Reader getCharacterStream(long pos, long length) throws SQLException {
    return new StringReader(getSubString(pos, (int) length));
  }

  public InputStream getAsciiStream() {
    return new ByteArrayInputStream(text.toString().getBytes(StandardCharsets.US_ASCII));
  }

  public long position(String search, long start) {
    int i = text.indexOf(search, (int) Math.max(start - 1, 0));
    return i < 0 ? -1 : i + 1;
  }

  public long position(Clob search, long start) throws SQLException {
    return position(search.getSubString(1, (int) search.length()), start);
  }

  /** Positions count from 1; 0 is taken as 1. */
  public int setString(long pos, String str) throws SQLException {
    int from = (int) Math.max(pos - 1, 0);
    if (text.length() < from)
      text.setLength(from);
    text.replace(from, Math.min(from + str.length(), text.length()), str);
    writeBack();
    return str.length();
  }

  public int setString(long pos, String str, int offset, int len) throws SQLException {
    return setString(pos, str.substring(offset, offset + len));
  }

  public Writer setCharacterStream(final long pos) {
    return new StringWriter() {
      public void flush() {
        try {
          setString(pos, toString());
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }

      public void close() {
        flush();
      }
    };
  }

  public OutputStream setAsciiStream(final long pos) {
    return new ByteArrayOutputStream() {
      public void close() {
        try {
          setString(pos, new String(toByteArray(), StandardCharsets.US_ASCII));
        } catch (SQLException e) {
          throw new IllegalStateException(e);
        }
      }
    };
  }

  public void truncate(long len) throws SQLException {
    text.setLength((int) len);
    writeBack();
  }

  /**
   * Does nothing in this stub, while java.sql.Clob's free releases the value, and its other
   * methods then throw.
   */
  public void free() {
  }

  public String toString() {
    return text.toString();
  }
}
