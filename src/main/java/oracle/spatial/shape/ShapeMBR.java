package oracle.spatial.shape;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A bounding box: per dimension its minimum (index 0) and maximum (index 1), e.g.
 * {{xmin, xmax}, {ymin, ymax}}. On disk each dimension is written as its min and max doubles.
 */
public class ShapeMBR {
    private double[][] bounds;

    private ShapeMBR(double[][] bounds) {
	this.bounds = bounds;
    }
    public static ShapeMBR createMBR(double[][] coordinates) {
	double[][] b = new double[coordinates.length][];
	for (int i = 0; i < b.length; i++)
	    b[i] = new double[] { coordinates[i][0], coordinates[i][1] };
	return new ShapeMBR(b);
    }
    /** A box is valid with at least one dimension and no minimum above its maximum. */
    public static boolean validateMBR(ShapeMBR mbr) {
	if (mbr == null || mbr.bounds.length == 0)
	    return false;
	for (double[] d : mbr.bounds)
	    if (!(d[0] <= d[1]))
		return false;
	return true;
    }
    public static ShapeMBR readMBR(DataInputStream in, int numDimensions) throws IOException {
	double[][] b = new double[numDimensions][2];
	for (double[] d : b) {
	    d[0] = in.readDouble();
	    d[1] = in.readDouble();
	}
	return new ShapeMBR(b);
    }
    public static ShapeMBR readMBR(RandomAccessFile in, int numDimensions) throws IOException {
	double[][] b = new double[numDimensions][2];
	for (double[] d : b) {
	    d[0] = in.readDouble();
	    d[1] = in.readDouble();
	}
	return new ShapeMBR(b);
    }
    public void writeMBR(DataOutputStream out) throws IOException {
	for (double[] d : bounds) {
	    out.writeDouble(d[0]);
	    out.writeDouble(d[1]);
	}
    }
    public void writeMBR(RandomAccessFile out) throws IOException {
	for (double[] d : bounds) {
	    out.writeDouble(d[0]);
	    out.writeDouble(d[1]);
	}
    }
    public int getNumDimensions() {
	return bounds.length;
    }
    public double getMidPoint(int dimension) {
	return (bounds[dimension][0] + bounds[dimension][1]) / 2;
    }
    public boolean equals(ShapeMBR mbr) {
	if (mbr == null || mbr.bounds.length != bounds.length)
	    return false;
	for (int i = 0; i < bounds.length; i++)
	    if (bounds[i][0] != mbr.bounds[i][0] || bounds[i][1] != mbr.bounds[i][1])
		return false;
	return true;
    }
    /** Whether the box meets mbrs (same layout) in every dimension both have, within tolerance. */
    public boolean intersect(double[][] mbrs, double tolerance) {
	for (int i = 0; i < bounds.length && i < mbrs.length; i++)
	    if (bounds[i][0] > mbrs[i][1] + tolerance || mbrs[i][0] > bounds[i][1] + tolerance)
		return false;
	return true;
    }
    public String toString() {
	StringBuilder sb = new StringBuilder("MBR");
	for (double[] d : bounds)
	    sb.append(" [").append(d[0]).append(", ").append(d[1]).append(']');
	return sb.toString();
    }
}
