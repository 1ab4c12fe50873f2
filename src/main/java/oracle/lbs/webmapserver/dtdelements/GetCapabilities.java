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
 * Request element that holds Format and DCPType children. GetMap, GetFeatureInfo, GetLegendGraphic
 * and GetStyles have this same shape and differ only in the element name.
 */
public class GetCapabilities  extends CGNode implements Externalizable
{
	public GetCapabilities()
	{
		super("GetCapabilities");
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
		// The child is looked up by the literal "Format", so renaming the Format element means
		// changing this string too.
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
		// Same lookup by literal name, here "DCPType". The cast fails if another node class was
		// stored under that name.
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
		// A fresh CXMLContext is made on each call. readExternal wraps its input the same way, and
		// the two must change together.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
