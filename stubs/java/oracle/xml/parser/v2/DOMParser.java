/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.DOMParser. Parses with Xerces into
 * XMLDocument (deferred node expansion off, so every node is built by XMLDocument's factory
 * methods), namespace aware. Validation: 0 = none; otherwise against the DTD (the document's or
 * the one given with setDoctype), or against the XMLSchema given with setXMLSchema.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;

import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Validator;

import oracle.xml.parser.schema.XMLSchema;

import org.apache.xerces.impl.XMLEntityManager;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.EntityResolver2;

public class DOMParser extends XMLParser
{
  private URL baseURL;
  private boolean preserveWhitespace = true;
  private int validationMode = NONVALIDATING;
  private boolean showWarnings;
  private PrintStream errStream;
  private ErrorHandler errorHandler;
  private EntityResolver entityResolver;
  private DTD doctype;          // set with setDoctype: replaces the documents' external DTD
  private XMLSchema schema;
  private XMLDocument document;
  private DTD lastDTD;          // what getDoctype returns

  public void setBaseURL(URL url)
  {
    baseURL = url;
  }

  public void setPreserveWhitespace(boolean flag)
  {
    preserveWhitespace = flag;
  }

  public void setValidationMode(int mode)
  {
    validationMode = mode;
  }

  public void showWarnings(boolean flag)
  {
    showWarnings = flag;
  }

  public void setErrorStream(OutputStream out)
  {
    errStream = out == null || out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
  }

  public void setErrorHandler(ErrorHandler handler)
  {
    errorHandler = handler;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  public void setDoctype(DTD dtd)
  {
    doctype = dtd;
  }

  public void setXMLSchema(XMLSchema schema)
  {
    this.schema = schema;
  }

  public XMLDocument getDocument()
  {
    return document;
  }

  /** The DTD read by parseDTD, or the DOCTYPE of the last parsed document. */
  public DTD getDoctype()
  {
    return lastDTD;
  }

  public void reset()
  {
    document = null;
    lastDTD = null;
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parse(withBase(new InputSource(in)));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parse(withBase(new InputSource(in)));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(url.toString()));
  }

  public void parse(InputSource in) throws XMLParseException, SAXException, IOException
  {
    parse(in, validationMode, doctype == null ? null : doctype.text,
          doctype == null ? null : doctype.getSystemId());
  }

  public void parseDTD(Reader in, String rootName) throws XMLParseException, SAXException, IOException
  {
    parseDTD(withBase(new InputSource(in)), rootName);
  }

  /** Reads a DTD (an external subset) for documents whose root element is rootName. */
  public void parseDTD(InputSource in, String rootName)
    throws XMLParseException, SAXException, IOException
  {
    Reader r = in.getCharacterStream();
    if (r == null)
    {
      InputStream is = in.getByteStream();
      if (is == null)
        is = new URL(in.getSystemId()).openStream();
      r = new InputStreamReader(is, in.getEncoding() != null ? in.getEncoding() : "UTF-8");
    }
    StringBuilder sb = new StringBuilder();
    char[] buf = new char[4096];
    for (int n; (n = r.read(buf)) > 0; )
      sb.append(buf, 0, n);
    String text = sb.toString();
    // an empty document of that root type whose external subset is the text read
    parse(new InputSource(new StringReader("<!DOCTYPE " + rootName + " SYSTEM \"dtd\"><" + rootName + "/>")),
          NONVALIDATING, text, in.getSystemId());
    DTD dtd = (DTD) document.getDoctype();
    dtd.setSource(in.getSystemId(), text);
    document = null;
    lastDTD = dtd;
  }

  private InputSource withBase(InputSource in)
  {
    if (baseURL != null)
      in.setSystemId(baseURL.toString());
    return in;
  }

  private void parse(InputSource in, int mode, final String dtdText, final String dtdSystemId)
    throws XMLParseException, SAXException, IOException
  {
    boolean validate = mode != NONVALIDATING && schema == null;
    org.apache.xerces.parsers.DOMParser p = new org.apache.xerces.parsers.DOMParser();
    p.setProperty("http://apache.org/xml/properties/dom/document-class-name", XMLDocument.class.getName());
    p.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
    p.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", false);
    p.setFeature("http://xml.org/sax/features/validation", validate);
    p.setFeature("http://apache.org/xml/features/validation/schema", validate && mode == SCHEMA_VALIDATION);
    ErrorHandler eh = errorHandler != null ? errorHandler : new ErrorHandler() {
      public void warning(SAXParseException e)
      {
        if (showWarnings)
          report("Warning", e);
      }

      public void error(SAXParseException e) throws SAXException
      {
        report("Error", e);
        throw new XMLParseException(e);
      }

      public void fatalError(SAXParseException e) throws SAXException
      {
        error(e);
      }
    };
    p.setErrorHandler(eh);
    if (dtdText == null)
      p.setEntityResolver(entityResolver);
    else
      p.setEntityResolver(new EntityResolver2() {
        // the given DTD is the external subset, whether or not the document names one
        public InputSource getExternalSubset(String name, String baseURI)
        {
          InputSource s = new InputSource(new StringReader(dtdText));
          s.setSystemId(dtdSystemId);
          return s;
        }

        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
          throws SAXException, IOException
        {
          if ("[dtd]".equals(name))
            return getExternalSubset(name, baseURI);
          return resolveEntity(publicId, XMLEntityManager.expandSystemId(systemId, baseURI, false));
        }

        public InputSource resolveEntity(String publicId, String systemId)
          throws SAXException, IOException
        {
          return entityResolver == null ? null : entityResolver.resolveEntity(publicId, systemId);
        }
      });
    try
    {
      p.parse(in);
      document = (XMLDocument) p.getDocument();
      if (mode != NONVALIDATING && schema != null)
      {
        Validator v = schema.getSchema().newValidator();
        v.setErrorHandler(eh);
        v.validate(new DOMSource(document, in.getSystemId()));
      }
    }
    catch (SAXParseException e)
    {
      document = null;
      throw e instanceof XMLParseException ? (XMLParseException) e : new XMLParseException(e);
    }
    if (!preserveWhitespace)
      stripWhitespace(document);
    lastDTD = (DTD) document.getDoctype();
  }

  private void report(String kind, SAXParseException e)
  {
    if (errStream != null)
      errStream.println(kind + ": " + (e.getSystemId() != null ? e.getSystemId() : "")
                        + "<Line " + e.getLineNumber() + ", Column " + e.getColumnNumber()
                        + ">: " + e.getMessage());
  }

  /** Drops the text nodes that hold only whitespace. */
  private static void stripWhitespace(Node n)
  {
    for (Node c = n.getFirstChild(), next; c != null; c = next)
    {
      next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty())
        n.removeChild(c);
      else if (c.getNodeType() == Node.ELEMENT_NODE)
        stripWhitespace(c);
    }
  }
}
