/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.schema.XMLSchema, a compiled XML Schema
 * (a JAXP Schema) that DOMParser.setXMLSchema validates documents against.
 */
package oracle.xml.parser.schema;

import javax.xml.validation.Schema;

public class XMLSchema
{
  private final Schema schema;

  XMLSchema(Schema schema)
  {
    this.schema = schema;
  }

  public Schema getSchema()
  {
    return schema;
  }
}
