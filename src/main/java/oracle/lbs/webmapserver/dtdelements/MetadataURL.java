/*
 * Models a "MetadataURL" element with Format and OnlineResource children and a single type
 * attribute. The attribute is chosen by an int code that setType turns into one of two fixed
 * strings. The int constructor reports a bad code as InvalidContentException. Validation uses the
 * shared capabilities DTD, and the node is externalized through the XML object streams.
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

public class MetadataURL extends CGNode implements Externalizable
{
    public MetadataURL()
    {
        super("MetadataURL");
        isValidating= true;
    }

    /**
     * Any int other than TYPE_TC211 or TYPE_FGDC makes setType throw, which this constructor
     * reports as InvalidContentException with a fixed message.
     */
    public MetadataURL(int type) throws InvalidContentException 
    {
        super("MetadataURL");
        try
        {
            setType(type);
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
        // Same base call as addNode(Format).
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
        // Looks the child up under the literal element name and casts it; a node of another class
        // there gives ClassCastException.
        return (OnlineResource)super.getNode("OnlineResource");
    }

    /**
     * The codes map to strings: TYPE_TC211 (1) stores "TC211" and TYPE_FGDC (2) stores "FGDC".
     */
    public static final int TYPE_TC211= 1;

    public static final int TYPE_FGDC= 2;

    public void setType(int value) throws IllegalArgumentException
    {
        // Values outside 1..2 throw an IllegalArgumentException with no message. For example,
        // setType(3) throws, while setType(2) stores type="FGDC". After this check, the switch
        // always reaches one of its two cases.
        if ((value > 2) || (value < 1))
            throw new IllegalArgumentException();
        else
            switch (value)
            {
                case TYPE_TC211:
                    setAttribute("type", "TC211");
                    break;
                case TYPE_FGDC:
                    setAttribute("type", "FGDC");
                    break;
            }
    }

    public String getType()
    {
        // Returns the stored string, such as "TC211", not the int code.
        return super.getAttribute("type");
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
        // named before its content is read.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
