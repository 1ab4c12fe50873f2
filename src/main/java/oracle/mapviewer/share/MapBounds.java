package oracle.mapviewer.share;

import java.io.Serializable;

/**
 * <p>The extent of a requested map: a center with a size (height in data
 * units) or a scale, or a box given by its lower left and upper right
 * corners.</p>
 */
public class MapBounds implements Serializable
{
    static final long serialVersionUID = 1L;

    /** kinds of bounds */
    public static final int CENTER_SIZE = 0;
    public static final int CENTER_SCALE = 1;
    public static final int BOX = 2;

    int type;
    double cx, cy, size;
    long scale;
    double minX, minY, maxX, maxY;
    int srid;
    boolean keepAspectRatio;

    /**
     * A center and the map height in data units.
     */
    public MapBounds(double cx, double cy, double size, int srid)
    {
        this.type = CENTER_SIZE;
        this.cx = cx;
        this.cy = cy;
        this.size = size;
        this.srid = srid;
    }

    /**
     * A center and a map scale (1:scale).
     */
    public MapBounds(double cx, double cy, long scale, int srid)
    {
        this.type = CENTER_SCALE;
        this.cx = cx;
        this.cy = cy;
        this.scale = scale;
        this.srid = srid;
    }

    /**
     * A box; with keepAspectRatio the box is widened to the aspect ratio
     * of the device.
     */
    public MapBounds(double x1, double y1, double x2, double y2, int srid,
                     boolean keepAspectRatio)
    {
        this.type = BOX;
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.cx = (minX + maxX) / 2.0;
        this.cy = (minY + maxY) / 2.0;
        this.size = maxY - minY;
        this.srid = srid;
        this.keepAspectRatio = keepAspectRatio;
    }

    public int getType() { return type; }
    public double getCenterX() { return cx; }
    public double getCenterY() { return cy; }
    /** map height in data units (center/size bounds and boxes) */
    public double getSize() { return size; }
    /** map scale (center/scale bounds) */
    public long getScale() { return scale; }
    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public int getSRID() { return srid; }
    public boolean keepAspectRatio() { return keepAspectRatio; }
}
