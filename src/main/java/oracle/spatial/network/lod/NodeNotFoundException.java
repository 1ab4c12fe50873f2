/*
 * An LODNetworkException subtype holding only a message, so callers can catch it separately.
 */
package oracle.spatial.network.lod;

public class NodeNotFoundException extends LODNetworkException {
    public NodeNotFoundException(String message) {
        super(message);
    }
}
