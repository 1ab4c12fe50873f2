package oracle.spatial.network.lod;

/**
 * Tells whether an analysis may go from its current node over the next link to the next node.
 */
public interface LODNetworkConstraint {
    /** The user data categories the constraint reads, or null. */
    public int[] getUserDataCategories();

    public boolean isSatisfied(LODAnalysisInfo info);

    /** Whether the next node may be reached again later (it is then not closed when labelled). */
    public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info);

    /** Whether the current node stays open after its expansion. */
    public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info);

    /** How many user objects of the nodes before the current one the analysis info should hold. */
    public int getNumberOfUserObjects();
}
