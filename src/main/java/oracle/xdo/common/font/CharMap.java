package oracle.xdo.common.font;

import java.io.Serializable;

/**
 * Replaces characters before text is measured or drawn.
 */
public interface CharMap extends Serializable {
  public char map(char c);

  public String map(String s);
}
