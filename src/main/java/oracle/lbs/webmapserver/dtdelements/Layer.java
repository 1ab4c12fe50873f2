/*
 * Models a "Layer" element that accepts many child element types, including further Layer nodes,
 * so layers can nest into a tree. Each child type has an addNode overload and a set method that
 * make the same base addNode call, plus a get method that looks the child up by element name and
 * casts it. The queryable, opaque and noSubsets attributes take int codes that are stored as "0"
 * or "1". The cascaded, fixedWidth and fixedHeight attributes take free strings. Validation uses
 * the shared capabilities DTD.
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

public class Layer extends CGNode implements Externalizable
{
    public Layer()
    {
        super("Layer");
        isValidating= true;
    }

    /**
     * The declared type of the argument selects which overload runs; all of them forward to the
     * same base addNode.
     */
    public void addNode(Name item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setName(Name item) throws InvalidContentException
    {
        // Same call as addNode(Name), with no separate replace step in this class, so calling it
        // twice hands two Name nodes to the base.
        super.addNode(item);
    }

    public Name getName() throws InvalidContentException
    {
        // Lookup uses the literal element name; the cast throws ClassCastException if the node
        // found under "Name" is not a Name instance.
        return (Name)super.getNode("Name");
    }

    public void addNode(Title item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setTitle(Title item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Title getTitle() throws InvalidContentException
    {
        return (Title)super.getNode("Title");
    }

    public void addNode(SRS item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setSRS(SRS item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public SRS getSRS() throws InvalidContentException
    {
        return (SRS)super.getNode("SRS");
    }

    public void addNode(LatLonBoundingBox item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setLatLonBoundingBox(LatLonBoundingBox item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public LatLonBoundingBox getLatLonBoundingBox() throws InvalidContentException
    {
        // The LatLonBoundingBox and BoundingBox children are looked up under different element
        // names, so the two getters never return each other's node.
        return (LatLonBoundingBox)super.getNode("LatLonBoundingBox");
    }

    public void addNode(BoundingBox item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setBoundingBox(BoundingBox item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public BoundingBox getBoundingBox() throws InvalidContentException
    {
        return (BoundingBox)super.getNode("BoundingBox");
    }

    public void addNode(Dimension item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setDimension(Dimension item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Dimension getDimension() throws InvalidContentException
    {
        return (Dimension)super.getNode("Dimension");
    }

    public void addNode(Extent item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setExtent(Extent item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Extent getExtent() throws InvalidContentException
    {
        return (Extent)super.getNode("Extent");
    }

    public void addNode(Identifier item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setIdentifier(Identifier item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Identifier getIdentifier() throws InvalidContentException
    {
        return (Identifier)super.getNode("Identifier");
    }

    public void addNode(MetadataURL item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setMetadataURL(MetadataURL item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public MetadataURL getMetadataURL() throws InvalidContentException
    {
        return (MetadataURL)super.getNode("MetadataURL");
    }

    public void addNode(FeatureListURL item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setFeatureListURL(FeatureListURL item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public FeatureListURL getFeatureListURL() throws InvalidContentException
    {
        return (FeatureListURL)super.getNode("FeatureListURL");
    }

    public void addNode(Style item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setStyle(Style item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Style getStyle() throws InvalidContentException
    {
        return (Style)super.getNode("Style");
    }

    public void addNode(ScaleHint item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setScaleHint(ScaleHint item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public ScaleHint getScaleHint() throws InvalidContentException
    {
        return (ScaleHint)super.getNode("ScaleHint");
    }

    /**
     * Accepting a Layer child is what lets layers nest, each nested layer holding its own children
     * and attributes.
     */
    public void addNode(Layer item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public void setLayer(Layer item) throws InvalidContentException
    {
        super.addNode(item);
    }

    public Layer getLayer() throws InvalidContentException
    {
        // Returns a child Layer found by name, never this layer itself.
        return (Layer)super.getNode("Layer");
    }

    /**
     * The codes start at 1, not 0: QUERYABLE_0 (value 1) stores "0" and QUERYABLE_1 (value 2)
     * stores "1".
     */
    public static final int QUERYABLE_0= 1;

    public static final int QUERYABLE_1= 2;

    public void setQueryable(int value) throws IllegalArgumentException
    {
        // Values outside 1..2 throw an IllegalArgumentException with no message. For example,
        // setQueryable(0) throws, while setQueryable(2) stores queryable="1". Because of this
        // check, the switch always reaches one of its two cases.
        if ((value > 2) || (value < 1))
            throw new IllegalArgumentException();
        else
            switch (value)
            {
                case QUERYABLE_0:
                    setAttribute("queryable", "0");
                    break;
                case QUERYABLE_1:
                    setAttribute("queryable", "1");
                    break;
            }
    }

    public String getQueryable()
    {
        // Returns the stored text, such as "1", not the int code passed to setQueryable.
        return super.getAttribute("queryable");
    }

    public void setCascaded(String cascaded)
    {
        // The string goes to setAttribute unchanged, with no check in this class, unlike the three
        // coded attributes.
        setAttribute("cascaded", cascaded);
    }

    public String getCascaded()
    {
        return super.getAttribute("cascaded");
    }

    public static final int OPAQUE_0= 1;

    public static final int OPAQUE_1= 2;

    /**
     * Uses the same scheme as setQueryable: OPAQUE_0 (1) stores "0", OPAQUE_1 (2) stores "1", and
     * any other int throws IllegalArgumentException.
     */
    public void setOpaque(int value) throws IllegalArgumentException
    {
        if ((value > 2) || (value < 1))
            throw new IllegalArgumentException();
        else
            switch (value)
            {
                case OPAQUE_0:
                    setAttribute("opaque", "0");
                    break;
                case OPAQUE_1:
                    setAttribute("opaque", "1");
                    break;
            }
    }

    public String getOpaque()
    {
        return super.getAttribute("opaque");
    }

    public static final int NOSUBSETS_0= 1;

    public static final int NOSUBSETS_1= 2;

    /**
     * NOSUBSETS_0 (1) stores "0" and NOSUBSETS_1 (2) stores "1"; values outside 1..2 are rejected
     * before the switch.
     */
    public void setNoSubsets(int value) throws IllegalArgumentException
    {
        if ((value > 2) || (value < 1))
            throw new IllegalArgumentException();
        else
            switch (value)
            {
                case NOSUBSETS_0:
                    setAttribute("noSubsets", "0");
                    break;
                case NOSUBSETS_1:
                    setAttribute("noSubsets", "1");
                    break;
            }
    }

    public String getNoSubsets()
    {
        return super.getAttribute("noSubsets");
    }

    public void setFixedWidth(String fixedWidth)
    {
        // Free text with no numeric check here; "256" and "wide" are both stored as given.
        setAttribute("fixedWidth", fixedWidth);
    }

    public String getFixedWidth()
    {
        return super.getAttribute("fixedWidth");
    }

    public void setFixedHeight(String fixedHeight)
    {
        setAttribute("fixedHeight", fixedHeight);
    }

    public String getFixedHeight()
    {
        return super.getAttribute("fixedHeight");
    }

    public DTD getDTDNode() 
    {
        // All element classes here validate against this one static DTD.
        return WMT_MS_Capabilities.globalDTD;
    }

    public void validateContent() throws InvalidContentException 
    {
        super.validateContent();
    }

    public WMT_MS_Capabilities getDocument() 
    {
        // The cast throws ClassCastException if the owning document is of another type.
        return (WMT_MS_Capabilities)super.getCGDocument();
    }

    public void writeExternal(ObjectOutput outstream) throws IOException
    {
        super.writeExternal(new XMLObjectOutput(outstream), new CXMLContext());
    }

    public void readExternal(ObjectInput instream) 
        throws IOException, ClassNotFoundException
    {
        // Externalization builds the Layer with the public no-argument constructor first, so the
        // name "Layer" is set before the saved children and attributes are read back.
        super.readExternal(new XMLObjectInput(instream), new CXMLContext());
    }
}
