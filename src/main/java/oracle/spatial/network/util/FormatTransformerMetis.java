/*
 * Converts a network's link graph into a METIS-style adjacency file and loads a partition file
 * back into a table. getTblNms reads the node and link table names for the network into the two
 * shared fields, so it must succeed before any other method uses them. fromNDM then numbers every
 * node found at a link end as 1..n in node_id order and writes each node's neighbours by those
 * numbers. loadPartitionDB reads one partition per line, pairs line k with seq_id k of the input
 * map table, and writes node_id and partition_id rows to the output table. toNDM does no work and
 * returns true.
 */
package oracle.spatial.network.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FormatTransformerMetis implements FormatTransformer {
    /**
     * Filled by getTblNms; stays null until a metadata row for the network is found.
     */
    String ndTblNm = null;
    String lnkTblNm = null;

    public FormatTransformerMetis() {
    }

    public boolean toNDM(Connection conn, String nwNm,
                         String metisFile, String mapTableNm) throws SQLException {
        return true;
    }

    public boolean fromNDM(Connection conn, String nwNm,
                           String metisFile, String mapTableNm) throws SQLException,
                                                                       IOException {
        boolean success = true;

        String ndMapTable = mapTableNm;

        // Each step runs only if the one before returned true. In this code only getTblNms returns
        // false; the other two steps either return true or throw.
        success = getTblNms(conn, nwNm);

        if (success) {
            success = createMapTable(conn, nwNm, ndMapTable);

            if (success) {
                success = createDestFileDB(conn, nwNm, metisFile, ndMapTable);
            }
        } // end of if to see if successfully got the network and link table name

        return success;
    }

    public boolean loadPartitionDB(Connection conn, String nwNm, String partitionFile,
                                   String inputTable,
                                   String outputTable) throws IOException,
                                                             SQLException {
        boolean success = true;
        long missingCount = 0;
        long count = 0;
        PreparedStatement pstmt = null;
        BufferedReader reader = null;
        int add = 1;
        ResultSet rset = null;
        Statement stmt = null;
        boolean manualCommit = false;
        // The network name must be at least three characters long, or substring throws; for
        // example "ROADS" gives the temporary table ROA_METIS_P$.
        String prefixNw = nwNm.substring(0, 3);
        String metisTab = prefixNw+"_"+"METIS";

        String tabRowNum = metisTab + "_P$";

        success = getTblNms(conn, nwNm);

        if (!success) {
            return success;
        }

        try {
            stmt = conn.createStatement();
            //nodes of the node table that appear in no link are put in partition 1; in that case the
            //partition ids from the file are shifted by 2 instead of 1
            rset =
                    stmt.executeQuery(" select count(*) " + "   from (select node_id from " +
                                      ndTblNm + "           minus" +
                                      "         select node_id from " +
                                      inputTable + ")");
            if (rset.next()) {
                missingCount = rset.getLong(1);
            }

            if (missingCount == 0) {
                add = 1;
            } else {
                add = 2;
            }

            // Drops any leftover temporary table from an earlier run so that the create below does
            // not fail.
            dropTable(conn, tabRowNum);

            stmt.execute("create table " + tabRowNum +
                         "(node_id number," + "partition_id number) nologging");

            pstmt = conn.prepareStatement("insert into " + tabRowNum +
                                          " values(?," + "?)");
            // Autocommit is off so all batched inserts commit together. While manualCommit is
            // true, the finally block rolls back and restores autocommit if anything throws.
            conn.setAutoCommit(false);
            manualCommit = true;
            //read the partition of each node, one per line
            reader = new BufferedReader(new FileReader(partitionFile));

            String line = null;
            String p = null;
            long partition = 0;

            while ((line = reader.readLine()) != null) {
                // count is the 1-based line number. It is stored as node_id in the temporary table
                // and later matched against seq_id. Example: with add = 1, a third line of "4"
                // inserts (3, 5).
                count++;
                // A blank or non-numeric line throws NumberFormatException, and the uncommitted
                // rows are rolled back in finally.
                partition = Long.parseLong(line);

                pstmt.setLong(1, count);
                pstmt.setLong(2, partition + add);

                pstmt.addBatch();
                // Sends the batch every 1000 rows; the executeBatch after the loop sends the rest.
                if ((count % 1000) == 0) {
                    pstmt.executeBatch();
                }
            }

            pstmt.executeBatch();
            conn.commit();

            conn.setAutoCommit(true);
            manualCommit = false;

            dropTable(conn, outputTable);
            // Maps each line number to a node through the input table's seq_id, then keeps only
            // nodes that are also in the node table.
            String query = "create table " + outputTable +
                           " as select a.node_id, b.partition_id  " +
                           " from " + ndTblNm + " a, " + tabRowNum + " b, " +
                           inputTable + " c " + " where a.node_id = c.node_id" +
                           " and c.seq_id=b.node_id";


            // Closes the first statement, and with it the count result set, before running the
            // create on a new statement.
            IOUtility.close(stmt);
            stmt = conn.createStatement();
            stmt.execute(query);
            // Node-table nodes absent from the input table get partition 1, which the file's
            // values skip because add was 2.
            if (missingCount != 0) {
                stmt.execute("insert into " + outputTable +
                             " select node_id, 1 " +
                             "   from (select node_id from " + ndTblNm +
                             "           minus" + "         select node_id from " +
                             inputTable + ")");
            }

            dropTable(conn, tabRowNum);


        } finally {
            IOUtility.close(pstmt);
            IOUtility.close(rset);
            IOUtility.close(stmt);
            IOUtility.close(reader);
            if (manualCommit) {
                try {
                    conn.rollback();
                } finally {
                    conn.setAutoCommit(true);
                }
            }
        }
        return success;
    }

    /**
     * writes the adjacency of the network nodes to the METIS graph file
     **/
    protected boolean createDestFileDB(Connection conn, String nwNm,
                                       String metisFile,
                                       String ndMapTable) throws SQLException,
                                                                 IOException {
        BufferedWriter writer = null;
        long nodeCount = 0;
        long lastNode = 0;
        boolean success = true;
        RandomAccessFile rfile = null;
        ResultSet rset = null;
        Statement stmt = null;


        try {
            writer = new BufferedWriter(new FileWriter(metisFile));
            // Reserves 50 spaces for the header line, which is overwritten at the end once the
            // counts are known. The header must fit in those 50 bytes or it would run into the
            // first adjacency line.
            for (int i = 0; i < 50; i++) {
                writer.write(" ");
            }

            writer.newLine();
            // Each link is listed in both directions and both ends are mapped to seq numbers.
            // Grouping merges parallel links between the same pair into one neighbour whose count
            // is written as its weight. Ordering by node keeps each node's neighbours together.
            String query =
                    "select t.node_id, t.adj_id, count(*)" + "\t from "+
                    "(select m1.seq_id as node_id, m2.seq_id as adj_id " +
                    "  from (select start_node_id as node_id," +
                    "end_node_id as adj_id " + "  from " + lnkTblNm +
                    "  union all " +
                    "   select end_node_id as node_id, start_node_id as adj_id " +
                    "    from " + lnkTblNm + " ) adj, " + ndMapTable + " m1, " +
                    ndMapTable + "     m2 " +
                    "where adj.node_id = m1.node_id and " +
                    " adj.adj_id = m2.node_id) t " +
                    "group by (t.node_id, t.adj_id) " +
                    " order by t.node_id";
            long node = 0;

            // Starting at 1 means the first node needs no extra newline after the header. Every
            // seq number comes from some link end, so each one produces at least one row, and line
            // k of the body belongs to node k.
            lastNode = 1;
            stmt = conn.createStatement();

            rset = stmt.executeQuery(query);

            boolean firstInNode = true;
while (rset.next()) {

                node = rset.getLong(1);

                // A higher node number starts a new line. Progress goes to stdout as a dot every
                // 1000 nodes and the node number every 10000.
                if (lastNode < node) {
                    //start a new line for the next node
                    lastNode = node;
                    if ((lastNode % 1000) == 0) {
                        System.out.print(".");
                    }
                    if ((lastNode % 10000) == 0) {
                        System.out.println(node);
                    }
                    writer.newLine();
                    firstInNode = true;
                }
                long adjnid = rset.getLong(2);

                if (firstInNode) {
                    firstInNode = false;
                } else {
                    writer.write("\t");
                }
                writer.write(new Long(adjnid).toString());

                long joincnt = rset.getLong(3);

                writer.write("\t" + joincnt);

                // Counts adjacency rows, not nodes, so each undirected neighbour pair is counted
                // twice. For one link A-B the rows (1,2,1) and (2,1,1) give nodeCount 2, and the
                // header's edge count is 2 / 2 = 1.
                nodeCount++;
            }

            // Closing flushes the buffered body before RandomAccessFile reopens the file.
            IOUtility.close(writer);

            if (nodeCount > 0) {
                lastNode = lastNode;

            } else {
                lastNode = 0;
            }
            StringBuffer header = new StringBuffer();

            // After the loop, lastNode holds the highest seq number, which equals the node count.
            header.append(lastNode);
            header.append("\t");
            header.append(nodeCount / 2);
            header.append("\t");
            header.append(1);
            header.append("\t");
            // Mode "rw" does not truncate the file, so writing at offset 0 replaces only the
            // leading spaces; the unused padding stays as spaces.
            rfile = new RandomAccessFile(metisFile, "rw");
            rfile.writeBytes(header.toString());
            //RandomAccessFile will help writes at the beginning


        } finally {
            IOUtility.close(writer);
            IOUtility.close(rfile);
            IOUtility.close(rset);
            IOUtility.close(stmt);
        }
        return success;
    }

    /**
     * build a table mapping each node_id in the link table to a sequence number
     **/
    protected boolean createMapTable(Connection conn, String nwNm,
                                     String ndMapTable) throws SQLException,
                                                               IOException {
        boolean success = true;
        Statement stmt = null;


        try {
            stmt = conn.createStatement();
            dropTable(conn, ndMapTable);
            // rownum is applied outside the ordered subquery, so seq_id runs 1..n in ascending
            // node_id. UNION removes nodes that appear in several links.
            String query =
                    "create table " + ndMapTable + " as " + "  select node_id, rownum as seq_id from " +
                    "    (select a.node_id " + "       from " +
                    "        (select start_node_id as node_id from " +
                    lnkTblNm + "           union " +
                    "         select end_node_id as node_id from " + lnkTblNm +
                    ") a" + "       order by node_id)";
            stmt.execute(query);
            // These indexes serve the joins on node_id and seq_id in createDestFileDB and
            // loadPartitionDB.
            stmt.execute("CREATE INDEX " + ndMapTable + "_nidx ON " +
                         ndMapTable + "(node_id)");
            stmt.execute("CREATE INDEX " + ndMapTable + "_sidx ON " +
                         ndMapTable + "(seq_id)");

        } finally {
            IOUtility.close(stmt);
        }
        return success;
    }

    protected boolean getTblNms(Connection conn,
                                String nwNm) throws SQLException {


        PreparedStatement pstmt = null;
        boolean success = true;

        ResultSet rset = null;

        try {
            pstmt =
                    conn.prepareStatement("SELECT node_table_name, link_table_name " +
                                          " FROM user_sdo_network_metadata " +
                                          " WHERE network = ?");

            pstmt.setString(1, nwNm);
            rset = pstmt.executeQuery();
            // Only the first matching row is used. With no row the fields keep their earlier
            // values and false is returned.
            if (rset.next()) {
                ndTblNm = rset.getString(1);
                lnkTblNm = rset.getString(2);
            } else {
                success = false;
            }
        } finally {
            IOUtility.close(pstmt);
            IOUtility.close(rset);
        }

        return success;
    }

    /**
     * Does nothing if the table is absent. Errors are printed, not thrown, so callers continue.
     */
    static void dropTable(Connection conn, String tblName) {
        Statement stmt = null;

        try {

            if (!tableExists(conn, tblName)) {
                return;
            }

            stmt = conn.createStatement();

            stmt.execute("DROP TABLE " + tblName);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtility.close(stmt);
        }
    }

    /**
     * checks whether the table exists in the current schema
     **/

    static boolean tableExists(Connection conn, String tablename) {

        boolean exists = false;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Object listener = null;

        if ((tablename == null) || (conn == null)) {
            return false;
        }

        try {
            ps =
                    conn.prepareStatement("SELECT COUNT(*) " + "  FROM USER_TABLES " +
                                          "  WHERE TABLE_NAME = ?");
            // Upper-cased because USER_TABLES stores unquoted names in upper case. The method
            // returns false for null arguments or on any error.
            ps.setString(1, tablename.toUpperCase());

            rs = ps.executeQuery();

            if (rs.next())
                if (rs.getInt(1) != 0) {
                    exists = true;
                }

            rs.close();
            ps.close();
        } catch (Exception sqe) {
            sqe.printStackTrace();
        } finally {
            IOUtility.close(rs);
            IOUtility.close(ps);
        }
        return exists;
    }
}
