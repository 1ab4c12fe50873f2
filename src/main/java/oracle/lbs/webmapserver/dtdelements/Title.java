/*
 * Element node "Title" for the capabilities DTD from WMT_MS_Capabilities, holding only text. It
 * can be built empty and filled with addData, or built with its text in one step.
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
 * Text-only element; its content is character data, with no child elements.
 */
public class Title extends CGNode implements Externalizable
{
    /**
     * Externalizable needs this public no-argument constructor to recreate the node.
     */
    public Title()
    {
        super("Title");
        isValidating= true;
    }

    public Title(String text) throws InvalidContentException
    {
        // this() runs first, so the element name and validation are set before the text is added.
        this();
        super.addData(text);
    }

    public void addData(String text) throws InvalidContentException
    {
        // Public delegate to the base addData; an InvalidContentException raised there reaches the
        // caller.
        super.addData(text);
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
