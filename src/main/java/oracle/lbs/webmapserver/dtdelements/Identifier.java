/*
 * Represents an Identifier element as a validating CGNode with text content and one attribute,
 * authority. The constructors set the authority and can also add initial text. An
 * IllegalArgumentException raised while setting the attribute is turned into
 * InvalidContentException. The data and CDATA methods forward to CGNode. The DTD comes from the
 * shared WMT_MS_Capabilities field, and serialization goes through Oracle XML object streams.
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

public class Identifier  extends CGNode implements Externalizable
{
	public Identifier()
	{
		super("Identifier");
		isValidating = true;
	}

	/**
	 * Sets only the authority attribute. Callers see InvalidContentException in place of an
	 * IllegalArgumentException from setAuthority.
	 */
	public Identifier(String authority)  throws InvalidContentException
	{
		super("Identifier");
		try
		{
		     setAuthority(authority);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidContentException("Invalid Attribute value specified");
		}
		isValidating = true;
	}

	public Identifier(String data , String authority)  throws InvalidContentException
	{
		// Runs the authority constructor first, so the attribute is in place before the text is
		// added. The authority is then set a second time with the same value.
		this(authority);

		super.addData(data);
             try
             {
		     setAuthority(authority);
             }
             catch (IllegalArgumentException e)
             {
			throw new InvalidContentException("Invalid Attribute value specified");
             }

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
	public void setAuthority(String authority)
	{
		// Written under the attribute name "authority", which getAuthority reads back.
		setAttribute("authority", authority);
	}

	public String getAuthority()
	{
		return super.getAttribute("authority");
	}
	public DTD getDTDNode()
	{
		// Returns the static DTD held by WMT_MS_Capabilities, shared with the other element
		// classes.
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
		// Wraps the output with a new CXMLContext. readExternal applies the matching input
		// wrapper, so the two must stay in step.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
