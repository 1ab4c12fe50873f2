package oracle.sdovis;

import oracle.sdovis.style.Style;

/**
 * An entry of a map legend: a style sample with its text, a title or a
 * separator.
 */
public class LegendEntry
{
  String styleName, text;
  Style style;
  boolean title, separator;
  int width = -1, height = -1;
  int textSize;
  int tabs;

  LegendEntry(String styleName, String text)
  {
    this.styleName = styleName;
    this.text = text;
  }

  /** the size of the style sample in pixels (values below 1 keep the default) */
  public void setUserSpcifiedDimensioin(int w, int h)
  {
    width = w;
    height = h;
  }

  /** the text size in pixels (0 keeps the legend's) */
  public void setTextSize(int size)
  {
    textSize = size;
  }

  /** indents the entry by one more tab stop */
  public void addTab()
  {
    tabs++;
  }

  public String getText() { return text; }
  public String getStyleName() { return styleName; }
}
