/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLElement, a Xerces element node
 * (with or without namespace). writeExternal/readExternal move its content through an object
 * stream as XML text.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

public class XMLElement extends ElementNSImpl implements XMLNode
{
  /** An element without namespace (DOM level 1). */
  protected XMLElement(CoreDocumentImpl owner, String tagName)
  {
    super(owner, tagName);
  }

  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName)
  {
    super(owner, namespaceURI, qualifiedName);
  }

  protected XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName, String localName)
  {
    super(owner, namespaceURI, qualifiedName, localName);
  }

  /** Writes the attributes and content of this element. */
  public void writeExternal(ObjectOutput out) throws IOException
  {
    new XMLObjectOutput(out).writeElement(this);
  }

  /** Replaces the attributes and content of this element with those written by writeExternal. */
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    new XMLObjectInput(in).readElement(this);
  }
}
