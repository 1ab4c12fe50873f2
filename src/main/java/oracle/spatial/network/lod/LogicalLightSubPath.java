package oracle.spatial.network.lod;

import java.util.Map;

/**
 * A SubPath is portion of a Network path. If the subpath is from start 
 * link and end link then it is a full Path. The subpath may also include 
 * offsets on the start and end links. 
 *  
 */
public interface LogicalLightSubPath extends UserDataHolder {
    
    /**
     * Function to get the reference LightPath of the subpath.
     * 
     * @return the reference LightPath
     */
    public LogicalLightPath getReferenceLightPath();

    /**
     * Function to get the start percentage of the subpath.
     * 
     * @return the start percentage
     */
    public double getStartPercentage();

    /**
     * Function to get the end percentage of the subpath.
     * 
     * @return the end percentage
     */
    public double getEndPercentage();

    /**
     * Function to get the starting link index of the subpath.
     * 
     * @return the starting link index
     */
    public int getStartLinkIndex();

    /**
     * Function to get the ending link index of the subpath.
     * 
     * @return the ending link index
     */
    public int getEndLinkIndex();

    /**
     * Function to get the cost computed for the subpath. 
     * 
     * @return the total cost
     */
    public double getCost();

    /**
     * Function to get the costs computed for the subpath. 
     * 
     * @return the costs array
     */
    public double[] getCosts();

    /**
     * Function to get the user data.
     * 
     * @return the hash map of user data
     */
    public Map<String, Object> getUserData();

    /**
     * Function to set the user data.
     * 
     * @param userData - The hash map of user data
     */
    public void setUserData(Map<String, Object> userData);
    
    /**
     * Function to get the categorized user data.
     * 
     * @return the categorized user data
     */
    public CategorizedUserData getCategorizedUserData();

    /**
     * Function to set the categorized user data.
     * 
     * @param catUserData - The categorized user data
     */
    public void setCategorizedUserData(CategorizedUserData catUserData);

    /**
     * Function to check if the subpath is a full path. If the startPercent 
     * and endPercent are 0 and 1 the subpath represents the full path.
     * 
     * @return true if it is a full path; false otherwise.
     */
    public boolean isFullPath();    
}
