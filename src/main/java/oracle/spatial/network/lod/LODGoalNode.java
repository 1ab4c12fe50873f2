package oracle.spatial.network.lod;

/**
 * Tells the nodes an analysis looks for.
 */
public interface LODGoalNode {
    public boolean isGoal(LogicalNetNode node);

    /** The user data categories isGoal reads, or null. */
    public int[] getUserDataCategories();
}
