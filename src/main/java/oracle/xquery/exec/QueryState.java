package oracle.xquery.exec;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;

/**
 * The state of one query evaluation: its namespace prefixes and default element namespace, the
 * document new nodes are created in, items and sequences, and the error messages.
 */
public class QueryState
{
  static final Mesg MESG = new Mesg();

  private final XMLDocument dummyDoc = new XMLDocument();
  private final Map<String, String> namespaces = new HashMap<String, String>();
  private final String defaultElemNS;

  public QueryState(Map<String, String> namespaces, String defaultElemNS)
  {
    this.namespaces.put("xml", javax.xml.XMLConstants.XML_NS_URI);
    if (namespaces != null)
      this.namespaces.putAll(namespaces);
    this.defaultElemNS = defaultElemNS;
  }

  public XMLDocument getDummyDocumentNode()
  {
    return dummyDoc;
  }

  public OXMLItem createItem()
  {
    return new OXMLItem();
  }

  public OXMLSequence createSequence(OXMLItem item)
  {
    OXMLSequence s = new OXMLSequence();
    s.add(item);
    return s;
  }

  /** Sequences are not pooled: one given back is left to the garbage collector. */
  public void returnSequence(OXMLSequence s)
  {
  }

  /** The namespace URI bound to the prefix, or null. */
  public String resolveNamespacePrefix(String prefix)
  {
    return namespaces.get(prefix);
  }

  public boolean emptyDefaultElemNS()
  {
    return defaultElemNS == null || defaultElemNS.length() == 0;
  }

  public String getDefaultElemNS()
  {
    return defaultElemNS;
  }

  public Mesg getMesg()
  {
    return MESG;
  }

  /** Error messages by code: "code: text". */
  public static class Mesg
  {
    private static final String[][] TEXTS = {
      { "XPTY0004", "type error" },
      { "XPST0008", "undefined name" },
      { "XQDY0026", "processing instruction content contains \"?>\"" },
      { "XQDY0041", "processing instruction target is not an NCName" },
      { "XQDY0044", "attribute name is xmlns or has the xmlns prefix" },
      { "XQDY0064", "processing instruction target is XML" },
      { "XQDY0072", "comment content contains \"--\" or ends with \"-\"" },
      { "XQDY0074", "name is not a valid QName" },
      { "OXQ500", "name expression is not a string" },
      { "XQE-0001", "internal error" },
      { "XQE-0501", "namespace prefix not declared" } };

    public String getMessage0(String code)
    {
      for (String[] t : TEXTS)
        if (t[0].equals(code))
          return code + ": " + t[1];
      return code;
    }

    public String getMessage1(String code, String arg)
    {
      return getMessage0(code) + ": " + arg;
    }
  }
}
