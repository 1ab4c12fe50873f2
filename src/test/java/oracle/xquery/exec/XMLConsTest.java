/*
 * Tests XMLCons node constructors by evaluating them against a QueryState that binds prefix p to
 * urn:p. Each constructor gets its name and content from literal strings or from Strings
 * expressions, and the first item of the result is checked as an attribute, text or comment node.
 * Three invalid inputs must throw an XQException whose message starts with the expected XQuery
 * dynamic error code.
 */
package oracle.xquery.exec;

import static org.junit.Assert.*;

import java.util.Collections;

import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.XQException;
import oracle.xquery.parser.XQXGen;

import org.junit.Test;

/**
 * XQuery node constructors: computed attribute, text and comment nodes, with the dynamic checks.
 */
public class XMLConsTest
{
  /** A sequence of string values. */
  static class Strings extends Expr
  {
    /**
     * Yields one xs:string atomic item per value, in the given order, each time Evaluate is
     * called.
     */
    private final String[] mValues;

    Strings(String... values)
    {
      mValues = values;
    }

    public OXMLSequence Evaluate(QueryState qs)
    {
      OXMLSequence s = new OXMLSequence();
      for (String v : mValues)
      {
        OXMLItem item = qs.createItem();
        item.setAtomic(OXMLSequenceType.TSTRING, v);
        s.add(item);
      }
      return s;
    }

    public XMLNode toXML()
    {
      return (XMLNode) getDoc().createElement("Strings");
    }

    public ConvertXML fromXML(XMLElement n)
    {
      return null;
    }

    public void toSql(XQXGen c)
    {
    }
  }

  /**
   * Asserts the result holds at least one item and returns the node of the first one.
   */
  private static XMLNode node(XMLCons cons, QueryState qs)
  {
    OXMLSequence s = cons.Evaluate(qs);
    assertTrue(s.next());
    return s.getItem().getNode();
  }

  @Test
  public void constructors()
  {
    QueryState qs = new QueryState(Collections.singletonMap("p", "urn:p"), null);
    // Arguments are the kind, a literal name, a name expression, literal content and content
    // expressions, going by their use here; the two strings "1" and "2" become the value "1 2",
    // joined by one space.
    XMLAttr a = (XMLAttr) node(new XMLCons(XMLCons.COMPUTED_ATTRIBUTE, "p:size", null, null,
                                           new Expr[] { new Strings("1", "2") }), qs);
    assertEquals("urn:p", a.getNamespaceURI());
    assertEquals("1 2", a.getValue());
    // With no content expressions the attribute value is the empty string.
    a = (XMLAttr) node(new XMLCons(XMLCons.COMPUTED_ATTRIBUTE, null, new Strings("id"), null, null), qs);
    assertEquals("id", a.getName());
    assertEquals("", a.getValue());
    // A prefixed name computed at run time is resolved through the prefixes of the query state.
    a = (XMLAttr) node(new XMLCons(XMLCons.COMPUTED_ATTRIBUTE, null, new Strings("p:color"), null, null), qs);
    assertEquals("urn:p", a.getNamespaceURI()); // the prefix declared in the query state
    assertEquals("p:color", a.getName());
    assertEquals("a b", node(new XMLCons(XMLCons.COMPUTED_TEXT, null, null, null, new Expr[] { new Strings("a", "b") }), qs)
                          .getNodeValue());
    XMLCons comment = new XMLCons(XMLCons.XML_COMMENT, null, null, "note", null);
    assertEquals(XMLNode.COMMENT_NODE, node(comment, qs).getNodeType());
    assertEquals("xml-comment", ((XMLElement) comment.toXML()).getAttribute("type"));

    // Each row holds a kind code, an offending string and the expected error code: XQDY0072 is a
    // comment containing "--", XQDY0044 an attribute named xmlns, and XQDY0064 a
    // processing-instruction target of xml.
    String[][] bad = { { "5", "a--b", "XQDY0072" }, { "10", "xmlns", "XQDY0044" }, { "6", "xml", "XQDY0064" } };
    for (String[] b : bad)
    {
      try {
        Expr[] kids = { new Strings(b[1]) };
        // For code 5 the string is passed only as content; for the others it is also the literal
        // name.
        node(new XMLCons(Byte.parseByte(b[0]), b[0].equals("5") ? null : b[1], null, null, kids), qs);
        fail(b[1] + " accepted");
      } catch (XQException expected) {
        assertTrue(expected.getMessage(), expected.getMessage().startsWith(b[2]));
      }
    }
  }
}
