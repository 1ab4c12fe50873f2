/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLNode. Every node class of the
 * stand-in (Xerces DOM subclasses) implements it, so callers can cast any node to XMLNode.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLNode extends Node
{
  /** The child elements (not all descendants) with the given tag name; "*" matches all. */
  default NodeList getChildrenByTagName(String name)
  {
    final ArrayList<Node> l = new ArrayList<Node>();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
      if (n.getNodeType() == ELEMENT_NODE && ("*".equals(name) || n.getNodeName().equals(name)))
        l.add(n);
    return new NodeList() {
      public Node item(int i) { return i >= 0 && i < l.size() ? l.get(i) : null; }
      public int getLength() { return l.size(); }
    };
  }

  /** The text of this node and its descendants, without markup. */
  default String getText()
  {
    return getTextContent();
  }

  /** Writes this node as XML (a document with its XML declaration). */
  default void print(Writer out) throws IOException
  {
    XMLPrintDriver.print(this, out, null);
  }

  default void print(OutputStream out) throws IOException
  {
    print(out, "UTF-8");
  }

  default void print(OutputStream out, String encoding) throws IOException
  {
    XMLPrintDriver pd = new XMLPrintDriver(out);
    pd.setEncoding(encoding);
    pd.printNode(this);
    pd.flush();
  }
}
