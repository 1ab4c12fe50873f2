package oracle.spatial.network;

/**
 * Thrown when network data or metadata is missing, invalid or cannot be read or written.
 */
public class NetworkDataException extends Exception {
  public NetworkDataException(String message) {
    super(message);
  }

  public NetworkDataException(Exception cause) {
    super(cause);
  }
}
