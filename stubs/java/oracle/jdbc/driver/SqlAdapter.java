/*
 * Stands in for the vendor database's SQL dialect (the database stand-in, see README): turns
 * the few statement forms H2 can't take into ones it can, leaving all else as written.
 *  - ":1" / ":name" binds become "?";
 *  - the ROWID pseudo-column becomes H2's _ROWID_ (named ROWID in a select list);
 *  - DBMS_WM.GETWORKSPACE, a function called without "()", gets them;
 *  - "SELECT cols FROM t WHERE SDO_NN(g, q, 'sdo_num_res=k') = 'TRUE' ..." orders t by the
 *    distance to q in a derived table (first k rows with sdo_num_res);
 *  - TABLE(?) over a bound collection becomes H2's UNNEST (see CollectionTables);
 *  - a single-table "SELECT ... FOR UPDATE" gets a trailing _ROWID_ column (hidden = 1), so
 *    that its LOBs can be written back to their row;
 *  - a PL/SQL block of one call, "BEGIN proc(...); END;", becomes "CALL proc(...)";
 *  - COUNT(UNIQUE x) becomes COUNT(DISTINCT x), and the NOLOGGING clause goes.
 */
package oracle.jdbc.driver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlAdapter {
  private static final Pattern NN = Pattern.compile(
      "(?is)^\\s*SELECT\\s.*?\\sFROM\\s+([\\w$#.\"]+)\\s+WHERE\\s+(MDSYS\\.)?SDO_NN\\s*\\(");
  private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w$#])ROWID(?![\\w$#])");
  private static final Pattern BLOCK = Pattern.compile("(?is)^\\s*BEGIN\\s+([^;']*);\\s*END\\s*;?\\s*$");
  private static final Pattern COUNT = Pattern.compile("(?i)\\bCOUNT\\s*\\(\\s*$");
  private static final Pattern CLAUSE = Pattern.compile("(?i)SELECT|FROM|WHERE|BY|SET|VALUES|ON|HAVING|INTO");
  private static final Pattern FOR_UPDATE = Pattern.compile(
      "(?is)^\\s*SELECT\\s(.*?)\\bFROM\\s+[\\w$#.\"]+(\\s+(?!WHERE\\b|ORDER\\b|FOR\\b)[\\w$#\"]+)?\\s*(WHERE|ORDER|FOR)\\b.*\\bFOR\\s+UPDATE\\b.*");

  final String sql;
  final int hidden;

  SqlAdapter(String given) {
    String s = lexical(BLOCK.matcher(given).replaceFirst("CALL $1"));
    s = nearestNeighbours(CollectionTables.rewrite(ObjectAttributes.rewrite(s)));
    Matcher m = FOR_UPDATE.matcher(mask(s));
    if (m.matches() && depth(m.group(1)) == 0) {
      s = s.substring(0, m.end(1)) + ", _ROWID_ " + s.substring(m.end(1));
      hidden = 1;
    } else
      hidden = 0;
    sql = s;
  }

  /** Binds, ROWID and DBMS_WM.GETWORKSPACE, outside quotes and comments. */
  private static String lexical(String s) {
    StringBuilder out = new StringBuilder(s.length());
    String clause = "";
    int n = s.length();
    for (int i = 0; i < n; ) {
      char c = s.charAt(i);
      int j = skip(s, i);
      if (j > i) {
        out.append(s, i, j);
        i = j;
      } else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(s.charAt(i + 1))
                 && (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != ':')) {
        for (i++; i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_'); i++)
          ;
        out.append('?');
      } else if (Character.isLetterOrDigit(c) || c == '_') {
        for (j = i; j < n && (Character.isLetterOrDigit(s.charAt(j)) || "_$#.".indexOf(s.charAt(j)) >= 0); j++)
          ;
        String word = s.substring(i, j), to = ROWID.matcher(word).replaceAll("_ROWID_");
        if (CLAUSE.matcher(word).matches())
          clause = word.toUpperCase();
        if (word.equalsIgnoreCase("UNIQUE") && COUNT.matcher(out).find())
          to = "DISTINCT";
        else if (word.equalsIgnoreCase("NOLOGGING"))
          to = "";
        out.append(to);
        // a ROWID selected keeps its name
        if (!to.equals(word) && clause.equals("SELECT") && s.substring(j).trim().matches("(?is)(,|FROM\\b).*"))
          out.append(" ROWID");
        if (word.equalsIgnoreCase("DBMS_WM.GETWORKSPACE") && !s.substring(j).trim().startsWith("("))
          out.append("()");
        i = j;
      } else {
        out.append(c);
        i++;
      }
    }
    return out.toString();
  }

  /** The end of the quoted text or comment starting at i, or i. */
  private static int skip(String s, int i) {
    char c = s.charAt(i);
    if (c == '\'' || c == '"') {
      int j = s.indexOf(c, i + 1);
      while (c == '\'' && j > 0 && j + 1 < s.length() && s.charAt(j + 1) == '\'')
        j = s.indexOf(c, j + 2);
      return j < 0 ? s.length() : j + 1;
    }
    if (s.startsWith("--", i)) {
      int j = s.indexOf('\n', i);
      return j < 0 ? s.length() : j;
    }
    if (s.startsWith("/*", i)) {
      int j = s.indexOf("*/", i + 2);
      return j < 0 ? s.length() : j + 2;
    }
    return i;
  }

  /** s with the insides of quotes and comments blanked out, at the same positions. */
  private static String mask(String s) {
    StringBuilder m = new StringBuilder(s);
    for (int i = 0; i < s.length(); ) {
      int j = skip(s, i);
      if (j > i) {
        for (int k = i + 1; k < j - 1; k++)
          m.setCharAt(k, '~');
        i = j;
      } else
        i++;
    }
    return m.toString();
  }

  private static int depth(String s) {
    int d = 0;
    for (char c : s.toCharArray())
      d += c == '(' ? 1 : c == ')' ? -1 : 0;
    return d;
  }

  private static String nearestNeighbours(String s) {
    String m = mask(s);
    Matcher nn = NN.matcher(m);
    if (!m.toUpperCase().contains("SDO_NN") || !nn.find())
      return s;
    // the operator's three arguments, split at top-level commas
    int start = nn.end(), d = 0;
    java.util.List<String> a = new java.util.ArrayList<String>();
    int i = start;
    for (; i < m.length() && d >= 0; i++) {
      char c = m.charAt(i);
      if (c == '(')
        d++;
      else if (c == ')')
        d--;
      if (d < 0 || (c == ',' && d == 0)) {
        a.add(s.substring(start, i).trim());
        start = i + 1;
      }
    }
    Matcher eq = Pattern.compile("(?s)\\s*=\\s*'TRUE'").matcher(s).region(i, s.length());
    if (a.size() != 3 || !eq.lookingAt())
      return s;
    Matcher k = Pattern.compile("(?i)sdo_num_res\\s*=\\s*(\\d+)").matcher(a.get(2));
    String table = nn.group(1), rowid = "(?<![\"\\w])_ROWID_(?![\"\\w])";
    int from = m.toUpperCase().lastIndexOf("FROM", nn.start(1));
    // the derived table passes the row id on as a column, "_ROWID_"
    return s.substring(0, from).replaceAll(rowid, "\"_ROWID_\"") + "FROM (SELECT *"
        + (m.contains("_ROWID_") ? ", _ROWID_" : "") + " FROM " + table + " WHERE " + a.get(0)
        + " IS NOT NULL ORDER BY SDO_GEOM.SDO_DISTANCE(" + a.get(0) + ", " + a.get(1) + ", 0.005)"
        + (k.find() ? " FETCH FIRST " + k.group(1) + " ROWS ONLY" : "") + ") "
        + table.substring(table.lastIndexOf('.') + 1) + " WHERE 1 = 1" + s.substring(eq.end()).replaceAll(rowid, "\"_ROWID_\"");
  }
}
