/*
 * Supplies the Arabic-language texts for MapViewer error codes as a Java ListResourceBundle, so
 * lookups by the key "MAPVIEWER-" plus a five-digit number return Arabic messages. The class holds
 * no logic beyond a static key/value table that getContents hands to the ResourceBundle machinery.
 * The Arabic bundle is chosen by the standard _ar naming suffix when the base name and an Arabic
 * locale are requested. A key absent from this table makes the lookup consult the bundle's parent
 * and, failing that, throw MissingResourceException.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * This class defines the exception messages from MapViewer
 */
public class Messages_ar extends ListResourceBundle
{
  /**
   * returns the list of exception messages defined for MapViewer
   */
  @Override
  public Object[][] getContents()
  {
    // ListResourceBundle calls this lazily on the first lookup or key listing, copies each pair
    // into its own map and answers later lookups from that map. Edits to the array after that
    // first load therefore do not change what the bundle returns.
    return contents;
  }

  /**
   * Each row must be exactly a two-element pair of a String key and its message value, and
   * ListResourceBundle throws NullPointerException if either is null. Keys must stay unique,
   * because a repeated key would silently replace the earlier pair during loading. The codes fall
   * into three ranges: 00001–00021, 00101–00116 and 06001–06018. No message holds {0}-style
   * placeholders, and the escaped quotes mark literal XML element or parameter names. For example,
   * looking up "MAPVIEWER-00019" yields the Arabic text stating that the specified data source
   * does not exist.
   */
  static final Object[][] contents =
  {
    {"MAPVIEWER-00001",
     "لم يتم العثور على معلمة \"xml_request\" في الطلب."},
    {"MAPVIEWER-00002",
     "تعذر العثور على MapMaker خالٍ. هل الخادم مشغول؟"},
    {"MAPVIEWER-00003",
     "حدث خطأ SQL أثناء تكوين التخطيط."},
    {"MAPVIEWER-00004",
     "غير قادر على إضافة موضوع مسبق التحديد."},
    {"MAPVIEWER-00005",
     "خطأ أثناء ضغط بيانات صورة خام."},
    {"MAPVIEWER-00006",
     "لم يتم تحديد موقع لحفظ صور التخطيطات."},
    {"MAPVIEWER-00007",
     "لم يتم توليد صورة للتخطيط."},
    {"MAPVIEWER-00008",
     "غير قادر على إضافة موضوع (موضوعات) محلي."},
    {"MAPVIEWER-00009",
     "غير قادر على إضافة موضوع (موضوعات) JDBC."},
    {"MAPVIEWER-00010",
     "حدث خطأ أثناء تحميل ملف تكوين MapViewer."},
    {"MAPVIEWER-00011",
     "حدث خطأ أثناء تكوين مصدر بيانات التخطيط."},
    {"MAPVIEWER-00012",
     "حدث خطأ أثناء تشفير كلمة سر مصدر البيانات في ملف التكوين."},
    {"MAPVIEWER-00013",
     "يجب وضع (علامات تعجب) \"!\" في بداية كلمات سر النص غير المنسق في ملف التكوين."},
    {"MAPVIEWER-00014",
     "حدث خطأ أثناء إضافة أسلوب محدد MARKER من عنوان URL خاص بصورة."},
    {"MAPVIEWER-00015",
     "لا يمكن إحضار الصورة من عنوان URL المحدد"},
    {"MAPVIEWER-00016",
     "حدث خطأ أثناء محاولة مسح الذاكرة المخبئية للتخطيط."},
    {"MAPVIEWER-00017",
     "MapViewer  غير جاهز. يرجى المحاولة فيما بعد."},
    {"MAPVIEWER-00018",
     "حدث خطأ أثناء التحليل اللغوي لطلب تخطيط xml."},
    {"MAPVIEWER-00019",
     "مصدر البيانات المحدد غير موجود."},
    {"MAPVIEWER-00020",
     "طلب XML لأغراض عامة أو إدارة."},
    {"MAPVIEWER-00021",
     "لم يتم تحديد مصدر بيانات في طلب xml."},
    {"MAPVIEWER-00101",
     "طلب مخطط XML: تم العثور على عنصر \"geoFeature\" غير صالح."},
    {"MAPVIEWER-00102",
     "طلب مخطط XML: تم العثور على عنصر \"box\" غير صالح."},
    {"MAPVIEWER-00103",
     "طلب مخطط XML: يجب أن يحتوي عنصر \"geoFeature\" على هندسة معرفة."},
    {"MAPVIEWER-00104",
     "طلب مخطط XML: تم العثور على تعريف هندسي غير صالح."},
    {"MAPVIEWER-00105",
     "طلب مخطط XML: لا يدعم \"geoFeature\" العناوين البريدية."},
    {"MAPVIEWER-00106",
     "طلب مخطط XML: تعريف موضوع JDBC غير صالح."},
    {"MAPVIEWER-00107",
     "طلب مخطط XML: عنصر \"center\" لا يحتوي على العنصر الفرعي \"geoFeature\"."},
    {"MAPVIEWER-00108",
     "طلب مخطط XML: يجب أن يعرف عنصر \"center\" سمة \"الحجم\" أو \"المقياس\"."},
    {"MAPVIEWER-00109",
     "طلب مخطط XML: قيمة حجم المخطط أو قيمة المقياس غير صالحة."},
    {"MAPVIEWER-00110",
     "طلب مخطط XML: ارتفاع/عرض مخطط غير صالح."},
    {"MAPVIEWER-00111",
     "طلب مخطط XML: نطاق مقياس غير صالح للموضوع (حد أدنى / حد أقصى)."},
    {"MAPVIEWER-00112",
     "طلب مخطط XML: تم تحديد موضوع WMS غير صالح."},
    {"MAPVIEWER-00113",
     "تم رفض الإذن الخاص بهذه العملية!"},
    {"MAPVIEWER-00114",
     "نوع غير صالحة لمعلمة الربط الديناميكية."},
    {"MAPVIEWER-00115",
     "list_predefined_themes: لم يتم العثور على مخطط أساسي لطبقة تجانب المخططات."},
    {"MAPVIEWER-00116",
     "list_predefined_themes: لم يتم العثور على طبقة تجانب المخططات."},
    {"MAPVIEWER-06001",
     "قيمة عرض FOI خاطئة."},
    {"MAPVIEWER-06002",
     "قيمة ارتفاع FOI خاطئة."},
    {"MAPVIEWER-06003",
     "قيمة ratX لـ FOI خاطئة."},
    {"MAPVIEWER-06004",
     "قيمة ratY لـ FOI خاطئة."},
    {"MAPVIEWER-06005",
     "قيمة مربع تحديد FOI خاطئة."},
    {"MAPVIEWER-06006",
     "حدث خطأ أثناء إعطاء FOI."},
    {"MAPVIEWER-06007",
     "حدث خطأ أثناء إعطاء FIG."},
    {"MAPVIEWER-06008",
     "حدث خطأ أثناء إعطاء POI."},
    {"MAPVIEWER-06009",
     "حدث خطأ أثناء معالجة طلب FOI,"},
    {"MAPVIEWER-06010",
     "لا يمكن الحصول على معلومات سمة النمط من قاعدة البيانات."},
    {"MAPVIEWER-06011",
     "نوع طلب FOI غير مدعوم."},
    {"MAPVIEWER-06012",
     "رقم إصدار FOI غير صحيح."},
    {"MAPVIEWER-06013",
     "رقم \"gtype\" لـ FIG غير صحيح."},
    {"MAPVIEWER-06014",
     "لم يتم العثور على نمط FOI."},
    {"MAPVIEWER-06015",
     "اسم الذاكرة المخبئية للمخطط مفقود لموضوع FOI التحديدي."},
    {"MAPVIEWER-06016",
     "تم تعطيل دعم FOI الذي يستند إلى موضوع JDBC لمصدر البيانات المقدم."},
    {"MAPVIEWER-06017",
     "تكوين مهمة إدارة التجانب: لم يتم العثور على طبقة تجانب المخططات."},
    {"MAPVIEWER-06018",
     "لا يمكن القراءة من طريقة العرض USER_SDO_TILE_ADMIN_TASKS."}
  };
}
