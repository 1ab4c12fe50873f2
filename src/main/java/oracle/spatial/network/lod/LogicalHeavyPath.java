package oracle.spatial.network.lod;

/**
 * A path with its nodes and links.
 */
public interface LogicalHeavyPath extends LogicalLightPath {
    public LogicalNode getStartNode();

    public LogicalNode getEndNode();

    public LogicalNode[] getNodes();

    public LogicalLink[] getLinks();
}
