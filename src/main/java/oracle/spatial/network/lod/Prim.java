package oracle.spatial.network.lod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.spatial.util.Logger;

/**
 * An implementation of Prim's minimum spanning tree algorithm.
 * 
 * Note: May not work if a network is not a connected component.
 */
class Prim implements MinimumSpanningTree {
    
  private static final Logger logger = Logger.getLogger(Prim.class.getName());
  NetworkExplorer ne;
  LinkCostCalculator lcc;
  NodeCostCalculator ncc;
  

  /**
   * Creates an instance of minimum spanning tree calculator 
   *  
   * @param networkExplorer a convenience function that allows for
   *                        us to traverse the partitions by
   *                        calls to the underline data source.
   * @param linkCostCalculator a callback object that computes link cost.
   * @param nodeCostCalculator a callback object that computes node cost.
   */
  Prim(NetworkExplorer networkExplorer,
               LinkCostCalculator linkCostCalculator,
               NodeCostCalculator nodeCostCalculator) {
      
     this.ne = networkExplorer;
     this.lcc = linkCostCalculator;
     this.ncc = nodeCostCalculator;
  }

  /**
      * Computes a minimum spanning tree rooted at an arbitrary node of the
      * given partition.
      *
      * @param sourcePartitionId   - partition the root node is read from.
      *
      * @return an array of the link ids of the spanning tree.
      */
  public long[] minimumSpanningTree(int sourcePartitionId) throws LODNetworkException {
     ArrayList mstEdge = new ArrayList();
     NetworkIO netIO = ne.getNetworkIO();
      
     IdentifiablePriorityQueue nodeQueue = new IdentifiableBinaryHeap();
     Set visitedNodes= new HashSet();

     // Get the first node in the partition to be the root of the spanning tree
     LogicalNode visitedNode;
     VisitedNode root;

     visitedNode = netIO.readArbitraryLogicalNode(sourcePartitionId, null);
     root = new VisitedNode(visitedNode.getId(), 0);
     visitedNodes.add(root.getId());
        
     addNearbyNodes(root, nodeQueue, visitedNodes,sourcePartitionId);

     // break out of the loop once the queue is exhausted:
     logger.finest("Link->Node added in sequence:");
     while ((root = (VisitedNode)nodeQueue.deleteMin()) != null) {
        logger.finest(root.getPrevLink() + "->" + root.getId());
        mstEdge.add(root.getPrevLink());
        visitedNodes.add(root.getId());
        addNearbyNodes(root, nodeQueue, visitedNodes,sourcePartitionId);
     }

     long[] ids = new long[mstEdge.size()];
     int inc = 0;

     for (Iterator i = mstEdge.iterator(); i.hasNext(); ) {
         ids[inc++] = ((Long)i.next()).longValue();
     }

     return ids;
  }

  private LogicalNetNode addNearbyNodes(VisitedNode source, 
                                    IdentifiablePriorityQueue nodeQueue,
                                    Set visitedNodes, int sourcePartitionId) throws LODNetworkException {
    
     long nodeId = source.getId();
     int sourceNodePart = ne.getNodePartitionId(nodeId,sourcePartitionId);
     LogicalPartition part = 
                ne.getPartition(sourceNodePart,  sourcePartitionId, null);
     LogicalNetNode node = part.getNode(nodeId);

     LogicalNetLink[] links = node.getIncidentLinks(true);
     //if link is null, most likely there's something wrong with data
     if (links != null)
     {
        for (int i = 0; i < links.length; i++) {
           relax(source, links[i], nodeQueue, visitedNodes);
        } 
     }
     return node;
  }
    
  private void relax(VisitedNode sourceNode, LogicalNetLink link, IdentifiablePriorityQueue queue, Set visitedNodes) {

     LogicalNetNode head = null;
     LogicalNetNode tail = null;
     LogicalNetNode startNode = link.getStartNode();
     LogicalNetNode endNode = link.getEndNode();
     
     if (startNode.getId() == sourceNode.getId()) {
        head = startNode;
        tail = endNode;

     } else {
        head = endNode;
        tail = startNode;
     }
    
     if (!tail.isActive()) { 
         // tail node is blocked
         // cancels process
         return;
     }

     long child = tail.getId();
        
     if (visitedNodes.contains(child)) {
         return;
     }

        
    
     // if tentative value for *v* does not exist
     VisitedNode element = (VisitedNode)queue.getElement(child);

     double delta = Double.POSITIVE_INFINITY;

     if (element != null) {
        delta = element.getCost();
     }

     double cost = lcc.getLinkCost(link, head.getId());
    
     long linkId = link.getId();
                
     if (cost < delta) {
         if (element != null) {
            element.cost = cost;
            element.prevLink = linkId;
            queue.replaceElement(element.getId(), element);
         } else { // insert a new entry
            queue.insert(new VisitedNode(child, cost, linkId));
         }
     }
  }
    
  /**
      * Each VisitNode represents a node that need to be
      * part of queue regardless of whether it is the tail
      * node or the head node.
      */
  protected class VisitedNode implements IdentifiablePriorityQueue.Identifiable {
    long id;  
    double cost;
    long prevLink = Long.MIN_VALUE; // Long.MIN_VALUE means that there isn't a link
    boolean isMarked = false;
    int index;

    VisitedNode(long childId, double cost) {
      this(childId, cost, Long.MIN_VALUE);
    }

    VisitedNode(long childId, double cost, long prevLink) {
      this.id = childId;
      this.cost = cost;
      this.prevLink = prevLink;
    }

    public int compareTo(Object cmp) {
      double costCompare = ((VisitedNode)cmp).getCost();
        
      if (this.getCost() > costCompare) {
           return 1;
      } else if (this.getCost() == costCompare) {
           return 0;
      } else {
           return -1;
      }
    }
    
    public long getId() {
       return this.id;
    }
    

    public int getIndex() {
       return index;
    }

    public void setIndex(int index) {
       this.index = index;
    }    
    
    double getCost() {
        return cost;
    }
    
    long getPrevLink() {
        return prevLink;
    }

    /**
    * Two visited nodes are equal if they have the same node id.
    */
    public boolean equals(Object obj) {	
      if (obj instanceof VisitedNode == false) 
         return false;
      return ((VisitedNode)obj).id == this.id;
    }    

    /**
     * Returns a hashcode for this object.
     * A hash id same as a node id
     *
     * @return a hash code for this object, that will be the same as of other
     *         network VisitedNode objects that have the same node id.
     */
    public int hashCode() {
	return new Long(id).hashCode();
    }
  }    
}
