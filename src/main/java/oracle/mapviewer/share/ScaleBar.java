/*
 * Holds the scale bar settings of a map request as serializable fields, each with its own setter
 * and getter; nothing here is computed or checked. Mode, position, label position and the two
 * offsets start unset (null or 0), leaving the choice to the renderer. The label font, halo size
 * and the three colors start with concrete values, so a renderer reading this object always gets a
 * font and colors unless a setter stores null.
 */
package oracle.mapviewer.share;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * <p>The scale bar of a map request. Unset strings (null) and offsets
 * (0) leave the choice to the renderer.</p>
 */
public class ScaleBar implements Serializable
{
    static final long serialVersionUID = 1L;

    String mode;
    String position;
    String labelPosition;
    /**
     * Both offsets start at 0, which counts as unset, so an explicit offset of 0 cannot be told
     * apart from no offset at all.
     */
    int offsetX, offsetY;
    int lengthHint;
    /**
     * The label font is 12-point plain Dialog until setLabelFont replaces it; setLabelFont(null)
     * stores null rather than restoring this font.
     */
    Font labelFont = new Font("Dialog", Font.PLAIN, 12);
    float labelHaloSize;
    /**
     * Color one starts black, color two white and the label color black; the setters store the
     * given Color as is, null included.
     */
    Color color1 = Color.black;
    Color color2 = Color.white;
    Color labelColor = Color.black;

    public void setMode(String m) { mode = m; }
    public String getMode() { return mode; }

    public void setPosition(String p) { position = p; }
    public String getPosition() { return position; }

    public void setLabelPosition(String p) { labelPosition = p; }
    public String getLabelPosition() { return labelPosition; }

    public void setOffsetX(int x) { offsetX = x; }
    public int getOffsetX() { return offsetX; }

    public void setOffsetY(int y) { offsetY = y; }
    public int getOffsetY() { return offsetY; }

    /** desired length in pixels, 0 when not given */
    public void setLengthHint(int l) { lengthHint = l; }
    public int getLengthHint() { return lengthHint; }

    public void setLabelFont(Font f) { labelFont = f; }
    public Font getLabelFont() { return labelFont; }

    public void setLabelHaloSize(float s) { labelHaloSize = s; }
    public float getLabelHaloSize() { return labelHaloSize; }

    /**
     * The setter stores the given Color object itself rather than a copy.
     */
    public void setColor1(Color c) { color1 = c; }
    public Color getColor1() { return color1; }

    public void setColor2(Color c) { color2 = c; }
    public Color getColor2() { return color2; }

    public void setLabelColor(Color c) { labelColor = c; }
    public Color getLabelColor() { return labelColor; }
}
