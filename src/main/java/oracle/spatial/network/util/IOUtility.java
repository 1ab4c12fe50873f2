package oracle.spatial.network.util;

/**
 * Closing of statements, result sets, readers and files in finally blocks.
 */
public class IOUtility {
  /** Closes a resource; null and failures to close are ignored. */
  public static void close(AutoCloseable resource) {
    if (resource != null)
      try {
        resource.close();
      } catch (Exception e) {
      }
  }
}
