package oracle.sdovis.stylex;

import java.util.Hashtable;

import oracle.sdovis.style.StyleModifiers;

/**
 * Modifiers of an advanced style: the modifiers of its member styles, by key (the upper-cased
 * member style name, or a per-bucket key of a bucket style).
 */
public class AdvancedStyleModifiers extends StyleModifiers
{
  private Hashtable modifiers = new Hashtable();

  public AdvancedStyleModifiers()
  {
    styleType = "ADVANCED";
  }

  public void addStyleModifiers(String key, StyleModifiers m)
  {
    modifiers.put(key, m);
  }

  public StyleModifiers getStyleModifiers(String key)
  {
    return (key == null) ? null : (StyleModifiers)modifiers.get(key);
  }

  public Hashtable getStyleModifiers()
  {
    return modifiers;
  }
}
