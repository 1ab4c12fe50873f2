package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import oracle.spatial.util.Logger;

/**
 * This class implements the LogicalNetNode interface that contains references to 
 * adjacent links and nodes.
 * 
 */
class LogicalNetNodeImpl extends LogicalNodeImpl implements LogicalNetNode {
    
    private static final Logger logger = 
       Logger.getLogger(LogicalNetNodeImpl.class.getName());

    /* Parameters used in internal functions */ 
    /** Direction: is incoming link */
    private static final int DIRECTION_IN = 1;
    /** Direction: is outgoing link */
    private static final int DIRECTION_OUT = 2;
    /** Direction: is both incoming and outgoing link */
    private static final int DIRECTION_BOTH = 3;

    /** the partition id (0 if not specified). */
    private int partitionId = 0;
    /**
     * These are capacity arrays. Slots past the filled count are null, so readers of the raw
     * arrays must skip nulls.
     */
    private LogicalNetLink[] inLinks;
    private LogicalNetLink[] outLinks;

    // indices of the last stored in/out links
    private short currInLinkIdx = -1;
    /**
     * Each index is that of the last filled slot, with -1 meaning empty. As shorts they cover at
     * most 32767 filled slots per direction.
     */
    private short currOutLinkIdx = -1;

    /**
     * Constructor. 
     * 
     * @param id - node id
     * @param partitionId - partition id
     * @param cost - cost
     * @param active - node status
     * @param maxLinkLevel -maximum link level
     * @param numberOfInLinks - number of in links
     * @param numberOfOutLinks - number of out links
     * @param cud - CategorizedUserData. The common user data interface
     */
    LogicalNetNodeImpl(long id, int partitionId, double cost, boolean active,
                           int maxLinkLevel, int numberOfInLinks, 
                           int numberOfOutLinks,
                           CategorizedUserData cud) {
        super(id, cost, active, maxLinkLevel, cud);
        this.partitionId = partitionId;
        // The arrays are preallocated to the expected link counts; a negative count throws
        // NegativeArraySizeException.
        inLinks = new LogicalNetLink[numberOfInLinks];
        outLinks = new LogicalNetLink[numberOfOutLinks];
    }

    /**
     * Returns the partition id of the node.
     */
    public int getPartitionId() {
        return partitionId;
    }

    /**
     * Sets the partition id of the node.
     * @param partitionId the partition id
     */
    public void setPartitionId(int partitionId) {
        this.partitionId = partitionId;
    }

    public LogicalNetLink[] getInLinks(boolean activeOnly) {
        // Returns the internal array itself, including any null slots past the filled count.
        if (!activeOnly)
            return inLinks;

        if (inLinks == null) 
            return null;

        // Builds a new array on each call with nulls and inactive links dropped; it is empty when
        // no link qualifies.
        ArrayList listInLinks = new ArrayList(inLinks.length);
        LogicalNetLink inLink;
        for (int i = 0; i < inLinks.length; i++) {
            inLink = inLinks[i];
            if (inLink != null && inLink.isActive())
               listInLinks.add(inLink);
        }

        LogicalNetLink[] activeInLinks = new LogicalNetLink[0];
        return (LogicalNetLink[])listInLinks.toArray(activeInLinks);
    }

    public LogicalNetLink[] getOutLinks(boolean activeOnly) {
        if (!activeOnly)
            return outLinks;

        if (outLinks == null) 
            return null;

        ArrayList listOutLinks = new ArrayList(outLinks.length);
        LogicalNetLink outLink;
        for (int i = 0; i < outLinks.length; i++) {
            outLink = outLinks[i];
            if (outLink != null && outLink.isActive())
               listOutLinks.add(outLink);
        }

        LogicalNetLink[] activeOutLinks = new LogicalNetLink[0];
        return (LogicalNetLink[])listOutLinks.toArray(activeOutLinks);
    }

    public LogicalNetLink[] getIncidentLinks(boolean activeOnly)
    {
        // The map is keyed by link id, so a link in both arrays appears once. The result follows
        // the map's order, not in/out order.
        LongHashMap allLinks = new LongHashMap(getNumberOfInLinks() + getNumberOfOutLinks());
        // add all the in-links
        if (inLinks != null) {
            LogicalNetLink inLink;
            for (int i = 0; i < inLinks.length; i++) {
                inLink = inLinks[i];
                if (inLink != null && (!activeOnly || inLink.isActive()))
                    allLinks.put(inLink.getId(), inLink);
            }
        }

        // add all the out-links
        if (outLinks != null) {
            LogicalNetLink outLink;
            for (int i = 0; i < outLinks.length; i++) {
                outLink = outLinks[i];
                if (outLink != null && (!activeOnly || outLink.isActive()))
                    allLinks.put(outLink.getId(), outLink);
            }
        }

        // move all the adjacent links to a list
        return mapToArray(allLinks);
    }

    /**
     * A null map gives an empty array.
     */
    private LogicalNetLink[] mapToArray(LongHashMap linksMap) {
        LogicalNetLink[] allLinks;
        if (linksMap != null) {
            ArrayList listLinks = new ArrayList();
            Iterator iterator = linksMap.valuesIterator();
            while (iterator.hasNext())
                listLinks.add(iterator.next());
                
            allLinks = new LogicalNetLink[listLinks.size()];
            allLinks = (LogicalNetLink[])listLinks.toArray(allLinks);
        }
        else
            allLinks = new LogicalNetLink[0];
        
        return allLinks;
    }
    

    public int getNumberOfInLinks() {
        // For example, an index of -1 gives 0 links.
        return currInLinkIdx+1;
    }
    
    public int getNumberOfOutLinks() {
        return currOutLinkIdx+1;
    }
    
    private LogicalNetLink[] extendArray(LogicalNetLink[] startArray,
                                     int newSize) {
        // The array never shrinks here.
        if (newSize <= startArray.length)
            return startArray;
        
        LogicalNetLink[] newArray = new LogicalNetLink[newSize];
        System.arraycopy(startArray, 0, newArray, 0, startArray.length);
        
        return newArray;
    }
    
    public void addInLink(LogicalNetLink link) {
        // When every slot is filled the array grows by exactly one. A node built for 2 in-links
        // grows to length 3 on the third add.
        if (currInLinkIdx == inLinks.length-1) {
            //need to grow array
            inLinks = extendArray(inLinks, inLinks.length+1);
        }
        currInLinkIdx++;
        inLinks[currInLinkIdx] = link;
    }
    
    public void addOutLink(LogicalNetLink link) {
        if (currOutLinkIdx == outLinks.length-1) {
            //need to grow array
            outLinks = extendArray(outLinks, outLinks.length+1);
        }
        currOutLinkIdx++;
        outLinks[currOutLinkIdx] = link;
    }

    public long[] getPreviousNodeIds(boolean activeOnly) {
        return getAdjacentNodeIds(activeOnly, DIRECTION_IN);
    }
    
    public long[] getNextNodeIds(boolean activeOnly) {
        return getAdjacentNodeIds(activeOnly, DIRECTION_OUT);
    }
    
    public long[] getAdjacentNodeIds(boolean activeOnly) {
        return getAdjacentNodeIds(activeOnly, DIRECTION_BOTH);
    }
    
    private long[] getAdjacentNodeIds(boolean activeOnly, int direction) {
        HashSet nodeIdsSet = getAdjacentNodeIdSet(activeOnly, direction);
        long[] nodeIds = null;
        // Only the DIRECTION_BOTH union can be null, and then only when the out set is null too. A
        // null set gives an empty array.
        if (nodeIdsSet != null) {
            nodeIds = new long[nodeIdsSet.size()];
            int i=0;
            Iterator iter = nodeIdsSet.iterator();
            while (iter.hasNext())
                nodeIds[i++] = ((Long)iter.next()).longValue();
        }
        else
            nodeIds = new long[0];
        
        return nodeIds;
    }

    /**
     * This internal function gets, based on the specified direction, all the 
     * unique adjacent node IDs, from all the links accessible from this node.
     * 
     * @param activeOnly - The flag indicating whether to get only the active 
     * nodes or both active and inactive nodes.
     * @param direction - The flag specifying direction of link. It can be: 
     * DIRECTION_IN, DIRECTION_OUT, or DIRECTION_BOTH.
     * @return the adjacent node IDs as an HashSet
     */
    private HashSet getAdjacentNodeIdSet(boolean activeOnly, int direction) {
        HashSet nodeIdsSet = null;
        LogicalNetLink[] links = null;
        switch (direction) {
            case DIRECTION_IN :
                links = getInLinks(activeOnly);
                nodeIdsSet = getAdjacentNodeIdSet(activeOnly, links);
                break;
            case DIRECTION_OUT :
                links = getOutLinks(activeOnly);
                nodeIdsSet = getAdjacentNodeIdSet(activeOnly, links);
                break;
            case DIRECTION_BOTH :
                // The union puts a neighbor reached through both in- and out-links in the result
                // only once.
                nodeIdsSet = getAdjacentNodeIdSet(activeOnly, DIRECTION_IN);
                HashSet nodeIdsOutSet = getAdjacentNodeIdSet(activeOnly,
                                                             DIRECTION_OUT);
                if (nodeIdsSet != null)
                    nodeIdsSet.addAll(nodeIdsOutSet);
                else
                    nodeIdsSet = nodeIdsOutSet;
                break;
            default:
        }

        return nodeIdsSet;
    }
    
    /**
     * This internal function gets all the unique adjacent node IDs, from all 
     * the links accessible from this node.
     * 
     * @param activeOnly - The flag indicating whether to get only the active 
     * nodes or both active and inactive nodes.
     * @param links - a reference to all the connected links on this node.
     * @return all the adjacent node IDs as an HashSet
     */
    private HashSet getAdjacentNodeIdSet(boolean activeOnly, LogicalNetLink[] links) {
        // get the next adjacent node id from each link (both start and end node 
        // ids)
        HashSet adjacentNodeIds = new HashSet();
        if (links != null) {
            LogicalNetLink link;
            LogicalNetNode otherNode;
            for (int i = 0; i < links.length; i++) {
                link = links[i];
                if (link != null && (!activeOnly || link.isActive())) {
                    // get the other node from the link (other than this node)
                    otherNode = link.getStartNode();
                    // The neighbor is whichever end is not this node. For a link that starts and
                    // ends here, this node's own id is added. The start node must be non-null.
                    if (otherNode.getId() == getId())
                        otherNode = link.getEndNode();

                    // if the connected node is active, add its node id
                    if (!activeOnly || otherNode.isActive())
                        adjacentNodeIds.add(Long.valueOf(otherNode.getId()));
                }
            }
        }

        return adjacentNodeIds;
    }
    
    /**
     * Removes a inbound link from the node.
     * 
     * @param linkId the link id of the inbound link.
     */
    public void removeInLink(long linkId) {
        // After the shift the array is cut to currInLinkIdx slots, one fewer than the filled
        // count. With 3 links (index 2) this leaves length 2 and index 1, and any spare capacity
        // is dropped too. An id that is not found changes nothing.
        if (removeLink(linkId, inLinks, currInLinkIdx)) {
            LogicalNetLink[] newInLinks = new LogicalNetLink[currInLinkIdx];
            System.arraycopy(inLinks, 0, newInLinks, 0, currInLinkIdx);
            inLinks = newInLinks;
            currInLinkIdx--;
        }
    }

    /**
     * Removes a outbound link from the node.
     * 
     * @param linkId the link id of the outbound link.
     */
    public void removeOutLink(long linkId) {
        // This works the same as removeInLink: cut to one fewer than the filled count, and no
        // change when the id is absent.
        if (removeLink(linkId, outLinks, currOutLinkIdx)){
            LogicalNetLink[] newOutLinks = new LogicalNetLink[currOutLinkIdx];
            System.arraycopy(outLinks, 0, newOutLinks, 0, currOutLinkIdx);
            outLinks = newOutLinks;
            currOutLinkIdx--;
        }
    }

    private static boolean removeLink(long linkId, LogicalNetLink[] links, 
                                     int currLinkIdx) {
        // returns true if the link was found and shifted out of the array
        boolean found = false;
        if (links != null) {
            int i = 0;
            LogicalNetLink link = null;
            // Only the filled slots are searched, and only the first link with the id is removed.
            while (!found && i <= currLinkIdx) {
                link = links[i];
                if (link != null && link.getId() == linkId) {
                    found = true;
                    shiftLeft(links, i, currLinkIdx);
                }

                i = i+1;
            }
        }
        
        return found;
    }
    
    /**
     * Shifts the elements after the given start index one position to the left,
     * overwriting the element at the start index.
     */
    private static void shiftLeft(LogicalNetLink[] array, int startIdx, 
                                  int endIdx) {
        // The last filled slot keeps its old value; the callers drop it by cutting the array
        // short.
        for(int i=startIdx; i<endIdx; i++)
            array[i] = array[i+1];    
    }
    
    /**
     * Returns the StandardNode without any references to inbound/outbound links
     * and nodes.
     */
    public LogicalNode toStandAloneNode() {
        // The partition id and the link references are not carried over.
        return new LogicalNodeImpl(getId(), getCost(), isActive(), 
                                   getMaxLinkLevel(), getCategorizedUserData());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        CategorizedUserData newUserData = null;
        CategorizedUserData catUserData = getCategorizedUserData();
        if (catUserData != null)
            newUserData = (CategorizedUserData)catUserData.clone();
        
        // The copy gets arrays sized to the current counts but no links. Its counts start at zero
        // until links are added.
        return new LogicalNetNodeImpl(getId(), getPartitionId(), getCost(),
                                      isActive(), getMaxLinkLevel(), 
                                      getNumberOfInLinks(), getNumberOfOutLinks(), 
                                      newUserData);
    }
}
