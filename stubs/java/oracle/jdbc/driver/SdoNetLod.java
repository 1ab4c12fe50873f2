/*
 * Stands in for the vendor database's SDO_NET.GENERATE_PARTITION_BLOBS (the database stand-in, see
 * README), an H2 Java function that lod.sql declares:
 *   CALL SDO_NET.GENERATE_PARTITION_BLOBS('NET', 1, 'NET_PBLOB$', TRUE)
 * It writes one row of the partition BLOB table (made when missing) for each partition that the
 * network's partition table (NODE_ID, PARTITION_ID, LINK_LEVEL) gives on the link level:
 *   LINK_LEVEL, PARTITION_ID, BLOB, NUM_INODES, NUM_ENODES, NUM_ILINKS, NUM_ELINKS, NUM_INLINKS,
 *   NUM_OUTLINKS, USER_DATA_INCLUDED ('Y' or 'N').
 * A partition holds its nodes, the links of that level and above at them, and the other ends of
 * its boundary links as external nodes. The BLOB is a Java serialization stream: boolean user
 * data included, the six counts (int), each node (internal ones first): long id, double cost,
 * boolean active, int partition id; each link (internal ones first): long id, int level, long
 * start and end node ids, double cost, boolean bidirected, boolean active. With user data, each
 * element is followed by a HashMap of its user data columns (USER_SDO_NETWORK_USER_DATA).
 */
package oracle.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class SdoNetLod {
  private SdoNetLod() {
  }

  public static void generatePartitionBlobs(Connection conn, String network, int linkLevel, String blobTable,
                                            boolean userData) throws SQLException, IOException {
    String[] md = new String[6];
    try (PreparedStatement ps = conn.prepareStatement("SELECT NODE_TABLE_NAME, LINK_TABLE_NAME, PARTITION_TABLE_NAME, "
        + "NODE_COST_COLUMN, LINK_COST_COLUMN, LINK_DIRECTION FROM USER_SDO_NETWORK_METADATA WHERE UPPER(NETWORK) = UPPER(?)")) {
      ps.setString(1, network);
      ResultSet rs = ps.executeQuery();
      if (!rs.next())
        throw new SQLException("network " + network + " does not exist");
      for (int i = 0; i < md.length; i++)
        md[i] = rs.getString(i + 1);
    }
    TreeMap<Long, Integer> partitions = new TreeMap<Long, Integer>();
    try (PreparedStatement ps = conn.prepareStatement("SELECT NODE_ID, PARTITION_ID FROM " + md[2] + " WHERE LINK_LEVEL = ?")) {
      ps.setInt(1, linkLevel);
      ResultSet rs = ps.executeQuery();
      while (rs.next())
        partitions.put(rs.getLong(1), rs.getInt(2));
    }
    // id -> {id, cost, active, user data}; links: {id, cost, active, user data, start, end, level, bidirected}
    Map<Long, Object[]> nodes = read(conn, network, "NODE", md[0], md[3], "", userData);
    List<Object[]> links = new ArrayList<Object[]>();
    for (Object[] l : read(conn, network, "LINK", md[1], md[4], ", START_NODE_ID, END_NODE_ID, "
                           + (columns(conn, md[1]).contains("LINK_LEVEL") ? "LINK_LEVEL" : "1") + ", "
                           + (columns(conn, md[1]).contains("BIDIRECTED") ? "BIDIRECTED" : "'N'"), userData).values())
      if (((Number) l[6]).intValue() >= linkLevel) {
        l[7] = "UNDIRECTED".equalsIgnoreCase(md[5]) || "Y".equals(l[7]);
        links.add(l);
      }

    try (PreparedStatement ps = conn.prepareStatement("CREATE TABLE IF NOT EXISTS " + blobTable + " (LINK_LEVEL NUMBER, "
        + "PARTITION_ID NUMBER, BLOB BLOB, NUM_INODES NUMBER, NUM_ENODES NUMBER, NUM_ILINKS NUMBER, NUM_ELINKS NUMBER, "
        + "NUM_INLINKS NUMBER, NUM_OUTLINKS NUMBER, USER_DATA_INCLUDED VARCHAR2(1), PRIMARY KEY (LINK_LEVEL, PARTITION_ID))")) {
      ps.execute();
    }
    try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + blobTable + " WHERE LINK_LEVEL = ?")) {
      ps.setInt(1, linkLevel);
      ps.execute();
    }
    for (int p : new TreeSet<Integer>(partitions.values())) {
      List<Object[]> internal = new ArrayList<Object[]>(), boundary = new ArrayList<Object[]>();
      TreeSet<Long> inside = new TreeSet<Long>(), outside = new TreeSet<Long>();
      int incoming = 0, outgoing = 0;
      for (Map.Entry<Long, Integer> e : partitions.entrySet())
        if (e.getValue() == p)
          inside.add(e.getKey());
      for (Object[] l : links) {
        boolean s = inside.contains(l[4]), t = inside.contains(l[5]);
        if (s && t)
          internal.add(l);
        else if (s || t) {
          boundary.add(l);
          outside.add((Long) (s ? l[5] : l[4]));
          incoming += s ? 0 : 1;
          outgoing += s ? 1 : 0;
        }
      }
      internal.addAll(boundary);
      ByteArrayOutputStream blob = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(blob);
      out.writeBoolean(userData);
      for (int n : new int[] { inside.size(), outside.size(), internal.size() - boundary.size(), boundary.size(), incoming, outgoing })
        out.writeInt(n);
      inside.addAll(outside);
      for (long id : inside) {
        Object[] n = nodes.get(id);
        out.writeLong(id);
        out.writeDouble(n == null ? 0 : (Double) n[1]);
        out.writeBoolean(n == null || (Boolean) n[2]);
        out.writeInt(partitions.containsKey(id) ? partitions.get(id) : -1);
        if (userData)
          out.writeObject(n == null ? new HashMap<String, Object>() : n[3]);
      }
      for (Object[] l : internal) {
        out.writeLong((Long) l[0]);
        out.writeInt(((Number) l[6]).intValue());
        out.writeLong((Long) l[4]);
        out.writeLong((Long) l[5]);
        out.writeDouble((Double) l[1]);
        out.writeBoolean((Boolean) l[7]);
        out.writeBoolean((Boolean) l[2]);
        if (userData)
          out.writeObject(l[3]);
      }
      out.close();
      try (PreparedStatement ps = conn.prepareStatement("INSERT INTO " + blobTable + " (LINK_LEVEL, PARTITION_ID, BLOB, "
          + "NUM_INODES, NUM_ENODES, NUM_ILINKS, NUM_ELINKS, NUM_INLINKS, NUM_OUTLINKS, USER_DATA_INCLUDED) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
        Object[] values = { linkLevel, p, blob.toByteArray(), inside.size() - outside.size(), outside.size(),
                            internal.size() - boundary.size(), boundary.size(), incoming, outgoing, userData ? "Y" : "N" };
        for (int i = 0; i < values.length; i++)
          ps.setObject(i + 1, values[i]);
        ps.execute();
      }
    }
  }

  private static HashSet<String> columns(Connection conn, String table) throws SQLException {
    try (PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + table + " WHERE 1 = 0")) {
      HashSet<String> names = new HashSet<String>();
      ResultSet rs = ps.executeQuery();
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
        names.add(rs.getMetaData().getColumnName(i).toUpperCase());
      return names;
    }
  }

  /**
   * The nodes or links of a table by id: {id, cost, active, user data (HashMap or null), more...},
   * more being the values of the extra select items.
   */
  private static Map<Long, Object[]> read(Connection conn, String network, String kind, String table, String cost,
                                          String more, boolean userData) throws SQLException {
    List<String> names = new ArrayList<String>();
    if (userData)
      try (PreparedStatement ps = conn.prepareStatement("SELECT DATA_NAME FROM USER_SDO_NETWORK_USER_DATA "
          + "WHERE UPPER(NETWORK) = UPPER(?) AND TABLE_TYPE = ?")) {
        ps.setString(1, network);
        ps.setString(2, kind);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
          names.add(rs.getString(1));
      }
    StringBuilder sql = new StringBuilder("SELECT " + kind + "_ID, " + (cost == null ? "0" : cost) + ", "
        + (columns(conn, table).contains("ACTIVE") ? "ACTIVE" : "'Y'") + more);
    for (String name : names)
      sql.append(", ").append(name);
    Map<Long, Object[]> rows = new TreeMap<Long, Object[]>();
    try (PreparedStatement ps = conn.prepareStatement(sql + " FROM " + table)) {
      ResultSet rs = ps.executeQuery();
      int extra = rs.getMetaData().getColumnCount() - names.size();
      while (rs.next()) {
        Object[] row = new Object[Math.max(4, extra + 1)];
        row[0] = rs.getLong(1);
        row[1] = rs.getDouble(2);
        row[2] = !"N".equals(rs.getString(3));
        for (int i = 4; i <= extra; i++)
          row[i] = i < 6 ? (Object) rs.getLong(i) : rs.getObject(i);
        if (userData) {
          HashMap<String, Object> data = new HashMap<String, Object>();
          for (int i = 0; i < names.size(); i++)
            data.put(names.get(i), rs.getObject(extra + 1 + i));
          row[3] = data;
        }
        rows.put((Long) row[0], row);
      }
    }
    return rows;
  }
}
