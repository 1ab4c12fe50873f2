/*
 * Stand-in for the maker's web UI kit's table component (tag af:table, see
 * META-INF/adf-faces.taglib.xml): a JSF data table whose rows start with a check box; the rows
 * checked on a submit are its selection state.
 */
package oracle.adf.view.faces.component.core.data;

import java.io.IOException;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import oracle.adf.view.faces.model.RowKeySet;

public class CoreTable extends UIData
{
  public static final String COMPONENT_TYPE = "oracle.adf.CoreTable";

  private final RowKeySet selection = new RowKeySet();

  public CoreTable()
  {
    setRendererType(null);
  }

  public RowKeySet getSelectionState()
  {
    return selection;
  }

  public void decode(FacesContext ctx)
  {
    selection.getKeySet().clear();
    String[] rows = (String[]) ctx.getExternalContext().getRequestParameterValuesMap()
                                  .get(getClientId(ctx) + ":selected");
    for (int i = 0; rows != null && i < rows.length; i++)
      selection.getKeySet().add(rows[i]);
  }

  public boolean getRendersChildren()
  {
    return true;
  }

  public void encodeChildren(FacesContext ctx) throws IOException
  {
    ResponseWriter w = ctx.getResponseWriter();
    String id = getClientId(ctx);
    w.startElement("table", this);
    w.writeAttribute("id", id, null);
    w.startElement("tr", this);
    w.startElement("th", this);
    w.endElement("th");
    for (UIComponent c : getChildren())
      if (c instanceof UIColumn && c.isRendered())
      {
        w.startElement("th", this);
        if (c.getFacet("header") != null)
          c.getFacet("header").encodeAll(ctx);
        w.endElement("th");
      }
    w.endElement("tr");
    for (int i = 0; ; i++)
    {
      setRowIndex(i);
      if (!isRowAvailable())
        break;
      w.startElement("tr", this);
      w.startElement("td", this);
      w.startElement("input", this);
      w.writeAttribute("type", "checkbox", null);
      w.writeAttribute("name", id + ":selected", null);
      w.writeAttribute("value", String.valueOf(i), null);
      w.endElement("input");
      w.endElement("td");
      for (UIComponent c : getChildren())
        if (c instanceof UIColumn && c.isRendered())
        {
          w.startElement("td", this);
          for (UIComponent k : c.getChildren())
            k.encodeAll(ctx);
          w.endElement("td");
        }
      w.endElement("tr");
    }
    setRowIndex(-1);
    w.endElement("table");
  }
}
