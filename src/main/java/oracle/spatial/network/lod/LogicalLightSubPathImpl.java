package oracle.spatial.network.lod;

/**
 * Implementation of LogicalLightSubPath. This is used for LOD applications
 * It is a light weight implementation of the LogicalLightSubPath.
 *  
 */
class LogicalLightSubPathImpl extends UserDataHolderImpl
                               implements LogicalLightSubPath {
    private LogicalLightPath referencePath = null;
    private int startLinkIndex;
    private int endLinkIndex;
    private double startPercentage;
    private double endPercentage;
    private double[] costs;
    
    /**
     * Constructs a LogicalLightSubPath object. 
     * The cost of the path is a real value that indicates its quality according 
     * to some criteria.
     * In a shortest path, the cost is a distance.
     * In a fastest path, the cost is a time.
     * In a least-cost path, the cost is an arbitrary quantity.
     * 
     * @param referencePath - the reference LightPath of the subpath
     * @param startLinkIndex - the starting link index
     * @param startPercentage - the start percentage
     * @param endLinkIndex - the ending link index
     * @param endPercentage - the end percentage
     * @param costs - the costs of the subpath
     * @param catUserData - the categorized user data
     */
    protected LogicalLightSubPathImpl(
                   LogicalLightPath referencePath, 
                   int startLinkIndex, 
                   double startPercentage,
                   int endLinkIndex,
                   double endPercentage,
                   double[] costs,
                   CategorizedUserData catUserData)   {
        // The user data is given to super and set again in init, so init alone can set up the
        // instance again.
        super(catUserData);
        init(referencePath,
             startLinkIndex, 
             startPercentage, 
             endLinkIndex,
             endPercentage,
             costs,
             catUserData);
    }

    /**
     * Initializes a LogicalLightSubPath object. 
     * The cost of the path is a real value that indicates its quality according 
     * to some criteria.
     * In a shortest path, the cost is a distance.
     * In a fastest path, the cost is a time.
     * In a least-cost path, the cost is an arbitrary quantity.
     * @param referencePath - the reference LightPath of the subpath
     * @param startLinkIndex - the starting link index
     * @param startPercentage - the start percentage
     * @param endLinkIndex - the ending link index
     * @param endPercentage - the end percentage
     * @param costs - the costs of the subpath
     * @param catUserData - the categorized user data
     */
    protected void  init(
                   LogicalLightPath referencePath, 
                   int startLinkIndex, 
                   double startPercentage,
                   int endLinkIndex,
                   double endPercentage,
                   double[] costs,
                   CategorizedUserData catUserData)   {
        this.referencePath = referencePath;
        this.startLinkIndex = startLinkIndex;
        this.startPercentage = startPercentage;
        this.endLinkIndex = endLinkIndex;
        this.endPercentage = endPercentage;
        // The array is stored by reference, not copied.
        this.costs = costs;
        super.setCategorizedUserData(catUserData);
    }

    /**
     * Function to get the reference LightPath of the subpath.
     * 
     * @return the reference LightPath
     */
	public LogicalLightPath getReferenceLightPath() {
        return referencePath;
    }

    /**
     * Function to get the start percentage of the subpath.
     * 
     * @return the start percentage
     */
    public double getStartPercentage() {
        return startPercentage;
    }

    /**
     * Function to get the end percentage of the subpath.
     * 
     * @return the end percentage
     */
    public double getEndPercentage() {
        return endPercentage;
    }

    /**
     * Function to get the start link index of the subpath.
     * 
     * @return the start link index
     */
    public int getStartLinkIndex() {
        return startLinkIndex;
    }

    /**
     * Function to get the end link index of the subpath.
     * 
     * @return the end link index
     */
    public int getEndLinkIndex() {
        return endLinkIndex;
    }

    /**
     * Function to get the first dimension cost of the subpath. 
     */
    public double getCost() {
        // This is the first cost dimension; a null or empty costs array throws.
        return costs[0];
    }
    
    /**
     * Function to check whether the subpath is the full path or not. 
     */
    public boolean isFullPath() {
        // The link count is taken from the reference light path. The
        // percentages are compared exactly: with 5 link ids, start index 0 at 0.0 and end index 4
        // at 1.0 is full, but an end percentage of 0.9999 is not.
        return (startLinkIndex == 0 && startPercentage == 0.0 &&
               endLinkIndex == referencePath.getNumberOfLinks()-1 &&
               endPercentage == 1.0);
    }
    
    /**
     * Function to get the multi-dimension cost of the subpath. 
     */
    public double[] getCosts() {
        return costs;
    }
}
