/*
 * Stand-in for the maker's XML kit: oracle.xml.classgen.CGNode, the base of classes generated
 * from a DTD (one class per element, in one package). A node wraps an XMLElement of its own
 * document; addNode moves the child's element (same objects) under this one.
 */
package oracle.xml.classgen;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLParser;

import org.apache.xerces.util.XMLChar;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CGNode
{
  /** When set, the content is checked against the DTD before it is printed. */
  protected boolean isValidating;
  private XMLElement elem;
  private CGNode parent;
  private CGDocument doc;
  private final List<CGNode> kids = new ArrayList<CGNode>();

  protected CGNode(String elementName)
  {
    elem = (XMLElement) new XMLDocument().createElement(elementName);
  }

  public XMLElement getElementNode()
  {
    return elem;
  }

  public void setElementNode(XMLElement e)
  {
    elem = e;
    kids.clear();
  }

  protected void addNode(CGNode node) throws InvalidContentException
  {
    elem.appendChild(elem.getOwnerDocument().adoptNode(node.elem));
    node.parent = this;
    kids.add(node);
  }

  /**
   * The first child element of that name, as an object of the generated class named after it
   * (found in the package of this node's class).
   */
  protected CGNode getNode(String name) throws InvalidContentException
  {
    for (CGNode k : kids)
      if (k.elem.getParentNode() == elem && k.elem.getTagName().equals(name))
        return k;
    NodeList l = elem.getChildrenByTagName(name);
    if (l.getLength() == 0)
      return null;
    CGNode k;
    try
    {
      k = (CGNode) Class.forName(getClass().getPackage().getName() + "." + name)
                        .getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException | ClassCastException e)
    {
      throw new InvalidContentException("No class for element " + name);
    }
    k.elem = (XMLElement) l.item(0);
    k.parent = this;
    kids.add(k);
    return k;
  }

  protected void addData(String text) throws InvalidContentException
  {
    elem.appendChild(elem.getOwnerDocument().createTextNode(text));
  }

  protected void addCDATASection(String text) throws InvalidContentException
  {
    elem.appendChild(elem.getOwnerDocument().createCDATASection(text));
  }

  /** Removes the first text (or CDATA) child holding exactly this text. */
  protected void deleteData(String text) throws InvalidContentException
  {
    for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
      if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
          && n.getNodeValue().equals(text))
      {
        elem.removeChild(n);
        return;
      }
  }

  /** A null value removes the attribute. */
  protected void setAttribute(String name, String value)
  {
    if (value == null)
      elem.removeAttribute(name);
    else
      elem.setAttribute(name, value);
  }

  /** The attribute's value, or null when it is not set. */
  protected String getAttribute(String name)
  {
    return elem.hasAttribute(name) ? elem.getAttribute(name) : null;
  }

  protected boolean validNMTOKEN(String value)
  {
    return value != null && XMLChar.isValidNmtoken(value);
  }

  public DTD getDTDNode()
  {
    CGDocument d = getCGDocument();
    return d == null || d == this ? null : d.getDTDNode();
  }

  /** Checks this element and its content against the DTD (when there is one). */
  public void validateContent() throws InvalidContentException
  {
    DTD dtd = getDTDNode();
    if (dtd == null)
      return;
    try
    {
      StringWriter w = new StringWriter();
      elem.print(w);
      DOMParser p = new DOMParser();
      p.setDoctype(dtd);
      p.setValidationMode(XMLParser.DTD_VALIDATION);
      p.parse(new StringReader(w.toString()));
    }
    catch (SAXException | IOException e)
    {
      throw new InvalidContentException(e.getMessage());
    }
  }

  public CGDocument getCGDocument()
  {
    return doc != null ? doc : parent != null ? parent.getCGDocument() : null;
  }

  public void setDocument(CGDocument document)
  {
    doc = document;
  }

  public void writeExternal(XMLObjectOutput out, CXMLContext context) throws IOException
  {
    out.writeElement(elem);
  }

  public void readExternal(XMLObjectInput in, CXMLContext context)
    throws IOException, ClassNotFoundException
  {
    in.readElement(elem);
    kids.clear();
  }
}
