package oracle.xdo.common.xliff;

import java.util.Properties;

import oracle.xdo.template.rtf.util.ContextPool;

/**
 * XLIFF Property for both XLIFF Generation and translated XML file generation.
 * <p/>
 * This class handles the property file as well as the context pool.
 * <p/>
 * <p/>
 * The class also contains various utility functions:
 * 
 * Text expansion calculator
 */

public class CommonXLIFFProperty {
  // property name constants
  public static final String XLIFF_PRODUCT_NAME = "xliff-product-name";
  public static final String XLIFF_TRANS_INDIVIDUAL = "xliff-trans-individual";
  public static final String XLIFF_TRANS_EXPANSION = "xliff-trans-expansion";
  public static final String XLIFF_TRANS_MIN_LEN = "xliff-trans-min-length";
  public static final String XLIFF_TRANS_MAX_LEN = "xliff-trans-max-length";
  public static final String XLIFF_TRANS_CONTEXT = "xliff-trans-context";
  public static final String XLIFF_TRANS_NULL = "xliff-trans-null";
  public static final String XLIFF_TRANS_SYMBOL = "xliff-trans-symbol";
  public static final String XLIFF_TRANS_KEYWORD = "xliff-trans-keyword";
  public static final String XLIFF_TRANS_RECON_NAME = "xliff-trans-recon-name";
  public static final String XLIFF_EXTRACT_TOKENS = "xliff-extract-tokens";
  // default value of each
  public static final String XLIFF_PROD_NAME_DEFAULT = "XDO"; // 'default'
  public static final int XLIFF_EXPANSION_DEFAULT = 150; // 'default'
  public static final int XLIFF_MIN_LEN_DEFAULT = 15; // 'default'
  public static final int XLIFF_MAX_LEN_DEFAULT = 4000; // 'default'
  public static final String XLIFF_CONTEXT_DEFAULT = ""; // 'default'

  protected String mProdName; // product name
  protected boolean mIndividual; // one trans unit for each word
  protected int mExpansion; // expansion % used when calculated
  // for translation
  protected int mMinLength; // minimum expansion
  protected int mMaxLength; // maximum expansion
  protected String mContext; // global context
  protected boolean mNull; // translate NULL string
  protected boolean mSymbol; // translate symbols
  protected boolean mKeyword; // translate keyword - contains '_'
  protected String mReconName; // reconstruction name
  protected boolean mExtractTokens;

  public CommonXLIFFProperty() {
    // set the defaults
    mProdName = XLIFF_PROD_NAME_DEFAULT; // 'default'
    mIndividual = true; // one trans unit for each word
    mExpansion = XLIFF_EXPANSION_DEFAULT; // 'default'
    mMinLength = XLIFF_MIN_LEN_DEFAULT; // 'default'
    mMaxLength = XLIFF_MAX_LEN_DEFAULT; // 'default'
    mContext = XLIFF_CONTEXT_DEFAULT; // 'default'
    mNull = false; // do not translate NULL string
    mSymbol = false; // do not translate symbols
    mKeyword = true; // translate keyword that contains '_'
    mReconName = "";
    mExtractTokens = true; // Extract tokens (&1, &A...) into
    // reconstruction
  }

  public String getProductName() {
    return mProdName;
  }

  public boolean transIndividual() {
    return mIndividual;
  }

  public int getExpansion() {
    return mExpansion;
  }

  public int getMinLength() {
    return mMinLength;
  }

  public int getMaxLength() {
    return mMaxLength;
  }

  public String getContext() {
    return mContext;
  }

  public boolean transNull() {
    return mNull;
  }

  public boolean transSymbol() {
    return mSymbol;
  }

  public boolean transKeyword() {
    return mKeyword;
  }

  public boolean extractTokens() {
    return mExtractTokens;
  }

  public String getReconName() {
    return mReconName;
  }

  /**
   * The minimum is applied before expansion and the maximum after, so the maximum wins if the
   * minimum exceeds it. "Total" is 5, raised to 15, and 150% of that is 22.5, which rounds to 23.
   */
  public int getExpandedWidth(String s) {
    int result = getStringLength(s);
    if (result < mMinLength)
      result = mMinLength;
    result = (int) (result * mExpansion / 100.0f + 0.5f);
    if (result > mMaxLength)
      result = mMaxLength;
    return result;
  }

  /**
   * Each [&X] token counts as zero: "Total [&A] due" is 6 + 4 = 10. A token needs a character
   * between "&" and "]", and a "]" before the first "[&" makes the whole length count. s must not
   * be null.
   */
  public static final int getStringLength(String s) {
    int l = s.length();
    int i = s.indexOf("[&");
    int j = s.indexOf("]");

    if (i >= 0 && j > i + 2) {
      // [&A] pattern, need to calculate real length
      return i + getStringLength(s.substring(j + 1, l));
    }
    return l;
  }

  /** determine if the string has to be translated */
  public boolean canTranslate(String s) {
    // trim() does not remove U+00A0, so non-breaking spaces become spaces first. Blank strings are
    // then skipped unless xliff-trans-null is set.
    if (s == null)
      return false;
    // check if we do not include NULL strings.
    if (s.replace('\u00A0', ' ').trim().length() == 0 && !mNull)
      return false;

    // check if this contains '_' (ID like string)
    if (s.indexOf("_") >= 0 && !mKeyword)
      return false; // skip keyword

    // if we do not include symbol
    if (!hasWord(s) && !mSymbol)
      return false;

    // if we have come down to this then we can say we have
    // to translate
    return true;
  }

  /**
   * Text inside [&X] tokens is ignored: "[&A]" alone and "[&1] 123" have no word, while "Total
   * [&A]" has one.
   */
  protected static final boolean hasWord(String s) {
    // this checks for [&A] pattern that Word has a problem
    int i = s.indexOf("[&");
    if (i >= 0) {
      int j = s.indexOf("]");
      if (i < j) {
        // check if we have a false pattern or prior saved
        // ' text HERE [&A] and more'
        if (hasWordOnly(s.substring(0, i)))
          return true; // hit the saved string
        else
          // check again for possible pattern
          return hasWord(s.substring(j + 1, s.length()));
      }
    }
    return hasWordOnly(s);
  }

  protected static final boolean hasWordOnly(String s) {
    // this should count both 'EUC-JP' and 'shift_jis' as
    // something to translate.
    char[] c = s.toCharArray();

    for (int i = 0; i < c.length; i++) {
      // Any Unicode letter counts, but digits and punctuation do not, so "1,234.00" is treated as
      // a symbol.
      if (Character.isLetter(c[i]))
        return true;
    }
    return false;
  }

  // load the properties from Properties file
  public final void loadProperties(Object key) {
    // Every field is reassigned, so a missing key reverts to its default instead of keeping an
    // earlier value. A missing product name becomes "" here, not "XDO".
    Properties props = (Properties)ContextPool.getContext(key, 15);
    if (props == null)
      props = new Properties(); // create an empty one.
    mProdName = getValidString(props.getProperty(XLIFF_PRODUCT_NAME));
    mIndividual = getValidBoolean(props.getProperty(XLIFF_TRANS_INDIVIDUAL),
                                  true);
    mExpansion = getValidInt(props.getProperty(XLIFF_TRANS_EXPANSION),
                             XLIFF_EXPANSION_DEFAULT);
    mContext = getValidString(props.getProperty(XLIFF_TRANS_CONTEXT));
    mNull = getValidBoolean(props.getProperty(XLIFF_TRANS_NULL), false);
    mSymbol = getValidBoolean(props.getProperty(XLIFF_TRANS_SYMBOL), false);
    mKeyword = getValidBoolean(props.getProperty(XLIFF_TRANS_KEYWORD), true);
    mMinLength = getValidInt(props.getProperty(XLIFF_TRANS_MIN_LEN),
                             XLIFF_MIN_LEN_DEFAULT);
    mMaxLength = getValidInt(props.getProperty(XLIFF_TRANS_MAX_LEN),
                             XLIFF_MAX_LEN_DEFAULT);
    mReconName = getValidString(props.getProperty(XLIFF_TRANS_RECON_NAME));
    mExtractTokens = getValidBoolean(props.getProperty(XLIFF_EXTRACT_TOKENS),
                                     true);
  }

  // the following three function returns valid values for the
  // parameters. If the parameters are not valid, then we will
  // use the supplied default value.
  protected static final boolean getValidBoolean(String s, boolean dft) {
    boolean result = dft;
    // Any value other than "true" in any case, such as "yes" or "1", gives false rather than the
    // default. The default applies only when the key is absent.
    if (s != null)
      result = "TRUE".equals(s.toUpperCase());
    return result;
  }

  protected static final String getValidString(String s) {
    return s != null ? s : "";
  }

  protected static final int getValidInt(String s, int dft) {
    int result = dft;
    if (s != null) {
      try {
        // parseInt does not trim, so " 150" or "150%" falls back to the default without notice. No
        // range check is made.
        result = Integer.parseInt(s);
      } catch (Exception e) {
      }
    }
    return result;
  }
}
