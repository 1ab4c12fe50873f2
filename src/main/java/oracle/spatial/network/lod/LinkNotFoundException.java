/*
 * A LODNetworkException subtype built from a message alone, so catching LODNetworkException also
 * catches it.
 */
package oracle.spatial.network.lod;

public class LinkNotFoundException extends LODNetworkException {
    public LinkNotFoundException(String message) {
        super(message);
    }
}
