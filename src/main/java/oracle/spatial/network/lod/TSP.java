package oracle.spatial.network.lod;

/**
 * A travelling salesman algorithm.
 */
public interface TSP {
    /** OPEN: any start and end; CLOSED: back to the start; FIXED_START/END: the first/last point given. */
    public enum TourFlag { OPEN, OPEN_FIXED_START, OPEN_FIXED_END, OPEN_FIXED_START_END, CLOSED }

    /**
     * The tour through groups of points; the first point of a group stands for the group.
     */
    public TspPath tspPath(PointOnNet[][] points, TourFlag flag, int linkLevel, LODNetworkConstraint constraint)
        throws LODNetworkException;
}
