/*
 * Supplies Hebrew text for MapViewer error codes as a ResourceBundle for the language code iw,
 * which ResourceBundle lookup can select by the class-name suffix. ListResourceBundle calls
 * getContents and turns the returned key/text pairs into its lookup table, so callers resolve a
 * message by passing a code such as MAPVIEWER-00019 to getString.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Lookups go through the inherited getString and getObject, which search this table first and then
 * any parent bundle in the chain. A code found in neither throws MissingResourceException, so a
 * code that is used but not listed here can still resolve if a parent bundle defines it.
 */
public class Messages_iw extends ListResourceBundle {

    /**
     * Returns the shared static array directly. ListResourceBundle reads it when the bundle is
     * first queried and builds its own map from it. A null key or null text in any row makes that
     * step throw NullPointerException.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * Each row is a two-element pair of {code, message}, and the code is the lookup key. The codes
     * fall into three ranges: 00001–00021 for general server and configuration errors, 00101–00116
     * for problems in XML map requests, and 06001–06018 for FOI rendering. Codes between these
     * ranges, such as MAPVIEWER-00050, have no entry here.
     */
    static final Object[][] contents = {
        {"MAPVIEWER-00001",    "לא נמצא פרמטר 'xml_request' בבקשה."},
        {"MAPVIEWER-00002",    "לא ניתן להביא MapMaker פנוי. האם השרת תפוס?"},
        {"MAPVIEWER-00003",    "אירעה שגיאת SQL בעת יצירת מפה."},
        {"MAPVIEWER-00004",    "אין אפשרות להוסיף נושא מוגדר מראש."},
        {"MAPVIEWER-00005",    "שגיאה בעת דחיסת נתוני raw data של תמונה."},
        {"MAPVIEWER-00006",    "לא צוין מיקום לשמירת קובצי תמונות מפה."},
        {"MAPVIEWER-00007",    "לא נוצרה אף תמונת מפה."},
        {"MAPVIEWER-00008",    "אין אפשרות להוסיף נושאים מקומיים."},
        {"MAPVIEWER-00009",    "אין אפשרות להוסיף נושאי JDBC."},
        {"MAPVIEWER-00010",    "שגיאה בטעינת קובץ תצורה של MapViewer."},
        {"MAPVIEWER-00011",    "שגיאה ביצירת מקור נתוני מפה."},
        {"MAPVIEWER-00012",    "שגיאה בהצפנת סיסמת מקור נתונים בקובץ התצורה."},
        {"MAPVIEWER-00013",    "לסיסמאות גלויות בקובץ תצורה חובה להקדים סימן קריאה '!'."},
        {"MAPVIEWER-00014",    "שגיאה בהוספת סגנון MARKER מכתובת URL של תמונה."},
        {"MAPVIEWER-00015",    "אין אפשרות לשלוף תמונה מה-URL הנתון."},
        {"MAPVIEWER-00016",    "שגיאה בניסיון לנקות מטמון metadata של מיפוי."},
        {"MAPVIEWER-00017",    "MapViewer אינו מוכן. נסה שוב מאוחר יותר."},
        {"MAPVIEWER-00018",    "שגיאה בניתוח בקשה למפת XML."},
        {"MAPVIEWER-00019",    "מקור הנתונים שצוין לא קיים."},
        {"MAPVIEWER-00020",    "בקשה בלתי תקפה של XML מנהלי או למטרה כללית."},
        {"MAPVIEWER-00021",    "לא צוין מקור נתונים בבקשת ה-xml."},
        {"MAPVIEWER-00101",    "בקשת מפת XML: נמצא אלמנט 'geoFeature' בלתי תקף."},
        {"MAPVIEWER-00102",    "בקשת מפת XML: נמצא אלמנט 'box' בלתי תקף."},
        {"MAPVIEWER-00103",    "בקשת מפת XML: לאלמנט 'geoFeature' חובה להגדיר גיאומטריה."},
        {"MAPVIEWER-00104",    "בקשת מפת XML: נמצאה הגדרת גיאומטריה בלתי תקפה."},
        {"MAPVIEWER-00105",    "בקשת מפת XML: 'geoFeature' אינו תומך בכתובת דואר."},
        {"MAPVIEWER-00106",    "בקשת מפת XML: הגדרת נושא JDBC בלתי תקפה."},
        {"MAPVIEWER-00107",    "בקשת מפת XML: אלמנט 'center' אינו מכיל אלמנט משנה של 'geoFeature'."},
        {"MAPVIEWER-00108",    "בקשת מפת XML: אלמנט 'center' חייב להגדיר את התכונות 'גודל' או 'קנה מידה'."},
        {"MAPVIEWER-00109",    "בקשת מפת XML: גודל מפה או ערך קנה מידה בלתי תקפים."},
        {"MAPVIEWER-00110",    "בקשת מפת XML: גובה/רוחב בלתי תקפים של מפה."},
        {"MAPVIEWER-00111",    "בקשת מפת XML: טווח קנה מידה (min/max) בלתי תקף של נושא."},
        {"MAPVIEWER-00112",    "בקשת מפת XML: צוין נושא VMS בלתי תקף."},
        {"MAPVIEWER-00113",    "נמנעה הרשאה לפעולה זו."},
        {"MAPVIEWER-00114",    "סוג בלתי תקף של פרמטר כריכה דינמי."},
        {"MAPVIEWER-00115",    "list_predefined_themes: אין מפת בסיס לשכבת האריחים של המפה."},
        {"MAPVIEWER-00116",    "list_predefined_themes: שכבת האריחים של המפה לא נמצאה."},
        // FOI-related error messages
        {"MAPVIEWER-06001",    "ערך רוחב FOI שגוי."},
        {"MAPVIEWER-06002",    "ערך גובה FOI שגוי."},
        {"MAPVIEWER-06003",    "ערך ratX של FOI שגוי."},
        {"MAPVIEWER-06004",    "ערך ratY של FOI שגוי."},
        {"MAPVIEWER-06005",    "ערך תיבת כריכה של FOI הוא שגוי."},
        {"MAPVIEWER-06006",    "שגיאה בהצגת FOI."},
        {"MAPVIEWER-06007",    "שגיאה בהצגת FIG."},
        {"MAPVIEWER-06008",    "שגיאה בהצגת POI."},
        {"MAPVIEWER-06009",    "שגיאה בעיבוד בקשת FOI."},
        {"MAPVIEWER-06010",    "אי אפשר להביא פרטי תכונת סגנון ממסד הנתונים."},
        {"MAPVIEWER-06011",    "סוג בקשת FOI שאינו נתמך."},
        {"MAPVIEWER-06012",    "מספר גרסת FOI שגוי."},
        {"MAPVIEWER-06013",    "מספר 'gtype' שגוי של FIG."},
        {"MAPVIEWER-06014",    "סגנון FOI לא נמצא."},
        {"MAPVIEWER-06015",    "חסר שם מטמון מפה לכריכת נושא FOI."},
        {"MAPVIEWER-06016",    "התמיכה ב-FOI מבוסס הנושא של JDBC, חסומה למקור הנתונים הנתון."},
        {"MAPVIEWER-06017",    "צור משימת מנהלן של אריח: שכבת האריחים של המפה לא נמצאה."},
        {"MAPVIEWER-06018",    "אי אפשר לקרוא מתוך view USER_SDO_TILE_ADMIN_TASKS."}
   };

}
