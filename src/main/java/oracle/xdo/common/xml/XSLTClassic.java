/*
 * Runs XSLT transformations with the Oracle XDK. XML input is parsed by one reused DOMParser, and
 * the stylesheet by a fresh parser. Every external entity resolves to empty content. In secure
 * mode, a stylesheet binding any Java extension class other than XSLTFunctions is rejected. The
 * ${var} placeholders in xsl:import hrefs are filled in, and properties from mProp are passed as
 * stylesheet parameters before the processor runs. Call setXSLProcessor (or the one-argument
 * constructor) before transform or setErrorStream, because both dereference mXSLProcessor. Call
 * setConfig before the transform it should affect, because each transform clears mProp, resets the
 * parser and deletes the scalable-mode temp file.
 */
package oracle.xdo.common.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.xdo.XDOException;
import oracle.xdo.common.log.Logger;
import oracle.xdo.common.tmp.TmpFile;
import oracle.xdo.common.util.ContextCache;
import oracle.xdo.template.fo.util.Uri;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is an implementation of XDOXSLT using Oracle XDK
*/
public class XSLTClassic implements XDOXSLT {
  XSLProcessor mXSLProcessor;
  /**
   * Shared by all four public transform overloads; the private transform later reads the parsed
   * input back through getDocument.
   */
  DOMParser mXmlParser;
  OutputStream mOutput;
  /**
   * Filled by setConfig from "xslt."-prefixed keys with the prefix stripped; every entry becomes a
   * stylesheet parameter, and the map is replaced with an empty one after each transform.
   */
  Properties mProp; // user variables
  /**
   * Published to ContextCache under id 10002 for the duration of processXSL.
   */
  Properties mConfigProp; // system config
  /**
   * Created only in scalable mode; it is handed to both the parser and the processor, then closed
   * by deleteTmpFile.
   */
  Object mPageManager = null;
  /**
   * Published to ContextCache under id 10001 while a transformation runs; getContextHash returns
   * this same table.
   */
  Hashtable mContextHash = new Hashtable(20);

  /**
   * A namespace prefix that designates Java Extensions.
   */
  private static final String ORA_XSLT_NAMESPACE=
    "http://www.oracle.com/XSL/Transform/java/";

  /**
   * Error message for security failure.
   */
  private static final String FAILED_SECURE_NS =
    "XSLTClassic: Failed Secure Java Extensions check.";

  /**
   * File to be used for scalable processing
   */
  private File mTmpFile;

  /**
   * When true, each public transform checks the parsed stylesheet with checkSecureJavaExtensions
   * before any output is written.
   */
  private boolean mIsSecure = false;
  /**
   * Recorded only after both reflective setEntityResolver calls have succeeded.
   */
  private EntityResolver mEntityResolver = null;

  /**
   * Resolves every external entity to empty content.
   */
  private static final EntityResolver EMPTY_ENTITY_RESOLVER =
    new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        // Hands the parser an empty document instead of fetching the referenced DTD or entity, so
        // parsing continues without any external I/O.
        return new InputSource(new StringReader(""));
      }
    };


  /**
   * Create XSLTInstance
  */  
  public XSLTClassic() {
    // mXSLProcessor stays null here; it must be supplied separately through setXSLProcessor.
    mProp = new Properties();
    mXmlParser = new DOMParser();
    mXmlParser.setPreserveWhitespace(true);
    mXmlParser.setEntityResolver(EMPTY_ENTITY_RESOLVER);
    // replace nonxml-char with ' '
    invokeSetXMLProperty(mXmlParser, "oracle.xml.parser.replaceIllegalChars",
                         Boolean.TRUE);
    invokeSetErrorHandler(mXmlParser, new XSLTErrorHandler(this));
    Logger.log(this, XMLParser.getReleaseVersion(), 1);
  }
 
  /**
   * Create XSLTInstance
  */  
  public XSLTClassic(Object xdoxslt) {
    // this() runs first so the parser is fully configured before the cast, which throws
    // ClassCastException for anything that is not an XSLProcessor.
    this();
    setXSLProcessor(xdoxslt);
  }

  /**
   * Parses a one-element internal DTD and installs it as the parser's doctype, used when
   * xml-ignore-doctype is true. Any failure is logged and leaves the parser's doctype unchanged.
   */
  private void setDummyDoctype(){
    try{
      DTD dtd=null;
      DOMParser domParser = new DOMParser();
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT ickang (#PCDATA)>\r");
      StringReader strReader=new StringReader(strBuf.toString());
      domParser.parseDTD(strReader,"ickang");
      dtd = domParser.getDoctype();
      strReader.close();
      mXmlParser.setDoctype(dtd);
    } catch(Exception exc){
      Logger.log(exc);
    }
  }
 
  public Hashtable getContextHash(){
    return mContextHash;
  }

  public String getReleaseVersion(){
    return XMLParser.getReleaseVersion();
  }

  /** 
   * Sets configuration properties.
  */
  public void setConfig(Properties prop){
    // A null config is ignored entirely, so the previous mConfigProp and parser settings remain.
    if (prop==null) return;
    mConfigProp=XSLTWrapper.copyProperties(prop);
    Enumeration enm = prop.keys();
    while(enm.hasMoreElements()){
      String key = (String)enm.nextElement();
      // Example: "xslt.lang" = "'en'" is stored as parameter lang with value 'en'.
      if (key.startsWith("xslt.")) {
        mProp.put(key.substring("xslt.".length()),prop.getProperty(key));
      }
      if (key.equals("xml-preserve-whitespace") ){
        String val = prop.getProperty(key);
        // Any value other than a case-insensitive "true" turns whitespace preservation off.
        if (val.equalsIgnoreCase("true")){
          mXmlParser.setPreserveWhitespace(true);
        } else {
          mXmlParser.setPreserveWhitespace(false);
        }
      }
    }
    String ignoreDocType = prop.getProperty("xml-ignore-doctype", "false");
    if ( "true".equalsIgnoreCase(ignoreDocType) ) {
      setDummyDoctype();
    }

    // check the feature support
    if ( !hasScalableSupport(prop) ) {
      Logger.log(this, "Scalable Feature Disabled", 1);
      // there is no Scalable Feature support
      return;
    }

    // setting for scalability
    String tmpDir = prop.getProperty("system-temp-dir");
    // Without system-temp-dir, scalable mode is not enabled even when it is supported.
    if( tmpDir != null ) {
      File tmpFile = null;
      try {
	tmpFile = TmpFile.createTmpFile("cxml", ".dat", tmpDir);
      } catch( IOException ioEx ) {
        Logger.log(this, ioEx, 4);
        Logger.log(this, "Scalable Feature Disabled", 1);
        return;
      }

      // set 2 attributes on parser
      try {
        // If the page manager or either attribute fails, the error is only logged. mTmpFile is
        // still recorded so deleteTmpFile removes the file, and mPageManager may stay null, which
        // makes transform skip the processor attributes.
        invokeSetAttribute(mXmlParser,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PARTIAL_DOM"),
                           Boolean.TRUE);
        mPageManager=createFilePageManager(tmpFile);
        invokeSetAttribute(mXmlParser,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PAGE_MANAGER"),
                           mPageManager);
      } catch(Exception e) {
        Logger.log(this, e, 4);
      }

      mTmpFile = tmpFile;
      Logger.log("XSLT temporary file ("+mTmpFile.getAbsolutePath()+") is set.",
		 1);
    }
  }


  /**
   * Sets the entity resolver
   */
  public void setEntityResolver(EntityResolver entityResolver) {
    // The processor is set first; if it is null or lacks the method, the exception skips the
    // parser and the field, and is only logged.
    try {
      invokeSetEntityResolver(mXSLProcessor, entityResolver);
      invokeSetEntityResolver(mXmlParser, entityResolver);
      mEntityResolver = entityResolver;
    } catch (Exception ex) {
      Logger.log(this, ex, 4);
    }
  }


  /**
   * Sets XSL Processor. This has to be an <code>XSLProcessor</code>.
   * Otherwise, a <code>ClassCastException</code> is thrown.
  */
  public void setXSLProcessor(Object xslt){
    mXSLProcessor=(XSLProcessor)xslt;  
  }

  /**
   * Transforms the XML input using the XSL stylesheet.
  */
  public void transform(InputStream xml, InputStream xsl, OutputStream out)
    throws Exception {
    // The base URL from "." is used to resolve relative references in both the input document and
    // the stylesheet.
    URL baseURL = Uri.createURL(".");
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    // The check runs before mOutput is assigned, so a rejected stylesheet throws XDOException
    // without writing anything to out.
    if (mIsSecure && !checkSecureJavaExtensions(xslDoc) ) {
      // If set to be secured, make sure it does not contain
      // evil Java Extensions.
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }

  /**
   * Transforms the XML input using the XSL stylesheet.
  */
  public void transform(Reader xml, Reader xsl, OutputStream out)
    throws Exception {
    // Same sequence as the InputStream overload, with Reader inputs.
    URL baseURL = Uri.createURL(".");
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);

    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if (mIsSecure && ! checkSecureJavaExtensions(xslDoc) ) {
      // If set to be secured, make sure it does not contain
      // evil Java Extensions.
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }
  
  /**
   * Transforms the XML input using the XSL stylesheet.
  */
  public void transform(InputStream xml, Reader xsl, OutputStream out)
    throws Exception {
    // Same sequence, with a stream for the XML input and a reader for the stylesheet.
    URL baseURL = Uri.createURL(".");
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if ( mIsSecure &&  ! checkSecureJavaExtensions(xslDoc) ){
      // If set to be secured, make sure it does not contain
      // evil Java Extensions.
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }
  
  /**
   * Transforms the XML input using the XSL stylesheet.
  */
  public void transform(Reader xml, InputStream xsl, OutputStream out)
    throws Exception {
    // Same sequence, with a reader for the XML input and a stream for the stylesheet.
    URL baseURL = Uri.createURL(".");
    mXmlParser.setBaseURL(baseURL);
    mXmlParser.parse(xml);
    XMLDocument xslDoc = loadXslAsXMLDocument(xsl, baseURL);
    if ( mIsSecure &&  ! checkSecureJavaExtensions(xslDoc)){
      // If set to be secured, make sure it does not contain
      // evil Java Extensions.
      throw new XDOException(FAILED_SECURE_NS);
    }
    mOutput = out;
    transform(xslDoc, baseURL);
  }
  
  /**
   * Redirects error and warning output to the specified stream.
  */
  public void setErrorStream(OutputStream errStream) throws Exception {
    // Throws NullPointerException if no processor has been set yet, and the parser is then left
    // untouched.
    mXSLProcessor.showWarnings(true);
    mXSLProcessor.setErrorStream(errStream);
    mXmlParser.showWarnings(true);
    mXmlParser.setErrorStream(errStream);
  }

  /**
   * Turn on or off secure mode. By default, secure mode is false.
   */
  public void setSecure(boolean isSecure) {
    // The flag is kept even when setting the processor attribute fails, so the stylesheet
    // namespace check still applies.
    mIsSecure = isSecure;
    if (isSecure) {
      // getStaticField returns "" on any failure, so the length test also covers a parser without
      // this constant.
      String secureAttr = getStaticField("oracle.xml.parser.v2.XMLConstants",
				       "FEATURE_SECURE_PROCESSING");
      if (secureAttr!=null && secureAttr.length()>0) {
        // Inside this branch isSecure is true, so this is always Boolean.TRUE.
        Boolean isSecureBoolean = isSecure ? Boolean.TRUE : Boolean.FALSE;
        try {
	  invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);
	} catch( Exception ex ) {
	  Logger.log("XSLTClassic: Failed to set secure attribute on XSLProcessor.", 5);
	}
      } else {
        Logger.log("XSLTClassic: Failed to get secure attribute.", 5);
      }
    }
  }

  // closes the page manager and removes the scalable-processing temp file
  private void deleteTmpFile() {
    // Exceptions from close are swallowed so that deleting the file is still attempted.
    if( mPageManager != null ) {
      try {
        invokeFileManagerClose(mPageManager);
      } catch( Exception e ) { }
      mPageManager = null;
    }
    if( mTmpFile != null ) {
      // A failed delete is only logged; the field is cleared either way so the file is not tried
      // again.
      if( ! mTmpFile.delete() ) {
	Logger.log("Failed to delete temporary file "+ mTmpFile.getAbsolutePath(), 5);
      }
      mTmpFile = null;
    }
  }

  private void transform(XMLDocument xslDoc, URL baseURL)
    throws XSLException, IOException {
    // The String.valueOf of this document is reused below as the ContextCache key, tying the
    // published contexts to this run.
    XMLDocument doc=mXmlParser.getDocument();

    // The value is wrapped in single quotes so it is passed as a quoted string, like the 'en'
    // example in setConfig.
    mProp.setProperty("_XDOCTX","'"+String.valueOf(doc)+"'");

    // Import hrefs are rewritten in xslDoc before the XSLStylesheet is built from it, using the
    // same properties that become parameters.
    updateImportVars(this, xslDoc, mProp);
    // Load the stylesheet.

    XSLStylesheet xslStylesheet = new XSLStylesheet(xslDoc, baseURL);
    // Setup parameters.
    Enumeration enm=mProp.keys();

    // Every entry in mProp becomes a parameter, including _XDOCTX.
    while (enm.hasMoreElements()){
      String key=(String)enm.nextElement();
      String val=mProp.getProperty(key);
      xslStylesheet.setParam(key, val);
    }

    // mPageManager is non-null only when setConfig set up scalable mode, so the processor then
    // gets the same partial-DOM settings as the parser.
    if( mPageManager != null ) {
      // set attributes
      try {
	invokeSetAttribute(mXSLProcessor,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PARTIAL_DOM"),
                           Boolean.TRUE);
        invokeSetAttribute(mXSLProcessor,
                           getStaticField("oracle.xml.parser.v2.DOMParser",
                                          "PAGE_MANAGER"),
                           mPageManager);
      } catch(Exception e) {
        Logger.log(this, e, 4);
      }
    }

    // Both contexts are added right before processXSL and removed in finally, so they exist only
    // for the duration of this transformation.
    try {
      // -----add thread local store-----
      ContextCache.addContext(String.valueOf(doc),
                              10001,
                              mContextHash);
      ContextCache.addContext(String.valueOf(doc),
                              10002,
                              mConfigProp);
      // -----end of context setting-----

      mXSLProcessor.processXSL(xslStylesheet, mXmlParser.getDocument(),
                               mOutput);
    } catch(XSLException e) {
      throw e;
    } catch(IOException e) {
      throw e;
    } finally {
      // -----cleanup the context-----
      ContextCache.removeContext(doc, 10001);
      ContextCache.removeContext(doc, 10002);
      // -----end of clean up-----
      deleteTmpFile();

      mXmlParser.reset();
      // Clearing and replacing mProp means neither xslt.* parameters nor _XDOCTX carry over;
      // setConfig must run again to supply parameters for the next transform.
      mProp.clear();
      mPageManager = null;
      mProp = new Properties();
    }
  }


  /* Private functions */
  private Object createFilePageManager(File tmpFile)
    throws ClassNotFoundException, InstantiationException,
    NoSuchMethodException, IllegalAccessException,
    InvocationTargetException {
    // Loaded reflectively so parsers without FilePageManager fail only here; it is built from the
    // temp file path and the mode string "new".
    Class cls = Class.forName("oracle.xml.parser.v2.FilePageManager");
    Class [] partypes = new Class[2];
    partypes[0] = String.class;
    partypes[1] = String.class;
    Constructor ct = cls.getConstructor(partypes);
    Object [] arglist = new Object[2];
    arglist[0] = tmpFile.getAbsolutePath();
    arglist[1] = "new";
    return ct.newInstance(arglist);
  }


  private void invokeFileManagerClose(Object pageManager)
    throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
    // Any reflection failure propagates to deleteTmpFile, which ignores it.
    Class[] param = new Class[0];
    Method close = null;
    // This code can raise exception
    close = pageManager.getClass().getMethod("close", param);
    close.invoke(pageManager);
  }


  // handle the parser version difference
  private void invokeSetXMLProperty(Object obj,
				    String pName,
				    Object val) {
    // A parser lacking setXMLProperty(String, Object) only produces a log entry; construction
    // continues.
    Class[] param = new Class[] {String.class, Object.class};
    Method setXMLProperty = null;
    try {
      setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
      setXMLProperty.invoke(obj, pName, val);
    } catch (Exception e) {
      Logger.log(this, "Error calling XMLParser.setXMLProperty(String, Object)", 1);
    }
  }

  // handle the parser version difference
  private void invokeSetErrorHandler(Object obj,
				     ErrorHandler errHandler) {
    // On failure, only the exception message is logged and the parser keeps its default error
    // handling.
    Class[] param = new Class[] {ErrorHandler.class};
    Method setErrorHandler = null;
    try {
      setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
      setErrorHandler.invoke(obj, errHandler);
    } catch (Exception e) {
      Logger.log(this, e.getMessage(), 1);
    }
  }

  private static String replaceVars(String originStr, Properties userVars) {
    // The original instance is returned when there is nothing to substitute; updateImportVars
    // relies on that identity.
    if (originStr == null || userVars == null || userVars.size() == 0) return originStr;
    int stUserVar; // index pointer to start ${
    int edUserVar; // index pointer to end }
    int idx; // index pointer to original string
    int length = originStr.length();
    StringBuffer strBuffer = new StringBuffer();
    boolean changed = false; // not changed
    for (idx = 0; idx < length; ) {
      stUserVar = originStr.indexOf("${", idx);
      // Example with import.var = "'/x'": for "${import.var}/a.xsl", start=0, end=12 and name
      // "import.var". The quotes are stripped to give "/x", idx becomes 13, the next search finds
      // no "${" and the loop stops, and the tail is appended, giving "/x/a.xsl".
      edUserVar = originStr.indexOf("}", stUserVar + 1);
      /* bypass matching error */
      if (stUserVar == -1 || edUserVar == -1) break;
      /* start to replacing */
      changed = true;
      if (stUserVar > idx) {
        // get part of string before the variable
        strBuffer.append(originStr.substring(idx, stUserVar));
      }
      // The userVar is a real name of the user variable
      String userVar = originStr.substring(stUserVar + 2, edUserVar);
      // Replace variable with value.
      Object userVarValue = userVars.get(userVar);
      // An unknown variable is dropped from the output and logged, so "${x}/a" with no x becomes
      // "/a".
      if (userVarValue != null){
        String s = String.valueOf(userVarValue);
        // Quotes are stripped only when the value is longer than two characters and starts and
        // ends with the same quote, so a value of exactly "''" is kept as is.
        if (s != null && s.length() > 2){
          char c1 = s.charAt(0);
          char c2 = s.charAt(s.length() - 1);
          if ((c1 == '\'' || c1 == '"') && c2 == c1){
            s = s.substring(1, s.length() - 1);
          }
        }
        strBuffer.append(s);
      } else {
        // Looks like user variable is not there.
        Logger.log("Unable to replace ${" + userVar + "} in import URL '" + originStr + "'.", 5);
      }
      idx = edUserVar + 1;
    }
    // Text after the last closing brace is appended only when a placeholder was found; otherwise
    // the original instance is returned.
    if (changed) {
      strBuffer.append(originStr.substring(idx));
      // return replaced string
      return strBuffer.toString();
    } else {
      // return original
      return originStr;
    }
  }

  // handle the parser version difference
  private Object invokeSetAttribute(Object obj,
				    String key, Object data)
    throws NoSuchMethodException, InvocationTargetException,
    IllegalAccessException {
    Class[] param = new Class[] {String.class, Object.class};
    Method setAttribute = null;
    // Throws if the target has no setAttribute(String, Object); each caller catches this and logs
    // it.
    setAttribute = obj.getClass().getMethod("setAttribute", param);
    return setAttribute.invoke(obj, key, data);
  }

  /* Checks if this system supports scalable-xml feature with
   * xslt-scalable set true. Returns true only when above condition
   * is met
  */
  private boolean hasScalableSupport(Properties prop) {
    // A null map, or a missing or "false" xslt-scalable, disables the feature; any other value,
    // such as "yes", enables it if the fields exist.
    if ( prop==null ? false :
	 !prop.getProperty("xslt-scalable", "false").
	 equalsIgnoreCase("false") ){
      try {
        Class domparser = Class.forName("oracle.xml.parser.v2.DOMParser");
        domparser.getField("PARTIAL_DOM");
        domparser.getField("PAGE_MANAGER");
        return true;
      } catch (Exception e) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns "" on any failure, including a missing class or field or a value that is not a String.
   */
  private String getStaticField(String cName, String fName) {
    try {
      Class domparser = Class.forName(cName);
      Field field = domparser.getField(fName);
      return (String)field.get(domparser);
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * A fresh parser is used so that parsing the stylesheet does not replace the input document held
   * by mXmlParser; inputs other than a stream or reader give null.
   */
  private static XMLDocument loadXslAsXMLDocument(Object xslIn, URL baseUrl)
    throws XMLParseException, SAXException, IOException {
    XMLDocument doc = null;
    DOMParser parser = new DOMParser();
    parser.setBaseURL(baseUrl);
    parser.setPreserveWhitespace(true);
    parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);
    if ( xslIn instanceof InputStream ) {
      InputStream is = (InputStream)xslIn;
      parser.parse(is);
    } else if ( xslIn instanceof Reader ) {
      Reader r = (Reader)xslIn;
      parser.parse(r);
    } else {
      return doc; // null is returned.
    }
    doc = parser.getDocument();
    return doc;
  }

  /**
   * For each value-of element, adds version="1.0" and re-adds select after it, keeping the select
   * value unchanged.
   */
  private static void setXslVersion1(Document xslDoc){
    String elmsToChange[] = {"value-of"};
    for(int i = 0; i<elmsToChange.length; i++) {
      NodeList nodelist = xslDoc.getElementsByTagName(elmsToChange[i]);
      int nlLng = nodelist.getLength();
      for (int nlIdx = 0; nlIdx < nlLng; nlIdx++) {
        Node node = nodelist.item(nlIdx);
        if(node instanceof Element) {
          Element elm = (Element)node;
          String selectValue = elm.getAttribute("select");
          elm.removeAttribute("select");
          elm.setAttribute("version", "1.0");
          elm.setAttribute("select", selectValue);
        }
      }
    }
  }

  protected static void updateImportVars(Object me, Document xslDoc, Properties props){
    // Set the ${import.var} content for principal Stylesheet import hrefs.
    // These imports href can be set as ${import.var}/lower/path/file.xsl
    // where this method replaces import.var with the value of the
    // matching property.
    NodeList nodelist = xslDoc.getElementsByTagName("import");
    int nlLng = nodelist.getLength();
    for (int nlIdx = 0; nlIdx < nlLng; nlIdx++) {
      Node node = nodelist.item(nlIdx);
      if (node instanceof Element) {
        Element elm = (Element)node;
        String selectValue = elm.getAttribute("href");
        String newSelectVal = replaceVars(selectValue, props);
        // The reference comparison works because replaceVars returns the same String instance when
        // nothing was replaced.
        if (newSelectVal != selectValue) {
          elm.removeAttribute("href");
          elm.setAttribute("href", newSelectVal);
          Logger.log(me, "Updated: xsl:import href=" + newSelectVal, 1);
        }
      }
    }
  }

  // Checks the Java Extension namespaces declared on every element
  // of the stylesheet. Returns false if any namespace other than the
  // XSLTFunctions class is bound to a Java Extension.
  static boolean checkSecureJavaExtensions(Document doc) {
    Attr attr;
    // Every attribute of every element is checked, not only xmlns declarations. For example,
    // ".../java/java.io.File" fails, while the bare prefix with nothing after it passes.
    NodeList elms = doc.getElementsByTagName("*");
    for (int e=0; e<elms.getLength(); e++) {
    Element elm = (Element)elms.item(e);
    NamedNodeMap nnm = elm.getAttributes();
    int len = nnm.getLength();
    attr = null;
    for (int i=0; i<len; i++) {
      attr = (Attr)nnm.item(i);
      String val = attr.getValue();
      if ( val==null ) continue;
      if ( val.startsWith(ORA_XSLT_NAMESPACE) ) {
        String s = val.substring(ORA_XSLT_NAMESPACE.length()).trim();
        if (s.length() > 0){
	  if (!"oracle.xdo.template.rtf.XSLTFunctions".equals(s)){
	    Logger.log("Namespace '" + val + "' failed Secure Java Extensions check.", 5);
	    return false;
	  }
        }
      }
    }
    }
    return true;
  }
  
  private void invokeSetEntityResolver(Object xslProcessor,
				       EntityResolver entityResolver) throws Exception {
    Class[] param = new Class[] {EntityResolver.class};
    Method setEntityResolver = null;
    // Throws NullPointerException when no processor has been set; setEntityResolver catches and
    // logs it.
    setEntityResolver = xslProcessor.getClass().getMethod("setEntityResolver", param);
    setEntityResolver.invoke(xslProcessor, entityResolver);
  }

  
  /**
   * Routes parser messages to Logger, using levels 5 for errors, 6 for fatal errors and 1 for
   * warnings, with the owner as the log source.
   */
  protected static class XSLTErrorHandler implements ErrorHandler {
    Object mOwner;

    public XSLTErrorHandler(Object owner){
      mOwner=owner;
    }

    public void error(SAXParseException e){
      Logger.log(mOwner, e.getMessage(), 5);
    }
    public void fatalError(SAXParseException e){
      Logger.log(mOwner, e.getMessage(), 6);
    }
    public void warning(SAXParseException e){
      Logger.log(mOwner, e.getMessage(), 1);
    }    
  }

}
