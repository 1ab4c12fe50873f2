/*
 * Element node "Service" for the capabilities DTD from WMT_MS_Capabilities, built by handing each
 * metadata child to its setter. All five setters only pass their item to addNode, so they differ
 * just in the type they accept. The node is written and read through XML object streams with a
 * fresh CXMLContext.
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
 * General service metadata: Name, Title, OnlineResource, Fees, AccessConstraints.
 */
public class Service extends CGNode implements Externalizable
{
    /**
     * This public no-argument constructor is required by Externalizable to recreate the node.
     */
    public Service()
    {
        super("Service");
        isValidating= true;
    }

    public void setName(Name item) throws InvalidContentException
    {
        // An InvalidContentException raised by addNode passes to the caller, and the same holds
        // for the other four setters.
        super.addNode(item);
    }

    public void setTitle(Title item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setOnlineResource(OnlineResource item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setFees(Fees item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setAccessConstraints(AccessConstraints item) throws InvalidContentException
    {
        super.addNode(item);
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
