/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLConstants (the names of processor
 * attributes).
 */
package oracle.xml.parser.v2;

public interface XMLConstants
{
  /** XSLProcessor.setAttribute(FEATURE_SECURE_PROCESSING, TRUE): no extension functions. */
  String FEATURE_SECURE_PROCESSING = javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING;
}
