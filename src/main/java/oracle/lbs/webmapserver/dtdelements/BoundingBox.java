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
 * This class represents the generated DOM 'BoundingBox' node.
 */
public class BoundingBox extends CGNode implements Externalizable
{
  /**
   * Construct a new BoundingBox node.
   */
  public BoundingBox()
  {
    // Externalizable needs this public no-argument constructor, because deserialization creates
    // the node through it before readExternal fills it in.
    super("BoundingBox");
    this.isValidating = true;
  }

  /**
   * Construct a new BoundingBox node with the given attributes 
   * @param SRS
   * @param minx
   * @param miny
   * @param maxx
   * @param maxy
   */
  public BoundingBox(String SRS, String minx, String miny, String maxx,
                     String maxy)
    throws InvalidContentException
  {
    // This calls super directly rather than this(), so validation is switched on only at the end,
    // after all five attributes are in place.
    super("BoundingBox");
    try
    {
      // The setters run in this order. The first one that throws IllegalArgumentException stops
      // the rest, and callers see only the generic message below.
      this.setSRS(SRS);
      this.setMinx(minx);
      this.setMiny(miny);
      this.setMaxx(maxx);
      // resx and resy are not taken here; set them afterwards with setResx and setResy.
      this.setMaxy(maxy);
    }
    catch (IllegalArgumentException ie)
    {
      throw new InvalidContentException(
          "Invalid Attribute value specified");
    }
    this.isValidating = true;
  }

  /** Sets attribute SRS 
   * @param SRS 
   */
  public void setSRS(String SRS)
  {
    // Every attribute is stored as the given string. No numeric parsing or range check of the
    // coordinates happens in this class.
    setAttribute("SRS", SRS);
  }

  /** Gets attribute SRS 
   * @return The value
   */
  public String getSRS()
  {
    return super.getAttribute("SRS");
  }
  /** Sets attribute minx 
   * @param minx 
   */
  public void setMinx(String minx)
  {
    setAttribute("minx", minx);
  }

  /** Gets attribute minx 
   * @return The value
   */
  public String getMinx()
  {
    return super.getAttribute("minx");
  }
  /** Sets attribute miny 
   * @param miny 
   */
  public void setMiny(String miny)
  {
    setAttribute("miny", miny);
  }

  /** Gets attribute miny 
   * @return The value
   */
  public String getMiny()
  {
    return super.getAttribute("miny");
  }
  /** Sets attribute maxx 
   * @param maxx 
   */
  public void setMaxx(String maxx)
  {
    setAttribute("maxx", maxx);
  }

  /** Gets attribute maxx 
   * @return The value
   */
  public String getMaxx()
  {
    return super.getAttribute("maxx");
  }
  /** Sets attribute maxy 
   * @param maxy 
   */
  public void setMaxy(String maxy)
  {
    setAttribute("maxy", maxy);
  }

  /** Gets attribute maxy 
   * @return The value
   */
  public String getMaxy()
  {
    return super.getAttribute("maxy");
  }
  /** Sets attribute resx 
   * @param resx 
   */
  public void setResx(String resx)
  {
    setAttribute("resx", resx);
  }

  /** Gets attribute resx 
   * @return The value
   */
  public String getResx()
  {
    return super.getAttribute("resx");
  }
  /** Sets attribute resy 
   * @param resy 
   */
  public void setResy(String resy)
  {
    setAttribute("resy", resy);
  }

  /** Gets attribute resy 
   * @return The value
   */
  public String getResy()
  {
    return super.getAttribute("resy");
  }

  /**
   * Get the DTD node for this element
   * @return The DTD Node 
   */
  public DTD getDTDNode()
  {
    // The DTD is the shared static one held by WMT_MS_Capabilities.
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
