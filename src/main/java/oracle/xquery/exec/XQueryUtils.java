package oracle.xquery.exec;

import javax.xml.namespace.QName;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.XQException;

import org.apache.xerces.util.XMLChar;

/**
 * Item helpers of the query evaluation.
 */
public class XQueryUtils
{
  /** The only item of the sequence; XPTY0004 for an empty or longer one. */
  public static OXMLItem getSingleItem(OXMLSequence s)
  {
    if (!s.next())
      throw new XQException(QueryState.MESG.getMessage1("XPTY0004", "empty sequence"));
    OXMLItem item = s.getItem();
    if (s.next())
      throw new XQException(QueryState.MESG.getMessage1("XPTY0004", "more than one item"));
    return item;
  }

  /** As below with no query state, so a QName may have no prefix. */
  public static void convert(OXMLItem item, int type)
  {
    convert(item, type, null);
  }

  /**
   * Casts an atomic item in place to xs:string or xs:QName. A QName is made from a name without
   * prefix or with a prefix declared in the query state.
   */
  public static void convert(OXMLItem item, int type, QueryState qs)
  {
    int from = item.getPrimitiveType();
    if (from == OXMLSequenceType.TNODE)
      throw new XQException(QueryState.MESG.getMessage0("XPTY0004"));
    if (type == OXMLSequenceType.TSTRING)
      item.setAtomic(OXMLSequenceType.TSTRING, item.getLexicalValue());
    else if (type == OXMLSequenceType.TQNAME && from != OXMLSequenceType.TQNAME)
    {
      String s = item.getLexicalValue().trim();
      int i = s.indexOf(':');
      String uri = i < 0 || qs == null ? null : qs.resolveNamespacePrefix(s.substring(0, i));
      if (!XMLChar.isValidNCName(s.substring(i + 1)) || (i >= 0 && uri == null))
        throw new XQException(QueryState.MESG.getMessage1("XQDY0074", s));
      item.setQName(i > 0 ? new QName(uri, s.substring(i + 1), s.substring(0, i)) : new QName(s));
    }
    else if (type != from)
      throw new XQException(QueryState.MESG.getMessage0("XPTY0004"));
  }

  /** The lexical form of the name: prefix:local, or local. */
  public static String getQNameString(QName name)
  {
    return name.getPrefix().length() == 0 ? name.getLocalPart()
           : name.getPrefix() + ":" + name.getLocalPart();
  }
}
