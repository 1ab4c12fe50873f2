/*
 * Combines an array of constraints into one anonymous constraint. Each of its methods skips null
 * entries.
 */
package oracle.spatial.network.lod;

import java.util.TreeSet;

/**
 * Combines constraints.
 */
class ConstraintOperator {
    private ConstraintOperator() {
    }

    /** A constraint satisfied when all the given ones (null ones left out) are. */
    public static LODNetworkConstraint and(final LODNetworkConstraint[] constraints) {
        // The array reference itself is kept, so later changes to its entries change the combined
        // constraint.
        return new LODNetworkConstraint() {
            public int[] getUserDataCategories() {
                // A TreeSet gives the union in ascending order without duplicates. For example,
                // {3, 1} and {1} give [1, 3]. The result is null when no constraint reports
                // categories.
                TreeSet<Integer> set = new TreeSet<Integer>();
                for (LODNetworkConstraint c : constraints)
                    if (c != null && c.getUserDataCategories() != null)
                        for (int category : c.getUserDataCategories())
                            set.add(category);
                int[] categories = new int[set.size()];
                int i = 0;
                for (int category : set)
                    categories[i++] = category;
                return set.isEmpty() ? null : categories;
            }

            public boolean isSatisfied(LODAnalysisInfo info) {
                // Stops at the first unsatisfied constraint. An empty or all-null array is
                // satisfied.
                for (LODNetworkConstraint c : constraints)
                    if (c != null && !c.isSatisfied(info))
                        return false;
                return true;
            }

            public boolean isNextNodePartiallyExpanded(LODAnalysisInfo info) {
                // A node counts as partially expanded if any one constraint says so.
                for (LODNetworkConstraint c : constraints)
                    if (c != null && c.isNextNodePartiallyExpanded(info))
                        return true;
                return false;
            }

            public boolean isCurrentNodePartiallyExpanded(LODAnalysisInfo info) {
                for (LODNetworkConstraint c : constraints)
                    if (c != null && c.isCurrentNodePartiallyExpanded(info))
                        return true;
                return false;
            }

            public int getNumberOfUserObjects() {
                // Takes the largest count, so the info holds enough objects for the most demanding
                // constraint. The count is 0 when there is none.
                int n = 0;
                for (LODNetworkConstraint c : constraints)
                    if (c != null)
                        n = Math.max(n, c.getNumberOfUserObjects());
                return n;
            }
        };
    }
}
