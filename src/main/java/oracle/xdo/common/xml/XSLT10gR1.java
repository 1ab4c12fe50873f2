/*
 * Runs XSLT transformations through a parser and processor that are reached only by class and
 * method name through reflection. The constructor builds one DOM parser for the input XML.
 * setConfig turns "xslt."-prefixed settings into stylesheet parameters, adjusts whitespace and
 * doctype handling, and can enable partial-DOM paging to a temporary file. Each public transform
 * parses the XML into that shared parser, parses the stylesheet with a fresh parser, optionally
 * runs the secure-extension check, then calls the private transform. That method passes the
 * parameters, registers context, runs the processor and, in its finally block, resets the parser
 * and discards parameters, page manager and temp file. setXSLProcessor must come before transform,
 * setErrorStream, setEntityResolver or setSecure, and setConfig must be repeated before each
 * transform whose parameters or paging matter.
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

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;

public class XSLT10gR1 implements XDOXSLT {
  private static final String FAILED_SECURE_NS = "XSLT10gR1: Failed Secure Java Extensions check.";
  /**
   * Processor supplied through setXSLProcessor; every reflective call on it needs it non-null,
   * since getMethod on null throws NullPointerException.
   */
  Object mXSLProcessor;
  /**
   * Single parser reused for every transform's input XML; it is reset in the private transform's
   * finally block.
   */
  Object mXmlParser;
  /**
   * Set by each public transform just before the private transform reads it.
   */
  OutputStream mOutput;
  /**
   * Stylesheet parameters with the "xslt." prefix stripped; replaced by a new Properties after
   * each transform, so they apply to one run only.
   */
  Properties mProp;
  /**
   * Copy of the full configuration, registered in ContextCache while the processor runs.
   */
  Properties mConfigProp;
  /**
   * FilePageManager when paging is enabled, otherwise null; closed and nulled after each
   * transform.
   */
  Object mPageManager = null;
  Hashtable mContextHash = new Hashtable(20);
  private File mTmpFile;
  private boolean mIsSecure = false;
  /**
   * Kept so the per-call stylesheet parser can use the same resolver.
   */
  private EntityResolver mEntityResolver = null;

  public XSLT10gR1( ) {
    mProp = new Properties();
    // Any failure here is only logged, so mXmlParser can stay null if the parser class cannot be
    // instantiated.
    try {
      mXmlParser = Class.forName( "oracle.xdo.parser.v2.DOMParser" ).newInstance();
      // Whitespace is preserved by default; setConfig's xml-preserve-whitespace can turn it off.
      invokeSetPreserveWhitespace(mXmlParser, Boolean.TRUE);
      invokeSetXMLProperty(mXmlParser, "oracle.xdo.parser.replaceIllegalChars", Boolean.TRUE);
      invokeSetErrorHandler(mXmlParser, new XSLTClassic.XSLTErrorHandler(this));
      Logger.log(this, invokeGetReleaseVersion(), 1);
      } catch( Exception e ) {
      Logger.log(this, e, 4);
      }
  }

  public XSLT10gR1( Object xdoxslt ) {
    this();
    setXSLProcessor(xdoxslt);
  }

  public Hashtable getContextHash() {
    return mContextHash;
  }

  /**
   * Only the four reflection exceptions are turned into a null result; unchecked exceptions still
   * propagate.
   */
  public String getReleaseVersion() {
    try {
      return invokeGetReleaseVersion();
    } catch (NoSuchMethodException e) {
      return null;
    } catch (IllegalAccessException e) {
      return null;
    } catch (ClassNotFoundException e) {
      return null;
    } catch (InvocationTargetException e) {
      return null;
    }
  }

  public void setConfig( Properties prop) {
    // A null configuration changes nothing, including mConfigProp.
    if( prop == null) return;
    mConfigProp = XSLTWrapper.copyProperties(prop);
    Enumeration enm = prop.keys();
    while( enm.hasMoreElements()) {
      String key = (String) enm.nextElement();
      if( key.startsWith("xslt.")) {
        // For example, "xslt.foo"="1" becomes the stylesheet parameter "foo"="1".
        mProp.put( key.substring("xslt.".length()), prop.getProperty(key));
      }

      if( key.equals("xml-preserve-whitespace")) {
        String val = prop.getProperty(key);
        try {
          // Any value other than "true" in any case, such as "yes", turns whitespace preservation
          // off.
          if( val.equalsIgnoreCase("true") ) {
            invokeSetPreserveWhitespace(mXmlParser, Boolean.TRUE);
          }
          else {
           invokeSetPreserveWhitespace(mXmlParser, Boolean.FALSE);
          }
        } catch (Exception e) {
          Logger.log(this, e, 4);
        }
      }
    }

    String ignoreDocType = prop.getProperty("xml-ignore-doctype", "false");
    if( "true".equalsIgnoreCase(ignoreDocType) ) {
      this.setDummyDoctype();
    }

    // Paging needs both the xslt-scalable setting and parser support; without them the temp-dir
    // steps below are skipped.
    if(!hasScalableSupport(prop))
    {
      Logger.log(this, "Scalable Feature Disabled", 1);
      return;
    }
    // Even with paging supported, no system-temp-dir means no page manager is created.
    String tmpDir = prop.getProperty("system-temp-dir");
    if (tmpDir != null)
    {
      File tmpFile = null;
      try
      {
        tmpFile = TmpFile.createTmpFile("cxml", ".dat", tmpDir);
      }
      catch (IOException ioEx)
      {
        Logger.log(this, ioEx, 4);
        Logger.log(this, "Scalable Feature Disabled", 1);
        return;
      }

      try
      {
        // The attribute names come from public static fields of DOMParser, read through
        // getStaticField.
        invokeSetAttribute(mXmlParser, getStaticField("oracle.xdo.parser.v2.DOMParser", "PARTIAL_DOM"), Boolean.TRUE);
        mPageManager = createFilePageManager(tmpFile);
        invokeSetAttribute(mXmlParser, getStaticField("oracle.xdo.parser.v2.DOMParser", "PAGE_MANAGER"), mPageManager);
      }
      catch( Exception e )
      {
        Logger.log(this, e, 4);
      }
      // Recorded even if the attribute setup above failed, so deleteTmpFile still removes the file
      // after the next transform.
      mTmpFile = tmpFile;
      Logger.log("XSLT temporary file (" + mTmpFile.getAbsolutePath() + ") is set.", 1);
    }
  }

  /**
   * mEntityResolver is stored only if both calls succeed, so the stylesheet parser uses the
   * resolver only in that case.
   */
  public void setEntityResolver( EntityResolver entityResolver )
  {
    try
    {
      invokeSetEntityResolver( mXSLProcessor, entityResolver );
      invokeSetEntityResolver( mXmlParser, entityResolver );
      mEntityResolver = entityResolver;
    } catch (Exception ex)
    {
      Logger.log(this, ex, 4);
    }
  }

  /**
   * Parses a small fixed DTD with a throwaway parser and installs the resulting doctype object on
   * the main parser; any failure is logged and the main parser is left as it was.
   */
  private void setDummyDoctype() {
    Object dtd = null;
    try {
      StringBuffer strBuf = new StringBuffer();
      strBuf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r");
      strBuf.append("<!ELEMENT ickang (#PCDATA)>\r");
      StringReader strReader = new StringReader(strBuf.toString());
      Object domParser = Class.forName("oracle.xdo.parser.v2.DOMParser").newInstance();
      invokeParseDTD(domParser, strReader, "ickang");
      dtd = invokeGetDoctype(domParser);
      strReader.close();
      invokeSetDoctype(mXmlParser, dtd);
    }
    catch (Exception exc) {
      Logger.log(exc);
    }
  }

  public void setXSLProcessor(Object xslt) {
    mXSLProcessor = xslt;
  }

  /**
   * Steps run in order: XML parse into mXmlParser, stylesheet parse with its own parser, secure
   * check, then processing with the base URL built from "." for parser, processor and stylesheet.
   */
  public void transform( java.io.InputStream xml, java.io.InputStream xsl, OutputStream out) throws Exception {

      URL baseURL = Uri.createURL(".");
      invokeSetBaseURL(mXmlParser, baseURL);
      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL);
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
      // In secure mode a stylesheet that fails XSLTClassic.checkSecureJavaExtensions is rejected
      // before any parameter is set or any output is written.
      if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc)) {
        throw new XDOException(FAILED_SECURE_NS);
      }

      mOutput = out;
      transform(xslDoc);
  }

  /**
   * Same steps as the InputStream overload, with both inputs read as characters.
   */
  public void transform( Reader xml, Reader xsl, OutputStream out) throws Exception {

      URL baseURL = Uri.createURL(".");
      invokeSetBaseURL(mXmlParser, baseURL);
      invokeParse(mXmlParser, xml);

      invokeSetBaseURL(mXSLProcessor, baseURL);
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
      if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc)) {
        throw new XDOException(FAILED_SECURE_NS);
      }
      mOutput = out;
      transform(xslDoc);
  }

  /**
   * Same steps, with the XML read from bytes and the stylesheet from characters.
   */
  public void transform( java.io.InputStream xmlStream, java.io.Reader xsl, OutputStream out) throws Exception {

      URL baseURL = Uri.createURL(".");
      invokeSetBaseURL(mXmlParser, baseURL);
      invokeParse(mXmlParser, xmlStream);

      invokeSetBaseURL(mXSLProcessor, baseURL);
      Document xslDoc = loadXslAsXMLDocument(xsl, baseURL);
      if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc)) {
        throw new XDOException(FAILED_SECURE_NS);
      }
      mOutput = out;
      transform(xslDoc);
  }

  /**
   * Same steps, with the XML read from characters and the stylesheet from bytes.
   */
  public void transform( java.io.Reader xmlStream, java.io.InputStream xslStream, OutputStream out) throws Exception {

      URL baseURL = Uri.createURL(".");
      invokeSetBaseURL(mXmlParser, baseURL);
      invokeParse(mXmlParser, xmlStream);

      invokeSetBaseURL(mXSLProcessor, baseURL);
      Document xslDoc = loadXslAsXMLDocument(xslStream, baseURL);
      if (mIsSecure && !XSLTClassic.checkSecureJavaExtensions(xslDoc)) {
        throw new XDOException(FAILED_SECURE_NS);
      }
      mOutput = out;
      transform(xslDoc);
  }


  /**
   * Enables warnings and routes errors for both processor and parser; the processor is handled
   * first, and any reflection failure is thrown to the caller.
   */
  public void setErrorStream(OutputStream errStream) throws Exception {
      invokeShowWarning(mXSLProcessor, Boolean.TRUE);
      invokeSetErrorStream(mXSLProcessor, errStream);

      invokeShowWarning(mXmlParser, Boolean.TRUE);
      invokeSetErrorStream(mXmlParser, errStream);
  }

  public void setSecure(boolean isSecure) {
    // The flag is kept even if the attribute below cannot be set, so the stylesheet check in
    // transform still applies.
    mIsSecure = isSecure;
    if (isSecure) {
      // getStaticField returns "" when the field is missing, which leads to the logging branch
      // below.
      String secureAttr =
        getStaticField("oracle.xdo.parser.v2.XMLConstants", "FEATURE_SECURE_PROCESSING");

      if (secureAttr != null && secureAttr.length() > 0) {
        // Inside this branch isSecure is true, so this always yields TRUE; passing false only
        // clears mIsSecure.
        Boolean isSecureBoolean = isSecure ? Boolean.TRUE : Boolean.FALSE;

        try {
          invokeSetAttribute(mXSLProcessor, secureAttr, isSecureBoolean);

        } catch (Exception ex) {
          Logger.log("XSLT10gR1: Failed to set secure attribute on XSLProcessor.", 5);
        }
      } else {
        Logger.log("XSLT10gR1: Failed to get secure attribute.", 5);
      }
    }
  }

  private boolean hasScalableSupport(Properties prop)
  {
    // Any value other than "false" in any case, for example "true" or "yes", enables the check; a
    // missing setting defaults to "false".
    if ((prop != null) && !prop.getProperty("xslt-scalable", "false").equalsIgnoreCase("false"))
    try
    {
      Class domparser = Class.forName("oracle.xdo.parser.v2.DOMParser");
      domparser.getField("PARTIAL_DOM");
      domparser.getField("PAGE_MANAGER");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    return false;
  }

  /**
   * Closes the page manager before deleting the file, ignoring close failures; the file reference
   * is cleared even when deletion fails and is only logged.
   */
  private void deleteTmpFile()
  {
    if (mPageManager != null) try
    {
      invokeFileManagerClose(mPageManager);
    }
    catch (Exception e)
    {
    }
    if (mTmpFile != null)
    {
      if (!mTmpFile.delete())
      {
        Logger.log("Failed to delete temporary file " + mTmpFile.getAbsolutePath(), 5);
      }
      mTmpFile = null;
    }
  }

  /**
   * Reads a public static String field by name; any failure, including a missing class or field or
   * a non-String value, yields "" instead of null.
   */
  private String getStaticField(String cName, String fName)
  {
    try {
      Class domparser = Class.forName(cName);
      Field check1 = domparser.getField(fName);
      return (String)check1.get(domparser);
    } catch ( Exception e ) {
    }
    return "";
  }

  /**
   * Looks up setAttribute(String, Object) on the object's runtime class and returns whatever that
   * call returns.
   */
  private Object invokeSetAttribute(Object obj, String key, Object data )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { String.class, Object.class };
   Method parse = null;
   parse = obj.getClass().getMethod("setAttribute", param);
   return parse.invoke(obj, key, data );
  }

  private void transform(Document xslDoc) throws Exception {
      Object doc = invokeGetDocument(mXmlParser);
      // The document's String.valueOf is wrapped in single quotes so the stylesheet receives it as
      // a string literal; for a document printing as D@1f, the parameter value is 'D@1f'.
      mProp.setProperty("_XDOCTX", "'" + String.valueOf(doc) + "'");
      // Runs before the loop below, so anything it adds to mProp is also passed as a parameter.
      XSLTClassic.updateImportVars(this, xslDoc, mProp);
      Object xslStylesheet = invokeNewXSLStylesheet(mXSLProcessor, xslDoc);

      // Every entry, including _XDOCTX, becomes a stylesheet parameter.
      Enumeration enm = mProp.keys();
      while( enm.hasMoreElements()) {
        String key = (String) enm.nextElement();
        String val = mProp.getProperty(key);
        invokeSetParam(xslStylesheet, key, val);
      }

      // The same page manager the parser used is handed to the processor, with PARTIAL_DOM set
      // before PAGE_MANAGER, as in setConfig.
      if ((this.mPageManager != null))
      {
        try
        {
          invokeSetAttribute(mXSLProcessor, getStaticField("oracle.xdo.parser.v2.DOMParser", "PARTIAL_DOM"), Boolean.TRUE);
          invokeSetAttribute(mXSLProcessor, getStaticField("oracle.xdo.parser.v2.DOMParser", "PAGE_MANAGER"), this.mPageManager);
        }
        catch (Exception e)
        {
          Logger.log(this, e, 4);
        }
      }

      try {
        // Both context objects are keyed by the document's string form so code running during
        // processing can look them up.
        ContextCache.addContext(String.valueOf(doc), 10001, mContextHash );
        ContextCache.addContext(String.valueOf(doc), 10002, mConfigProp );
        invokeProcessXSL(mXSLProcessor, xslStylesheet, invokeGetDocument(mXmlParser), mOutput);
    }catch( Exception e ) {
        throw e;
    }finally {
        // Runs whether processing succeeded or threw: removes both contexts, deletes the temp
        // file, resets the parser and drops all parameters and the page manager.
        ContextCache.removeContext( doc, 10001 );
        ContextCache.removeContext( doc, 10002 );
        deleteTmpFile();
        invokeReset(mXmlParser);
        mProp.clear();
        mPageManager = null;
        mProp = new Properties();
    }
  }

 /**
  * Builds a FilePageManager through its (String, String) constructor, passing the temp file's
  * absolute path and the mode "new".
  */
 private Object createFilePageManager(File tmpFile) throws
   java.lang.ClassNotFoundException,
   java.lang.InstantiationException,
   java.lang.NoSuchMethodException,
   java.lang.IllegalAccessException,
   java.lang.reflect.InvocationTargetException  {
   Class cls = Class.forName("oracle.xdo.parser.v2.FilePageManager");

   Class[] partypes = new Class[2];
   partypes[0] = String.class;
   partypes[1] = String.class;

   Constructor ct = cls.getConstructor(partypes);


   Object[] arglist = new Object[2];
   arglist[0] = tmpFile.getAbsolutePath();
   arglist[1] = "new";

   return ct.newInstance(arglist);
 }

 /**
  * Calls the no-argument close() on the page manager.
  */
 private void invokeFileManagerClose(Object pageManager)
 throws NoSuchMethodException, InvocationTargetException, IllegalAccessException  {
   Class[] param = new Class[0];
   Method close = null;
   close = pageManager.getClass().getMethod("close", param);
   close.invoke(pageManager);
 }


 /**
  * Like the other invoke helpers, looks up a public method by exact parameter types on the runtime
  * class and lets reflection failures propagate.
  */
 private void invokeSetBaseURL(Object obj, URL val )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
  Class[] param = { URL.class };
  Method setBaseURL = null;
  setBaseURL = obj.getClass().getMethod("setBaseURL", param);
  setBaseURL.invoke(obj, val);
 }

 private void invokeSetPreserveWhitespace(Object obj, Boolean val )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   // The parameter type is primitive boolean; Method.invoke unboxes the Boolean argument.
   Class[] param = { boolean.class };
   Method setPreserveWhitespace = null;
   setPreserveWhitespace = obj.getClass().getMethod("setPreserveWhitespace", param);
   setPreserveWhitespace.invoke(obj, val);
 }

 /**
  * Unlike most helpers, failures here are only logged at level 1 and never thrown.
  */
 private void invokeSetXMLProperty(Object obj, String pName, Boolean val ) {
   Class[] param = { String.class, Object.class };
   Method setXMLProperty = null;
   try {
     setXMLProperty = obj.getClass().getMethod("setXMLProperty", param);
     setXMLProperty.invoke(obj, pName, val);
   }
   catch (Exception e) {
     Logger.log(this, "Error calling XMLParser.setXMLProperty(String, Object)", 1);
   }
 }

 /**
  * Failures are logged with the exception message only and never thrown.
  */
 private void invokeSetErrorHandler(Object obj, ErrorHandler errHandler ) {
   Class[] param = { ErrorHandler.class };
   Method setErrorHandler = null;
   try {
     setErrorHandler = obj.getClass().getMethod("setErrorHandler", param);
     setErrorHandler.invoke(obj, errHandler);
   }
   catch (Exception e) {
     Logger.log(this, e.getMessage(), 1);
   }
 }

 private void invokeShowWarning(Object obj, Boolean val )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { boolean.class };
   Method showWarnings = null;
   // Also uses a primitive boolean parameter, unboxed from the Boolean argument.
   showWarnings = obj.getClass().getMethod("showWarnings", param);
   showWarnings.invoke(obj, val);
 }


 private void invokeParse(Object obj, InputStream in )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { InputStream.class };
   Method parse = null;
   parse = obj.getClass().getMethod("parse", param);
   parse.invoke(obj, in);
 }

/**
 * Calls the no-argument reset(), used after each transform to clear the parser's document.
 */
private void invokeReset(Object obj )
  throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
  Class[] param = new Class[0];
  Method reset = null;
  reset = obj.getClass().getMethod("reset", param);
  reset.invoke(obj);
}

 private void invokeParse(Object obj, Reader in )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { Reader.class };
   Method parse = null;
   parse = obj.getClass().getMethod("parse", param);
   parse.invoke(obj, in );
 }

 private Object invokeNewXSLStylesheet(Object obj, InputStream in)
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { InputStream.class };
   Method parse = null;
   parse = obj.getClass().getMethod("newXSLStylesheet", param);
   return parse.invoke(obj, in);
 }

 /**
  * The parameter type is looked up by the XMLDocument class name, so the passed Document must be
  * an instance of that class or invoke throws IllegalArgumentException.
  */
 private Object invokeNewXSLStylesheet(Object obj, Document doc)
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
   Class[] param = { Class.forName( "oracle.xdo.parser.v2.XMLDocument")};
   Method parse = null;
   parse = obj.getClass().getMethod("newXSLStylesheet", param);
   return parse.invoke(obj, doc);
 }

 private Object invokeNewXSLStylesheet(Object obj, Reader in)
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = { Reader.class };
   Method parse = null;
   parse = obj.getClass().getMethod("newXSLStylesheet", param);
   return parse.invoke(obj, (Reader) in);
 }

 private Object invokeGetDocument(Object obj)
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = new Class [0];
   Method parse = null;
   parse = obj.getClass().getMethod("getDocument", param);
   return parse.invoke(obj);
 }

 private Object invokeGetDoctype(Object obj)
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
   Class[] param = new Class [0];
    Method parse = null;
   parse = obj.getClass().getMethod("getDoctype", param);
   return parse.invoke(obj);
 }

/**
 * Calls parseDTD(Reader, String), passing the DTD text and the given name unchanged.
 */
private void invokeParseDTD(Object obj, Reader dtdStr, String dtdName )
  throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
  Class[] paramCls = {Reader.class, String.class};
  Method parseDTD = null;
  parseDTD = obj.getClass().getMethod("parseDTD", paramCls);
  parseDTD.invoke(obj, dtdStr, dtdName);
}

/**
 * getReleaseVersion is called on the XMLParser class object; Method.invoke ignores the receiver
 * for static methods, so no parser instance is needed.
 */
private String invokeGetReleaseVersion()
  throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
  Class xdoxmlparser = Class.forName("oracle.xdo.parser.v2.XMLParser");
  Method getReleaseVersion = xdoxmlparser.getMethod("getReleaseVersion");
  return (String) getReleaseVersion.invoke(xdoxmlparser);
}


  private void invokeProcessXSL(Object obj, Object xslStylesheet, Object xmlDocument, OutputStream out )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
   // All three parameter types must match exactly, so the stylesheet and document must be
   // instances of the named parser classes.
   Class[] param = { Class.forName( "oracle.xdo.parser.v2.XSLStylesheet"), Class.forName("oracle.xdo.parser.v2.XMLDocument"), OutputStream.class };
   Method processXSL = null;
   processXSL = obj.getClass().getMethod("processXSL", param);
   processXSL.invoke(obj, xslStylesheet, xmlDocument, out);
 }

  private void invokeSetParam(Object obj, String key, String val )
   throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
   // Looks up setParam(String, String) and passes the key and value as they are.
   Class[] param = { Class.forName("java.lang.String"), Class.forName("java.lang.String") };
   Method setParam = null;
   setParam = obj.getClass().getMethod("setParam", param);
   setParam.invoke(obj, key, val);
 }

 /**
  * Used for both the processor and the parser, whatever the parameter name says.
  */
 private void invokeSetErrorStream( Object xslProcessor, OutputStream errStream)
 throws Exception {
  Class[] param = {OutputStream.class};
  Method setErrorStream = null;
  setErrorStream = xslProcessor.getClass().getMethod("setErrorStream", param);
  setErrorStream.invoke(xslProcessor, errStream);
 }


 /**
  * Installs a DTD object through setDoctype, looked up by the DTD class name.
  */
 private void invokeSetDoctype( Object xslProcessor, Object docType)
 throws Exception {
   Class[] param = {Class.forName("oracle.xdo.parser.v2.DTD")};
  Method setErrorStream = null;
  setErrorStream = xslProcessor.getClass().getMethod("setDoctype", param);
  setErrorStream.invoke(xslProcessor, docType);
 }

  private Document loadXslAsXMLDocument( Object xslIn, URL baseUrl) throws Exception {
    Document doc = null;
    // A fresh parser for each stylesheet keeps mXmlParser's parsed input document intact.
    Object parser = Class.forName( "oracle.xdo.parser.v2.DOMParser" ).newInstance();
    invokeSetPreserveWhitespace(parser, Boolean.TRUE);
    invokeSetBaseURL(parser, baseUrl);
    // The resolver is applied only if setEntityResolver stored one.
    if (mEntityResolver != null) {
      invokeSetEntityResolver(parser, mEntityResolver);
    }

    // It's safe to assume that XSL stream will be either
    // Reader or InputStream
    if (xslIn instanceof InputStream) {
      invokeParse(parser, (InputStream)xslIn);
    }
    else if (xslIn instanceof Reader) {
      invokeParse(parser, (Reader)xslIn);
    }
    else {
      // For input that is neither an InputStream nor a Reader, null is returned without parsing.
      return doc;
    }
    doc = (Document)invokeGetDocument(parser);
    return doc;
  }

 /**
  * Looks up setEntityResolver(EntityResolver); used on processors and parsers alike.
  */
 private void invokeSetEntityResolver( Object xslProcessor, EntityResolver entityResolver )
 throws Exception
 {
  Class[] param = { EntityResolver.class };
  Method setEntityResolver = null;
  setEntityResolver = xslProcessor.getClass().getMethod("setEntityResolver", param);
  setEntityResolver.invoke(xslProcessor, entityResolver);
 }


}
