package oracle.spatial.shape;

/**
 * Reads the numbers of a shapefile record: header fields are big-endian, coordinates
 * little-endian.
 */
public class ByteOrder {
    public static int fromBigEndianUnsignedInt(byte[] b, int pos) {
	return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
    }
    public static double fromLittleEndianDouble(byte[] b, int pos) {
	long bits = 0;
	for (int i = 7; i >= 0; i--)
	    bits = bits << 8 | (b[pos + i] & 0xff);
	return Double.longBitsToDouble(bits);
    }
}
