/*
 * Describes part of a reference path: start and end link indexes with percentages, plus costs. It
 * exposes the reference as a full LogicalPath.
 */
package oracle.spatial.network.lod;

/**
 * A part of a full path.
 */
class LogicalSubPathImpl extends LogicalLightSubPathImpl implements LogicalSubPath {
    LogicalSubPathImpl(LogicalPath referencePath, int startLinkIndex, double startPercentage,
                       int endLinkIndex, double endPercentage, double[] costs, CategorizedUserData cud) {
        super(referencePath, startLinkIndex, startPercentage, endLinkIndex, endPercentage, costs, cud);
    }

    public LogicalPath getReferencePath() {
        // The cast holds because the constructor accepts only a LogicalPath as the reference.
        return (LogicalPath) getReferenceLightPath();
    }
}
