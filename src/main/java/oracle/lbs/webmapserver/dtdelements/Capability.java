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
 * This class represents the generated DOM 'Capability' node.
 */
public class Capability extends CGNode implements Externalizable
{
  /**
   * Construct a new Capability node.
   */
  public Capability()
  {
    // Externalizable needs this public no-argument constructor, because deserialization creates
    // the node through it before readExternal fills it in.
    super("Capability");
    this.isValidating = true;
  }

  /**
   * Adds a child node of type request.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(Request child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child Request node.
   * A convenience method to
   * add the Request child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setRequest(Request child)
    throws InvalidContentException
  {
    // Despite its name, this makes the same addNode call as addNode(Request). What a second call
    // does to an existing Request child is left to CGNode, not handled here.
    super.addNode(child);
  }

  /**
   * Retrieves Request child.
   * A convenience method for invoking
   * <pre>getNode("Request")</pre>
   * @return the Request child node or null if the child
   * does not exist.
   */
  public Request getRequest()
    throws InvalidContentException
  {
    // Returns null when there is no Request child. The cast assumes that any node found under that
    // name is a Request.
    return (Request)super.getNode("Request");
  }

  /**
   * Adds a child node of type exception.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(Exception child)
    throws InvalidContentException
  {
    // The overloads are chosen by the static type of the argument, so each element class reaches
    // its own addNode variant.
    super.addNode(child);
  }

  /**
   * Set the child Exception node.
   * A convenience method to
   * add the Exception child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setException(Exception child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(Exception); nothing here removes an earlier
    // Exception child.
    super.addNode(child);
  }

  /**
   * Retrieves Exception child.
   * A convenience method for invoking
   * <pre>getNode("Exception")</pre>
   * @return the Exception child node or null if the child
   * does not exist.
   */
  public Exception getException()
    throws InvalidContentException
  {
    // Returns null when there is no such child. The cast requires the node stored under
    // "Exception" to be this package's element type.
    return (Exception)super.getNode("Exception");
  }

  /**
   * Adds a child node of type vendorSpecificCapabilities.
   * @param child
   * @throws InvalidContentException
   */
  public void addNode(VendorSpecificCapabilities child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child vendorSpecificCapabilities node.
   * A convenience method to
   * add the vendorSpecificCapabilities child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setVendorSpecificCapabilities(VendorSpecificCapabilities child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(VendorSpecificCapabilities); it does not replace
    // an existing child by itself.
    super.addNode(child);
  }

  /**
   * Retrieve the child node of type vendorSpecificCapabilities.
   * This is a convenience method for invoking
   * <pre>getNode("VendorSpecificCapabilities");</pre>
   * @return The VendorSpecificCapabilities node or null if the child does not exist.
   * @throws InvalidContentException
   */
  public VendorSpecificCapabilities getVendorSpecificCapabilities()
    throws InvalidContentException
  {
    return (VendorSpecificCapabilities)super.getNode("VendorSpecificCapabilities");
  }

  /**
   * Adds a child node of type userDefinedSymbolization.
   * @param child
   * @throws InvalidContentException
   */
  public void addNode(UserDefinedSymbolization child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child userDefinedSymbolization node.
   * A convenience method to
   * add the userDefinedSymbolization child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setUserDefinedSymbolization(UserDefinedSymbolization child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(UserDefinedSymbolization); it does not replace
    // an existing child by itself.
    super.addNode(child);
  }

  /**
   * Retrieve the child node of type userDefinedSymbolization.
   * This is a convenience method for invoking
   * <pre>getNode("UserDefinedSymbolization");</pre>
   * @return The UserDefinedSymbolization node or null if the child does not exist.
   * @throws InvalidContentException
   */
  public UserDefinedSymbolization getUserDefinedSymbolization()
    throws InvalidContentException
  {
    return (UserDefinedSymbolization)super.getNode("UserDefinedSymbolization");
  }

  /**
   * Adds a child node of type layer.
   * @param child
   * @throws InvalidContentException
   */
  public void addNode(Layer child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child layer node.
   * A convenience method to
   * add the layer child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setLayer(Layer child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(Layer). getLayer returns a single node, whatever
    // else has been added.
    super.addNode(child);
  }

  /**
   * Retrieve the child node of type layer.
   * This is a convenience method for invoking
   * <pre>getNode("Layer");</pre>
   * @return The Layer node or null if the child does not exist.
   * @throws InvalidContentException
   */
  public Layer getLayer()
    throws InvalidContentException
  {
    // Returns null when there is no Layer child. The cast assumes that any node found under that
    // name is a Layer.
    return (Layer)super.getNode("Layer");
  }

  /**
   * Get the DTD node for this element
   * @return The DTD Node 
   */
  public DTD getDTDNode()
  {
    // The DTD is the shared static one held by WMT_MS_Capabilities, as for every element class.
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
