package oracle.xquery.exec;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xquery.parser.XQXGen;

/**
 * A node of a query's expression tree. Evaluate gives its value as a sequence; kids are the
 * operand expressions.
 */
public abstract class Expr implements ConvertXML
{
  private static final ThreadLocal<XMLDocument> DOC = ThreadLocal.withInitial(XMLDocument::new);

  protected Expr[] kids;

  public Expr()
  {
  }

  public Expr(Expr[] kids)
  {
    this.kids = kids;
  }

  public abstract OXMLSequence Evaluate(QueryState qs);

  public abstract XMLNode toXML();

  public abstract void toSql(XQXGen c);

  /** The document the XML form of a tree is built in (one per thread). */
  protected XMLDocument getDoc()
  {
    return DOC.get();
  }

  /** Appends the XML form of each kid to e. */
  protected void toXMLKids(XMLElement e)
  {
    if (kids != null)
      for (Expr k : kids)
        e.appendChild(k.toXML());
  }
}
