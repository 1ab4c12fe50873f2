package oracle.spatial.network.lod;

/**
 * A link of a partition, with its end nodes.
 */
public interface LogicalNetLink extends LogicalLink {
    public LogicalNetNode getStartNode();

    public LogicalNetNode getEndNode();

    public LogicalLink toStandAloneLink();

    public Object clone() throws CloneNotSupportedException;
}
