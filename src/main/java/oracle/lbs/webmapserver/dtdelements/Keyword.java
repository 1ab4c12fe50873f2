/*
 * Models a text-only "Keyword" element. Its content is built from character data and CDATA
 * sections that go straight to the CGNode base. It is checked against the DTD held in
 * WMT_MS_Capabilities.globalDTD, and it is saved and restored through Java externalization wrapped
 * in the XML object streams.
 */
package oracle.lbs.webmapserver.dtdelements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import oracle.xml.classgen.CGNode;
import oracle.xml.classgen.InvalidContentException;
import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DTD;

public class Keyword extends CGNode implements Externalizable
{
    public Keyword()
    {
        // The tag name passed to the base is the element name that validation matches against the
        // DTD.
        super("Keyword");
        isValidating= true;
    }

    public Keyword(String text) throws InvalidContentException 
    {
        // this() runs first, so the node already has its name and validating flag when the text
        // arrives. An InvalidContentException from addData escapes the constructor.
        this();
        super.addData(text);
        isValidating= true;
    }

    public void addData(String text) throws InvalidContentException
    {
        super.addData(text);
    }

    public void deleteData(String text) throws InvalidContentException
    {
        super.deleteData(text);
    }

    public void addCDATASection(String text) throws InvalidContentException
    {
        super.addCDATASection(text);
    }

    public void deleteCDATASection(String text) throws InvalidContentException
    {
        super.deleteData(text);
    }

    public DTD getDTDNode() 
    {
        // Every element type here returns the same static DTD, so replacing that field changes
        // validation for all of them.
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        // The cast throws ClassCastException if the owning document is not a WMT_MS_Capabilities.
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        // A fresh CXMLContext is built on each call, so no context state carries over between
        // writes.
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // Externalization creates the object through the public no-argument constructor before
        // this runs, so the name and flag are set before content is read.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
