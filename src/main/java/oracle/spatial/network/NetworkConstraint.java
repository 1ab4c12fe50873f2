package oracle.spatial.network;

/**
 * Marks a class registered in the database as a network constraint (see
 * NetworkAdapter.registerNetworkConstraint); Java objects registered alike that do not implement
 * it are not network constraints.
 */
public interface NetworkConstraint {
}
