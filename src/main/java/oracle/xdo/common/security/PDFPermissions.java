package oracle.xdo.common.security;

/**
 * Builds the /P permission bits of the standard security handler from the pdf-* settings.
 */
public class PDFPermissions {
  private static final int PRINT = 1 << 2;
  private static final int MODIFY = 1 << 3;
  private static final int COPY = 1 << 4;
  private static final int ANNOTATE = 1 << 5;
  private static final int FILL_FORMS = 1 << 8;
  private static final int ACCESSIBILITY = 1 << 9;
  private static final int ASSEMBLE = 1 << 10;
  private static final int PRINT_HIGH = 1 << 11;

  /** 40-bit (revision 2) permissions: each flag takes one right away. */
  public static int get40BitPermissions(boolean noPrinting, boolean noChanging,
                                        boolean noCopying, boolean noFormFields) {
    int p = 0xFFFFFFC0;
    if (!noPrinting) p |= PRINT;
    if (!noChanging) p |= MODIFY;
    if (!noCopying) p |= COPY;
    if (!noFormFields) p |= ANNOTATE;
    return p;
  }

  /**
   * 128-bit permissions. printing: 0 none, 1 low resolution, 2 high resolution. changes: 0 none,
   * 1 inserting, deleting and rotating pages, 2 filling in forms and signing, 3 also commenting,
   * 4 any change except extracting pages.
   */
  public static int get128BitPermissions(int printing, int changes, boolean copying,
                                         boolean accessibility) {
    int p = 0xFFFFF0C0;
    if (printing >= 1) p |= PRINT;
    if (printing >= 2) p |= PRINT_HIGH;
    switch (changes) {
      case 1: p |= ASSEMBLE; break;
      case 2: p |= FILL_FORMS; break;
      case 3: p |= FILL_FORMS | ANNOTATE; break;
      case 4: p |= MODIFY | ANNOTATE | FILL_FORMS | ASSEMBLE; break;
      default:
    }
    if (copying) p |= COPY | ACCESSIBILITY;
    if (accessibility) p |= ACCESSIBILITY;
    return p;
  }
}
