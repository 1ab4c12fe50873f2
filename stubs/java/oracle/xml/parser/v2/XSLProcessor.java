/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XSLProcessor. Runs XSLT 1.0 with the
 * JDK's JAXP transformer; stylesheet parameters are evaluated with the JDK's XPath.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.impl.XMLEntityManager;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSLProcessor
{
  private boolean showWarnings;
  private PrintStream errStream;
  private EntityResolver entityResolver;
  private final Map<String, Boolean> features = new HashMap<String, Boolean>();

  public void showWarnings(boolean flag)
  {
    showWarnings = flag;
  }

  public void setErrorStream(OutputStream out)
  {
    errStream = out == null || out instanceof PrintStream ? (PrintStream) out : new PrintStream(out, true);
  }

  /** Resolves xsl:import, xsl:include and document() URIs. */
  public void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  /** A Boolean value sets the transformer feature of that name (see XMLConstants). */
  public void setAttribute(String name, Object value)
  {
    if (value instanceof Boolean)
      features.put(name, (Boolean) value);
  }

  public void processXSL(XSLStylesheet xsl, XMLDocument xml, OutputStream out)
    throws XSLException, IOException
  {
    try
    {
      TransformerFactory f = TransformerFactory.newInstance();
      for (Map.Entry<String, Boolean> e : features.entrySet())
        f.setFeature(e.getKey(), e.getValue());
      ErrorListener el = new ErrorListener() {
        public void warning(TransformerException e)
        {
          if (showWarnings && errStream != null)
            errStream.println("Warning: " + e.getMessageAndLocation());
        }

        public void error(TransformerException e) throws TransformerException
        {
          fatalError(e);
        }

        public void fatalError(TransformerException e) throws TransformerException
        {
          if (errStream != null)
            errStream.println("Error: " + e.getMessageAndLocation());
          throw e;
        }
      };
      f.setErrorListener(el);
      if (entityResolver != null)
        f.setURIResolver((href, base) -> {
          try
          {
            InputSource s = entityResolver.resolveEntity(null, XMLEntityManager.expandSystemId(href, base, false));
            return s == null ? null : (Source) new SAXSource(s);
          }
          catch (Exception e)
          {
            throw new TransformerException(e);
          }
        });
      Transformer t = f.newTransformer(new DOMSource(xsl.doc, xsl.baseURL == null ? null : xsl.baseURL.toString()));
      t.setErrorListener(el);
      for (Map.Entry<String, String> p : xsl.params.entrySet())
        t.setParameter(p.getKey(), evaluate(p.getValue(), xml));
      t.transform(new DOMSource(xml, xml.getDocumentURI()), new StreamResult(out));
      out.flush();
    }
    catch (TransformerException | XPathException e)
    {
      throw new XSLException(e.getMessage(), e);
    }
  }

  /**
   * The value of a parameter's XPath expression: Boolean, Double or String (a node-set gives its
   * string value, as XSLT parameters of the JDK's transformer cannot be node-sets).
   */
  private static Object evaluate(String expr, Node context) throws XPathException
  {
    XPath xp = XPathFactory.newInstance().newXPath();
    XPathEvaluationResult<?> r = xp.evaluateExpression(expr, context);
    return r.type() == XPathEvaluationResult.XPathResultType.NODESET ? xp.evaluate(expr, context) : r.value();
  }
}
