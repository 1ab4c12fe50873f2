package oracle.sdovis.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.mapviewer.share.util.LogFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an XML string into a DOM document and offers lookups of elements, attributes and
 * element text. The static helpers work on any DOM node.
 */
public class XMLDOMParser
{
  private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private Document doc = null;

  public XMLDOMParser()
  {
  }

  /**
   * Parses the string; false (and no document) when it is not well-formed XML.
   */
  public boolean parse(String xml)
  {
    doc = null;
    if (xml == null)
      return false;
    try
    {
      doc = parseToDoc(xml);
      return true;
    }
    catch (Exception e)
    {
      log.log(Level.WARNING, "cannot parse xml: " + e.getMessage());
      return false;
    }
  }

  public static Document parseToDoc(String xml) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    DocumentBuilder b = f.newDocumentBuilder();
    DefaultHandler h = new DefaultHandler()
    {
      public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    };
    b.setErrorHandler(h);
    b.setEntityResolver(h);
    return b.parse(new InputSource(new StringReader(xml)));
  }

  public Document getDocument()
  {
    return doc;
  }

  /** The first element of that name in document order, or null. */
  public Node getElementNode(String name)
  {
    if (doc == null)
      return null;
    NodeList nl = doc.getElementsByTagName(name);
    return nl.getLength() > 0 ? nl.item(0) : null;
  }

  /** All elements of that name in document order (an empty list when there is no document). */
  public NodeList getElementNodes(String name)
  {
    if (doc == null)
      return emptyList();
    return doc.getElementsByTagName(name);
  }

  /** The attribute of the first element of that name, or null. */
  public String getAttribute(String elementName, String attrName)
  {
    return getAttribute(getElementNode(elementName), attrName);
  }

  public void close()
  {
    doc = null;
  }

  /** The attribute's value, or null when the node is not an element or has no such attribute. */
  public static String getAttribute(Node node, String attrName)
  {
    if (!(node instanceof Element))
      return null;
    Element e = (Element) node;
    return e.hasAttribute(attrName) ? e.getAttribute(attrName) : null;
  }

  /** The first child element of that name, or null. */
  public static Node getSubElement(Node parent, String name)
  {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
        return n;
    return null;
  }

  /** The first child element whose name starts with the prefix, or null. */
  public static Node getSubElementStartsWith(Node parent, String prefix)
  {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().startsWith(prefix))
        return n;
    return null;
  }

  /** The child elements of that name, in order. */
  public static ArrayList getSubElements(Node parent, String name)
  {
    ArrayList list = new ArrayList();
    if (parent == null)
      return list;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
        list.add(n);
    return list;
  }

  /** The child elements, skipping text, comments and the like. */
  public static ArrayList getRealChildNodes(Node parent)
  {
    ArrayList list = new ArrayList();
    if (parent == null)
      return list;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        list.add(n);
    return list;
  }

  public static Node getFirstRealChildNode(Node parent)
  {
    if (parent == null)
      return null;
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == Node.ELEMENT_NODE)
        return n;
    return null;
  }

  /** The text and CDATA content directly inside the element, or null when there is none. */
  public static String getElementValue(Node node)
  {
    if (node == null)
      return null;
    StringBuffer sb = null;
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        if (sb == null)
          sb = new StringBuffer();
        sb.append(n.getNodeValue());
      }
    }
    return sb == null ? null : sb.toString();
  }

  private static NodeList emptyList()
  {
    return new NodeList()
    {
      public Node item(int i) { return null; }
      public int getLength() { return 0; }
    };
  }
}
