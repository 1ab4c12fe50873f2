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
 * Element node that holds Format and OnlineResource children. The typed adders only narrow which
 * node classes can be passed in.
 */
public class FeatureListURL  extends CGNode implements Externalizable
{
	public FeatureListURL()
	{
		super("FeatureListURL");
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
		// The child is found by the literal element name "Format". This must match the name that
		// the Format constructor passes to its superclass.
		return (Format) super.getNode("Format");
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
		return (OnlineResource) super.getNode("OnlineResource");
	}
	public DTD getDTDNode()
	{
		// Every element class returns this same static DTD, so a change to it affects all of them.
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
		// A new CXMLContext is made on each call. readExternal wraps its stream the same way, so
		// the two methods must change together.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
