/*
 * Stand-in for the maker's XML kit: oracle.xml.io.XMLObjectInput. Reads what XMLObjectOutput
 * wrote into an element.
 */
package oracle.xml.io;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.StringReader;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XMLObjectInput
{
  private final ObjectInput in;

  public XMLObjectInput(ObjectInput in)
  {
    this.in = in;
  }

  /** Replaces the attributes and content of the target with those read; its name stays. */
  public void readElement(XMLElement target) throws IOException, ClassNotFoundException
  {
    DOMParser p = new DOMParser();
    try
    {
      p.parse(new StringReader((String) in.readObject()));
    }
    catch (SAXException e)
    {
      throw new IOException(e.getMessage(), e);
    }
    Element src = p.getDocument().getDocumentElement();
    Document doc = target.getOwnerDocument();
    while (target.getAttributes().getLength() > 0)
      target.removeAttributeNode((Attr) target.getAttributes().item(0));
    while (target.getFirstChild() != null)
      target.removeChild(target.getFirstChild());
    NamedNodeMap attrs = src.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
      target.setAttributeNodeNS((Attr) doc.importNode(attrs.item(i), true));
    for (Node c = src.getFirstChild(); c != null; c = c.getNextSibling())
      target.appendChild(doc.importNode(c, true));
  }
}
