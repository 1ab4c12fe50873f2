/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLDocument, a Xerces document whose
 * factory methods create the kit's node classes. DOMParser has Xerces build parsed documents as
 * XMLDocument, so parsed, created, imported and cloned nodes all are XMLElement, XMLText, ...
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CommentImpl;
import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

public class XMLDocument extends DocumentImpl implements XMLNode
{
  public XMLDocument()
  {
    super();
  }

  private String checkName(String name)
  {
    if (errorChecking && !isXMLName(name, "1.1".equals(getXmlVersion())))
      throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "Invalid XML name: " + name);
    return name;
  }

  public Element createElement(String tagName) throws DOMException
  {
    return new XMLElement(this, checkName(tagName));
  }

  public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName);
  }

  public Element createElementNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLElement(this, namespaceURI, qualifiedName, localName);
  }

  public Attr createAttribute(String name) throws DOMException
  {
    return new XMLAttr(this, checkName(name));
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName);
  }

  public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localName)
    throws DOMException
  {
    return new XMLAttr(this, namespaceURI, qualifiedName, localName);
  }

  public Text createTextNode(String data)
  {
    return new XMLText(this, data);
  }

  public CDATASection createCDATASection(String data) throws DOMException
  {
    return new XMLCDATA(this, data);
  }

  public Comment createComment(String data)
  {
    return new XMLComment(this, data);
  }

  public ProcessingInstruction createProcessingInstruction(String target, String data)
    throws DOMException
  {
    return new XMLPI(this, checkName(target), data);
  }

  public DocumentFragment createDocumentFragment()
  {
    return new XMLDocumentFragment(this);
  }

  public DocumentType createDocumentType(String name, String publicId, String systemId)
    throws DOMException
  {
    return new DTD(this, checkName(name), publicId, systemId);
  }

  public Node cloneNode(boolean deep)
  {
    XMLDocument doc = new XMLDocument();
    callUserDataHandlers(this, doc, UserDataHandler.NODE_CLONED);
    cloneNode(doc, deep);
    return doc;
  }

  /** A CDATA section is a text node of the kit (XMLText). */
  static class XMLCDATA extends XMLText implements CDATASection
  {
    XMLCDATA(CoreDocumentImpl owner, String data)
    {
      super(owner, data);
    }

    public short getNodeType()
    {
      return CDATA_SECTION_NODE;
    }

    public String getNodeName()
    {
      return "#cdata-section";
    }
  }

  /**
   * XMLCDATA, XMLComment and XMLPI are package-private nested classes in this stub, so code
   * outside oracle.xml.parser.v2 cannot name them or cast to them. In Oracle's XML kit they are
   * public classes of that package.
   */
  static class XMLComment extends CommentImpl implements XMLNode
  {
    XMLComment(CoreDocumentImpl owner, String data)
    {
      super(owner, data);
    }
  }

  static class XMLPI extends ProcessingInstructionImpl implements XMLNode
  {
    XMLPI(CoreDocumentImpl owner, String target, String data)
    {
      super(owner, target, data);
    }
  }
}
