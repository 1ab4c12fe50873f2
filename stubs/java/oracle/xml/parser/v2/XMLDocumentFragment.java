/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLDocumentFragment (Xerces based).
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl implements XMLNode
{
  public XMLDocumentFragment(CoreDocumentImpl owner)
  {
    super(owner);
  }
}
