package oracle.spatial.network.lod;

/**
 * Interface for calculating the cost between two adjacent links. Note that 
 * these links may have different sub cost-dimension and different LDM cost-
 * dimension, therefore the method requires two links as parameters to be able 
 * to such conversions.
 * 
 */
public interface LinkCostCalculator {
    
    /**
     * Calculates the cost between the given start and end link. The end link
     * is an adjacent link of the start link. The dimension of the costs of 
     * the start link is based on its LDM cost-dimension. However, the number
     * of cost dimensions of the end link may belong to a particular LDM 
     * cost-dimension or a subset of that dimension. 
     * 
     * @param startLink - The start link
     * @param endLinkId - The id of the end link.
     * @return the cost between start link and end link.
     */
    public double getLinkCost(LogicalLink startLink, long endLinkId);
    
    /**
     * Retrieves the user data categories needed for the interface implementation. 
     * 
     * @return the list of user data categories
     */
    public int[] getUserDataCategories();

}
