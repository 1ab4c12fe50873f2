package oracle.xdo.common.xliff;

import java.util.Vector;

import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.NodeList;

/**
 * TransUnit framework This transUnit object will hold a translatable pair in
 * both source and target. Key is just a grouping name for each XML tree
 * subelement. And, more, this will keep maximum length and note.
 */

public class TransUnit {
  /**
   * trans-unit will be TransUnit data member.
   *
   * <trans-unit id="key" size-unit="char" maxwidth="maxlen"> <source>string-to-
   * translate</source> </trans-unit>
   */
  protected String _keyword; // keyword
  protected String _sourceValue; // source-value
  protected String _targetValue; // target-value
  protected String _note;
  protected int _maxlen;
  protected Vector _untransList; // <prop-group>
  /**
   * When set, makeTransUnit writes translate="no" whatever canTranslate says.
   */
  protected boolean mIgnorable = false;

  // constructor
  public TransUnit(String key, String s, String note, int maxlen,
                   Vector untransList) {
    _keyword = key;
    _sourceValue = s;
    // The target starts as the source. Callers set it separately when it differs.
    _targetValue = s;
    _note = note;
    _maxlen = maxlen;
    _untransList = untransList;
  }

  public void setKeyword(String s) {
    _keyword = s;
  }

  public void setSourceValue(String s) {
    _sourceValue = s;
  }

  public void setTargetValue(String s) {
    _targetValue = s;
  }

  public void setNote(String s) {
    _note = s;
  }

  public void setMaxLen(int i) {
    _maxlen = i;
  }

  public void setUntransList(Vector v) {
    _untransList = v;
  }

  public String getKeyword() {
    return _keyword;
  }

  public String getSourceValue() {
    return _sourceValue;
  }

  public String getTargetValue() {
    return _targetValue;
  }

  public String getNote() {
    return _note;
  }

  public int getMaxLen() {
    return _maxlen;
  }

  public Vector getUntransList() {
    return _untransList;
  }

  public boolean isIgnorable() { return mIgnorable; }
  public void setIgnorable(boolean ignore) { mIgnorable = ignore; }

  // builds a TransUnit from a trans-unit element
  public static final TransUnit getTransUnitByElement(XMLElement transunit) {
    NodeList nl;
    String source = null, target = null;
    Vector props;
    TransUnit result;

    // loading source text, translated text, keyword and recon(untrans list)

    nl = transunit.getChildrenByTagName(CommonXLIFFUtil.XLIFF_SOURCE_NAME);
    // A missing source gets placeholder text, so the unit and its length are never built from
    // null.
    if (nl.getLength() == 0) {
      // try to recover
      source = "Missing source text";
    } else {
      source = ((XMLElement)nl.item(0)).getText();
    }
    
    nl = transunit.getChildrenByTagName(CommonXLIFFUtil.XLIFF_TARGET_NAME);
    if (nl.getLength() == 0) {
      // An absent target stays null, and makeTransUnit writes it as an empty target.
      target = null; // no target
    } else {
      target = ((XMLElement)nl.item(0)).getText();
    }
    // Collects prop elements at any depth and across all groups, in document order, matching the
    // e1, e2 numbering.
    nl = transunit.getElementsByTagName(CommonXLIFFUtil.XLIFF_PROP_NAME);
    int i, l = nl.getLength();
    props = new Vector(l);
    for (i = 0; i < l; i++)
      props.addElement(((XMLElement)nl.item(i)).getText()); // get text value
    // and pass as value
    // not tag attribute value
    result =
        new TransUnit(transunit.getAttribute(CommonXLIFFUtil.XLIFF_ATTR_ID),
                      source, "", source.length(), props);
    // The unit built above has an empty note and a max length equal to the source length.
    // makeTransUnit uses that length as maxwidth when it is positive.
    result.setTargetValue(target); // might be null
    return result;
  }
} // end of TransUnit
