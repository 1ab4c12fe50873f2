/*
 * Stand-in for the maker's XQuery data model: oracle.xml.xqxp.datamodel.OXMLSequenceType. The
 * constants are the primitive type ids that OXMLItem.getPrimitiveType reports.
 */
package oracle.xml.xqxp.datamodel;

public class OXMLSequenceType
{
  public static final int TUNTYPED_ATOMIC = 0;
  public static final int TSTRING = 1;
  public static final int TQNAME = 18;
  /** Not an atomic type: the item is a node. */
  public static final int TNODE = 90;
}
