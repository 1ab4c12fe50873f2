package oracle.spatial.network.lod;

/**
 * Implementation of the LogicalNetLink interface that contains references to 
 * start and end nodes.
 *  
 */
class LogicalNetLinkImpl extends LogicalLinkImpl implements LogicalNetLink {

    private LogicalNetNode startNode;
    private LogicalNetNode endNode;

    /**
     * Constructor
     * 
     * @param id - link id
     * @param level - link level
     * @param startNode - start node
     * @param endNode - end node
     * @param cost - link cost
     * @param bidirected - link directionality
     * @param active - link status
     * @param cud - CategorizedUserData
     */
    LogicalNetLinkImpl(long id, int level, LogicalNetNode startNode,
                           LogicalNetNode endNode, double cost, 
                           boolean bidirected, boolean active,
                           CategorizedUserData cud) {
        // Both nodes must be non-null because their ids are read here. The ids go to the base
        // class and the node references are kept below.
        super(id, level, startNode.getId(), endNode.getId(), 
              cost, bidirected, active, cud);
        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * Constructor
     * 
     * @param id - link id
     * @param startNode - start node
     * @param endNode - end node
     * @param cost - link cost
     * @param bidirected - link directionality
     * @param active - link status
     * @param loader - LODUserDataIO
     */
    LogicalNetLinkImpl(long id, LogicalNetNode startNode,
            LogicalNetNode endNode, double cost, 
            boolean bidirected, boolean active,
            LODUserDataIO loader) {
        // The level defaults to 1.
        this(id, 1, startNode, endNode, cost, 
             bidirected, active, loader);
    }
    
    /**
     * Constructor
     * 
     * @param id - link id
     * @param level - link level
     * @param startNode - start node
     * @param endNode - end node
     * @param cost  link cost
     * @param bidirected - link directionality
     * @param active - link status
     * @param loader - LODUserDataIO
     */
    LogicalNetLinkImpl(long id, int level, LogicalNetNode startNode, 
                           LogicalNetNode endNode, double cost, 
                           boolean bidirected, boolean active,
                           LODUserDataIO loader) {
        super(id, level, startNode.getId(), endNode.getId(), 
              cost, bidirected, active, loader);
        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * Constructor
     * 
     * @param id - link id
     * @param cost - link cost
     * @param bidirected - link directionality
     * @param active - link status
     * @param loader - LODUserDataIO
     */
    LogicalNetLinkImpl(long id, double cost, boolean bidirected, 
                           boolean active, LODUserDataIO loader) {
        // Without nodes the node ids are -1, and the level defaults to 1.
        super(id, 1, -1, -1, cost, bidirected, active, loader);
    }

    /**
     * Returns a reference to the start node of the link.
     */
    public LogicalNetNode getStartNode() {
        return startNode;
    }

    /**
     * Returns a reference to the end node of the link.
     */
    public LogicalNetNode getEndNode() {
        return endNode;
    }

    /**
     * Sets the start node of a a link.
     * 
     * @param startNode the start node
     */
    public void setStartNode(LogicalNetNode startNode) {
        this.startNode = startNode;        
    }
    
    /**
     * Sets the end node of a a link.
     * 
     * @param endNode the end node
     */
    public void setEndNode(LogicalNetNode endNode) {
        this.endNode = endNode;        
    }
    
    /**
     * Converts to a stand-alone LogicalLink that does not have references
     * to start node and end node.
     */
    public LogicalLink toStandAloneLink() {
        // Only the node ids are kept. The categorized user data is passed on as is, while clone
        // passes a clone of it.
        return new LogicalLinkImpl(getId(), getLevel(),
                                 getStartNodeId(), getEndNodeId(),
                                 getCost(), isBidirected(), isActive(),
                                 getCategorizedUserData());
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        CategorizedUserData newUserData = null;
        CategorizedUserData catUserData = getCategorizedUserData();
        if (catUserData != null)
            newUserData = (CategorizedUserData)catUserData.clone();
        
        // The nodes and the user data are cloned, so the copy shares no node objects with this
        // link. A LogicalNetNodeImpl clone carries no links, and a null start or end node throws
        // NullPointerException here.
        return new LogicalNetLinkImpl(getId(), getLevel(),
                                     (LogicalNetNode)startNode.clone(),
                                     (LogicalNetNode)endNode.clone(),
                                     getCost(), isBidirected(), 
                                     isActive(), newUserData);
    }

}
