/*
 * Models a text-only "Name" element whose content is character data and CDATA sections handed to
 * the CGNode base. The node validates against the DTD shared through WMT_MS_Capabilities.globalDTD
 * and is saved and restored through Java externalization wrapped in the XML object streams.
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

public class Name extends CGNode implements Externalizable
{
    public Name()
    {
        super("Name");
        isValidating= true;
    }

    public Name(String text) throws InvalidContentException 
    {
        // this() sets the element name and validating flag before the text is added; an
        // InvalidContentException from addData leaves the constructor.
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
        // Every element class here returns this same static DTD.
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        // The cast throws ClassCastException when the owning document is not a
        // WMT_MS_Capabilities.
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        // Each call wraps the stream with a new CXMLContext, so successive writes share no context
        // state.
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // Externalization creates the node through the public no-argument constructor before this,
        // so its name is set before the text is read.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
