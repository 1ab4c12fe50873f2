package oracle.sdovis;

import java.io.Serializable;

/**
 * The reference ellipsoid of a geodetic coordinate system.
 */
public class Spheroid implements Serializable
{
  private String name;
  private double semiMajorAxis;
  private double flattening;

  public Spheroid(String name, double semiMajorAxis, double flattening)
  {
    this.name = name;
    this.semiMajorAxis = semiMajorAxis;
    this.flattening = flattening;
  }

  public String getName() { return name; }
  public double getSemiMajorAxis() { return semiMajorAxis; }
  public double getFlattening() { return flattening; }
}
