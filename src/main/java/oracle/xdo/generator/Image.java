package oracle.xdo.generator;

/**
 * An image loaded by a generator, to be drawn with Generator.drawImage.
 */
public interface Image {
}
