package oracle.spatial.network.lod;

/**
 * A part of a full path.
 */
public interface LogicalSubPath extends LogicalLightSubPath {
    public LogicalPath getReferencePath();
}
