/*
 * Lets code add parameters to a request before passing it on. Every parameter accessor checks the
 * added map first and falls back to the wrapped request, so added values win in all four views.
 */
package oracle.lbs.webmapserver;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request wrapper that adds parameters to those of the request; an added parameter replaces
 * one of the same name.
 */
public class WMSServletRequestWrapper extends HttpServletRequestWrapper
{
  private Map<String, String[]> added = new HashMap<String, String[]>();

  public WMSServletRequestWrapper(HttpServletRequest request)
  {
    super(request);
  }

  public void addParameter(String name, String value)
  {
    // Stores a one-element array; a second call with the same name replaces the value added
    // earlier.
    added.put(name, new String[] { value });
  }

  public String getParameter(String name)
  {
    String[] v = added.get(name);
    return v != null ? v[0] : super.getParameter(name);
  }

  public String[] getParameterValues(String name)
  {
    String[] v = added.get(name);
    return v != null ? v : super.getParameterValues(name);
  }

  public Map<String, String[]> getParameterMap()
  {
    // Copies the request's map first, so the request's own map is never written to.
    Map<String, String[]> m = new HashMap<String, String[]>(super.getParameterMap());
    m.putAll(added);
    return Collections.unmodifiableMap(m);
  }

  public Enumeration<String> getParameterNames()
  {
    // Built from the merged map, so each name appears once even when both the request and the
    // added map have it.
    return Collections.enumeration(getParameterMap().keySet());
  }
}
