package oracle.spatial.network.lod.config;

/**
 * A configuration that cannot be read.
 */
public class LODConfigException extends Exception {
    public LODConfigException(Exception cause) {
        super(cause);
    }
}
