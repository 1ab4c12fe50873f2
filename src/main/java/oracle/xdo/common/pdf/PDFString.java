package oracle.xdo.common.pdf;

/**
 * PDF string helpers: literal string escaping and hexadecimal dumps.
 */
public class PDFString {
  /** Escapes \, ( and ) and the line breaks for a literal string. */
  public static String escape(String s) {
    StringBuffer sb = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': case '(': case ')': sb.append('\\').append(c); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /** The byte form of escape(String), for encrypted (binary) strings. */
  public static byte[] escape(byte[] b) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(b.length + 8);
    for (int i = 0; i < b.length; i++) {
      int c = b[i] & 0xff;
      if (c == '\\' || c == '(' || c == ')') {
        out.write('\\');
      } else if (c == '\r' || c == '\n') {
        out.write('\\');
        c = (c == '\r') ? 'r' : 'n';
      }
      out.write(c);
    }
    return out.toByteArray();
  }

  /** Upper-case hexadecimal form of the bytes, two digits each. */
  public static String dump(byte[] b) {
    StringBuffer sb = new StringBuffer(b.length * 2);
    for (int i = 0; i < b.length; i++) {
      sb.append(Character.forDigit((b[i] >> 4) & 15, 16)).append(Character.forDigit(b[i] & 15, 16));
    }
    return sb.toString().toUpperCase();
  }
}
