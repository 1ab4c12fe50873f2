package oracle.sdovis.charts.piechart;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

import oracle.sdovis.charts.types.PieSliceDesc;

/**
 * A pie chart drawn into a Graphics2D: the slices of the series clockwise from 12 o'clock, each
 * with its share of the sum of the positive values, in the largest circle that fits inside the
 * borders; slice labels are written inside their slices.
 */
public class PieChart
    {
    int                 width, height;
    int                 borderLeft = 10, borderRight = 10, borderTop = 10, borderBottom = 10;
    Color               background = Color.white;
    boolean             backgroundRect = true;
    boolean             lastWordNewline = false;
    PieSliceDesc[]      series;

    public void setSize(int width, int height) {this.width = width; this.height = height;}
    /** The background color of the chart area; null for none. */
    public void setBackground(Color background) {this.background = background;}
    /** Leaves the chart area unfilled. */
    public void setBackgroundRectOff() {backgroundRect = false;}
    public void setSeries(PieSliceDesc[] series) {this.series = series;}
    /** Writes the last word of each label on a line of its own. */
    public void setLastWordNewline() {lastWordNewline = true;}
    public void setBorderLeft(int border) {borderLeft = border;}
    public void setBorderRight(int border) {borderRight = border;}
    public void setBorderTop(int border) {borderTop = border;}
    public void setBorderBottom(int border) {borderBottom = border;}

    /** Draws the chart with its top left corner at the origin of g. */
    public void drawBuffer(Graphics2D g)
        {
        if (backgroundRect && background != null)
            {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
            }
        int w = width - borderLeft - borderRight, h = height - borderTop - borderBottom;
        int d = Math.min(w, h);
        double sum = 0;
        for (int i = 0; series != null && i < series.length; i++)
            sum += Math.max(series[i].getValue(), 0);
        if (d < 1 || sum <= 0)
            return;
        double x = borderLeft + (w - d) / 2.0, y = borderTop + (h - d) / 2.0, r = d / 2.0;
        Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double start = 90;
        for (PieSliceDesc s : series)
            {
            double extent = Math.max(s.getValue(), 0) / sum * 360;
            if (extent <= 0)
                continue;
            Arc2D.Double arc = new Arc2D.Double(x, y, d, d, start, -extent, Arc2D.PIE);
            g.setColor(s.getBackground() != null ? s.getBackground() : Color.lightGray);
            g.fill(arc);
            g.setColor(Color.gray);
            g.draw(arc);
            if (s.getLabel() != null)
                {
                double mid = Math.toRadians(start - extent / 2);
                drawLabel(g, s.getLabel(), x + r + Math.cos(mid) * r * 0.6, y + r - Math.sin(mid) * r * 0.6, d);
                }
            start -= extent;
            }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
        }

    /** The label centred on (cx, cy), its last word on a second line if asked. */
    private void drawLabel(Graphics2D g, String label, double cx, double cy, int d)
        {
        int cut = lastWordNewline ? label.trim().lastIndexOf(' ') : -1;
        String[] lines = cut > 0 ? new String[] {label.trim().substring(0, cut), label.trim().substring(cut + 1)}
                                 : new String[] {label};
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, d / 10)));
        FontMetrics fm = g.getFontMetrics();
        float top = (float) (cy - lines.length * fm.getHeight() / 2.0 + fm.getAscent());
        g.setColor(Color.black);
        for (int i = 0; i < lines.length; i++)
            g.drawString(lines[i], (float) (cx - fm.stringWidth(lines[i]) / 2.0), top + i * fm.getHeight());
        }
    }
