/*
 * Represents an Extent element of a WMT_MS_Capabilities document as a validating CGNode. Its text
 * content goes through the data and CDATA methods, and its name, default and nearestValue
 * attributes are written with setAttribute and read with getAttribute. The constructors set the
 * name and can also add initial text. setNearestValue accepts only the two NEARESTVALUE codes.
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

public class Extent  extends CGNode implements Externalizable
{
	/**
	 * Each int code is one more than the digit it writes: code 1 stores "0" and code 2 stores "1".
	 * Passing 0 expecting "0" throws instead.
	 */
	public static final int NEARESTVALUE_0 = 1;
	public static final int NEARESTVALUE_1 = 2;

	public Extent()
	{
		super("Extent");
		isValidating = true;
	}

	/**
	 * An IllegalArgumentException from setName is rethrown as the checked InvalidContentException,
	 * so callers handle a single exception type.
	 */
	public Extent(String extent_name)  throws InvalidContentException
	{
		super("Extent");
		try
		{
		     setName(extent_name);
		}
		catch (IllegalArgumentException e)
		{
			throw new InvalidContentException("Invalid Attribute value specified");
		}
		isValidating = true;
	}

	/**
	 * Delegates to the name constructor first, so the name attribute exists before the text is
	 * added.
	 */
	public Extent(String data , String extent_name)  throws InvalidContentException
	{
		this(extent_name);

		super.addData(data);
             try
             {
		     setName(extent_name);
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
	public void setName(String name)
	{
		setAttribute("name", name);
	}

	public String getName()
	{
		return super.getAttribute("name");
	}
	public void setDefault(String default_val)
	{
		setAttribute("default", default_val);
	}

	public String getDefault()
	{
		return super.getAttribute("default");
	}
	/* Maps NEARESTVALUE_0 / NEARESTVALUE_1 to the attribute values "0" / "1" */
	public void setNearestValue(int nearestValue)    
							   throws IllegalArgumentException
	{    
		// The range check runs before the switch. For example, 0 or 3 throws and leaves any
		// earlier nearestValue attribute unchanged.
		if (nearestValue > 2 || nearestValue < 1)    
			throw new IllegalArgumentException();

		switch (nearestValue)
		{
			case NEARESTVALUE_0 :
			{
				setAttribute("nearestValue", "0");
				break;
			}
			case NEARESTVALUE_1 :
			{
				setAttribute("nearestValue", "1");
				break;
			}
			default : break;    // never come here
		}
	}    

	public String getNearestValue()
	{
		return super.getAttribute("nearestValue");
	}
	public DTD getDTDNode()
	{
		// Returns the static DTD held by WMT_MS_Capabilities, so every Extent works against that
		// same DTD instance.
		return WMT_MS_Capabilities.globalDTD;
	}
	public void validateContent()
						 throws InvalidContentException
	{
		super.validateContent();
	}
	public WMT_MS_Capabilities getDocument()
	{
		// The cast throws ClassCastException if this node belongs to a document that is not a
		// WMT_MS_Capabilities.
		return (WMT_MS_Capabilities )super.getCGDocument();
	}
	// Externalizable interface
	public void writeExternal(ObjectOutput out)
						  throws IOException
	{
		// Wraps the stream in XMLObjectOutput with a new CXMLContext on each call. readExternal
		// does the matching wrapping on input, so change both together.
		super.writeExternal(new XMLObjectOutput(out),new CXMLContext());
	}
	public void readExternal(ObjectInput in)
				   throws IOException, ClassNotFoundException
	{
		super.readExternal(new XMLObjectInput(in),new CXMLContext());
	}

}
