package oracle.xdo.common.config;

/**
 * A list of common configuration parameters that shall be used with the config.xml.
 * <p>When trying to access a property of a specific type, the corresponding getXXXProp() family
 * methods must be used instead of the Property.getProperty() versions.
 */
public class PropertyConstants {

  // common config setting group
  public static final String SYSTEM_TEMP_DIR = "system-temp-dir";
  /**
   * config.xml files contain the string values, not the constant names. Renaming a value breaks
   * existing configurations; renaming a constant only affects Java code. Each is a compile-time
   * constant that callers inline, so a changed value reaches other classes only after they are
   * recompiled.
   */
  public static final String SYS_COMPRESSED_TMP_FILE =
    "system-compressed-tmp-file";
  public static final String SYSTEM_CACHE_PAGE_SIZE =
    "system-cache-page-size";
  public static final String FO_MULTI_THREADS = "fo-multi-threads";
  // disable variable substitution in headers
  public static final String FO_PREVENT_VAR_HEADER =
    "fo-prevent-variable-header";
  public static final String FO_CHUNK_SIZE = "fo-chunk-size";
  // currently supported: period, sum. default=sum, or any custom function
  public static final String FO_USER_VARIABLE_PREFIX = "user-variable.";
  public static final String FO_FIXED_LINEHEIGHT = "fo-fixed-lineheight";
  // if we have a merge conflict;
  // (RTF templates only) if the same area is being occupied by more than one elements,
  // just return all of them instead of choosing one for a particular coordinate
  public static final String FO_MERGE_CONFLICT_RESOLUTION =
    "fo-merge-conflict-resolution";
  // XSLT  transformer factory setting prefix
  // If this property was set, then it shall be processed by XSLTTransformerFactory set* method
  // an example: xslt.http://saxon.sf.net/feature/messageEmitterClass = foo.bar.SampleMessageEmitter
  public static final String XSLT_PROPERTY_PREFIX = "xslt.";
  // BiDi character properties table (name-value pairs). Can be added
  // to bidi-chartypes.xml to override default behaviour.
  // Example:
  // <property name="bidi-chartype.2150" value="R"/>
  public static final String BIDI_CHARTYPE_PREFIX = "bidi-chartype.";
  // Used for setting the ICU_BidiFormat.setNumericTypeOption() value
  public static final String DIGIT_SUBSTITUTION = "digit-substitution";
  /*
    If the value is 11g, only local absolute value will not be used.
    But if local file or http absolute file fails, external-graphics-address
    will still be used.
  */
  public static final String FO_IMAGE_HANDLING_VERSION =
    "fo-image-handling-ver";
  /**
   * Like FO_IMAGE_HANDLING_VERSION, this key ends in "-ver", not "-version".
   */
  public static final String FO_SPACE_HANDLING_VERSION =
    "fo-space-handling-ver";
  public static final String FO_CORRECT_INDENT_INH =
    "fo-correct-indent-inheritance";
  public static final String FO_KEEP_EMPTY_INLINE =
    "fo-keep-empty-inline";
  public static final String FO_PRESERVE_WHITESPACE =
    "fo-preserve-whitespace";
  public static final String XSLT_RUNTIME_OPTIMIZATION =
    "xslt-runtime-optimization";
  /**
   * This key begins with XSLT_PROPERTY_PREFIX, so any lookup that matches keys by the "xslt."
   * prefix also matches it.
   */
  public static final String XSLT_LOCALE =
    "xslt._XDOLOCALE";
  public static final String XML_PRESERVE_WHITESPACE =
    "xml-preserve-whitespace";
  public static final String XML_IGNORE_DOCTYPE =
    "xml-ignore-doctype";
  public static final String FO_TRIM_LEADING_WHITESPACES =
    "fo-trim-leading-whitespaces";
  public static final String XSLT_XDOPARSER = "xslt-xdoparser";
  public static final String XSLT_SCALABLE = "xslt-scalable";
  public static final String XDK_SECURE_IO_MODE = "xdk-secure-io-mode";
  public static final String XDK_SECURE_ALLOW_ACCESS = "xdk-secure-allow-access";
  public static final String XDK_SECURE_PROHIBIT_ACCESS = "xdk-secure-prohibit-access";

  // Currency Format Setting (PRIVATE)
  public static final String CURRENCY_FORMAT_PREFIX = "currency-format.";

  // PDF specific group
  public static final String PDF_COMPRESSION = "pdf-compression";
  public static final String PDF_HIDE_TOOLBAR = "pdf-hide-toolbar";
  public static final String PDF_HIDE_MENUBAR = "pdf-hide-menubar";
  public static final String PDF_PRINT_SCALING = "pdf-print-scaling";
  public static final String PDF_PRINT_DUPLEX = "pdf-print-duplex";
  /**
   * The constant name differs from its key text, which spells out "number-of-copies";
   * configuration files must use the key text.
   */
  public static final String PDF_NUM_COPIES = "pdf-number-of-copies";
  public static final String PDF_SECURITY = "pdf-security";
  /**
   * Only the key is defined here. The password is supplied as this key's value in the
   * configuration.
   */
  public static final String PDF_OPEN_PASSWORD = "pdf-open-password";
  public static final String PDF_PERMISSIONS_PASSWORD =
    "pdf-permissions-password";
  public static final String PDF_PERMISSIONS = "pdf-permissions";
  public static final String PDF_ENCRYPTION_LEVEL =
    "pdf-encryption-level";
  public static final String PDF_NO_PRINTING = "pdf-no-printing";
  public static final String PDF_NO_CHANGING_THE_DOCUMENT =
    "pdf-no-changing-the-document";
  public static final String PDF_NO_CCEDA =
    "pdf-no-cceda";
  public static final String PDF_NO_ACCFF =
    "pdf-no-accff";
  public static final String PDF_ENABLE_ACCESSIBILITY =
    "pdf-enable-accessibility";
  public static final String PDF_ENABLE_COPYING =
    "pdf-enable-copying";
  public static final String PDF_CHANGES_ALLOWED =
    "pdf-changes-allowed";
  public static final String PDF_PRINTING_ALLOWED =
    "pdf-printing-allowed";

  public static final String PDF_MAP_TO_SINGLE_BYTE =
    "pdf-map-to-single-byte";
  /**
   * PDF and HTML each have their own smart-quote key; setting one leaves the other key unset.
   */
  public static final String PDF_REPLACE_SMARTQUOTES =
    "pdf-replace-smartquotes";
  /**
   * This is a prefix, not a complete key. The full name is this text followed by a suffix, like
   * the other dot-terminated constants here.
   */
  public static final String PDF_FONTDEF_PREFIX =
    "font.";

  // the property must be a stringified number
  public static final String PDF_FILEID =
    "pdf-fileid";

  public static final String PDF_FONT_EMBEDDING =
    "pdf-font-embedding";
  public static final String PDF_VERSION =
    "pdf-version";

  // RTF specific group
  public static final String RTF_TRACK_CHANGES =
    "rtf-track-changes";
  public static final String RTF_PROTECT_DOCUMENT_FOR_TRACKED_CHANGES =
    "rtf-protect-document-for-tracked-changes";
  public static final String RTF_OUTPUT_DEFAULT_FONT =
    "rtf-output-default-font";
  public static final String RTF_PROTECT_FORMS =
    "rtf-protect-forms";

  // XHTML Output parameters
  public static final String HTML_IMAGE_BASE_URI =
    "html-image-base-uri";
  public static final String HTML_IMAGE_DIR =
    "html-image-dir";
  public static final String HTML_CSS_BASE_URI =
    "html-css-base-uri";
  public static final String HTML_CSS_DIR =
    "html-css-dir";
  public static final String HTML_SHOW_HEADER =
    "html-show-header";
  public static final String HTML_SHOW_FOOTER =
    "html-show-footer";

  public static final String HTML_REPLACE_SMARTQUOTES =
    "html-replace-smartquotes";
  public static final String HTML_OUTPUT_CHARSET =
    "html-output-charset";
  /*
    Description of MAKE_ACCESSIBLE property:
      if set to false (which is default) generate non-accessible output
      if set to true generate ACCESSIBLE HTML output
  */
  public static final String MAKE_ACCESSIBLE = "make-accessible";
  public static final String HTML_OUTPUT_WIDTH_IN_PERCENTAGE =
    "html-output-width-in-percentage";
  public static final String HTML_OUTPUTTYPE =
    "html-outputtype";

  /*
   * EXTERNAL - internally exchanged between HTMLWriter and XSLATransformer
   * INLINE
   */
  public static final String HTML_CSS_EMBEDDING =
    "html-css-embedding";
  /*
   * Related to the FO->HTML transformation.
   * If set to false (default value) includes HTML and BODY tags
   * If set to true includes content between BODY tags only
   */
  public static final String HTML_OUTPUT_BODY_ONLY =
    "html-output-body-only";
  /*
   * Minimal line-height
   */
  public static final String HTML_SUPPRESSED_LINE_HEIGHT =
    "html-suppressed-line-height";

  // PDF forms specific group
  public static final String PDFFORM_FONTDEF_PREFIX =
    "font-substitute.";

  // RTF to XSL-FO converter setting group (PRIVATE)
  public static final String RTF_EXTRACT_ATTRIBUTE_SETS =
    "rtf-extract-attribute-sets";
  /**
   * The key text says "xpath" although the constant name says PATH; configuration files must use
   * the key text.
   */
  public static final String RTF_REWRITE_PATH =
    "rtf-rewrite-xpath";
  public static final String RTF_CHECKBOX_GLYPH =
    "rtf-checkbox-glyph";
  public static final String RTF_XSLFO_VERSION =
    "rtf-xslfo-version";
  // FO to RTF converter setting group (PRIVATE)
  public static final String RTF_ADJACENT_TABLE_BORDER_OVERLAP =
    "rtf-adj-table-border-overlap";

  // XLIFF translation (transformation) settings group
  public static final String XLIFF_TRANS_EXPANSION =
    "xliff-trans-expansion";
  public static final String XLIFF_TRANS_MAX_LENGTH =
    "xliff-trans-max-length";
  public static final String XLIFF_TRANS_MIN_LENGTH =
    "xliff-trans-min-length";
  public static final String XLIFF_TRANS_NULL =
    "xliff-trans-null";
  public static final String XLIFF_TRANS_SYMBOL =
    "xliff-trans-symbol";
  public static final String XLIFF_TRANS_KEYWORD =
    "xliff-trans-keyword";

  // Digital signature setting group
  public static final String SIGNATURE_ENABLE =
    "signature-enable";
  public static final String SIGNATURE_FIELD_LOCATION =
    "signature-field-location";
  public static final String SIGNATURE_FIELD_NAME =
    "signature-field-name";
  public static final String SIGNATURE_FIELD_POS_X =
    "signature-field-pos-x";
  public static final String SIGNATURE_FIELD_POS_Y =
    "signature-field-pos-y";
  public static final String SIGNATURE_FIELD_WIDTH =
    "signature-field-width";
  public static final String SIGNATURE_FIELD_HEIGHT =
    "signature-field-height";
  public static final String SIGNATURE_PKCS12_PATH =
    "signature-pkcs12-path";
  /**
   * The key for the keystore password, which pairs with the path key above.
   */
  public static final String SIGNATURE_PKCS12_PASSWORD =
    "signature-pkcs12-password";

  // PDF2X formatter setting group
  public static final String PDF2X_COPIES =
    "pdf2x-copies";
  public static final String PDF2X_MEDIA_SIZE_NAME =
    "pdf2x-media-size-name";
  public static final String PDF2X_MEDIA_TRAY =
    "pdf2x-media-tray";
  public static final String PDF2X_PAGE_ORIENTATION =
    "pdf2x-page-orientation";
  public static final String PDF2X_PAGE_RANGES =
    "pdf2x-page-ranges";
  public static final String PDF2X_SHEET_COLLATE =
    "pdf2x-sheet-collate";
  public static final String PDF2X_SIDES =
    "pdf2x-sides";
  public static final String PDF2X_PS_CID_FONT_CONVTYPE =
    "pdf2x-ps-cid-font-convtype";
  public static final String PDF2X_PAGE_WIDTH =
    "pdf2x-page-width";
  public static final String PDF2X_PAGE_HEIGHT =
    "pdf2x-page-height";

  // FO to Flash
  public static final String FLASH_PAGE_WIDTH = "flash-page-width";
  public static final String FLASH_PAGE_HEIGHT = "flash-page-height";
  public static final String FLASH_STARTX = "flash-startx";
  public static final String FLASH_STARTY = "flash-starty";
  public static final String FLASH_WIDTH = "flash-width";
  public static final String FLASH_HEIGHT = "flash-height";

  // CSV
  public static final String CSV_DELIMITER = "csv-delimiter";

  // Paginated output properties
  public static final String PAGINATED_HTML_PATH = "paginated-html-filepath";

  // External links settings
  public static final String FO_EXTERNAL_LINK_BASE_URL =
     "fo-external-link-base-url";
  /**
   * Pairs with FO_EXTERNAL_LINK_BASE_URL above; both keys share the "fo-external-link-" stem.
   */
  public static final String FO_EXTERNAL_LINK_TARGET =
     "fo-external-link-target";

}
