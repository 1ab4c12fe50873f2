package oracle.xdo.common.font;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.common.log.Logger;
import oracle.xdo.svg.PDFType3SVGFont;

/**
 * The fonts a generator knows, by family (matched without regard to case) and style (bit 1 bold,
 * bit 2 italic). Registering only records where a font comes from; the font file is read on first
 * use and shared by all factories. A font that cannot be read is replaced by Helvetica.
 */
public class FontFactory {
  private static final String GL_FALLBACK = "GLFALLBACK";
  private static final Hashtable<String, BaseFont> sLoaded = new Hashtable<String, BaseFont>();

  // "FAMILY.style" -> property value form: type1.<name>, truetype.<path>(<n>), type1custom.pfb=..;pfm=..
  // or a BaseFont (type3 fonts)
  private Hashtable<String, Object> mFonts = new Hashtable<String, Object>();

  private static String key(String family, int style) {
    return family.toUpperCase() + "." + (style & 3);
  }

  public void registerType1Font(String family, int style, String psName) {
    mFonts.put(key(family, style), "type1." + psName);
  }

  public void registerTrueTypeFont(String family, int style, String path, int ttcNo) {
    mFonts.put(key(family, style), "truetype." + path + (ttcNo != 0 ? "(" + ttcNo + ")" : ""));
  }

  public void registerType1CustomFont(String family, int style, String pfbPath, String pfmPath) {
    mFonts.put(key(family, style), "type1custom.pfb=" + pfbPath + ";pfm=" + pfmPath);
  }

  public void registerType3Font(PDFType3SVGFont font) {
    mFonts.put(key(font.getFamily(), font.getStyle()), font.getBaseFont());
  }

  public boolean isRegistered(String family, int style) {
    return family != null && mFonts.containsKey(key(family, style));
  }

  public void clear() {
    mFonts.clear();
  }

  /** The registered fonts as font.FAMILY.normal|italic.normal|bold properties. */
  public Properties getRegisteredFonts() {
    Properties p = new Properties();
    for (Enumeration<String> e = mFonts.keys(); e.hasMoreElements(); ) {
      String k = e.nextElement();
      Object v = mFonts.get(k);
      int style = k.charAt(k.length() - 1) - '0';
      p.put("font." + k.substring(0, k.length() - 2) + ((style & 2) != 0 ? ".italic" : ".normal")
            + ((style & 1) != 0 ? ".bold" : ".normal"),
            (v instanceof String) ? v : "type3." + ((BaseFont)v).getFullName());
    }
    return p;
  }

  /** The font of the family and style at the size, or null when it is not registered. */
  public Font getFont(String family, int style, float size) {
    if (!isRegistered(family, style)) {
      return null;
    }
    Font f = new Font(family, style, size, load(mFonts.get(key(family, style)), style));
    if (isRegistered(GL_FALLBACK, 0) && !family.equalsIgnoreCase(GL_FALLBACK)) {
      f.addGlyphLevelFallbackFont(load(mFonts.get(key(GL_FALLBACK, 0)), 0));
    }
    return f;
  }

  private static BaseFont load(Object src, int style) {
    if (src instanceof BaseFont) {
      return (BaseFont)src;
    }
    String s = (String)src;
    BaseFont bf = sLoaded.get(s);
    if (bf != null) {
      return bf;
    }
    try {
      if (s.startsWith("type1.")) {
        bf = new Type1Font(s.substring(6));
      } else if (s.startsWith("truetype.")) {
        String path = s.substring(9);
        int ttc = 0;
        if (path.endsWith(")") && path.lastIndexOf('(') > 0) {
          ttc = Integer.parseInt(path.substring(path.lastIndexOf('(') + 1, path.length() - 1));
          path = path.substring(0, path.lastIndexOf('('));
        }
        bf = new TrueTypeFont(path, ttc);
      } else {
        int p = s.indexOf(";pfm=");
        bf = new Type1CustomFont(s.substring("type1custom.pfb=".length(), p), s.substring(p + 5));
      }
    } catch (Exception e) {
      Logger.log("Cannot load the font " + s + ", Helvetica is used instead: " + e, Logger.EXCEPTION);
      String[] h = {"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique"};
      bf = load("type1." + h[style & 3], 0);
    }
    sLoaded.put(s, bf);
    return bf;
  }
}
