/*
 * Builds XQuery constructor results for attributes, comments, CDATA sections, processing
 * instructions, text and document nodes, choosing the kind from the type code given at
 * construction. Evaluate dispatches on that code and evaluates child expressions through
 * QueryState. It turns their atomized items into strings, either with getStringValue or by joining
 * them itself, and creates the node on the QueryState dummy document; document constructors build
 * a fresh document fragment instead. createAttribute resolves attribute names from a literal or an
 * evaluated name expression, and the finished node is wrapped as a one-item sequence.
 */
package oracle.xquery.exec;

import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLUtil;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.XQException;
import oracle.xquery.parser.XQXGen;

import org.w3c.dom.Text;

public class XMLCons extends Expr {

   /**
    * Literal name used as processing-instruction target or attribute name; createAttribute uses it
    * only when nameExpr is null, and COMPUTED_PI evaluates nameExpr only when this is null.
    */
   private String name;
   private Expr nameExpr;
   /**
    * Literal content for comments, CDATA sections and fixed processing instructions; when
    * non-null, toXML writes it instead of the child expressions.
    */
   private String value;
   /**
    * Selects the branch in Evaluate and the label in getTypeString; the value 0 set by the
    * no-argument constructor matches no constant, so Evaluate throws for it.
    */
   private byte type;

   public final static byte XML_ATTRIBUTE = 1;  
   public final static byte XML_COMMENT = 2;  
   public final static byte XML_CDATA = 3;  
   public final static byte XML_PI = 4;  
   public final static byte COMPUTED_COMMENT = 5;
   public final static byte COMPUTED_PI = 6;
   public final static byte COMPUTED_TEXT = 7;
   public final static byte COMPUTED_DOCUMENT = 8;
   public final static byte COMPUTED_ATTRIBUTE = 10;

   /**
    * kids go to Expr; computed comment and document kinds read kids[0] without a null check,
    * XML_ATTRIBUTE reads kids.length, while computed PI, text and attribute kinds accept null
    * kids.
    */
   public XMLCons( byte type, String name, Expr nameExpr, String value, Expr[] kids) {
     super(kids);
     this.type = type;
     this.name = name;
     this.nameExpr = nameExpr;
     this.value = value;
   }
   /**
    * Leaves all fields null and type 0, for which Evaluate reaches its default branch and throws.
    */
   public XMLCons( ) {
     value = null;
     name = null;
     nameExpr = null;
     type = 0;
   }
   public String getName() { return name; }
   public byte getType() { return type; }  
   
     /**
      * Returns a sequence holding exactly one item, the new node; intermediate sequences from the
      * children are handed back with qs.returnSequence after their values are read.
      */
     public OXMLSequence Evaluate(QueryState qs) {
        XMLNode n;
        String s, s1;
        switch (type) {
          // Items of one child are joined with single spaces, and the per-child strings are
          // concatenated with nothing between them, so children yielding (1, 2) and (3) give "1
          // 23".
          case XML_ATTRIBUTE :
            s = "";
            n = this.createAttribute(qs);
            for (int i = 0; i < super.kids.length; i++) {
              s1 = "";
              OXMLSequence nexts = super.kids[i].Evaluate(qs);
              OXMLSequence nexts1 = nexts.atomize();
              while(nexts1.next()) {
                OXMLItem item = nexts1.getItem();
                // An item with an empty lexical value leaves s1 empty, so the item after it is
                // also appended without a leading space.
                if (s1.length() == 0) {
                  s1 = s1.concat(item.getLexicalValue());
                } else {
                  s1 = s1.concat(" " + item.getLexicalValue());
                }
              }
              s = s.concat(s1);
              qs.returnSequence(nexts);
              qs.returnSequence(nexts1);
            }
            ((XMLAttr) n).setValue(s);
            break;
          // Fixed kinds build their node directly from the literal value, plus the name for the
          // PI, without checking the content.
          case XML_COMMENT :
            n = (XMLNode) qs.getDummyDocumentNode().createComment(value);
            break;
          case XML_CDATA :
            n = (XMLNode) qs.getDummyDocumentNode().createCDATASection(value);
            break;
          case XML_PI :
            n = (XMLNode) qs.getDummyDocumentNode().createProcessingInstruction(name, value);
            break;
          case COMPUTED_COMMENT:
            OXMLSequence nexts = kids[0].Evaluate(qs);
            String stringValue = getStringValue(qs, nexts);
            qs.returnSequence(nexts);
            // An empty string is accepted; otherwise content ending in '-' or containing "--"
            // raises XQDY0072, so "a-" and "a--b" fail while "a-b" passes.
            int idx = stringValue.length();
            if ((idx > 0) && (stringValue.charAt(idx-1) == '-' || stringValue.indexOf("--") != -1)) {
              throw new XQException(qs.getMesg().getMessage0("XQDY0072"));
            }
            n = (XMLNode) qs.getDummyDocumentNode().createComment(stringValue);
            break;
          case COMPUTED_PI :
            String target = "";
            OXMLItem item;
              if (name == null) {
                OXMLSequence nexts1 = nameExpr.Evaluate(qs).atomize();
                item = XQueryUtils.getSingleItem(nexts1);
                // Only primitive types TUNTYPED_ATOMIC and TSTRING are accepted as a target name.
                // Any other atomic type raises XPTY0004.
                switch(item.getPrimitiveType()) {
                  case OXMLSequenceType.TUNTYPED_ATOMIC:
                  case OXMLSequenceType.TSTRING:
                    target = item.getString();
                    qs.returnSequence(nexts1);
                    break;
                  default:
                    throw new XQException(qs.getMesg().getMessage1("XPTY0004",qs.getMesg().getMessage0("OXQ500")));          
                }
              } else {
                target = name;
              }
              // Only a colon after the first character raises XQDY0041; a leading colon gives
              // index 0 and passes this test.
              if (target.indexOf(":") > 0) {
                throw new XQException(qs.getMesg().getMessage0("XQDY0041"));
              }
              // The whole target is compared without case, so "Xml" raises XQDY0064 while
              // "xml-stylesheet" passes.
              if (target.compareToIgnoreCase("XML") == 0) {
                throw new XQException(qs.getMesg().getMessage0("XQDY0064"));
              }      
              // Without children the instruction gets empty content; otherwise the joined content
              // may not contain "?>", which raises XQDY0026.
              if (super.kids != null) {
                nexts = super.kids[0].Evaluate(qs);
                String str = getStringValue(qs, nexts);
                qs.returnSequence(nexts);
                if (str.indexOf("?>")>=0) {
                  throw new XQException(qs.getMesg().getMessage0("XQDY0026"));
                }
                n = (XMLNode) qs.getDummyDocumentNode().createProcessingInstruction(target, str);
              } else {
                n = (XMLNode) qs.getDummyDocumentNode().createProcessingInstruction(target, "");
              }
              break;
          case COMPUTED_TEXT:
            // With no children the text node is empty; several items become one space-separated
            // string through getStringValue.
            String text = "";
            if (super.kids!=null) {
              nexts = super.kids[0].Evaluate(qs);
              text = getStringValue(qs, nexts);
              qs.returnSequence(nexts);
            } 
            n = (XMLNode) qs.getDummyDocumentNode().createTextNode(text);
            break;
          case COMPUTED_DOCUMENT:
            // Nodes are deep-copied into a new XMLDocument rather than the dummy document, and the
            // fragment holding them is the result.
            XMLDocument doc = new XMLDocument();
            XMLDocumentFragment docFrag = (XMLDocumentFragment) doc.createDocumentFragment();
            Text textNode = null;
            XMLNode n1;
            nexts = kids[0].Evaluate(qs);
            while (nexts.next()) {
              item = nexts.getItem();
              // Type TNODE marks a node item. Adjacent atomic values merge into one space-separated
              // text node, which is flushed before the next node and at the end. For example, 1,
              // 2, <a/>, 3 gives text "1 2", element a, then text "3".
              if (item.getPrimitiveType()==OXMLSequenceType.TNODE) {
                // Attribute items cannot be placed in the document content and raise XPTY0004.
                if (item.getNode().getNodeType() == XMLNode.ATTRIBUTE_NODE) {
                  throw new XQException(qs.getMesg().getMessage0("XPTY0004"));
                }
                if (textNode != null) {
                  docFrag.appendChild(textNode);
                  textNode = null;
                }
                n1 = item.getNode();
                // Document and fragment items contribute copies of their children one by one
                // rather than themselves.
                if (n1.getNodeType() == XMLNode.DOCUMENT_FRAGMENT_NODE || n1.getNodeType() == XMLNode.DOCUMENT_NODE) {
                  for (XMLNode kid = (XMLNode) n1.getFirstChild(); kid != null; kid = (XMLNode) kid.getNextSibling()) {
                    XMLNode impNode = (XMLNode) doc.importNode(kid, true);
                    docFrag.appendChild(impNode);
                  }
                } else {
                  XMLNode impNode = (XMLNode) doc.importNode(n1, true);
                  docFrag.appendChild(impNode);
                }
              }
              else {
                String sv = item.getLexicalValue();
                if (textNode == null) {
                  textNode = doc.createTextNode(sv);            
                } else {
                  textNode.appendData(" " + sv);
                }
              }
            }
            if (textNode != null) {
              docFrag.appendChild(textNode);
            }
            qs.returnSequence(nexts);      
            n = docFrag;
            break;
          case COMPUTED_ATTRIBUTE:
            // Only kids[0] is read, and its items are converted to strings and space-joined; with
            // no children the attribute value is empty.
            String value = "";
            n = this.createAttribute(qs);
            if ((super.kids!=null)) {
              nexts = super.kids[0].Evaluate(qs); // return a sequence
              value = getStringValue(qs, nexts);
              qs.returnSequence(nexts);
            }
            ((XMLAttr) n).setValue(value);
            break;
		  default:
			throw new XQException(qs.getMesg().getMessage1("XQE-0001","XMLCons - unknown node"));
        }
        // Every branch that does not throw has set n before this point.
        OXMLItem item = qs.createItem();
        item.setNode(n);
        return qs.createSequence(item);
    }

  /**
   * Atomizes nexts, converts each item to a string and joins them with single spaces, so items 1
   * and 2 give "1 2"; an empty sequence returns "" before the atomized sequence is handed back,
   * and the caller returns nexts itself.
   */
  private String getStringValue(QueryState qs, OXMLSequence nexts) {
    String val = null;
    OXMLSequence nexts1 = nexts.atomize();
    if (nexts1.next()) {
      OXMLItem item = nexts1.getItem();
      XQueryUtils.convert(item,OXMLSequenceType.TSTRING);
      val = item.getString();
    } else {
      return "";
    }
    while(nexts1.next()) {
      OXMLItem item = nexts1.getItem();
      XQueryUtils.convert(item,OXMLSequenceType.TSTRING);
      val = val + " " + item.getString();
    }
    qs.returnSequence(nexts1);
    return val;
  }

  /**
   * Returns a namespace-aware attribute on the dummy document, named either from nameExpr, whose
   * single atomized item must be a string, untyped atomic or QName, or from the literal name;
   * string and literal names equal to xmlns or starting with xmlns: raise XQDY0044.
   */
  private XMLAttr createAttribute(QueryState qs) {
    XMLAttr n;
    String name;
    String namespaceURI = null;
    if (nameExpr != null) {
      OXMLSequence nexts = nameExpr.Evaluate(qs);
      OXMLSequence nexts1 = nexts.atomize();
      OXMLItem item = XQueryUtils.getSingleItem((nexts1));
      // Strings are checked for xmlns, converted to a QName and then fall through to the QName
      // case (TQNAME), which supplies the namespace and the lexical name.
      switch (item.getPrimitiveType()) {
        case OXMLSequenceType.TUNTYPED_ATOMIC:
        case OXMLSequenceType.TSTRING:
          name = item.getString();
          if (name.equals("xmlns") || name.startsWith("xmlns:")) {
            throw new XQException(qs.getMesg().getMessage0("XQDY0044"));
          }
          XQueryUtils.convert(item, OXMLSequenceType.TQNAME, qs);
        case OXMLSequenceType.TQNAME:
          namespaceURI = item.getQName().getNamespaceURI();
          name = XQueryUtils.getQNameString(item.getQName());
          break;
        default:
          throw new XQException(qs.getMesg().getMessage0("XPTY0004"));
      }
      n = (XMLAttr) qs.getDummyDocumentNode().createAttributeNS(namespaceURI, name);
    } else {
      if (this.name.equals("xmlns") || this.name.startsWith("xmlns:")) {
        throw new XQException(qs.getMesg().getMessage0("XQDY0044"));
      }  
      // A prefixed literal name must resolve in qs, or XPST0008 is raised. An unprefixed name
      // is in no namespace.
      String prefix = XMLUtil.getPrefix(this.name);
      if (prefix != "") {
       namespaceURI = qs.resolveNamespacePrefix(prefix);
       if (namespaceURI == null) {
         throw new XQException(qs.getMesg().getMessage0("XPST0008"),qs.getMesg().getMessage1("XQE-0501",prefix));
       }
      } else {
        namespaceURI = null;
      }
      n = (XMLAttr) qs.getDummyDocumentNode().createAttributeNS(namespaceURI, this.name);
    }
    // The value is marked untyped atomic whichever way the attribute was built.
    n.setPrimitiveTypeId(OXMLSequenceType.TUNTYPED_ATOMIC);
    return n;
  }
  
   /**
    * Emits an XMLCons element with a type label, a Name element holding either a StringValue for
    * the literal name or the serialized nameExpr (empty if both are null), and a Value element
    * holding either the literal value or the children written by toXMLKids.
    */
   public XMLNode toXML() {
     XMLElement elem = (XMLElement) getDoc().createElement("XMLCons");
     elem.setAttribute("type", getTypeString(type));
     XMLElement nameElem = (XMLElement) getDoc().createElement("Name");
     if (name != null) {
       XMLElement nameVal = (XMLElement) getDoc().createElement("StringValue");
       nameVal.setAttribute("value", name);
       nameElem.appendChild(nameVal);
     } else {
       if (nameExpr != null)
       nameElem.appendChild(nameExpr.toXML());
     } 
     elem.appendChild(nameElem);
     XMLElement valueElem = (XMLElement) getDoc().createElement("Value");
     if (value != null) {
       XMLElement valueVal = (XMLElement) getDoc().createElement("StringValue");
       valueVal.setAttribute("value", value);
       valueElem.appendChild(valueVal);
     } else {
       toXMLKids(valueElem);
     }
     elem.appendChild(valueElem);
     return elem;
   }
   
  public ConvertXML fromXML(XMLElement n) {
    throw new XQException("not implemented");
  }  

  public void toSql(XQXGen c) {
    throw new XQException("not implemented");
  }
	
	/**
	 * Maps each kind constant to its toXML label; unknown codes, including 0, give an empty
	 * string.
	 */
	private String getTypeString(byte type) {
	  switch (type) {
		case XML_COMMENT :
		  return "xml-comment";
		case XML_CDATA :
		  return "xml-cdata";
		case XML_PI :
		  return "xml-pi";
	  case COMPUTED_COMMENT:
      return "computed-comment";
    case COMPUTED_PI:
      return "computed-pi";
    case COMPUTED_TEXT:
      return "computed-text";
	  case COMPUTED_DOCUMENT:
      return "computed-document";
	  case COMPUTED_ATTRIBUTE:
      return "computed-attribute";
	  case XML_ATTRIBUTE:
      return "xml-attribute";
	  }
	  return "";
	}

	

}
