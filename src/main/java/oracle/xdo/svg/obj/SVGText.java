package oracle.xdo.svg.obj;

import java.util.Vector;

/**
 * The transcoded pieces of one SVG text element.
 */
public class SVGText {
  private Vector mObjects = new Vector();

  public void add(Object o) {
    mObjects.addElement(o);
  }

  public Vector getRealTranscodedObject() {
    return mObjects;
  }
}
