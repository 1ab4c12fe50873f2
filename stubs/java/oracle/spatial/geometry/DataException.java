/*
 * Stand-in for the vendor geometry API's oracle.spatial.geometry.DataException (see README):
 * the error of geometry data that can't be read or converted.
 */
package oracle.spatial.geometry;

public class DataException extends Exception {
  public DataException(String message) {
    super(message);
  }
}
