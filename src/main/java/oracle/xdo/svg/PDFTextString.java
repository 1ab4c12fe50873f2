package oracle.xdo.svg;

import oracle.xdo.common.font.Font;

/**
 * A run of text: its position (in the generator's coordinates), angle (radians, clockwise as
 * seen), font, fill color ("r g b rg") and opacities. Mode 0 fills the glyphs, 2 also strokes
 * them (bold simulation). The transform holds extra text state operators, or null.
 */
public class PDFTextString extends PDFCommandString {
  private String mText;
  private double mX;
  private double mY;
  private double mAngle;
  private Font mFont;
  private int mStyle;
  private String mColor;
  private float mStrokeOpacity;
  private float mFillOpacity;
  private float mHScaling;
  private int mMode;
  private String mTransform;

  public PDFTextString(String text, double x, double y, double angle, Font font, int style, String color,
                       float strokeOpacity, float fillOpacity, float hScaling, int mode, String transform) {
    super(TEXT);
    mText = text;
    mX = x;
    mY = y;
    mAngle = angle;
    mFont = font;
    mStyle = style;
    mColor = color;
    mStrokeOpacity = strokeOpacity;
    mFillOpacity = fillOpacity;
    mHScaling = hScaling;
    mMode = mode;
    mTransform = transform;
  }

  public String getText() { return mText; }

  public double getX() { return mX; }

  public double getY() { return mY; }

  public double getAngle() { return mAngle; }

  public Font getFont() { return mFont; }

  /** Font style bits: 1 bold, 2 italic. */
  public int getStyle() { return mStyle; }

  public String getColorString() { return mColor; }

  public float getStrokeOpacity() { return mStrokeOpacity; }

  public float getFillOpacity() { return mFillOpacity; }

  /** Horizontal scaling, 1 for none. */
  public float getHScaling() { return mHScaling; }

  public int getMode() { return mMode; }

  public String getTransform() { return mTransform; }
}
