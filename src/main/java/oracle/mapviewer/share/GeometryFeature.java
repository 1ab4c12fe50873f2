package oracle.mapviewer.share;

import java.io.Serializable;

/**
 * <p>The GeometryFeature is composed of an id, a geometry object, render and
 * label style names and a label text.</p>
 *
 * @see Geometry
 *
 */
public class GeometryFeature implements Serializable
{
    static final long serialVersionUID = 4860435572712056042L;

    String id;
    Geometry geometry;
    String renderStyle;
    String labelStyle;
    String labelText;

    /**
     * Set id
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Return id
     */
    public String getId()
    {
        return id;
    }

    /**
     * Set geometry
     */
    public void setGeometry(Geometry geometry)
    {
        this.geometry = geometry;
    }

    /**
     * Return geometry
     */
    public Geometry getGeometry()
    {
        return geometry;
    }

    /**
     * Set labelStyle
     */
    public void setLabelStyle(String labelStyle)
    {
        this.labelStyle = labelStyle;
    }

    /**
     * Return labelStyle
     */
    public String getLabelStyle()
    {
        return labelStyle;
    }

    /**
     * Set renderStyle
     */
    public void setRenderStyle(String renderStyle)
    {
        this.renderStyle = renderStyle;
    }

    /**
     * Return renderStyle
     */
    public String getRenderStyle()
    {
        return renderStyle;
    }

    /**
     * Set labelText
     */
    public void setLabelText(String labelText)
    {
        this.labelText = labelText;
    }

    /**
     * Return labelText
     */
    public String getLabelText()
    {
        return labelText;
    }

}
