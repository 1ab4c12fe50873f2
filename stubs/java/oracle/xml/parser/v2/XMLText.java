/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLText, a Xerces text node. CDATA
 * sections are XMLText nodes too (XMLDocument creates them).
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode
{
  public XMLText(CoreDocumentImpl owner, String data)
  {
    super(owner, data);
  }
}
