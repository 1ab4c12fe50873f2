/*
 * Represents a Format element as a validating CGNode that holds only text content. The element
 * classes that take a Format child add it through their addNode or setFormat methods.
 * Serialization wraps the standard object streams in Oracle XML object streams with a fresh
 * context.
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

public class Format  extends CGNode implements Externalizable
{
	public Format()
	{
		super("Format");
		isValidating = true;
	}

	public Format(String data)  throws InvalidContentException
	{
		// Delegates to the no-argument constructor, so the node is named "Format" before the given
		// text is added.
		this();

		super.addData(data);
		isValidating = true;
	}
	public void addData(String data)
						throws InvalidContentException
	{
		super.addData(data);
	}
	public void deleteData(String data)
					   throws InvalidContentException
	{
		super.deleteData(data);
	}
	public void addCDATASection(String data)
							throws InvalidContentException
	{
		super.addCDATASection(data);
	}
	public void deleteCDATASection(String data)
						   throws InvalidContentException
	{
		super.deleteData(data);
	}
	public DTD getDTDNode()
	{
		// Returns the static DTD held by WMT_MS_Capabilities, the same field the other element
		// classes here return.
		return WMT_MS_Capabilities.globalDTD;
	}
	public void validateContent()
						 throws InvalidContentException
	{
		super.validateContent();
	}
	public WMT_MS_Capabilities getDocument()
	{
		// The cast throws ClassCastException if the owning document is not a WMT_MS_Capabilities.
		return (WMT_MS_Capabilities )super.getCGDocument();
	}
	// Externalizable interface
	public void writeExternal(ObjectOutput out)
						  throws IOException
	{
		// readExternal applies the matching XMLObjectInput wrapping, so both methods must change
		// together.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
