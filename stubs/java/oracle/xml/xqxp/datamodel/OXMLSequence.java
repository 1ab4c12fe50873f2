/*
 * Stand-in for the maker's XQuery data model: oracle.xml.xqxp.datamodel.OXMLSequence, a sequence
 * of items read with a cursor: next() moves to the next item, getItem() gives it.
 */
package oracle.xml.xqxp.datamodel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class OXMLSequence
{
  private final List<OXMLItem> items = new ArrayList<OXMLItem>();
  private int pos = -1;

  public void add(OXMLItem item)
  {
    items.add(item);
  }

  public boolean next()
  {
    return ++pos < items.size();
  }

  public OXMLItem getItem()
  {
    return items.get(pos);
  }

  /** A new sequence of the atomic values: each node gives its string value (untyped). */
  public OXMLSequence atomize()
  {
    OXMLSequence s = new OXMLSequence();
    for (OXMLItem it : items)
    {
      if (it.getPrimitiveType() == OXMLSequenceType.TNODE)
      {
        Node n = it.getNode();
        if (n.getNodeType() == Node.DOCUMENT_NODE)
          n = ((Document) n).getDocumentElement();
        String v = n == null ? null : n.getTextContent();
        it = new OXMLItem();
        it.setAtomic(OXMLSequenceType.TUNTYPED_ATOMIC, v == null ? "" : v);
      }
      s.add(it);
    }
    return s;
  }
}
