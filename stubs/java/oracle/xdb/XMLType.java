/*
 * Stand-in for the maker's XML DB type oracle.xdb.XMLType: an XML value read from the database
 * (an OPAQUE of type SYS.XMLTYPE holding the XML text) and given back as a string.
 */
package oracle.xdb;

import java.nio.charset.StandardCharsets;

import oracle.sql.OPAQUE;

public class XMLType
{
  private String xml;

  private XMLType(String xml)
  {
    this.xml = xml;
  }

  public static XMLType createXML(OPAQUE value)
  {
    Object v = value.getValue();
    return new XMLType(v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8)
                       : v == null ? null : v.toString());
  }

  public String getStringVal()
  {
    return xml;
  }

  public void close()
  {
    xml = null;
  }
}
