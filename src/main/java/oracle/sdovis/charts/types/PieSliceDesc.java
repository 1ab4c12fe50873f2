package oracle.sdovis.charts.types;

import java.awt.Color;

/** One slice of a pie chart: its label (null for none), its value and its color. */
public class PieSliceDesc
    {
    String label;
    double value;
    Color  background;

    public PieSliceDesc(String label, double value)
        {
        this.label = label;
        this.value = value;
        }

    public void setBackground(Color background) {this.background = background;}
    public Color getBackground() {return background;}
    public String getLabel() {return label;}
    public double getValue() {return value;}
    }
