package oracle.spatial.network.lod.util;

/**
 * The time an analysis took, in seconds, and the part of it spent reading the database.
 */
public class PerformanceInfo {
    private final double totalTime;
    private final double dbAccessTime;

    public PerformanceInfo(double totalTime, double dbAccessTime) {
        this.totalTime = totalTime;
        this.dbAccessTime = dbAccessTime;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getDBAccessTime() {
        return dbAccessTime;
    }
}
