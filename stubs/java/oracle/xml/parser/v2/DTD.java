/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.DTD, a Xerces document type node. One
 * read by DOMParser.parseDTD also keeps its full text, so a parser given it with setDoctype can
 * validate documents against it.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentTypeImpl;

public class DTD extends DocumentTypeImpl implements XMLNode
{
  /** The declarations (external subset) as read by parseDTD; null for a parsed DOCTYPE. */
  String text;

  protected DTD(CoreDocumentImpl owner, String name, String publicId, String systemId)
  {
    super(owner, name, publicId, systemId);
  }

  void setSource(String systemId, String text)
  {
    this.systemID = systemId;
    this.text = text;
  }
}
