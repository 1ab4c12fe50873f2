/*
 * Places a repeating sequence of markers along a shape's outline and draws each one rotated to the
 * local direction. placeMarkers flattens the path into straight segments and walks them, carrying
 * the distance to the next marker across segment ends. drawMarkers then orients and applies each
 * StyleMarker at the computed positions. The StyleMarker objects are shared between the stroke and
 * its positions, so drawMarkers resets every marker's orientation when it finishes.
 */
package oracle.sdovis.style;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.util.Vector;

public class MarkerStroke
{
  private StyleMarker[] markers;
  private float internalGap;
  private float startingOffset;
  private float offset;

  private static float DEFAULT_WIDTH = 9;

  public MarkerStroke(StyleMarker marker)
  {
    this(new StyleMarker[] { marker }, 0, 0);
  }

  public MarkerStroke(StyleMarker[] markers, float internalGap, float startingOffset)
  {
    if (markers == null)
      throw new IllegalArgumentException("Marker styles cannot be null.");
    this.internalGap = internalGap;
    this.startingOffset = startingOffset;
    // The array is copied but the StyleMarker objects are shared; every element must be non-null,
    // since its desired width is read here.
    this.markers = new StyleMarker[markers.length];
    float markerWidth;
    offset = 0;
    for (int i = 0; i < markers.length; i++)
    {
      this.markers[i] = markers[i];
      markerWidth = markers[i].getDesiredWidth();
      if (markerWidth <= 0)
        markerWidth = DEFAULT_WIDTH;
      // offset adds up each marker's width, using 9 for non-positive widths, plus one internalGap
      // per marker.
      offset += markerWidth;
      offset += internalGap;
    }
  }

  public MarkerPosition[] placeMarkers(Shape shape)
  {
    Vector positions = new Vector();

    float x = 0.0F;
    float y = 0.0F;

    float ox = 0.0F;
    float oy = 0.0F;
    float initX = 0;
    float initY = 0;
    float dx = 0;
    float dy = 0;
    float coords[] = new float[6];
    float allowance = 0;
    float nextOffset = 0;
    float ratio0 = 0;
    int index = 0;
    int n = markers.length;

    PathIterator pi = shape.getPathIterator(null);
    pi = new FlatteningPathIterator(pi, 1.0);
    // index wraps around, so markers are placed along the whole path
    while (index < n && !pi.isDone())
    {
      switch (pi.currentSegment(coords))
      {
        case PathIterator.SEG_MOVETO:
          ox = coords[0];
          oy = coords[1];
          initX = ox;
          initY = oy;
          // Each new subpath restarts spacing at startingOffset.
          allowance = startingOffset;
          break;
        case PathIterator.SEG_LINETO:
        case PathIterator.SEG_CLOSE:
          // A close segment carries no point, so the subpath start is used to measure the closing
          // edge.
          if (pi.currentSegment(coords) == PathIterator.SEG_CLOSE)
          {
            coords[0] = initX;
            coords[1] = initY;
          }

          x = coords[0];
          y = coords[1];

          dx = x - ox;
          dy = y - oy;

          float length = (float) Math.sqrt(dx * dx + dy * dy);
          if (length > 0 && length >= allowance)
          {
            ratio0 = 1.0f / length;
            float angle = (float) Math.atan2(dy, dx);
            while (index < n && length >= allowance)
            {
              float posX = ox + allowance * dx * ratio0;
              float posY = oy + allowance * dy * ratio0;
              MarkerPosition pos = new MarkerPosition();
              pos.marker = markers[index];
              pos.x = posX;
              pos.y = posY;
              pos.angle = angle;
              pos.drawPercentage = 100;
              positions.add(pos);
              // Spacing runs centre to centre: half this marker's width, then the gap, then half
              // the next marker's width. With widths 10 and 6, a gap of 4 and a start of 0,
              // markers land at 0, 12 and 24. On a segment of length 20 the loop stops at 24, and
              // the leftover 4 is carried into the next segment.
              nextOffset = allowance + widthOf(pos.marker) / 2 + internalGap;
              index++;
              index %= n;
              allowance = nextOffset + widthOf(markers[index]) / 2;
            }
          }
          allowance -= length;
          ox = x;
          oy = y;
          break;
      }
      pi.next();
    }
    return (MarkerPosition[]) positions.toArray(new MarkerPosition[positions.size()]);
  }

  public void drawMarkers(Graphics2D g, MarkerPosition[] positions)
  {
    try
    {
      for (int i = 0; i < positions.length; i++)
      {
        MarkerPosition mp = positions[i];
        StyleMarker marker = mp.marker;
        marker.setOrientation(mp.angle);
        marker.apply(g, mp.x, mp.y, null);
      }
    }
    catch (Exception ex)
    {
      // stop drawing on the first failure
    }
    finally
    {
      for (int i = 0; i < markers.length; i++)
      {
        markers[i].resetOrientation();
      }
    }
  }

  private int widthOf(StyleMarker marker)
  {
    int width = marker.getDesiredWidth();
    // Non-positive desired widths fall back to 9, matching the constructor.
    return (width <= 0) ? (int) DEFAULT_WIDTH : width;
  }

  public static class MarkerPosition
  {
    StyleMarker marker;
    float x;
    float y;
    float angle;
    float drawPercentage;
  }

}
