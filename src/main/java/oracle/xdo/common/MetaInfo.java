package oracle.xdo.common;

/**
 * Container for the common version used within each BI Publisher project.
 */
public class MetaInfo {
  public static final String VERSION_SHORT = "11.1.1.2.0";
  /**
   * A constant expression, so callers inline it and must be recompiled after a change.
   */
  public static final String VERSION = "Oracle BI Publisher " + VERSION_SHORT;

  public static void main(String[] args) {
  }
}
