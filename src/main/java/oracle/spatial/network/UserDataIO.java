package oracle.spatial.network;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads and writes the user data of a network that its tables do not hold; the adapter calls it
 * after reading a network and inside the transaction that writes one.
 */
public interface UserDataIO {
  void readUserData(Connection conn, Network network) throws SQLException, NetworkDataException;

  void writeUserData(Connection conn, Network network) throws SQLException, NetworkDataException;
}
