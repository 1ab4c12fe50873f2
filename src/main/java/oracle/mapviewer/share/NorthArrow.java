package oracle.mapviewer.share;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

/**
 * <p>A north arrow drawn on the map with a marker style, at a device
 * location and with a device size (both optional).</p>
 */
public class NorthArrow implements Serializable
{
    static final long serialVersionUID = 1L;

    String style;
    Point location;
    Dimension size;

    public void setStyle(String style) { this.style = style; }
    public String getStyle() { return style; }

    public void setLocation(int x, int y) { location = new Point(x, y); }
    /** device location, or null for the default place */
    public Point getLocation() { return location; }

    public void setSize(int w, int h) { size = new Dimension(w, h); }
    /** device size, or null for the style's own size */
    public Dimension getSize() { return size; }
}
