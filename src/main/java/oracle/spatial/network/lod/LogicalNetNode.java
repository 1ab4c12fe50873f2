package oracle.spatial.network.lod;

/**
 * A node of a partition, with its links. A bidirected link is both an incoming and an outgoing
 * link of either end node.
 */
public interface LogicalNetNode extends LogicalNode {
    public int getPartitionId();

    public void setPartitionId(int partitionId);

    public LogicalNetLink[] getInLinks(boolean activeOnly);

    public LogicalNetLink[] getOutLinks(boolean activeOnly);

    public LogicalNetLink[] getIncidentLinks(boolean activeOnly);

    public void addInLink(LogicalNetLink link);

    public void addOutLink(LogicalNetLink link);

    public LogicalNode toStandAloneNode();

    public Object clone() throws CloneNotSupportedException;
}
