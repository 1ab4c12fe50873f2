package oracle.xdo.generator.nullg;

import oracle.xdo.generator.Image;

/**
 * The image that stands for one that could not be loaded.
 */
public class NullImage implements Image {
  public static final NullImage MISSING_IMAGE = new NullImage();
}
