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
 * "HTTP" element with Get and Post children. OnlineResource sits one level lower, inside Get.
 */
public class HTTP  extends CGNode implements Externalizable
{
	public HTTP()
	{
		super("HTTP");
		isValidating = true;
	}

	/*Method addNode(Get)
	can be used to insert object to 'Get' node
	Use this method if multiple
	elements needs to be inserted to 'Get' node from this node.
	Refer the DTD for more information on elements allowed to be inserted
	*/

	public void addNode(Get n)
				 throws InvalidContentException
	{
		super.addNode(n);
	}

	/*Method setGet(Get)
	inserts the object at the 'Get' node in the same way as addNode(Get).
	Refer the DTD for more information on elements allowed to be inserted
	*/
	public void setGet(Get n)
				  throws InvalidContentException
	{
		super.addNode(n);
	}

	public Get getGet()
						   throws InvalidContentException
	{
		// The child is looked up by the literal name "Get", which matches the name the Get
		// constructor passes to its superclass.
		return (Get) super.getNode("Get");
	}
	/*Method addNode(Post)
	can be used to insert object to 'Post' node
	Use this method if multiple
	elements needs to be inserted to 'Post' node from this node.
	Refer the DTD for more information on elements allowed to be inserted
	*/

	public void addNode(Post n)
				 throws InvalidContentException
	{
		super.addNode(n);
	}

	/*Method setPost(Post)
	inserts the object at the 'Post' node in the same way as addNode(Post).
	Refer the DTD for more information on elements allowed to be inserted
	*/
	public void setPost(Post n)
				  throws InvalidContentException
	{
		super.addNode(n);
	}

	public Post getPost()
						   throws InvalidContentException
	{
		// Post is found the same way, by "Post". The cast throws ClassCastException if another
		// node class was stored under that name.
		return (Post) super.getNode("Post");
	}
	public DTD getDTDNode()
	{
		// The DTD is shared and static, so every element class validates against the same
		// definition.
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
		// A fresh CXMLContext is made on each call. readExternal wraps its input the same way and
		// must stay in step.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
