/*
 * Serializes a LogicalPartition to and from a byte stream with Java object streams, through one
 * shared instance returned by getPartitionBlobTranslator. The stream starts with a user-data flag
 * and six counts, then the node records, then the link records, and blobToPartition must read each
 * field in exactly the order partitionToBlob writes it. Nodes come before links because each link
 * finds its start and end nodes in the partition by id. When the header flag is set, one
 * serialized object follows every node and link record.
 */
package oracle.spatial.network.lod;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

import oracle.spatial.util.Logger;

class PartitionBlobTranslator11g implements PartitionBlobTranslator 
{

  /**
   * Logged under the interface's name rather than this class's name.
   */
  private static final Logger logger = Logger.getLogger(PartitionBlobTranslator.class.getName());

  /**
   * Created eagerly; the private constructor keeps this the only instance.
   */
  private static PartitionBlobTranslator instance = new PartitionBlobTranslator11g();

  /**
   * Level given to every node built by blobToPartition, since node records carry no level.
   */
  private static int MIN_LINK_LEVEL = 1; // default minimum link level

  private PartitionBlobTranslator11g() {}

  public static PartitionBlobTranslator getPartitionBlobTranslator()
  {
    return instance;
  }

  /**
   * Translate a BLOB to a logical partition. A BLOB is represented here as an 
   * InputStream. 
   */
  public LogicalPartition blobToPartition(String name, int partitionId, 
                                          InputStream blobInput,
                                          boolean hasUserData) throws LODNetworkException
  {

    ObjectInputStream ois = null;
    HashMap hData = null;

    try {

      ois = new ObjectInputStream(blobInput);

      // Header flag written by partitionToBlob; when true, a serialized object follows every node
      // and link record and must be consumed.
      boolean blobHasUserData = ois.readBoolean();
 
      int numInternalNodes = ois.readInt();
      int numExternalNodes = ois.readInt(); 
      int numInternalLinks = ois.readInt(); 
      int numBoundaryLinks = ois.readInt(); 
      int numIncomingLinks = ois.readInt(); // ignore incoming links for now
      int numOutgoingLinks = ois.readInt(); // ignore outgoing links as well 

      // The reader expects one node record per internal or external node and one link record per
      // internal or boundary link; e.g. 5 internal and 2 external nodes mean 7 node records.
      int numNodes = numInternalNodes + numExternalNodes;
      int numLinks = numInternalLinks + numBoundaryLinks;

      LogicalPartition partition = null;
      partition = LODNetworkFactory.createLogicalPartition(
              name, partitionId,
              numInternalNodes, numExternalNodes,
              numInternalLinks, numBoundaryLinks);

      // set userdata flag
      boolean partHasUserData = false;
      // User data is attached only when the caller asks for it and the stream holds it; e.g.
      // hasUserData true with a false stream flag leaves every node and link without user data.
      if (hasUserData && blobHasUserData) 
      {
        partHasUserData = true;
      }

      for (int i = 0; i < numNodes; ++i)
      {
        long id = ois.readLong();
        double cost = ois.readDouble();
        boolean isActive = ois.readBoolean();
        int nodePartId = ois.readInt();
        LogicalNetNode node = LODNetworkFactory.createLogicalNetNode(
                                id, cost, isActive, MIN_LINK_LEVEL, (LODUserDataIO) null);
        if (blobHasUserData) 
        {
          // need to read hash map regardless so java deserialization works
          hData = (HashMap) ois.readObject();
        }
        // partHasUserData implies blobHasUserData, so hData here is always the map just read for
        // this record.
        if (partHasUserData) 
        {
          // if partition needs userdata, set it here 
          node.setUserData(hData);
        } 
        // nodePartId is the owning partition written by partitionToBlob, so external nodes keep
        // their home partition.
        partition.addNode(node, nodePartId);
      }

      for (int i = 0; i < numLinks; ++i)
      {
        long id = ois.readLong();
        int level = ois.readInt();
        long startNodeId = ois.readLong();
        long endNodeId = ois.readLong();
        double cost = ois.readDouble();
        boolean isBiDir = ois.readBoolean();
        boolean isActive = ois.readBoolean();
        
        // The node loop must have finished, which is why all node records precede link records in
        // the stream.
        LogicalNetNode startNode = partition.getNode(startNodeId);
        LogicalNetNode endNode = partition.getNode(endNodeId);
        LogicalNetLink link = LODNetworkFactory.createLogicalNetLink(
                            id, level, startNode, endNode, cost, 
                            isBiDir, isActive, (LODUserDataIO) null);
        if (blobHasUserData) 
        {
          // need to read hash map regardless so java deserialization works
          hData = (HashMap) ois.readObject();
        }
        if (partHasUserData) 
        {
          link.setUserData(hData);
        }
        partition.addLink(link);
      }

      // The loaded flag follows the same decision, so a later partitionToBlob of this partition
      // writes user data only if it was attached here.
      if (partHasUserData) 
      {
        partition.setIsUserDataLoaded(true);
      } 
      else 
      {
        partition.setIsUserDataLoaded(false);
      }
      return partition;
    } 
    catch (Exception e) 
    {
      // Any failure, such as a truncated stream or a user-data object that is not a HashMap, is
      // logged with the partition id and wrapped.
      logger.error("Translating partition " + partitionId + " from Blob failed.");
      throw new LODNetworkException(e);
    }
  }

  /**
   * Translate a logical partition to a BLOB.
   * @param partition: logical partition to be sent to a BLOB
   * @returns true if user data was written out
   */
  public boolean partitionToBlob(LogicalPartition partition, OutputStream blobOutput, 
                                 boolean writeUserData) throws LODNetworkException
  {
    ObjectOutputStream oos = null;
     
    try 
    {
      // Writes the object-stream header that the ObjectInputStream in blobToPartition reads first.
      oos = new ObjectOutputStream(blobOutput);
      boolean partHasUserData = partition.isUserDataLoaded();

      // figure out if data gets written out or not
      boolean hasUserData = partHasUserData & writeUserData;
      oos.writeBoolean(hasUserData);

      oos.writeInt(partition.getNumberOfInternalNodes());
      oos.writeInt(partition.getNumberOfExternalNodes());
      oos.writeInt(partition.getNumberOfInternalLinks());
      oos.writeInt(partition.getNumberOfBoundaryLinks());
      oos.writeInt(partition.getNumberOfIncomingLinks());
      oos.writeInt(partition.getNumberOfOutgoingLinks());

      LogicalNetNode[] nodes = partition.getNodes();
      for (int i = 0; i < nodes.length; ++i)
      {
        LogicalNetNode node = nodes[i];
        long nodeId = node.getId();
        oos.writeLong(nodeId);
        oos.writeDouble(node.getCost());
        oos.writeBoolean(node.isActive());
        // Owning partition of each node, read back as nodePartId.
        oos.writeInt(partition.getNodePartitionId(nodeId));
        if (hasUserData) 
        {
          oos.writeObject(node.getUserData());
        }
      }
      LogicalNetLink[] links = partition.getLinks();
      for (int i = 0; i < links.length; ++i)
      {
        LogicalNetLink link = links[i];
        oos.writeLong(link.getId());
        oos.writeInt(link.getLevel());
        // Links store only node ids; the reader resolves them against the nodes written above.
        oos.writeLong(link.getStartNode().getId());
        oos.writeLong(link.getEndNode().getId());
        oos.writeDouble(link.getCost());
        oos.writeBoolean(link.isBidirected());
        oos.writeBoolean(link.isActive());
        if (hasUserData) 
        {
          oos.writeObject(link.getUserData());
        }
      }
      // The object stream is closed in finally, which also closes blobOutput.
      blobOutput.flush();
      // Same value as the header flag, so the caller knows whether the BLOB holds user data.
      return hasUserData;
    } 
    catch (Exception e) 
    {
      // Partition id for the log message, -1 when partition is null.
      int partId = -1;
      if (partition != null) 
      {
        partId = partition.getPartitionId();
      }
      logger.error("Translating partition " + partId + " to Blob failed.");
      throw new LODNetworkException(e);
    } 
    finally 
    {
      // Close errors are swallowed so they cannot replace the exception from the catch block or
      // the normal return value.
      try 
      {         
        if (oos != null) 
          oos.close();
      } 
      catch (Exception e) 
      { 
        // ignore
      }
    }
  }
}
