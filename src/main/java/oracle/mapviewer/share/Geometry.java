/*
 * Serializable holder for a geometry's integer type code, its dimension and a coordinate array,
 * with getters for type and dimension only. Three type codes are defined as constants.
 */
package oracle.mapviewer.share;

import java.io.Serializable;

public class Geometry implements Serializable
{
    static final long serialVersionUID = -5278502906984447285L;

    protected int type;
    protected int dimension;
    protected double[] coordinates;

    /**
     * Codes for the type field; the field itself is not checked against them here.
     */
    public static final int POINT = 1;
    public static final int LINESTRING = 2;
    public static final int POLYGON = 3;

    public static Geometry createPoint() {
        return null;
    }

    public static Geometry createLineString() {
        return null;
    }

    public static Geometry createPolygon() {
        return null;
    }

    public int getType() {
        return type;
    }

    public int getDimension() {
        return dimension;
    }

    public Geometry() {
    }

    public Geometry(int type, double[] coordinates, int dimension) {

    }
}
