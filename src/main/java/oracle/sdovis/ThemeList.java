/*
 * Keeps a map's themes in a Vector in drawing order and finds one by index or by name, ignoring
 * case. Setting a null list installs an empty one.
 */
package oracle.sdovis;

import java.util.Vector;

/**
 * The ordered themes of a map (first drawn first).
 */
public class ThemeList
{
  private Vector themes = new Vector();

  public ThemeList()
  {
  }

  public Vector getThemes() { return themes; }

  public void setThemes(Vector v) { themes = v == null ? new Vector() : v; }

  public Theme getTheme(int i) { return (Theme) themes.get(i); }

  public Theme getTheme(String name)
  {
    // The first theme that matches wins, and themes with a null name are skipped.
    for (int i = 0; i < themes.size(); i++)
      if (((Theme) themes.get(i)).getName() != null &&
          ((Theme) themes.get(i)).getName().equalsIgnoreCase(name))
        return (Theme) themes.get(i);
    return null;
  }

  public int size() { return themes.size(); }
}
