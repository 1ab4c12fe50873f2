package oracle.mapviewer.share;

import java.io.Serializable;

/**
 * <p>A rendering rule of a theme: an advanced style with the columns that
 * feed it, and an optional sub-style that changes a property of it (for
 * example its size) from other columns.</p>
 */
public class RenderingRule implements Serializable
{
    static final long serialVersionUID = 1L;

    String styleName;
    String[] styleColumns;
    String subStyleName;
    String[] subStyleColumns;
    String subStyleChangeProperty;

    public void setStyleName(String s) { styleName = s; }
    public String getStyleName() { return styleName; }

    public void setStyleColumns(String[] c) { styleColumns = c; }
    public String[] getStyleColumns() { return styleColumns; }

    public void setSubStyleName(String s) { subStyleName = s; }
    public String getSubStyleName() { return subStyleName; }

    public void setSubStyleColumns(String[] c) { subStyleColumns = c; }
    public String[] getSubStyleColumns() { return subStyleColumns; }

    /** the property of the style the sub-style changes */
    public void setSubStyleChangeProperty(String p) { subStyleChangeProperty = p; }
    public String getSubStyleChangeProperty() { return subStyleChangeProperty; }
}
