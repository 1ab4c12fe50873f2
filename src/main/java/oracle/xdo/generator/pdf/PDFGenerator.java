/*
 * Writes a PDF document piece by piece to an output stream: open writes the header and builds the
 * catalog, info, page tree and shared resource objects, drawing calls append PDF operators to the
 * current page's content stream, and close writes the remaining objects, the cross-reference data
 * and the trailer. Every PDF object takes the next number from the ObjectManager and goes through
 * registerObj, which applies the encryption and compression settings before queuing it. Objects
 * marked writable are flushed whenever a page closes; the rest are written at close. The current
 * text/graphics mode, color, line width, font and leading are cached so repeated settings emit
 * nothing, and printCurrentStyles replays them into each new page or stream. Fonts, images, links,
 * outlines, transcoded SVG commands and embedded Flash content all become registered objects
 * referenced from the shared resources or the current page, so the required call order is open,
 * newPage, drawing calls, then close.
 */
package oracle.xdo.generator.pdf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.xdo.common.config.ConfigLocation;
import oracle.xdo.common.font.BaseFont;
import oracle.xdo.common.font.CharMap;
import oracle.xdo.common.font.DefaultCharMap;
import oracle.xdo.common.font.Font;
import oracle.xdo.common.font.TrueTypeFont;
import oracle.xdo.common.font.Type1CustomFont;
import oracle.xdo.common.font.Type1Font;
import oracle.xdo.common.font.Type3Font;
import oracle.xdo.common.font.Type3MultiFont;
import oracle.xdo.common.font.subset.PDFTTFSubset;
import oracle.xdo.common.image.ImageReader;
import oracle.xdo.common.lang.LocaleUtil;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.pdf.PDFString;
import oracle.xdo.common.security.PDFStandardSecurity;
import oracle.xdo.generator.Generator;
import oracle.xdo.generator.Image;
import oracle.xdo.generator.nullg.NullImage;
import oracle.xdo.generator.pdf.flash.FlashAction;
import oracle.xdo.generator.pdf.flash.FlashAnnot;
import oracle.xdo.generator.pdf.flash.FlashFilespec;
import oracle.xdo.generator.pdf.flash.FlashMediaClip;
import oracle.xdo.generator.pdf.flash.FlashRendition;
import oracle.xdo.generator.pdf.flash.FlashStream;
import oracle.xdo.generator.pdf.flash.FlashXObject;
import oracle.xdo.svg.PDFCommandString;
import oracle.xdo.svg.PDFDrawingString;
import oracle.xdo.svg.PDFGradientString;
import oracle.xdo.svg.PDFLinkString;
import oracle.xdo.svg.PDFPatternString;
import oracle.xdo.svg.PDFSVGImage;
import oracle.xdo.svg.PDFTextString;
import oracle.xdo.svg.PDFType3SVGFont;
import oracle.xdo.svg.SVGTranscoder;
import oracle.xdo.svg.obj.SVGPDFInfo;
import oracle.xdo.svg.obj.SVGText;

/**
 * Inherits mFontFactory from Generator, which holds the font families registered here and serves
 * getFont. One instance can produce several documents in turn, because close re-runs
 * initProperties and the next open builds a fresh object table.
 */
public class PDFGenerator extends Generator
{
  public static final String RCS_ID = "$Header$";

  /**
   * Used for the header, xref trailer and startxref lines; appendStream output does not use it.
   */
  private String  EOL = "\r\n"; // End Of Line

  private String mOutputFilePath;
  private OutputStream     mOut;
  /**
   * Byte count written to mOut so far. Every xref offset is taken from it, so each write must
   * advance it: writePDFHeader sets it to the header length, and writeAll and writeWritable return
   * the updated value.
   */
  private long            mCurOffset;
  /**
   * True only when open(String) created the stream itself, so close never closes a stream the
   * caller passed in.
   */
  private boolean          mCloseStreamWhenDone = false;
  
  /**
   * Created once per generator and reused across documents; ObjectManager.write records each
   * object's offset in it, and writeXRef14 or writeXRef17 writes it out.
   */
  XRef                     mXRef = new XRef();

  // mode for text out
  private static final int MODE_TEXT     = 0; // in BT-ET specification
  protected static final int MODE_GRAPHICS = 1;

  /**
   * Tracks whether a BT text object is open in the current stream, so setMode emits BT or ET only
   * when the mode actually changes.
   */
  private int              mMode = MODE_GRAPHICS;

  /**
   * Number of q operators pushed by startClip and not yet popped by endClip; endClip ignores calls
   * when it is zero.
   */
  protected int                    mClipNestingCount   = 0;
  /**
   * ORIGIN_LEFT_BOTTOM keeps PDF's bottom-up coordinates; any other value makes transY flip y
   * against the current page height.
   */
  protected int                      mCoordinateSystem = ORIGIN_LEFT_BOTTOM; 

  // pdf document components
  private ObjectManager mObjManager;
  private PDFCatalog       mRoot;    // catalog
  private PDFInfo          mInfo;
  private PDFPages         mPages;
  private PDFResources     mResources;
  private PDFPage          mCurPage;
  protected PDFStream         mCurStream;
  /**
   * Keys come from getBaseFontHashKey, so one BaseFont can own two entries, an embedded and a
   * non-embedded PDF font.
   */
  private Hashtable       mPDFFonts; // PDFFont hashed by font type, embedding and BaseFont name

  // font status
  private int                  mPDFFontSize = 0; // not object no, but used to generate "F1", "F2"...
  /**
   * The -1 sentinels mark a value as unknown; they are reset by initDocument so the first setter
   * after open always emits its operator.
   */
  private static final float FONTSIZE_NOT_SET = -1.0f;
  private Font              mCurFont;
  protected PDFFont            mCurPDFFont;
  private float              mCurPDFFontSize;
  private static final float TEXTLINEHEIGHT_NOT_SET = -1.0f;
  private float              mCurTextLineHeight;

  // color status
  private static final int COLORSPACE_NOT_SET  = 0;
  private static final int COLORSPACE_GRAY = 1;
  private static final int COLORSPACE_RGB  = 2;
  /**
   * COLORSPACE_NOT_SET means no color operator has been written yet; setColor and setGray compare
   * against this and the mCur* components to skip redundant operators.
   */
  private int        mCurColorSpace;
  private float        mCurGray;
  private float        mCurR;
  private float        mCurG;
  private float        mCurB;

  // linewidth status
  private static final float LINEWIDTH_NOT_SET = -1.0f;
  /**
   * Starts at LINEWIDTH_NOT_SET (-1), which printCurrentStyles skips and setDashPattern treats as
   * too thin, falling back to 0.5.
   */
  protected float              mCurLineWidth;    // used in setLineWidth(), rect and something like that

  // images
  private Hashtable mImageReferences; // PDFImageReferences hashed by source path

  // links and outlines
  private Hashtable           mLinkDests;

  // encryption
  private byte[]            mFileID;
  /**
   * Both stay null unless encryption is enabled; initObj hands mSecurity to every registered
   * object so each one encrypts its own strings and streams.
   */
  private PDFEncrypt            mPDFEncrypt;
  private PDFStandardSecurity   mSecurity;

  // fallback locale
  private String                mLocale;

  // char map for smartquotes etc.
  private CharMap               mCharMap = new DefaultCharMap();

  // outline items
  private Hashtable             mOutlines;

  // outline root
  private PDFOutline            mRootOutline;
  
  /**
   * Counts pages created by newPage since the last open; reset only by initDocument.
   */
  private int                   mTotalPageNum;
  
  // static contents
  protected PDFStream                mCurStreamBak;
  /**
   * Maps a static content ID to the "n 0 " ID string of its stream, so one rendered stream can be
   * added as content to many pages without drawing it again.
   */
  protected Hashtable                mStaticObjects;
  
  /**
   * Holds the output options read throughout: compression, encryption level and passwords, PDF
   * version, font embedding, smart-quote replacement and a fixed file ID.
   */
  private PDFProperties mProps = new PDFProperties();

  
/**
 * constructor
 */
public PDFGenerator()
{
  // Registers the built-in font families and resets the property defaults, so a new generator is
  // usable before setProperties is called.
  initProperties();
}

public void setLocale(
  String locale)
{
  // A null locale falls back to the platform default before the fallback families are
  // re-registered for it.
  if (locale == null) {
    locale = LocaleUtil.getDefaultLocaleString();
  }
  // Re-registers the Default and GLFallback families; close resets the locale to the default
  // through initProperties, so this must be called again for each document that needs another
  // locale.
  initFallbackFonts(locale);
  initGLFallbackFonts(locale);
  mLocale = locale;
}

/**
 * initialize the generator
 */
private void initFonts()
{
  // initialization
  mFontFactory.clear();                            // clear the registered fonts in advance

  // register built-in fonts
  registerType1Font("serif", 0, "Times-Roman");
  // Style codes follow the bits that setFont builds: 0 normal, 1 bold, 2 italic, 3 bold italic.
  registerType1Font("serif", 1,  "Times-Bold");
  registerType1Font("serif", 2, "Times-Italic");
  registerType1Font("serif", 3, "Times-BoldItalic");

  registerType1Font("sans-serif", 0, "Helvetica");
  registerType1Font("sans-serif", 1,  "Helvetica-Bold");
  registerType1Font("sans-serif", 2, "Helvetica-Oblique");
  registerType1Font("sans-serif", 3, "Helvetica-BoldOblique");

  registerType1Font("monospace", 0, "Courier");
  registerType1Font("monospace", 1,  "Courier-Bold");
  registerType1Font("monospace", 2, "Courier-Oblique");
  registerType1Font("monospace", 3, "Courier-BoldOblique");

  // Family names that match the standard Type1 fonts resolve to them directly, so no font file is
  // needed for these.
  registerType1Font("Courier", 0, "Courier");
  registerType1Font("Courier", 1,  "Courier-Bold");
  registerType1Font("Courier", 2, "Courier-Oblique");
  registerType1Font("Courier", 3, "Courier-BoldOblique");

  registerType1Font("Helvetica", 0, "Helvetica");
  registerType1Font("Helvetica", 1,  "Helvetica-Bold");
  registerType1Font("Helvetica", 2, "Helvetica-Oblique");
  registerType1Font("Helvetica", 3, "Helvetica-BoldOblique");

  registerType1Font("Times", 0, "Times-Roman");
  registerType1Font("Times", 1,  "Times-Bold");
  registerType1Font("Times", 2, "Times-Italic");
  registerType1Font("Times", 3, "Times-BoldItalic");

  registerType1Font("Symbol", 0, "Symbol");
  registerType1Font("ZapfDingbats", 0, "ZapfDingbats");

  // register alias names
  registerType1Font("Times New Roman", 0, "Times-Roman");
  // Alias families map common family names onto the standard Type1 fonts with the same four style
  // codes.
  registerType1Font("Times New Roman", 1,  "Times-Bold");
  registerType1Font("Times New Roman", 2, "Times-Italic");
  registerType1Font("Times New Roman", 3, "Times-BoldItalic");

  registerType1Font("CG Times", 0, "Times-Roman");
  registerType1Font("CG Times", 1,  "Times-Bold");
  registerType1Font("CG Times", 2, "Times-Italic");
  registerType1Font("CG Times", 3, "Times-BoldItalic");

  registerType1Font("Courier New", 0, "Courier");
  registerType1Font("Courier New", 1,  "Courier-Bold");
  registerType1Font("Courier New", 2, "Courier-Oblique");
  registerType1Font("Courier New", 3, "Courier-BoldOblique");
  
  // File names below are appended directly to this directory string; no separator is added here.
  String baseDir = ConfigLocation.getXDOFontDir();

  // The last argument is the collection index inside a font file; 0 is used for plain files,
  // matching what setFont passes when a truetype value has no "(n)" suffix.
  registerTrueTypeFont("Albany WT", 0, baseDir+"ALBANYWT.ttf", 0);
  registerTrueTypeFont("Albany WT J", 0, baseDir+"ALBANWTJ.ttf", 0);
  registerTrueTypeFont("Albany WT K", 0, baseDir+"ALBANWTK.ttf", 0);
  registerTrueTypeFont("Albany WT SC", 0, baseDir+"ALBANWTS.ttf", 0);
  registerTrueTypeFont("Albany WT TC", 0, baseDir+"ALBANWTT.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT", 0, baseDir+"ADUO.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT", 1, baseDir+"ADUOB.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT J", 0, baseDir+"ADUOJ.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT J", 1, baseDir+"ADUOJB.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT K", 0, baseDir+"ADUOK.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT K", 1, baseDir+"ADUOKB.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT SC", 0, baseDir+"ADUOSC.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT SC", 1, baseDir+"ADUOSCB.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT TC", 0, baseDir+"ADUOTC.ttf", 0);
  registerTrueTypeFont("Andale Duospace WT TC", 1, baseDir+"ADUOTCB.ttf", 0);
  
  // Installs the fallback families for the default locale; a later setLocale call replaces them.
  mLocale = LocaleUtil.getDefaultLocaleString();
  initFallbackFonts(mLocale);
  initGLFallbackFonts(mLocale);
}

/**
 * Registers the "Default" family for all four styles. Latin-1 locales get the Helvetica Type1 set;
 * other locales pick one TrueType file by locale and use it for every style, falling back to
 * Helvetica with a log message when that file cannot be read.
 */
private void initFallbackFonts(String locale)
{
  String baseDir = ConfigLocation.getXDOFontDir();
  String fallbackFontPath;
  if (LocaleUtil.isLatin1(locale)) {
    registerType1Font("Default", 0, "Helvetica");
    registerType1Font("Default", 1,  "Helvetica-Bold");
    registerType1Font("Default", 2, "Helvetica-Oblique");
    registerType1Font("Default", 3, "Helvetica-BoldOblique");
    return;
  } else if (LocaleUtil.isKorean(locale)) {
    fallbackFontPath = baseDir+"ALBANWTK.ttf";
  } else if (LocaleUtil.isSimplifiedChinese(locale)) {
    fallbackFontPath = baseDir+"ALBANWTS.ttf";
  } else if (LocaleUtil.isTraditionalChinese(locale)) {
    fallbackFontPath = baseDir+"ALBANWTT.ttf";
  } else {
    fallbackFontPath = baseDir+"ALBANWTJ.ttf";
  }

  File albanyFont = new File(fallbackFontPath);
  // Checked up front so a missing file degrades to a built-in font instead of failing when text is
  // later drawn.
  if (albanyFont.canRead()) {
    registerTrueTypeFont("Default", 0, fallbackFontPath, 0);
    registerTrueTypeFont("Default", 1,  fallbackFontPath, 0);
    registerTrueTypeFont("Default", 2, fallbackFontPath, 0);
    registerTrueTypeFont("Default", 3, fallbackFontPath, 0);
  } else {
    Logger.log(fallbackFontPath+" is not found. Use Helvetica instead for fallback.",1);
    registerType1Font("Default", 0, "Helvetica");
    registerType1Font("Default", 1,  "Helvetica-Bold");
    registerType1Font("Default", 2, "Helvetica-Oblique");
    registerType1Font("Default", 3, "Helvetica-BoldOblique");
  }
}


/**
 * Registers the "GLFallback" family for style 0 only, and only if the chosen file is readable;
 * unlike Default there is no Latin-1 branch and nothing is registered when the file is absent.
 */
private void initGLFallbackFonts(String locale)
{
  String baseDir = ConfigLocation.getXDOFontDir();
  String fallbackFontPath;
  String lang = locale;
  lang = lang.toLowerCase();
  // Throws StringIndexOutOfBoundsException if the locale string has fewer than two characters.
  lang = lang.substring(0,2);

  if (LocaleUtil.isKorean(locale)) {
    fallbackFontPath = baseDir+"ALBANWTK.ttf";
  } else if (LocaleUtil.isSimplifiedChinese(locale)) {
    fallbackFontPath = baseDir+"ALBANWTS.ttf";
  } else if (LocaleUtil.isTraditionalChinese(locale)) {
    fallbackFontPath = baseDir+"ALBANWTT.ttf";
  } else {
    fallbackFontPath = baseDir+"ALBANWTJ.ttf";
  }

  File albanyFont = new File(fallbackFontPath);
  if (albanyFont.canRead()) {
    registerTrueTypeFont("GLFallback", 0, fallbackFontPath, 0);
  }
}

/**
 * Keeps one PDFLinkDest per link ID, so link sources, outline entries and setLinkDest calls share
 * the same object in whatever order they arrive. A nonzero usePdfNamedDest also registers the
 * destination with the catalog, and on reuse the flag is overwritten by the latest call.
 */
private PDFLinkDest createLinkDest(
  String linkID,
  int usePdfNamedDest)
{
  PDFLinkDest dest = (PDFLinkDest)(mLinkDests.get(linkID));
  if (dest == null) {
    // getNewObjNo only peeks at the next number; registerObj must follow before any other object
    // is registered so the number and the list position agree.
    dest = new PDFLinkDest(getNewObjNo(), 0, linkID, usePdfNamedDest != 0); // usePDFNameDest
    registerObj(dest);
    mLinkDests.put(linkID, dest);
    if (usePdfNamedDest != 0) {
      mRoot.addLinkDest(dest);
    }
  } else {
    dest.setUsePDFNameDest(usePdfNamedDest != 0);
    if (usePdfNamedDest != 0) {
      mRoot.addLinkDest(dest);
    }
  }
  return dest;
}

/**
 * Resets fonts and options to their defaults; close calls this, so properties set before one
 * document do not carry over to the next.
 */
public void initProperties()
{
  initFonts();
  mProps.init();
}

public Properties getProperties()
{
  // Starts from the font factory's table of registered fonts and adds the generator options from
  // mProps.
  Properties props = mFontFactory.getRegisteredFonts();
  mProps.getProperties(props);
  return props;
}

public void setProperties(Properties props)
{
  // Keys starting with "font." are parsed by setFont and must have String values; other keys are
  // stored only when their value is a String.
  for(Enumeration e = props.keys(); e.hasMoreElements();){
    String key = (String)e.nextElement();
    Object val = props.get(key);
    if (key.startsWith("font.")) {
      setFont(key, (String)val);
    } else if (val instanceof String) {
      mProps.setProperty(key, (String)val);
    }
  }
}

/**
 * Parses keys of the form font.<family>.<style>.<weight>, where style "italic" sets bit 2 and
 * weight "bold" sets bit 1, so "font.X.italic.bold" gives style 3; either part may be "*" to cover
 * both values. Because the key is split on dots, a family name cannot contain one. Values may be
 * type1.<name>, type1custom.pfb=<path>;pfm=<path>, truetype.<path> with an optional "(n)"
 * collection index, or type3., which is accepted and ignored.
 */
private void setFont(String key, String val)
{
  StringTokenizer st = new StringTokenizer(key, ".");
  String family;
  String style;
  String weight;
  int styleVal = 0;
  try {
    // Skips the leading "font" token.
    st.nextToken(); // font
    family = st.nextToken();
    style = st.nextToken();
    weight = st.nextToken();

    if (style.equals("italic"))
      styleVal |= 2;
    if (weight.equals("bold"))
      styleVal |= 1;

  } catch (NoSuchElementException ex) {
    Logger.log("Invalid font property: "+key+"="+val, 1);
    return;
  }

  if (val.startsWith("type1.")) {
    // 6 is the length of "type1.".
    String name = val.substring(6);
    // Both wildcards register the name for all four style codes.
    if (style.equals("*") && weight.equals("*")) {

      mFontFactory.registerType1Font(family, 0, name);
      mFontFactory.registerType1Font(family, 1,  name);
      mFontFactory.registerType1Font(family, 2, name);
      mFontFactory.registerType1Font(family, 3, name);
    } else if (style.equals("*")) {
      if (weight.equals("bold")) {
        mFontFactory.registerType1Font(family, 1,  name);
        mFontFactory.registerType1Font(family, 3, name);
      } else {
        mFontFactory.registerType1Font(family, 0, name);
        mFontFactory.registerType1Font(family, 2, name);
      }
    } else if (weight.equals("*")) {
      if (style.equals("italic")) {
        mFontFactory.registerType1Font(family, 2, name);
        mFontFactory.registerType1Font(family, 3, name);
      } else {
        mFontFactory.registerType1Font(family, 0, name);
        mFontFactory.registerType1Font(family, 1,  name);
      }
    } else {
      // No wildcard: only the combined code is registered, for example "italic" plus "normal"
      // gives code 2.
      mFontFactory.registerType1Font(family, styleVal, name);
    }
  } else if (val.startsWith("type1custom.")) {
    // Either path stays null when its pfb= or pfm= entry is missing from the value.
    String pfbPath = null;
    String pfmPath = null;
    
    // 12 is the length of "type1custom."; the remainder is a ";"-separated list of pfb= and pfm=
    // entries in any order.
    String str = val.substring(12);
    st = new StringTokenizer(str, ";");
    while (st.hasMoreElements()) {
      str = st.nextToken();
      if (str.startsWith("pfb=")) {
        pfbPath = str.substring("pfb=".length());
      } else if (str.startsWith("pfm=")) {
        pfmPath = str.substring("pfm=".length());
      }
    }

    if (style.equals("*") && weight.equals("*")) {

      mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
      mFontFactory.registerType1CustomFont(family, 1,  pfbPath, pfmPath);
      mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
      mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
    } else if (style.equals("*")) {
      if (weight.equals("bold")) {
        mFontFactory.registerType1CustomFont(family, 1,  pfbPath, pfmPath);
        mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
      } else {
        mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
        mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
      }
    } else if (weight.equals("*")) {
      if (style.equals("italic")) {
        mFontFactory.registerType1CustomFont(family, 2, pfbPath, pfmPath);
        mFontFactory.registerType1CustomFont(family, 3, pfbPath, pfmPath);
      } else {
        mFontFactory.registerType1CustomFont(family, 0, pfbPath, pfmPath);
        mFontFactory.registerType1CustomFont(family, 1,  pfbPath, pfmPath);
      }
    } else {
      mFontFactory.registerType1CustomFont(family, styleVal, pfbPath, pfmPath);
    }
  } else if (val.startsWith("truetype.")) {
    String path = val.substring(9);
    // Splitting on "(" and ")" turns "/fonts/a.ttc(2)" into path "/fonts/a.ttc" and index 2; a
    // non-numeric index throws NumberFormatException, which is not caught here.
    st = new StringTokenizer(path, "()");
    path = st.nextToken();
    int ttcno;
    if (st.hasMoreElements())
      ttcno = Integer.parseInt(st.nextToken());
    else
      ttcno = 0;
    if (style.equals("*") && weight.equals("*")) {
      mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
      mFontFactory.registerTrueTypeFont(family, 1,  path, ttcno);
      mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
      mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
    } else if (style.equals("*")) {
      if (weight.equals("bold")) {
        mFontFactory.registerTrueTypeFont(family, 1,  path, ttcno);
        mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
      } else {
        mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
        mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
      }
    } else if (weight.equals("*")) {
      if (style.equals("italic")) {
        mFontFactory.registerTrueTypeFont(family, 2, path, ttcno);
        mFontFactory.registerTrueTypeFont(family, 3, path, ttcno);
      } else {
        mFontFactory.registerTrueTypeFont(family, 0, path, ttcno);
        mFontFactory.registerTrueTypeFont(family, 1,  path, ttcno);
      }
    } else {
      mFontFactory.registerTrueTypeFont(family, styleVal, path, ttcno);
    }
  } else if (val.startsWith("type3.")) {
    // type3 fonts are not registered from properties
  } else {
    Logger.log("Invalid font property: "+key+"="+val, 1);
  }
}

/**
 * Returns the number that the next addObject call will assign without reserving it; methods that
 * create several related objects compute n+1, n+2 and so on, which holds only if they register
 * them consecutively in that order.
 */
private int getNewObjNo()
{
  return mObjManager.mTotal;
}

/**
 * Settings must be applied before the object enters the list, because addObject does no
 * initialization of its own.
 */
void registerObj(PDFObject obj)
{
  initObj(obj);
  mObjManager.addObject(obj);
}

/**
 * Called on its own for objects that bypass registerObj, such as the xref stream and form XObjects
 * re-added through renewObject.
 */
void initObj(PDFObject obj)
{
  if (mProps.mDoEncrypt) {
    obj.setSecurity(mSecurity);
  }

  obj.doCompress(mProps.mDoCompress);
}

/**
 * Reads two hex digits per byte, so "0aFF" becomes {0x0a, (byte)0xFF}; an odd trailing character
 * is dropped and a non-hex pair throws NumberFormatException.
 */
private static byte[] fileIDStrToBytes(
  String fileIDStr)
{
  int len = fileIDStr.length();
  byte[] b = new byte[len/2];
  for (int i = 0; i < len/2; i++) {
    String s = fileIDStr.substring(i*2, i*2+2);
    b[i] = (byte)Integer.parseInt(s, 16);
  }
  return b;
}

/**
 * A configured hex file ID takes precedence; otherwise the MD5 digest of the current time joined
 * with the output path, or with a random number for stream output, gives a different ID on every
 * run. Returns null when MD5 is unavailable.
 */
private byte[] createFileID()
{
  if (mProps.mFileID != null) {
    return fileIDStrToBytes(mProps.mFileID);
  }

  MessageDigest md5;
  try {
    md5 = MessageDigest.getInstance("MD5");
  } catch (NoSuchAlgorithmException e) {
    Logger.log("Unexpected error!! MD5 does not supported.", 5);
    return null;
  }

  String str;

  if (mOutputFilePath != null) {
    str = System.currentTimeMillis() + "_" + mOutputFilePath;
  } else {
    str = System.currentTimeMillis() + "_" + Math.random();
  }

  byte[] fileID = md5.digest(str.getBytes());

  return fileID;
}

private void initDocument()
{
  // A new document always starts outside any text object.
  mMode            = MODE_GRAPHICS;

  // clear tables
  mObjManager      = new ObjectManager(mXRef, mOut); // clear all objects, too.
  mTotalPageNum    = 0;
  mRoot            = null;
  mInfo            = null;
  mPages           = null;
  mResources       = null;
  mCurPage         = null;
  mCurStream       = null;

  mPDFFonts        = new Hashtable();
  mCurFont         = null;
  mCurPDFFont      = null;
  mCurPDFFontSize  = FONTSIZE_NOT_SET;
  mCurTextLineHeight = TEXTLINEHEIGHT_NOT_SET;

  mCurColorSpace   = COLORSPACE_NOT_SET;
  mCurR            = -1.0f;
  mCurG            = -1.0f;
  mCurB            = -1.0f;
  mCurGray         = -1.0f;

  mCurLineWidth    = LINEWIDTH_NOT_SET;

  mImageReferences = new Hashtable();

  mLinkDests       = new Hashtable();

  mOutlines        = new Hashtable();

  // Must precede createSecurityObjects, which feeds this ID into the encryption key.
  mFileID          = createFileID();

  mRootOutline     = null;

  mStaticObjects   = new Hashtable();

  // When encryption is on, the encrypt object is registered first and so takes object number 1,
  // ahead of the catalog.
  if (mProps.mDoEncrypt) {
    createSecurityObjects();
  } else {
    mPDFEncrypt = null;
    mSecurity = null;
  }

  // Catalog, info, page tree and resources are registered in this order; the one resources object
  // is shared by every page.
  PDFCatalog catalog = new PDFCatalog(getNewObjNo(), 0);
  registerObj(catalog);
  catalog.setViewerPreferences(mProps);

  PDFInfo info = new PDFInfo(getNewObjNo(), 0);
  registerObj(info);

  PDFPages pages = new PDFPages(getNewObjNo(), 0);
  registerObj(pages);
  catalog.addPages(pages);

  PDFResources resources = new PDFResources(getNewObjNo(), 0);
  registerObj(resources);

  mRoot  = catalog;
  mInfo = info;
  mPages = pages;
  mResources = resources;
}

/**
 * Picks the header from the options: version 1.7 or higher gives a 1.7 header and an xref stream
 * at close, encryption level 2 or higher gives 1.6, anything else 1.4. close repeats the same
 * version test, so header and xref format stay consistent.
 */
private void writePDFHeader()
{
  String header;

  if (mProps.mPDFVersion >= 1.7) {
    header = "%PDF-1.7"+EOL;
  } else if (mProps.mEncryptionLevel >= 2) {
    header = "%PDF-1.6" + EOL;
  } else {
    header = "%PDF-1.4" + EOL;
  }
  try {
    mOut.write(header.getBytes("ISO-8859-1"));
    // The header is ISO-8859-1, one byte per character, so its length equals the bytes written; on
    // an IOException the error is only logged and the offset stays as it was.
    mCurOffset = header.length();
  } catch (java.io.IOException e) {
    Logger.log(e);
  }
}

/**
 * Runs only when level-1 logging is enabled; it reports the environment, the locale, the fallback
 * font taken from "font.DEFAULT.normal.normal" and all effective properties.
 */
private void debugOut() {
  if(Logger.isEnabled(1)) {         
    String sep = java.io.File.separator;

    String javaHome = System.getProperty("java.home");
    String javaVersion = System.getProperty("java.version");
    String XDO_TOP = ConfigLocation.getXDOTOP();
    String cfgPath = ConfigLocation.getPath(0);
    String dbgPath = ConfigLocation.getPath(2);
    String fontDir = ConfigLocation.getXDOFontDir();

    Properties props = getProperties();
    String fallback = (String)props.get("font.DEFAULT.normal.normal");          

    Logger.log("[ PDF GENERATOR ]---------------------------------------------",1);
    Logger.log("XDO version   = DocGen Suite 11.1.1.2.0",1);
    Logger.log("java.home     = "+javaHome,1);
    Logger.log("java.version  = "+javaVersion,1);
    Logger.log("XDO_TOP       = "+XDO_TOP,1);
    Logger.log("Config Path   = "+cfgPath,1);
    Logger.log("Debug Cfg Path= "+dbgPath,1);
    Logger.log("Font dir      = "+fontDir,1);
    Logger.log("Locale        = "+mLocale,1);
    Logger.log("Fallback font = "+fallback,1);          

    PropsUtil.log(props, " PDF GENERATOR PROPERTIES ");
  }   
} 
           
/**
 * The caller keeps ownership of the stream; close flushes it but does not close it.
 */
public void open(OutputStream out)
{
  mOut                 = out;
  mCloseStreamWhenDone = false;
  mOutputFilePath = null;
  // The header goes out before initDocument, so every object offset counts from after it.
  writePDFHeader();
  initDocument();

  // debug messages
  debugOut();
}


/**
 * Opens a buffered file stream that close will close; the path also feeds the generated file ID.
 */
public void open(String filepath)
throws IOException
{
  mOut                 = new BufferedOutputStream(new FileOutputStream(filepath));
  mCloseStreamWhenDone = true;
  mOutputFilePath = filepath;
  writePDFHeader();
  initDocument();
  
  // debug messages
  debugOut();
}

public void close()
{
  // mObjManager is nulled at the end, so a second close does nothing.
  if (mObjManager == null) {
    // avoid succesive calls.
    return;
  }
  // Flushes the last page's writable objects and draws any delayed SVG content before the final
  // write.
  closePage();
  try {
    // Writes every remaining object whether or not it was marked writable, such as pages holding
    // object placeholders, fonts and the catalog.
    mCurOffset = mObjManager.writeAll(mCurOffset);
    if (mProps.mPDFVersion >= 1.7) {
      writeXRef17();
    } else {
      writeXRef14();
    }
    mOut.flush();
  } catch (java.io.IOException e) {
    Logger.log(e);
    // perhaps we cannot do anything.
  } finally {
    // Runs even after a write error so a file opened by open(String) is always closed.
    if (mCloseStreamWhenDone) {
      try {
        mOut.close();
      } catch (java.io.IOException e) {
        Logger.log(e);
      }
    }
  }
  mObjManager = null;
  // Restores default fonts and options, discarding anything set by setProperties or setLocale for
  // this document.
  initProperties();
}

private void writeXRef14() throws IOException
{
  // The list root occupies entry 0, so the number of real objects is one less than the total; with
  // four objects registered the total is 5 and /Size is written as 5.
  int numObjects = mObjManager.getTotal() - 1;

  // Captured before the table is written because startxref must point at the table's first byte.
  long xref_offset = mCurOffset;

  mXRef.output(mOut);

  StringBuffer trailer = new StringBuffer();
  trailer.append("trailer" + EOL);
  trailer.append("<<"      + EOL);
  trailer.append("/Size " + (numObjects + 1) + EOL);
  // add root
  trailer.append("/Root " + mRoot.getIDString() + "R" + EOL);
  // add info
  trailer.append("/Info " + mInfo.getIDString() + "R" + EOL);
  // dit we encrypt?
  if (mProps.mDoEncrypt) {
    trailer.append("/Encrypt " + mPDFEncrypt.getIDString() + "R" + EOL);
  }
  // The same file ID bytes fill both entries of the /ID array.
  trailer.append("/ID [<" + PDFString.dump(mFileID) + "><" + PDFString.dump(mFileID) + ">]" + EOL);
  trailer.append(">>" + EOL);
  trailer.append("startxref" + EOL);
  trailer.append(xref_offset + EOL);
  trailer.append("%%EOF" + EOL);
  mOut.write(trailer.toString().getBytes("ISO-8859-1"));
}

/**
 * Writes the xref data as a stream object taking the next object number; the info, root, encrypt
 * and ID entries go into that object instead of a trailer dictionary, so only startxref and %%EOF
 * follow it.
 */
private void writeXRef17() throws IOException
{
  long xref_offset = mCurOffset;

  // The xref object is never registered, so it gets the security and compression settings here.
  initObj(mXRef);
  mXRef.setXRefObjectInfo(getNewObjNo(),0, mInfo, mRoot, mPDFEncrypt, mFileID, mCurOffset);
  mXRef.output(mOut);
  
  StringBuffer trailer = new StringBuffer();
  trailer.append("startxref" + EOL);
  trailer.append(xref_offset + EOL);
  trailer.append("%%EOF" + EOL);
  mOut.write(trailer.toString().getBytes("ISO-8859-1"));
}

public float getCurPageWidth()
{
  // Requires that newPage has been called at least once.
  return mCurPage.getWidth();
}

public float getCurPageHeight()
{
  return mCurPage.getHeight();
}

public void newPage()
{
  // Later pages reuse the current page size; the very first page is US Letter, 612 by 792 points.
  if (mCurPage != null) {
    newPage(mCurPage.getWidth(), mCurPage.getHeight());
  } else {
    // US Letter
    newPage(612.0f, 792);
  }
}

public void newPage(float width, float height)
{
  // Closes the previous page first so its content and annotations are flushed before the new
  // page's objects are queued.
  closePage();
  mTotalPageNum++;	
  PDFPage page = new PDFPage(getNewObjNo(), 0, mPages, mResources);
  registerObj(page);
  page.setPageSize(width, height);
  mPages.addPage(page);

  // Each page gets its own content stream, registered right after the page so the two take
  // consecutive numbers.
  PDFStream stream = new PDFStream(getNewObjNo(), 0, 0);
  registerObj(stream);
  page.addContents(stream);
  mCurPage = page;
  mCurStream = stream;

  // initialize the style for the new page
  printCurrentStyles();
}

/**
 * Writes the cached styles into the current stream without changing the cache. Used after newPage,
 * endClip, endRotation and startDrawObject, where the stream state no longer matches the cache.
 * When a font is set it leaves the stream in text mode.
 */
protected void printCurrentStyles()
{
  // print color
  if (mCurColorSpace == COLORSPACE_GRAY) {
    setMode(MODE_GRAPHICS);
    appendStream("? G ? g", mCurGray, mCurGray);
  } else if (mCurColorSpace == COLORSPACE_RGB) {
    setMode(MODE_GRAPHICS);
    appendStream("? ? ? RG", mCurR, mCurG, mCurB);
    appendStream("? ? ? rg", mCurR, mCurG, mCurB);
  }

  // print line width
  if (mCurLineWidth != LINEWIDTH_NOT_SET) {
    setMode(MODE_GRAPHICS);
    appendStream("? w", mCurLineWidth);
  }
  
  // print font
  if (mCurPDFFont != null) {
    setMode(MODE_TEXT);
    mCurStream.append(mCurPDFFont.getFontDisplayName());
    appendStream(" ? Tf", mCurPDFFontSize);
  }
  
  // line height
  if (mCurTextLineHeight != TEXTLINEHEIGHT_NOT_SET) {
    setMode(MODE_TEXT);
    appendStream("? TL", mCurTextLineHeight);
  }
}

private void closePage()
{
  // Does nothing before the first page exists.
  if (mCurStream == null) {
    return;
  }
  
  // draw SVG screens.
  drawDelayedSVG();
  
  setMode(MODE_GRAPHICS);
  endClip();
  setMode(MODE_GRAPHICS);
  // A page holding an object placeholder stays unwritten until close, because the form XObject it
  // references is drawn later.
  if (!mCurPage.hasPlaceHolder()) {
    mCurPage.setWritable(true);
  }
  mCurStream.setWritable(true);
  // Writes only the objects marked writable, including this page's content stream.
  mCurOffset = mObjManager.writeWritable(mCurOffset);
}

/**
 * starts a new stream for static content; the current stream is
 * restored by endStaticContent()
 */
public void startStaticContent(String staticContentID)
{
  // Only one backup slot exists, so static content sections cannot be nested.
  mCurStreamBak = mCurStream;
  setMode(MODE_GRAPHICS);
  PDFStream stream = new PDFStream(getNewObjNo(), 0, 0);
  registerObj(stream);
  mCurStream = stream;
  String objID = stream.getIDString();
  // The ID maps to the stream's "n 0 " ID string, which drawStaticContent later adds to page
  // contents.
  mStaticObjects.put(staticContentID, objID);
}

public boolean isStaticContentAvailable(String staticContentID)
{
  if (mStaticObjects.get(staticContentID)!=null) {
    return true; // already registered.
  }
  return false;
}

public void endStaticContent()
{
  setMode(MODE_GRAPHICS);
  // Marked writable so the stream is flushed at the next page close, after which pages still refer
  // to it by number.
  mCurStream.setWritable(true);
  mCurStream = mCurStreamBak;
}

/**
 * Adds the saved stream as an extra content stream of the current page; an unknown ID is ignored.
 * A current page is required.
 */
public void drawStaticContent(String staticContentID)
{
  String objID = (String)mStaticObjects.get(staticContentID);
  if (objID!=null) {
    mCurPage.addContents(objID);
  }
}

//
// appendStream
//
// Writes the string to the current stream, replacing each '?' with the
// next parameter formatted by f2b (at most three decimals); missing
// parameters are written as 0.
//

protected byte[]  mBuffer = new byte[1024];
/**
 * bufferTmp holds one number formatted right to left by f2b; params holds the values for the '?'
 * markers. These buffers are shared, so calls on one instance must not overlap.
 */
protected byte[]  bufferTmp = new byte[13];
protected float[] params  = new float[10];

/**
 * Each overload fills params from index 0 and passes how many were filled.
 */
public final void appendStream(String s)        {appendStream(s, 0);}
public final void appendStream(String s, float f1)
{params[0] = f1; appendStream(s, 1);}
public final void appendStream(String s, float f1, float f2)
{params[0] = f1; params[1] = f2; appendStream(s, 2);}
public final void appendStream(String s, float f1, float f2, float f3)
{params[0] = f1; params[1] = f2; params[2] = f3; appendStream(s, 3);}
public final void appendStream(String s, float f1, float f2, float f3, float f4)
{params[0] = f1; params[1] = f2; params[2] = f3; params[3] = f4; appendStream(s, 4);}
public final void appendStream(String s, float f1, float f2, float f3, float f4, float f5, float f6)
{params[0] = f1; params[1] = f2; params[2] = f3; params[3] = f4; params[4] = f5; params[5] = f6; appendStream(s, 6);}

/**
 * Copies s into mBuffer byte by byte, replacing each '?' with the next parameter: "? ? m" with
 * params 12.5 and 3 gives "12.5 3 m". Extra '?' markers become "0". Characters are cast to bytes,
 * so only values below 256 keep their meaning, and output longer than 1024 bytes overflows
 * mBuffer.
 */
public final void appendStream(String s, int n)
{
  int l = s.length();
  int p1 = 0;
  int p2 = 0;
  for(int i = 0; i < l; i++) {
    char c = s.charAt(i);
    switch(c) {
    case '?':
      if (p2 < n) p1 += f2b(params[p2++], p1);
      else mBuffer[p1++] = '0';
      break;
    default:
      mBuffer[p1++] = (byte)c;
    }
  }
  mCurStream.appendL(mBuffer, 0, p1);
}

// p: current position
public final int f2b(float f, int p)
{
  // check if it has more than 6 or 7 figures.
  if (f > 10000000 ||
      f < -10000000) {
    // Values beyond plus or minus ten million bypass the fixed-point path, which builds its digits
    // in the 13-byte bufferTmp, and are formatted by Float.toString after truncating to three
    // decimals.
    byte[] b = null;
    try {
      b = Float.toString((int)(f * 1000f) / 1000f).getBytes("ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      b = Float.toString((int)(f * 1000f) / 1000f).getBytes();
    }
    int l = b.length;
    System.arraycopy(b, 0, mBuffer, p, l);
    return l;
  }

  // Scales by 1000 and truncates toward zero rather than rounding, so 0.5019 becomes 501 and
  // prints as ".501".
  long j = (long)(f * 1000);
  boolean neg = false;
  if (j < 0L) {
    j = -j;
    neg = true;
  }
  int p1 = 12;
  int p2 = 12;
  // Digits are written right to left from index 12: three fraction digits, the point, then the
  // integer digits.
  bufferTmp[p1--] = (byte)('0' + j % 10); j = j / 10; // for ###
  bufferTmp[p1--] = (byte)('0' + j % 10); j = j / 10;
  bufferTmp[p1--] = (byte)('0' + j % 10); j = j / 10;
  bufferTmp[p1--] = '.';
  while (j > 0L) {
    bufferTmp[p1--] = (byte)('0' + j % 10); j = j / 10;
  }
  // Trailing zeros are trimmed: 12.5 gives "12.500", then "12.5"; 3.0 gives "3.000", where all
  // three zeros and the point are dropped, giving "3"; 0.5 gives ".5" with no leading zero.
  if (bufferTmp[p2] == '0') {
    --p2;
    if (bufferTmp[p2] == '0') {
      --p2;
      if (bufferTmp[p2] == '0') {
        // When nothing remains, as for 0.0, a single "0" is written so the output is never empty.
        p2 -= 2; if (p2 == p1) bufferTmp[p1--] = '0'; // [0]. --> 0.
      }
    }
  }
  if (neg) {
    bufferTmp[p1--] = '-';
  }
  // Copies only the used slice of bufferTmp into mBuffer at p and returns its length so
  // appendStream can advance; -1.25 comes out as "-1.25".
  System.arraycopy(bufferTmp, p1 + 1, mBuffer, p, p2 - p1);
  return (p2 - p1);
}

public void setCoordinateSystem(
  int coordinateSystem)
{
  // Affects every later coordinate passed through transY and every rectangle, image, link and
  // Flash position.
  mCoordinateSystem = coordinateSystem;
}

/**
 * When the coordinate system is not ORIGIN_LEFT_BOTTOM, a current page is required.
 */
protected float transY(float y)
{
  // With a top-left origin on a 792-point page, y = 100 maps to 692.
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    return y;
  } else {
    return mCurPage.getHeight() - y;
  }
}

/**
 * set mode
 * switches between text (BT) and graphics (ET) mode when it changes.
 */
protected void setMode(int newMode)
{
  // Without a stream, mMode stays unchanged, so the next real call still emits the needed BT or
  // ET.
  if (mCurStream == null) return;
  if (mMode != newMode) {
    switch(newMode) {
    case MODE_GRAPHICS:
      mCurStream.appendL("ET");
      break;
    case MODE_TEXT:
      mCurStream.appendL("BT");
      break;
    default:
    }
    mMode = newMode;
  }
}


/**
 * Clamps each component to 0..1 and sets both stroke (RG) and fill (rg) colors; color operators
 * are valid inside text objects, so the mode is left as it is.
 */
public void setColor(float r, float g, float b)
{
  if (mCurStream == null) return;
  if (r < 0) r = 0; else if (r > 1) r = 1;
  if (g < 0) g = 0; else if (g > 1) g = 1;
  if (b < 0) b = 0; else if (b > 1) b = 1;
  // Skips the operators when the same RGB color is already active.
  if (mCurColorSpace == COLORSPACE_RGB &&
      r == mCurR && g == mCurG && b == mCurB) {
    return;
  }
  appendStream("? ? ? RG ? ? ? rg", r, g, b, r, g, b);
  mCurColorSpace = COLORSPACE_RGB;
  mCurR = r;
  mCurG = g;
  mCurB = b;
}

/**
 * Converts 0..255 components to 0..1; 128 becomes about 0.50196, which f2b writes as ".501".
 */
public void setColor(int r, int g, int b)
{
  float dr = (float)(r / 255.0);
  float dg = (float)(g / 255.0);
  float db = (float)(b / 255.0);

  setColor(dr,dg,db);
}

/**
 * Sets both stroke and fill gray and switches the cached color space, so a later setColor always
 * emits its RGB operators.
 */
public void setGray(float level)
{
  if (mCurStream == null) return;
  if (level < 0) level = 0; else if (level > 1) level = 1;
  if (mCurColorSpace == COLORSPACE_GRAY && level == mCurGray) {
    return;
  }
  appendStream("? G ? g", level, level);
  mCurColorSpace = COLORSPACE_GRAY;
  mCurGray       = level;
}

/**
 * No clamping is applied; the width is written as given when it differs from the cached one.
 */
public void setLineWidth(float width)
{
  if (mCurStream == null) return;
  if (mCurLineWidth == width) {
    return;
  }
  setMode(MODE_GRAPHICS);
  appendStream("? w", width);
  mCurLineWidth = width;
}

public void drawLine(
  float x0,
  float y0,
  float x1,
  float y1)
{
  // Every drawing method returns silently before the first newPage.
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  // Only y values pass through transY; x is the same in both coordinate systems.
  appendStream("? ? m ? ? l S", x0, transY(y0), x1, transY(y1));
}

public void drawPath(
  float[] x,
  float[] y,
  int     numPoints)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);

  // Fewer than two points draws nothing, though setMode above may already have closed a text
  // object.
  if (numPoints <= 1) {
    return;
  }
  // The points are written without transY, unlike drawLine and drawRect.
  appendStream("? ? m", x[0], y[0]);
  for (int i = 1; i < numPoints; i++) {
    appendStream("? ? l", x[i], y[i]);
  }
  // The leading space separates this from the previous operator; h closes the path back to the
  // first point.
  appendStream(" h S"); // close path & stroke
}

public void drawRect(float x, float y, float width, float height)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    appendStream("? ? ? ? re S", x, y, width, height);
  } else {
    // In top-left coordinates y is the rectangle's top edge; PDF's re needs the bottom, so on a
    // 792-point page y = 100 with height 50 gives 642.
    appendStream("? ? ? ? re S", x, transY(y) - height, width, height);
  }
}

public void fillPath(
  float[] x,
  float[] y,
  int     numPoints)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  if (numPoints <= 1) {
    return;
  }
  appendStream("? ? m", x[0], y[0]);
  for (int i = 1; i < numPoints; i++) {
    appendStream("? ? l", x[i], y[i]);
  }
  // f fills with the nonzero winding rule; fillPathEO below uses f* instead.
  appendStream(" h f"); // close path & fill
}


/**
 * even-odd rule version
 */
public void fillPathEO(
  float[] x,
  float[] y,
  int     numPoints)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);

  if (numPoints <= 1) {
    return;
  }
  appendStream("? ? m", x[0], y[0]);
  for (int i = 1; i < numPoints; i++) {
    appendStream("? ? l", x[i], y[i]);
  }
  appendStream(" h f*"); // close path & fill
}

public void fillRect(float x, float y, float width, float height)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    appendStream("? ? ? ? re f",
		 x, y, width, height); // close path & fill
  } else {
    appendStream("? ? ? ? re f",
		 x, transY(y) - height, width, height); // close path & fill
  }
}

public void setTextPosition(float x, float y)
{
	setTextPosition(x, y, 0);  
}

/**
 * Writes an absolute text matrix with Tm, so each call replaces the previous position rather than
 * moving from it.
 */
public void setTextPosition(float x, float y, float ang)
{
  if (mCurStream == null) return;
  setMode(MODE_TEXT);
  // The angle is in radians; a rotated position writes the rotation matrix and ignores the scaling
  // and skew fields.
  if (ang != 0) {
	float sa = (float)Math.sin(ang);
	float ca = (float)Math.cos(ang);
	appendStream("? ? ? ? ? ? Tm", ca, -sa, sa, ca, x, transY(y)); 
  } else {
  	// The unrotated matrix carries mCurTextHScaling and mCurTextSkewing, which drawSVGText changes
  	// for a single text run and then restores.
  	appendStream("? 0 ? 1 ? ? Tm", mCurTextHScaling, mCurTextSkewing, x, transY(y));
  }
}

public void setTextLineHeight(float lineheight)
{
  if (mCurStream == null) return;
  // The mode switch comes before the cache check, so even an unchanged line height opens a text
  // object.
  setMode(MODE_TEXT);
  if (mCurTextLineHeight == lineheight) {
    return;
  }
  appendStream("? TL", lineheight);
  mCurTextLineHeight = lineheight;
}

public void newLine()
{
  if (mCurStream == null) return;
  setMode(MODE_TEXT);
  // T* moves to the next line by the leading set with TL.
  mCurStream.appendL("T*");
}

/**
 * Emits "/Fn size Tf" only when the PDF font or size differs from the cached pair; getPDFFont may
 * create and register the font objects on first use. Callers must already be in text mode.
 */
private void setCurrentFont(BaseFont baseFont, boolean doEmbedding, float size)
{
  PDFFont pdfFont = getPDFFont(baseFont, doEmbedding);
  if (pdfFont == mCurPDFFont && size == mCurPDFFontSize) {
    return; // same now
  }
  mCurStream.appendL(pdfFont.getFontDisplayName());
  appendStream(" ? Tf", size);
  mCurPDFFont = pdfFont;
  mCurPDFFontSize = size;
}

/**
 * Writes a literal string, escaping "(", ")" and "\" so they do not end or break the string.
 */
private void drawTextType1(String str, int start, int end, BaseFont baseFont)
{
  StringBuffer buf = new StringBuffer(100);

  setCurrentFont(baseFont, false, mCurFont.getSize());
  buf.append("(");

  for (int i = start; i < end; i++) {
    char c = str.charAt(i);
    
    // if special character in pdf(\,( or ) ), escape.
    if (c == '(' || c == ')' || c == '\\') {
      buf.append("\\");
    }
    buf.append(c);
  }
  buf.append(")Tj");
  mCurStream.appendL(buf.toString());
}

private void drawTextType3(String str, int start, int end, BaseFont baseFont)
{
  if (baseFont instanceof Type3MultiFont) {
    Type3MultiFont mf = (Type3MultiFont)baseFont;
    // The returned vector alternates a sub-font index (Integer) and that segment's hex-encoded
    // codes, so each pair selects a sub-font and shows its segment.
    Vector segs = mf.addMultiString(str.substring(start, end));
    Type3Font[] subFonts = mf.getSubFonts();

    for (int i=0; i<segs.size(); i+=2) {
      setCurrentFont(subFonts[((Integer)segs.elementAt(i)).intValue()], false, mCurFont.getSize());
      mCurStream.appendL("<"+segs.elementAt(i+1)+"> Tj");
    }
  } else {
    String ss = str.substring(start, end);
    setCurrentFont(baseFont, false, mCurFont.getSize());
    // addString returns the hex codes for ss in that Type3 font.
    mCurStream.appendL("<"+((Type3Font)baseFont).addString(ss)+"> Tj");
  }
}

private void drawTextTrueType(String str, int start, int end, BaseFont baseFont)
{
  // With embedding on, the whole run is shown in the embedded form of the font, and addString
  // records the characters the subset must contain.
  if (mProps.mFontEmbedding) {
    String ss = str.substring(start, end);
    setCurrentFont(baseFont, true, mCurFont.getSize());
    mCurStream.appendL("<"+mCurPDFFont.addString(ss)+"> Tj");
  } else {
    char c;
    StringBuffer buf;
    int pos = start;

    // Without embedding, the run is split into alternating pieces: characters below 256 use the
    // non-embedded font as a literal string, the rest use the embedded font as hex codes. "Ab"
    // followed by two CJK characters gives "(Ab) Tj" with one font and "<...> Tj" with the other.
    do {
      buf = new StringBuffer();
      while (pos < end && isLatin1(c = str.charAt(pos))) {
        // if special character in pdf(\,( or ) ), escape.
        if (c == '(' || c == ')' || c == '\\') {
          buf.append("\\");
        }
        buf.append(c);
        pos++;
      }
      if (buf.length() > 0) {
        setCurrentFont(baseFont, false, mCurFont.getSize());
        mCurStream.appendL("("+buf.toString()+") Tj");
      }
      buf = new StringBuffer();
      while (pos < end && !isLatin1(c = str.charAt(pos))) {
        buf.append(c);
        pos++;
      }
      if (buf.length() > 0) {
        setCurrentFont(baseFont, true, mCurFont.getSize());
        mCurStream.appendL("<"+mCurPDFFont.addString(buf.toString())+"> Tj");
      }
    } while(pos < end);
  }
}

private boolean isLatin1(char c)
{
  if (c < 256) {
    return true;
  }
  return false;
}

/**
 * Dispatches on the font type codes also used by createPDFFont: 1 TrueType, 0 standard Type1, 3
 * custom Type1 (shown the same way as Type1), 4 Type3; any other type draws nothing.
 */
private void drawText(String str, int start, int end, BaseFont baseFont)
{
  switch(baseFont.getFontType()) {
  case 1:
    drawTextTrueType(str, start, end, baseFont);
    break;
  case 0:
  case 3:
    drawTextType1(str, start, end, baseFont);
    break;
  case 4:
    drawTextType3(str, start, end, baseFont);
    break;
  default:
  }
}

public void drawText(String str)
{
	drawText(str, false);
}

private void drawText(String str, boolean outline)
{
  int len = str.length();
  int start, end, ch;
  // Returns without output when there is no page, no font or an empty string.
  if (mCurStream == null || mCurFont == null) return;
  if (len == 0) return;
  setMode(MODE_TEXT);

  if (outline) {
  	// Rendering mode 1 strokes the glyph outlines instead of filling them; it is reset to 0 after
  	// the text.
  	mCurStream.appendL("1 Tr");
  }

  // replace smart quotes etc.
  if (mProps.mReplaceSmartQuotes) {
    str = mCharMap.map(str);
  }

  // The run starts with the first code point's font, so the first loop pass never flushes an empty
  // run.
  BaseFont curBaseFont = mCurFont.getBaseFontFor(str.codePointAt(0));

  start = 0;
  end   = 0;

  // Splits the string into runs that share a BaseFont; a character the current font cannot show
  // may resolve to another base font, which ends the run.
  while (end < len) {
    ch = str.codePointAt(end);
    BaseFont baseFont = mCurFont.getBaseFontFor(ch);
    if (baseFont != curBaseFont) {
      drawText(str, start, end, curBaseFont);
      curBaseFont = baseFont;
      start = end;
    }

    // next 
    if (Character.isSupplementaryCodePoint(ch)) {
      end += 2;
    } else {
      ++end;
    }
  }

  // Flushes the last run, which the loop leaves pending.
  drawText(str, start, end, curBaseFont);

  if (outline) {
  	mCurStream.appendL("0 Tr");
  }
}

/**
 * A standard Type1 font is referenced by name only, with no descriptor or font file; the encoding
 * entry is omitted when the base font has none.
 */
private PDFFont createType1Font(String fontName, Type1Font baseFont)
{
  String baseFontName = "/" + baseFont.getLogicalName();
  String encoding = baseFont.getPDFEncoding();
  if (encoding != null) {
    encoding = "/" + encoding;
  }
  PDFFont type1 = new PDFFont(getNewObjNo(), 0, fontName, baseFontName, encoding);
  registerObj(type1);
  return type1;
}

private PDFFont createType1CustomFont(String fontName, Type1CustomFont baseFont)
{
  // Font, descriptor and font file take three consecutive numbers, which holds only because they
  // are registered in this order with nothing in between.
  int type1No    = getNewObjNo();
  int fontDescNo = type1No + 1;
  int fontFile2No= type1No + 2;

  PDFFont type1 = new PDFFont(type1No, 0, fontName,baseFont);
  registerObj(type1);

  PDFFontDesc fontDesc = new PDFFontDesc(fontDescNo, 0, baseFont);
  registerObj(fontDesc);

  PDFFontFile2 fontFile2 = new PDFFontFile2(fontFile2No, 0, baseFont.getPFBPath());
  registerObj(fontFile2);

  return type1;
}

/**
 * A non-embedded simple TrueType font with WinAnsiEncoding; the descriptor number is passed ahead
 * so the font dictionary can refer to it.
 */
private PDFFont createTrueTypeFont(String fontName, TrueTypeFont ttf)
{
  int ttfFontNo    = getNewObjNo();
  int fontDescNo   = ttfFontNo+1;

  String baseFontName = PDFFont.getPDFFontName(ttf);
  String encoding = "/WinAnsiEncoding";  

  PDFFont font = new PDFFont(ttfFontNo, 0, fontName, baseFontName, encoding, ttf, fontDescNo);
  registerObj(font);

  PDFFontDesc fontDesc = new PDFFontDesc(fontDescNo, 0, ttf);
  registerObj(fontDesc);
  
  return font;
}

/**
 * Builds five consecutive objects: Type0 font, CIDFontType2, descriptor, font file and ToUnicode
 * map, all sharing one PDFTTFSubset that collects the characters used so only their glyphs are
 * written.
 */
private PDFFont createCIDType2Font(String fontName, TrueTypeFont baseFont)
{
  int type0No      = getNewObjNo();
  int cidType2No   = type0No+1;
  int fontDescNo   = type0No+2;
  int fontFile2No  = type0No+3;
  int toUnicodeNo  = type0No+4;

  PDFTTFSubset sub = new PDFTTFSubset(baseFont, type0No);
  // The subset is not registered itself, so it gets the compression and security settings
  // directly.
  sub.doCompress(mProps.mDoCompress);
  sub.setSecurity(mSecurity);
  // '?' is added up front, so the subset always contains that glyph.
  sub.addChar('?');

  PDFFont type0 = new PDFFont(type0No, 0,fontName, sub);
  registerObj(type0);

  PDFFont cidType2 = new PDFFont(cidType2No, 0, sub);
  registerObj(cidType2);

  PDFFontDesc fontDesc = new PDFFontDesc(fontDescNo, 0, sub);
  registerObj(fontDesc);

  PDFFontFile2 fontFile2 = new PDFFontFile2(fontFile2No, 0, sub);
  registerObj(fontFile2);

  PDFToUnicode toUnicode = new PDFToUnicode(toUnicodeNo, 0, sub);
  registerObj(toUnicode);

  return type0;
}

/**
 * Numbers are laid out as font, encoding, char procs and cmap, then the optional missing-glyph
 * stream, then one stream per glyph. Starting at 20 with a missing glyph and three glyphs: font
 * 20, encoding 21, char procs 22, cmap 23, missing glyph 24, glyphs 25 to 27; the registration
 * order below must match.
 */
private PDFFont createType3Font(String fontName, Type3Font baseFont)
{
  int type3No      = getNewObjNo();
  int encodingNo   = type3No+1;
  int charProcNo   = encodingNo+1;
  int cmapNo       = charProcNo+1;
  int glyphStartNo = cmapNo+1;

  PDFStream mgStream = null;
  if (baseFont.hasMissingGlyph()) {
	mgStream = new PDFStream(glyphStartNo++, 0, 0);
  }

  PDFStream[] glyphs = new PDFStream[baseFont.getCommands().length];
  for (int i=0; i<glyphs.length; i++) {
    glyphs[i] = new PDFStream(glyphStartNo++, 0, 0);
  }

  PDFStream cmapStream = new PDFStream(cmapNo, 0, 0);

  PDFFont type3 = new PDFFont(type3No, 0, encodingNo, 0, charProcNo, 0, fontName, cmapStream, baseFont);
  // Fonts marked local are dropped from the font table by removeLocalFonts after each drawSVG
  // call.
  type3.setLocalFont(baseFont.isSVGFont());
  registerObj(type3);

  PDFFontEncoding encoding = new PDFFontEncoding(encodingNo, 0, baseFont.getSortedChars(), baseFont.hasMissingGlyph());
  registerObj(encoding);
  
  PDFFontCharProc charProc = new PDFFontCharProc
	(charProcNo, 0, baseFont.getWidths(), baseFont.getChars(), baseFont.getBBox(),
	 baseFont.getCommands(), baseFont.getFirstChar(), glyphs, 
     baseFont.getMissingGlyphCommand(), mgStream);
  registerObj(charProc);

  registerObj(cmapStream);

  if (mgStream != null) {
	registerObj(mgStream);
  }

  for (int i=0; i<glyphs.length; i++) {
    registerObj(glyphs[i]);
  }

  return type3;
}

private PDFFont createPDFFont(BaseFont baseFont, boolean doEmbedding)
{
  // Resource names run /F1, /F2 and so on; the counter is bumped before the type is checked.
  String fontName = "/F"+(++mPDFFontSize);
  PDFFont pdfFont = null;
  switch(baseFont.getFontType()) {
  case 0:
    pdfFont = createType1Font(fontName, (Type1Font)baseFont);
    break;
  case 1:
    // The same TrueType font becomes a CID font with a subset when embedded and a simple WinAnsi
    // font when not.
    if (doEmbedding) {
      pdfFont = createCIDType2Font(fontName, (TrueTypeFont)baseFont);
    } else {
      pdfFont = createTrueTypeFont(fontName, (TrueTypeFont)baseFont);
    }
    break;
  case 3:
    pdfFont = createType1CustomFont(fontName, (Type1CustomFont)baseFont);
    break;

  case 4:
    pdfFont = createType3Font(fontName, (Type3Font)baseFont);
    break;
  }
  return pdfFont;
}

private String getBaseFontHashKey(BaseFont baseFont, boolean doEmbedding)
{
  String embStr;
  if (doEmbedding) {
    embStr = "emb"; // embedded
  } else {
    embStr = "noemb"; // not embedded
  }
  // For example "1_emb_" followed by the font's full name; the same font embedded and not embedded
  // gives two keys and two PDF fonts.
  return baseFont.getFontType() + "_" + embStr + "_" + baseFont.getFullName();
}

private PDFFont getPDFFont(BaseFont baseFont, boolean doEmbedding)
{
  String key = getBaseFontHashKey(baseFont, doEmbedding);
  PDFFont pdfFont = (PDFFont)mPDFFonts.get(key);
  if (pdfFont == null) {
    pdfFont = createPDFFont(baseFont, doEmbedding);
    // Adds the font to whatever mResources currently is, which inside a pattern is the pattern's
    // own resource dictionary.
    mResources.addFont(pdfFont);
    mPDFFonts.put(key, pdfFont);
  }
  return pdfFont;
}

public void setFont(Font font)
{
  // Only records the font; the PDF font is chosen per run when text is drawn.
  mCurFont = font;
}

public Font getFont(String family, int style, float size)
{
  Font font = mFontFactory.getFont(family, style, size);
  // With smart-quote replacement on, the font gets the same char map that drawText applies, so
  // both agree on the characters used.
  if (mProps.mReplaceSmartQuotes) {
    font.setCharMap(mCharMap);
  }
  return font;
}

//
// XObject implementation
//
// Objects are registered as form XObject placeholders in the current
// stream and drawn later between startDrawObject() and endDrawObject().
//

private PDFFormXObject mCurrentFormXObject = null;
/**
 * Mode saved by startDrawObject and restored by endDrawObject.
 */
private int mCurrentMode = MODE_GRAPHICS;

/**
 * Page saved by startDrawObject; only one slot exists, so object drawings cannot be nested.
 */
private PDFPage         mSavedPage;

public boolean isObjectSupported()
{
  return true;
}

/**
 * 1. preserves certain area in the current stream for
 *    the drawing <br/>
 * 2. registers new PDFObject <br/>
 * 3. do not initialize the Object (PDFStream).
 *    mCurPage/mCurFont etc. are not changed here. .<br/>
 */
public int registerObject(String handle, Object[] pageObj)
{
  Vector pendingPages = new Vector(10);

  // The dummy takes this object number now so the page can reference it; startDrawObject later
  // appends the real form XObject under the same number.
  int objNo = getNewObjNo();

  PDFDummyObject dummy = new PDFDummyObject(objNo, 0);
  registerObj(dummy);
  dummy.setWritable(true);

  // remember the page holding the placeholder
  pageObj[0] = mCurPage;

  // add to XObject resources
  String fxoName = "/"+handle;
  mResources.addFormXObject(objNo, fxoName);

  // draw the object
  setMode(MODE_GRAPHICS);
  // The Do operator is placed now, so the object's content appears at this point in the page's
  // drawing order.
  mCurStream.appendL(fxoName+" Do");

  // we need to overwrite the current page for the while
  mCurPage.setPlaceHolder(true);

  return objNo;
}

/**
 * Redirects drawing into a new stream for the object registered under objNo, sized to the page
 * that holds its placeholder. Must be paired with endDrawObject.
 */
public void startDrawObject(String handle, Object[] pageObj, int objNo)
{
  // save current page
  // save current stream
  mSavedPage = mCurPage;
  mCurPage = (PDFPage)pageObj[0];

  // save current mode
  // draw to form XObject
  mCurrentMode = mMode;
  mMode = MODE_GRAPHICS;
  // Clearing the cached font forces the next text to emit Tf, since the new stream has no font
  // set.
  mCurPDFFont      = null;

  mCurrentFormXObject = new PDFFormXObject(objNo, 0, "/"+handle, mCurPage.getWidth(), mCurPage.getHeight(), "", null);
  initObj(mCurrentFormXObject);

  // Appends the form XObject under its existing number without taking a new one.
  mObjManager.renewObject(mCurrentFormXObject);

  mSavedStream = mCurStream;
  // This stream only buffers the content; it is never registered, and endDrawObject copies its
  // bytes into the form XObject.
  PDFStream stream = new PDFStream(objNo, 0, 0);
  mCurStream = stream;

  // initialize the style for the new stream
  printCurrentStyles();
}

public void endDrawObject()
{
  setMode(MODE_GRAPHICS);
  // Leaves text mode before the bytes are copied so the content does not end inside BT.
  mCurrentFormXObject.setData(mCurStream.getStreamAsBytes());

  mCurStream = mSavedStream;

  // Marked writable so the form XObject is written at the next flush.
  mCurrentFormXObject.setWritable(true);
  mCurrentFormXObject = null;
  mCurPDFFont      = null;
  mMode            = mCurrentMode;
  mCurPage = mSavedPage;
}

/**
 * One counter names both /GSn graphics states and /fxon form XObjects, so names stay unique across
 * both.
 */
private int mFxoNo = 0;
private PDFStream mSavedStream;

/**
 * Resources saved by createPattern; one slot, so patterns cannot be nested.
 */
private PDFResources mSavedResources;

/**
 * Creates a new ExtGState for each call, even for repeated opacity pairs, adds it to the current
 * resources and returns the "/GSn gs" operator that applies it.
 */
protected String createGraphState(
	float strokeOpacity,
	float fillOpacity)
{
	String gsName = "/GS"+(++mFxoNo);		
	PDFExtGState state = new PDFExtGState(getNewObjNo(), 0);
	state.setOpacity(fillOpacity);
	state.setStrokeOpacity(strokeOpacity);
	state.setName(gsName);
	registerObj(state);
	
	mResources.addExtGState(state);			
	return (gsName+" gs");
}

/**
 * Builds a page-sized transparency group whose own resources hold a new opacity state plus any
 * named patterns and shadings found in the main resources; names not found there are skipped. The
 * group's content is the gs operator followed by command, and the return value is the "/fxon Do"
 * operator that draws it.
 */
private String createFormXObject(
	float strokeOpacity,
	float fillOpacity,
	String command,
	Vector patterns,
	Vector shadings)
{
	String fxoName = "/fxo"+(++mFxoNo);
	String gsName = "/GS"+mFxoNo;
		
	PDFExtGState state = new PDFExtGState(getNewObjNo(), 0);
	state.setOpacity(fillOpacity);
	state.setStrokeOpacity(strokeOpacity);
	state.setName(gsName);
	registerObj(state);
		
	int objNo = getNewObjNo();
	
	PDFResources fxres = new PDFResources(objNo, 0);
	fxres.addExtGState(state);
	fxres.setForXObject(true);
	int i;
	for (i=0; i<patterns.size(); i++) {
		String patname = (String)patterns.elementAt(i);
		String patid = mResources.getPatternIDByName(patname);
		if(patid != null) {
		  fxres.addPattern(patid, patname);
		}		
	}
	
	for (i=0; i<shadings.size(); i++) {
		String shdname = (String)shadings.elementAt(i);
		String shdid = mResources.getShadingIDByName(shdname);
		if(shdid != null) {
		  fxres.addShading(shdid, shdname);
		}		
	}
	
	registerObj(fxres);
	
	objNo = getNewObjNo();
	String cmd = gsName  + " gs " + command;	
	PDFFormXObject fxobj = new PDFFormXObject(objNo, 0, fxoName, mCurPage.getWidth(), mCurPage.getHeight(), cmd, fxres);
	fxobj.setIsGroup(true);
	registerObj(fxobj);
	
	mResources.addFormXObject(fxobj);

	return (fxoName+" Do");
}

/**
 * Registers the pattern and its resources, then redirects mCurStream and mResources into them, so
 * everything drawn until finalizePattern, including fonts and images, goes into the pattern. The
 * stream shares the pattern's number but is only a buffer and is never registered.
 */
private PDFPattern createPattern(String patternName, float width, float height, String tm)
{	
	int resNo = getNewObjNo(); 
	PDFResources patres = new PDFResources(resNo, 0);
	registerObj(patres);	
	
	int patternNo = getNewObjNo();
		
	PDFPattern pattern = new PDFPattern(patternNo, 0, patternName, width, height, patres, tm);
	registerObj(pattern);	
	mResources.addPattern(pattern);
	
	PDFStream stream = new PDFStream(patternNo, 0, 0);
	mSavedStream = mCurStream;
	mSavedResources = mResources;
	
	mCurStream = stream;
	mResources = patres;
	
	return pattern;
}

private void finalizePattern(PDFPattern pattern)
{			
	// Copies the buffered content into the pattern and restores the page stream and shared
	// resources.
	pattern.setData(mCurStream.getStreamAsBytes());
	mCurStream = mSavedStream;
	mResources = mSavedResources;
	pattern.setWritable(true);		
}

/**
 * Interpolates linearly (exponent 1) from the first three start color components to the first
 * three end ones over the domain 0..1. The parameters arrive as x1, x2, y1, y2, but the shading
 * coordinates are written as x1, y1, x2, y2.
 */
private void createAxialShading(
	String shadeName,
	double[] startColor,
	double[] endColor,
    double x1, 
    double x2,    
    double y1,
    double y2,
    boolean startExtend,
    boolean endExtend)
{
	int funcNo = getNewObjNo();
	PDFExpInterpolationFunction func = new PDFExpInterpolationFunction(
				funcNo, 0, new float[] {0, 1}, null, 
				new float[] {(float)startColor[0], (float)startColor[1], (float)startColor[2]},
                new float[] {(float)endColor[0], (float)endColor[1], (float)endColor[2]},
				1
	);	
	// The function is registered first so the shading can refer to it by number.
	registerObj(func);
	
	int shadeNo = getNewObjNo();
	PDFAxialShading shading = new PDFAxialShading(shadeNo, 0, func, 
						      new float[] {0, 1}, 
						      new float[] {(float)x1, (float)y1, (float)x2, (float)y2}, 
						      new boolean[] {startExtend, endExtend});
	registerObj(shading);
	mResources.addShading(shading.getIDString(), shadeName);
}

/**
 * Same function as the axial case; the circles are written as x0, y0, r0, x1, y1, r1.
 */
private void createRadialShading(
	String shadeName,
	double[] startColor,
	double[] endColor,	
	double x0, 
	double y0, 
	double r0,
    double x1,
    double y1,
	double r1,
    boolean startExtend,
    boolean endExtend)
{
	int funcNo = getNewObjNo();
	PDFExpInterpolationFunction func = new PDFExpInterpolationFunction(
				funcNo, 0, new float[] {0, 1}, null, 
				new float[] {(float)startColor[0], (float)startColor[1], (float)startColor[2]},
                new float[] {(float)endColor[0], (float)endColor[1], (float)endColor[2]},
				1
	);	
	registerObj(func);
	
	int shadeNo = getNewObjNo();
	PDFRadialShading shading = new PDFRadialShading(shadeNo, 0, func, 
                                                    new float[] {0, 1},
                                                    new float[] {(float)x0, (float)y0, (float)r0, (float)x1, (float)y1, (float)r1}, 
                                                    new boolean[] {startExtend, endExtend});
	registerObj(shading);
	mResources.addShading(shading.getIDString(), shadeName);
}

// svg image cache
private Hashtable mCachedSVGImages = new Hashtable(10);

/**
 * Cache of image references keyed by the SVG image's uid, lasting for the generator's lifetime
 * rather than one document.
 */
private ImageReference getCachedImage(
	String uid)
{
	return (ImageReference)(mCachedSVGImages.get(uid));
}

/**
 * The first reference stored for a uid is kept; later ones are ignored.
 */
private void cacheImage(
	String uid,
	ImageReference ref)
{
	if (!mCachedSVGImages.containsKey(uid)) {
		mCachedSVGImages.put(uid, ref);
	}
}

// SVG delayed commands
private Vector mDelayedCommands = new Vector(10);
/**
 * Parallel to mDelayedCommands, holding each group's z-order so both vectors stay sorted the same
 * way.
 */
private Vector mDelayedCommandZOrders = new Vector(10);
/**
 * Horizontal scaling and skew written by setTextPosition's unrotated matrix; drawSVGText sets them
 * for one text run.
 */
private float mCurTextHScaling = 1f;
private float mCurTextSkewing = 0f;

/**
 * Inserts a new command group so the z-orders stay ascending; equal values go after existing ones.
 * With orders [1, 3], a new 3 goes to index 2 and a new 2 to index 1.
 */
private Vector newDelayedCommand(
	int zorder)
{
    Vector cmd  = new Vector(20);
	boolean inserted = false;
	int i = 0;
	for (i=0; i<mDelayedCommandZOrders.size(); i++) {			
		if (zorder < ((Integer)mDelayedCommandZOrders.elementAt(i)).intValue()) { 
			break;
		}
	}
	mDelayedCommandZOrders.insertElementAt(new Integer(zorder), i);
	mDelayedCommands.insertElementAt(cmd, i);
    return cmd;
}

/**
 * Counts drawSVG calls and is passed as _INFO_COUNT; it is never reset.
 */
private int mSVGCount = 0;
public void drawSVG(
  float  x,
  float  y,
  float  width,
  float  height,
  String svg)
{
  // Requires a current page, whose size and coordinate system are passed to the transcoder.
  if (mCurStream == null || svg == null) {
    return;
  }
  
  Properties props = new Properties();
  mProps.getProperties(props);
  props.put("_INFO_COUNT", new Integer(mSVGCount++));
  SVGPDFInfo info = new SVGPDFInfo(this, mCurPage.getWidth(), mCurPage.getHeight(), 
                                   x, y, width, height, mCoordinateSystem != ORIGIN_LEFT_BOTTOM, 
                                   mLocale, props);
   
  // An empty string returns after the counter has already been used.
  if(svg.length() == 0)	
	return;
  
  //add namespaces if missing
  int i = svg.indexOf("<svg");
  
  // i now points at the ">" closing the opening svg tag, and missing attributes are inserted just
  // before it.
  if(i >= 0)
  	  i = svg.indexOf(">", i);
  
  // These searches cover the whole text; a match after i lies in a later element, so it does not
  // count as declared on the svg element.
  int j = svg.indexOf("xmlns:xlink");
  int k = svg.indexOf("xmlns:xdofo");
  int l = svg.indexOf("xmlns=");
  
  if(i >= 0)
  {
  	  StringBuffer sb = new StringBuffer(svg.length() + 100);
  	  sb.append(svg.substring(0, i));
  	  
  	  //if xlins:xlink namespace is missing or defined after the svg element, add it
  	  if(j < 0 || j > i)
  	  	  sb.append(" xmlns:xlink=\"http://www.w3.org/1999/xlink\"");
  	  //if xdofo extension namespace is missing or defined after the svg element, add it
  	  if(k < 0 || k > i)
  	  	  sb.append(" xmlns:xdofo=\"http://xmlns.oracle.com/oxp/fo/extensions\"");
  	  //if svg namespace is missing or defined after the svg element, add it
  	  if(l < 0 || l > i)
  	  	  sb.append(" xmlns=\"http://www.w3.org/2000/svg\"");
  	  //if the width attribute is missing or defined after the svg element, add it
  	  int w = svg.indexOf("width=");
  	  // Converts points to pixels at 96/72, so a width of 300 points is written as 400.0.
  	  if(w < 0 || w > i)
  	  	 sb.append(" width=\"" + width * 96f / 72f + "\"");
  	  //if the height attribute is missing or defined after the svg element, add it
	  int h = svg.indexOf("height=");
	  if(h < 0 || h > i)
		 sb.append(" height=\"" + height * 96f / 72f + "\""); 	   
	  //append the rest
	  sb.append(svg.substring(i, svg.length()));
	  
	  svg = sb.toString();
  }
  
  // The transcoder returns a vector of PDF command strings, command objects and directives that
  // drawSVGObjects interprets.
  Vector cmds = SVGTranscoder.transcode(
	new StringReader(svg), info
  );

  // hasEscape is true here so "#ds"/"#de" directives start and end delayed groups.
  drawSVGObjects(cmds, true);
  
  // remove local fonts after SVG is drawn
  removeLocalFonts();
}

/*
 * removes local fonts after SVG is drawn
 */
private void removeLocalFonts()
{
  Enumeration enu = mPDFFonts.keys();
  while (enu.hasMoreElements()) {
    String k = (String)enu.nextElement();
    if (((PDFFont)mPDFFonts.get(k)).isLocalFont()) {
      mPDFFonts.remove(k);
    }
  }  
}

/**
 * Draws the queued groups in ascending z-order with directives ignored, then empties both vectors;
 * called by closePage, so this content follows all other content on the page.
 */
private void drawDelayedSVG()
{
	for (int i=0; i<mDelayedCommands.size(); i++) {			
		drawSVGObjects((Vector)mDelayedCommands.elementAt(i), false);
	}
		
	mDelayedCommands.removeAllElements();
	mDelayedCommandZOrders.removeAllElements();
}

private Vector drawSVGString(
	String cmd,
	boolean hasEscape,
	Vector currentDelayedCommand)
{
  // Strings starting with "#" are directives: "#ds:<n>" opens a delayed group with z-order n,
  // parsed after the ":", so "#ds:5" gives 5; "#de" closes it. The returned group receives the
  // following commands.
  if (cmd.startsWith("#"))
  {
	if (!hasEscape)
	{
        // directives are ignored without escape handling
	}
	else
	{
      String directive = cmd;
      if (directive.startsWith("#ds"))
      {
	    int zorder = Integer.parseInt(directive.substring(directive.indexOf(":") + 1, directive.length()));   
        currentDelayedCommand = newDelayedCommand(zorder);
      }
      else if (directive.startsWith("#de"))
      {
        currentDelayedCommand = null;
      }
	}
  }
  else
  {
	// Inside an open group, command strings are queued; otherwise they go straight to the stream.
	if (currentDelayedCommand != null)
	{	  
      currentDelayedCommand.addElement(cmd);
	}
	else
	{
      mCurStream.appendL(cmd.toString());
	}
  }
  return currentDelayedCommand;
}

private void drawSVGCommand(
	PDFDrawingString str)
{
	// Any opacity below 1 writes a new graphics state before the drawing commands.
	if (str.getStrokeOpacity() < 1 || str.getFillOpacity() < 1) {
		mCurStream.appendL(
			createGraphState(
				str.getStrokeOpacity(), 
				str.getFillOpacity()
		));
	}
	mCurStream.appendL(str.getCommands());
}

private void drawSVGLink(
	PDFLinkString link)
{
	String uri = link.getLink();
	// "#id" links go to a named destination in the document, without named-destination
	// registration; anything else becomes a URI link.
	if (uri.startsWith("#")) {
		// internal link
		setLinkSrc(uri.substring(1, uri.length()), 
				   (float)link.getX1(), (float)link.getY1(), 
				   (float)link.getWidth(), (float)link.getHeight(), 
				   0);
	} else {
		// external link
		setLinkURI((float)link.getX1(), (float)link.getY1(), 
				   (float)link.getWidth(), (float)link.getHeight(), 
				   uri);
	}
}

/**
 * Draws one SVG text run in its own text object with its transform, color and font, then returns
 * to graphics mode.
 */
private void drawSVGText(
	PDFTextString str)
{
	setMode(MODE_TEXT);
	
	String transform = str.getTransform();
	
	if (str.getStrokeOpacity() < 1 || str.getFillOpacity() < 1)
	{
		mCurStream.appendL(
			createGraphState(
				str.getStrokeOpacity(),
				str.getFillOpacity()
		));
	}
	if (transform != null)
	{
		mCurStream.appendL(transform);
	}
	mCurStream.appendL(str.getColorString());
														
  	Font font = str.getFont();
    int mode = str.getMode();
    boolean isTrueType = (font.getBaseFont().getFontType() == 1);
    // Mode 2 (fill and stroke) simulates bold for a TrueType font that is not bold: the fill color
    // string is repeated as a stroke color by replacing " rg" with " RG", so "1 0 0 rg" also
    // writes "1 0 0 RG". For other fonts the mode falls back to 0.
    if (mode == 2) {
      if (isTrueType && !((TrueTypeFont)font.getBaseFont()).isBoldFont()) { // simulate bold
        String cs = str.getColorString();
        int idx = cs.indexOf(" rg");
        cs = cs.substring(0, idx)+" RG"+cs.substring(idx+3, cs.length());
        mCurStream.appendL(cs);
      } else {
	    mode = 0;
      }  
	}
	
    float savedScaling = mCurTextHScaling;
    mCurTextHScaling = str.getHScaling();
   	// Style bit 2 on a TrueType font that is not italic simulates italic by skewing the text
   	// matrix by 0.3.
   	if (((str.getStyle()&2) > 0) && isTrueType && !((TrueTypeFont)font.getBaseFont()).isItalicFont()) {
   	  mCurTextSkewing = 0.3f;
   	}
   	setTextPosition((float)str.getX(), (float)str.getY(), (float)str.getAngle());
   	setFont(font);
   	// Cleared so the first run emits Tf in this new text object.
   	mCurPDFFont = null;
	if (mode == 2) {
		mCurStream.appendL("2 Tr");
	}
	drawText(str.getText(), false);
	if (mode == 2) {
		mCurStream.appendL("0 Tr");
	}
	// Scaling and skew apply only to this run; later setTextPosition calls write the plain matrix
	// again.
	mCurTextHScaling = savedScaling;
	mCurTextSkewing = 0f;
		
	setMode(MODE_GRAPHICS);
}

private void drawSVGImage(
	PDFSVGImage svgImage,
	PDFPatternString currentPatternString,
	PDFPattern currentPattern)
{
	// Inside a pattern the image is decoded with the pattern's mask colors and drawn at the
	// pattern's size from the origin.
	if (currentPattern != null)
	{
		// fx:mask cased image			
		drawImage((float)svgImage.getX(), (float)svgImage.getY(),
					(float)svgImage.getW(), (float)svgImage.getH(),
					getImage(svgImage.getData(), currentPatternString.getMaskColors()), true,
					(float)currentPattern.getWidth(), (float)currentPattern.getHeight());
	} else {
		// normal image, with cache
		String uid = svgImage.getUid();
		ImageReference ref = null;
		
		// Images with a uid are cached so repeated references reuse one image object; embedded
		// data takes precedence over the URI.
		if (uid != null)
		{
			ref = getCachedImage(uid);
			if (ref == null)
			{
				if (svgImage.getData() != null) {
					ref = (ImageReference)getImage(svgImage.getData());
				} else {
					ref = (ImageReference)getImage(svgImage.getUri());
				}
				cacheImage(uid, ref);
			}
		}
		else
		{
			if (svgImage.getData() != null) {
				ref = (ImageReference)getImage(svgImage.getData());
			} else {
				ref = (ImageReference)getImage(svgImage.getUri());
			}
		}

		drawImage((float)svgImage.getX(), (float)svgImage.getY(), 
					(float)svgImage.getW(), (float)svgImage.getH(),
					ref,false,
					(float)svgImage.getW(), (float)svgImage.getH());
	}
}

private void drawSVGGradient(
	PDFGradientString gradient)
{		
  // Type 2 is linear and type 3 radial; other types are ignored. The shading is registered under
  // its name so later commands can refer to it.
  switch(gradient.getGradientType())
  {
	case 2:
	{
	  // linear gradient
	  createAxialShading(gradient.getName(),						
						 gradient.getStartColor().getColorAsArray(),
						 gradient.getEndColor().getColorAsArray(),
						 gradient.getX1(), gradient.getX2(),
						 gradient.getY1(), gradient.getY2(),
						 gradient.getStartExtend(), gradient.getEndExtend());					
	    break;
	  }	
	case 3:
	  {
	  	// radial gradient
	    createRadialShading(gradient.getName(),		
						    gradient.getStartColor().getColorAsArray(),
						    gradient.getEndColor().getColorAsArray(),
						    gradient.getX1(), gradient.getY1(), gradient.getR1(),
						    gradient.getX2(), gradient.getY2(), gradient.getR2(),
						    gradient.getStartExtend(), gradient.getEndExtend());
	    break;
	  }
  }
}

private void drawSVGObjects(
	Vector objects,
	boolean hasEscape)
{
	drawSVGObjects(objects, hasEscape, null);
}

/**
 * Interprets the transcoded commands in order, either drawing them now or queuing them in a
 * delayed group. The cached PDF font is saved and restored around the drawing.
 */
private void drawSVGObjects(
	Vector objects,
	boolean hasEscape,
	Vector delayCommands)
{	
  	// save current pdf font
  	PDFFont savedFont = mCurPDFFont;

	PDFPattern currentPattern = null;		
	PDFPatternString currentPatternString = null;
  	Vector currentDelayedCommand  = delayCommands;

  	setMode(MODE_GRAPHICS);
  			
  	if (objects == null)
	{
	  return;
    }
	
    for (int i = 0; i < objects.size(); i++)
	{
	  Object cmd = objects.elementAt(i);
	
	  if (cmd instanceof SVGText) {
	    // Text nodes hold their own transcoded commands, drawn recursively with the current
	    // delayed group.
	    drawSVGObjects(((SVGText)cmd).getRealTranscodedObject(), hasEscape, currentDelayedCommand);
	  }  else if (cmd instanceof String) {										
	    currentDelayedCommand = drawSVGString((String)cmd, hasEscape, currentDelayedCommand);
	  } else if (currentDelayedCommand != null) {				
	    currentDelayedCommand.addElement(cmd);
	  } else {																											
	    if (cmd instanceof PDFCommandString) {
	      int type = ((PDFCommandString)cmd).getType();
	      switch(type)
	      {
	        // SVG drawing commands
	        case 1:
	          drawSVGCommand((PDFDrawingString)cmd);
	          break;	
	        // SVG text
	        case 2:
	          drawSVGText((PDFTextString)cmd);
	          break;
	        // SVG embedded image
	        case 3:				
				drawSVGImage((PDFSVGImage)cmd, currentPatternString, currentPattern);
				break;
	          // SVG pattern (fx:mask)				        	  					
	        case 4:				        
	          currentPatternString = (PDFPatternString)cmd;
		
	          // Status 1 opens a pattern and redirects drawing into it; status 2 closes the open
	          // one and restores page drawing.
	          if (currentPatternString.getStatus() == 1)
				{				          
	          	currentPattern = createPattern(
					currentPatternString.getName(),
					(float)currentPatternString.getWidth(),
					(float)currentPatternString.getHeight(),
					currentPatternString.getTransform()
	          	);
			}
			else if (currentPatternString.getStatus() == 2)
			{
				if (currentPattern != null) {					  						
				  finalizePattern(currentPattern);				
				  currentPattern = null;
				  currentPatternString = null;
				}  					
	        }				      
			break;		
	        // SVG gradient (linear and raial)				
	        case 5:				
	          drawSVGGradient((PDFGradientString)cmd);
				break;		
	        // SVG link				
	        case 6:
		      	drawSVGLink((PDFLinkString)cmd);
		      	break;
	        // SVG type3 font
	        case 7:				
		      {
		        PDFType3SVGFont font = (PDFType3SVGFont)cmd;
			    // Registers the SVG's Type3 font with the factory so text drawn later can resolve
			    // to it.
			    mFontFactory.registerType3Font(font);
		      }
	        default:
	      }
        }
	  }
	}
	
	// restore pdf font
	mCurPDFFont = savedFont;
}

/**
 * Embeds SWF bytes as a chain of objects: data stream, file specification named "<objNo>.swf",
 * media clip, rendition, action, appearance XObject and annotation, then attaches the annotation
 * to the current page. The action is held back as not writable until setAnnotation links it to the
 * annotation.
 */
public void drawFlash(
  float x,
  float y,
  float width,
  float height,
  byte[] swf)
{
  int objNo = getNewObjNo();
  FlashStream s = new FlashStream(objNo, 0, swf);
  s.setWritable(true);
  registerObj(s);

  String filename = ""+s.getObjNo()+".swf";
  objNo = getNewObjNo();
  FlashFilespec filespec = new FlashFilespec(objNo, 0, s, filename);
  filespec.setWritable(true);
  registerObj(filespec);

  objNo = getNewObjNo();
  FlashMediaClip mediaClip = new FlashMediaClip(objNo, 0, filespec, filename);
  mediaClip.setWritable(true);
  registerObj(mediaClip);

  objNo = getNewObjNo();
  FlashRendition rendition = new FlashRendition(objNo, 0, mediaClip, filename);
  rendition.setWritable(true);
  registerObj(rendition);

  objNo = getNewObjNo();
  FlashAction action = new FlashAction(objNo, 0, rendition);
  action.setWritable(false);
  registerObj(action);

  float[] bbox = new float[4];
  bbox[0] = 0;
  bbox[1] = 0;
  bbox[2] = width;
  bbox[3] = height;
  objNo = getNewObjNo();
  FlashXObject xobject = new FlashXObject(objNo, 0, bbox);
  xobject.setWritable(true);
  registerObj(xobject);

  float[] rect = new float[4];
  rect[0] = x;
  // Both edges pass through transY: on a 792-point page with top-left origin, y = 100 and height
  // 50 give 692 and 642.
  rect[1] = transY(y);
  rect[2] = x+width;
  rect[3] = transY(y+height);
  objNo = getNewObjNo();
  FlashAnnot annot = new FlashAnnot(objNo, 0, mCurPage, xobject, action, filename, rect);
  annot.setWritable(true);
  registerObj(annot);

  action.setAnnotation(annot);
  action.setWritable(true);
  mCurPage.addAnnot(annot);
}

public void drawImage(
  float x,
  float y,
  float width,
  float height,
  Image image)
{
	// A normal drawing uses the image size as the pattern size too.
	drawImage(x, y, width, height, image, false, (float)width, (float)height);
}

/**
 * Draws inside a q/Q pair so the scaling matrix does not leak: a 100 by 50 image at (10, 20) in
 * bottom-left coordinates gives "q 100 0 0 50 10 20 cm /Im0 Do Q", since an image fills the unit
 * square. Inside a pattern it scales to the pattern size at the origin without q/Q.
 */
protected ImageReference drawImage(
  float x,
  float y,
  float width,
  float height,
  Image image,
  boolean inPattern,
  float twidth,
  float theight)
{
  if (mCurStream == null || image == null) return null;
  setMode(MODE_GRAPHICS);

  // The argument must be an ImageReference; any other Image type throws ClassCastException here.
  ImageReference ref = (ImageReference)image;
  String imageName = ref.getName();

  if (imageName != null) {
  	if (!inPattern) 
  	{
  		if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    		appendStream("q ? 0 0 ? ? ? cm "+imageName+" Do Q", width, height, (float)x, (float)y);
  		} else {
    		appendStream("q ? 0 0 ? ? ? cm "+imageName+" Do Q", width, height, (float)x, transY(y) - height);
  		}    		
    } 
  	else 
  	{
    	appendStream("? 0 0 ? 0 0 cm "+imageName+" Do", twidth, theight);
  	}
    return ref;
  } 

  Logger.log("drawImage: wrong Image object is specified.", 5);
  return null;
}

private ImageReference createPDFImageReference(
  String url,
  byte[] data)
{
	return createPDFImageReference(url, data, null);
}

/**
 * Decodes the image from data when given, otherwise from the URI, and returns null when loading
 * fails. The resource name uses the current table size, and callers add the entry afterwards, so
 * each stored image gets the next /Im number.
 */
private ImageReference createPDFImageReference(
  String uri,
  byte[] data,
  int[] maskColors)
{
  String imageName = "/Im"+mImageReferences.size();
  ImageReader im  = new ImageReader();
  boolean ret;
  if (data == null) {
    ret = im.load(uri);
  } else {
    ret = im.load(data, maskColors);
  }
  if (!ret) {
    return null;
  }

  int format = im.getFormat(); 

  PDFImage pdfImage = new PDFImage(getNewObjNo(), 0, imageName, im.getWidth(), im.getHeight(), format);
  pdfImage.setTransparentColors(im.getTransparentColors());
  registerObj(pdfImage);
  // Added to whatever mResources currently is, which inside a pattern is the pattern's resource
  // dictionary.
  mResources.addImage(pdfImage);
  
  switch(format){
    // Format 0 keeps the encoded bytes for DCT decoding; other formats are stored as decoded gray
    // or RGB data by component count.
    case 0:
      pdfImage.setDCTData(im.getBytes(), im.getNumberOfComponents());
      break;
    default:
      if (im.getNumberOfComponents() == 1) { // GRAY image
        pdfImage.setGrayData(im.getGrayData());
      } else {
        pdfImage.setRGBData(im.getRGBData());
      }
      break;
  }
  
  ImageReference imageRef = new ImageReference(uri, format, im.getWidth(), im.getHeight(),
                                               im.getXResolution(), im.getYResolution(),
                                               pdfImage);
  
  // Marked writable at once, so the image is written at the next page close.
  pdfImage.setWritable(true);  
  return imageRef;
}

/**
 * Loads the image from the given URI.
 * return null if the image is not found.
 *
 */
public Image getImage(
  String uri)
{
  // fast return.
  if (uri == null) {
    Logger.log("getImage(): Null uri specified.", 5);
    return null;
  }
  // Loads each URI once. A failed load is stored as MISSING_IMAGE, so later calls return null
  // without trying again.
  Image imageRef = (Image)mImageReferences.get(uri);

  if (imageRef == null) {
    imageRef = createPDFImageReference(uri, null);
	if (imageRef == null) {
      Logger.log("Failed to load the image: "+uri, 5);
      mImageReferences.put(uri, NullImage.MISSING_IMAGE);
    } else {
      mImageReferences.put(uri, imageRef);
    }
  } else if (imageRef == NullImage.MISSING_IMAGE) {
    imageRef = null;
  }
  return imageRef;
}

public Image getImage(
  byte[] data)
{
	return getImage(data, null);
}

private Image getImage(
  byte[] data,
  int[] maskColors)
{
  // Every call creates a new image object under "memory@<n>", with no reuse for identical data.
  String uri = "memory@"+mImageReferences.size();

  ImageReference imageRef = createPDFImageReference(uri, data, maskColors);
  if (imageRef == null) {
    Logger.log("Failed to load the image: "+uri, 5);
    return null;
  }
  mImageReferences.put(uri, imageRef);
  return imageRef;
}

public void setLinkDest(
  String linkID,
  float  x,
  float  y,
  int    usePdfNamedDest)
{
  // Records the current page and position; y goes through transY.
  PDFLinkDest dest = createLinkDest(linkID, usePdfNamedDest);
  dest.setDest(mCurPage, x, transY(y));
}

public void setLinkSrc(
  String linkID,
  float  x,
  float  y,
  float  width,
  float  height,
  int    usePdfNamedDest)
{
  float nx, ny;
  // The rectangle is stored by its bottom-left corner, so a top-left y is converted to the
  // rectangle's bottom edge.
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    nx = (float)x;
    ny = (float)y;
  } else {
    nx = (float)x;
    ny = (float)transY(y) - height;
  }
  
  PDFLinkDest dest = createLinkDest(linkID, usePdfNamedDest);
  PDFLinkSrc  src  = new PDFLinkSrc(getNewObjNo(), 0, nx, ny, width, height, dest);
  registerObj(src);
  mCurPage.addAnnot(src);
  // The annotation is marked writable at once and is flushed with the page.
  src.setWritable(true);
}

public void setLinkURI(
  float   x,
  float   y,
  float   width,
  float   height,
  String  uri)
{
  float nx, ny;
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    nx = (float)x;
    ny = (float)y;
  } else {
    nx = (float)x;
    ny = (float)transY(y) - height;
  }
  
  PDFLinkURI linkURI = new PDFLinkURI(getNewObjNo(), 0, nx, ny, width, height, uri);
  registerObj(linkURI);
  mCurPage.addAnnot(linkURI);
  linkURI.setWritable(true);
}

/**
 * Clears the two lowest bits and ORs in a fixed mask chosen by revision. For example 0x0F at
 * revision 3 becomes 0x0C, then 0xfffff0cc.
 */
private int checkPermissions(int permissions, int revision)
{
	permissions &= ~3;
	if (revision == 2) {
		permissions |= 0xffffffc0;
	} else {	
		permissions |= 0xfffff0c0;
	}
	return permissions;
}

private void createSecurityObjects()
{
  String  userPass      = mProps.mUserPass;
  String  ownerPass     = mProps.mOwnerPass;
  int     permissions   = mProps.getPermissions();
  byte[]  fileID        = mFileID;

  int     revision;
  int     keyLen;
  int algorithm;

  // Levels map to revision 2 with 40-bit RC4, revision 3 with 128-bit RC4, and revision 4 with
  // 128-bit AES; any other level is logged and treated as level 0.
  switch(mProps.mEncryptionLevel){
    case 0:
      revision = 2;
      keyLen = 40;
      algorithm = PDFStandardSecurity.ALGORITHM_RC4;
      break;
    case 1:
      revision = 3;
      keyLen = 128;
      algorithm = PDFStandardSecurity.ALGORITHM_RC4;
      break;
    case 2:
      revision = 4;
      keyLen = 128;
      algorithm = PDFStandardSecurity.ALGORITHM_AES;
           break;
    default:
      Logger.log("Unsupported encryption level", 5);
      revision = 2;
      keyLen = 40;
      algorithm = PDFStandardSecurity.ALGORITHM_RC4;
      break;
  }

  permissions = checkPermissions(permissions, revision);

  mProps.mDoEncrypt = true;

  // The security handler exists before the encrypt object is registered, so initObj attaches it to
  // that object too.
  mSecurity  = new PDFStandardSecurity(userPass, ownerPass, fileID, revision, permissions, keyLen, true, algorithm);
  mPDFEncrypt = new PDFEncrypt(getNewObjNo(), 0, mSecurity, mProps.mEncryptionLevel);
  registerObj(mPDFEncrypt);
}

public void endClip()
{
  // Only pops when a clip is open, and pops one level per call.
  if (mClipNestingCount <= 0) return;
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  mCurStream.appendL("Q");
  mClipNestingCount--;
  // Q restores the state from before startClip, so the cached styles are written again to match
  // the cache.
  printCurrentStyles();
}

public void startClip(float x, float y, float width, float height)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
    // q saves the state before clipping so endClip can remove the clip; "W n" sets the clip
    // without painting the rectangle.
    appendStream("q ? ? ? ? re W n",
		 x, y, width, height);
  } else {
    appendStream("q ? ? ? ? re W n",
		 x, transY(y) - height, width, height);
  }
  mClipNestingCount++;
}

public void setDashPattern(int[] dashArray, int dashPhase)
{
  if (mCurStream == null) return;
  setMode(MODE_GRAPHICS);
  // Dash lengths scale with the line width, using 0.5 when the width is below 0.1 or unset. With
  // width 2, array {3, 1} and phase 0 the output is "[6 2 ] 0 d".
  float width = mCurLineWidth;
  if (width < 0.1f) {
    width = 0.5f;
  }
  String arrayString = "";
  appendStream("[");
  if (dashArray != null) { 
    for (int i = 0; i < dashArray.length; i++) {
      float tmp = width * dashArray[i];
      appendStream("? ", tmp);
    }
  }
  float tmp = width * dashPhase;
  appendStream("] ? d", tmp);
}

public void newOutline(
  String thisID,
  String parentID,
  String title,
  int    titleStyle,
  int    titleColor,
  String internalLink,
  String externalLink,
  int    showContent,
  int usePdfNamedDest)
{
  // The root outline is created on the first call and attached to the catalog.
  if (mRootOutline == null) {
    mRootOutline = new PDFOutline(getNewObjNo(), 0, null, null, null, null);
    registerObj(mRootOutline);
    mRoot.addOutline(mRootOutline);
  }
  PDFLinkDest dest = null;
  if (internalLink!= null && internalLink.length() > 0) {
    dest = createLinkDest(internalLink, usePdfNamedDest);
  }
  PDFOutline outlineParent = null;
  // An empty or null parent ID attaches the entry to the root; a parent ID that is not registered
  // yet yields a null parent, so parents must be created before their children.
  if (parentID != null && parentID.length() > 0) {
    outlineParent = (PDFOutline)mOutlines.get(parentID);
  } else {
    outlineParent = mRootOutline;
  }
  PDFOutline outline = new PDFOutline(getNewObjNo(), 0, title, dest, externalLink, outlineParent);
  registerObj(outline);
  mOutlines.put(thisID, outline);
  outline.setShowContent(showContent);
  outline.setFontStyle(titleStyle);
  outline.setTitleColor(titleColor);
}

public void startRotation(
  float angle,
  float centerX,
  float centerY,
  float moveX,
  float moveY)
{
	if (mCurStream == null) return;
	setMode(MODE_GRAPHICS);

	// Converts degrees to radians; for 90 degrees cos is about 6e-17, which f2b writes as 0,
	// giving "0 1 -1 0 0 0 cm".
	double radAngle = Math.PI*angle/180.0f;	
	float a = (float)Math.cos(radAngle);
	float b = (float)Math.sin(radAngle);
	float c = -b;
	float d = a;
	float e = centerX;
	float dx = moveX;
	float f = transY(centerY);
	float dy;

	if (mCoordinateSystem == ORIGIN_LEFT_BOTTOM) {
  		dy = moveY;
	} else {
  		// In top-left coordinates the y axis is flipped, so the vertical move is negated.
  		dy = -moveY;
	}
		
	// The matrices translate by the move, shift to the center, rotate, then shift back, which
	// rotates about the center. q saves the state for endRotation.
	appendStream("q");
	appendStream("1 0 0 1 ? ? cm", dx, dy);
	appendStream("1 0 0 1 ? ? cm", e, f);
	appendStream("? ? ? ? 0 0 cm", a, b, c, d);
	appendStream("1 0 0 1 ? ? cm", -e, -f);
}

public void endRotation()
{
	if (mCurStream == null) return;
	setMode(MODE_GRAPHICS);
	// Pops the state pushed by startRotation, then writes the cached styles again to match.
	appendStream("Q");
	printCurrentStyles();
}

public int getTotalPageNumber()
{
	return mTotalPageNum;	
}

//
// ObjectManager
// 1. holds object as LinkedList 2. offset of the objects
// 3. write objects into stream
//
static class ObjectManager {
  /**
   * Number that the next addObject call assigns; it starts at 1 because the root node takes 0.
   */
  private int mTotal;
  /**
   * Root is a sentinel that holds no object and is never written; mTail is the last node still
   * waiting to be written.
   */
  private LinkedObject mRoot;
  private LinkedObject mTail;
  private XRef mXRef;
  private OutputStream mOut;

  public ObjectManager(XRef xref, OutputStream out) {
    // The sentinel takes number 0, so the first real object gets 1.
    mRoot = mTail = new LinkedObject(null, mTotal++); // start from 1
    mXRef = xref;
    mOut  = out;
  }

  public int getTotal() {
    return mTotal;
  }

  /**
   * not initializing objects nor not dealing with encryption.
   * objects should be inited in advance and after the object is
   * added, it won't be initialized
   *
   */
  public int addObject(PDFObject obj) {
    LinkedObject newTail = new LinkedObject(obj, mTotal);
    mTail.mNext = newTail;
    mTail = newTail;
    return mTotal++;
  }

  // appends an object that already has an object number
  public void renewObject(PDFObject obj) {
    LinkedObject newTail = new LinkedObject(obj, obj.getObjNo());
    mTail.mNext = newTail;
    mTail = newTail;
  }

  /**
   * write all objects to the stream
   * XRef entries are written by calling mXRef.set()
   */
  public long writeAll(long offset) {
    return write(offset, true);
  }

  /**
   * write writable objects to the stream
   * XRef entries are written by calling mXRef.set()
   */
  public long writeWritable(long offset) {
    return write(offset, false);
  }

  /**
   * Writes each eligible object at the running offset, recording that offset in the xref first.
   * With force set, every object is written; otherwise only writable ones. Written objects are
   * dropped from the list, so each is written at most once.
   */
  private long write(long offset, boolean force) {
    try {
      // written objects are unlinked; the rest stay in the list
      LinkedObject last = mRoot;
      LinkedObject cur = last.mNext;
      while (cur != null) {
        PDFObject obj = cur.mObj;
        if (!obj.isWritable() && !force) {
          // Objects that are not written are relinked in their original order for a later pass.
          last.mNext = cur;
          last = cur;
        } else {
          mXRef.set(cur.mNo, offset);
          // output returns the number of bytes written, which advances the offset for the next
          // object.
          offset += obj.output(mOut);
        }
        cur = cur.mNext;
      }
      // Cuts the list after the last object kept, dropping the written ones from the chain.
      mTail = last;
      mTail.mNext = null;
    } catch(Exception e) {
      // Any exception ends the pass; it is logged and the offset reached so far is returned.
      Logger.log(e);
    }

    return offset;
  }
}

/**
 * Singly linked node pairing a queued object with the number recorded for it in the xref.
 */
static class LinkedObject { 
  public LinkedObject mNext;
  public PDFObject    mObj;
  public int          mNo;

  public LinkedObject(PDFObject obj, int no) {
    this(obj, no, null);
  }
  public LinkedObject(PDFObject obj, int no, LinkedObject next) {
    mObj = obj;
    mNo = no;
    mNext = next;
  }
}

}
