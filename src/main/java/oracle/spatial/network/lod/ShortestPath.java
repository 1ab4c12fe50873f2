package oracle.spatial.network.lod;

/**
 * A shortest path calculator. Implementations of this interface
 * provide algorithms to compute shortest paths.
 */
public interface ShortestPath {

    /**
     * Computes a shortest path.
     *
     * @param sources source identifier plus starting point.
     * @param endPoints destination identifier plus destination point.
     * @param constraint An object that may or may not confine the search
     *                  to certain nodes and links based on a filter.
     * @returns a shortest path.
     */
    public LogicalSubPath shortestPath(PointOnNet[] sources, 
                                  PointOnNet[] endPoints,
                                  LODNetworkConstraint constraint)
            throws LODNetworkException;

    /**
     * Stores useful objects that is collected at initialization.
     * 
     * @param analysisInfo initial analysis information.
     */
    public void setInitialAnalysisInfo(LODAnalysisInfo analysisInfo);
    
    /**
     * This is a selector that best describes how a link of a particular level is selected 
     * based on where it is at when the partitions are being navigated. 
     *
     * @param linkSelector
     */
    public void setLinkLevelSelector(LinkLevelSelector linkSelector);
}
