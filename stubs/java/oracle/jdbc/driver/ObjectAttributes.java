/*
 * Stands in for the vendor database's access to the attributes of object columns (the database
 * stand-in, see README). H2 has no "alias.column.attribute", so SqlAdapter passes each statement
 * through rewrite(), which turns the attributes of SDO_GEORASTER values into SdoGeor's functions:
 *   t.col.RASTERID, t.col.RASTERTYPE     MDSYS.GEOR_NUMBER(t.col, 'RASTERID')
 *   t.col.RASTERDATATABLE                MDSYS.GEOR_TEXT(t.col, 'RASTERDATATABLE')
 *   t.col.SPATIALEXTENT, t.col.METADATA  MDSYS.GEOR_OBJECT(t.col, 'SPATIALEXTENT')
 *   t.col.METADATA.getClobVal()          MDSYS.GEOR_CLOB(t.col)
 *   UPDATE .. SET t.col.a = x, t.col.b = y   SET col = MDSYS.GEOR_SET_..(MDSYS.GEOR_SET_..(t.col, 'A', x), 'B', y)
 */
package oracle.jdbc.driver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ObjectAttributes {
  private static final String NAME = "(\"[^\"]+\"|[a-z_][\\w$#]*)", ATTRIBUTE =
      "\\s*\\.\\s*(RASTERTYPE|SPATIALEXTENT|RASTERDATATABLE|RASTERID|METADATA)(?![\\w$#])";
  private static final Pattern CHAIN = Pattern.compile("(?i)(?<![\\w$#.\"])((?:\"[^\"]+\"|[a-z_][\\w$#]*)\\s*\\.\\s*"
      + NAME + ")" + ATTRIBUTE + "(\\s*\\.\\s*GET(?:CLOB|STRING)VAL\\s*\\(\\s*\\))?");
  private static final Pattern ASSIGN = Pattern.compile("(?i)\\s*((?:\"[^\"]+\"|[a-z_][\\w$#]*)\\s*\\.\\s*"
      + NAME + ")" + ATTRIBUTE + "\\s*=");
  private static final Pattern UPDATE = Pattern.compile("(?is)^\\s*UPDATE\\b.*?\\bSET\\b");
  private static final Pattern WHERE = Pattern.compile("(?i)\\bWHERE\\b");

  private ObjectAttributes() {
  }

  static String rewrite(String s) {
    String u = s.toUpperCase();
    if (u.indexOf("RASTER") < 0 && u.indexOf("METADATA") < 0 && u.indexOf("SPATIALEXTENT") < 0)
      return s;
    String m = mask(s);
    if (!CHAIN.matcher(m).find())
      return s;
    Matcher up = UPDATE.matcher(m);
    if (!up.find())
      return expressions(s, m);
    // the SET list ends at the WHERE outside parentheses
    int end = m.length(), d = 0;
    for (int i = up.end(); i < m.length() && end == m.length(); i++) {
      d += m.charAt(i) == '(' ? 1 : m.charAt(i) == ')' ? -1 : 0;
      if (d == 0 && WHERE.matcher(m).region(i, m.length()).lookingAt())
        end = i;
    }
    return s.substring(0, up.end()) + assignments(s.substring(up.end(), end), m.substring(up.end(), end))
        + " " + expressions(s.substring(end), m.substring(end));
  }

  /** Assignments to the attributes of one column become one assignment of the column. */
  private static String assignments(String s, String m) {
    List<String> items = new ArrayList<String>();
    Map<String, Integer> at = new HashMap<String, Integer>();
    int d = 0, from = 0;
    for (int i = 0; i <= m.length(); i++) {
      char c = i < m.length() ? m.charAt(i) : ',';
      d += c == '(' ? 1 : c == ')' ? -1 : 0;
      if (c != ',' || d != 0)
        continue;
      String item = s.substring(from, i), mi = m.substring(from, i);
      from = i + 1;
      Matcher a = ASSIGN.matcher(mi);
      if (!a.lookingAt()) {
        items.add(expressions(item, mi));
        continue;
      }
      String base = item.substring(a.start(1), a.end(1)), attr = a.group(3).toUpperCase();
      String key = base.replaceAll("\\s", "").toUpperCase(), col = " " + item.substring(a.start(2), a.end(2)) + " = ";
      Integer k = at.get(key);
      String set = "MDSYS.GEOR_SET_" + kind(attr) + "("
          + (k == null ? base : items.get(k).substring(col.length())) + ", '" + attr + "', "
          + expressions(item.substring(a.end()), mi.substring(a.end())) + ")";
      if (k == null) {
        at.put(key, items.size());
        items.add(col + set);
      } else
        items.set(k, col + set);
    }
    return String.join(",", items);
  }

  private static String kind(String attr) {
    return attr.equals("RASTERTYPE") || attr.equals("RASTERID") ? "NUMBER" : attr.equals("SPATIALEXTENT") ? "OBJECT" : "TEXT";
  }

  private static String expressions(String s, String m) {
    StringBuilder out = new StringBuilder();
    Matcher c = CHAIN.matcher(m);
    int last = 0;
    while (c.find()) {
      String base = s.substring(c.start(1), c.end(1)), attr = c.group(3).toUpperCase();
      out.append(s, last, c.start());
      if (c.group(4) != null)
        out.append("MDSYS.GEOR_CLOB(").append(base).append(')');
      else
        out.append("MDSYS.GEOR_").append(attr.equals("METADATA") ? "OBJECT" : kind(attr))
           .append('(').append(base).append(", '").append(attr).append("')");
      last = c.end();
    }
    return out.append(s, last, s.length()).toString();
  }

  /** s with the insides of its string literals blanked out, at the same positions. */
  private static String mask(String s) {
    StringBuilder m = new StringBuilder(s);
    boolean in = false;
    for (int i = 0; i < s.length(); i++)
      if (s.charAt(i) == '\'')
        in = !in;
      else if (in)
        m.setCharAt(i, '~');
    return m.toString();
  }
}
