package oracle.spatial.network.lod;

/**
 * Reads (and writes) one category of the user data of a partition.
 */
public interface LODUserDataIO {
    public void readUserData(LogicalPartition partition) throws LODNetworkException;

    public void writeUserData(LogicalPartition partition) throws LODNetworkException;
}
