/*
 * Stand-in for the maker's XML kit: oracle.xml.classgen.CGDocument, the root of a document built
 * with generated classes; prints it as XML with a DOCTYPE naming the DTD's system id.
 */
package oracle.xml.classgen;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;

public class CGDocument extends CGNode
{
  private final DTD dtd;

  public CGDocument(String rootName, DTD dtd)
  {
    super(rootName);
    this.dtd = dtd;
  }

  public DTD getDTDNode()
  {
    return dtd;
  }

  public CGDocument getCGDocument()
  {
    return this;
  }

  public void print(OutputStream out) throws InvalidContentException
  {
    print(out, "UTF-8");
  }

  /** Validates first when isValidating is set. */
  public void print(OutputStream out, String encoding) throws InvalidContentException
  {
    if (isValidating)
      validateContent();
    XMLDocument d = new XMLDocument();
    DTD dt = getDTDNode();
    if (dt != null)
      d.appendChild(d.createDocumentType(getElementNode().getTagName(), dt.getPublicId(), dt.getSystemId()));
    d.appendChild(d.importNode(getElementNode(), true));
    try
    {
      d.print(out, encoding);
    }
    catch (IOException e)
    {
      throw new InvalidContentException(e.toString());
    }
  }
}
