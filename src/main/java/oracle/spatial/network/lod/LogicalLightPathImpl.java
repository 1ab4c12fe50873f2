package oracle.spatial.network.lod;

/**
 * Implementation of LogicalLightPath. This is used for LOD applications.
 * It is the light weight implementation of the LogicalLightPath.
 * 
 */
class LogicalLightPathImpl extends UserDataHolderImpl implements LogicalLightPath {
    private double[] costs;
    private long startNodeId;
    private long endNodeId;
    private long firstLinkId;
    private long lastLinkId;
    private int numberOfNodes;
    private int numberOfLinks;

    /**
     * Default constructor.
     */
    protected LogicalLightPathImpl() {
        // costs stays null until init or setCosts runs, so getCost would throw
        // NullPointerException before then.
        super();
    }

    /**
     * Constructs a LogicalLightPath object. 
     * 
     * @param startNodeId - The start node id
     * @param endNodeId - The end node id
     * @param firstLinkId - The first link id
     * @param lastLinkId - The last link id
     * @param numberOfNodes - The number of nodes on the path
     * @param numberOfLinks - The number of links on the path
     * @param costs - The costs array
     * @param categorizedUserData - The categorized user data
     */
    protected LogicalLightPathImpl(long startNodeId, 
                                   long endNodeId, 
                                   long firstLinkId,
                                   long lastLinkId,
                                   int numberOfNodes, 
                                   int numberOfLinks,
                                   double[] costs,
                                   CategorizedUserData categorizedUserData) {
        // The user data is given to super and set again in init, so init alone can fill an
        // instance built with the default constructor.
        super(categorizedUserData);
        init(startNodeId, endNodeId, 
             firstLinkId, lastLinkId, 
             numberOfNodes, numberOfLinks,
             costs, categorizedUserData);
    }

    /**
     * Initializes a LogicalLightPath object. 
     * 
     * @param startNodeId - The start node id
     * @param endNodeId - The end node id
     * @param firstLinkId - The first link id
     * @param lastLinkId - The last link id
     * @param numberOfNodes - The number of nodes on the path
     * @param numberOfLinks - The number of links on the path
     * @param costs - The costs array
     * @param categorizedUserData - The categorized user data
     */
    protected void init(long startNodeId, 
                        long endNodeId, 
                        long firstLinkId,
                        long lastLinkId,
                        int numberOfNodes, 
                        int numberOfLinks,
                        double[] costs,
                        CategorizedUserData categorizedUserData) {
        this.startNodeId = startNodeId;
        this.endNodeId = endNodeId;
        this.firstLinkId = firstLinkId;
        this.lastLinkId = lastLinkId;
        this.numberOfNodes = numberOfNodes;
        this.numberOfLinks = numberOfLinks;
        // The array is stored by reference; later changes by the caller show through getCosts.
        this.costs = costs;
        super.setCategorizedUserData(categorizedUserData);
    }

    /**
     * Function to get the cost of the light path. 
     */
    public double getCost() {
        // This is the first cost dimension; an empty costs array throws
        // ArrayIndexOutOfBoundsException.
        return costs[0];
    }

    /**
     * Function to get the costs of the light path. 
     */
    public double[] getCosts() {
        // Returns the stored array itself, not a copy.
        return costs;
    }

    /**
     * Sets the costs of the logical light path. 
     * 
     * @param costs - The costs of the light path.
     */
    protected void setCosts(double[] costs) {
        this.costs = costs;
    }

    /**
     * Function to get the start node of the light path. 
     */
    public long getStartNodeId() {
        return startNodeId;
    }

    /**
     * Sets the start node id of the logical light path. 
     * 
     * @param startNodeId - The start node id of the logical light path
     */
    protected void setStartNodeId(long startNodeId) {
        this.startNodeId = startNodeId;
    }

    /**
     * Function to get the end node of the light path. 
     */
    public long getEndNodeId() {
        return endNodeId;
    }

    /**
     * Sets the end node id of the logical light path. 
     * 
     * @param endNodeId - The end node id of the logical light path.
     */
    protected void setEndNodeId(long endNodeId) {
        this.endNodeId = endNodeId;
    }

    /**
     * Function to get the first link id.
     */
    public long getFirstLinkId() {
        return firstLinkId;
    }

    /**
     * Sets the first link id of the logical light path. 
     * 
     * @param firstLinkId - The first link id of the logical light path.
     */
    protected void setFirstLinkId(long firstLinkId) {
        this.firstLinkId = firstLinkId;
    }

    /**
     * Function to get the last link id.
     */
    public long getLastLinkId() {
        return lastLinkId;
    }

    /**
     * Sets the last link id of the logical light path. 
     * 
     * @param lastLinkId - The last link id of the logical light path.
     */
    protected void setLastLinkId(long lastLinkId) {
        this.lastLinkId = lastLinkId;
    }

    /**
     * Function to get the number of nodes of the path. 
     */
    public int getNumberOfNodes() {
        return numberOfNodes;
    }

    /**
     * Sets the number of nodes. 
     * 
     * @param numberOfNodes - The number of nodes.
     */
    protected void setNumberOfNodes(int numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }

    /**
     * Function to get the number of links.
     */
    public int getNumberOfLinks() {
        return numberOfLinks;
    }

    /**
     * Sets the number of links on the logical light path. 
     * 
     * @param numberOfLinks - The number of links on the logical light path.
     */
    protected void setNumberOfLinks(int numberOfLinks) {
        this.numberOfLinks = numberOfLinks;
    }

}
