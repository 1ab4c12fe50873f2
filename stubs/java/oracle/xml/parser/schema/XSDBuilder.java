/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.schema.XSDBuilder, which compiles an XML
 * Schema document (with the JDK's JAXP SchemaFactory).
 */
package oracle.xml.parser.schema;

import javax.xml.XMLConstants;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XSDBuilder
{
  public XMLSchema build(InputSource in) throws SAXException
  {
    SchemaFactory f = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
    return new XMLSchema(f.newSchema(new SAXSource(in)));
  }
}
