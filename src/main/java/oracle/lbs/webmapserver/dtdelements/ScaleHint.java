/*
 * Element node "ScaleHint" for the capabilities DTD from WMT_MS_Capabilities. The two-argument
 * constructor writes the min and max attributes, and the empty one serves Externalizable reading.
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
 * Minimum and maximum scale at which the layer is meant to be shown (attributes min, max).
 */
public class ScaleHint extends CGNode implements Externalizable
{
    public ScaleHint()
    {
        super("ScaleHint");
        isValidating= true;
    }

    public ScaleHint(String min, String max) throws InvalidContentException
    {
        // this() comes first so the name and validation are set. The values are stored as the
        // given text, unparsed: new ScaleHint("0", "5000") writes min="0" and max="5000".
        this();
        setAttribute("min", min);
        setAttribute("max", max);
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
