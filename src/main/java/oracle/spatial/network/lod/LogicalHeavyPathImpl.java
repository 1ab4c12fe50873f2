/*
 * Holds a path's node and link objects and derives the id-based summary of the superclass from
 * them: the ids of the first and last node and link, the counts, and the costs. The arrays are
 * stored and returned as they are, so the nodes must be in path order and the links between them.
 */
package oracle.spatial.network.lod;

/**
 * A path with its nodes and links.
 */
class LogicalHeavyPathImpl extends LogicalLightPathImpl implements LogicalHeavyPath {
    private final LogicalNode[] nodes;
    private final LogicalLink[] links;

    LogicalHeavyPathImpl(LogicalNode[] nodes, LogicalLink[] links, double[] costs, CategorizedUserData cud) {
        // The nodes array must have at least one element, or the index throws. A path with no
        // links gets Long.MIN_VALUE for both link ids. For example, nodes [7, 9] with links []
        // give start 7, end 9 and counts 2 and 0.
        super(nodes[0].getId(), nodes[nodes.length - 1].getId(),
              links.length == 0 ? Long.MIN_VALUE : links[0].getId(),
              links.length == 0 ? Long.MIN_VALUE : links[links.length - 1].getId(),
              nodes.length, links.length, costs, cud);
        this.nodes = nodes;
        this.links = links;
    }

    public LogicalNode getStartNode() {
        return nodes[0];
    }

    public LogicalNode getEndNode() {
        return nodes[nodes.length - 1];
    }

    public LogicalNode[] getNodes() {
        return nodes;
    }

    public LogicalLink[] getLinks() {
        return links;
    }
}
