/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLParseException, the error that
 * DOMParser reports for a document that is not well-formed or not valid.
 */
package oracle.xml.parser.v2;

import org.xml.sax.SAXParseException;

public class XMLParseException extends SAXParseException
{
  public XMLParseException(SAXParseException e)
  {
    super(e.getMessage(), e.getPublicId(), e.getSystemId(), e.getLineNumber(),
          e.getColumnNumber(), e.getException());
  }
}
