/*
 * Stand-in for the maker's XQuery data model: oracle.xml.xqxp.datamodel.OXMLItem, one item of a
 * sequence: a node, a QName or another atomic value (kept as its lexical form).
 */
package oracle.xml.xqxp.datamodel;

import javax.xml.namespace.QName;

import oracle.xml.parser.v2.XMLNode;

public class OXMLItem
{
  private int type = OXMLSequenceType.TUNTYPED_ATOMIC;
  private String lexical = "";
  private QName qname;
  private XMLNode node;

  /** An atomic value of the given primitive type (see OXMLSequenceType). */
  public void setAtomic(int primitiveType, String lexicalValue)
  {
    type = primitiveType;
    lexical = lexicalValue;
    qname = null;
    node = null;
  }

  public void setQName(QName name)
  {
    setAtomic(OXMLSequenceType.TQNAME, name.getPrefix().length() == 0 ? name.getLocalPart()
              : name.getPrefix() + ":" + name.getLocalPart());
    qname = name;
  }

  public void setNode(XMLNode n)
  {
    setAtomic(OXMLSequenceType.TNODE, null);
    node = n;
  }

  public int getPrimitiveType()
  {
    return type;
  }

  public String getLexicalValue()
  {
    return lexical;
  }

  public String getString()
  {
    return lexical;
  }

  public QName getQName()
  {
    return qname;
  }

  public XMLNode getNode()
  {
    return node;
  }
}
