/*
 * Stand-in for the vendor geometry API's oracle.spatial.geometry.J3D_Geometry (see README):
 * a three-dimensional JGeometry; its MBR is minX, minY, minZ, maxX, maxY, maxZ.
 */
package oracle.spatial.geometry;

public class J3D_Geometry extends JGeometry {
  /** A gtype without its dimension digit (1 to 7) means a 3D geometry here. */
  public J3D_Geometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
    super(gtype < 1000 ? 3000 + gtype : gtype, srid, elemInfo, ordinates);
  }
}
