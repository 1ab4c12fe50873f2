/*
 * Holds one painted path as PDF operator text, together with the stroke and fill opacities it is
 * to be drawn with, all set at construction.
 */
package oracle.xdo.svg;

/**
 * PDF path and paint operators, drawn with the given opacities.
 */
public class PDFDrawingString extends PDFCommandString {
  private String mCommands;
  private float mStrokeOpacity;
  private float mFillOpacity;

  public PDFDrawingString(String commands, float strokeOpacity, float fillOpacity) {
    super(DRAWING);
    mCommands = commands;
    mStrokeOpacity = strokeOpacity;
    mFillOpacity = fillOpacity;
  }

  public String getCommands() { return mCommands; }

  public float getStrokeOpacity() { return mStrokeOpacity; }

  public float getFillOpacity() { return mFillOpacity; }
}
