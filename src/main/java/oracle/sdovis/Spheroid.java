package oracle.sdovis;

import java.io.Serializable;

/**
 * The reference ellipsoid of a geodetic coordinate system (name, semi-major axis in meters,
 * flattening); the axis gives the length of a degree.
 */
public class Spheroid implements Serializable
{
  private double semiMajorAxis;

  public Spheroid(String name, double semiMajorAxis, double flattening)
  {
    this.semiMajorAxis = semiMajorAxis;
  }

  public double getSemiMajorAxis() { return semiMajorAxis; }
}
