/*
 * Models a WMS capabilities document whose root carries a DTD that is parsed once, during class
 * initialization, from a classpath resource by a shared static parser. The public unmarshal
 * methods parse a URL or stream with that same parser and then pass control to the private
 * unmarshal. It copies the parsed root into a new instance by serializing it to a temporary file
 * and reading it back. Service and Capability children are attached through addNode or the
 * setters, each of which also points the child back at this document. The public unmarshal methods
 * are synchronized because the parser and its last parsed document are shared.
 */
package oracle.lbs.webmapserver.dtdelements;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.xml.classgen.CGDocument;
import oracle.xml.classgen.InvalidContentException;
import oracle.xml.classgen.UnmarshalException;
import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WMT_MS_Capabilities extends CGDocument implements Externalizable {
    private static Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.WMS);    
    /**
     * Stays null if the static block fails, because the error is only logged, and every
     * constructor then passes that null to the superclass.
     */
    public static DTD globalDTD=null;
    /**
     * One parser for the whole class; private unmarshal reads its most recent document, so parsing
     * and reading must happen inside the same synchronized call.
     */
    static DOMParser parser = new DOMParser();
    /**
     * Default written into the version attribute by every constructor call.
     */
    static String version="1.1.1";
    
    // static block that loads the dtd file
    static
    {   
        String dtdName    = "WMT_MS_Capabilities_dtd.txt";        
        String resource   = "oracle/lbs/webmapserver/dtdelements/"+dtdName;
        String dtdSysId   = "http://schemas.opengis.net/wms/1.1.1/WMS_MS_Capabilities.dtd";
        
        ClassLoader cl= null;
        InputStream is= null;
        InputSource src= null;
        
        try
        {
            // The DTD's system identifier doubles as the base URL, so relative references in the
            // DTD resolve against it.
            parser.setBaseURL(new URL(dtdSysId));
            cl  = Thread.currentThread().getContextClassLoader();        

            is  = cl.getResourceAsStream(resource);
            src = new InputSource(is);
            if (is==null || src==null) 
                log.severe("Error loading dtd file from " + resource);

            src.setSystemId(dtdSysId);
            // The second argument names the root element the DTD is parsed for; getDoctype then
            // hands back the resulting DTD object.
            parser.parseDTD (src, "WMT_MS_Capabilities");
            globalDTD = parser.getDoctype ();                
        }
        catch (java.lang.Exception e)
        {
           log.log(Level.SEVERE, e.getMessage(), e);
        }                

        // capabilities documents are parsed without fetching external entities
        parser.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    public WMT_MS_Capabilities () {
        super("WMT_MS_Capabilities", globalDTD);        
        setAttribute("version", version);    
        // Inherited flag turned on by default; setValidating is the only way shown to change it.
        isValidating = true;
    }
    
    public void addNode (Service node) throws InvalidContentException {
        super.addNode(node);
        node.setDocument(this);
    }

    /**
     * Behaves exactly like addNode(Service); both call the superclass addNode and set the
     * back-reference.
     */
    public void setService (Service node) throws InvalidContentException {
        super.addNode(node);
        node.setDocument(this);
    }
    
    /**
     * Looks the child up by element name and casts it to Service.
     */
    public Service getService () throws InvalidContentException {
        return (Service) super.getNode("Service");
    }
    
    public void addNode (Capability node) throws InvalidContentException {
        super.addNode(node);
        node.setDocument(this);
    }

    public void setCapability (Capability node) throws InvalidContentException {
        super.addNode(node);
        node.setDocument(this);
    }
    
    public Capability getCapability() throws InvalidContentException {
        return (Capability) super.getNode("Capability");
    }

    public void setVersion (String val) {
        setAttribute("version", val);
    }
    
    public String getVersion () {
        return super.getAttribute("version");
    }

    public void setUpdateSequence (String val) {
        setAttribute("updateSequence", val);
    }
    
    public String getUpdateSequence () {
        return super.getAttribute("updateSequence");
    }
    
    public void print (OutputStream out) throws InvalidContentException {
        super.print (out);
    }
    
    public void print (OutputStream out, String encoding) throws InvalidContentException {
        super.print (out, encoding);
    }

    public DTD     getDTDNode()
    {
        return globalDTD;
    } 
    
    public void validateContent() throws InvalidContentException {
        super.validateContent();
    }
    
    /**
     * A parse failure is rethrown with only its toString text, so the original exception is not
     * chained as the cause.
     */
    public static synchronized WMT_MS_Capabilities unmarshal(URL url) throws UnmarshalException {
        try {
            parser.parse(url);
        }
        catch(java.lang.Exception ex) {
            throw new UnmarshalException(ex.toString());
        }
        return unmarshal();
    }
    
    
    public static synchronized WMT_MS_Capabilities  unmarshal(InputStream is) throws UnmarshalException {
        try {
            parser.parse(is);
        }
        catch (java.lang.Exception ex) {
            throw new UnmarshalException(ex.toString());
        }
        return unmarshal();
    }
    
    /**
     * Called only by the two synchronized unmarshal methods after their parse has succeeded, so
     * getDocument returns that parse's result.
     */
    private static WMT_MS_Capabilities  unmarshal() throws UnmarshalException {
        XMLDocument doc = null;
        XMLElement ele = null;
        File serFile = null;
        try {
            doc = parser.getDocument();
            // The parsed root is written to a temporary file and then read back
            // into the root of a new WMT_MS_Capabilities. The result therefore carries globalDTD
            // and the constructor's defaults rather than the parser's own document.
            serFile = File.createTempFile("xml", ".ser");
            FileOutputStream fos = new FileOutputStream(serFile);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                ele = (XMLElement) doc.getDocumentElement();
                // Only the root element is written, not the parser's XMLDocument itself.
                ele.writeExternal(oos);
                oos.flush();
                oos.close();
            } finally {
                fos.close();
            }
        }
        catch (java.lang.Exception ex) {
            // Removes the temporary file when writing fails; on the success path the finally block
            // further down deletes it.
            if (serFile != null) serFile.delete();
            throw new UnmarshalException(ex.toString());
        }
        
        // The new instance is built first so that its existing root element, created with
        // globalDTD and the default version, receives the content read from the file.
        WMT_MS_Capabilities dtdDoc = new WMT_MS_Capabilities();
        try {
            FileInputStream fis = new FileInputStream(serFile);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                XMLElement root = dtdDoc.getElementNode();
                root.readExternal(ois);
                dtdDoc.setElementNode(root);
                ois.close();
            } finally {
                fis.close();
            }
            return dtdDoc;
        }
        catch (java.lang.Exception ex) {
            throw new UnmarshalException(ex.toString());
        }
        finally {
            // Runs whether reading succeeded or failed, so no temporary file is left behind after
            // a successful write.
            serFile.delete();
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        // Wraps the plain stream in XMLObjectOutput with a fresh CXMLContext on each call;
        // readExternal mirrors this wrapping, so the two must stay paired.
        super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
    }

    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
        super.readExternal(new XMLObjectInput(in), new CXMLContext());
    }

    /**
     * Lets a caller switch off the validation the constructor turns on.
     */
    public void setValidating(boolean validating) {
        this.isValidating = validating;
    }

}
