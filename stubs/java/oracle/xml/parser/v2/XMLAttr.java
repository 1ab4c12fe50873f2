/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLAttr, a Xerces attribute node that
 * also carries the id of its typed value's primitive type (set by the XQuery code).
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode
{
  private int primitiveTypeId;

  /** An attribute without namespace (DOM level 1). */
  protected XMLAttr(CoreDocumentImpl owner, String name)
  {
    super(owner, name);
  }

  protected XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  protected XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  public void setPrimitiveTypeId(int id)
  {
    primitiveTypeId = id;
  }
}
