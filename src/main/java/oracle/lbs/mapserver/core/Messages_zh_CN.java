/*
 * Supplies the message texts for the oracle.lbs.mapserver.core.Messages bundle family when
 * java.util.ResourceBundle resolves the zh_CN locale, mapping each MAPVIEWER error code to a
 * localized sentence. The class holds one static table and exposes it through getContents.
 * ListResourceBundle reads that table on the first lookup and answers getString and getObject from
 * it afterwards. The keys fall in three ranges. The 001xx texts name XML elements such as
 * 'geoFeature', 'box' and 'center', and the 06xxx texts mention FOI, FIG and POI.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * The class must stay public with a no-argument constructor (the implicit one here), because
 * ResourceBundle.getBundle instantiates it reflectively by name. Renaming it or moving its package
 * changes which base name and locale it serves. A key not listed here falls through to the parent
 * bundle for a more general locale, so a code added only to the base bundle still resolves, just
 * untranslated.
 */
public class Messages_zh_CN extends ListResourceBundle
{
  /**
   * Returns the static array itself on every call. ListResourceBundle calls this once per bundle
   * instance and copies the pairs into its own lookup map, so changing the array after that first
   * lookup does not change the answers. Each row must hold a String key and a non-null value, or
   * that load fails with an exception.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  static final Object[][] contents = new Object[][] 
  { 
    {"MAPVIEWER-00001","\u5728\u8BF7\u6C42\u4E2D\u627E\u4E0D\u5230 'xml_request' \u53C2\u6570\u3002"},
    {"MAPVIEWER-00002","\u65E0\u6CD5\u83B7\u53D6\u7A7A\u95F2\u7684 MapMaker\u3002\u670D\u52A1\u5668\u662F\u5426\u6B63\u5FD9?"},
    {"MAPVIEWER-00003","\u751F\u6210\u5730\u56FE\u65F6\u51FA\u73B0 SQL \u9519\u8BEF\u3002"},
    {"MAPVIEWER-00004","\u65E0\u6CD5\u6DFB\u52A0\u9884\u5B9A\u4E49\u7684\u4E3B\u9898\u3002"},
    {"MAPVIEWER-00005","\u538B\u7F29\u539F\u59CB\u56FE\u50CF\u6570\u636E\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00006","\u672A\u6307\u5B9A\u4FDD\u5B58\u5730\u56FE\u56FE\u50CF\u6587\u4EF6\u7684\u4F4D\u7F6E\u3002"},
    {"MAPVIEWER-00007","\u672A\u751F\u6210\u5730\u56FE\u56FE\u50CF\u3002"},
    {"MAPVIEWER-00008","\u65E0\u6CD5\u6DFB\u52A0\u672C\u5730\u4E3B\u9898\u3002"},
    {"MAPVIEWER-00009","\u65E0\u6CD5\u6DFB\u52A0 JDBC \u4E3B\u9898\u3002"},
    {"MAPVIEWER-00010","\u52A0\u8F7D MapViewer \u914D\u7F6E\u6587\u4EF6\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00011","\u521B\u5EFA\u5730\u56FE\u6570\u636E\u6E90\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00012","\u968F\u673A\u5316\u914D\u7F6E\u6587\u4EF6\u4E2D\u7684\u6570\u636E\u6E90\u53E3\u4EE4\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00013","\u914D\u7F6E\u6587\u4EF6\u4E2D\u7684\u660E\u6587\u53E3\u4EE4\u5FC5\u987B\u4EE5 '!' (\u611F\u53F9\u53F7) \u4E3A\u524D\u7F00\u3002"},
    {"MAPVIEWER-00014","\u4ECE\u56FE\u50CF URL \u6DFB\u52A0 MARKER \u6837\u5F0F\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00015","\u65E0\u6CD5\u4ECE\u6307\u5B9A URL \u63D0\u53D6\u56FE\u50CF"},
    {"MAPVIEWER-00016","\u5C1D\u8BD5\u6E05\u9664\u6620\u5C04\u5143\u6570\u636E\u9AD8\u901F\u7F13\u5B58\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00017","MapViewer \u672A\u51C6\u5907\u5C31\u7EEA\u3002\u8BF7\u7A0D\u540E\u91CD\u8BD5\u3002"},
    {"MAPVIEWER-00018","\u5BF9 XML \u5730\u56FE\u8BF7\u6C42\u8FDB\u884C\u8BED\u6CD5\u5206\u6790\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-00019","\u6307\u5B9A\u7684\u6570\u636E\u6E90\u4E0D\u5B58\u5728\u3002"},
    {"MAPVIEWER-00020","\u901A\u7528\u6216\u7BA1\u7406 XML \u8BF7\u6C42\u65E0\u6548\u3002"},
    {"MAPVIEWER-00021","\u672A\u5728 XML \u8BF7\u6C42\u4E2D\u6307\u5B9A\u6570\u636E\u6E90\u3002"},

    {"MAPVIEWER-00101","XML \u5730\u56FE\u8BF7\u6C42: \u627E\u5230\u7684 'geoFeature' \u5143\u7D20\u65E0\u6548\u3002"},
    {"MAPVIEWER-00102","XML \u5730\u56FE\u8BF7\u6C42: \u627E\u5230\u7684 'box' \u5143\u7D20\u65E0\u6548\u3002"},
    {"MAPVIEWER-00103","XML \u5730\u56FE\u8BF7\u6C42: 'geoFeature' \u5143\u7D20\u5FC5\u987B\u5B9A\u4E49\u51E0\u4F55\u5F62\u72B6\u3002"},
    {"MAPVIEWER-00104","XML \u5730\u56FE\u8BF7\u6C42: \u627E\u5230\u7684\u51E0\u4F55\u5F62\u72B6\u5B9A\u4E49\u65E0\u6548\u3002"},
    {"MAPVIEWER-00105","XML \u5730\u56FE\u8BF7\u6C42: 'geoFeature' \u4E0D\u652F\u6301\u901A\u4FE1\u5730\u5740\u3002"},
    {"MAPVIEWER-00106","XML \u5730\u56FE\u8BF7\u6C42: JDBC \u4E3B\u9898\u5B9A\u4E49\u65E0\u6548\u3002"},
    {"MAPVIEWER-00107","XML \u5730\u56FE\u8BF7\u6C42: 'center' \u5143\u7D20\u4E0D\u5305\u542B 'geoFeature' \u5B50\u5143\u7D20\u3002"},
    {"MAPVIEWER-00108","XML \u5730\u56FE\u8BF7\u6C42: 'center' \u5143\u7D20\u5FC5\u987B\u5B9A\u4E49 'size' \u6216 'scale' \u5C5E\u6027\u3002"},
    {"MAPVIEWER-00109","XML \u5730\u56FE\u8BF7\u6C42: \u5730\u56FE\u5927\u5C0F\u6216\u6BD4\u4F8B\u503C\u65E0\u6548\u3002"},
    {"MAPVIEWER-00110","XML \u5730\u56FE\u8BF7\u6C42: \u5730\u56FE\u9AD8\u5EA6/\u5BBD\u5EA6\u65E0\u6548\u3002"},
    {"MAPVIEWER-00111","XML \u5730\u56FE\u8BF7\u6C42: \u4E3B\u9898 (\u6700\u5C0F\u503C/\u6700\u5927\u503C) \u6BD4\u4F8B\u8303\u56F4\u65E0\u6548\u3002"},
    {"MAPVIEWER-00112","XML \u5730\u56FE\u8BF7\u6C42: \u6307\u5B9A\u7684 WMS \u4E3B\u9898\u65E0\u6548\u3002"},
    {"MAPVIEWER-00113","\u6267\u884C\u6B64\u64CD\u4F5C\u7684\u8BB8\u53EF\u88AB\u62D2\u3002"},
    {"MAPVIEWER-00114","\u52A8\u6001\u7ED1\u5B9A\u53C2\u6570\u7684\u7C7B\u578B\u65E0\u6548\u3002"},
    {"MAPVIEWER-00115","list_predefined_themes: \u627E\u4E0D\u5230\u5730\u56FE\u5E73\u94FA\u5C42\u7684\u57FA\u672C\u5730\u56FE\u3002"},	
    {"MAPVIEWER-00116","list_predefined_themes: \u627E\u4E0D\u5230\u5730\u56FE\u5E73\u94FA\u5C42\u3002"},

    {"MAPVIEWER-06001","FOI \u5BBD\u5EA6\u503C\u9519\u8BEF\u3002"},
    {"MAPVIEWER-06002","FOI \u9AD8\u5EA6\u503C\u9519\u8BEF\u3002"},
    {"MAPVIEWER-06003","FOI ratX \u503C\u9519\u8BEF\u3002"},
    {"MAPVIEWER-06004","FOI ratY \u503C\u9519\u8BEF\u3002"},
    {"MAPVIEWER-06005","FOI \u8FB9\u6846\u503C\u9519\u8BEF\u3002"},
    {"MAPVIEWER-06006","\u5448\u73B0 FOI \u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-06007","\u5448\u73B0 FIG \u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-06008","\u5448\u73B0 POI \u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-06009","\u5904\u7406 FOI \u8BF7\u6C42\u65F6\u51FA\u9519\u3002"},
    {"MAPVIEWER-06010","\u65E0\u6CD5\u4ECE\u6570\u636E\u5E93\u83B7\u53D6\u6837\u5F0F\u7279\u5F81\u4FE1\u606F\u3002"},
    {"MAPVIEWER-06011","\u4E0D\u652F\u6301\u7684 FOI \u8BF7\u6C42\u7C7B\u578B\u3002"},
    {"MAPVIEWER-06012","FOI \u7248\u672C\u53F7\u4E0D\u6B63\u786E\u3002"},
    {"MAPVIEWER-06013","FIG 'gtype' \u7F16\u53F7\u4E0D\u6B63\u786E\u3002"},
    {"MAPVIEWER-06014","\u672A\u627E\u5230 FOI \u6837\u5F0F\u3002"},
    {"MAPVIEWER-06015","\u8FB9\u754C FOI \u4E3B\u9898\u7F3A\u5C11\u6620\u5C04\u9AD8\u901F\u7F13\u5B58\u540D\u79F0\u3002"},
    {"MAPVIEWER-06016","\u5BF9\u7ED9\u5B9A\u6570\u636E\u6E90\u7981\u7528\u4E86\u57FA\u4E8E JDBC \u4E3B\u9898\u7684 FOI \u652F\u6301\u3002" },
    {"MAPVIEWER-06017","\u521B\u5EFA\u5E73\u94FA\u7BA1\u7406\u4EFB\u52A1: \u627E\u4E0D\u5230\u5730\u56FE\u5E73\u94FA\u5C42\u3002" },
    {"MAPVIEWER-06018","\u65E0\u6CD5\u4ECE\u89C6\u56FE USER_SDO_TILE_ADMIN_TASKS \u4E2D\u8FDB\u884C\u8BFB\u53D6\u3002" }
  }; 
 
}
