package oracle.xdo.common.font;

/**
 * Replaces the typographic (smart) quotes by the plain ASCII quotes.
 */
public class DefaultCharMap implements CharMap {
  public char map(char c) {
    switch (c) {
      case '\u2018': case '\u2019': case '\u201A': case '\u201B': return '\'';
      case '\u201C': case '\u201D': case '\u201E': case '\u201F': return '"';
      default: return c;
    }
  }

  public String map(String s) {
    char[] a = s.toCharArray();
    for (int i = 0; i < a.length; i++) a[i] = map(a[i]);
    return new String(a);
  }
}
