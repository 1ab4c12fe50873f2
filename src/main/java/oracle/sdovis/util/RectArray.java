/*
 * Collects axis-aligned rectangles in one flat int array, four ints per rectangle holding left,
 * top, right and bottom, and answers whether a query rectangle overlaps any of them. Double-valued
 * inputs are multiplied by scale and truncated to ints before storing or testing, while the int
 * overloads store values as given. elementAt returns the stored, scaled coordinates. The array
 * doubles when full; reset drops it and the next insert reallocates initialSize slots, while
 * freeAll keeps it for reuse.
 */
package oracle.sdovis.util;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * a simple data structure to store rectangles 
 */

public class RectArray implements ConflictResolver
{
    /**
     * Entry i occupies rects[4i] to rects[4i+3] as x1, y1, x2, y2, not width and height.
     */
    int[] rects;
    int size = 0;
    int capacity = 0;
    int initialSize = 256;
    /**
     * Multiplier for double coordinates; the one-argument constructor leaves it at 1.
     */
    int scale = 1;

    public RectArray(int initialSize, int scale)
    {
        if (initialSize>0)
            this.initialSize = initialSize;
        capacity = this.initialSize;
        rects = new int[4*capacity];
        this.scale = scale;
    }

    public RectArray(int initialSize)
    {
        if (initialSize>0)
            this.initialSize = initialSize;
        capacity = this.initialSize;
        rects = new int[4*capacity];
    }

    // free all elements without gc the array
    public void freeAll()
    {
        size = 0;
    }

    public int size()
    {
        return size;
    }

    public Rectangle2D elementAt(int index)
    {
        if (index>=0 && index < size)
        {
            int index4 = index * 4;
            int x1 = rects[index4];
            int y1 = rects[index4+1];
            int w1 = rects[index4+2] - x1;
            int h1 = rects[index4+3] - y1;

            return new Rectangle2D.Double(x1, y1, w1, h1);
        }
        return null;
    }

    public void reset()
    {
        rects = null; 
        size = 0;
        capacity = 0;
    }

    public void insert(int x, int y, int w, int h)
    {
        if (w<=0 || h<=0)
            // skip empty rectangles
            return;

        // Capacity is 0 only after reset, which also nulls the array.
        if (capacity == 0)
        {
            capacity = initialSize;
            rects = new int[capacity*4];
        }

        // Example: with capacity 256, the 257th insert grows the array to 512 slots and copies the
        // 1024 ints in use.
        if (size>=capacity)
        { // need to grow 
            capacity *= 2;
            int[] rects_2 = new int[capacity*4];
            System.arraycopy(rects, 0, rects_2, 0, size * 4); 
            rects = rects_2;
        }

        int index4 = size*4;

        rects[index4] = x;
        rects[index4+1] = y;
        rects[index4+2] = x + w;
        rects[index4+3] = y + h;
        size ++;
    }

    public void insert(double x, double y, double w, double h)
    {
        if (w<=0 || h<=0)
            // skip empty rectangles
            return;

        if (capacity == 0)
        {
            capacity = initialSize;
            rects = new int[capacity*4];
        }

        if (size>=capacity)
        { // need to grow 
            capacity *= 2;
            int[] rects_2 = new int[capacity*4];
            System.arraycopy(rects, 0, rects_2, 0, size * 4); 
            rects = rects_2;
        }

        int index4 = size*4;

        // Each edge is scaled and truncated on its own; with scale 10, x=1.25 and w=0.5 store 12
        // and 17.
        rects[index4] = (int)(x * scale);
        rects[index4+1] = (int)(y * scale);
        rects[index4+2] = (int)((x + w)*scale);
        rects[index4+3] = (int)((y + h)*scale);
        size ++;
    }


    public void insert(Rectangle2D rect)
    {
        // Unlike insert(double...), width and height are scaled separately from the origin and
        // then added. With scale 10, x=0.15 and w=0.15 give a right edge of 2 here but 3 through
        // the double overload.
        insert((int)(rect.getMinX() * scale),
               (int)(rect.getMinY() * scale),
               (int)(rect.getWidth()*scale),
               (int)(rect.getHeight()*scale));
    }

    public void addAll(Vector v)
    {
        for (int i = 0; i<v.size(); i++)
        {
            insert((Rectangle2D)v.elementAt(i));
        }
    }

    public void addAll(RectArray foo)
    {
        // Copies stored coordinates straight through the int insert, so values already scaled in
        // foo are not scaled again.
        if (foo==null || foo.size <=0) return;

        for (int i=0;i<foo.size;i++)
        {
            insert(foo.rects[i*4],
                   foo.rects[i*4+1],
                   foo.rects[i*4+2] - foo.rects[i*4],
                   foo.rects[i*4+3] - foo.rects[i*4+1]);

        }
    }

    public boolean conflicts(int x, int y, int w, int h)
    {
        if (w<=0 && h<=0)
            return false;

        for(int i = 0; i<size; i++)
        {
            int index4 = i * 4;
            int x1 = rects[index4];
            int y1 = rects[index4+1];
            int x2 = rects[index4+2];
            int y2 = rects[index4+3];

            // The inequalities are strict, so rectangles that only share an edge do not conflict.
            // For a stored (0,0)-(10,10) and a query at x=10 with w=5, the test 10<10 is false.
            if (x + w > x1 && y + h > y1 && x < x2 && y < y2)
                return true;
        }
        return false;
    }

    public boolean conflicts(double x, double y, double w, double h)
    {
        if (w<=0 && h<=0)
            return false;

        int x_0 = (int)(x * scale);
        int y_0 = (int)(y * scale);
        // These hold the scaled right and bottom edges, not widths; with scale 2, x=1.5 and w=2
        // give x_0=3 and a right edge of 7.
        int w_0 = (int)((x+w) * scale);
        int h_0 = (int)((y+h) * scale);

        for(int i = 0; i<size; i++)
        {
            int index4 = i * 4;
            int x1 = rects[index4];
            int y1 = rects[index4+1];
            int x2 = rects[index4+2];
            int y2 = rects[index4+3];

            if (w_0 > x1 && h_0 > y1 && x_0 < x2 && y_0 < y2)
                return true;
        }
        return false;
    }

    public boolean conflicts(Rectangle2D r)
    {
        return conflicts(r.getMinX(), 
                r.getMinY(),
                r.getWidth(),
                r.getHeight());
    }

    public Object clone()
    {
        RectArray array = new RectArray(Math.max(size, initialSize), scale);
        // The copied int array is independent of the original, so later inserts into either object
        // do not affect the other.
        array.rects = (rects == null) ? null : rects.clone();  // shallow copy should be ok here
        array.capacity = capacity;
        array.size = size;
        return array;
    }
}
