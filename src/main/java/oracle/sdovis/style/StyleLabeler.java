package oracle.sdovis.style;

/**
 * Marks a style that draws labels (text) rather than features.
 */
public interface StyleLabeler
{
}
