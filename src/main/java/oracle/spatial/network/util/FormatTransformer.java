package oracle.spatial.network.util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Converts a network of the database to and from the file format of another graph tool, with a
 * table that maps the node ids of the network to those of the file.
 */
public interface FormatTransformer {
  /** Loads a file of the tool into the network. */
  boolean toNDM(Connection conn, String networkName, String file, String mapTable) throws SQLException, IOException;

  /** Writes the network as a file of the tool and the node id map into mapTable. */
  boolean fromNDM(Connection conn, String networkName, String file, String mapTable) throws SQLException, IOException;
}
