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
 * Request element with Format and DCPType children, built the same way as GetCapabilities and
 * GetMap.
 */
public class GetFeatureInfo  extends CGNode implements Externalizable
{
	public GetFeatureInfo()
	{
		super("GetFeatureInfo");
		isValidating = true;
	}

	/*Method addNode(Format)
	can be used to insert object to 'Format' node
	Use this method if multiple
	elements needs to be inserted to 'Format' node from this node.
	Refer the DTD for more information on elements allowed to be inserted
	*/

	public void addNode(Format n)
				 throws InvalidContentException
	{
		super.addNode(n);
	}

	/*Method setFormat(Format)
	inserts the object at the 'Format' node in the same way as addNode(Format).
	Refer the DTD for more information on elements allowed to be inserted
	*/
	public void setFormat(Format n)
				  throws InvalidContentException
	{
		super.addNode(n);
	}

	public Format getFormat()
						   throws InvalidContentException
	{
		// The child is looked up by the literal "Format", so this string must track the name used
		// by the Format constructor.
		return (Format) super.getNode("Format");
	}
	/*Method addNode(DCPType)
	can be used to insert object to 'DCPType' node
	Use this method if multiple
	elements needs to be inserted to 'DCPType' node from this node.
	Refer the DTD for more information on elements allowed to be inserted
	*/

	public void addNode(DCPType n)
				 throws InvalidContentException
	{
		super.addNode(n);
	}

	/*Method setDCPType(DCPType)
	inserts the object at the 'DCPType' node in the same way as addNode(DCPType).
	Refer the DTD for more information on elements allowed to be inserted
	*/
	public void setDCPType(DCPType n)
				  throws InvalidContentException
	{
		super.addNode(n);
	}

	public DCPType getDCPType()
						   throws InvalidContentException
	{
		// The cast to DCPType throws ClassCastException if another node class was stored under
		// "DCPType".
		return (DCPType) super.getNode("DCPType");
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
		return (WMT_MS_Capabilities )super.getCGDocument();
	}
	// Externalizable interface
	public void writeExternal(ObjectOutput out)
						  throws IOException
	{
		// A new CXMLContext is made per call. readExternal wraps its stream the same way, so keep
		// the two in step.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
