package oracle.spatial.network.lod;

/**
 * A failure of a network analysis or of reading the network.
 */
public class LODNetworkException extends Exception {
    public LODNetworkException(String message) {
        super(message);
    }

    public LODNetworkException(Exception cause) {
        super(cause);
    }
}
