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
 * This class represents the generated DOM 'ContactAddress' node.
 */
public class ContactAddress extends CGNode implements Externalizable
{
  /**
   * Construct a new ContactAddress node.
   */
  public ContactAddress()
  {
    // Externalizable needs this public no-argument constructor, because deserialization creates
    // the node through it before readExternal fills it in.
    super("ContactAddress");
    this.isValidating = true;
  }

  /**
   * Adds a child node of type addressType.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(AddressType child)
    throws InvalidContentException
  {
    // The overloads are chosen by the static type of the argument. A child passed as plain CGNode
    // would bypass these typed variants.
    super.addNode(child);
  }

  /**
   * Set the child AddressType node.
   * A convenience method to
   * add the AddressType child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setAddressType(AddressType child)
    throws InvalidContentException
  {
    // Despite its name, this makes the same addNode call as addNode(AddressType). What a repeat
    // call does to an existing child is left to CGNode.
    super.addNode(child);
  }

  /**
   * Retrieves AddressType child.
   * A convenience method for invoking
   * <pre>getNode("AddressType")</pre>
   * @return the AddressType child node or null if the child
   * does not exist.
   */
  public AddressType getAddressType()
    throws InvalidContentException
  {
    // Returns null when there is no AddressType child. The cast assumes that any node found under
    // that name is an AddressType.
    return (AddressType)super.getNode("AddressType");
  }

  /**
   * Adds a child node of type address.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(Address child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child Address node.
   * A convenience method to
   * add the Address child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setAddress(Address child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(Address); nothing here removes an earlier
    // Address child.
    super.addNode(child);
  }

  /**
   * Retrieves Address child.
   * A convenience method for invoking
   * <pre>getNode("Address")</pre>
   * @return the Address child node or null if the child
   * does not exist.
   */
  public Address getAddress()
    throws InvalidContentException
  {
    // Returns null when there is no Address child. The cast assumes that any node found under that
    // name is an Address.
    return (Address)super.getNode("Address");
  }

  /**
   * Adds a child node of type city.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(City child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child City node.
   * A convenience method to
   * add the City child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setCity(City child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(City); nothing here removes an earlier City
    // child.
    super.addNode(child);
  }

  /**
   * Retrieves City child.
   * A convenience method for invoking
   * <pre>getNode("City")</pre>
   * @return the City child node or null if the child
   * does not exist.
   */
  public City getCity()
    throws InvalidContentException
  {
    // Returns null when there is no City child. The cast assumes that any node found under that
    // name is a City.
    return (City)super.getNode("City");
  }

  /**
   * Adds a child node of type stateOrProvince.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(StateOrProvince child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child StateOrProvince node.
   * A convenience method to
   * add the StateOrProvince child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setStateOrProvince(StateOrProvince child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(StateOrProvince); it does not replace an
    // existing child by itself.
    super.addNode(child);
  }

  /**
   * Retrieves StateOrProvince child.
   * A convenience method for invoking
   * <pre>getNode("StateOrProvince")</pre>
   * @return the StateOrProvince child node or null if the child
   * does not exist.
   */
  public StateOrProvince getStateOrProvince()
    throws InvalidContentException
  {
    // Returns null when there is no StateOrProvince child. The cast assumes that any node found
    // under that name is a StateOrProvince.
    return (StateOrProvince)super.getNode("StateOrProvince");
  }

  /**
   * Adds a child node of type postCode.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(PostCode child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child PostCode node.
   * A convenience method to
   * add the PostCode child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setPostCode(PostCode child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(PostCode); it does not replace an existing child
    // by itself.
    super.addNode(child);
  }

  /**
   * Retrieves PostCode child.
   * A convenience method for invoking
   * <pre>getNode("PostCode")</pre>
   * @return the PostCode child node or null if the child
   * does not exist.
   */
  public PostCode getPostCode()
    throws InvalidContentException
  {
    // Returns null when there is no PostCode child. The cast assumes that any node found under
    // that name is a PostCode.
    return (PostCode)super.getNode("PostCode");
  }

  /**
   * Adds a child node of type country.
   * @param child The child node to be appended
   * @throws InvalidContentException
   */
  public void addNode(Country child)
    throws InvalidContentException
  {
    super.addNode(child);
  }

  /**
   * Set the child Country node.
   * A convenience method to
   * add the Country child node.
   * @param child The new child node.
   * @throws InvalidContentException
   */
  public void setCountry(Country child)
    throws InvalidContentException
  {
    // This makes the same addNode call as addNode(Country); it does not replace an existing child
    // by itself.
    super.addNode(child);
  }

  /**
   * Retrieves Country child.
   * A convenience method for invoking
   * <pre>getNode("Country")</pre>
   * @return the Country child node or null if the child
   * does not exist.
   */
  public Country getCountry()
    throws InvalidContentException
  {
    // Returns null when there is no Country child. The cast assumes that any node found under that
    // name is a Country.
    return (Country)super.getNode("Country");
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
