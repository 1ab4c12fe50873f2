/*
 * Stand-in for the maker's XML kit: oracle.xml.parser.v2.XSLStylesheet: an XSLT stylesheet
 * document, its base URL and its parameters. A parameter's value is an XPath expression
 * (a string is given quoted: 'text'), evaluated against the transformed document.
 */
package oracle.xml.parser.v2;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class XSLStylesheet
{
  final XMLDocument doc;
  final URL baseURL;
  final Map<String, String> params = new LinkedHashMap<String, String>();

  public XSLStylesheet(XMLDocument doc, URL baseURL)
  {
    this.doc = doc;
    this.baseURL = baseURL;
  }

  public void setParam(String name, String expression)
  {
    params.put(name, expression);
  }
}
