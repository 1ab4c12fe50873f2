package oracle.sdovis.stream;

import java.io.Serializable;

/**
 * An SDO geometry as plain values that can be transferred by Java serialization: dimensions,
 * gtype, SRID, label point, LRS measure dimension, element info, ordinates and box.
 */
public class SimpleGeometry implements Serializable
{
  public int dim;
  public int gtype;
  public int srid;
  public double x = Double.NaN, y = Double.NaN, z = Double.NaN;
  public int linfo;
  public int[] elemInfo;
  public double[] ordinates;
  public double[] mbr;

  public void setGtype(int gtype) { this.gtype = gtype; }
  public void setSrid(int srid) { this.srid = srid; }
  public void setX(double x) { this.x = x; }
  public void setY(double y) { this.y = y; }
  public void setZ(double z) { this.z = z; }
  public void setLinfo(int linfo) { this.linfo = linfo; }
  public void setElemInfo(int[] elemInfo) { this.elemInfo = elemInfo; }
  public void setOrdinates(double[] ordinates) { this.ordinates = ordinates; }
  public void setMbr(double[] mbr) { this.mbr = mbr; }
}
