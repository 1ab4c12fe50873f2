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
 * Request element with Format and DCPType children. Only the element name sets it apart from the
 * other request classes.
 */
public class GetLegendGraphic  extends CGNode implements Externalizable
{
	public GetLegendGraphic()
	{
		super("GetLegendGraphic");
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
		// The child is found by the literal name "Format". This string must match the name the
		// Format constructor registers.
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
		// The cast assumes that the node under "DCPType" is a DCPType. Any other class there fails
		// with ClassCastException.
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
		// Each call wraps the stream with its own CXMLContext. readExternal mirrors this, and the
		// two must change together.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
