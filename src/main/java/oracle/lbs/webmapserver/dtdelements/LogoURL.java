/*
 * Models a "LogoURL" element holding a Format and an OnlineResource child plus width and height
 * attributes. Both attribute setters require validNMTOKEN to accept the value and otherwise throw
 * IllegalArgumentException, which the two-argument constructor turns into InvalidContentException.
 * Content validates against the shared capabilities DTD and is externalized through the XML object
 * streams.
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

public class LogoURL extends CGNode implements Externalizable
{
    public LogoURL()
    {
        super("LogoURL");
        isValidating= true;
    }

    public LogoURL(String width,
        String height) throws InvalidContentException 
    {
        super("LogoURL");
        try
        {
            setWidth(width);
            setHeight(height);
        }
        catch(IllegalArgumentException ex)
        {
            throw new InvalidContentException("Invalid Attribute value specified");
        }
        // Unlike the no-argument constructor, the flag is set only after both attributes pass
        // their token check.
        isValidating= true;
    }

    public void addNode(Format item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setFormat(Format item) throws InvalidContentException
    {
        // Makes the same base addNode call as addNode(Format).
        super.addNode(item);
    }

    public Format getFormat() throws InvalidContentException
    {
        return (Format)super.getNode("Format");
    }

    public void addNode(OnlineResource item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setOnlineResource(OnlineResource item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public OnlineResource getOnlineResource() throws InvalidContentException
    {
        // The child is found by element name; the cast throws ClassCastException if that node is
        // not an OnlineResource.
        return (OnlineResource)super.getNode("OnlineResource");
    }

    public void setWidth(String width) throws IllegalArgumentException
    {
        // Nothing is stored unless the token check passes, so a rejected value keeps the previous
        // width.
        if (validNMTOKEN(width))
        {
            setAttribute("width", width);
        }
        else
        {
            throw new IllegalArgumentException("Invalid NMTOKEN has"
                + "been specified");
        }
    }

    public String getWidth()
    {
        return super.getAttribute("width");
    }

    public void setHeight(String height) throws IllegalArgumentException
    {
        // Same rule as setWidth: a value validNMTOKEN rejects throws, and the existing height
        // stays in place.
        if (validNMTOKEN(height))
        {
            setAttribute("height", height);
        }
        else
        {
            throw new IllegalArgumentException("Invalid NMTOKEN has"
                + "been specified");
        }
    }

    public String getHeight()
    {
        return super.getAttribute("height");
    }

    public DTD getDTDNode() 
    {
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        // The cast throws ClassCastException if the node belongs to a document of another type.
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // Externalization calls the public no-argument constructor before this, so the element
        // name is set before content is restored.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
