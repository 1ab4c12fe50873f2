/*
 * Stand-in for the maker's XML kit: oracle.xml.comp.CXMLContext, the context of a compressed
 * XML stream. The stand-in's streams (oracle.xml.io) carry plain XML text, so the context
 * holds nothing.
 */
package oracle.xml.comp;

public class CXMLContext
{
}
