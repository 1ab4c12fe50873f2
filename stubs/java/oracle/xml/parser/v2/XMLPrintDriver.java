/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XMLPrintDriver. Writes DOM nodes as
 * XML (content as it is, no indentation added) through the JDK's identity transformer.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

public class XMLPrintDriver
{
  private OutputStream out;
  private String encoding = "UTF-8";

  public XMLPrintDriver(OutputStream out)
  {
    this.out = out;
  }

  public void setEncoding(String encoding)
  {
    if (encoding != null)
      this.encoding = encoding;
  }

  public void printDocument(XMLDocument doc) throws IOException
  {
    printNode(doc);
  }

  public void printNode(Node n) throws IOException
  {
    print(n, new StreamResult(out), encoding);
  }

  public void flush() throws IOException
  {
    out.flush();
  }

  public void close() throws IOException
  {
    out.close();
  }

  static void print(Node n, Writer w, String encoding) throws IOException
  {
    print(n, new StreamResult(w), encoding);
    w.flush();
  }

  /** A document gets the XML declaration and its DOCTYPE (when it names a system id). */
  static void print(Node n, Result result, String encoding) throws IOException
  {
    try
    {
      Transformer t = TransformerFactory.newInstance().newTransformer();
      if (encoding != null)
        t.setOutputProperty(OutputKeys.ENCODING, encoding);
      if (n.getNodeType() != Node.DOCUMENT_NODE)
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      else
      {
        DocumentType dt = ((Document) n).getDoctype();
        if (dt != null && dt.getSystemId() != null)
        {
          t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
          if (dt.getPublicId() != null)
            t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
        }
      }
      t.transform(new DOMSource(n), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e.getMessage(), e);
    }
  }
}
