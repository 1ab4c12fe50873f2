/*
 * Stand-in for the maker's XML kit: oracle.xml.io.XMLObjectOutput. Writes an element (its
 * attributes and content) to an object stream as one XML text.
 */
package oracle.xml.io;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.StringWriter;

import oracle.xml.parser.v2.XMLElement;

public class XMLObjectOutput
{
  private final ObjectOutput out;

  public XMLObjectOutput(ObjectOutput out)
  {
    this.out = out;
  }

  public void writeElement(XMLElement e) throws IOException
  {
    StringWriter w = new StringWriter();
    e.print(w);
    out.writeObject(w.toString());
    out.flush();
  }
}
