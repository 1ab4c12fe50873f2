/*
 * Stands in for the vendor database's table collection expression over a bound collection (the
 * database stand-in, see README): SqlAdapter passes each statement through rewrite(), which turns
 * TABLE(?) (a bound SDO_NUMBER_ARRAY, an oracle.sql.ARRAY) into H2's
 *   UNNEST(CAST(? AS NUMERIC ARRAY)) AS COLLECTION$(COLUMN_VALUE)
 * whose one column has the vendor's name COLUMN_VALUE.
 */
package oracle.jdbc.driver;

import java.util.regex.Pattern;

final class CollectionTables {
  private static final Pattern TABLE = Pattern.compile("(?i)(?<![\\w$#.\"])TABLE\\s*\\(\\s*\\?\\s*\\)");

  private CollectionTables() {
  }

  static String rewrite(String s) {
    return s.indexOf('?') < 0 ? s
        : TABLE.matcher(s).replaceAll("UNNEST(CAST(? AS NUMERIC ARRAY)) AS COLLECTION\\$(COLUMN_VALUE)");
  }
}
