/*
 * Reads partitions from a router BLOB layout into LogicalPartition objects; writing that layout is
 * refused with an exception. The version given to the constructor decides only whether link
 * records carry turn-restriction lists, and ROUTER_10G records do not. The DataInputStream input
 * holds the partition id and the node records, then three link counts followed by full links,
 * links whose end node may lie outside the partition, and links whose start node may lie outside
 * it. Coordinates and link attributes are wrapped in RouterNodeUserData and RouterLinkUserData
 * under category 0, and the function class also sets each link's level.
 */
package oracle.spatial.network.lod;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.spatial.util.Logger;

/**
 * Base class for all router-related BLOB translator. 
 */
class PartitionBlobTranslatorRouter implements PartitionBlobTranslator {

  private static final Logger logger = Logger.getLogger(PartitionBlobTranslatorRouter.class.getName());

  // link level designations
  public static final int LOCAL_LINK_LEVEL = 1;
  /**
   * HIGHWAY_LINK_LEVEL goes to links with function class below 3 and to nodes whose endpoint flag
   * is set, and LOCAL_LINK_LEVEL to the rest; UNKNOWN_LINK_LEVEL marks placeholder nodes for link
   * ends outside the partition.
   */
  public static final int HIGHWAY_LINK_LEVEL = 2;
  public static final int UNKNOWN_LINK_LEVEL = -1;

  // default user data category
  public static final int USER_DATA_CATEGORY_DEFAULT = 0;

  // link indices
  public static final int USER_DATA_INDEX_FUNC_CLASS = 0;
  /**
   * Indices for RouterLinkUserData.get and set.
   */
  public static final int USER_DATA_INDEX_SPEED_LIMIT = 1;
  public static final int USER_DATA_INDEX_PTURN = 2;

  // node indices
  public static final int USER_DATA_INDEX_X = 0;
  /**
   * Indices for RouterNodeUserData.get and set.
   */
  public static final int USER_DATA_INDEX_Y = 1;

  protected static enum Version {ROUTER_10G, ROUTER_11G};

  private Version version;
  /**
   * Size of every CategorizedUserDataImpl built here, though only category 0 is filled.
   */
  private int numUserDataCategories = 1;
  /**
   * Derived from version in setVersion; when true, each full link and each incoming-outside link
   * record carries a count of prohibited-turn ids followed by that many longs.
   */
  private boolean hasTurnRestrictions = false;

  /**
   * @param version indicates which version partition should be converted. 
   */
  public PartitionBlobTranslatorRouter(Version version, int numUserDataCategories) 
  {
    // Goes through setVersion so hasTurnRestrictions always matches version.
    setVersion(version);
    this.numUserDataCategories = numUserDataCategories;
  }

  private void setVersion( Version version )
  {
    this.version = version;
    setHasTurnRestrictions(version);
  }

  private void setHasTurnRestrictions( Version version )
  {
    // ROUTER_11G, the only other value, reads turn restrictions.
    if( version == Version.ROUTER_10G )
    {
      hasTurnRestrictions = false;
    }
    else
    {
      hasTurnRestrictions = true;
    }
  }

  /**
   * Translate a BLOB to a logical partition. A BLOB is represented here as an InputStream.
   */
  public LogicalPartition blobToPartition(String name, int partitionId, InputStream blobContent, boolean hasUserData)
    throws LODNetworkException {

    // The partition starts empty and grows as records are read; no counts are passed to it.
    LogicalPartition partition = LODNetworkFactory.createLogicalPartition(name, partitionId);

    try {
      DataInputStream din = new DataInputStream(blobContent);
      // The mismatch exception is thrown inside the try, so the catch wraps it in a second
      // LODNetworkException.
      if(din.readInt() != partitionId) {
        throw new LODNetworkException("BLOB partition ID is not the same as the requested partition ID");
      }

      int nodeCount = din.readInt();
      for(int i=0; i<nodeCount; i++) {
        long id = din.readLong();
        // Coordinates are stored as floats and widened to double.
        double x = din.readFloat();
        double y = din.readFloat();
        boolean endpoint = din.readBoolean();
        int partId = din.readInt(); // partition ID
        // The outgoing and incoming link id lists are read and discarded; only their counts reach
        // the node constructor.
        int outLinks = din.readInt(); 
        for(int j = 0; j < outLinks; j++) {
          din.readLong();
        }
        int inLinks = din.readInt();
        for(int j =0; j < inLinks; j++) {
          din.readLong();
        }
        int level = ((endpoint == false) ? LOCAL_LINK_LEVEL : HIGHWAY_LINK_LEVEL);
        RouterNodeUserData nData = new RouterNodeUserData(x, y);
        CategorizedUserData userData = new CategorizedUserDataImpl(numUserDataCategories);
        userData.setUserData(USER_DATA_CATEGORY_DEFAULT, nData);
        // Router nodes always get zero cost and are active.
        LogicalNetNode node = new LogicalNetNodeImpl(id, partId, 0, // cost
                                       true, // is active
                                       level,
                                       inLinks, outLinks,
                                       userData);

        // With partitionId 0, every node is registered under partition 0 instead of the id in its
        // record; otherwise it keeps its own partId.
        if (partitionId != 0) {
            partition.addNode(node, partId);
        } else {
            partition.addNode(node, partitionId);
        }
      }

      // All three counts come before any link record, so the three loops below must run in this
      // order.
      int fullLinkCount= din.readInt();
      int olsLinkCount = din.readInt(); // outside link source (external node, internal link)
      int oleLinkCount = din.readInt(); // outside link end (internal node, external link)

      for(int i=0; i<fullLinkCount; i++) {
        long id = din.readLong();
        long startNodeId = din.readLong();
        long endNodeId = din.readLong();
        // Cost is stored as a float and speed limit as a short, both widened to double; e.g. a
        // stored speed of 65 becomes 65.0.
        double cost = din.readFloat();
        double speedLimit = din.readShort();
        short functionClass = din.readShort(); // function class, different ranges means different levels
        long[] pturn = null;
        if (hasTurnRestrictions) 
        {
          // read turn restrictions.
          int numPturn = din.readInt();
          // A count of zero or less leaves pturn null rather than an empty array.
          if (numPturn > 0)
          {
            pturn = new long[numPturn];
            for(int j=0; j< pturn.length; j++) 
            {
              pturn[j] = din.readLong();
            }
          }
        }

        // E.g. function class 2 gives HIGHWAY_LINK_LEVEL, and 3 or higher gives LOCAL_LINK_LEVEL.
        int linkLevel = functionClassToLinkLevel(functionClass); 

        // Both ends of a full link are looked up among the nodes read above.
        LogicalNetNode startNode = partition.getNode(startNodeId);
        LogicalNetNode endNode = partition.getNode(endNodeId);
        RouterLinkUserData lData = new RouterLinkUserData(speedLimit, functionClass, pturn);
        CategorizedUserData userData = new CategorizedUserDataImpl(numUserDataCategories);
        userData.setUserData(USER_DATA_CATEGORY_DEFAULT, lData);
        LogicalNetLink link = new LogicalNetLinkImpl(id, linkLevel, 
                                       startNode,endNode,
                                       cost,
                                       false, // it's always directed
                                       true, // always active 
                                       userData);

        partition.addLink( link );
      }

      // outside link source
      for(int i=0; i<olsLinkCount; i++) {
        long id = din.readLong();
        long startNodeId = din.readLong();
        long endNodeId = din.readLong();
        // Unlike full links, these records carry the end node's partition id and never a turn
        // list.
        int endPartId = din.readInt();
        double cost = din.readFloat();
        double speedLimit = din.readShort();
        short functionClass = din.readShort(); // function class, different ranges means different levels
        int linkLevel = functionClassToLinkLevel(functionClass); 

        LogicalNetNode startNode = partition.getNode(startNodeId);
        LogicalNetNode endNode = partition.getNode(endNodeId);

        // create a placeholder node of unknown level for the missing end node
        if(endNode == null) {
          // The placeholder has 1 incoming and 0 outgoing links, counting the one link that
          // reaches it, and no user data.
          endNode = new LogicalNetNodeImpl(endNodeId, endPartId, 0, // cost,
                                      true,
                                      UNKNOWN_LINK_LEVEL,
                                      1, 0,
                                      (CategorizedUserData) null);
          // Same partition-0 rule as for regular nodes, applied with the end node's partition id.
          if (partitionId != 0) {
            partition.addNode(endNode, endPartId);
          } else {
            partition.addNode(endNode, partitionId);
          } 
        }

        // No turn list is read for these links, so it stays null.
        RouterLinkUserData lData = new RouterLinkUserData(speedLimit, functionClass, null);
        CategorizedUserData userData = new CategorizedUserDataImpl(numUserDataCategories);
        userData.setUserData(USER_DATA_CATEGORY_DEFAULT, lData);
        LogicalNetLink link = new LogicalNetLinkImpl(id, linkLevel,
                                       startNode,endNode, cost,
                                       false, true, // always directed and active
                                       userData);

        partition.addLink( link );
      }

      // outside link end
      for(int i=0; i<oleLinkCount; i++) {
        long id = din.readLong();
        long startNodeId = din.readLong();
        long endNodeId = din.readLong();
        // Partition of the start node, which may lie outside this partition.
        int startPartId = din.readInt();
        double cost = din.readFloat();
        double speedLimit = din.readShort();
        short functionClass = din.readShort(); // function class, different ranges means different levels

        long[] pturn = null;
        if (hasTurnRestrictions) 
        {
          // read turn restrictions.
          int numPturn = din.readInt();
          if (numPturn > 0)
          {
            pturn = new long[numPturn];
            for(int j=0; j< pturn.length; j++) 
            {
              pturn[j] = din.readLong();
            }
          }
        }

        int linkLevel = functionClassToLinkLevel(functionClass); 

        LogicalNetNode startNode = partition.getNode(startNodeId);
        LogicalNetNode endNode = partition.getNode(endNodeId);

        // create a placeholder node of unknown level for the missing start node
        if(startNode == null) {
          // The placeholder has 0 incoming and 1 outgoing link, counting the one link that leaves
          // it.
          startNode = new LogicalNetNodeImpl(startNodeId, startPartId, 0, // cost
                                  true, UNKNOWN_LINK_LEVEL,
                                  0, 1, (CategorizedUserData) null);
          if (partitionId != 0) {
            partition.addNode(startNode, startPartId);
          } else {
            partition.addNode(startNode, partitionId);
          }
        }

        RouterLinkUserData lData = new RouterLinkUserData(speedLimit, functionClass, pturn);
        CategorizedUserData userData = new CategorizedUserDataImpl(numUserDataCategories);
        userData.setUserData(USER_DATA_CATEGORY_DEFAULT, lData);
        LogicalNetLink link = new LogicalNetLinkImpl(id, linkLevel,
                                       startNode,endNode, cost,
                                       false, true, // always directed and active 
                                       userData);

        partition.addLink( link );
      }

      // Since there is user data in this partition, we set flag true
      partition.addUserDataCategory(USER_DATA_CATEGORY_DEFAULT);

      return partition;
    } catch (Exception e) {
      // Read failures such as end of stream are logged with the requested id and wrapped.
      logger.error("Translating partition " + partitionId + " from Blob failed.");
      throw new LODNetworkException(e);
    }
  }

  /**
   * The short function class widens to double on the call; the test is strict, so a value of
   * exactly 3 gives LOCAL_LINK_LEVEL.
   */
  public int functionClassToLinkLevel(double functionClass)
  {
    if(functionClass < 3) 
    {
      return HIGHWAY_LINK_LEVEL;
    }
    else
    {
      return LOCAL_LINK_LEVEL;
    }
  }


  /**
   * Oracle Router cannot write BLOBs. This function currently throws 
   * a LODNetworkException.
   */
  public boolean partitionToBlob(LogicalPartition partition, OutputStream blobContent, boolean hasUserData)
    throws LODNetworkException 
  {
    throw new LODNetworkException("NDM partition to router BLOB conversion is not supported!");
  }
}
