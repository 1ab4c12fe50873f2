package oracle.sdovis;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mapviewer.share.util.LogFactory;
import oracle.sdovis.style.StyleLine;
import oracle.sdovis.style.StyleModifiers;

/**
 * Line features drawn with a cased line style. They are kept until the whole
 * theme (or image) is drawn and then drawn together, casing of all first, then
 * fill, then center lines and markers, so that crossing roads merge.
 */
public class CasedLines
{
  private static final Logger log = LogFactory.getLogger(LogFactory.LoggerEnum.SDOVIS);

  private final ArrayList shapes = new ArrayList();
  private final ArrayList styles = new ArrayList();
  private final ArrayList mods = new ArrayList();

  public void add(Shape s, StyleLine style, StyleModifiers m)
  {
    shapes.add(s);
    styles.add(style);
    mods.add(m);
  }

  public int size()
  {
    return shapes.size();
  }

  public void clear()
  {
    shapes.clear();
    styles.clear();
    mods.clear();
  }

  public void renderCasedLines(Graphics2D g, VisContext ctx)
  {
    for (int pass = 1; pass <= 3; pass++)
      for (int i = 0; i < shapes.size(); i++)
      {
        StyleLine st = (StyleLine) styles.get(i);
        Shape s = (Shape) shapes.get(i);
        StyleModifiers m = (StyleModifiers) mods.get(i);
        try
        {
          if (pass == 1)
            st.casedFill1(g, s, 2, null, null, null, null, m);
          else if (pass == 2)
            st.casedFill2(g, s, 2, null, null, null, null, m);
          else
            st.casedFill3(g, s, 2, null, null, null, null, m);
        }
        catch (Exception e)
        {
          log.log(Level.FINER, "cannot draw a cased line.", e);
        }
      }
  }
}
