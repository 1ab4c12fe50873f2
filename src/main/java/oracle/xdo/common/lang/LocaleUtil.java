/*
 * Turns locale strings into Locale objects and tells, by language and country, which script group
 * a locale belongs to. Each test parses its string through getLocale, while a null string counts
 * as no language at all rather than the default locale.
 */
package oracle.xdo.common.lang;

import java.util.Locale;

/**
 * Locale strings of the report library: "ll" or "ll_CC" (a '-' separator is accepted too).
 */
public class LocaleUtil {
  // languages written in the ISO-8859-1 character set
  private static final String LATIN1_LANGS =
    ",af,ca,da,de,en,es,et,eu,fi,fo,fr,ga,gl,id,is,it,ms,nb,nl,nn,no,pt,sq,sv,sw,";

  public static String getDefaultLocaleString() {
    String s = Locale.getDefault().toString();
    // Any default shorter than two characters, such as the empty form of a root locale, falls back
    // to en_US.
    return (s.length() < 2) ? "en_US" : s;
  }

  public static Locale getLocale(String localeStr) {
    if (localeStr == null || localeStr.length() == 0) {
      return Locale.getDefault();
    }
    // The split keeps at most three parts, so "en-us" gives language en and country US, and
    // "zh-Hant-TW" gives country Hant and variant TW.
    String[] p = localeStr.replace('-', '_').split("_", 3);
    return (p.length == 1) ? new Locale(p[0]) : (p.length == 2) ? new Locale(p[0], p[1]) : new Locale(p[0], p[1], p[2]);
  }

  private static String lang(String locale) {
    return (locale == null) ? "" : getLocale(locale).getLanguage();
  }

  private static String country(String locale) {
    return (locale == null) ? "" : getLocale(locale).getCountry().toUpperCase();
  }

  public static boolean isLatin1(String locale) {
    // The commas around the language stop partial matches: "e" becomes ",e,", which is not found,
    // while "de" matches ",de,".
    return LATIN1_LANGS.indexOf("," + lang(locale) + ",") >= 0;
  }

  public static boolean isKorean(String locale) {
    return lang(locale).equals("ko");
  }

  public static boolean isSimplifiedChinese(String locale) {
    String c = country(locale);
    // A bare "zh" with no country counts as simplified.
    return lang(locale).equals("zh") && (c.length() == 0 || c.equals("CN") || c.equals("SG"));
  }

  public static boolean isTraditionalChinese(String locale) {
    String c = country(locale);
    return lang(locale).equals("zh") && (c.equals("TW") || c.equals("HK") || c.equals("MO"));
  }
}
