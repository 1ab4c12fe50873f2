package oracle.spatial.network.lod;

/**
 * Interface for getting the next link level for expanding the network view. 
 * The implementation may simply return the next level in sequence or compute 
 * the level based on given criteria. It may call methods of the LODAnalysisInfo
 * interface if the algorithm simply takes values from LODAnalysisInfo as the 
 * next level.
 * 
 */
public interface LinkLevelSelector {

    /**
     * Retrieves the next connected network component link level, used when
     * the LOD network view is to be expanded to the next level.
     * 
     * @param currentLODInfo - The current LOD info of the network
     * @return the link level to be expanded to.
     * @throws LODNetworkException if there is an error while getting the information
     */
    public int getLinkLevelToExpand(LODAnalysisInfo currentLODInfo) throws LODNetworkException;

    /**
     * Indicates whether the level selector requires the input of an LODAnalysisInfo.
     * 
     * @return true, if the level selector requires the input of an LODAnalysisInfo.
     * Returns false, if LODAnalysisInfo is not needed
     */
    public boolean requiresAnalysisInfo();
    
    /**
     * Retrieves the user data categories needed for the interface implementation. 
     * 
     * @return the list of user data categories
     */
    public int[] getUserDataCategories();

}
