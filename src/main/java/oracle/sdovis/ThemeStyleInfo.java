package oracle.sdovis;

import oracle.mapviewer.share.XMLUtil;

/**
 * A style a theme uses: its name and what it renders (feature, label or an advanced rendering
 * rule) in which styling rule.
 */
public class ThemeStyleInfo
{
  private String name;
  private String usage;
  private int rule;

  public ThemeStyleInfo(String name, String usage, int rule)
  {
    this.name = name;
    this.usage = usage;
    this.rule = rule;
  }

  public String toXMLString()
  {
    return "<style name=\"" + XMLUtil.replaceXMLEntities(name) + "\" usage=\"" + usage +
      "\" rule=\"" + rule + "\"/>";
  }
}
