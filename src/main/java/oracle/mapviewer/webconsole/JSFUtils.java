package oracle.mapviewer.webconsole;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Helpers of the web console's managed beans, on the current JSF request.
 */
public class JSFUtils {
  /** Whether the signed-in user has the map server's admin role. */
  public static boolean isAdmin() {
    return FacesContext.getCurrentInstance().getExternalContext().isUserInRole("map_admin");
  }

  public static void addErrorMessage(String msg) {
    addMessage(FacesMessage.SEVERITY_ERROR, msg);
  }

  public static void addInfoMessage(String msg) {
    addMessage(FacesMessage.SEVERITY_INFO, msg);
  }

  private static void addMessage(FacesMessage.Severity severity, String msg) {
    FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(severity, msg, msg));
  }

  /** A text of the application's message bundle (faces-config), the key itself if there is none. */
  public static String getStringFromBundle(String key) {
    FacesContext ctx = FacesContext.getCurrentInstance();
    String name = ctx.getApplication().getMessageBundle();
    try {
      return name == null ? key : ResourceBundle.getBundle(name, ctx.getViewRoot().getLocale()).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /** The managed bean of that name, created if its scope has none yet. */
  public static Object getManagedBean(String name) {
    FacesContext ctx = FacesContext.getCurrentInstance();
    return ctx.getApplication().getVariableResolver().resolveVariable(ctx, name);
  }
}
