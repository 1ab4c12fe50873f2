package oracle.spatial.network.lod;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a partition in the layout of a partition BLOB.
 */
public interface PartitionBlobTranslator {
    public LogicalPartition blobToPartition(String networkName, int partitionId, InputStream blob,
                                            boolean readUserData) throws LODNetworkException;

    /** Returns whether user data was written. */
    public boolean partitionToBlob(LogicalPartition partition, OutputStream blob, boolean writeUserData)
        throws LODNetworkException;
}
