/*
 * Models a "LegendURL" element with Format and OnlineResource children and width and height
 * attributes. Each attribute setter stores a value only when validNMTOKEN accepts it and throws
 * IllegalArgumentException otherwise; the two-argument constructor reports that failure as
 * InvalidContentException. Validation uses the shared capabilities DTD, and the node is
 * externalized through the XML object streams.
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

public class LegendURL extends CGNode implements Externalizable
{
    public LegendURL()
    {
        super("LegendURL");
        isValidating= true;
    }

    public LegendURL(String width,
        String height) throws InvalidContentException 
    {
        super("LegendURL");
        try
        {
            setWidth(width);
            setHeight(height);
        }
        catch(IllegalArgumentException ex)
        {
            throw new InvalidContentException("Invalid Attribute value specified");
        }
        isValidating= true;
    }

    public void addNode(Format item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setFormat(Format item) throws InvalidContentException
    {
        // Same base call as addNode(Format), so set and add behave identically.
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
        // Lookup uses the literal element name, and the cast throws ClassCastException on a node
        // of another class.
        return (OnlineResource)super.getNode("OnlineResource");
    }

    public void setWidth(String width) throws IllegalArgumentException
    {
        // The check runs before anything is stored, so a value that validNMTOKEN rejects leaves
        // any width stored earlier untouched.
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
        // Returns the stored token text; nothing here converts it to a number.
        return super.getAttribute("width");
    }

    public void setHeight(String height) throws IllegalArgumentException
    {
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
        // The static DTD is shared with every other element class here.
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // The public no-argument constructor runs first during externalization, so the node is
        // already named "LegendURL" when its content is read.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
