/*
 * Supplies the Hebrew message texts for the viewer's error codes as a Java resource bundle,
 * selected by ResourceBundle for locales whose language is Hebrew, for which Java's legacy
 * language code is iw. ResourceBundle calls getContents, which hands back the shared static table,
 * and ListResourceBundle turns its key/value pairs into a lookup map once, the first time a key is
 * requested.
 */
package oracle.sdovis;

import java.util.ListResourceBundle;

/**
 * Keys not found here fall through to the parent bundle in ResourceBundle's locale fallback chain
 * rather than failing in this class.
 */
public class StringResources_iw extends ListResourceBundle {
   /**
    * ResourceBundle.getBundle instantiates the class reflectively, so it needs this public
    * no-argument constructor.
    */
   public StringResources_iw() {
    super();
  }

  /**
   * Returns the same static array on every call, with no copy, so changes to its rows would alter
   * every later lookup made through this bundle.
   */
  public Object[][] getContents() {
      return contents;
  }

  /**
   * Each row is a {key, message} pair, and keys run from MAPVIEWER-01000 to MAPVIEWER-01049 with
   * one row each. A null key or value would make ListResourceBundle throw NullPointerException
   * when it builds its map. Texts ending in a colon, such as 01011 and 01023, read as prefixes for
   * a detail value that callers add after them.
   */
  static final Object[][] contents = {
      {"MAPVIEWER-01000", "אין נושאים לשרטוט."},
      {"MAPVIEWER-01001","אי אפשר לטעון את מפת הבסיס."},
      {"MAPVIEWER-01002","אי אפשר לטעון את הנושא."},
      {"MAPVIEWER-01003","אי אפשר לטעון את הסגנון."},
      {"MAPVIEWER-01004", "נושאי כריכה החזירו null MBR. הנושאים לא הוצגו."},
      {"MAPVIEWER-01005", "אין נתונים מרחביים להצגה."},
      {"MAPVIEWER-01006", "סוג סגנון בלתי תקף לתכונות Point."},
      {"MAPVIEWER-01007", "לתכונה אין ייצוג גיאומטרי."},
      {"MAPVIEWER-01008", "אי אפשר לנתח מחרוזת סגנון xml: חסר \" סוגר"},
      {"MAPVIEWER-01009", "במחרוזת סגנון ה-xml צוינה מחלקת סגנונות בלתי תקפה."},
      {"MAPVIEWER-01010", "אי אפשר ליצור סגנון ממחרוזת xml שאינה מגדירה את מחלקת הסגנון."},
      {"MAPVIEWER-01011", "לא נמצאה קסטומיזציה של image renderer לתבנית:"},
      {"MAPVIEWER-01012", "אין אפשרות ליצור תמונה להצגה ממערך בתים."},
      {"MAPVIEWER-01013","הגדרה בלתי תקפה של מפת בסיס."},
      {"MAPVIEWER-01014", "הגדרה בלתי תקפה של כללי סגנון."},
      {"MAPVIEWER-01015","אי אפשר לאחזר הגדרת נושא."},
      {"MAPVIEWER-01016", "נושא עם כללי סגנון לא מוגדרים."},
      {"MAPVIEWER-01017", "תכונת עמודת תמונה לא נקבעה בהגדרה של נושא תמונה."},
      {"MAPVIEWER-01018", "תכונת תבנית תמונה לא נקבעה בהגדרה של נושא תמונה."},
      {"MAPVIEWER-01019", "בהגדרה של נושא התמונה חסרות תכונה אחת או יותר."},
      {"MAPVIEWER-01020", "תכונת שם רשת לא נקבעה בהגדרה של נושא רשת."},
      {"MAPVIEWER-01021", "תכונת שם טופולוגיה לא נקבעה בהגדרה של נושא טופולוגיה."},
      {"MAPVIEWER-01022", "תכונת URL של שירות WFS לא נקבעה בהגדרה של נושא WFS."},
      {"MAPVIEWER-01023", "אין אפשרות למצוא רשומה בטבלה ALL_SDO_GEOM_METADATA לנושא: "},
      {"MAPVIEWER-01024", "אי אפשר להמיר חלון שאילתא SRID לנושא SRID."},
      {"MAPVIEWER-01025", "אי אפשר להשתמש במצב קנה מידה של יחס עם נושא שיש לו SRID לא ידוע."},
      {"MAPVIEWER-01026", "אי אפשר להביא מופע של ספק מרחבי."},
      {"MAPVIEWER-01027", "חובה להגדיר ספק נתונים מרחביים לקסטומיזציה של נושא גיאומטריה."},
      {"MAPVIEWER-01028", "ספק הנתונים המרחביים בקסטומיזציה הוא null."},
      {"MAPVIEWER-01029", "עמודת גיאומטריה לא מוגדרת לנושא של גיאומטריה דינמית."},
      {"MAPVIEWER-01030", "נדרשת קבוצה של ארבעה סימני שאלה מופרדים בפסיקים, כדי להגדיר נושא גיאומטריה עם SDO_FILTER דינמי."},
      {"MAPVIEWER-01031", "לא הוגדרו מספיק פרמטרי כריכה."},
      {"MAPVIEWER-01032", "ההיקף המרחבי של GeoRaster הוא null."},
      {"MAPVIEWER-01033", "ערך נמוך לא תקף של מתיחת תמונה."},
      {"MAPVIEWER-01034", "ערך גבוה לא תקף של מתיחת תמונה."},
      {"MAPVIEWER-01035", "ערך בהירות לא תקף."},
      {"MAPVIEWER-01036", "לא הוגדר ערך בהירות לעיבוד תמונה."},
      {"MAPVIEWER-01037", "ערך חדות לא תקף"},
      {"MAPVIEWER-01038", "לא הוגדר ערך חדות לעיבוד תמונה."},
      {"MAPVIEWER-01039", "ערך הסף אינו תקף."},
      {"MAPVIEWER-01040", "ערך הסף התחתון אינו תקף."},
      {"MAPVIEWER-01041", "ערך הסף העליון אינו תקף."},
      {"MAPVIEWER-01042", "סוג עמודת תמונה לא תקף לנושא תמונה."},
      {"MAPVIEWER-01043", "קטגורית הרשת היא null."},
      {"MAPVIEWER-01044", "סוג גיאומטרית הרשת הוא null."},
      {"MAPVIEWER-01045", "לא הוגדרה עמודת טופולוגיה לנושא טופולוגיה."},
      {"MAPVIEWER-01046", "URL שרת הנושאים של WFS הוא null."},
      {"MAPVIEWER-01047", "URL שרת הנושאים של WMS הוא null."},
      {"MAPVIEWER-01048", "אי אפשר לטעון את תמונת מפת WMS."},
      {"MAPVIEWER-01049", "עמודה X או Y לא נמצאת בשאילתת SQL."}
      };
}
