/*
 * Holds process-wide unit tables and the screen DPI, filled once by a static initializer when the
 * class loads. The getters hand out these same shared tables rather than copies, so any caller
 * that changes one changes it for everyone. Distance factors convert a named unit to meters (M and
 * METER are 1), and angular factors convert to radians (RADIAN is 1).
 */
package oracle.sdovis;

import java.awt.Toolkit;
import java.util.Hashtable;

/**
 * The global SDO Spatial Viewer constants.
 */
public class SRSConstants {
  /** A hash table of distance unit names/conversion factors. */
  public static Hashtable distUnitList     = new Hashtable(79);
  /** A hash table of angular unit names/conversion factors. */
  public static Hashtable angularUnitList  = new Hashtable(17);
  /**
   * This fallback value stays in place if the toolkit query throws, for example when no display is
   * available.
   */
  static int dpi = 96;

  
  static {
    try {
      dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    } catch (Exception e) {
      System.err.println("Using 96 as default dpi.");
    }

    // Each value is meters per unit: FOOT is 0.3048, so 10 feet times it gives 3.048 m. Some keys
    // are aliases sharing one factor, such as CM and CENTIMETER.
    distUnitList.put("CENTIMETER",   new Double(0.01));
    distUnitList.put("CHAIN",        new Double(20.1168));
    distUnitList.put("CHN_BEN",      new Double(20.1167825));
    distUnitList.put("CHN_SRS",      new Double(20.1167651));
    distUnitList.put("CL_FT",        new Double(0.304797265));
    distUnitList.put("CM",           new Double(0.01));
    distUnitList.put("FATHOM",       new Double(1.8288));
    distUnitList.put("FOOT",         new Double(0.3048));
    distUnitList.put("INCH",         new Double(0.0254));
    distUnitList.put("IND_FT",       new Double(0.304799518));
    distUnitList.put("IND_YARD",     new Double(0.914398554));
    distUnitList.put("KILOMETER",    new Double(1000));
    distUnitList.put("KM",           new Double(1000));
    distUnitList.put("LINK",         new Double(0.201166195));
    distUnitList.put("LINK_BEN",     new Double(0.201167651));
    distUnitList.put("LINK_SRS",     new Double(0.201167651));
    distUnitList.put("M",            new Double(1));
    distUnitList.put("METER",        new Double(1));
    distUnitList.put("MILE",         new Double(1609.344));
    distUnitList.put("MILLIMETER",   new Double(0.001));
    distUnitList.put("MM",           new Double(0.001));
    distUnitList.put("MOD_USFT",     new Double(0.304812253));
    distUnitList.put("NAUT_MILE",    new Double(1852.0));
    distUnitList.put("ROD",          new Double(5.0292));
    distUnitList.put("SRS_YARD",     new Double(0.914398415));
    distUnitList.put("SURVEY_FOOT",  new Double(0.3048006));
    distUnitList.put("YARD",         new Double(0.9144));

    // Each value is radians per unit: DECIMAL DEGREE is pi/180, so 90 degrees times it gives about
    // 1.5708. GON and GRAD are each 1/400 of a full turn.
    angularUnitList.put("DECIMAL DEGREE", new Double(0.017453292519943295));
    angularUnitList.put("RADIAN",         new Double(1));
    angularUnitList.put("DECIMAL MINUTE", new Double(0.0002908882086657216));
    angularUnitList.put("DECIMAL SECOND", new Double(0.00000484813681109536));
    angularUnitList.put("GON",            new Double(0.01570796326794896618));
    angularUnitList.put("GRAD",           new Double(0.01570796326794896618));
  }
  
  static public int getDPI()
  { return dpi;    
  }
  
  static public Double getDistanceConversionFactor(String unit) {
    if (unit == null) {
      return null;
    }
    
    // Upper-casing makes the lookup case-insensitive, so "foot" finds FOOT; an unknown name still
    // returns null.
    String lu = unit.toUpperCase();
    
    return (Double)distUnitList.get(lu);
  }
  
  static public Hashtable getDistanceUnitList() {
    return distUnitList;
  }

  static public Hashtable getAngularUnitList() {
    return angularUnitList;
  }
  
}
