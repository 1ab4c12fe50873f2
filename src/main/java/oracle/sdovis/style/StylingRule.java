/*
 * Parses one rule element into plain fields, all in the constructor; the getters only hand them
 * back. Blank attributes and texts become null, and comma lists become trimmed arrays or null.
 * Each style child of rendering becomes one RenderingRule, reading one substyle child through
 * getSubElement. isCompleteSQLQuery tells a caller whether the features text is a whole query
 * rather than a condition.
 */
package oracle.sdovis.style;

import java.io.Serializable;
import java.util.ArrayList;

import oracle.mapviewer.share.RenderingRule;
import oracle.sdovis.util.Util;
import oracle.sdovis.util.XMLDOMParser;

import org.w3c.dom.Node;

/**
 * One &lt;rule&gt; of a theme's styling rules:
 * &lt;rule column="attribute columns"&gt;
 *   &lt;features style="feature style" asis="true|false"&gt; condition or query
 *   &lt;/features&gt;
 *   &lt;label column="label column" style="label style"&gt; label flag expression
 *   &lt;/label&gt;
 *   &lt;rendering&gt;&lt;style name value_columns&gt;
 *     &lt;substyle name value_columns changes/&gt;...
 * &lt;/rule&gt;
 */
public class StylingRule implements Serializable
{
  private String baseTable;
  private String geomColumn;
  private String featureStyleName;
  private String featureCond;
  private boolean queryPassThrough;
  private String labelColumn;
  private String labelStyleName;
  private String labelFunction;
  private String[] attributeColumns;
  private RenderingRule[] renderingRules;

  public StylingRule(String baseTable, String geomColumn, XMLDOMParser parser, Node rule)
  {
    this.baseTable = baseTable;
    this.geomColumn = geomColumn;
    attributeColumns = list(XMLDOMParser.getAttribute(rule, "column"));

    Node features = XMLDOMParser.getSubElement(rule, "features");
    if (features != null)
    {
      featureStyleName = blankToNull(XMLDOMParser.getAttribute(features, "style"));
      featureCond = blankToNull(XMLDOMParser.getElementValue(features));
      // Only the text true, in any case, turns pass-through on; an absent or other asis value
      // leaves it false.
      queryPassThrough = "true".equalsIgnoreCase(XMLDOMParser.getAttribute(features, "asis"));
    }
    Node label = XMLDOMParser.getSubElement(rule, "label");
    if (label != null)
    {
      labelColumn = blankToNull(XMLDOMParser.getAttribute(label, "column"));
      labelStyleName = blankToNull(XMLDOMParser.getAttribute(label, "style"));
      labelFunction = blankToNull(XMLDOMParser.getElementValue(label));
    }
    Node rendering = XMLDOMParser.getSubElement(rule, "rendering");
    if (rendering != null)
    {
      ArrayList styles = XMLDOMParser.getSubElements(rendering, "style");
      // One entry per style child, so a rendering element without style children gives an empty
      // array, while a missing rendering element leaves renderingRules null.
      renderingRules = new RenderingRule[styles.size()];
      for (int i = 0; i < styles.size(); i++)
      {
        Node s = (Node) styles.get(i);
        RenderingRule rr = new RenderingRule();
        rr.setStyleName(blankToNull(XMLDOMParser.getAttribute(s, "name")));
        rr.setStyleColumns(list(XMLDOMParser.getAttribute(s, "value_columns")));
        Node sub = XMLDOMParser.getSubElement(s, "substyle");
        if (sub != null)
        {
          rr.setSubStyleName(blankToNull(XMLDOMParser.getAttribute(sub, "name")));
          rr.setSubStyleColumns(list(XMLDOMParser.getAttribute(sub, "value_columns")));
          rr.setSubStyleChangeProperty(blankToNull(XMLDOMParser.getAttribute(sub, "changes")));
        }
        renderingRules[i] = rr;
      }
    }
  }

  private static String blankToNull(String s)
  {
    // Also trims the value, so " x " gives x; null and whitespace-only both give null, so callers
    // need only one null check.
    return (s == null || s.trim().length() == 0) ? null : s.trim();
  }

  /** A comma separated list, trimmed; null when empty. */
  private static String[] list(String s)
  {
    // Pieces are trimmed after splitting, so spaces around commas, as in "a, b", don't reach the
    // column names.
    ArrayList l = Util.splitBy(s, ",");
    if (l.isEmpty())
      return null;
    String[] a = new String[l.size()];
    for (int i = 0; i < a.length; i++)
      a[i] = ((String) l.get(i)).trim();
    return a;
  }

  public String getBaseTable() { return baseTable; }
  public String getGeomColumn() { return geomColumn; }
  public String getFeatureStyleName() { return featureStyleName; }
  /** The feature condition (a WHERE clause part), or a complete query. */
  public String getFeatureCond() { return featureCond; }
  public boolean isQueryPassThrough() { return queryPassThrough; }
  public String getLabelColumn() { return labelColumn; }
  public String getLabelStyleName() { return labelStyleName; }
  /** The expression telling whether a feature is labelled (labelled when it is above 0). */
  public String getLabelFunction() { return labelFunction; }
  public String[] getAttributeColumnsAsArray() { return attributeColumns; }
  public RenderingRule[] getRenderingRules() { return renderingRules; }

  /** Whether the feature condition is a whole query (SELECT ...) rather than a condition. */
  public boolean isCompleteSQLQuery()
  {
    // Without a features text there is no query.
    if (featureCond == null)
      return false;
    String s = featureCond;
    // featureCond was already trimmed by blankToNull, so only the space after each stripped
    // parenthesis needs trimming; "( (SELECT id FROM t)" reduces to "SELECT id FROM t)".
    while (s.startsWith("("))
      s = s.substring(1).trim();
    // The word must match select in any case and be followed by whitespace or the end, so
    // "selected > 0" stays a condition. regionMatches is false for strings shorter than six
    // characters, and the length test runs first, so charAt(6) is never out of range.
    return s.regionMatches(true, 0, "select", 0, 6) &&
      (s.length() == 6 || Character.isWhitespace(s.charAt(6)));
  }
}
