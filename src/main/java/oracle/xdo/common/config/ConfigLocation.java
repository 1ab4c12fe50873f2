package oracle.xdo.common.config;

import java.io.File;

/**
 * Locates the report library's files. XDO_TOP comes from the system property "xdo.top" (or the
 * environment variable XDO_TOP); the font folder from "xdo.fontdir", else XDO_TOP/fonts, else the
 * JRE's lib/fonts.
 */
public class ConfigLocation {
  // by getPath index: 0 the configuration file, 2 the debug configuration file
  private static final String[] FILE_NAMES = {"xdo.cfg", null, "xdodebug.cfg"};

  public static String getXDOTOP() {
    String top = System.getProperty("xdo.top");
    return (top != null) ? top : System.getenv("XDO_TOP");
  }

  /**
   * Returns the path of the file of the given kind under XDO_TOP, or null when there is no such
   * file.
   */
  public static String getPath(int kind) {
    String top = getXDOTOP();
    if (top == null || kind < 0 || kind >= FILE_NAMES.length || FILE_NAMES[kind] == null) {
      return null;
    }
    File f = new File(top, FILE_NAMES[kind]);
    return f.isFile() ? f.getPath() : null;
  }

  /** The font folder, ending in a separator. */
  public static String getXDOFontDir() {
    String dir = System.getProperty("xdo.fontdir");
    if (dir == null) {
      String top = getXDOTOP();
      dir = (top != null) ? top + File.separator + "fonts"
                          : System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts";
    }
    return dir.endsWith(File.separator) || dir.endsWith("/") ? dir : dir + File.separator;
  }
}
