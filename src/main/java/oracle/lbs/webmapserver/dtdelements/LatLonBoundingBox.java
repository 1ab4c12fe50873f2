/*
 * Models a "LatLonBoundingBox" element that carries no child nodes, only the four string
 * attributes minx, miny, maxx and maxy. The four-argument constructor sets them in that order and
 * reports an IllegalArgumentException as InvalidContentException. Validation uses the shared
 * capabilities DTD, and the node is externalized through the XML object streams.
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

public class LatLonBoundingBox extends CGNode implements Externalizable
{
    public LatLonBoundingBox()
    {
        super("LatLonBoundingBox");
        isValidating= true;
    }

    public LatLonBoundingBox(String minx,
        String miny,
        String maxx,
        String maxy) throws InvalidContentException 
    {
        // Unlike the no-argument constructor, this one sets isValidating only after all four
        // attributes have been stored.
        super("LatLonBoundingBox");
        try
        {
            setMinx(minx);
            setMiny(miny);
            setMaxx(maxx);
            setMaxy(maxy);
        }
        catch(IllegalArgumentException ex)
        {
            throw new InvalidContentException("Invalid Attribute value specified");
        }
        isValidating= true;
    }

    public void setMinx(String minx)
    {
        // The text is passed to setAttribute unchanged; this class makes no range or numeric check
        // of its own, so "-180" and "abc" are treated alike here.
        setAttribute("minx", minx);
    }

    public String getMinx()
    {
        return super.getAttribute("minx");
    }

    public void setMiny(String miny)
    {
        setAttribute("miny", miny);
    }

    public String getMiny()
    {
        return super.getAttribute("miny");
    }

    public void setMaxx(String maxx)
    {
        setAttribute("maxx", maxx);
    }

    public String getMaxx()
    {
        return super.getAttribute("maxx");
    }

    public void setMaxy(String maxy)
    {
        setAttribute("maxy", maxy);
    }

    public String getMaxy()
    {
        return super.getAttribute("maxy");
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
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
