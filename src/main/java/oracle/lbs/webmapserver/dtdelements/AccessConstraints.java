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
 * This class represents the generated DOM 'AccessConstraints' node.
 */
public class AccessConstraints extends CGNode implements Externalizable
{
  /**
   * Construct a new AccessConstraints node.
   */
  public AccessConstraints()
  {
    // Externalizable needs this public no-argument constructor, because deserialization creates
    // the node through it before readExternal fills it in.
    super("AccessConstraints");
    this.isValidating = true;
  }

  /**
   * Construct a new AccessConstraints node with data 
   * @param value This element will have a single Text
   * child node containing the given data.
   */
  public AccessConstraints(String value)
    throws InvalidContentException
  {
    this();
    // this() has already switched validation on, so the initial value goes through the same path
    // as a later addData call.
    super.addData(value);
    this.isValidating = true;
  }

  /**
   * Add data child node 
   * @param value This element will have a single Text
   * child node appended containing the given data.
   */
  public void addData(String value)
    throws InvalidContentException
  {
    super.addData(value);
  }

  /**
   * Delete data child node 
   * @param value This element will have a single Text
   * child node deleted containing the given data.
   */
  public void deleteData(String value)
    throws InvalidContentException
  {
    super.deleteData(value);
  }

  /**
   * Add CDATA section
   * @param cdata This element will have a 
   * CDATA  appended containing the given data.
   */
  public void addCDATASection(String cdata)
    throws InvalidContentException
  {
    super.addCDATASection(cdata);
  }

  /**
   * Delete CDATA section
   * @param cdata This element will have 
   * a CDATA section deleted containing the given data.
   */
  public void deleteCDATASection(String cdata)
    throws InvalidContentException
  {
    super.deleteData(cdata);
  }

  /**
   * Get the DTD node for this element
   * @return The DTD Node 
   */
  public DTD getDTDNode()
  {
    // All element classes return the one static DTD held by WMT_MS_Capabilities, so validation of
    // this node depends on that shared field being set.
    return WMT_MS_Capabilities.globalDTD;
  }

  /**
   * Validate the contents of this node
   */
  public void validateContent()
    throws InvalidContentException
  {
    super.validateContent();
  }

  /**
   * Get the Document which contains this node
   * @return The parent document or null if the Document
   * has not been set.
   */
  public WMT_MS_Capabilities getDocument()
  {
    // Returns null when no document is set; a document of any other type makes this cast throw
    // ClassCastException.
    return (WMT_MS_Capabilities)super.getCGDocument();
  }

  /**
   * Externalize
   * Write this node to an ObjectOutput
   */
  public void writeExternal(ObjectOutput oo) throws IOException
  {
    // Each call wraps the stream and starts from a new CXMLContext. readExternal wraps its input
    // the same way, so the two must change together.
    super.writeExternal(new XMLObjectOutput(oo), new CXMLContext());
  }

  /**
   * Internalize
   * Read this node from an ObjectInput
   */
  public void readExternal(ObjectInput oi)
    throws IOException, ClassNotFoundException
  {
    super.readExternal(new XMLObjectInput(oi), new CXMLContext());
  }
}
