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
 * "Get" element whose child is an OnlineResource. HTTP.getGet finds this node by the name "Get".
 */
public class Get  extends CGNode implements Externalizable
{
	public Get()
	{
		super("Get");
		isValidating = true;
	}

	/*Method addNode(OnlineResource)
	can be used to insert object to 'OnlineResource' node
	Use this method if multiple
	elements needs to be inserted to 'OnlineResource' node from this node.
	Refer the DTD for more information on elements allowed to be inserted
	*/

	public void addNode(OnlineResource n)
				 throws InvalidContentException
	{
		super.addNode(n);
	}

	/*Method setOnlineResource(OnlineResource)
	inserts the object at the 'OnlineResource' node in the same way as addNode(OnlineResource).
	Refer the DTD for more information on elements allowed to be inserted
	*/
	public void setOnlineResource(OnlineResource n)
				  throws InvalidContentException
	{
		super.addNode(n);
	}

	public OnlineResource getOnlineResource()
						   throws InvalidContentException
	{
		// The cast assumes that the child stored under "OnlineResource" is an OnlineResource. Any
		// other node class there fails with ClassCastException.
		return (OnlineResource) super.getNode("OnlineResource");
	}
	public DTD getDTDNode()
	{
		return WMT_MS_Capabilities.globalDTD;
	}
	public void validateContent()
						 throws InvalidContentException
	{
		super.validateContent();
	}
	public WMT_MS_Capabilities getDocument()
	{
		// Fails with ClassCastException when the owning document is not a WMT_MS_Capabilities.
		return (WMT_MS_Capabilities )super.getCGDocument();
	}
	// Externalizable interface
	public void writeExternal(ObjectOutput out)
						  throws IOException
	{
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
