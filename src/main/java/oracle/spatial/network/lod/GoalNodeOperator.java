package oracle.spatial.network.lod;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This class contains static methods that enable user to define compound goal nodes by 
 * combining goal node from multiple goal nodes.   
 * 
 */
class GoalNodeOperator
{
    /**
     * Operator codes for CombinedGoalNode. Any other value makes isGoal return true.
     */
    private final static int AND = 1;
    private final static int OR = 2;
    private final static int NOT = 3;
    

    /**
     * Creates an LODGoalNode that is satisfied if all the given goal node are satisfied.
     * @param goalNodes The set goal node to be evaluated.
     * @return A goal node that defines "AND" of the given goal node.
     */
    public static LODGoalNode and(LODGoalNode[] goalNodes)
    {
        // The array is stored by reference, so later changes to the caller's array change the
        // combined goal.
        return new CombinedGoalNode(goalNodes, AND);
    }


    /**
     * Creates an LODGoalNode that is satisfied if any one of the given goal node are satisfied.
     * @param goalNodes The set goal node to be evaluated.
     * @return A goal node that defines "OR" of the given goal node.
     */
    public static LODGoalNode or(LODGoalNode[] goalNodes)
    {
        return new CombinedGoalNode(goalNodes, OR);
    }


    /**
     * Creates an LODGoalNode that corresponds to the "NOT" operation of the given goal node.
     * @param goalNode The goal node.
     * @return The goal node corresponding to the "NOT" operation.
     */
    public static LODGoalNode not(LODGoalNode goalNode)
    {
        LODGoalNode[] goalNodes = new LODGoalNode[1];
        goalNodes[0] = goalNode;
        
        return new CombinedGoalNode(goalNodes, NOT);
    }
    
    private static class CombinedGoalNode implements LODGoalNode
    {
        private int operator;    
        private LODGoalNode[] goalNodes;

        CombinedGoalNode(LODGoalNode[] goalNodes, int operator)
        {
            this.operator = operator;
            this.goalNodes = goalNodes;    
        }

        public boolean isGoal(LogicalNetNode node)
        {
            switch (operator)
            {
                // Null members are skipped, so a null, empty or all-null array is satisfied by
                // every node.
                case AND:
                {
                    if (goalNodes == null)
                        return true;

                    for (int i=0; i < goalNodes.length; i++)
                    {
                        if (goalNodes[i] == null)
                            continue;

                        if (!goalNodes[i].isGoal(node))
                            return false;
                    }

                    return true;
                }
                // A null array, or a null member reached before any match, makes every node a
                // goal. An empty array matches no node.
                case OR:
                {
                    if (goalNodes == null)
                        return true;

                    for (int i=0; i < goalNodes.length; i++)
                    {
                        if (goalNodes[i] == null)
                            return true;
                        if (goalNodes[i].isGoal(node))
                            return true;
                    }
                    return false;
                }
                // A null array or a null operand is never satisfied, so not(null) rejects every
                // node.
                case NOT:
                {
                    if (goalNodes == null)
                        return false;

                    if (goalNodes[0] == null)
                        return false;

                    return !goalNodes[0].isGoal(node);
                }
            }

            return true;
        }
        
        public int[] getUserDataCategories()
        {
            if (goalNodes == null)
                return null;
            
            // Categories from all non-null members are merged with duplicates dropped. The output
            // order follows the HashSet, not the input order.
            HashSet categoriesSet = new HashSet(); 
            for (int i=0; i < goalNodes.length; i++)
            {
                LODGoalNode goalNode = goalNodes[i];
                if (goalNode == null)
                    continue;
                
                int[] currentCategories = goalNode.getUserDataCategories();
                
                if (currentCategories == null)
                    continue;

                for (int j=0; j < currentCategories.length; j++)
                    categoriesSet.add(currentCategories[j]);
            }
            
            // An empty merge returns null rather than an empty array, matching members that
            // request no categories.
            if (categoriesSet.size() == 0)
                return null;
            
            int[] categoriesArray = new int[categoriesSet.size()];
            int i=0;
            for (Iterator it = categoriesSet.iterator(); it.hasNext();)
            {
                Integer currentCategory = (Integer)it.next();
                categoriesArray[i++] = currentCategory.intValue();
            }
            return categoriesArray;
        }
    }
}
