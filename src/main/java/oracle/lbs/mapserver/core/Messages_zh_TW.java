/*
 * Holds the zh_TW texts for the same MAPVIEWER message codes, so a ResourceBundle.getBundle lookup
 * with that locale reaches this table before any parent bundle. Like its zh_CN sibling, it keeps
 * one static two-column table and hands it to ListResourceBundle through getContents, which builds
 * the lookup map lazily on first use. The codes are grouped by prefix. The 000xx codes sit apart
 * from the 001xx ones, whose texts refer to XML map requests and elements like 'center' and
 * 'geoFeature'. The 06xxx texts mention FOI, FIG, POI and the USER_SDO_TILE_ADMIN_TASKS view.
 */
package oracle.lbs.mapserver.core;

import java.util.ListResourceBundle;

/**
 * Locale matching comes only from the class name suffix, so the _zh_TW ending decides that this
 * bundle is chosen for that locale. A lookup for plain zh with no country skips this class and
 * goes to a zh bundle or the base one instead.
 */
public class Messages_zh_TW extends ListResourceBundle
{
  /**
   * Handing out the same array on each call does not affect lookups, since ListResourceBundle
   * copies it once into its map. Other code calling this method directly sees the live array
   * rather than that map.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * The table keeps the same 55 codes in the same order as the zh_CN table, which makes
   * side-by-side checks straightforward. Any whitespace and punctuation inside the quotes are part
   * of the text that getString returns, so edits must keep each quoted value exact. Each row still
   * needs exactly a String key and a non-null value for the load to succeed.
   */
  static final Object[][] contents = new Object[][] 
  {
    {"MAPVIEWER-00001","\u5728\u8981\u6C42\u4E2D\u627E\u4E0D\u5230 'xml_request' \u53C3\u6578."},
    {"MAPVIEWER-00002","\u7121\u6CD5\u53D6\u5F97\u53EF\u7528\u7684 MapMaker. \u4F3A\u670D\u5668\u5FD9\u788C\u4E2D."},
    {"MAPVIEWER-00003","\u7522\u751F\u5730\u5716\u6642\u767C\u751F SQL \u932F\u8AA4."},
    {"MAPVIEWER-00004","\u7121\u6CD5\u65B0\u589E\u9810\u5148\u5B9A\u7FA9\u7684\u4E3B\u984C."},
    {"MAPVIEWER-00005","\u58D3\u7E2E\u539F\u59CB\u5F71\u50CF\u8CC7\u6599\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00006","\u672A\u6307\u5B9A\u5132\u5B58\u5730\u5716\u5F71\u50CF\u6A94\u7684\u4F4D\u7F6E."},
    {"MAPVIEWER-00007","\u672A\u7522\u751F\u5730\u5716\u5F71\u50CF."},
    {"MAPVIEWER-00008","\u7121\u6CD5\u65B0\u589E\u672C\u6A5F\u4E3B\u984C."},
    {"MAPVIEWER-00009","\u7121\u6CD5\u65B0\u589E JDBC \u4E3B\u984C."},
    {"MAPVIEWER-00010","\u8F09\u5165 MapViewer \u7D44\u614B\u6A94\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00011","\u5EFA\u7ACB\u5730\u5716\u8CC7\u6599\u4F86\u6E90\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00012","\u5C07\u7D44\u614B\u6A94\u4E2D\u7684\u8CC7\u6599\u4F86\u6E90\u5BC6\u78BC\u6DF7\u6DC6\u7DE8\u78BC\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00013","\u7D44\u614B\u6A94\u4E2D\u7684\u7D14\u6587\u5B57\u5BC6\u78BC\u524D\u9762\u5FC5\u9808\u52A0\u4E0A '!' (\u9A5A\u5606\u865F)."},
    {"MAPVIEWER-00014","\u5F9E\u5F71\u50CF URL \u65B0\u589E MARKER \u6A23\u5F0F\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00015","\u7121\u6CD5\u5F9E\u6307\u5B9A\u7684 URL \u64F7\u53D6\u5F71\u50CF."},
    {"MAPVIEWER-00016","\u5617\u8A66\u6E05\u9664\u5730\u5716\u7684\u63CF\u8FF0\u8CC7\u6599\u5FEB\u53D6\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00017","MapViewer \u672A\u5C31\u7DD2. \u8ACB\u7A0D\u5F8C\u518D\u8A66."},
    {"MAPVIEWER-00018","\u5256\u6790 XML \u5730\u5716\u8981\u6C42\u6642\u767C\u751F\u932F\u8AA4."},
    {"MAPVIEWER-00019","\u6307\u5B9A\u7684\u8CC7\u6599\u4F86\u6E90\u4E0D\u5B58\u5728."},
    {"MAPVIEWER-00020","\u7121\u6548\u7684\u4E00\u822C\u7528\u9014\u6216\u7BA1\u7406 XML \u8981\u6C42."},
    {"MAPVIEWER-00021","XML \u8981\u6C42\u4E2D\u672A\u6307\u5B9A\u8CC7\u6599\u4F86\u6E90."},
    
    {"MAPVIEWER-00101","XML \u5730\u5716\u8981\u6C42: \u767C\u73FE\u7121\u6548\u7684 'geoFeature' \u5143\u7D20."},
    {"MAPVIEWER-00102","XML \u5730\u5716\u8981\u6C42: \u767C\u73FE\u7121\u6548\u7684 'box' \u5143\u7D20."},
    {"MAPVIEWER-00103","XML \u5730\u5716\u8981\u6C42: 'geoFeature' \u5143\u7D20\u5FC5\u9808\u5B9A\u7FA9\u5E7E\u4F55."},
    {"MAPVIEWER-00104","XML \u5730\u5716\u8981\u6C42: \u767C\u73FE\u7121\u6548\u7684\u5E7E\u4F55\u5B9A\u7FA9."},
    {"MAPVIEWER-00105","XML \u5730\u5716\u8981\u6C42: 'geoFeature' \u4E0D\u652F\u63F4\u90F5\u5BC4\u5730\u5740."},
    {"MAPVIEWER-00106","XML \u5730\u5716\u8981\u6C42: \u7121\u6548\u7684 JDBC \u4E3B\u984C\u5B9A\u7FA9."},
    {"MAPVIEWER-00107","XML \u5730\u5716\u8981\u6C42: 'center' \u5143\u7D20\u672A\u5305\u542B 'geoFeature' \u5B50\u5143\u7D20."},
    {"MAPVIEWER-00108","XML \u5730\u5716\u8981\u6C42: 'center' \u5143\u7D20\u5FC5\u9808\u5B9A\u7FA9 'size' \u6216 'scale' \u5C6C\u6027."},
    {"MAPVIEWER-00109","XML \u5730\u5716\u8981\u6C42: \u7121\u6548\u7684\u5730\u5716\u5927\u5C0F\u6216\u6BD4\u4F8B\u503C."},
    {"MAPVIEWER-00110","XML \u5730\u5716\u8981\u6C42: \u7121\u6548\u7684\u5730\u5716\u9AD8\u5EA6/\u5BEC\u5EA6."},
    {"MAPVIEWER-00111","XML \u5730\u5716\u8981\u6C42: \u7121\u6548\u7684\u4E3B\u984C (\u6700\u5C0F/\u6700\u5927) \u6BD4\u4F8B\u7BC4\u570D."},
    {"MAPVIEWER-00112","XML \u5730\u5716\u8981\u6C42: \u6307\u5B9A\u7684 WMS \u4E3B\u984C\u7121\u6548."},
    {"MAPVIEWER-00113","\u6B0A\u9650\u88AB\u62D2, \u7121\u6CD5\u57F7\u884C\u9019\u9805\u4F5C\u696D."},
    {"MAPVIEWER-00114","\u7121\u6548\u7684\u52D5\u614B\u9023\u7D50\u53C3\u6578\u985E\u578B."},
    {"MAPVIEWER-00115","list_predefined_themes: \u627E\u4E0D\u5230\u5730\u5716\u74E6\u7247\u5716\u5C64\u7684\u57FA\u672C\u5716."},	
    {"MAPVIEWER-00116","list_predefined_themes: \u627E\u4E0D\u5230\u5730\u5716\u74E6\u7247\u5716\u5C64."},

    {"MAPVIEWER-06001","FOI \u5BEC\u5EA6\u503C\u4E0D\u6B63\u78BA."} ,      
    {"MAPVIEWER-06002","FOI \u9AD8\u5EA6\u503C\u4E0D\u6B63\u78BA."},
    {"MAPVIEWER-06003","FOI ratX \u503C\u4E0D\u6B63\u78BA."},      
    {"MAPVIEWER-06004","FOI ratY \u503C\u4E0D\u6B63\u78BA."} ,
    {"MAPVIEWER-06005","FOI \u9023\u7D50\u65B9\u584A\u503C\u4E0D\u6B63\u78BA."} ,
    {"MAPVIEWER-06006","\u8F49\u63DB FOI \u6642\u767C\u751F\u932F\u8AA4. " } ,
    {"MAPVIEWER-06007","\u8F49\u63DB FIG \u6642\u767C\u751F\u932F\u8AA4."} ,
    {"MAPVIEWER-06008","\u8F49\u63DB POI \u6642\u767C\u751F\u932F\u8AA4."} ,
    {"MAPVIEWER-06009","\u8655\u7406 FOI \u8981\u6C42\u6642\u767C\u751F\u932F\u8AA4."} ,
    {"MAPVIEWER-06010","\u7121\u6CD5\u5F9E\u8CC7\u6599\u5EAB\u53D6\u5F97\u6A23\u5F0F\u529F\u80FD\u8CC7\u8A0A."} ,
    {"MAPVIEWER-06011","\u4E0D\u652F\u63F4\u7684 FOI \u8981\u6C42\u985E\u578B."} ,
    {"MAPVIEWER-06012","\u4E0D\u6B63\u78BA\u7684 FOI \u7248\u672C\u865F\u78BC."} ,
    {"MAPVIEWER-06013","\u4E0D\u6B63\u78BA\u7684 FIG 'gtype' \u865F\u78BC."} ,
    {"MAPVIEWER-06014","\u627E\u4E0D\u5230 FOI \u6A23\u5F0F."} ,
    {"MAPVIEWER-06015","\u9023\u7D50 FOI \u4E3B\u984C\u907A\u6F0F\u5730\u5716\u5FEB\u53D6\u540D\u7A31."} ,
    {"MAPVIEWER-06016","\u6307\u5B9A\u7684\u8CC7\u6599\u4F86\u6E90\u4E0D\u652F\u63F4 JDBC \u4E3B\u984C\u5F0F FOI."} ,
    {"MAPVIEWER-06017","\u5EFA\u7ACB\u74E6\u7247\u7BA1\u7406\u5DE5\u4F5C: \u627E\u4E0D\u5230\u5730\u5716\u74E6\u7247\u5716\u5C64." } ,
    {"MAPVIEWER-06018","\u7121\u6CD5\u8B80\u53D6 USER_SDO_TILE_ADMIN_TASKS \u6AA2\u8996."}  
  };  
}
