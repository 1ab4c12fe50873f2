/*
 * Element node "OnlineResource" carrying a URL in XLink attributes. The one-argument constructor
 * fills those attributes, and the no-argument one leaves them empty for reading back from a
 * stream. Validation is against the capabilities DTD from WMT_MS_Capabilities.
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

/**
 * Empty element whose xlink:href attribute holds the URL (a simple XLink).
 */
public class OnlineResource extends CGNode implements Externalizable
{
    public OnlineResource()
    {
        super("OnlineResource");
        isValidating= true;
    }

    /** The URL goes into xlink:href, with the xlink namespace and type the DTD fixes. */
    public OnlineResource(String href) throws InvalidContentException
    {
        // this() runs first, so the element name and validation are in place before any attribute
        // is set.
        this();
        // The xmlns:xlink attribute binds the xlink prefix that the next two attributes use.
        setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
        setAttribute("xlink:type", "simple");
        setAttribute("xlink:href", href);
    }

    public DTD getDTDNode()
    {
        return WMT_MS_Capabilities.globalDTD;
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
