package oracle.spatial.network.lod;

/**
 * This is a container to store final TSP path, and tour order information.
 * 
 */
public class TspPath {

	/*
	 * paths are between pairs in the tspOrder
	 */
	LogicalSubPath[] paths;

	/*
	 * tspOrder holds the point arrays in the order of visiting.
	 */
	PointOnNet[][] tspOrder;

	/**
	 * paths[k] joins tspOrder[k] to tspOrder[k+1]. Both arrays are kept as given, not copied.
	 */
	public TspPath(LogicalSubPath[] paths, PointOnNet[][] tspOrder) {
		this.paths = paths;
		this.tspOrder = tspOrder;
	}

	/**
	 * Returns the paths between points in the TSP tour
	 * @return paths
	 */
	public LogicalSubPath[] getPaths() {
		return paths;
	}

	/**
	 * This method returns a two-dimension array which stores the order of points in the tour
	 * @return tspOrder
	 */
	public PointOnNet[][] getTspOrder() {
		return tspOrder;
	}
}
