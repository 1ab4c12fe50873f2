/*
 * Element node "Style" for the capabilities DTD from WMT_MS_Capabilities. It declares no setters
 * of its own.
 */
package oracle.lbs.webmapserver.dtdelements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import oracle.xml.classgen.CGNode;
import oracle.xml.comp.CXMLContext;
import oracle.xml.io.XMLObjectInput;
import oracle.xml.io.XMLObjectOutput;
import oracle.xml.parser.v2.DTD;

/**
 * A style of a layer: Name, Title and optional legend and style sheet URLs.
 */
public class Style extends CGNode implements Externalizable
{
    /**
     * Externalizable requires this public no-argument constructor to recreate the node when
     * reading.
     */
    public Style()
    {
        super("Style");
        isValidating= true;
    }

    public DTD getDTDNode()
    {
        return WMT_MS_Capabilities.globalDTD;
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        // Wraps the stream in an XMLObjectOutput with a fresh CXMLContext; readExternal must
        // unwrap it the same way.
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream)
        throws IOException, ClassNotFoundException
    {
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
