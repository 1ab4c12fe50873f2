package oracle.xdo.generator;

import java.io.Serializable;
import java.util.Properties;

/**
 * Content whose drawing is put off until the document is complete (e.g. "page x of n"). It is
 * kept serialized until then.
 */
public interface ProxyGeneratorPlaceholder extends Serializable {
  /**
   * Draws the content.
   *
   * @param gen the generator to draw with
   * @param props the properties set on the proxy generator
   */
  public void generatePlaceholderOutput(Generator gen, Properties props);
}
