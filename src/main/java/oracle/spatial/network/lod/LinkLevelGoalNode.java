package oracle.spatial.network.lod;

/**
 *  The class of goal node criterion to be used on a link network to determine
 *  if a node is to be returned for a network traversal execution.<p>
 *  
 *  The goal node criterion is used to determine if the link level and direction
 *  (specified by the user) on the node are at the level of the network.
 *  
 */
class LinkLevelGoalNode implements LODGoalNode {

    /**
     * link direction to be in ward link
     */
    public static final int DIRECTION_IN = 0;
    /**
     * link direction to be outward link 
     */
    public static final int DIRECTION_OUT = 1;
    /**
     * link direction to include both inward and outward link.  
     */
    public static final int DIRECTION_BOTH = 2;

    /** minimum level  */
    private static final int MIN_LINK_LEVEL = 1;

    /** the link level to be used to determine whether a node is a goal node */ 
    int linkLevel = MIN_LINK_LEVEL;
    /** the link direction allowed (in; out; both). */
    int linkDirection = DIRECTION_IN;

    /**
     * Constructor to create the criterion object.
     * 
     * @param linkLevelIn - The minimum allowed link level.
     * @param directionIn - The allowed link direction on the node 
     *       (in; out; both; as specified by the constants:
     *         {@link #DIRECTION_IN}, {@link #DIRECTION_OUT}, 
     *                            {@link #DIRECTION_BOTH}).
     */
    public LinkLevelGoalNode(int linkLevelIn, int directionIn) {
        // Both values are stored unchecked. These direction constants are 0..2, unlike the private
        // 1..3 constants in LogicalNetNodeImpl.
        linkLevel = linkLevelIn;
        linkDirection = directionIn;
    }

    /**
     * The Goal Node function for a node. This is used to determine the goal node 
     * for where the traversal will stop.<p> 
     * 
     * The function will check the direction (in\out\both) on a node to see if one
     * of the links' level matches the link level in this goal node.
     * 
     * @param node - The node object. A reference to the node
     * 
     * @return true if the node is a goal node (at the level); false, otherwise 
     *     (not at the level).
     */
    public boolean isGoal(LogicalNetNode node) {
        // if link level <= 1, always expand to the leaf level
        if (linkLevel <= MIN_LINK_LEVEL)
            return true;

        // get the input links from the node
        LogicalNetLink[] inLinks = null;
        // For a direction outside the three constants neither branch runs, and the result is false
        // unless the level is at most 1.
        if (linkDirection == DIRECTION_IN || linkDirection == DIRECTION_BOTH) {
            inLinks = node.getInLinks(false);  // false for not active-only
            if (inLinks != null) {
                for (int i = 0; i < inLinks.length; i++) {
                    // The raw array may hold null slots and inactive links. A link of the
                    // requested level or higher qualifies: with linkLevel 2, an active level-3
                    // link makes the node a goal.
                    if (inLinks[i] != null && inLinks[i].isActive() && inLinks[i].getLevel() >= linkLevel)
                        return true;
                }
            }
        }

        LogicalNetLink[] outLinks = null;
        if (linkDirection == DIRECTION_OUT || linkDirection == DIRECTION_BOTH) {
            // With LogicalNetNodeImpl this array already holds only active, non-null links.
            outLinks = node.getOutLinks(true);
            if (outLinks != null) {
                for (int i = 0; i < outLinks.length; i++) {
                    if (outLinks[i] != null && outLinks[i].isActive() && outLinks[i].getLevel() >= linkLevel)
                        return true;
                }
            }
        }

        // the link level not found
        return false;
    }
    
    /**
     * This requires no user data loading so always returns null.
     */
    public int[] getUserDataCategories() {
        // Null means there are no categories to load.
        return null;
    }
}
