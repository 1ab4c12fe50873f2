package oracle.spatial.network;

/**
 * Where the geometries of a network element kind are kept: table, column, SRID and dimensions.
 */
public interface GeometryMetadata {
  /** The table name, usable in SQL when qualified is true, as stored otherwise. */
  String getTableName(boolean qualified);

  String getColumnName();

  int getSrid();

  int getNoOfDims();
}
