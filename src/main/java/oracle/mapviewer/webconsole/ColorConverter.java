package oracle.mapviewer.webconsole;

import java.awt.Color;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import oracle.mapviewer.share.style.StyleUtils;

/**
 * Form text of a color (#RRGGBB, see StyleUtils) for the console's java.awt.Color properties.
 */
public class ColorConverter implements Converter {
  public Object getAsObject(FacesContext ctx, UIComponent c, String s) {
    return s == null || s.trim().length() == 0 ? null : StyleUtils.getColor(s.trim());
  }

  public String getAsString(FacesContext ctx, UIComponent c, Object o) {
    return o == null ? "" : StyleUtils.getHexidecimalString((Color)o);
  }
}
