package oracle.sdovis;

import java.awt.Image;

/**
 * Decodes the images of an image theme whose format the renderer does not
 * read itself. Implementations are registered per image format in the server
 * configuration (custom_image_renderer).
 */
public interface CustomImageRenderer
{
  /** the image in the given data (of the registered format) */
  public Image decodeImage(byte[] data, String format) throws Exception;
}
