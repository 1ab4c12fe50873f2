package oracle.xdo.common.xliff;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import oracle.apps.fnd.common.VersionInfo;
import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.security.SHA1;
import oracle.xdo.common.util.ContextCache;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonXLIFFUtil {

  public static final String RCS_ID = "$Header$";
  public static final boolean RCS_ID_RECORDED = VersionInfo.recordClassVersion(RCS_ID,
                                                                               "oracle.xdo.common.xliff");

  // XLIFF Version
  public static final String XLIFF_VERSION = "1.0";
  public static final String FO_NAMESPACE =
    "http://www.w3.org/1999/XSL/Format";
  public static final String XSL_NAMESPACE =
    "http://www.w3.org/1999/XSL/Transform";
  public static final String DEFAULT_LOCALE_NAME = "string('en-US')";
  public static final String LANGUAGE_EN_US = "EN-US";

  public static final String ORPHAN_XLIFF_FILE_NAME = "orphan.xlf";

  // XLIFF file constants
  public static final String XLIFF_TRANS_UNIT = "trans-unit";
  public static final String XLIFF_SOURCE_NAME = "source";
  public static final String XLIFF_TARGET_NAME = "target";
  public static final String XLIFF_NOTE_NAME = "note";
  public static final String XLIFF_PROP_NAME = "prop";
  public static final String XLIFF_GROUP_NAME = "prop-group";
  public static final String XLIFF_ATTR_ID = "id";

  // calculate the hash value on given string
  // from RTF template
  protected static final int hashValue(String s) {
    // Same polynomial as String.hashCode, wrapping on int overflow: "ab" gives 31*97+98 = 3105,
    // hex "c21". Changing it changes every value computed from it.
    int t, i;
    t = 0;
    for (i = 0; i < s.length(); i++) {
      t = 31 * t + s.charAt(i);
    }
    return (t);
  }

  public static final String hashValueHex(String s) {
    return Integer.toHexString(hashValue(s));
  }

  /**
   * Trims the ends and collapses runs of ' ' to one, so " a   b " becomes "a b". Inner tabs and
   * U+00A0 are kept.
   */
  protected static final String normalizeTransString(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    String ws = s.trim(); // trim the spaces
    int sc = 0;
    for (int i = 0; i < ws.length(); i++) {
      char c = ws.charAt(i);
      // check if we have more than double spaces.
      if (c == ' ') {
        if (++sc > 1)
          continue;
      } else {
        sc = 0; // re-initialize
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Returns the SHA1 hex digest of the given string.
   */

  public static final String getHashValue(String v) {
    SHA1 s = new SHA1();

    s.init();
    s.updateString(v);
    s.finish();
    return s.toHexString();
  }

  public static final Locale getLocale(XMLDocument xliffdoc) {
    //find the language code
    NodeList fileNodes = xliffdoc.getElementsByTagName("file");
    // Only the first file element is read. A missing attribute gives "", and null is returned.
    String targetLocale =
      ((XMLElement)fileNodes.item(0)).getAttribute("target-language");
    if (!"".equals(targetLocale)) {
      // Expects the "fr-FR" form, giving fr and FR. The character at index 2 is skipped whatever
      // it is, and a value shorter than three characters throws.
      String lang = targetLocale.substring(0, 2).toLowerCase();
      String terr = targetLocale.substring(3).toUpperCase();
      return new Locale(lang, terr);
    } else {
      //otherwise return null for defaults to take place.
      return null;
    }
  }

  // 
  // UTILTIY METHODS for XLIFF
  // 

  // creates the trans-unit for the supplied TransUnit object
  // inserts into the supplied XMLDocument
  protected static final Element makeTransUnit(XMLDocument doc,
                                               TransUnit unit,
                                               CommonXLIFFProperty props) {

    XMLElement transunit = null;
    XMLElement source = null;
    XMLElement target = null;
    XMLElement note = null;
    XMLElement prop = null;
    XMLElement untrans = null;

    int len = unit.getMaxLen();

    // map characters with the default char map
    DefaultCharMap cmap = new DefaultCharMap();

    // Width and the translate flag are both computed on this mapped text, not on the raw source.
    String s = cmap.map(unit.getSourceValue());
    String t = unit.getTargetValue();
    if (t != null) {
      t = cmap.map(t);
    }

    // Create a trans unit
    transunit =
        (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_TRANS_UNIT);
    transunit.setAttribute(CommonXLIFFUtil.XLIFF_ATTR_ID, unit.getKeyword());
    transunit.setAttribute("maxbytes", "4000"); // hardcoded here.
    // A positive max length from the unit wins. Otherwise the width comes from getExpandedWidth on
    // the source.
    transunit.setAttribute("maxwidth",
                           String.valueOf(len > 0 ?
                                          len :
                                          props.getExpandedWidth(s)));
    transunit.setAttribute("size-unit", "char");
    transunit.setAttribute("translate",
                           (props.canTranslate(s) && !unit.isIgnorable()) ?
                           "yes" : "no");

    // and now set up children
    source =
        (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_SOURCE_NAME);
    target =
        (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_TARGET_NAME);

    // check if we have to indicate to preserve white space in
    // xml
    if (s.startsWith(" ") || s.endsWith(" "))
      source.setAttribute("xml:space", "preserve");
    // As with the source, only a leading or trailing ' ' sets preserve.
    if (t != null && (t.startsWith(" ") || t.endsWith(" ")))
      target.setAttribute("xml:space", "preserve");

    source.appendChild(doc.createTextNode(s));
    if (t != null)
      target.appendChild(doc.createTextNode(t));
    else {
      // An empty target is always written. Children come in the order source, target, prop-group
      // if any, then note.
      target.appendChild(doc.createTextNode(""));
    }
    transunit.appendChild(source);
    transunit.appendChild(target);

    // for reconstruction tokens, these are the untranslated values
    if (props.extractTokens()) {
      Vector untransList = unit.getUntransList();
      if (untransList != null && untransList.size() > 0) {

        prop = (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_GROUP_NAME);
        // set the reconstruction name
        prop.setAttribute("name", "ora_reconstruction"); // hardcoded
        // Tokens are numbered e1, e2, ... in list order. getTransUnitByElement reads them back in
        // document order, so the order must not change.
        for (int i = 0; i < untransList.size(); i++) {
          untrans =
              (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_PROP_NAME);
          untrans.setAttribute("prop-type", "e" + (i + 1));
          untrans.appendChild(doc.createTextNode((String)untransList.elementAt(i)));
          prop.appendChild(untrans);
        }
        transunit.appendChild(prop);
      }
    }
    // now add the "note" tag; the translator's comment may be blank
    note =
        (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_NOTE_NAME);
    // setting this to blank string by default.
    note.appendChild(doc.createTextNode(unit.getNote() != null ?
                                        unit.getNote() :
                                        ""));
    transunit.appendChild(note);
    return transunit;
  } // end makeTransUnit

  /**
   * File and header attributes for one generated XLIFF document.
   */
  protected static class XLIFFHeaderInfo {

    private String mSourceLanguage;
    private String mTargetLanguage;
    private String mDataType;
    private String mOriginal;
    private String mProductVersion;
    private String mProductName;
    private String mTool;
    private String mExtractorVersion;
    private String mTemplateCode;

    private Object mContextKey;

    /**
     * With a null key no defaults are filled, and every field stays null until set.
     */
    public XLIFFHeaderInfo(XMLDocument key) {
      mContextKey = key;
      if (key != null)
        initDefaultValues();
    }

    private final void initDefaultValues() {
      // header
      // fill some infos that is known already.
      String arcsHeader = (String)ContextCache.getContext(mContextKey, 16);
      // For 'TEMPLATE.rtf Rev. 1.2' the original becomes 'TEMPLATE.rtf' and the product version
      // 'TEMPLATE.xlf Rev. 1.2'. Without a header both are orphan.xlf.
      if (arcsHeader != null) {
        mOriginal = parseFileName(arcsHeader);
        mProductVersion = parseArcsHeader(arcsHeader);
      } else {
        mOriginal = CommonXLIFFUtil.ORPHAN_XLIFF_FILE_NAME;
        mProductVersion = CommonXLIFFUtil.ORPHAN_XLIFF_FILE_NAME;
      }

      String locale = (String)ContextCache.getContext(mContextKey, 34);
      if (locale == null) {
        mTargetLanguage = CommonXLIFFUtil.LANGUAGE_EN_US;
        mSourceLanguage = CommonXLIFFUtil.LANGUAGE_EN_US;
      } else {
        // Source and target start equal; they differ only through the setters.
        mSourceLanguage = mTargetLanguage = locale.toUpperCase();
      }
      mProductName = "XDO";
      mDataType = "XDO";

      // The version suffix is the RCS_ID text between the first space after "CommonXLIFFUtil.java"
      // and the next space; without it the version stays plain.
      int i =
          CommonXLIFFUtil.RCS_ID.indexOf(" ", CommonXLIFFUtil.RCS_ID.indexOf("CommonXLIFFUtil.java")) +
          1;
      int j = CommonXLIFFUtil.RCS_ID.indexOf(" ", i);
      mExtractorVersion =
          j < 0 ? "11.1.1.2.0" : "11.1.1.2.0_" + CommonXLIFFUtil.RCS_ID.substring(i, j);

      mTemplateCode =
          (String)ContextCache.getContext(mContextKey, 39);

      mTool = CommonXLIFFUtil.RCS_ID;
    }

    public void setSourceLanguage(String s) {
      mSourceLanguage = s;
    }

    public void setTargetLanguage(String s) {
      mTargetLanguage = s;
    }

    public void setDataType(String s) {
      mDataType = s;
    }

    public void setOriginal(String s) {
      mOriginal = s;
    }

    public void setProductVersion(String s) {
      mProductVersion = s;
    }

    public void setProductName(String s) {
      mProductName = s;
    }

    public void setTool(String s) {
      mTool = s;
    }

    public void setTemplateCode(String s) {
      mTemplateCode = s;
    }

    public void setExtractorVersion(String s) {
      mExtractorVersion = s;
    }

    public String getSourceLanguage() {
      return mSourceLanguage;
    }

    public String getTargetLanguage() {
      return mTargetLanguage;
    }

    // compose the header infomation
    public final XMLElement generateXLIFFHeader(XMLDocument doc) {
      XMLElement file = null; // file
      XMLElement header = null; // header
      XMLElement body = null; // body

      XMLElement xliff =
        (XMLElement)doc.createElement("xliff");
      // base sets
      xliff.setAttribute("version",
                         XLIFF_VERSION);
      // xliff becomes the document root, so doc must not already have a root element.
      doc.appendChild(xliff); // root compose

      // create header element
      header =
          (XMLElement)doc.createElement("header");
      XMLElement propGroup = null;
      XMLElement prop = null;

      // header file attributes
      file = (XMLElement)doc.createElement("file");
      file.setAttribute("source-language",
                        mSourceLanguage);
      file.setAttribute("target-language",
                        mTargetLanguage);
      file.setAttribute("datatype", mDataType);
      file.setAttribute("original", mOriginal);
      file.setAttribute("product-version",
                        mProductVersion);
      file.setAttribute("product-name",
                        mProductName);
      xliff.appendChild(file);

      // compose header
      file.appendChild(header);

      // compose version info into prop-group
      propGroup =
          (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_GROUP_NAME);
      // use ora_reconstruction for name
      propGroup.setAttribute("name", "ora_reconstruction");
      // add TemplateCode as first
      if (mTemplateCode != null) {
        prop =
            (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_PROP_NAME);
        prop.setAttribute("prop-type", "TemplateCode");
        prop.appendChild(doc.createTextNode(mTemplateCode));
        propGroup.appendChild(prop);
      }
      // then add extractor version
      prop =
          (XMLElement)doc.createElement(CommonXLIFFUtil.XLIFF_PROP_NAME);
      prop.setAttribute("prop-type", "extractorVersion");
      prop.appendChild(doc.createTextNode(mExtractorVersion));
      propGroup.appendChild(prop);
      header.appendChild(propGroup);

      // create body
      body = (XMLElement)doc.createElement("body");
      file.appendChild(body);
      // Callers append trans units to this body.
      return body;
    }

    // this will generate the xliff file name out of
    // the file name string found in XSL-FO
    // i.e. 'TEMPLATE.rtf Rev. 1.2'
    // will be converted to 'TEMPLATE.xlf Rev. 1.2'
    private static final String parseArcsHeader(String header) {
      if (header == null)
        return ORPHAN_XLIFF_FILE_NAME;
      // 'find .rtf'
      int i = header.indexOf(".rtf");
      // Only the first lower-case ".rtf" is replaced. A header starting with ".rtf" (i == 0) is
      // returned unchanged.
      if (i > 0) {
        // return what matches
        StringBuffer sb = new StringBuffer(header.length() + 2);
        sb.append(header.substring(0, i)).append(".xlf").append(header.substring(i +
                                                                                 4,
                                                                                 header.length()));
        return sb.toString();
      }
      return header;
    }

    private static final String parseFileName(String header) {
      if (header == null)
        return ORPHAN_XLIFF_FILE_NAME;
      // 'find .rtf'
      int i = header.indexOf(".rtf");
      if (i > 0) {
        String s = header.substring(0, i + 4);
        // Keeps the word ending in ".rtf", so 'dir TEMPLATE.rtf Rev. 1.2' gives 'TEMPLATE.rtf'.
        i = s.lastIndexOf(" ");
        if (i >= 0)
          return s.substring(i + 1, s.length()); // get just filename
        else
          return s;
      }
      return header;
    }

  }

  // this will convert the XLIFF file into a hashtable of
  // trans units keyed by their 'id'.
  public static final Hashtable XLIFF2TransUnits(XMLDocument xliffdoc) {
    int i = 0, l = 0;
    XMLElement e;
    TransUnit unit;
    String id;

    // Matches trans-units at any depth, in document order.
    NodeList transunits =
      xliffdoc.getElementsByTagName(XLIFF_TRANS_UNIT);
    l = transunits.getLength(); // get total count

    Hashtable units = new Hashtable(l);

    for (i = 0; i < l; i++) {
      // got it
      e = (XMLElement)transunits.item(i);
      id = e.getAttribute(XLIFF_ATTR_ID);
      // Units without an id are skipped. For a duplicate id the later unit replaces the earlier
      // one.
      if ("".equals(id))
        continue; // we need id
      unit = TransUnit.getTransUnitByElement(e);

      units.put(id, unit); // store processed unit
    }
    return units;
  }
}
