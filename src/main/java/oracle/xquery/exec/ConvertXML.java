package oracle.xquery.exec;

import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;

/**
 * An expression tree node that can be written as XML and read back from it.
 */
public interface ConvertXML
{
  XMLNode toXML();

  ConvertXML fromXML(XMLElement n);
}
